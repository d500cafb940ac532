/*
 * Shows a list of resources kept under key 1 in ResourceLiveData, with pull-to-refresh, load-more,
 * per-row swipe actions, search, a filter drawer and multi-select deletion. Setup runs from
 * onActivityCreated through init, which wires the views, registers for EventBus and starts
 * observing the shared data for key 1. Deleting, pinning, searching, finished uploads and
 * reconnection events only ask ResourceLiveData to refresh, and the observer is the single place
 * that pushes new rows into the adapter, updates the empty layout and stops the spinner.
 * onDestroyView undoes the EventBus registration and the observer.
 */
package com.branevia.futureclassroom.mvpmodule.resource

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import com.branevia.futureclassroom.event.EventUpload
import com.branevia.futureclassroom.mvpmodule.main.DrawerManager
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.resource.bean.FilterTypeBean
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.net.retrofit.RetrofitRequest
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse
import com.branevia.futureclassroom.utils.RecyclerViewUtil
import com.branevia.futureclassroom.utils.UiUtil
import com.branevia.futureclassroom.widget.SlideRecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.android.synthetic.main.fragment_common_resource.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The refresh layout calls back into onRefresh and onLoadMore because this class is passed to it
 * as its listener.
 */
class ResourceMineFragment : Fragment(), OnRefreshLoadMoreListener {
    /**
     * Created inside the RecyclerViewUtil.init lambda; the later !! use requires that lambda to
     * have run before the listeners are attached.
     */
    private var mMineAdapter: ResourceAdapter? = null
    private var mFileTypeList: ArrayList<FilterTypeBean>? = null
    private var resourceFragment: ResourceFragment? = null
    /**
     * Picks which empty-list message the observer shows; set by a search or filter, cleared by a
     * filter reset or after an empty result has been shown.
     */
    private var mIsSearch = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_common_resource, container, false)
    }


    /**
     * Must run only after the view exists, because both steps use the view references from the
     * inflated layout.
     */
    fun init() {
        initView()
        initData()
    }

    private fun initView() {
        emptyLayout.contentViews
        refreshLayout.setOnRefreshLoadMoreListener(this)

        svResource.setSearchHint(getString(R.string.resource_search_personal_hint))
    }

    private fun initData() {
        // Paired with the unregister call in onDestroyView, so init must run once per created
        // view.
        EventBus.getDefault().register(this)
        // The adapter starts with an empty list; rows arrive later only through the observer.
        RecyclerViewUtil.init(slideRecyclerResource, activity!!) { r: RecyclerView ->
            mMineAdapter = ResourceAdapter(activity!!, ArrayList(), 1)
            r.adapter = mMineAdapter
        }
        // Redraws the list when a swiped row closes, or when a different row's menu was closed, so
        // rows stop showing a half-open state.
        slideRecyclerResource.setOnSlideStateListener(object : SlideRecyclerView.OnSlideStateListener {
            override fun onSlideState(position: Int, isOpen: Boolean) {
                if (!isOpen) {
                    mMineAdapter?.notifyDataSetChanged()
                }
            }

            override fun onCloseBeforeItem(curPos: Int, beforePos: Int) {
                if (curPos != beforePos) {
                    mMineAdapter?.notifyDataSetChanged()
                }
            }
        })
        mMineAdapter!!.setOnDeleteClickListener(object : ResourceAdapter.OnDeleteClickLister {
            override fun onDeleteClick(view: View?, position: Int) {
                // Deletes the single row at the tapped position, then reloads the list from the
                // start on success; a failure is ignored and the list stays as it is.
                RetrofitRequest.get().deleteResource(mMineAdapter!!.mData[position]?.id.toString(), 1, object : CallBack<HttpResponse> {
                    override fun onSuccess(t: HttpResponse) {
                        ResourceLiveData.refresh(1, true, false)
                    }

                    override fun onFail(code: Int, msg: String) {
                    }
                })
                //关闭侧滑布局
                slideRecyclerResource.closeMenu()
            }

            override fun onOperationTopClick(view: View?, bean: ResourceBean, position: Int) {
                // On success, the list is reloaded from the start, so the new position of the row
                // comes from the refreshed data.
                RetrofitRequest.get().setVideoOrResourceTop(bean.id, 1, 1, object : CallBack<HttpResponse> {
                    override fun onSuccess(t: HttpResponse) {
                        ResourceLiveData.refresh(1, true, false)
                    }

                    override fun onFail(code: Int, msg: String) {
                    }

                })
                //关闭侧滑布局
                slideRecyclerResource.closeMenu()
            }
        })


        setFileData()

        // Throws if this fragment is hosted by anything other than a ResourceFragment.
        resourceFragment = parentFragment as ResourceFragment
        // The first lambda handles a submitted search text; the second handles the filter button.
        svResource.searchBack({ text: String, _: Int ->
            mIsSearch = true

            // The keyword is stored in the shared parameters for key 1, so later refreshes and
            // page loads keep using it until it is changed.
            ResourceLiveData.getParamsBean(1).keyWork = text
            ResourceLiveData.refresh(1, true, false)

        }, { _: View ->
            val manager = DrawerManager(activity, 1)
            manager.setOnFilterClickLister(object : DrawerManager.OnFilterClickLister {
                override fun onFilter(isFileFilter: Boolean) {
                    mIsSearch = true
                }

                override fun onReset() {
                    mIsSearch = false
                }
            })
            manager.setMineData(mFileTypeList)
            manager.open()
        })
        // observeForever is not tied to the lifecycle, so this observer has to be removed by hand
        // in onDestroyView.
        ResourceLiveData.observeForever(1, observer)
        // Starts the spinner and triggers onRefresh, which performs the first load.
        refreshLayout.autoRefresh()
    }

    /**
     * Builds five filter entries, none of them selected at the start.
     */
    private fun setFileData() {
        mFileTypeList = ArrayList()
        mFileTypeList?.add(FilterTypeBean(1, activity!!.resources.getString(R.string.resource_doc), false))
        mFileTypeList?.add(FilterTypeBean(3, activity!!.resources.getString(R.string.resource_photo), false))
        mFileTypeList?.add(FilterTypeBean(6, activity!!.resources.getString(R.string.resource_video), false))
        mFileTypeList?.add(FilterTypeBean(5, activity!!.resources.getString(R.string.resource_audio), false))
        mFileTypeList?.add(FilterTypeBean(8, activity!!.resources.getString(R.string.resource_other), false))
    }

    /**
     * Tells finishRefresh whether the last request came from a pull-to-refresh or from a
     * load-more.
     */
    private var mIsRefresh = true
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mIsRefresh = false
        if (FutureCrApplication.globalAppBean.isNetConnect) {
            // Passes false as the first argument, where every reload-from-start call passes true.
            ResourceLiveData.refresh(1, false)
        } else {
            // Offline, the spinner is stopped and the network error is shown without sending any
            // request.
            finishRefresh()
            UiUtil.setException(activity, emptyLayout, 0, getString(R.string.net_network_exception), 3)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mIsRefresh = true
        if (FutureCrApplication.globalAppBean.isNetConnect) {
            ResourceLiveData.refresh(1, true, false)
        } else {
            finishRefresh()
            UiUtil.setException(activity, emptyLayout, 0, getString(R.string.net_network_exception), 3)
        }
    }

    /**
     * 刷新结束
     */
    private fun finishRefresh() {
        // For example, after a pull the flag is true and the layout is refreshing, so the refresh
        // ends; after a load-more the flag is false, so only the loading state is ended.
        if (mIsRefresh && refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
        } else if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore()
        }
    }

    /*====================================         网络刷新监听器                =============================*/
    private val observer = Observer<Collection<*>> {
        // Throws if ResourceLiveData emits any other collection type; the adapter then holds this
        // same list instance.
        val list = it as CopyOnWriteArrayList<ResourceBean>
        mMineAdapter?.mData = list
        mMineAdapter?.notifyDataSetChanged()
        var exception = getString(R.string.resource_no_has_resource)
        // An empty result after a search or filter shows the no-search-result text once; clearing
        // the flag makes the next empty result show the default text.
        if (list.size == 0) {
            exception = if (mIsSearch) {
                getString(R.string.resource_search_without_result)
            } else {
                getString(R.string.resource_no_has_resource)
            }
            mIsSearch = false
        }
        // Passes the item count, so a non-empty list is handled by the same call.
        UiUtil.setException(activity, emptyLayout, list.size, exception, 0)
        finishRefresh()
    }

    /*====================================         其他                        =============================*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ConnectionStatusEvent) {
        // Status 2 reloads the list and status 3 shows the network error; every status also stops
        // any running spinner.
        if (bean.mStatus == 2) {
            ResourceLiveData.refresh(1, true)
        } else if (bean.mStatus == 3) {
            UiUtil.setException(activity, emptyLayout, 0, getString(R.string.net_network_exception), 3)
        }
        finishRefresh()
    }

    // 上传完成（资源已保存）后刷新我的资源
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: EventUpload) {
        // Reloads from the start so that newly saved uploads appear in the list.
        ResourceLiveData.refresh(1, true, false)
    }

    override fun onResume() {
        super.onResume()
        // NIGHT_MODE 0 gives the day colour and any other value gives the night colour; this runs
        // on each resume, so a changed setting applies on return.
        if (SettingActivity.NIGHT_MODE == 0) {
            refreshLayout.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorResourceBodyBg))
        } else {
            refreshLayout.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorResourceBodyBg_night))

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration from initData, so events stop reaching a fragment whose views
        // are gone.
        EventBus.getDefault().unregister(this)
        ResourceLiveData.removeObserver(1,observer)
        // Runs after the observer has been removed, so this fragment receives no emission caused
        // by the teardown.
        ResourceLiveData.destory(1)

    }

    /*====================================         多选删除（ResourceFragment / MainActivity 的删除栏）  =============================*/
    fun showResourceSelect(listener: ResourceAdapter.OnSelectListener) {
        // Closes any open swipe menu first, so a swiped row and the selection mode are never shown
        // together.
        slideRecyclerResource.closeMenu()
        mMineAdapter?.setOnSelectListener(listener)
        mMineAdapter?.showSelect()
    }

    fun closeResourceSelect() {
        // The listener is cleared before the selection mode closes, so it receives no further
        // selection callbacks.
        mMineAdapter?.setOnSelectListener(null)
        mMineAdapter?.closeSelect()
    }

    // 全选 / 全不选
    fun select(isSelectAll: Boolean) {
        mMineAdapter?.select(isSelectAll)
    }

    // 删除选中的资源（多个 id 以逗号分隔）
    fun confirmDelete() {
        val ids = mMineAdapter?.selectedData
        if (ids.isNullOrEmpty()) return
        // Duplicate ids are dropped before joining, for example [12, 7, 12] becomes "12,7"; a null
        // or empty selection sends no request, and on success the list reloads from the start.
        RetrofitRequest.get().deleteResource(ids.distinct().joinToString(","), 1, object : CallBack<HttpResponse> {
            override fun onSuccess(t: HttpResponse) {
                ResourceLiveData.refresh(1, true, false)
            }

            override fun onFail(code: Int, msg: String) {
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment's view exists by this point, so init can use the view references from the
        // layout.
        init()
    }

}
