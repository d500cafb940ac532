/*
 * Uploads a local file to the current login server in fixed-size chunks, one request at a time,
 * and reports the outcome over EventBus. startUploadFile fills an UploadDao with chunk parameters
 * on a single background thread and calls repeat. repeat reads that chunk's bytes with getBlock
 * and sends them through upLoadFile. Each successful response handled by the observer either marks
 * the upload finished or advances chunkNumber, recomputes the parameters and calls repeat again,
 * so chunks go out strictly in sequence. The two identifier-keyed maps are shared across these
 * steps: typeMap picks what happens once the file is stored, and removing an identifier from
 * consoleThreadMap stops the chain at the next response.
 */
package com.branevia.futureclassroom.net.retrofit.upload

import android.text.TextUtils
import android.util.Log
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibIdRequestBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibIdResult
import com.branevia.futureclassroom.net.retrofit.Client
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.utils.logI
import com.branevia.futureclassroom.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class RetrofitUploadBroadcast {

    /**
     * Upload type per identifier, written once in startUploadFile; only the value "music" changes
     * behaviour after the server has stored the file.
     */
    private val typeMap = ConcurrentHashMap<Long, String>()

    /**
     * Thread that started each upload, keyed by identifier. An entry here is also what lets
     * onUploadSuccess send the next chunk, so removeThread doubles as cancellation.
     */
    private var consoleThreadMap = ConcurrentHashMap<Long, Thread>()
    /**
     * A single worker thread, so the setup and first chunk of uploads started together are handled
     * one after another.
     */
    private var mThreadPoolExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Builds a fresh observer for each chunk request, capturing the file path and the shared
     * UploadDao so that the response for one chunk can schedule the next.
     */
    val fileUploadObserver: (path: String, uploadBean: UploadDao) -> FileUploadObserver<UploadHttpResponse> = { path: String, uploadBean: UploadDao ->
        object : FileUploadObserver<UploadHttpResponse>() {
            override fun onUploadFail(error: Throwable) {
                // uploadState values used in this class: 0 finished, 1 in progress, 2 failed.
                uploadBean.uploadState = 2
                // On a transport failure the chain stops, and subscribers get id -1 with the error
                // text or a fallback message.
                EventBus.getDefault().post(GetMediaLibIdResult(-1, error.message ?: "上传文件异常！"))
            }

            override fun onProgress(progress: Int) {
                logI("jioejfesfesf", "=onProgress==" + progress)
            }

            override fun onUploadSuccess(response: UploadHttpResponse) {
                if (response.code == Config.Tag.HTTP_RESULT_SUCCESS) {

                    // An identifier missing from consoleThreadMap means the upload was removed, so
                    // this response is dropped and no further chunk is sent.
                    if (!consoleThreadMap.containsKey(uploadBean.identifier)) {
                        return
                    }
                    logI(
                        "Jifsegjsoijgsejg",
                        "====" + response.data.file_size + "===" + uploadBean.chunkNumber + "===="
                    )
                    response.data.file_path?.let { Log.e("ning file_path", it) }
                    response.data.file_name?.let { Log.e("ning file_name", it) }

                    // Both fields are present once the server holds the file. Music uploads then
                    // ask for a media library id, while other uploads hand path and name to
                    // subscribers as a GetMediaLibIdRequestBody.
                    if (!TextUtils.isEmpty(response.data.file_path) && !TextUtils.isEmpty(response.data.file_name)) {
                        if ("music" == typeMap[uploadBean.identifier]) {//掉用音乐中心获取id得接口
                            Retrofit.API.getMediaLibIdFromUpload(
                                    response.data.file_path!!,
                                    response.data.file_name!!
                            )
                                    .compose(RxHelper.resultToData())
                                    .subscribe(object : ErrorToastObserver<Any>() {
                                        override fun onSuccess(result: Any) {
                                            if (result is Double) {
                                                EventBus.getDefault().post(GetMediaLibIdResult(result.toInt()))
                                            } else if (result is String) {
                                                if (result.isNotBlank()) {
                                                    EventBus.getDefault().post(GetMediaLibIdResult(result.toDouble().toInt()))
                                                } else {
                                                    EventBus.getDefault().post(GetMediaLibIdResult(-1, "上传文件异常，请检查是否已存在相同歌曲！"))
                                                }
                                            } else if (result is Collection<*>) {
                                                if (result.isNotEmpty()) {
                                                    val any = result.first()
                                                    if (any is Double) {
                                                        EventBus.getDefault().post(GetMediaLibIdResult(any.toInt()))
                                                    } else if (any is String) {
                                                        if (any.isNotBlank()) {
                                                            EventBus.getDefault().post(GetMediaLibIdResult(any.toDouble().toInt()))
                                                        } else {
                                                            EventBus.getDefault().post(GetMediaLibIdResult(-1, "上传文件异常，请检查是否已存在相同歌曲！"))
                                                        }
                                                    }
                                                } else {
                                                    EventBus.getDefault().post(GetMediaLibIdResult(-1, "上传文件异常，请检查是否已存在相同歌曲！"))
                                                }
                                            } else {
                                                EventBus.getDefault().post(GetMediaLibIdResult(-1, "上传文件异常！"))
                                            }
                                        }

                                        override fun onError(errorMsg: String) {
                                            super.onError(errorMsg)
                                            // Besides the base handling, subscribers waiting for
                                            // an id are told about the failure with id -1.
                                            EventBus.getDefault().post(GetMediaLibIdResult(-1, errorMsg))
                                        }
                                    })
                        } else {
                            val requestBody = GetMediaLibIdRequestBody()
                            requestBody.path = response.data.file_path
                            requestBody.name = response.data.file_name
                            EventBus.getDefault().post(requestBody)
                        }
                    }
                    // Status "1" together with a file path means the server has the whole file;
                    // anything else asks for the next chunk.
                    if ("1" == response.data.status
                            && response.data.file_path != null
                    ) {//上传已完成
                        uploadBean.progress = 100
                        uploadBean.uploadState = 0
                    } else {//断点续传 进行
                        // The value is taken before the increment, so it counts chunks already
                        // sent. For a 512000-byte file with 204800-byte chunks, after chunk 1 this
                        // gives 204800 / 512000 * 100 = 40. The toFloat keeps the division from
                        // truncating to 0.
                        uploadBean.progress =
                            (((uploadBean.chunkNumber.toFloat() * uploadBean.chunkSize) / uploadBean.totalSize) * 100).toInt()
                        logI(
                            "Jfisjinpmn",
                            "====" + uploadBean.chunkNumber + "====" + uploadBean.chunkSize + "=====" + uploadBean.totalSize + "===" + uploadBean.progress
                        )
                        uploadBean.chunkNumber++

                        uploadBean.uploadState = 1
                        // Recomputing is needed because the last chunk can be shorter. The return
                        // value goes unused, since the method writes straight into uploadBean.
                        getUploadParam(path, uploadBean.chunkNumber, uploadBean)

                        // This callback runs on the main thread because upLoadFile observes there,
                        // so from the second chunk on the block is also read on the main thread.
                        repeat(uploadBean, path)
                    }
                } else {
                    // For a non-success code the chain stops, and the server message is shown and
                    // posted with id -1.
                    uploadBean.uploadState = 2
                    ToastUtil.show(response.msg)
                    EventBus.getDefault().post(GetMediaLibIdResult(-1, response.msg))
                }
            }
        }
    }


    /**
     * Sends the chunk that uploadBean currently describes, paired with a new observer so its
     * response can continue the sequence.
     */
    val repeat: (uploadBean: UploadDao, path: String) -> Unit = { uploadBean: UploadDao, path: String ->
        upLoadFile(
            uploadBean.chunkNumber,
            uploadBean.chunkSize,
            uploadBean.currentChunkSize,
            uploadBean.identifier.toString(),
            uploadBean.totalSize,
            uploadBean.totalChunks,
            File(path),
            fileUploadObserver(path, uploadBean)
        )
    }

    companion object {
        /**
         * Created lazily on first read. The synchronized getter keeps two threads from building
         * separate instances.
         */
        private var instance: RetrofitUploadBroadcast? = null
            @Synchronized
            get() {
                if (null == field) {
                    field = RetrofitUploadBroadcast()
                }
                return field
            }

        fun get(): RetrofitUploadBroadcast {
            // Cannot be null, because reading instance creates it when needed.
            return instance!!
        }
    }

    private fun <T> create(service: Class<T>): T {
        // The base URL is rebuilt on every call, so a change of login server IP applies from the
        // next chunk.
        val url = "http://${GlobalData.CURRENT_LOGIN_SERVER_IP}"
        return Client.newRetrofitForUpload(url).create<T>(service)
    }

    /**
     * Chunk numbers are 1-based: chunk n starts at byte (n-1)*chunkSize and spans currentChunkSize
     * bytes.
     */
    fun upLoadFile(
        chunkNumber: Int,
        chunkSize: Long,
        currentChunkSize: Long,
        identifier: String,
        totalSize: Long,
        totalChunks: Int,
        mediaFile: File,
        fileUploadObserver: FileUploadObserver<UploadHttpResponse>
    ): Unit {
        val fileBytes = getBlock(
            (chunkNumber - 1) * chunkSize,
            mediaFile,
            currentChunkSize.toInt()
        )
        val requestFileBody =
            UploadFileRequestBody(fileBytes, "application/octet-stream", fileUploadObserver)

        var accessToken = "Bearer ${GlobalData.LOGIN_ACCESS_TOKEN}"
        var token = GlobalData.UserInfo.LOGIN_TOKEN
        // The request runs on Schedulers.io, and the observer receives its callbacks on the main
        // thread.
        var observable = create(UploadFileApi::class.java)
            .uploadFile(
                chunkNumber,
                chunkSize,
                currentChunkSize,
                identifier,
                totalSize,
                totalChunks,
                token,
                accessToken,
                MultipartBuilder
                    .fileToMultipartBody(
                        mediaFile,
                        requestFileBody
                    )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(fileUploadObserver)
    }

    /**
     * Returns null when the file cannot be opened, when the offset is at or past the end of the
     * file, or when the read fails. A short read returns a trimmed copy: reading 204800 bytes at
     * offset 409600 of a 512000-byte file normally yields 102400 bytes.
     */
    fun getBlock(offset: Long, file: File, readLength: Int): ByteArray? {
        var result: ByteArray? = null
        val rf: RandomAccessFile
        try {
            rf = RandomAccessFile(file, "r")
        } catch (e1: IOException) {
            e1.printStackTrace()
            return null
        }

        try {
            rf.seek(offset)
            val bs = ByteArray(readLength)
            //① 该次读取读到的byte数：len；② 若在调用这个read()方法前已到达文件末尾，那么返回值为-1
            val size = rf.read(bs)
            result = when {
                size == -1 ->
                    null
                size == readLength -> //代表rf中的文件字节数大于bs的字节数，也就是说bytes的容量可以完全容纳该次读取的数据
                    bs
                else -> //若rf中的剩余未读取的文件字节数小于bytes的字节数，那么就将byte[]进行截取，给result赋值
                    bs.copyOf(size)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            result = null
        } finally {
            try {
                //最后把流关闭
                rf.close()
            } catch (e: IOException) {
            }

        }

        return result
    }

    //断点续传点核心数据
    fun getUploadParam(path: String, subCurrentNumber: Int, uploadBean: UploadDao): UploadDao? {
        // Files larger than 204800 bytes are split into chunks of that size. A 512000-byte file
        // gives two full chunks plus 102400 bytes, so totalChunks is 3 and only chunk 3 gets
        // currentChunkSize 102400. A file of exactly 409600 bytes has no remainder, so both chunks
        // are full. Smaller non-empty files go as one chunk with chunkNumber forced to 1; an empty
        // file returns null and leaves uploadBean unchanged.
        var currentNumber = subCurrentNumber
        var totalChunks = 0//分片总数
        var fileLength = FileUtil.getFileLength(path) //文件总大小
        var chunkSize: Long = 0//分片大小
        var currentChunkSize: Long = 0//当前分片大小
        val MIN_CHUNK_SIZE_LIMIT = 200 * 1024 //分片最小word
        //判断用户上传的方式
        if (fileLength > MIN_CHUNK_SIZE_LIMIT) {
            //用户选择的文件大小大于最小的分片大小,对用户选择的文件进行分片上传
            chunkSize = MIN_CHUNK_SIZE_LIMIT.toLong()//默认分片大小
            totalChunks = (fileLength / chunkSize).toInt()
            totalChunks = if (fileLength % chunkSize != 0L) totalChunks + 1 else totalChunks
            currentChunkSize = fileLength % chunkSize
            // Only the last chunk of a file with a remainder is short. Every other chunk, and the
            // last chunk when the size divides evenly, uses the full chunk size.
            if (currentNumber != totalChunks || currentChunkSize == 0L) {
                currentChunkSize = chunkSize
            }
        } else {
            if (fileLength == 0L) {
                //文件为空
                return null
            } else {
                //不分片
                chunkSize = fileLength
                currentChunkSize = chunkSize
                totalChunks = 1
                currentNumber = 1
            }
        }
        uploadBean.chunkNumber = currentNumber
        uploadBean.chunkSize = chunkSize
        uploadBean.currentChunkSize = currentChunkSize
        uploadBean.totalChunks = totalChunks
        uploadBean.totalSize = fileLength


        return uploadBean
    }

    @Synchronized
    fun createID(): Long {
        // Math.random()+1 lies in [1,2), so titlePre is a six-digit number starting with 1.
        // Dropping that 1 leaves five digits, with leading zeros kept. Appended to the 13-digit
        // millisecond time, this gives an 18-digit value that fits in a Long.
        val titlePre: Long = ((Math.random() + 1) * 100000).toLong()
        return java.lang.Long.parseLong(
            System.currentTimeMillis().toString() + titlePre.toString().substring(1)
        )
    }

    fun startUploadFile(path: String, type: String) {
        mThreadPoolExecutor.execute(Runnable {
            val uploadBean = UploadDao()
            val uploadParam = getUploadParam(path, 1, uploadBean)
            val identifier = createID()
            // This records the executor's worker thread. Registering here is what lets
            // onUploadSuccess keep sending chunks for this identifier.
            addThread(
                identifier,
                Thread.currentThread()
            )
            // uploadParam is either the same object as uploadBean or null for an empty file.
            uploadParam?.identifier = identifier
            typeMap[identifier] = type
            uploadBean.name = File(path).name
            // an empty file yields no upload parameters and is skipped
            if (uploadParam != null) {
                repeat(uploadParam, path)
            }
        })
    }

    fun addThread(identifier: Long, thread: Thread) {
        consoleThreadMap.put(identifier, thread)
    }

    fun getCurrentThread(identifier: Long): Thread? {
        if (consoleThreadMap.containsKey(identifier)) {
            return consoleThreadMap[identifier]!!
        }
        return null
    }

    /**
     * Interrupts the recorded thread and drops the entry. The missing entry then makes the next
     * chunk response end the upload.
     */
    fun removeThread(identifier: Long) {
        if (consoleThreadMap.containsKey(identifier)) {
            consoleThreadMap[identifier]?.interrupt()
            consoleThreadMap.remove(identifier)
        }
    }

    /**
     * Unlike removeThread, this keeps the entry, so chunk sending continues after the interrupt.
     */
    fun interruptThread(identifier: Long) {
        if (consoleThreadMap.containsKey(identifier)) {
            consoleThreadMap[identifier]?.interrupt()
        }
    }


}
