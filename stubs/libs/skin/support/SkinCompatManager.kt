// Stand-in for skin-support (skin.support.SkinCompatManager): loads, stores and restores the skin
// and re-applies it to the views. Only the built-in strategy is served: a skin named "night" uses
// the app's own resources named `<name>_night` (see SkinCompatResources). Views created through
// SkinAppCompatDelegateImpl have their background, text colours and image recorded and re-applied;
// views that implement SkinCompatSupportable get applySkin().
package skin.support

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import skin.support.app.SkinLayoutInflater
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable
import java.util.WeakHashMap

class SkinCompatManager private constructor(private var context: Context?) {

    interface SkinLoaderListener {
        fun onStart()
        fun onSuccess()
        fun onFailed(errMsg: String)
    }

    private val inflaters = ArrayList<SkinLayoutInflater>()
    private val activities = WeakHashMap<Activity, Boolean>()
    private val records = WeakHashMap<View, Record>()
    private var curSkinName = ""

    /** The resources a view was inflated with, and the skin last applied to it. */
    private class Record(val background: Int, val textColor: Int, val textColorHint: Int, val src: Int) {
        var applied = ""
    }

    fun addInflater(inflater: SkinLayoutInflater): SkinCompatManager {
        inflaters.add(inflater)
        return this
    }

    fun getInflaters(): List<SkinLayoutInflater> = inflaters

    fun getCurSkinName(): String = curSkinName

    /** Loads the skin stored by the last loadSkin/restoreDefaultTheme. */
    fun loadSkin() {
        val saved = prefs()?.getString(KEY_SKIN_NAME, "") ?: ""
        if (saved.isEmpty()) restoreDefaultTheme() else loadSkin(saved, null, SKIN_LOADER_STRATEGY_BUILD_IN)
    }

    /** Like the library, the skin takes effect after the call, on the main thread. */
    fun loadSkin(skinName: String, listener: SkinLoaderListener?, strategy: Int) {
        listener?.onStart()
        if (strategy != SKIN_LOADER_STRATEGY_BUILD_IN) {
            listener?.onFailed("strategy $strategy is not served by this stand-in")
            return
        }
        onMainThread {
            setSkin(skinName)
            listener?.onSuccess()
        }
    }

    fun restoreDefaultTheme() {
        onMainThread { setSkin("") }
    }

    private fun onMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun setSkin(name: String) {
        curSkinName = name
        prefs()?.edit()?.putString(KEY_SKIN_NAME, name)?.apply()
        notifyUpdateSkin()
    }

    private fun prefs() = (context ?: activities.keys.firstOrNull()?.applicationContext)
        ?.getSharedPreferences("skin-meta-data", Context.MODE_PRIVATE)

    /** Called by SkinAppCompatDelegateImpl for each activity that uses it. */
    fun addActivity(activity: Activity) {
        if (context == null) context = activity.applicationContext
        activities[activity] = true
    }

    /** Creates a view through the inflaters, or null when none of them knows [name]. */
    fun createView(context: Context, name: String, attrs: AttributeSet): View? {
        for (inflater in inflaters) {
            val v = inflater.createView(context, name, attrs)
            if (v != null) return v
        }
        return null
    }

    /** Records the skinnable resources of a freshly inflated view and applies the current skin. */
    fun onViewCreated(view: View, attrs: AttributeSet) {
        var background = 0; var textColor = 0; var textColorHint = 0; var src = 0
        for (i in 0 until attrs.attributeCount) {
            val value = SkinCompatHelper.checkResourceId(attrs.getAttributeResourceValue(i, 0))
            when (attrs.getAttributeNameResource(i)) {
                android.R.attr.background -> background = value
                android.R.attr.textColor -> textColor = value
                android.R.attr.textColorHint -> textColorHint = value
                android.R.attr.src, androidx.appcompat.R.attr.srcCompat -> if (value != 0) src = value
            }
        }
        if (background == 0 && textColor == 0 && textColorHint == 0 && src == 0) return
        val r = Record(background, textColor, textColorHint, src)
        records[view] = r
        apply(view, r)
    }

    private fun apply(view: View, r: Record) {
        if (r.applied == curSkinName) return
        val previous = r.applied
        r.applied = curSkinName
        val ctx = view.context
        // An attribute is set again only when the old or the new skin has its own resource for it.
        fun changed(id: Int) = id != 0 && (SkinCompatResources.getTargetResId(ctx, id) != id || previous.isNotEmpty())
        if (changed(r.background)) {
            val id = SkinCompatResources.getTargetResId(ctx, r.background)
            val pl = view.paddingLeft; val pt = view.paddingTop; val pr = view.paddingRight; val pb = view.paddingBottom
            if (ctx.resources.getResourceTypeName(id) == "color") {
                view.setBackgroundColor(SkinCompatResources.getColor(ctx, r.background))
            } else {
                view.background = SkinCompatResources.getDrawable(ctx, r.background)
            }
            view.setPadding(pl, pt, pr, pb)
        }
        if (view is TextView) {
            if (changed(r.textColor)) SkinCompatResources.getColorStateList(ctx, r.textColor)?.let { view.setTextColor(it) }
            if (changed(r.textColorHint)) SkinCompatResources.getColorStateList(ctx, r.textColorHint)?.let { view.setHintTextColor(it) }
        }
        if (view is ImageView && changed(r.src)) {
            view.setImageDrawable(SkinCompatResources.getDrawable(ctx, r.src))
        }
    }

    /** Re-applies the current skin to every recorded view and every SkinCompatSupportable view. */
    fun notifyUpdateSkin() {
        for ((view, r) in records.entries.toList()) apply(view, r)
        for (activity in activities.keys.toList()) {
            activity.window?.peekDecorView()?.let { applySupportable(it) }
        }
    }

    private fun applySupportable(view: View) {
        if (view is SkinCompatSupportable) view.applySkin()
        if (view is ViewGroup) for (i in 0 until view.childCount) applySupportable(view.getChildAt(i))
    }

    companion object {
        const val SKIN_LOADER_STRATEGY_NONE = -1
        const val SKIN_LOADER_STRATEGY_ASSETS = 0
        const val SKIN_LOADER_STRATEGY_BUILD_IN = 1
        private const val KEY_SKIN_NAME = "skin-name"

        private var sInstance: SkinCompatManager? = null

        @JvmStatic
        fun withoutActivity(application: Application): SkinCompatManager {
            val m = getInstance()
            m.context = application
            return m
        }

        @JvmStatic
        fun getInstance(): SkinCompatManager {
            if (sInstance == null) sInstance = SkinCompatManager(null)
            return sInstance!!
        }
    }
}
