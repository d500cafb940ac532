/*
 * Lets the user choose library tracks through MusicSelectActivity, pick a playback mode from a
 * bottom dialog, set a volume and start a music task with the chosen track ids. musicList holds
 * the current selection; it is handed back to MusicSelectActivity on each open and replaced when
 * that activity returns OK. playMode starts from the server type and is overwritten by the dialog,
 * and requestPlay reads both fields.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.MusicSelectActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.PlaybackModeBottomDialog
import com.branevia.futureclassroom.widget.VolumeInputWatcher

import org.greenrobot.eventbus.Subscribe

class MusicLibChildFragment3_5 : BroadcastBaseFragment() {
    val TAG = "MusicLibChild3_5"

    /**
     * Null until the first successful selection, and replaced wholesale by each OK result.
     */
    private var musicList: ArrayList<MediaLibData.Data.Children>? = null

    /**
     * Evaluated once when the fragment instance is created, so a later change of server type does
     * not update it.
     */
    var playMode: String =
        if (GlobalData.BroadcastInfo.is88Ip()) "normal_play" else "normal_mode"

    /**
     * Created lazily on the first tap and then reused, so its select listener is attached only
     * once.
     */
    private var playbackModeBottomDialog: PlaybackModeBottomDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_music_lib_child_3_5, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code. A cancelled selection keeps the
        // previous list, while an OK result without the extra clears it.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            musicList = data?.getParcelableArrayListExtra("musicsList")
            if (!musicList.isNullOrEmpty()) {
                // With several tracks the label shows a count, for example "已选择3个音乐文件" for three;
                // with one track it shows "group>name".
                if (musicList!!.size > 1) {
                    requireView().findViewById<TextView>(R.id.tv_choosed_song).text =
                        "已选择${musicList!!.size}个音乐文件"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_choosed_song).text =
                        musicList!![0].groupName + ">" + musicList!![0].name
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_choosed_song).setText(R.string.broadcast_please_select_music)
            }
        }
    }

    override fun init() {
        requireView().findViewById<LinearLayout>(R.id.ll_select_music).setOnClickListener {
            //选择歌曲，跳转
            MusicSelectActivity.open(this, musicList)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_select_play_mode).setOnClickListener {
            if (playbackModeBottomDialog == null) {
                playbackModeBottomDialog = PlaybackModeBottomDialog(requireContext()).apply {
                    setOnSelectListener(object : PlaybackModeBottomDialog.OnSelectListener {
                        override fun onSelect(mode: String, modeTip: String) {
                            // The chosen mode is stored for requestPlay, and its tip is shown in
                            // et_cycle_times.
                            playMode = mode
                            requireView().findViewById<TextView>(R.id.et_cycle_times).text = modeTip
                        }
                    })
                }
            }
            playbackModeBottomDialog!!.show()
        }

        requireView().findViewById<EditText>(R.id.et_task_volume)
            .setText(getLastBroadcastVolume().toString())
        requireView().findViewById<EditText>(R.id.et_task_volume)
            .addTextChangedListener(
                VolumeInputWatcher(
                    requireView().findViewById<EditText>(R.id.et_task_volume),
                    1,
                    100
                )
            )

        requireView().findViewById<TextView>(R.id.tv_broadcast_play).setOnClickListener {
            requestPlay()
        }

    }

    /**
     * Track ids are sent in selection order. Empty input sends volume 0; otherwise the text is
     * parsed, bounded 1 to 100 by VolumeInputWatcher.
     */
    private fun requestPlay() {
        if (musicList.isNullOrEmpty()) {
            ToastUtil.show("请选择音乐")
            return
        }
        var musicIds = arrayListOf<Int>()
        musicList!!.forEach {
            musicIds.add(it.id)
        }
        val volume = if (requireView().findViewById<EditText>(R.id.et_task_volume)
                .text.toString().isEmpty()
        ) 0 else {
            requireView().findViewById<EditText>(R.id.et_task_volume)
                .text.toString().toInt()
        }
        checkAndRequestMusicTask(musicIds, volume, playMode)
    }

    @Subscribe
    fun test(data: MediaLibData.Data.Children) {

    }
}
