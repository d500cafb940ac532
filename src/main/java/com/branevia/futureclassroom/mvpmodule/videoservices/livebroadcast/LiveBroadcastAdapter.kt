/*
 * Binds live broadcast beans to two-column grid cards and handles each card's actions.
 * onBindViewHolder fills in the text, the pinned badge and a cover image from the server. It sends
 * a card tap to toDetail and a tap on the detail icon to showPopupWindow. The popup then leads to
 * setTop, showLiveDetail, or toDetail with projection turned on. setTop posts LiveTopEvent once
 * the server confirms the change. refresh takes a whole new list, diffs it against the current one
 * and then stores it as the adapter's data.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.branevia.futureclassroom.BuildConfig
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseRecyclerViewAdapter
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastDiffCallBack
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveTopEvent
import com.branevia.futureclassroom.mvpmodule.videoservices.video.LiveDetailFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.VideoPlayerActivity
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil

import org.greenrobot.eventbus.EventBus

/**
 * The data list, mContext and mInflater come from BaseRecyclerViewAdapter, and items are read back
 * by position through getData.
 */
class LiveBroadcastAdapter constructor(context: Context) :
    BaseRecyclerViewAdapter<LiveBroadcastListBean, LiveBroadcastAdapter.LiveBroadcastHolder>(context) {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LiveBroadcastHolder {
        return LiveBroadcastHolder(mInflater.inflate(R.layout.item_livebroadcast, viewGroup, false))
    }

    /**
     * Views are looked up by id on every bind because the holder caches none. The click listeners
     * are replaced each time, so they always capture the item currently bound.
     */
    override fun onBindViewHolder(holder: LiveBroadcastHolder, position: Int) {
        val item = getData(position)
        holder.itemView.findViewById<TextView>(R.id.tv_video_name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tv_person).text = item.create_name
        holder.itemView.findViewById<TextView>(R.id.tv_online_people_num).text = item.online_nums.toString()
        // GONE rather than INVISIBLE, so an unpinned card reserves no space for the badge.
        holder.itemView.findViewById<View>(R.id.tv_live_top).visibility = if (isTop(item)) View.VISIBLE else View.GONE

        val img: RequestBuilder<Drawable> = Glide.with(mContext)
            .load("http://" + GlobalData.CURRENT_LOGIN_SERVER_IP + item.picture)
            .error(if (BuildConfig.FLAVOR == "neutral") R.mipmap.bg_qidongye_imag_de else R.mipmap.bg_qidongye_imag_de_itc)
            .fitCenter()
            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)

        img.into(holder.itemView.findViewById<ImageView>(R.id.iv_bg))
        holder.itemView.findViewById<ImageView>(R.id.iv_detail).setOnClickListener { showPopupWindow(it, item) }
        holder.itemView.setOnClickListener {
            toDetail(item, false)
        }
    }

    /**
     * The live broadcast's own id, so the stable ids the grid claims follow a card when a pin
     * moves it.
     */
    override fun getItemId(position: Int): Long = getData(position).id.toLong()

    /**
     * Opens the player for a live item. isDlan is false from a card tap and true from the
     * projection menu entry, and it is passed on as video_dlan.
     */
    fun toDetail(itemData: LiveBroadcastListBean, isDlan: Boolean) {
        // With no connection nothing is launched and only a toast is shown.
        if (!GlobalAppBean.isNetConnect) {
            ToastUtil.show(R.string.net_null_network_for_req)
            return
        }
        val intent = Intent(mContext, VideoPlayerActivity::class.java)
        intent.putExtra("video_type", 2)
        intent.putExtra("video_id", itemData.id)
        intent.putExtra("video_play_url", itemData.play_url)
        intent.putExtra("video_screen_url", itemData.rtmp_url)
        intent.putExtra("video_name", itemData.name)
        intent.putExtra("video_picture", itemData.picture)
        // Besides the single fields above, the whole bean is sent as a fastjson string under
        // "data".
        intent.putExtra("data", JSON.toJSONString(itemData))
        intent.putExtra("video_dlan", isDlan)
        mContext.startActivity(intent)

    }

    /**
     * An item counts as pinned whenever StringUtil reports personaltop_id as non-empty. Both the
     * badge and the popup's pin label read this.
     */
    fun isTop(itemData: LiveBroadcastListBean): Boolean {
        return !StringUtil.isEmpty(itemData.personaltop_id)
    }

    fun showPopupWindow(view: View, itemData: LiveBroadcastListBean) {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_menu_live, null)
        val btnTop = contentView.findViewById<ImageView>(R.id.imgTop)
        val textTop = contentView.findViewById<TextView>(R.id.txtTop)
        val lineProjectionScreen = contentView.findViewById<View>(R.id.lineProjectionScreen)
        val layoutScreen = contentView.findViewById<View>(R.id.layoutScreen)
        if (isTop(itemData)) {
            textTop.setText(R.string.resource_cancel_top)
            btnTop.setImageResource(R.mipmap.sign_but_quxiaodingzhi_defalut)
        } else {
            textTop.setText(R.string.resource_top)
            btnTop.setImageResource(R.mipmap.sign_but_dingzhi_defalut)
        }

        // The last argument makes the window focusable, so it receives key events and, once a
        // background is set, closes on a touch outside it.
        val pop = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // Measuring with UNSPECIFIED before showing gives the content's natural size, which is
        // then copied into the window's height and width.
        pop.contentView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        pop.height = pop.contentView.measuredHeight
        pop.width = pop.contentView.measuredWidth
        pop.isTouchable = true
        // Returning false intercepts nothing, so touches reach the popup content as usual.
        pop.setTouchInterceptor { _, _ -> false }
        pop.setBackgroundDrawable(
            ContextCompat.getDrawable(
                mContext,
                R.drawable.bg_pop
            )
        )
        pop.showAsDropDown(view)
        // The window stays open while the request runs, because setTop dismisses it only when the
        // request succeeds or fails.
        contentView.findViewById<View>(R.id.layoutTop).setOnClickListener {
            setTop(itemData, pop)
        }
        contentView.findViewById<View>(R.id.layoutDetail).setOnClickListener {
            pop.dismiss()
            showLiveDetail(itemData)
        }
        // Projection goes through toDetail, so the network check there applies here as well.
        layoutScreen.setOnClickListener {
            // Screen projection is only offered for these classroom device models
            if (GlobalData.currentClassroomID != 0 &&
                (
                    GlobalData.deviceType == "TS-9220" ||
                        GlobalData.deviceType == "TS-9260" ||
                        GlobalData.deviceType == "TS-9230P" ||
                        GlobalData.deviceType == "TS-9230P2" ||
                        GlobalData.deviceType == "TS-9230U" ||
                        GlobalData.deviceType == "TS-9230S1" ||
                        GlobalData.deviceType == "TS-9230S2"
                    )
            ) {
                pop.dismiss()
                toDetail(itemData, true)
            } else {
                ToastUtil.show(R.string.no_screenable_classrooms)
            }
        }
    }

    /**
     * Converts pixels to dp with integer truncation. For example, 1080 px at density 2.75 gives
     * 392.7, which is returned as 392.
     */
    object ScreenUtil {
        // 获取屏幕宽度
        fun getScreenWidthInDp(context: Context): Int {
            val metrics = context.resources.displayMetrics
            return (metrics.widthPixels / metrics.density).toInt()
        }
    }

    /**
     * The request is the same for pinning and unpinning: it carries only the item id and 2, with
     * no direction flag.
     */
    fun setTop(itemData: LiveBroadcastListBean, pop: PopupWindow) {
        Retrofit.getAPI().videoOrResourceTop(itemData.id, 2)
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<Any>() {

                override fun onError(errorMsg: String) {
                    pop.dismiss()
                }

                override fun onSuccess(t: Any) {
                    pop.dismiss()
                    // itemData is not updated here, so isTop still reports the state from before
                    // the request. A pinned item therefore gets the cancel-pin message.
                    if (isTop(itemData)) {
                        ToastUtil.show(R.string.open_cancel_top_success)
                    } else {
                        ToastUtil.show(R.string.open_top_success)
                    }
                    // The adapter's data is left unchanged, and the change is only announced
                    // through LiveTopEvent.
                    EventBus.getDefault().post(LiveTopEvent())
                }

            })
    }

    /**
     * Requires mContext to be a FragmentActivity, because the dialog is shown through its
     * supportFragmentManager with an empty tag.
     */
    fun showLiveDetail(itemData: LiveBroadcastListBean) {
        val liveDetailFragment = LiveDetailFragment()
        liveDetailFragment.setLiveData(itemData)
        liveDetailFragment.show((mContext as FragmentActivity).supportFragmentManager, "")
    }

    /**
     * Diffs the current list against newData with LiveBroadcastDiffCallBack and dispatches the
     * resulting insert, remove, move and change notifications. It then stores a mutable copy of
     * newData as the adapter's data.
     */
    fun refresh(newData: List<LiveBroadcastListBean>) {
        val result = DiffUtil.calculateDiff(LiveBroadcastDiffCallBack(getData(), newData))
        result.dispatchUpdatesTo(this)
        setData(newData.toMutableList())
    }

    inner class LiveBroadcastHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
