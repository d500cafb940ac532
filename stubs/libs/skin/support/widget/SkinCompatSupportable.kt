// Stand-in for skin-support (skin.support.widget.SkinCompatSupportable): a view that re-reads its
// skinned resources when the skin changes.
package skin.support.widget

interface SkinCompatSupportable {
    fun applySkin()
}
