/*
 * Declares both sides of the audio player's contract. The view side covers the callbacks a
 * presenter drives: track name, progress maximum and position, elapsed and total time text, play
 * and pause state, disconnect status, first or last track, and animation. The model side has a
 * single preview-URL request.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice

import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean

abstract class ResourceMediaPlayerContract {
    interface IResourceView: IBaseView {
        fun updateMusicName(bean: ResourceBean)

        fun updateScreenIcon(success: Boolean)

        fun setMaxProgress(maxProgress: Int)

        fun updateProgress(progress: Int)

        fun updateCurrentTime(currentTimeStr: String)

        fun disconnectMsg(status: Int)

        fun playFirstOrLastSong(isFirst: Boolean)

        fun updatePlayStatus()

        fun updatePauseStatus()

        fun updateTotalTime(totalTimeStr: String)

        fun isStartAnim(isStart: Boolean)
    }

    interface IResourceModel {
        fun getPreviewUrl(id: Int)
    }
}
