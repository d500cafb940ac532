/*
 * Shows a centered, untitled dialog with the details of one live stream bean: its name, stream
 * address, creation time, and an add-way label chosen from its type. The caller must pass the bean
 * through setLiveData before onActivityCreated runs, because initView reads it with non-null
 * assertions. onStart then sizes the window to the screen width minus 100 pixels.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean

class LiveDetailFragment : DialogFragment() {

    /**
     * Set only by setLiveData. If the dialog is shown without it, this stays null and initView
     * throws.
     */
    private var mLiveBean:LiveBroadcastListBean? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The title feature must be requested before the content is attached, so it is done here,
        // before the layout is inflated and returned.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.widget_live_detail_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView(){
        requireView().findViewById<TextView>(R.id.tv_close_live_detail).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })
        requireView().findViewById<TextView>(R.id.tv_live_detail_name).text = mLiveBean!!.name
        requireView().findViewById<TextView>(R.id.tv_live_detail_address).text = mLiveBean!!.stream_addr
        requireView().findViewById<TextView>(R.id.tv_live_detail_add_time).text = mLiveBean!!.create_time
        // Types 3 and 4 get the first label. Every other type value, including ones not listed
        // here, gets the second.
        if (mLiveBean!!.type == 3 || mLiveBean!!.type == 4){
            requireView().findViewById<TextView>(R.id.tv_live_detail_add_way).text = "手动添加"
        }else {
            requireView().findViewById<TextView>(R.id.tv_live_detail_add_way).text = "录播主机推送"
        }


    }
    fun setLiveData(liveBean: LiveBroadcastListBean){
        mLiveBean = liveBean
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)//获取手机屏幕的宽高
        // For example, on a 1080-pixel-wide screen the dialog is 980 pixels wide. The height is
        // kept from the current window attributes.
        dialog?.window?.setLayout(dm.widthPixels - 100, dialog!!.window!!.attributes.height)
        val window = dialog!!.window
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        dialog!!.window!!.attributes = layoutParams
    }

    override fun onStop() {
        // The disappear animation is attached to the root view before the superclass stops the
        // fragment.
        requireView().animation = AnimationUtils.loadAnimation(
                activity,
                R.anim.menu_disappear
        )
        super.onStop()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            // Removes this fragment from the manager in a separate transaction before showing it
            // again. Any exception from either step is printed, and the dialog is then not shown.
            ft.remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
