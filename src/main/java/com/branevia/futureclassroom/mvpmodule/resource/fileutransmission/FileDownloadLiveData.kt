/*
 * Keeps a shared in-memory list of download tasks in step with the database and broadcasts it on a
 * LiveDataBus channel. Each mutating method moves the lifecycle to STARTED, changes the list,
 * writes the change to the database and posts the list instance itself, so observers see its
 * contents at delivery time. destory and clear empty only the memory copy; notifyTask rebuilds it
 * from the database.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.branevia.futureclassroom.mvpmodule.greendao.utils.DownloadDaoUtil
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.utils.LiveDataBus

import java.util.concurrent.CopyOnWriteArrayList

/**
 * @Describe 下载文件LiveData
 */
object FileDownloadLiveData : LifecycleOwner {

    private const val FILE_DOWNLOAD_DATA = "fileDownloadData"

    // Unsafe: the download threads update tasks, and lifecycle 2.3 otherwise insists on the main thread.
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry.createUnsafe(this)

    private val downloadList = CopyOnWriteArrayList<DownloadDao>()

    private val downloadBus: MutableLiveData<Collection<*>> = LiveDataBus.get().with<Collection<*>>(FILE_DOWNLOAD_DATA, Collection::class.java)


    /**
     * Discards the in-memory list and reloads every row; a null or empty query result leaves it
     * empty, and that empty list is still posted.
     */
    @JvmStatic
    @Synchronized
    fun notifyTask() {
        this.start()
        this.clear()
        downloadList.clear()
        val collection = DownloadDaoUtil.getInstance().queryAllDownloadDaoList()
        if (collection != null && !collection.isEmpty()) {
            this.downloadList.addAll(collection)
        }

        downloadBus.postValue(this.downloadList)
    }


    //添加下载任务
    @JvmStatic
    @Synchronized
    fun addTask(bean: DownloadDao) {
        this.start()
        this.downloadList.add(bean)
        DownloadDaoUtil.getInstance().insertDownloadDao(bean)
        downloadBus.postValue(this.downloadList)
    }

    @JvmStatic
    @Synchronized
    fun removeTask(bean: DownloadDao) {
        this.start()
        // Memory removal relies on DownloadDao equality, while the database delete goes by id, so
        // the row is removed even if no equal item is in memory.
        if (this.downloadList.contains(bean)) {
            this.downloadList.remove(bean)
        }
        DownloadDaoUtil.getInstance().delDownloadDaoDaoById(bean.id)
        downloadBus.postValue(this.downloadList)
    }


    @JvmStatic
    @Synchronized
    fun updateDownloadDao(bean: DownloadDao) {
        this.start()
        // map is used only for its side effect: every in-memory task with the same id gets the new
        // state and progress, and the database row is updated even when none matches.
        downloadList.map {
            if (it.id == bean.id) {
                it.downloadState = bean.downloadState
                it.progress = bean.progress
            }
        }
        DownloadDaoUtil.getInstance().updateDownloadDaoDao(bean)
        downloadBus.postValue(this.downloadList)
    }


    override fun getLifecycle(): Lifecycle = lifecycleRegistry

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
        synchronized(this.downloadList) {
            this.downloadList.clear()
        }
    }

    @JvmStatic
    fun observeForever(observer: Observer<Collection<*>>) {
        // LiveData rejects an observer that is already attached in another way; that error is
        // printed and the call is otherwise ignored.
        try {
            this.downloadBus.observeForever(observer)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun removeObserver(observer: Observer<Collection<*>>) {
        this.downloadBus.removeObserver(observer)
    }


}
