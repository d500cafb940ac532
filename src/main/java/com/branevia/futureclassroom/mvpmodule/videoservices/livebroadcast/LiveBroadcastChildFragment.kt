/*
 * Shows the live broadcast list in a two-column grid and keeps it up to date. The presenter
 * reloads the list on pull-to-refresh, and also on a one-minute timer that runs only between
 * onResume and onPause. The presenter then calls back into getLiveBroadcastList or
 * getLiveBroadcastListFail. Both callbacks end any running refresh animation. A successful load
 * also switches between the grid and the empty-state view and hands the list to the adapter's
 * refresh.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseFragment
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.utils.ToastUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class LiveBroadcastChildFragment : BaseFragment<LiveBroadcastPresenter>(), LiveBroadcastContract.ILiveBroadcastView,
    OnRefreshListener {
    private var mLiveBroadcastAdapter: LiveBroadcastAdapter? = null
    /**
     * The timer is recreated on each resume and dropped on pause, so at most one timer polls at a
     * time.
     */
    private var refreshListTimer: CountDownTimer? = null
    override fun init() {
        mLiveBroadcastAdapter = LiveBroadcastAdapter(requireActivity())
        // Stable ids come from the adapter's getItemId, so cards keep their identity when the list
        // reorders.
        mLiveBroadcastAdapter?.setHasStableIds(true);
        requireView().findViewById<RecyclerView>(R.id.rv_liveBroadcast).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_liveBroadcast).layoutManager =
            GridLayoutManager(requireActivity(), 2)
        requireView().findViewById<RecyclerView>(R.id.rv_liveBroadcast).adapter = mLiveBroadcastAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_broadcast_child
    }

    override fun getLiveBroadcastList(data: ArrayList<LiveBroadcastListBean>) {
        // Callbacks can arrive after the fragment's view is gone, and requireView below would then
        // throw.
        if (view == null) return
        finishRefresh()
        if (data.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_liveBroadcast).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_liveBroadcast).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llNoData).visibility = View.GONE
        }
        // An empty list is still passed to the adapter, so old cards are removed even while the
        // grid is hidden.
        mLiveBroadcastAdapter?.refresh(data)
    }

    override fun getLiveBroadcastListFail() {
        if (view == null) return
        finishRefresh()
    }

    override fun activity(): Activity {
        return requireActivity()
    }

    override fun toast(hint: String) {
        TODO("Not yet implemented")
    }

    override fun createPresenter(): LiveBroadcastPresenter {
        return LiveBroadcastPresenter(this)
    }

    /**
     * When offline, the pull spinner is stopped at once instead of waiting for a presenter
     * callback.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (GlobalAppBean.isNetConnect) {
            mPresenter!!.getLiveBroadcastList()
        } else {
            finishRefresh()
            ToastUtil.show("网络已断开连接")
        }
    }

    override fun onResume() {
        super.onResume()
        // Using Long.MAX_VALUE as the total time keeps the timer running in practice without end.
        // CountDownTimer fires its first tick right after start, so the list reloads on every
        // resume and then once a minute.
        refreshListTimer = object : CountDownTimer(Long.MAX_VALUE, 1000 * 60) {
            override fun onTick(millisUntilFinished: Long) {
                if (GlobalAppBean.isNetConnect) {
                    mPresenter!!.getLiveBroadcastList()
                }
            }

            override fun onFinish() {}
        }
        refreshListTimer?.start()
    }

    override fun onPause() {
        super.onPause()
        refreshListTimer?.cancel()
        refreshListTimer = null
    }

    /**
     * Stops the layout only if it is refreshing, so timer-driven loads that arrive with no pull in
     * progress leave it alone.
     */
    private fun finishRefresh() {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh) != null && requireView().findViewById<SmartRefreshLayout>(
                R.id.srl_refresh
            ).isRefreshing
        ) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
        }
    }
}
