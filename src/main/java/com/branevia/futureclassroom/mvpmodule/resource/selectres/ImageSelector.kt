/*
 * Builds the launch for ImageSelectorActivity. builder() returns a fresh Builder whose chained
 * setters record the camera, single-choice, preview and maximum-count options. start puts these
 * under the key constants declared here and starts the activity for a result from the given
 * fragment, so the result returns to that fragment's onActivityResult.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * 图片/视频选择器入口：ImageSelector.builder()....start(fragment, requestCode) 打开 ImageSelectorActivity。
 * 选中的文件在选择页（或其预览页）点发送后直接加入上传任务。
 */
object ImageSelector {
    /**
     * ImageSelectorActivity.init reads these keys back with the same defaults as the Builder
     * fields.
     */
    const val USE_CAMERA = "use_camera"
    const val IS_SINGLE = "is_single"
    const val CAN_PREVIEW = "can_preview"
    const val MAX_SELECT_COUNT = "max_select_count"

    @JvmStatic
    fun builder(): Builder = Builder()

    class Builder {
        private var useCamera = true
        private var isSingle = false
        private var canPreview = true
        private var maxSelectCount = 0

        /** 是否在第一格显示拍照 */
        fun useCamera(useCamera: Boolean) = apply { this.useCamera = useCamera }

        /** 是否单选 */
        fun setSingle(isSingle: Boolean) = apply { this.isSingle = isSingle }

        /** 点图片是否进入预览 */
        fun canPreview(canPreview: Boolean) = apply { this.canPreview = canPreview }

        /** 最多可选数量，0 为不限 */
        fun setMaxSelectCount(maxSelectCount: Int) = apply { this.maxSelectCount = maxSelectCount }

        fun start(fragment: Fragment, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), ImageSelectorActivity::class.java)
            intent.putExtra(USE_CAMERA, useCamera)
            intent.putExtra(IS_SINGLE, isSingle)
            intent.putExtra(CAN_PREVIEW, canPreview)
            // Single choice always sends a limit of 1: setSingle(true) with setMaxSelectCount(9)
            // still sends 1.
            intent.putExtra(MAX_SELECT_COUNT, if (isSingle) 1 else maxSelectCount)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
