/*
 * Keeps two paged lists of resources, the public ones (pos 0) and the current user's own (any
 * other pos), and pushes each whole list to its own LiveData bus. refresh picks the page and
 * filters, calls getResourceInfo, and on success records whether the call was a refresh before
 * handing the page to setPublicList or setMineList. Those two either replace or append, advance
 * the page counter and post the list to the bus. The object is also its own LifecycleOwner: init
 * moves it to CREATED, every list update moves it to STARTED, and destory moves it to DESTROYED
 * and clears one list.
 */
package com.branevia.futureclassroom.mvpmodule.resource

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.branevia.futureclassroom.event.UpdateOpenEvent
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResParamBean
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.LiveDataBus

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

object ResourceLiveData : LifecycleOwner {
    private const val MINE_RESOURCE_DATA = "mineResourceData"
    private const val PUBLIC_RESOURCE_DATA = "publicResourceData"
    /**
     * Owned by this object and moved only through init, start, stop and destory.
     */
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * The list object itself is posted to mineResourceBus on every update, so observers hold this
     * same instance rather than a snapshot.
     */
    private val mineResource: CopyOnWriteArrayList<ResourceBean> = CopyOnWriteArrayList()
    /**
     * Filters that refresh reads when pos is not 0; reset blanks most of them.
     */
    var mineParamBean = ResParamBean()
    private val mineResourceBus: MutableLiveData<Collection<*>> = LiveDataBus.get().with(MINE_RESOURCE_DATA, Collection::class.java)
    /**
     * Page that refresh requests for the user's own list when isRefresh is false.
     */
    private var mMinePage = 1;
    private val publicResource: CopyOnWriteArrayList<ResourceBean> = CopyOnWriteArrayList()
    var publicParamBean = ResParamBean()
    private val publicResourceBus: MutableLiveData<Collection<*>> = LiveDataBus.get().with(PUBLIC_RESOURCE_DATA, Collection::class.java)
    private var mPublicPage = 1

    /**
     * Set in onSuccess just before setPublicList runs, so that it knows whether to replace the
     * list or append to it.
     */
    private var mIsPublicRefresh = false
    private var mIsMineRefresh = false
    /**
     * Page size sent with every request.
     */
    private var mSize = 10000

    /**
     * One-shot flag: the next successful load posts an UpdateOpenEvent with the updated list and
     * then sets this back to false.
     */
    var isOpenRefresh = false
    /**
     * After a refresh, the list is cleared and the counter ends at 2, because page 1 has just been
     * loaded. Otherwise the page is appended, and the counter moves on only if the page is
     * non-empty, so an empty page is asked for again next time. Example: two pages of 3 items give
     * 6 items and a counter of 3, and an empty third page leaves the counter at 3.
     */
    @JvmStatic
    @Synchronized
    fun setPublicList(devices: Collection<ResourceBean>) {
        // Locks the incoming collection as well as the object monitor taken by @Synchronized.
        synchronized(devices) {
            if (mIsPublicRefresh) {
                mPublicPage = 1
                mPublicPage++
                publicResource.clear()
            }else{
                if (devices.isNotEmpty())
                    mPublicPage++
            }
            publicResource.addAll(devices)
            publicResourceBus.postValue(publicResource)
        }
        // Every update moves the lifecycle to STARTED.
        start()
    }
    /**
     * Same replace-or-append and page rules as setPublicList, applied to the user's own list.
     */
    @JvmStatic
    @Synchronized
    fun setMineList(devices: Collection<ResourceBean>) {
        synchronized(devices) {
            if (mIsMineRefresh) {
                mMinePage = 1;
                mMinePage++
                mineResource.clear()
            }else{
                if (devices.isNotEmpty())
                    mMinePage++
            }
            mineResource.addAll(devices)
            mineResourceBus.postValue(mineResource)
        }
        start()
    }


    /**
     * Moves the registry to CREATED; start, called after each list update, later moves it on to
     * STARTED.
     */
    @JvmStatic
    fun init() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    private fun start() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    @JvmStatic
    private fun stop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * Moves the lifecycle to DESTROYED, then clears the public list for pos 0 or the user's list
     * otherwise.
     */
    @JvmStatic
    fun destory(pos: Int) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        clear(pos)
    }
    @JvmStatic
    fun clear(pos: Int) {
        if (pos == 0) synchronized(publicResource) {
            publicResource.clear()
        }
        else synchronized(mineResource) {
            mineResource.clear()
        }
    }

    /**
     * The observer is attached without a lifecycle, so it stays attached until removeObserver is
     * called with the same pos. LiveData throws IllegalArgumentException when this observer is
     * already attached with a lifecycle owner; that exception is printed here and not passed on.
     */
    @JvmStatic
    fun observeForever(pos: Int, observer: Observer<Collection<*>>) {
        try {
            if (pos == 0) publicResourceBus.observeForever(observer)
            else mineResourceBus.observeForever(observer)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun removeObserver(pos: Int, observer: Observer<Collection<*>>) {
        if (pos == 0) publicResourceBus.removeObserver(observer)
        else mineResourceBus.removeObserver(observer)
    }

    // pos 0 loads the public resources, any other value the current user's own resources
    @JvmStatic
    @JvmOverloads
    fun refresh(pos: Int, isRefresh: Boolean = true, isReset: Boolean = true) {
        // The lock on the chosen list is held while the page and filters are read and the request
        // is subscribed.
        synchronized(if (pos == 0) publicResource else mineResource) {
            var currPage: Int
            // A refresh asks for page 1 and stores 1 as the counter. With isReset set, the filters
            // are blanked before they are read, so refresh(pos) with its default arguments loads
            // unfiltered page 1.
            if (isRefresh) {
                currPage = 1
                if (pos == 0) mPublicPage = currPage else mMinePage = currPage
                if (isReset) reset(pos)
            } else {
                if (pos == 0) currPage = mPublicPage
                else currPage = mMinePage
            }
            val paramBean = if (pos == 0) publicParamBean else mineParamBean
            val key_word = paramBean.keyWork
            val file_type = paramBean.fileType
            val grade_id = paramBean.gradeId
            val subject_id = paramBean.subjectId
            val is_short = paramBean.isShort
            val data_type = paramBean.dataType
            // Public requests send an empty user id, and own-resource requests send the current
            // user's id.
            val userId = if (pos == 0) "" else GlobalData.UserInfo.USER_ID.toString()

            // The last argument is "1" for the public list and "0" for the user's own.
            Retrofit.API.getResourceInfo(
                key_word, userId, currPage, mSize,
                file_type, grade_id, subject_id, is_short, data_type, if (pos == 0) "1" else "0"
            )
                .compose(RxHelper.resultToData<List<ResourceBean>>())
                .subscribe(object : ErrorToastObserver<List<ResourceBean>>() {
                    override fun onSuccess(result: List<ResourceBean>) {
                        if (pos == 0) {
                            mIsPublicRefresh = isRefresh
                            ResourceLiveData.setPublicList(result)
                        } else {
                            mIsMineRefresh = isRefresh
                            ResourceLiveData.setMineList(result)
                        }
                        // Sends the list that was just updated to EventBus subscribers once, then
                        // clears the request.
                        if (isOpenRefresh){
                            EventBus.getDefault().post(UpdateOpenEvent(if (pos == 0) publicResource else mineResource))
                            isOpenRefresh = false
                        }
                    }

                    // On failure the current list is posted again unchanged, so observers still
                    // get a callback.
                    override fun onError(errorMsg: String) {
                        if (pos == 0) ResourceLiveData.publicResourceBus.postValue(publicResource)
                        else ResourceLiveData.mineResourceBus.postValue(mineResource)
                    }
                })
        }

    }

    /**
     * Blanks five filter fields of the chosen bean; dataType is left as it was.
     */
    @JvmStatic
    fun reset(pos: Int) {
        if (pos == 0) {
            publicParamBean.keyWork = ""
            publicParamBean.fileType = ""
            publicParamBean.gradeId = ""
            publicParamBean.subjectId = ""
            publicParamBean.isShort = ""
        } else {
            mineParamBean.keyWork = ""
            mineParamBean.fileType = ""
            mineParamBean.gradeId = ""
            mineParamBean.subjectId = ""
            mineParamBean.isShort = ""
        }

    }

    /**
     * Returns the bean that refresh reads, so changes made to it apply to the next request.
     */
    @JvmStatic
    fun getParamsBean(pos: Int) = if (pos == 0) publicParamBean else mineParamBean
}
