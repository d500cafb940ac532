// Stand-in for skin-support (skin.support.design.app.SkinMaterialViewInflater, skin-support-design):
// the material widgets.
package skin.support.design.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.app.SkinLayoutInflater
import skin.support.app.createByName

/**
 * Builds any com.google.android.material class as the plain class by reflection, whereas the
 * library returns its own skin-aware SkinMaterial widgets for the names it knows.
 */
class SkinMaterialViewInflater : SkinLayoutInflater {
    override fun createView(context: Context, name: String, attrs: AttributeSet): View? {
        if (!name.startsWith("com.google.android.material.")) return null
        return createByName(context, name, attrs)
    }
}
