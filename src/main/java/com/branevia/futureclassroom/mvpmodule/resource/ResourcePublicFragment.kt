/*
 * Shows the public resource list, kept in slot 0 of ResourceLiveData, in a pull-to-refresh list
 * with a search box and a filter drawer. Refresh and load-more gestures ask ResourceLiveData to
 * reload slot 0 when the network flag is set. Otherwise they stop the indicator and show the
 * network error state. A forever observer receives each new list, hands it to the adapter, picks
 * the empty-state text and closes whichever indicator is running. The flags mIsRefresh and
 * mIsSearch are written by the listeners and read by that observer. Setup runs from
 * onActivityCreated, and onDestroyView undoes the EventBus registration, the observer and slot 0.
 */
package com.branevia.futureclassroom.mvpmodule.resource

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.mvpmodule.main.DrawerManager
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.resource.bean.FilterTypeBean
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.RecyclerViewUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.utils.UiUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.android.synthetic.main.fragment_common_resource.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 公共资源Fragment
 */
class ResourcePublicFragment : Fragment(), OnRefreshLoadMoreListener {

    /**
     * Created inside the RecyclerViewUtil.init callback; the listener setup right after
     * dereferences it with !!, so it relies on that callback having already run.
     */
    private var mPublicAdapter: ResourceAdapter? = null
    /**
     * Set by a search and by the filter drawer result, cleared by a filter reset; the observer
     * reads it to choose the empty-state text and the exception type, 2 when set and 0 when not.
     */
    var mIsSearch = false //是否刷选或搜索
    /**
     * Tells finishRefresh whether to close the refresh indicator or the load-more indicator.
     */
    private var mIsRefresh = true //是否刷新，还是加载更多
    /**
     * Handed to the filter drawer as they are; nothing in this class adds entries to them.
     */
    val mGradeTypeList = ArrayList<FilterTypeBean>()
    val mSubjectTypeList = ArrayList<FilterTypeBean>()
    /**
     * Stays null until getFilter runs near the end of initData.
     */
    var mFileTypeList: ArrayList<FilterTypeBean>? = null
    var resourceFragment: ResourceFragment? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_common_resource, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    fun init() {
        // Views come first so the refresh listener is in place before initData calls autoRefresh.
        initView()
        initData()
    }

    private fun initView() {
        emptyLayout.contentViews
        refreshLayout.setOnRefreshLoadMoreListener(this) //设置刷新，加载更多监听
        svResource.setSearchHint(getString(R.string.resource_search_public_hint)) //设置搜索框提示
    }

    private fun getFilter() {
        // Builds a new list on every call, so all five file types start unselected.
        mFileTypeList = ArrayList()
        mFileTypeList?.add(FilterTypeBean(1, activity!!.resources.getString(R.string.resource_doc), false))
        mFileTypeList?.add(FilterTypeBean(3, activity!!.resources.getString(R.string.resource_photo), false))
        mFileTypeList?.add(FilterTypeBean(5, activity!!.resources.getString(R.string.resource_audio), false))
        mFileTypeList?.add(FilterTypeBean(6, activity!!.resources.getString(R.string.resource_video), false))
        mFileTypeList?.add(FilterTypeBean(8, activity!!.resources.getString(R.string.resource_other), false))
    }

    private fun initData() {
        ResourceLiveData.reset(0)
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        RecyclerViewUtil.init(slideRecyclerResource, activity!!) {
            //初始化公共资源列表
            mPublicAdapter = ResourceAdapter(activity!!, ArrayList(), 0)
            it.adapter = mPublicAdapter
        }
        mPublicAdapter!!.setOnDeleteClickListener(object : ResourceAdapter.OnDeleteClickLister {
            override fun onOperationTopClick(view: View?, resource: ResourceBean, position: Int) {
                //置顶按钮
                Retrofit.API.videoOrResourceTop(resource.id, 1)
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<Any>() {
                        override fun onSuccess(result: Any) {
                            // Both the public and the personal list are reloaded because a top
                            // change affects each of them.
                            ResourceLiveData.refresh(0, true, false) //更新公共
                            ResourceLiveData.refresh(1, true, false) //更新个人
                            // resource is the bean captured at click time, so isPersonalTop gives
                            // its state from before this request.
                            ToastUtil.show(if (resource.isPersonalTop()) R.string.open_cancel_top_success else R.string.open_top_success)
                        }
                    })
                // Runs as soon as the request is made, without waiting for the response.
                slideRecyclerResource.closeMenu() //关闭菜单
            }

            override fun onDeleteClick(view: View?, position: Int) {
            }
        })
        svResource.searchBack( //点击搜索回调
            { text, _ ->
                mIsSearch = true
                // Stores the search text in slot 0's parameters, which the following refresh then
                // uses.
                ResourceLiveData.getParamsBean(0).keyWork = text
                ResourceLiveData.refresh(0, true, false)
            },
            {
                // If the fragment is detached, activity is null and no drawer opens.
                activity?.runOnUiThread {
                    //点击筛选回调
                    val drawerManager = DrawerManager(activity, 0)
                    //设置筛选点击监听
                    drawerManager.setOnFilterClickLister(object : DrawerManager.OnFilterClickLister {
                        override fun onFilter(isHasFilterContent: Boolean) {
                            // The search flag follows whether the drawer currently holds any
                            // filter content.
                            mIsSearch = isHasFilterContent
                            if (isHasFilterContent) {
                                svResource.setFilterIconTintColor(resources.getColor(R.color.colorMainNavigationSelect))
                            } else {
                                svResource.clearFilterIconTintColor()
                            }
                        }

                        override fun onReset() {
                            mIsSearch = false
                            svResource.clearFilterIconTintColor()
                        }

                    })
                    // Requires the parent fragment to be a ResourceFragment, otherwise this cast
                    // throws.
                    resourceFragment = parentFragment as ResourceFragment
                    drawerManager.setPublicData(mGradeTypeList, mSubjectTypeList, mFileTypeList)
                    drawerManager.open()
                }
            })

        getFilter()
        //获取数据，观察数据更新
        ResourceLiveData.observeForever(0, observer)
        // Starts the refresh animation and so runs onRefresh, which loads the first data.
        refreshLayout.autoRefresh() //自动刷新
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        //加载更多
        mIsRefresh = false
        if (GlobalAppBean.isNetConnect) {
            // Passes false where onRefresh passes true; this is the only difference between the
            // two reload calls.
            ResourceLiveData.refresh(0, false)
        } else {
            finishRefresh()
            UiUtil.setException(activity, emptyLayout, 0, getString(R.string.net_network_exception), 3)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        //刷新
        mIsRefresh = true
        if (GlobalAppBean.isNetConnect) {
            ResourceLiveData.refresh(0, true, false)
        } else {
            finishRefresh()
            UiUtil.setException(activity, emptyLayout, 0, getString(R.string.net_network_exception), 3)
        }
    }

    private fun finishRefresh() {
        // Example: after a load-more, mIsRefresh is false, so only a running load-more is
        // finished.
        if (mIsRefresh && refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
        } else if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore()
        }
    }

    //资源从LiveData获取数据回调
    private val observer = object : Observer<Collection<*>> {
        override fun onChanged(list: Collection<*>?) {
            // Expects the LiveData to publish a CopyOnWriteArrayList and throws otherwise; the
            // adapter receives that same instance.
            val resourceList = list as CopyOnWriteArrayList<ResourceBean>
            mPublicAdapter?.mData = resourceList
            mPublicAdapter?.notifyDataSetChanged()
            var content = getString(R.string.resource_no_has_resource)
            // The text is only replaced when the list is empty; for example, an empty result
            // during a search shows the no-search-result text with type 2.
            if (resourceList.size == 0) {
                //如果搜索或筛选无结果
                content = if (mIsSearch) {
                    getString(R.string.resource_search_without_result)
                } else {
                    getString(R.string.resource_no_has_resource)
                }
            }
            UiUtil.setException(activity,emptyLayout,resourceList.size,content,if(mIsSearch) 2 else 0)
            finishRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // A NIGHT_MODE of 0 gets the day background; any other value gets the night one.
        if (SettingActivity.NIGHT_MODE == 0) {
            refreshLayout.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorResourceBodyBg))
        } else {
            refreshLayout.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorResourceBodyBg_night))
        }
    }

    //网络连接状态回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ConnectionStatusEvent) {
        // Status 2 reloads slot 0 and status 3 shows the network error; for every status, any
        // running indicator is then closed.
        when (bean.mStatus) {
            2 -> ResourceLiveData.refresh(0, true)
            3 -> {
                UiUtil.setException(activity,emptyLayout,0, getString(R.string.net_network_exception),3)
            }
        }
        finishRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // The observer is removed before slot 0 is destroyed.
        ResourceLiveData.removeObserver(0, observer)
        ResourceLiveData.destory(0)
    }

}
