/*
 * Keeps the current user's upload tasks in a shared in-memory list, copies adds, deletes and state
 * changes into the database through UploadDaoUtil, and publishes the list on a LiveDataBus
 * channel. Each changing call first moves this object's own lifecycle to STARTED and then posts
 * the list object itself, not a copy. destory ends the lifecycle and empties the list; notifyTask
 * rebuilds it from the database.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.greendao.utils.UploadDaoUtil
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUpload
import com.branevia.futureclassroom.net.retrofit.upload.UploadDao
import com.branevia.futureclassroom.utils.LiveDataBus
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

/**
 * description  : 文件上传 LiveData 数据处理类
 */
object FileUploadLiveData : LifecycleOwner {
    // LiveData - key
    private const val FILE_UPLOAD_DATA = "fileUploadData"

    // Unsafe: upload pool threads update tasks, and lifecycle 2.3 otherwise insists on the main thread.
    private val lifecycleRegistry = LifecycleRegistry.createUnsafe(this)

    // 上传bean
    private val uploadList = CopyOnWriteArrayList<UploadDao>()

    private val uploadBus: MutableLiveData<Collection<Any>?> =
        LiveDataBus.get().with(FILE_UPLOAD_DATA, MutableCollection::class.java)

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * 通知LiveData内容更新
     */
    @Synchronized
    @JvmStatic
    fun notifyTask() {
        start()
        clear()
        uploadList.clear()
        // The rebuild uses the logged-in user's id. A null or empty result leaves the list empty,
        // and the empty list is still posted.
        val list =
            UploadDaoUtil.getInstance().queryAllUploadDaoList(GlobalData.UserInfo.USER_ID)
        if (list != null && list.size > 0) {
            uploadList.addAll(list)
        }
        uploadBus.postValue(uploadList)
    }

    /**
     * 上传资源
     */
    @Synchronized
    @JvmStatic
    fun addTask(bean: UploadDao) {
        start()
        uploadList.add(bean)

        UploadDaoUtil.getInstance().insertUploadDao(bean)
        uploadBus.postValue(uploadList)
    }

    /**
     * 删除上传任务
     */
    @Synchronized
    @JvmStatic
    fun removeTask(bean: UploadDao) {
        start()

        if (uploadList.contains(bean)) {
            uploadList.remove(bean)
        }

        // The database row and the upload listener are removed even when the task was not in the
        // in-memory list.
        UploadDaoUtil.getInstance().delUploadDaoById(bean.identifier)
        RetrofitUpload.get().removeListener(bean.identifier)
        uploadBus.postValue(uploadList)
    }

    @Synchronized
    @JvmStatic
    fun updateUploadDao(bean: UploadDao) {
        start()

        // When uploadState is 1, only the progress is forwarded to RetrofitUpload and nothing is
        // posted. For example, state 1 with progress 40 calls setProgress(id, 40) and leaves the
        // list unchanged. Any other state is copied onto the matching entries and posted, and the
        // database is updated in both cases.
        if (bean.uploadState == 1) {
            RetrofitUpload.get().setProgress(bean.identifier, bean.progress)
        } else {
            uploadList.forEach {
                if (it.identifier == bean.identifier) {
                    it.uploadState = bean.uploadState
                    it.progress = bean.progress
                }
            }
            uploadBus.postValue(uploadList)
        }

        UploadDaoUtil.getInstance().updateUploadDao(bean)
    }

    /**
     * 更新文件上传的进度
     */
    fun updateProgress(identifier: Long, progress: Int) {
        // Only the in-memory entries change before the post; the database keeps its earlier
        // progress.
        start()
        uploadList.forEach {
            if (it.identifier == identifier) {
                it.progress = progress
            }
        }
        uploadBus.postValue(uploadList)
    }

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
        clear()
    }

    @JvmStatic
    fun destory() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        clear()
    }

    @JvmStatic
    fun clear() {
        synchronized(uploadList) {
            uploadList.clear()
        }
    }

    /**
     * 注册观察者
     */
    @JvmStatic
    fun observeForever(observer: Observer<Collection<Any>?>) {
        // LiveData throws IllegalArgumentException if this observer is already bound to a
        // lifecycle owner; the error is printed and that binding stays.
        try {
            uploadBus.observeForever(observer)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * 移除观察者
     */
    @JvmStatic
    fun removeObserver(observer: Observer<Collection<Any>?>) {
        uploadBus.removeObserver(observer)
        // Drops every listener in RetrofitUpload, not only those tied to this observer.
        RetrofitUpload.get().clearListener()
    }
}
