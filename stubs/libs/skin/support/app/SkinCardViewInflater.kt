// Stand-in for skin-support (skin.support.app.SkinCardViewInflater, skin-support-cardview): CardView.
package skin.support.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Builds a tag named exactly androidx.cardview.widget.CardView as a plain CardView by reflection,
 * whereas the library returns its own skin-aware SkinCompatCardView.
 */
class SkinCardViewInflater : SkinLayoutInflater {
    override fun createView(context: Context, name: String, attrs: AttributeSet): View? =
        if (name == "androidx.cardview.widget.CardView") createByName(context, name, attrs) else null
}
