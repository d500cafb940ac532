/*
 * Shows a full-screen dialog that the user cannot cancel by tapping outside it, and loads an
 * agreement page into a WebView, choosing the page and title from a protocol string. The companion
 * show() stores that string in the arguments of one shared instance and also uses it as the
 * fragment tag. onActivityCreated reads it back into mProtocol, and initView then sets the title,
 * key handling, WebView settings and URL. onCreateView runs before these and calls
 * setStatusTransparent, so the dialog window must already exist by then.
 */
package com.branevia.futureclassroom.mvpmodule.login.protocol

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil

class ProtocolDialogFragment : DialogFragment() {
    companion object {
        /**
         * One instance is shared by every call to show(), so each call replaces its arguments
         * before showing it.
         */
        val protocolDialogFragment = ProtocolDialogFragment()
        fun show(manager: FragmentManager, protocol: String?) {
            // The protocol string doubles as the tag, so a second call with the same string
            // returns while that dialog is still in the manager.
            if (manager.findFragmentByTag(protocol) != null) return
            val bundle = Bundle()
            bundle.putString("protocol", protocol)
            protocolDialogFragment.arguments = bundle
            protocolDialogFragment.show(manager, protocol);
        }
    }

    /**
     * Stays empty until onActivityCreated copies the protocol string in from the arguments.
     */
    private var mProtocol: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.menuProtocolAnimation)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setStatusTransparent()
        val window = dialog!!.window!!
        // With cancel turned off, neither back nor outside touches close the dialog; the key
        // listener in initView restores back-to-close only.
        isCancelable = false
        // A transparent background together with MATCH_PARENT size lets the window fill the screen
        // without the default dialog frame.
        window.setBackgroundDrawable(ContextCompat.getDrawable(context!!, android.R.color.transparent))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return inflater.inflate(R.layout.dialog_fragment_protocol, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if show() was given a null protocol, because putString then stores null and the
        // !! check rejects it.
        mProtocol = arguments?.getString("protocol")!!
        initView()
    }

    fun initView() {
        // Only the exact value "userProtocol" gets the user agreement title; any other value,
        // including a different letter case, gets the privacy policy title.
        requireView().findViewById<TextView>(R.id.tv_title).text = if (mProtocol == "userProtocol") "用户协议" else "隐私政策"
        requireView().findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            dismiss()
        }
        // Back dismisses and is consumed, menu is consumed with no action, and any other key
        // returns false so the dialog handles it normally.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    dismiss()
                    return@setOnKeyListener true
                }
                KeyEvent.KEYCODE_MENU -> {
                    // 拦截MENU键
                    return@setOnKeyListener true
                }
            }
            false
        }

        val settings = requireView().findViewById<WebView>(R.id.wvContent).settings
        // Several settings below are written more than once and the last write wins, so cache mode
        // ends as LOAD_CACHE_ELSE_NETWORK, layout as SINGLE_COLUMN and text size as SMALLER.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        // 开启 Application Caches 功能
        settings.setAppCacheEnabled(true);
        val cacheDirPath = FileOpenUtil.getCacheDir()
        settings.setAppCachePath(cacheDirPath.absolutePath);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        requireView().findViewById<WebView>(R.id.wvContent).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.javaScriptEnabled = true

        settings.useWideViewPort = true// 设置此属性，可任意比例缩放。大视图模式
        settings.loadWithOverviewMode = true // 和setUseWideViewPort(true)一起解决网页自适应问题
        settings.setSupportZoom(false)// 是否支持缩放
        settings.builtInZoomControls = false //setBuiltInZoomControls必须和setSupportZoom一起使用才有效
        settings.blockNetworkImage = true // 把图片加载放在最后来加载渲染
        settings.allowFileAccess = true //	允许打开本地文件
        settings.saveFormData = true
        settings.setGeolocationEnabled(true)
        settings.domStorageEnabled = true
        settings.textSize = WebSettings.TextSize.LARGEST
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN


        requireView().findViewById<WebView>(R.id.wvContent).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {
                // Returning true stops the WebView from following any link or redirect inside the
                // page, so the dialog stays on the loaded agreement.
                return true
            }
        }

        requireView().findViewById<WebView>(R.id.wvContent).webChromeClient = WebChromeClient()
        //5.0及以上WebView的默认设置禁用了混合模式,为了让图片和视频能够正常加载需要设置一下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<WebView>(R.id.wvContent).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
        }
        // Turns network images back on after all other settings, undoing the earlier block so that
        // images load with the page.
        requireView().findViewById<WebView>(R.id.wvContent).settings.blockNetworkImage = false
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(requireView().findViewById<WebView>(R.id.wvContent), true)
        settings.setTextSize(WebSettings.TextSize.SMALLER)
        settings.setDefaultFontSize(10)

        if ("itc" == "neutral") {
            if (mProtocol != "userProtocol") {
                requireView().findViewById<WebView>(R.id.wvContent).loadUrl("http://protocol.example/quill-open?id=75")
            } else {
                requireView().findViewById<WebView>(R.id.wvContent).loadUrl("http://protocol.example/quill-open?id=64")
            }
        } else {
            // A value other than "userProtocol" loads one page id and "userProtocol" loads the
            // other, matching the title chosen above.
            if (mProtocol != "userProtocol") {
                requireView().findViewById<WebView>(R.id.wvContent).loadUrl("http://protocol.example/quill-open?id=74")
            } else {
                requireView().findViewById<WebView>(R.id.wvContent).loadUrl("http://protocol.example/quill-open?id=58")
            }
        }
    }

    fun setStatusTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On 5.0 and above the layout extends under the status bar with dark status icons;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent statusBarColor to
            // take effect.
            dialog!!.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            dialog!!.window!!.statusBarColor =
                Color.TRANSPARENT
        } else {
            // 5.0以下只能使用半透明状态栏
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        dialog!!.window!!.setNavigationBarColor(
            ContextCompat.getColor(
                context!!,
                R.color.colorTransparent
            )
        )
    }
}
