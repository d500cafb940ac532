/*
 * Opens a local file in another app. It builds a VIEW intent with a Uri from
 * FileUtil.getVersion7Path, a MIME type taken from the extension and read permission, then shows a
 * chooser. A missing file and a lack of any handler are each reported by a toast.
 */
package com.branevia.futureclassroom.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import com.branevia.futureclassroom.R
import java.io.File
import java.util.Locale

/**
 * 用手机上的其他应用打开本地文件
 */
object OpenFileUtil {

    @JvmStatic
    fun openFile(context: Context, filePath: String) {
        val file = File(filePath)
        if (!file.exists()) {
            ToastUtil.show(R.string.resource_open_file_not_exists)
            return
        }
        // A null Uri ends the call without any message.
        val uri = FileUtil.getVersion7Path(context, filePath) ?: return
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets this start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, getMimeType(file.name))
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_be_other_app)))
        } catch (e: ActivityNotFoundException) {
            ToastUtil.show(R.string.resource_open_file_no_app)
        }
    }

    /**
     * 按扩展名取 MIME 类型，认不出的用通配类型
     */
    @JvmStatic
    fun getMimeType(fileName: String): String {
        val ext = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
    }
}
