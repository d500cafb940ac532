package com.branevia.futureclassroom.provider

import android.content.Context
import android.content.pm.ProviderInfo

import androidx.core.content.FileProvider

/**
 * 占位 FileProvider：默认不初始化。
 * 主动调用 [enableAfterConsent] 之后，组件初始化才会真正生效。
 */
class SafeFileProvider : FileProvider() {

    override fun attachInfo(context: Context, info: ProviderInfo) {
        // The system attaches providers before Application.onCreate: until consent the real
        // initialisation is kept and enableAfterConsent runs it.
        if (!allowInit) {
            pendingInit = { super.attachInfo(context, info) }
            return
        }
        super.attachInfo(context, info)
    }

    companion object {
        private var allowInit = false
        private var pendingInit: (() -> Unit)? = null

        /**
         * 在确认必须使用 FileProvider 前调用，开启真实的初始化逻辑。
         */
        fun enableAfterConsent() {
            allowInit = true
            pendingInit?.invoke()
            pendingInit = null
        }
    }
}
