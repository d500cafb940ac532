/*
 * Uploads local files to the login server in chunks of 204800 bytes, one HTTP request per chunk,
 * and then registers the finished file as a resource. A task starts in addFileToTask, which sizes
 * the chunks with getUploadParam, takes an ID from createID, publishes the task through
 * FileUploadLiveData and runs repeat on the thread pool. repeat reads the current chunk with
 * getBlock and sends it through upLoadFile. The observer from fileUploadObserver then either
 * advances chunkNumber and calls repeat again, or finishes the task. One UploadDao object is
 * shared and changed across these callbacks, and mListenerThreadMap holds progress listeners keyed
 * by task identifier.
 */
package com.branevia.futureclassroom.net.retrofit.upload

import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.event.EventUpload
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.greendao.utils.UploadDaoUtil
import com.branevia.futureclassroom.mvpmodule.resource.fileutransmission.FileUploadLiveData
import com.branevia.futureclassroom.net.retrofit.Client
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.logI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Stack
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RetrofitUpload{

    /**
     * The instance getter is synchronized so that concurrent first calls create a single
     * RetrofitUpload; get() never sees null because the getter fills the field before returning
     * it.
     */
    companion object {
        private var instance: RetrofitUpload? = null
            @Synchronized get() {
                if (field == null) {
                    field = RetrofitUpload()
                }
                return field
            }

        fun get(): RetrofitUpload {
            return instance!!
        }
    }


    /**
     * Builds a new Retrofit client on each call, so every chunk request goes to the server IP held
     * in GlobalData at that moment.
     */
    private fun <T> create(clz: Class<T>): T {
        return Client.newRetrofitForUpload("http://" + GlobalData.CURRENT_LOGIN_SERVER_IP).create(clz)
    }

    /**
     * chunkNumber counts from 1, and the block starts at (chunkNumber - 1) * chunkSize. Example:
     * chunk 3 with chunkSize 204800 starts at offset 409600. Both tokens are read again from
     * GlobalData for each chunk.
     */
    private fun upLoadFile(chunkNumber: Int, chunkSize: Long, currentChunkSize: Long, identifier: String, totalSize: Long,
                           totalChunks: Int, file: File, fileName: String, observer: FileUploadObserver<UploadHttpResponse>) {
        val offset = (chunkNumber.toLong() - 1) * chunkSize
        val block = getBlock(offset, file, currentChunkSize.toInt())
        val requestBody = UploadFileRequestBody(block, "application/octet-stream", observer)

        val authorization = "Bearer ${GlobalData.LOGIN_ACCESS_TOKEN}"
        val userToken = GlobalData.UserInfo.LOGIN_TOKEN
        create(UploadFileApi::class.java).uploadFile(chunkNumber, chunkSize, currentChunkSize, identifier, totalSize,
                        totalChunks, userToken, authorization, MultipartBuilder.fileToMultipartBody(fileName, requestBody))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer)
    }

    /**
     * Returns the bytes at offset, trimmed to the number actually read. It returns null if the
     * file cannot be opened, the offset is at or past the end, or the read fails; the file is
     * closed on every path after it opens.
     */
    private fun getBlock(offset: Long, file: File, blockSize: Int): ByteArray? {
        val result = ByteArray(blockSize)
        val accessFile: RandomAccessFile
        try {
            accessFile = RandomAccessFile(file, "r")
        } catch (e1: IOException) {
            e1.printStackTrace()
            return null
        }

        try {
            // 设置访问文件的起始位置
            accessFile.seek(offset)
            //            从此文件中将最多 len 个字节的数据读入一个 byte 数组中。
            val readSize = accessFile.read(result)
            // 如果读取的大小为-1则为文件的末尾
            if (readSize == -1) {
                return null
            } else if (readSize == blockSize) {
                // byte数组结果的大小和读取的结果大小一致
                return result
            } else {
                // A short read, such as the last bytes of the file, is copied into an array of
                // exactly readSize, so no trailing zeros are sent.
                val tmpByte = ByteArray(readSize)
                System.arraycopy(result, 0, tmpByte, 0, readSize)
                return tmpByte
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            try {
                accessFile.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Keyed by task identifier; setProgress goes to the listener stored here, and the success
     * callback stops a task when both this entry and its database row are gone.
     */
    private var mListenerThreadMap = ConcurrentHashMap<Long, ProgressListener>()
    /**
     * Keeps three core threads and up to five, with a queue of 100. Only the first chunk of each
     * task runs on this pool; later chunks are started from the upload callbacks.
     */
    private val mThreadPoolExecutor = ThreadPoolExecutor(3, 5,
            2L, TimeUnit.SECONDS, LinkedBlockingQueue(100))

    /**
     * Builds a new observer for one chunk, bound to the file path and the task's UploadDao, which
     * it changes and pushes to FileUploadLiveData after each outcome.
     */
    val fileUploadObserver: (String, UploadDao) -> FileUploadObserver<UploadHttpResponse> = {path: String, uploadParam : UploadDao ->
        object : FileUploadObserver<UploadHttpResponse>() {
            override fun onProgress(progress: Int) {
            }

            override fun onUploadSuccess(t: UploadHttpResponse) {
                if (t.code == Config.Tag.HTTP_RESULT_SUCCESS){
                    if (!mListenerThreadMap.containsKey(uploadParam.identifier) && UploadDaoUtil.getInstance().queryUploadDaoById(uploadParam.identifier) == null){//为空则表示，已删除
                        return
                    }
                    // A status of "1" with a file path is the server's final answer; any other
                    // successful reply means another chunk is expected.
                    if (t.data.status == "1" && t.data.file_path != null) {//完成
                        uploadParam.progress = 100
                        uploadParam.uploadState = 0
                        var name = uploadParam.name
                        logI("上传", "====$path====$name")
                        // Drops the extension for the resource name, so "notes.pdf" becomes
                        // "notes"; a name without a dot is kept whole.
                        name = name.substring(0, if (name.lastIndexOf(".") == -1) name.length else name.lastIndexOf("."))
                        FileUploadLiveData.updateUploadDao(uploadParam)
                        val dir = FileUtil.getDiskCacheDir(FutureCrApplication.app, "uploadImg")
                        if (path.contains(dir!!)){//删除临时图片
                            FileUtil.deleteFile(path)
                        }
                        // The task is removed and EventUpload posted only after the resource is
                        // registered. If that call errors, state 2 is stored, which
                        // reStartAllUploadFile picks up.
                        Retrofit.API.addResource(name, t.data.file_path!!, uploadParam.totalSize, t.data.post_fix!!)
                                .compose(RxHelper.resultToData())
                                .subscribe(object : ErrorToastObserver<Any>(){
                                    override fun onSuccess(result: Any) {
                                        FileUploadLiveData.removeTask(uploadParam)
                                        EventBus.getDefault().post(EventUpload())
                                    }
                                    override fun onError(errorMsg: String) {
                                        uploadParam.uploadState = 2
                                        FileUploadLiveData.updateUploadDao(uploadParam)
                                    }
                                })
                    }else{
                        // Progress uses the chunk just confirmed, before the increment. Example:
                        // for a 500000-byte file after chunk 1, 204800 / 500000 * 100 = 40.96,
                        // which truncates to 40.
                        uploadParam.progress = (uploadParam.chunkNumber.toFloat() * uploadParam.chunkSize / uploadParam.totalSize * 100).toInt()
                        uploadParam.chunkNumber = uploadParam.chunkNumber + 1
                        uploadParam.uploadState = 1
                        // Runs after the increment so that currentChunkSize is worked out for the
                        // next chunk; on the last chunk it shrinks to the remainder.
                        getUploadParam(path, uploadParam.chunkNumber, uploadParam)
                        FileUploadLiveData.updateUploadDao(uploadParam)
                        // Starts the next chunk from this callback, so a task moves strictly one
                        // chunk at a time.
                        repeat.invoke(uploadParam, path)
                    }
                }else{
                    // A non-success code and a transport failure both set state 2 and do not retry
                    // here.
                    uploadParam.uploadState = 2
                    FileUploadLiveData.updateUploadDao(uploadParam)
                }
            }
            override fun onUploadFail(e: Throwable) {
                logE("上传" , "onUploadFail：${e.message}---$path")
                uploadParam.uploadState = 2
                FileUploadLiveData.updateUploadDao(uploadParam)
            }
        }
    }

    /**
     * Sends the chunk that bean currently describes, with a new observer, so each reply drives the
     * next call.
     */
    val repeat = {bean : UploadDao , path : String ->
        upLoadFile(bean.chunkNumber, bean.chunkSize, bean.currentChunkSize,
                bean.identifier.toString(), bean.totalSize, bean.totalChunks,
                File(path), bean.name, fileUploadObserver.invoke(path, bean))
    }


    /**添加一个文件上传*/
    fun addFileToTask(path: String, type: String){
        // getUploadParam fills and returns the same object, so uploadBean and uploadParam are one
        // instance and the ID lands on the task itself.
        val uploadParam = UploadDao()
        val uploadBean = getUploadParam(path, 1, uploadParam)
        val id = createID()
        uploadBean?.identifier = id

        val file = File(path)
        uploadParam.path = path
        uploadParam.name = file.name
        uploadParam.userId = GlobalData.UserInfo.USER_ID
        FileUploadLiveData.addTask(uploadParam)
        startTask(uploadParam)
    }
    /**
     * Same flow as the other overload, but the name comes from fileName instead of the file on
     * disk.
     */
    fun addFileToTask(path: String, fileName: String, type: String){
        val uploadParam = UploadDao()
        val uploadBean = getUploadParam(path, 1, uploadParam)
        val id = createID()
        uploadBean?.identifier = id

        uploadParam.path = path
        uploadParam.name = fileName
        uploadParam.userId = GlobalData.UserInfo.USER_ID
        FileUploadLiveData.addTask(uploadParam)
        startTask(uploadParam)
    }
    fun startTask(uploadParam: UploadDao){
        mThreadPoolExecutor.execute(Runnable {
            repeat.invoke(uploadParam, uploadParam.path)
        })
    }
    /**上传所有未完成的上传任务*/
    fun reStartAllUploadFile(){
        // Resumes tasks stored with state 1 or 2, each from its saved chunkNumber. Tasks whose
        // file is gone or whose chunkNumber is below 1 are skipped.
        val allUploadList = ArrayList<UploadDao>()
        val uploadingList = UploadDaoUtil.getInstance().queryUploadDaoByState(1)
        val sleepList = UploadDaoUtil.getInstance().queryUploadDaoByState(2)
        allUploadList.addAll(uploadingList)
        allUploadList.addAll(sleepList)
        for (uploadBean in allUploadList){
            val path = uploadBean.path
            val file = File(path)
            if (uploadBean.chunkNumber >= 1 && file.exists()){
                // A listener left from an earlier run is dropped before the task is queued again.
                if (mListenerThreadMap.containsKey(uploadBean.identifier)){
                    removeListener(uploadBean.identifier)
                }
                mThreadPoolExecutor.execute(Runnable {
                    FileUploadLiveData.updateUploadDao(uploadBean)
                    repeat.invoke(uploadBean, path)
                })
            }
        }
    }

    fun addStack(){
        Stack<Any>()
    }
    /**获取上传需要的参数
     *path 上传文件地址
     * */
    fun getUploadParam(path: String, updateChunkNumber: Int, uploadBean: UploadDao): UploadDao {
        // Sizes are in bytes. Example: a 500000-byte file is 2 full chunks with 90400 left over,
        // so totalChunks is 3, chunks 1 and 2 are 204800 bytes and chunk 3 is 90400. A file of
        // exactly 409600 bytes gives 2 chunks of 204800. A file of 204800 bytes or less goes as
        // one chunk whose chunkSize equals its length, whatever updateChunkNumber was.
        val totalSize  = FileUtil.getFileLength(path)
        var chunkSize  = 204800L
        var chunkNumber = updateChunkNumber
        var totalChunks = 1
        var currentChunkSize = chunkSize
        if(totalSize > 204800L){
            totalChunks = (totalSize / 204800L).toInt()
            if(totalSize % 204800L != 0L){
                totalChunks += 1
                currentChunkSize = totalSize % 204800L
            }
            if(chunkNumber != totalChunks){
                currentChunkSize = 204800L
            }
        }else{
            chunkSize = totalSize
            currentChunkSize = chunkSize
            chunkNumber = 1
            totalChunks = 1
        }
        uploadBean.chunkNumber = chunkNumber
        uploadBean.chunkSize = chunkSize
        uploadBean.currentChunkSize = currentChunkSize
        uploadBean.totalChunks = totalChunks
        uploadBean.totalSize = totalSize
        return uploadBean
    }


    /**
     * Appends five random digits to the current time in milliseconds. (random + 1) * 100000 lies
     * from 100000 to 199999, and substring(1) drops the leading 1; for example 0.04217 gives
     * 104217 and then "04217".
     */
    @Synchronized fun createID(): Long {
        val id = System.currentTimeMillis()
        return (id.toString() + ((Math.random() + 1) * 100000).toLong().toString().substring(1)).toLong()
    }

    fun addListener(identifier: Long, listener : ProgressListener){
        mListenerThreadMap[identifier] = listener
    }
    /**
     * Returns null when no listener is registered for the identifier, so setProgress then does
     * nothing.
     */
    fun getCurrentListener(identifier: Long): ProgressListener?{
        if (mListenerThreadMap.containsKey(identifier)) {
            return mListenerThreadMap[identifier]!!
        }
        return null
    }
    fun setProgress(identifier: Long, progress: Int){
        getCurrentListener(identifier)?.onProgress(progress)
    }
    fun containListener(id : Long) : Boolean{
        return mListenerThreadMap.containsKey(id)
    }
    fun removeListener(identifier: Long) {
        if (mListenerThreadMap.containsKey(identifier)) {
            mListenerThreadMap.remove(identifier)
        }
    }
    fun clearListener(){
        mListenerThreadMap.clear()
    }
}
