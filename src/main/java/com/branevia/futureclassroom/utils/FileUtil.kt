/*
 * Groups file helpers in one object: measuring, naming, classifying, deleting and copying files,
 * and building cache, download and photo paths. Path builders go through getDiskCacheDir, which
 * prefers the app's external cache and falls back to internal cache. getCommonDirPath appends the
 * download folder to that, and getDownloadPath and createDownoadDir build on it. Size and delete
 * helpers recurse over folders, and getCacheSize formats the total as megabytes.
 * getFileSearchPaths keeps its result in the shared cur_path field, and on Android 7.0+ it swaps
 * the path for that of a FileProvider URI whose authority is the package name plus
 * ".fileprovider".
 */
package com.branevia.futureclassroom.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.util.Locale

//文件的有关操作
object FileUtil {
    /**
     * Folder name that getCommonDirPath appends to the cache directory.
     */
    private var download = "download"


    /**
     * Kept between calls, so getFileSearchPaths returns the previous result when it finds no
     * subfolder.
     */
    private var cur_path: String? = null

    /**
     * 根据文件路径获取文件大小size
     * @param path
     */
    fun getFileLength(path: String): Long {
        // Stays 0 when the path is missing, names a directory, or file access throws.
        var length: Long = 0
        try {
            val file = File(path)
            if (file.exists() && file.isFile) {
                length = file.length()
            }
        } catch (e: Exception) {
        }
        return length
    }

    /**
     * 获取文件名称 包含拓展名
     * @param pathandname 路径
     */
    fun getFileName(pathandname: String): String? {
        var tempString: String? = null
        // For example, "a/b/c.txt" gives "c.txt", a path ending in "/" gives "", and a path with
        // no "/" gives null.
        var start = pathandname.lastIndexOf("/")
        if (start != -1) {
            tempString = pathandname.substring(start + 1)
        }
        return tempString
    }

    /**
     *获取内部存储缓存目录
     */
    fun getDiskCacheDir(context: Context, uniqueName: String): String {
        var cachePath: String? = null
        // External cache is chosen when storage is mounted or not removable, but externalCacheDir
        // can still be null, so internal cache is the fallback.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                || !Environment.isExternalStorageRemovable()
        ) {
            val realCacheDir = context.externalCacheDir
            if (null != realCacheDir) {
                cachePath = realCacheDir.path
            } else {
                cachePath = context.cacheDir.path
            }
        } else {
            cachePath = context.cacheDir.path
        }
        // No separator follows uniqueName, so an empty uniqueName gives a path ending in a
        // separator, which getCommonDirPath relies on.
        return cachePath + File.separator + uniqueName
    }


    /**
     * 获取路径中最后一个“/”之后的部分
     * @param str
     */
    fun getsuffix(str: String): String {
        // With no "/", lastIndexOf gives -1, so the index becomes 0 and the whole string is
        // returned.
        return str.substring(str.lastIndexOf("/") + 1)
    }

    /**
     * 获取缓存的大小
     */
    fun getCacheSize(vararg dir: String): String {
        var size = 0L
        // Missing paths add nothing, and no arguments give "0.00MB".
        if (!dir.isEmpty()) {
            for (mDir in dir) {
                val file = File(mDir)
                if (file.exists()) {
                    size += getFolderSize(file)
                }
            }
        }
        return formatSize(size)
    }

    /**
     * 转换文件大小
     */
    private fun formatSize(cacheSize: Long): String {
        // Bytes are divided by 1024 twice. For example, 1572864 bytes gives "1.50MB". The default
        // locale picks the decimal mark.
        return String.format("%.2f", cacheSize / 1024f / 1024) + "MB"
    }

    /**
     * Sums file lengths recursively. For a plain file listFiles returns null, so the result is 0.
     * After an exception, the sum counted so far is returned.
     */
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            val fileList = file.listFiles()
            logI("jfiesifiesfesjfiesjfe", "=====" + fileList)
            if (fileList != null) {
                for (i in fileList.indices) {
                    logI("jfiesifiesfesjfiesjfe", "==5555555===" + fileList[i])
                    // Subfolders add their own recursive total, and files add their length.
                    size = if (fileList[i].isDirectory) {
                        size + getFolderSize(fileList[i])
                    } else {
                        size + fileList[i].length()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }


    /**
     * 删除指定的文件或文件夹
     * @param dir 文件路径
     */
    fun deleteCache(vararg dir: String) {
        if (!dir.isEmpty()) {
            for (mFilePath in dir) {
                // Empty path strings are skipped before any File is made.
                if (!StringUtil.isEmpty(mFilePath)) {
                    val file = File(mFilePath)
                    if (file.exists()) {
                        deleteFile(mFilePath)
                    }
                }
            }
        }
    }

    /**
     * 删除指定的文件或文件夹（包括其中所有文件）
     * @param filePath 文件路径
     */
    fun deleteFile(filePath: String) {
        // Works depth first because File.delete fails on a folder that is not empty. Results of
        // delete are ignored, so failures are silent.
        val file = File(filePath)
        if (file.exists()) {
            if (file.isFile) {
                file.delete()
            } else {
                val files = file.list()
                if (files != null) {
                    for (name in files) {
                        deleteFile(filePath + File.separator + name)
                    }
                }
                file.delete() //如要保留文件夹，只删除文件，请注释这行
            }
        }
    }


    /**
     * 文件类型
     */
    fun getFileType(paths: String): String {
        var filetype = ""
        // Locale.ROOT lowercasing lets "Report.PDF" match ".pdf" whatever the device locale. An
        // unmatched extension returns "".
        val path = paths.toLowerCase(Locale.ROOT)
        if (path.endsWith(".pdf") || path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(
                        ".xls") || path.endsWith(".xlsx") || path.endsWith(".ppt") || path.endsWith(
                        ".pptx") || path.endsWith(".txt")) {
            filetype = "TYPE_DOC"
        } else if (path.endsWith(".apk")) {
            filetype = "TYPE_APK"
        } else if (path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(
                        ".tar") || path.endsWith(".gz")) {
            filetype = "TYPE_ZIP"
        } else if (path.endsWith(".mp4")) {
            filetype = "TYPE_MP4"
        }
        return filetype
    }


    /**
     * 获取存储图片的 路径
     */
    fun getImgPath(context: Context, dir: String, fileName: String, postfix: String): String {
        // With dir "img", fileName "a" and postfix "jpg", the result is "<cache>/imga.jpg",
        // because getDiskCacheDir adds no separator after dir.
        return getDiskCacheDir(context, dir) + "$fileName.$postfix"
    }

    /**
     * 判断文件是否存在 存在返回true 否则返回false
     */
    fun isExists(p: String): Boolean {
        return File(p).exists()
    }


    /**
     * 删除指定文件夹下所有文件  不删除文件夹本身
     * @param filePath 文件路径
     */
    fun deleteDirFile(filePath: String) {
        // A plain file is left alone. Each child of a folder is removed through deleteFile, and
        // the folder itself is kept.
        val file = File(filePath)
        if (file.exists()) {
            if (file.isFile) {
            } else {
                val files = file.list()
                if (files != null) {
                    for (name in files) {
                        deleteFile(filePath + File.separator + name)
                    }
                }
            }
        }
    }

    //特定文件所在路径
    fun getFileSearchPaths(context: Context, currentFilePath: File?, keyName: String): String? {
        // A null folder returns null and leaves cur_path unchanged.
        if (currentFilePath == null) return null
        val files = currentFilePath.listFiles()
        if (files != null) {
            // Only the first subfolder in listFiles order is used, and keyName is appended to it.
            for (file in files) {
                if (file.isDirectory) {
                    cur_path = file.absolutePath + "/" + keyName
                    if (isVersion7()) {
                        // On API 24+ the file path is replaced by the path part of a FileProvider
                        // content URI.
                        cur_path = pathAndroid7(context, cur_path)
                    }
                    break
                }
            }
        }
        return cur_path
    }

    //SD卡地址
    private fun getSDPath(): String? {
        var sdcardDir: File? = null
        // Returns null when external storage is not mounted.
        val isSDCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (isSDCardExist) {
            sdcardDir = Environment.getExternalStorageDirectory()
        }
        return sdcardDir?.toString()
    }

    /**
     * 判断是否是Android 7.0 及以上版本
     */
    fun isVersion7(): Boolean {
        // API level 24 is Android 7.0.
        return Build.VERSION.SDK_INT >= 24
    }


    /**
     * android 7.0及以上 path转换
     * @param path
     */
    fun pathAndroid7(context: Context, path: String?): String {
        var path = path
        // A null or empty path returns "". Otherwise the result is the URI's path, not a
        // file-system location, and getUriForFile throws if the file lies outside the provider's
        // configured roots.
        if (!StringUtil.isEmpty(path)) {
            val authority = context.packageName + ".fileprovider"
            val uri = FileProvider.getUriForFile(context, authority, File(path!!))
            path = uri.path!!
        }
        return path ?: ""
    }


    /**
     * @return 获取文件下载到手机外部的路径
     */
    fun getDownloadPath(context: Context, fileName: String): String {
        // fileName follows the trailing "/" from getCommonDirPath.
        return getCommonDirPath(context) + fileName
    }

    /**
     * @return 获取保存图片的目录路径
     */
    fun getSavePhotoDir(context: Context): String {
        val savePhotoDir: String
        // Only one exact brand string gets the Camera subfolder. Every other device gets DCIM
        // itself.
        savePhotoDir = if ("Xiaomi" == Build.BRAND) {
            //小米
            Environment.getExternalStorageDirectory().path.toString() + "/DCIM/Camera/"
        } else {
            //非小米
            Environment.getExternalStorageDirectory().path.toString() + "/DCIM/"
        }
        return savePhotoDir
    }

    /**
     * @return 获取文件下载到手机外部的目录路径
     */
    fun getCommonDirPath(context: Context): String {
        // A real directory on every version: a content URI's path (pathAndroid7) names no place
        // where the directory can be made or files written.
        return getDiskCacheDir(context, "") + download + "/"
    }

    /**
     * @return 处理7.0问题
     */
    fun getVersion7Path(context: Context, path: String): Uri? {
        // Null when the file does not exist.
        var data: Uri? = null
        val file = File(path)
        if (file.exists()) {
            data = if (isVersion7()) {
                FileProvider.getUriForFile(context, context.packageName.toString() + ".fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
        }
        return data
    }

    /**
     * 在后台线程中创建下载目录
     * @param context
     */
    fun createDownoadDir(context: Context) {
        // Returns at once. Callers cannot assume the folder exists until the thread finishes, and
        // mkdirs also creates missing parents.
        Thread {
            val path = getCommonDirPath(context)
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }.start()
    }

    @Throws(FileNotFoundException::class)
    fun fileCopyToOutputStream(scrFile: File, outputStream: OutputStream) {
        // A 512 KB buffer wraps the caller's stream, and the same size is used as the read chunk.
        val bufferOutputStream = BufferedOutputStream(outputStream, 512 * 1024)
        // If the source cannot be opened, FileNotFoundException is thrown before anything is
        // written.
        val inputStream = FileInputStream(scrFile)
        var len = 0
        val data = ByteArray(512 * 1024)
        try {
            // Each read stores its count in len. Only that many bytes are written, and -1 ends the
            // loop.
            while (inputStream.read(data).also { len = it } != -1) {
                bufferOutputStream.write(data, 0, len)
            }
        } finally {
            try {
                // Closing the buffered stream flushes the remaining bytes and also closes the
                // caller's outputStream.
                bufferOutputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
