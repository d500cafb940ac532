/*
 * Shows a bottom-anchored music picker dialog that first lists folders decoded from the JSON
 * cached in SPCache under "musiclib_data", then swaps to the tracks of whichever folder arrives as
 * a MediaLibData.Data event on the EventBus. The two lists sit in separate ConstraintLayouts, and
 * only one is visible at a time; the NavigationTab switches back to the folder view and shows the
 * chosen folder's name. EventBus registration happens in onActivityCreated, after the adapters it
 * depends on are about to be built, and is undone in onDestroy. onStart stretches the window to
 * the full display width and pins it to the bottom edge.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment

import android.content.DialogInterface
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.mvpmodule.broadcast.adapter.SelectMusicFolderRvAdapter
import com.branevia.futureclassroom.mvpmodule.broadcast.adapter.SelectMusicRvAdapter
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.widget.NavigationTab

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectMusicBottomMenuFragment : DialogFragment() {

    private var selectMusicFolderRvAdapter: SelectMusicFolderRvAdapter? = null
    private var selectMusicRvAdapter: SelectMusicRvAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Removing the title bar must happen before the dialog's content is set, which is why it
        // happens here rather than in onStart.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.run {
            // A transparent window background lets the inflated layout's own drawable show instead
            // of the default dialog frame.
            this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog!!.window!!.setWindowAnimations(R.style.menu_animation)

        return inflater.inflate(R.layout.fragment_bottom_select_music, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
        initView()
        initData()
    }

    private fun initView() {
        selectMusicFolderRvAdapter = SelectMusicFolderRvAdapter(activity)
        // setHasStableIds throws once an adapter has observers, so it must be called before the
        // adapter is attached to its RecyclerView below.
        selectMusicFolderRvAdapter!!.setHasStableIds(true)

        selectMusicRvAdapter = SelectMusicRvAdapter(activity)
        selectMusicRvAdapter!!.setHasStableIds(true)

        requireView().findViewById<RecyclerView>(R.id.rv_select_music_folder).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_select_music_folder).layoutManager =
                LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_select_music_folder).adapter =
                selectMusicFolderRvAdapter

        requireView().findViewById<RecyclerView>(R.id.rv_select_music).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_select_music).layoutManager =
                LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_select_music).adapter =
                selectMusicRvAdapter
    }

    private fun initData() {
        val data = SPCache.getInstance().getString("musiclib_data")
        // An empty string means nothing is cached, and the folder list then stays empty. A cached
        // value that parses to null or lacks a data list raises NullPointerException on the next
        // lines.
        if (data != "") {
            val mediaLibData = jsonToObject(data, MediaLibData::class.java)
            selectMusicFolderRvAdapter!!.addData(mediaLibData!!.data!!)
        }

        // Going back only toggles visibility; the track list keeps its old rows until the next
        // folder event replaces them.
        requireView().findViewById<NavigationTab>(R.id.nt_select_music_folder).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_select_music_folder).visibility =
                    View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_select_music).visibility =
                    View.GONE
        }
    }

    /**
     * Delivered on the main thread because it changes view visibility and adapter contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMusicFolderEvent(data: MediaLibData.Data) {
        requireView().findViewById<ConstraintLayout>(R.id.cl_select_music_folder).visibility =
                View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_select_music).visibility = View.VISIBLE

        requireView().findViewById<NavigationTab>(R.id.nt_select_music_folder).setLabel("${data.name}")
        // Old rows are cleared first, so picking folder A with 3 tracks and then folder B with
        // none leaves an empty list rather than A's tracks.
        selectMusicRvAdapter!!.getData().clear()
        selectMusicRvAdapter!!.notifyDataSetChanged()
        if(data.children!!.isNotEmpty()){
            selectMusicRvAdapter!!.addData(data.children!!)
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        // Width becomes the full display width, while height keeps whatever the window attributes
        // already hold.
        activity!!.windowManager!!.defaultDisplay.getMetrics(dm)
        dialog!!.window?.run {
            setLayout(dm.widthPixels, dialog!!.window!!.attributes.height)
        }
        val window = dialog!!.window
        val wlp = window!!.attributes
        // Gravity.BOTTOM anchors the dialog to the bottom edge of the screen.
        wlp.gravity = Gravity.BOTTOM
        dialog!!.window!!.attributes = wlp
    }

    override fun onStop() {
        this.view!!.animation =
                AnimationUtils.loadAnimation(activity, R.anim.menu_disappear)
        super.onStop()
    }

    fun jsonToObject(json: String?, beanClass: Class<*>?): MediaLibData? {
        // Gson builds an instance of beanClass, and the result is cast to MediaLibData, so any
        // other non-null class fails with ClassCastException.
        return Gson().fromJson(json, beanClass) as MediaLibData?
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here balances the register call in onActivityCreated, so no event reaches
        // this fragment after it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicDataListEvent(data: MediaLibData.Data) {
    }
}
