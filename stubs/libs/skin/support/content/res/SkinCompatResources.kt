// Stand-in for skin-support (skin.support.content.res.SkinCompatResources): resolves a resource
// through the loaded skin. Only the built-in strategy is served: skin "night" maps a resource
// `name` to the app's own `name_night` of the same type, when the app has one.
package skin.support.content.res

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import skin.support.SkinCompatManager

object SkinCompatResources {

    /** The id the current skin uses in place of [resId] ([resId] itself without a skin). */
    @JvmStatic
    fun getTargetResId(context: Context, resId: Int): Int {
        val skin = SkinCompatManager.getInstance().getCurSkinName()
        if (skin.isEmpty() || resId == 0) return resId
        return try {
            val res = context.resources
            val name = res.getResourceEntryName(resId) + "_" + skin
            val target = res.getIdentifier(name, res.getResourceTypeName(resId), res.getResourcePackageName(resId))
            if (target != 0) target else resId
        } catch (e: Exception) {
            resId
        }
    }

    @JvmStatic
    fun getColor(context: Context, resId: Int): Int =
        ContextCompat.getColor(context, getTargetResId(context, resId))

    @JvmStatic
    fun getColorStateList(context: Context, resId: Int): ColorStateList? =
        ContextCompat.getColorStateList(context, getTargetResId(context, resId))

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? =
        ContextCompat.getDrawable(context, getTargetResId(context, resId))
}
