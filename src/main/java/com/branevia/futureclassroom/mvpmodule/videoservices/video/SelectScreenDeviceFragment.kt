/*
 * Shows a bottom dialog that polls for UPnP renderer devices, labels those matching the current
 * classroom or the education-control list, and shows the labelled ones in a two-column grid.
 * initData starts a Timer whose task reads the renderers from ClingManager and stores them in
 * ClingDeviceList. On a match it sets screenName and className, posts the list over EventBus and
 * cancels itself. onEventMainThread receives that post on the main thread and refills the adapter
 * with the devices that have a screenName. isShowing is true between onActivityCreated and
 * onDestroyView and gates updateData. The timer is cancelled in onDestroyView, and the EventBus
 * registration made in onCreateView is undone in onDestroy.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDevice
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDeviceList
import com.branevia.android_upnp_clinglibrary.screen.service.manager.ClingManager
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.EducontrolListResult
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.logI
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectScreenDeviceFragment : DialogFragment() {

    /**
     * Created in initView and reused for every refresh of the grid.
     */
    private var selectDeviceRvAdapter: SelectScreenDeviceRvAdapter? = null

    /**
     * Public flag read by updateData. It is set in onActivityCreated and cleared in onDestroyView.
     */
    var isShowing = false

    /**
     * Holds the current polling Timer. initData cancels the previous one before replacing it, and
     * onDestroyView cancels it and clears the reference.
     */
    private var timer: Timer? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setWindowAnimations(R.style.menu_animation)
        // Subscribes onEventMainThread to the default bus. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_bottom_select_screen_device, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // Set after initView, so updateData restarts polling only once the adapter exists.
        isShowing = true
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isShowing = false
        // Stops the Timer thread, so no more ticks read devices or post to the bus once the view
        // is gone.
        timer?.cancel()
        timer = null
    }

    /**
     * Each call replaces the running Timer with a new one.
     */
    fun updateData(){
        if(isShowing){
            initData()
        }
    }

    private fun initView(){
        selectDeviceRvAdapter = SelectScreenDeviceRvAdapter(activity)
        selectDeviceRvAdapter!!.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(R.id.rv_select_screen_device).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_select_screen_device).layoutManager = GridLayoutManager(activity,2)
        requireView().findViewById<RecyclerView>(R.id.rv_select_screen_device).adapter = selectDeviceRvAdapter

        val iv_loading = requireView().findViewById<ImageView>(R.id.iv_loading)
        // The spinner turns 0 to 360 degrees every 1000 ms and repeats without end. Nothing in
        // this class stops it.
        val animator = ObjectAnimator.ofFloat(iv_loading, "rotation", 0f, 360f)
        animator.duration =  1000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.start()
    }
    private fun initData(){

        // Polls every 2000 ms from a Timer thread, starting at once. The task stops only after a
        // renderer name matches or the view is destroyed; until then it keeps ticking.
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // the observer below needs this task to stop the polling
                val timerTask = this
                // Runs on the Timer thread. The list is written to the ClingDeviceList singleton
                // on every tick, even when it is null or empty.
                val deviceList =  ClingManager.getInstance().dmrDevices
                ClingDeviceList.getInstance().clingDeviceList = deviceList
                if (deviceList != null && deviceList.isNotEmpty()){

                    if(VersionControl.isSupportVersion_3_5()){
                        // With no current classroom, no devices, or an empty first IP, ip is null
                        // or empty, matching is skipped, and polling goes on.
                        var ip:String? = GlobalData.currentClassroom?.devices?.getOrNull(0)?.ip
                        if(!TextUtils.isEmpty(ip)){
                            for (clingDevice in deviceList){
                                if (clingDevice.device.details.friendlyName?.contains(ip!!) == true){
                                    clingDevice.screenName = GlobalData.currentClassroom!!.name
                                    clingDevice.className = ""

                                    // The list is posted once per matching device, and cancel only
                                    // stops future ticks, so the loop still finishes over the
                                    // remaining devices.
                                    EventBus.getDefault().post(deviceList)
                                    this.cancel()
                                }
                            }
                        }
                    }
                    else {
                        // Each unmatched tick sends a new request. A reply may arrive after later
                        // ticks have run, so the captured timerTask is what stops polling.
                        Retrofit.getAPI().getEducontrolList()
                                .compose(RxHelper.resultToData())
                                .subscribe(object : ErrorToastObserver<EducontrolListResult>() {
                                    override fun onSuccess(result: EducontrolListResult) {
                                        if (result.data != null){
                                            for (educontrolListBean in result.data){
                                                for (clingDevice in deviceList){
                                                    // toString on a null ip gives the text "null", which
                                                    // is then searched for like any other value.
                                                    if (clingDevice.device.details.friendlyName?.contains(educontrolListBean.ip.toString()) == true){
                                                        // The matched entry's inspection becomes the
                                                        // device's screenName and its rename becomes its
                                                        // className.
                                                        clingDevice.screenName = educontrolListBean.inspection
                                                        clingDevice.className = educontrolListBean.rename

                                                        EventBus.getDefault().post(deviceList)
                                                        timerTask.cancel()
                                                    }
                                                }
                                            }

                                        }
                                    }
                                })
                    }
                }else {
                    // A null or empty list is only logged, and the timer keeps polling.
                    logE("***********","投屏设备:没有设备")
                }
            }

        },0,2000)

    }


    /**
     * Delivered on the main thread even though posts come from the Timer or network callback.
     * Because generics are erased, any List posted to the default bus is delivered here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(deviceList: List<ClingDevice>) {
        logI("SelectScreenDeviceFragment","onEventMainThread：投屏设备:" + deviceList.size)
        if (deviceList.isEmpty()){
            //无设备
            return
        }
        var resultList =  ArrayList<ClingDevice>()
        resultList.clear()
        for (device in deviceList){
            // Only devices labelled by initData, or otherwise given a non-empty screenName, are
            // kept. For example, three renderers with one match give one item.
            if (device.screenName != null && device.screenName.isNotEmpty()){
                resultList.add(device)
            }
        }
        logI("SelectScreenDeviceFragment","onEventMainThread：投屏设备resultList:" + resultList.size)
        // The old items are cleared and notified before the new ones are added, so the grid is
        // rebuilt rather than merged.
        selectDeviceRvAdapter!!.getData().clear()
        selectDeviceRvAdapter!!.notifyDataSetChanged()
        selectDeviceRvAdapter!!.addData(resultList)
    }


    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)//获取手机屏幕的宽高
        // Full screen width with the existing height, anchored to the bottom by the gravity set
        // below.
        dialog?.window?.setLayout(dm.widthPixels, dialog!!.window!!.attributes.height)
        val window = dialog!!.window
        val layoutParams = window!!.attributes

        layoutParams.gravity = Gravity.BOTTOM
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

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            // Removes this fragment from the manager in a separate transaction before showing it
            // again. Exceptions are printed, and the dialog is then not shown.
            ft.remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
