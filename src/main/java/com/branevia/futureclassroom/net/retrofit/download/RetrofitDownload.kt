/*
 * Streams Retrofit ResponseBody downloads to files and reports progress. download queues each job
 * on a small thread pool: the body is read on the IO scheduler, written on the computation
 * scheduler, and the outcome arrives on the main thread. When a DownloadDao is given, its id keys
 * both the listener and disposable maps, and its progress and downloadState (1 while writing, 0
 * when done, 2 on error) go through FileDownloadLiveData.
 */
package com.branevia.futureclassroom.net.retrofit.download

import android.os.Handler
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.event.UploadStateEvent
import com.branevia.futureclassroom.mvpmodule.greendao.utils.DownloadDaoUtil
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.mvpmodule.resource.fileutransmission.FileDownloadLiveData
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.logI
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RetrofitDownload {
    companion object {
        const val TAG = "RetrofitDownload"
        /**
         * Created lazily on first read under a double-checked lock, so all callers share one
         * instance and its maps; the private setter means it is never replaced.
         */
        var instance: RetrofitDownload? = null
            get() {
                if (field == null) {
                    synchronized(RetrofitDownload::class.java) {
                        if (field == null) {
                            field = RetrofitDownload()
                        }
                    }
                }
                return field
            }
            private set
    }

    private val mListenerMap: LinkedHashMap<Long, DownloadListener> = LinkedHashMap()
    /** The running downloads' subscriptions, keyed by the DAO id, so that cancel can stop one. */
    private val mDisposableMap: ConcurrentHashMap<Long, Disposable> = ConcurrentHashMap()
    private val mThreadPoolExecutor: ThreadPoolExecutor
    /**
     * Handler() binds to the Looper of the thread that first reads instance, so onStartDownload
     * and onFinishDownload run on that thread.
     */
    private val mHandler: Handler = Handler()

    init {
        // Three core threads; the pool only grows toward five once the 100-slot queue is full, and
        // beyond that execute throws RejectedExecutionException.
        mThreadPoolExecutor = ThreadPoolExecutor(3, 5, 2, TimeUnit.SECONDS, LinkedBlockingQueue(100))
    }

    fun download(observable: Observable<ResponseBody>, filePath: String?, downloadDao: DownloadDao?, listener: DownloadListener?, isSaveToPhoto: Boolean = false) {
        // The pool job only posts the start callback and subscribes; reading and writing happen on
        // the schedulers below, so the job ends quickly.
        mThreadPoolExecutor.execute {
            mHandler.post {
                downloadDao?.let {
                    // Only registered when a DAO is given; a null id or listener makes !! throw on
                    // the Handler thread.
                    mListenerMap[it.id!!] = listener!!
                }
                listener!!.onStartDownload()
            }
            downloadDao?.let {
                FileDownloadLiveData.addTask(it)
            }
            var total = 0.0
            observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .map {
                        // Kept as the denominator for the percent values computed while writing.
                        total = it.contentLength().toDouble()
                        it.byteStream()
                    }
                    .observeOn(Schedulers.computation()).doOnNext {
                        // 保存文件
                        val file = File(filePath!!)
                        if (file.exists()) {
                            file.delete()
                        }
                        val fos = FileOutputStream(file)
                        try {
                            val byte = ByteArray(1024)
                            var count = 0 //当前总共写完多少字节
                            var len = it.read(byte)
                            var last = 0
                            while (len != -1) {
                                fos.write(byte, 0, len)
                                count += len
                                // Example: total 2048 and a first 1024-byte read give count/total
                                // 0.5, so progress 50; the second read gives 100.
                                val progress = ((count / total) * 100).toInt()
                                // Reported only when the whole percent rises, so onProgress and
                                // the DAO update fire at most about once per percent. They run on
                                // the computation thread, not through mHandler.
                                if (progress > last) {
                                    listener!!.onProgress(progress)
                                    //保存到数据库
                                    downloadDao?.apply {
                                        this.progress = progress
                                        downloadState = 1 //下载中
                                        FileDownloadLiveData.updateDownloadDao(downloadDao)
                                    }
                                    last = progress
                                }
                                len = it.read(byte)
                            }
                        } finally {
                            // Both streams are closed even when a read or write throws; that
                            // exception then reaches onError.
                            it.close()
                            fos.close()
                        }
                        if (isSaveToPhoto) {//是否保存到相册
                            FileOpenUtil.saveFileToGallery(FutureCrApplication.app, filePath, downloadDao?.name, downloadDao?.suffix)
                        }
                        logE("下载", "exists:${file.exists()}：${downloadDao?.name}:${downloadDao?.suffix}:$filePath")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<InputStream> {
                        // Runs on the main thread after the file is written. The listener entry is
                        // removed before onFinishDownload is posted, which still works because the
                        // listener is captured in this closure.
                        override fun onComplete() {
                            downloadDao?.let {
                                mDisposableMap.remove(it.id)
                                downloadDao.downloadState = 0
                                FileDownloadLiveData.updateDownloadDao(downloadDao)
                                EventBus.getDefault().post(UploadStateEvent())//下载完成后通过EventBus通知
                                remove(downloadDao.id!!)
                            }
                            mHandler.post {
                                listener!!.onFinishDownload(filePath!!)
                            }
                            logI(TAG, "===onComplete==$filePath")
                        }

                        override fun onSubscribe(d: Disposable) {
                            // Stored so cancel can dispose this subscription by DAO id; without a
                            // DAO nothing is stored, so cancel cannot reach this download.
                            downloadDao?.let { mDisposableMap[it.id!!] = d }
                            logI(TAG, "===onSubscribe==")
                        }

                        override fun onNext(t: InputStream) {
                            logI(TAG, "===onNext==")
                        }

                        // Marks the DAO as state 2 and calls onFail directly on the main thread.
                        override fun onError(e: Throwable) {
                            if (downloadDao != null) {
                                mDisposableMap.remove(downloadDao.id)
                                downloadDao.downloadState = 2
                                FileDownloadLiveData.updateDownloadDao(downloadDao)
                            }
                            listener!!.onFail(e.toString())
                            logI(TAG, "===onError==")
                        }

                    })
        }
    }

    /**
     * Reads the database, not the in-memory maps: true only when a row with this id exists and its
     * downloadState is 1, the value written while bytes are saved.
     */
    fun isDownload(id: Long): Boolean {
        val downloadDaoRoomById = DownloadDaoUtil.getInstance().queryDownloadDaoRoomById(id)
        return downloadDaoRoomById != null && downloadDaoRoomById.downloadState == 1
    }

    fun containListener(id: Long): Boolean {
        return mListenerMap.containsKey(id)
    }

    fun getListener(id: Long): DownloadListener? {
        // Same result as mListenerMap[id]: null when no listener is registered.
        if (mListenerMap.containsKey(id)) {
            return mListenerMap[id]
        }
        return null
    }

    /** Stops the download of this DAO id, if it runs: the request is cancelled and the file no longer written. */
    fun cancel(id: Long) {
        // ConcurrentHashMap.remove returns null for an id with nothing running, so an unknown or
        // already cancelled id only clears the listener.
        mDisposableMap.remove(id)?.dispose()
        remove(id)
    }

    fun remove(id: Long) {
        if (mListenerMap.containsKey(id)) {
            mListenerMap.remove(id)
        }
    }
}
