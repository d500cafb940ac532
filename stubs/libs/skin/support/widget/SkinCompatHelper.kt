// Stand-in for skin-support (skin.support.widget.SkinCompatHelper): resource id checks.
package skin.support.widget

object SkinCompatHelper {
    const val INVALID_ID = 0

    /** Framework (android:) resources are never skinned: they give INVALID_ID. */
    @JvmStatic
    fun checkResourceId(resId: Int): Int {
        val hexResId = resId and 0xFF000000.toInt()
        return if (hexResId == 0x01000000) INVALID_ID else resId
    }
}
