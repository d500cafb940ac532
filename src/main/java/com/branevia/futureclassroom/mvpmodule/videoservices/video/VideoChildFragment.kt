/*
 * Shows the video list with pull-to-refresh, search by name and a swipe menu for pinning a video,
 * acting as the view side of VideoPresenter. Loading starts in init through the presenter, which
 * answers with getVideoList or getVideoListFail. Each successful load rebuilds the adapter,
 * rewires search and the pin listener, and switches between the list and an empty page. A pin
 * request goes from the presenter to the model, and the model's success event makes the presenter
 * call reFreshTop, which reloads the whole list.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseFragment
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean
import com.branevia.futureclassroom.utils.RecyclerViewUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.SearchView
import com.branevia.futureclassroom.widget.SlideRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class VideoChildFragment : BaseFragment<VideoPresenter>(), VideoContract.IVideoView, OnRefreshListener {

    override fun createPresenter() = VideoPresenter(this)

    /**
     * Holds the full, unfiltered list; search only swaps the adapter's data, so an empty key can
     * restore everything from here.
     */
    private var mVideoList: ArrayList<VideoListBean> = ArrayList()
    private var mVideoAdapter: VideoAdapter? = null
    override fun getLayoutId() = R.layout.fragment_video_child
    override fun init() {
        requireView().findViewById<ImageView>(R.id.ivFilter).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.etSearch).hint = getString(R.string.search_video)
        initData()
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshListener(this)
        // autoRefresh calls onRefresh through the listener registered on the line above, so that
        // registration has to come first.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).autoRefresh()
    }

    override fun getVideoList(data: ArrayList<VideoListBean>) {
        // A response can arrive after the view is destroyed, and requireView would then throw.
        if (view == null) return
        finishRefresh()
        // A non-empty result replaces the list reference, while an empty one clears the current
        // list so stale items disappear.
        if (data.isNotEmpty()) {
            mVideoList = data
        } else {
            mVideoList.clear()
        }
        // A new adapter is built on every load, which is why the search callback and pin listener
        // below are attached again each time.
        mVideoAdapter = VideoAdapter(requireActivity(), mVideoList, 0, mPresenter)
        RecyclerViewUtil.init(requireView().findViewById(R.id.slideRecyclerVideo), requireActivity())
        requireView().findViewById<SlideRecyclerView>(R.id.slideRecyclerVideo).adapter = mVideoAdapter
        mVideoAdapter!!.notifyDataSetChanged()
        // Passing false selects the "no videos, you can add" hint instead of the search hint.
        ifVideoEmptyShowEmptyPage(false)
        // An empty key restores the full list; otherwise the presenter filters by name. If the
        // list is empty and the key is not, the adapter is left unchanged.
        requireView().findViewById<SearchView>(R.id.sv_video).searchBack({ key: String, type: Int ->
            if (TextUtils.isEmpty(key)) {
                mVideoAdapter!!.setData(mVideoList)
            } else if (mVideoList.isNotEmpty()) {
                mPresenter!!.searchKey(key, mVideoList, mVideoAdapter)
            }
            // Passing true means a search that matches nothing shows the search-without-result
            // hint.
            ifVideoEmptyShowEmptyPage(true)
        })
        mVideoAdapter!!.setOnDeleteClickListener(object : VideoAdapter.OnDeleteClickLister {
            override fun onOperationTopClick(view: View?, bean: VideoListBean, position: Int) {
                // No result is handled here; success arrives as a VideoTopEvent in the presenter,
                // which triggers reFreshTop.
                mPresenter!!.setVideoTop(bean)
                requireView().findViewById<SlideRecyclerView>(R.id.slideRecyclerVideo).closeMenu()
            }

            override fun onDeleteClick(view: View?, position: Int) {

            }
        })
    }

    private fun ifVideoEmptyShowEmptyPage(isSearch: Boolean) {
        // A null adapter counts as zero items. For example, three items show the list and hide the
        // empty text and icon, while zero items do the reverse.
        val count = mVideoAdapter?.itemCount ?: 0
        requireView().findViewById<SlideRecyclerView>(R.id.slideRecyclerVideo).visibility =
            if (count > 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.empty_text).visibility = if (count == 0) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.empty_icon).visibility = if (count == 0) View.VISIBLE else View.GONE
        if (count == 0) {
            val hint =
                if (isSearch) getString(R.string.resource_search_without_result) else getString(R.string.resource_no_has_video_you_can_add)
            // A NIGHT_MODE of 0 picks the day image, and any other value picks the night image.
            val imgRes =
                if (SettingActivity.NIGHT_MODE == 0) R.mipmap.ziyuan_image_zanwu_defalut else R.mipmap.ziyuan_image_zanwu_defalut_night
            requireView().findViewById<TextView>(R.id.empty_text).text = hint
            requireView().findViewById<ImageView>(R.id.empty_icon).setImageResource(imgRes)
        }
    }

    override fun getVideoListFail() {
        if (view == null) return
        finishRefresh()
    }

    override fun toast(hint: String) {
        TODO("Not yet implemented")
    }

    override fun activity(): Activity {
        return requireActivity()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // When offline, no request is sent; the spinner is stopped and a toast is shown.
        if (GlobalAppBean.isNetConnect) {
            mPresenter!!.getVideoList()
        } else {
            finishRefresh()
            ToastUtil.show("网络已断开连接")
        }
    }

    private fun finishRefresh() {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh) != null) {
            // Only a refresh that is still running is finished, so calling this after an offline
            // or failed load has no side effect.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).isRefreshing) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
            }
        }
    }

    /**
     * Called by the presenter after a pin or unpin succeeds, so the list is reloaded in its new
     * order.
     */
    override fun reFreshTop() {
        initData()
    }
    private fun initData() {
        mPresenter!!.getVideoList()
    }

    override fun onResume() {
        super.onResume()
    }
}
