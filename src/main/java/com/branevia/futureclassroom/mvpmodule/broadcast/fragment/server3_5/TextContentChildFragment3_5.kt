/*
 * Shows the form for a text broadcast. The text field takes at most 254 characters, has newlines
 * removed and updates a live counter. A bottom dialog sets the play speed, and the repeat-count
 * and volume fields each get a RangeTextWatcher with bounds 1 and 100. Pressing play runs
 * requestPlay: it checks that the text and repeat count are filled in, packs the values into a
 * CreateTextBroadcastTaskBody, and passes it to checkAndRequestTextTask. playSpeed is the state
 * shared between the speed dialog callback and requestPlay.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateTextBroadcastTaskBody
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.PlaybackSpeedBottomDialog
import com.branevia.futureclassroom.widget.RangeTextWatcher
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 3.5 服务端 文本内容子界面
 */
class TextContentChildFragment3_5 : BroadcastBaseFragment() {
    /**
     * Sent as the task speed. It stays 5 until the speed dialog reports another value.
     */
    var playSpeed = 5

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_text_content_child_3_5, container, false)
    }

    override fun init() {
        //初始化输入框
        val etInput = requireView().findViewById<EditText>(R.id.et_text_content_input)
        // The filters run in array order: LengthFilter caps the total at 254 first, and then the
        // second filter strips line breaks.
        etInput.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(254), object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence? {
                    //去除输入内容中的回车
                    val sub = source?.subSequence(start, end) ?: return null
                    // Returning null keeps the input unchanged. Otherwise pasting "ab\ncd" inserts
                    // "abcd", so the text always stays on one line.
                    if (!sub.contains('\n')) return null
                    return sub.toString().replace("\n", "")
                }
            })
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val tvWordsNum = requireView().findViewById<TextView>(R.id.tv_word_num)
                // The counter shows the current length over the cap, for example 10 characters
                // gives "10/254"; a null Editable shows 0.
                tvWordsNum.text = "${s?.length ?: 0}/254"
            }
        })

        val llPlaySpeed = requireView().findViewById<LinearLayout>(R.id.ll_play_speed)
        llPlaySpeed.setOnClickListener {
            // A new dialog is built on each click. Its callback stores the chosen speed for
            // requestPlay and shows the speed on screen.
            PlaybackSpeedBottomDialog(context!!)
                .setOnClickListener(object : PlaybackSpeedBottomDialog.OnClickListener {
                    override fun onClick(speed: Int) {
                        playSpeed = speed
                        val tvPlaySpeed = requireView().findViewById<TextView>(R.id.tv_play_speed)
                        tvPlaySpeed.text = speed.toString()
                    }
                }).show()
        }
        //初始化播放次数
        val etCycleTimes = requireView().findViewById<EditText>(R.id.et_cycle_times)
        etCycleTimes.addTextChangedListener(RangeTextWatcher(etCycleTimes, 1, 100))

        //初始化音量
        val etVolume = requireView().findViewById<EditText>(R.id.et_task_volume)
        // The last broadcast volume is prefilled before the watcher is attached, so the watcher
        // does not see this initial text.
        etVolume.setText(getLastBroadcastVolume().toString())
        etVolume.addTextChangedListener(RangeTextWatcher(etVolume, 1, 100))

        //初始化播放按钮
        val tvBroadcastPlay = requireView().findViewById<TextView>(R.id.tv_broadcast_play)
        tvBroadcastPlay.setOnClickListener {
            requestPlay()
        }
    }

    //点击“播放”按钮后请求播放的方法
    private fun requestPlay() {
        //检查输入内容的合法性
        val etInput = requireView().findViewById<EditText>(R.id.et_text_content_input)

        //以下是数据合法性检查
        if (etInput.text.isEmpty()) {
            // An empty text field stops the request with a toast, and no task body is built.
            ToastUtil.show("请输入文本内容")
            return
        }
        val etCycleTimes = requireView().findViewById<EditText>(R.id.et_cycle_times)
        if (etCycleTimes.text.toString().isEmpty()) {
            ToastUtil.show("请输入播放次数")
            return
        }

        // An empty volume field is sent as 0; otherwise the field's integer value is used.
        var taskVolume = 0
        val etVolume = requireView().findViewById<EditText>(R.id.et_task_volume)
        if (etVolume.text.toString().isNotEmpty()) {
            taskVolume = etVolume.text.toString().toInt()
        }

        //封装请求消息体
        val createTtsTaskBody =
            CreateTextBroadcastTaskBody()
        // The repeat-count field was checked as non-empty above, so its text is parsed here.
        createTtsTaskBody.repeatTime = etCycleTimes.text.toString().toInt()
        createTtsTaskBody.volume = taskVolume
        createTtsTaskBody.txtContent = etInput.text.toString()
        createTtsTaskBody.speed = playSpeed //设置播放语速

        // The finished body goes to the base class's checkAndRequestTextTask, which takes the
        // request from here.
        checkAndRequestTextTask(createTtsTaskBody)
    }

    /**
     * EventBus delivers every posted String event to this method on the main thread; the body does
     * nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onSelectMusicFolderNameEvent(data: String) {
    }
}
