/*
 * Bottom-sheet dialog that lists class monitor entries for selection. The caller supplies the list
 * through setData, and initView hands mClassMonitorList to the adapter once, when the activity is
 * created. setData therefore has to run before then for its list to appear. onStart stretches the
 * window to the full display width and pins it to the bottom of the screen. onStop attaches the
 * exit animation. Choosing an item is handled by the adapter, while the cancel text only dismisses
 * the dialog.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean

class SelectClassMonitorFragment :  DialogFragment() {

    private var selectClassMonitorRvAdapter: SelectClassMonitorRvAdapter? = null
    private var mClassMonitorList : ArrayList<LiveBroadcastListBean> = ArrayList()


    /**
     * The title feature is removed before any content is inflated. The transparent window
     * background leaves only the inflated layout visible.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setWindowAnimations(R.style.menu_animation)
        return inflater.inflate(R.layout.fragment_bottom_select_class_monitor, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun setData(list: ArrayList<LiveBroadcastListBean>){
        mClassMonitorList = list
    }

    private fun initView(){
        // The adapter forces its context to be non-null, so this must run while the fragment is
        // attached to an activity.
        selectClassMonitorRvAdapter = SelectClassMonitorRvAdapter(activity)
        selectClassMonitorRvAdapter!!.setHasStableIds(true)
        selectClassMonitorRvAdapter!!.addData(mClassMonitorList)
        view!!.findViewById<RecyclerView>(R.id.rv_select_class_monitor).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.rv_select_class_monitor).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rv_select_class_monitor).adapter = selectClassMonitorRvAdapter
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        if (dialog!!.window != null) {
            // Width becomes the display width in pixels while height keeps the current attribute
            // value. For example, on a display 1080 pixels wide the dialog is 1080 pixels wide.
            dialog!!.window!!.setLayout(displayMetrics.widthPixels, dialog!!.window!!.attributes.height)
        }
        // Writing the attributes back is what makes the window apply the BOTTOM gravity.
        val adapterParams: WindowManager.LayoutParams = dialog!!.window!!.attributes
        adapterParams.gravity = Gravity.BOTTOM
        dialog!!.window!!.attributes = adapterParams
    }

    override fun onStop() {
        // The disappear animation is set on the root view before super.onStop runs.
        this.view!!.animation = AnimationUtils.loadAnimation(activity,R.anim.menu_disappear)
        super.onStop()
    }
}
