// Stand-in for skin-support (skin.support.app.SkinAppCompatViewInflater): the framework widgets
// (tags without a package) that AppCompat itself does not replace.
package skin.support.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SkinAppCompatViewInflater : SkinLayoutInflater {
    override fun createView(context: Context, name: String, attrs: AttributeSet): View? {
        if (name.contains('.') || name == "view" || name == "fragment" || name == "ViewStub") return null
        for (prefix in arrayOf("android.widget.", "android.view.", "android.webkit.")) {
            val v = createByName(context, prefix + name, attrs)
            if (v != null) return v
        }
        return null
    }
}
