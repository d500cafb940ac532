// Stand-in for skin-support (skin.support.app.SkinLayoutInflater): creates the views of one widget
// family so that the skin can record and later re-apply their resources.
package skin.support.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

interface SkinLayoutInflater {
    fun createView(context: Context, name: String, attrs: AttributeSet): View?
}

/** Creates [className] through its (Context, AttributeSet) constructor, or null if there is none. */
internal fun createByName(context: Context, className: String, attrs: AttributeSet): View? = try {
    val cls = Class.forName(className, false, context.classLoader)
    if (View::class.java.isAssignableFrom(cls)) {
        cls.getConstructor(Context::class.java, AttributeSet::class.java).newInstance(context, attrs) as View
    } else null
} catch (e: ClassNotFoundException) {
    null
} catch (e: NoSuchMethodException) {
    null
}
