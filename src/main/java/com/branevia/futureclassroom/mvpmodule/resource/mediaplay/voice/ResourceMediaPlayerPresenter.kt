/*
 * Plays a list of audio resources on the device and can mirror the current track to a DLNA screen.
 * initData, the previous/next methods and the screen-next method choose an index into mMusicList
 * and ask the model for a preview URL. The matching GetPreViewUrlEvent then starts local playback,
 * progress polling and, if a device is chosen, the cast. A string flag in SPCache under
 * "isStopScreenActive" is shared across these paths: "false" means the user stopped casting, and
 * every DLNA call is then skipped.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice

import android.os.Handler
import android.os.Message

import androidx.fragment.app.FragmentManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.branevia.android_upnp_clinglibrary.screen.control.ClingPlayControl
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDevice
import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import com.branevia.futureclassroom.event.GetPreViewUrlEvent
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean.MusicPlayCompleted
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean.MusicScreenSuccessEvent
import com.branevia.futureclassroom.mvpmodule.videoservices.video.SelectScreenDeviceFragment

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResourceMediaPlayerPresenter(mView: ResourceMediaPlayerContract.IResourceView?) : BasePresenter<ResourceMediaPlayerContract.IResourceView, ResourceMediaPlayerContract.IResourceModel>(mView!!, true) {
    private var mPlayer = VoicePlayer()
    private var mExecutorService: ExecutorService? = null
    private var myHandler = MyHandler()
    /**
     * Stays null until the first preview URL event, which sets it to false; the completion event
     * sets it to true.
     */
    private var mPlayCompleted: Boolean? = null
    private var mMusicList: List<ResourceBean>? = null
    private var mCurrentItem: Int = 0
    /**
     * Set when a cast starts for a new track; while true, a failure event does not mark casting as
     * stopped. A success event clears it.
     */
    private var mIsScrennNextOrPre: Boolean = false
    /**
     * Marks a user-requested stop so that a late success event cannot turn casting back on.
     */
    private var mIsStopScreenActive: Boolean = false
    private var mIsStartScreenActive: Boolean = false
    private var mDevice: ClingDevice? = null
    private val mbottomDeviceFragment = SelectScreenDeviceFragment()
    /**
     * Preview URL with the user id appended; it is sent only to the cast device, while local
     * playback uses the bare URL.
     */
    private var mScreenUrl: String? = null

    init {
        mModel = ResourceMediaPlayerModel()
    }

    public var mView: ResourceMediaPlayerContract.IResourceView? = mView
        get() {
            return field
        }

    fun initData(resourceData: String, resourceListData: String) {
        val resourceBean = JSON.parseObject(resourceData, ResourceBean::class.java)
        val resourceList = JSONArray.parseArray(resourceListData, ResourceBean::class.java)
        val musicList = ArrayList<ResourceBean>()
        musicList.clear()
        // Only items whose file_type is 5 are kept, so mCurrentItem indexes this filtered list and
        // not the original one.
        for (resource in resourceList) {
            //5表示音频
            if (resource.file_type == 5) {
                musicList.add(resource)
            }
        }
        mMusicList = musicList
        // The loop does not break, so the last match wins; for ids [7, 9, 7] and a selected id of
        // 7, mCurrentItem becomes 2. With no match, the previous index is kept.
        for (i in 0 until musicList.size) {
            if (musicList[i].file_type == 5) {
                if (resourceBean.id == musicList[i].id) {
                    mCurrentItem = i
                }
            }
        }
        // This needs at least one audio item; with an empty list, indexing at mCurrentItem throws.
        mView!!.updateMusicName(musicList[mCurrentItem])
        mModel!!.getPreviewUrl(musicList[mCurrentItem].id)
    }

    //开放大屏投屏时要播放的url
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(resourceBeanEvent: GetPreViewUrlEvent) {
        mPlayCompleted = false
        mScreenUrl = resourceBeanEvent.urls + "?uid=" + GlobalData.UserInfo.USER_ID
        mPlayer.playUrl(resourceBeanEvent.urls)
        mPlayer.play()
        mView!!.updatePlayStatus()
        updateProgress()
        mView!!.isStartAnim(true)
        getTotalTime()
        //投屏已停止时不再投屏
        if (SPCache.getInstance().getString("isStopScreenActive")=="false"){
            return
        }
        // Runs only after a device was picked. It recasts each new track, which is how
        // previous/next follow on the screen.
        mDevice?.let {
            val handler = DlanScreenHandler.getInstance()
            handler.startDlanScreen(mScreenUrl!!, it, mPlayer)
            mIsScrennNextOrPre = true
            ClingPlayControl.MUSIC_NAME = mMusicList!![mCurrentItem].name
        }
    }

    //音乐播放完成
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(playCompleted: MusicPlayCompleted) {
        mView!!.isStartAnim(false);
        mView!!.updatePauseStatus()
        mView!!.updateProgress(0)
        mView!!.updateCurrentTime("00:00")
        mPlayCompleted = true
    }

    //更新进度条
    private fun updateProgress() {
        // Runs on the executor thread and posts message 100 once a second while the player reports
        // playing. The loop ends by itself on pause or completion.
        val runnable = Runnable {
            try {
                if (mPlayer != null){
                    while (mPlayer?.isPlaying!!) {
                        if (mPlayer?.mediaPlayer == null)return@Runnable
                        myHandler.sendEmptyMessage(100)
                        Thread.sleep(1000)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A single-thread executor queues further runnables behind a running loop, so repeated
        // play calls do not poll in parallel.
        if (mExecutorService != null) {
            if (mExecutorService!!.isShutdown) {
                mExecutorService = Executors.newSingleThreadExecutor()
            }
        } else {
            mExecutorService = Executors.newSingleThreadExecutor()
        }
        mExecutorService!!.execute(runnable)
    }

    //更新当前播放的时间
    fun getCurrentPlayingTime() {
        val currentTime = mPlayer.getCurrentTime()
        mView!!.setMaxProgress(mPlayer.getTotalTimeInt())
        mView!!.updateCurrentTime(currentTime)
        mView!!.updateProgress(mPlayer.getCurrentTimeInt())
    }

    //获取总时长
    fun getTotalTime() {
        val totalTime = mPlayer.getTotalTime()
        mView!!.updateTotalTime(totalTime)
    }

    //播放
    fun playMusic() {
        mPlayCompleted = false
        mPlayer.play()
        mView!!.updatePlayStatus()
        mView!!.isStartAnim(true)
        updateProgress()
        if (SPCache.getInstance().getString("isStopScreenActive")=="false"){
            return
        }
        val handler = DlanScreenHandler.getInstance()
        handler.playDlanScreen()
    }

    //暂停
    fun pauseMusic() {
        mPlayer.pause()
        mView!!.updatePauseStatus()
        mView!!.isStartAnim(false)
        gcExecutor();
        if (SPCache.getInstance().getString("isStopScreenActive")=="false"){
            return
        }
        val handler = DlanScreenHandler.getInstance()
        handler.pauseDlanScreen()
    }

    //拖动进度条
    fun mediaProgressDrag(position: Int) {
        mPlayer.palyWithProgress(position)
        if (SPCache.getInstance().getString("isStopScreenActive")=="false"){
            return
        }
        val handler = DlanScreenHandler.getInstance()
        handler.seekDlanScreen(position)
    }

    //上一首按钮
    fun playPreMusic() {
        // At index 0 this goes to -1, the view is told the first song is reached, and the index is
        // put back to 0. Playback of a new track starts only when the preview URL event arrives.
        mCurrentItem--
        if (mCurrentItem < 0) {
            mView!!.playFirstOrLastSong(true)
            mCurrentItem = 0
        } else {
            mView!!.updateMusicName(mMusicList!![mCurrentItem])
            mModel!!.getPreviewUrl(mMusicList!![mCurrentItem].id)
        }
    }

    //下一首按钮
    fun playNextMusic() {
        // With 3 items and index 2, the index becomes 3, which is not less than 3. The view is
        // told the last song is reached, and the index is set back to 2.
        mCurrentItem++
        if (mCurrentItem >= mMusicList!!.size) {
            mView!!.playFirstOrLastSong(false)

            mCurrentItem = mMusicList!!.size - 1
        } else {
            mView!!.updateMusicName(mMusicList!![mCurrentItem])
            mModel!!.getPreviewUrl(mMusicList!![mCurrentItem].id)
        }
    }

    //播放投屏列表的下一首
    fun tryingScreenPlayNextMusic() {
        // At the end of the list nothing happens, and the view gets no first/last notice.
        if (mCurrentItem + 1 < mMusicList!!.size) {
            mCurrentItem++
            mView!!.updateMusicName(mMusicList!![mCurrentItem])
            mModel!!.getPreviewUrl(mMusicList!![mCurrentItem].id)
        }
    }

    fun clickScreen(screenSupportFragmentManager: FragmentManager) {
        mbottomDeviceFragment.show(screenSupportFragmentManager, "")
    }

    /*选中投屏设备后开始投屏*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(device: ClingDevice) {
        mDevice = device
        mbottomDeviceFragment.dismiss()
        // mScreenUrl is set only by the preview URL event; until it arrives, that event starts the cast.
        val screenUrl = mScreenUrl
        // Without a URL, the flag is only written as "true", so the next preview URL event starts
        // the cast with this device.
        if (screenUrl == null) {
            mIsStopScreenActive = false
            SPCache.getInstance().putString("isStopScreenActive", "true")
            return
        }
        ClingPlayControl.MUSIC_NAME = mMusicList!![mCurrentItem].name
        val handler = DlanScreenHandler.getInstance()
        handler.startDlanScreen(screenUrl, device, mPlayer)
        mIsStopScreenActive = false
        SPCache.getInstance().putString("isStopScreenActive", "true")
        // A non-null mScreenUrl means the URL event already ran and set mPlayCompleted. If the
        // track had finished, playback restarts so the screen has something to play.
        if (mPlayCompleted!!) {
            playMusic()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScreenSuccessEvent(event: MusicScreenSuccessEvent) {
        if (event.isSuccess) {
            // A success event after a user stop returns here. The icon and the volume are then
            // left unchanged.
            if (mIsStopScreenActive) {
                return
            }
            mIsScrennNextOrPre=false;
            SPCache.getInstance().putString("isStopScreenActive", "true")
        } else {
            // Failures during a track switch are ignored. Otherwise the stop flag is set only when
            // the stored value was not "true", and the stored value becomes "false".
            if(!mIsScrennNextOrPre){
                mIsStopScreenActive = true
                if (SPCache.getInstance().getString("isStopScreenActive")=="true"){
                    mIsStopScreenActive=false;
                }
                SPCache.getInstance().putString("isStopScreenActive", "false")
            }
        }
        mView!!.updateScreenIcon(event.isSuccess);

        // The volume call receives the same success value as the icon, so local sound follows the
        // cast result.
        if (event.isSuccess) {
            mPlayer.closeVolume(true)
        } else {
            mPlayer.closeVolume(false)
        }
    }

    fun stopScreen() {
        DlanScreenHandler.getInstance().stopDlanScreen()
        mIsStopScreenActive = true
        // Writing "false" makes later URL events, play, pause and seek skip all DLNA calls until a
        // device is chosen again.
        SPCache.getInstance().putString("isStopScreenActive", "false")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ConnectionStatusEvent) {
        if (event.mStatus == 3) {
            mView!!.disconnectMsg(event.mStatus)
        }
    }

    fun onDestroy() {
        mPlayer.stop()
        gcExecutor()
    }

    /**
     * shutdown does not interrupt a running loop; polling stops when the player no longer reports
     * playing.
     */
    private fun gcExecutor() {
        if (mExecutorService != null) {
            mExecutorService!!.shutdown()
            mExecutorService = null
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, and
     * messages from the polling thread are handled there.
     */
    inner class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 100) {
                getCurrentPlayingTime()
            }
        }
    }
}
