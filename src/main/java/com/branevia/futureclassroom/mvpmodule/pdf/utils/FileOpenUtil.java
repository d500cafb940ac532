/*
 * Builds the local storage paths for downloaded documents, images, videos and their annotations,
 * all rooted at the string from getSDPath. It also opens a downloaded file by its suffix: apk
 * files go to the system package installer, and pdf or image files start PdfActivity with the
 * PdfConfigure extras. It also copies a local file into the shared media store. The path builders
 * create missing directories on each call, so callers can write to the returned path at once.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.branevia.futureclassroom.application.FutureCrApplication;
import com.branevia.futureclassroom.global.GlobalData;
import com.branevia.futureclassroom.mvpmodule.pdf.PdfActivity;
import com.branevia.futureclassroom.mvpmodule.pdf.configure.PdfConfigure;
import com.branevia.futureclassroom.utils.FileUtil;
import com.branevia.futureclassroom.utils.LogKt;
import com.branevia.futureclassroom.utils.OpenFileUtil;
import com.branevia.futureclassroom.utils.StringUtil;
import com.branevia.futureclassroom.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地文件打开入口
 */
public class FileOpenUtil {


    /**
     * @param fileId 需要传过来的文件唯一标识 f_id，前缀地址+f_id
     * @return /storage/emulated/0/xxx/
     */
    public static String getfilePrefixPath(int fileId) {
        // Concatenates with no extra slash; the separator comes from the trailing slash that
        // getSDPath returns.
        return getfilePrefixPath(fileId + "");
    }

    public static String getfilePrefixPath(String fileId) {
        return getSDPath() + fileId;
    }

    /**去除带有自定义的批注数据文件名*/
    public static String removeAnnoFileIdImformation(String fileName){
        if (fileName.contains("_") && fileName.contains(".")){
            // Cuts the text from the last "_" up to, but not including, the last ".", then removes
            // that segment: "report_12.pdf" becomes "report.pdf". Because String.replace removes
            // every occurrence, the same segment elsewhere in the name goes too.
            return fileName.replace(fileName.substring(fileName.lastIndexOf("_"),fileName.lastIndexOf(".")), "");
        }
        return fileName;
    }

    /**
     * @param fid      文件的唯一标识 f_id
     * @param fileType 文件类型 true为图片，false为pdf
     * @return /storage/emulated/0/xxx/pdfAnnotation/123
     */
    public static String getDownloadPdfDir(int fid, boolean fileType) {
        String current_login_server_ip = GlobalData.INSTANCE.getCURRENT_LOGIN_SERVER_IP();
        // Files are kept apart per login server: for fid 123 on a PDF the result is SD path +
        // "<server ip>/pdfAnnotation/123", with no trailing slash.
        String filePath = getSDPath() + current_login_server_ip +
                "/" +
                (fileType ? "imgAnnotation/" : "pdfAnnotation/") +
                fid;

        // The directory is created on demand, so every call to this getter can touch the file
        // system.
        if (!new File(filePath).exists()) {
            createFileDirectory(filePath);
        }
        return filePath;
    }

    /**
     * @param fid      文件的唯一标识 f_id
     * @return /storage/emulated/0/xxx/videoAnnotation/123
     */
    public static String getDownloadVideoDir(int fid) {
        // Uses the same layout as getDownloadPdfDir, but with a fixed videoAnnotation segment.
        String current_login_server_ip = GlobalData.INSTANCE.getCURRENT_LOGIN_SERVER_IP();
        String filePath = getSDPath() + current_login_server_ip +
                "/" +
                "videoAnnotation/" +
                fid;

        if (!new File(filePath).exists()) {
            createFileDirectory(filePath);
        }
        return filePath;
    }

    /**
     * @return 应用缓存目录
     */
    public static File getCacheDir() {
        return FutureCrApplication.Companion.getApp().getCacheDir();
    }

    /**
     * @return 存储根目录
     */
    public static String getSDPath() {
        File sdDir = null;
        // The returned string always ends in "/", and callers concatenate onto it directly.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
        if (sdCardExist) {
            // From API 29 the app-specific external Downloads directory is used, and it needs no
            // storage permission; older versions use the shared external storage root.
            if (Build.VERSION.SDK_INT >= 29) { //Build.VERSION_CODES.Q
                sdDir = FutureCrApplication.Companion.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            } else {
                sdDir = Environment.getExternalStorageDirectory();// 获取根目录
            }
        } else {
            // Without mounted external storage the system root directory is used instead.
            sdDir = Environment.getRootDirectory();
        }
        // getExternalFilesDir can return null, for example when storage is unavailable, and then
        // the plain root "/" is returned.
        if (sdDir == null) return "/";
        return sdDir.getPath() + "/";
    }

    /**
     * @param fid    文档id，自行设置
     * @param suffix 文档类型，自行设置
     * @return /storage/emulated/0/xxx/imgAnnotation/123/123.suffix
     */
    public static String getDownloadImgPath(int fid, String suffix) {
        // The file name is the fid rather than the original name: fid 123 with suffix "png" gives
        // ".../imgAnnotation/123/123.png".
        return getDownloadPdfDir(fid, true) + "/" +
                fid + "." + suffix;
    }

    /**
     * @param fid    文档id，自行设置
     * @param suffix 文档类型，自行设置
     * @return /storage/emulated/0/xxx/pdfAnnotation/123/123.suffix
     */
    public static String getDownloadPdfPath(int fid, String suffix) {
        return getDownloadPdfDir(fid, false) + "/" +
                fid + "." + suffix;
    }

    /**
     * @param fid    文档id，自行设置
     * @param name    文档名。
     * @param suffix 文档类型，自行设置
     * @return /storage/emulated/0/xxx/videoAnnotation/123/name.suffix
     */
    public static String getDownloadVideoPath(int fid, String name, String suffix) {
        // Unlike the PDF and image paths, this one keeps the caller's name: fid 7 with name
        // "lesson" and suffix "mp4" gives ".../videoAnnotation/7/lesson.mp4".
        return getDownloadVideoDir(fid) + "/" +
                name + "." + suffix;
    }

    /**
     * 获取批注保存到本地的路径。
     *
     * @param fid         文档 id。
     * @param newFileName 新的文档名。
     * @return /storage/emulated/0/xxx/pdfAnnotation/123/newFileName
     */
    public static String getSaveAnnotationPdfPath(int fid, String newFileName) {
        // Saved annotated PDFs share a directory with the downloaded PDF of the same fid and
        // differ only by newFileName.
        return getDownloadPdfDir(fid, false) + "/" + newFileName;
    }

    /**
     * 本地文件打开
     *
     * @param context         上下文
     * @param fid             文件id 文件唯一标识
     * @param fileName        文件名
     * @param filesystemname  下载的文件名
     * @param transserverIp   文件传输服务器Ip
     * @param filedownpath    文件下载地址
     * @param operationSuffix 要做的操作类型
     */
    public static void OpenFile(Context context, int fid, String fileName, String filesystemname, String transserverIp, String filedownpath, int operationSuffix) {
        // The apk check reads the display name's suffix, while the other branches read the suffix
        // of filesystemname.
        if (StringUtil.getSuffix(fileName).equals("apk")) {
            if (StringUtil.isEmpty(filesystemname) || filesystemname.equals("down")) {
                ToastUtil.show("不支持打开此类文件");
            } else {
                openApkFile(context, filesystemname, getfilePrefixPath(fid));
            }
        } else {
            Intent intent = null;
            // The suffix is trimmed and lower-cased, so "PDF " and "pdf" choose the same branch.
            switch (StringUtil.getSuffix(filesystemname).trim().toLowerCase()) {
                // The pdf and image branches send identical extras and differ only in the
                // LOAD_TYPE value.
                case "pdf":
                    intent = new Intent(context, PdfActivity.class);
                    intent.putExtra(PdfConfigure.LOAD_TYPE, PdfConfigure.PDF_MODE);
                    intent.putExtra(PdfConfigure.FILE_ID, fid);
                    intent.putExtra(PdfConfigure.FILE_NAME, fileName);
                    intent.putExtra(PdfConfigure.FILE_SYSTEM_NAME, filesystemname);
                    intent.putExtra(PdfConfigure.FILE_TRANS_SERVER_IP, transserverIp);
                    intent.putExtra(PdfConfigure.FILE_DOWN_PATH, filedownpath);
                    intent.putExtra(PdfConfigure.ITYPE, operationSuffix);
                    context.startActivity(intent);
                    break;
                case "bmp":
                case "png":
                case "jpg":
                case "jpeg":
                    intent = new Intent(context, PdfActivity.class);
                    intent.putExtra(PdfConfigure.LOAD_TYPE, PdfConfigure.IMAGE_MODE);
                    intent.putExtra(PdfConfigure.FILE_ID, fid);
                    intent.putExtra(PdfConfigure.FILE_NAME, fileName);
                    intent.putExtra(PdfConfigure.FILE_SYSTEM_NAME, filesystemname);
                    intent.putExtra(PdfConfigure.FILE_TRANS_SERVER_IP, transserverIp);
                    intent.putExtra(PdfConfigure.FILE_DOWN_PATH, filedownpath);
                    intent.putExtra(PdfConfigure.ITYPE, operationSuffix);
                    context.startActivity(intent);
                    break;
                //视频文件在此不做处理，也不提示
                case "avi":
                case "mp4":
                case "mov":
                case "rmvb":
                case "mkv":
                case "flv":
                    break;
                // Any other suffix, including an empty one, shows the unsupported-file toast.
                default:
                    ToastUtil.show("不支持打开此类文件");
            }
        }
    }

    /**
     * 打开apk文件
     *
     * @param context
     * @param fileName
     */
    public static void openApkFile(Context context, String fileName, String mAppFileAbsolutePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // mAppFileAbsolutePath is concatenated without a trailing slash, so "/" is added here
        // before the file name.
        File file = new File(mAppFileAbsolutePath + "/" + fileName);

        // File.length() returns 0 for a missing file as well as an empty one, so both cases show
        // the toast and return.
        if (file.length() <= 0) {
            ToastUtil.show("不支持打开此类文件");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a provider declared in the manifest, or getUriForFile
            // throws.
            Uri contentUri = FileProvider.getUriForFile(context, "com.branevia.suppaperless.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

            // On API 26 and up, if this app cannot yet request package installs, it asks for that
            // permission and needs an Activity context for the cast. The request is asynchronous,
            // so the installer is still started immediately below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //先判断是否有安装未知来源应用的权限
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    //没有权限，申请权限
                    ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 6666);
                }
            }
        } else {
            // Before API 24 a plain file URI is passed to the installer.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public static String getLocalAnnoFilePrefixPath(){
        // Returned as a relative segment with a trailing slash: checkFileAnnotationDirectory
        // resolves it against the cache directory, while getDownloadPdfDir writes the same segment
        // under the SD path.
        return "pdfAnnotation/";
    }

    /**
     * 检查文件批注父文件夹是否存在
     * @param fid
     */
    public static void checkFileAnnotationDirectory(int fid) {
        // mkdir creates only this one level, which is enough because the cache directory itself
        // already exists.
        File pdfAnnoFilePath = new File(getCacheDir(), getLocalAnnoFilePrefixPath());
        if (!pdfAnnoFilePath.exists()) {
            //创建
            pdfAnnoFilePath.mkdir();
        }
        //删除这个文件夹中所有文件
        File tempPngPath = new File(getCacheDir(), getLocalAnnoFilePrefixPath() + "TempPng/");
        // The isDirectory check guards listFiles, which returns null for a path that is not a
        // directory, and emptying is skipped when nothing is inside.
        if (tempPngPath.isDirectory() && tempPngPath.listFiles().length > 0) {
            FileUtil.INSTANCE.deleteFile(tempPngPath.getPath());
        }
        // Recreated after deletion so that TempPng exists when this method returns, in case the
        // deletion also removed the folder itself.
        if (!tempPngPath.exists()) {
            createFileDirectory(tempPngPath.getPath());
        }
        LogKt.logI("创建文档批注父文件夹", "=====" + tempPngPath.exists() + "---" + tempPngPath.getAbsolutePath());
    }

    /**
     * 创建文件夹以及其子类目录
     *
     * @param filePath
     */
    public static void createFileDirectory(String filePath) {
        File file = new File(filePath);
        boolean exists = file.exists();
        if (!exists) {
            // mkdirs also creates missing parents, so deep paths like ".../pdfAnnotation/123" work
            // in one call.
            file.mkdirs();
        }
        exists = file.exists();
        LogKt.logI("FileOpenUtil", "=====" + exists + ":" + file.getAbsolutePath());
    }

    /**
     * 根据文件类型获取保存的相对目录
     *
     * @param fileMIMEType 保存的文件类型
     * @return 返回保存到目标路径
     */
    public static String getRootDir(String fileMIMEType) {
        // MIME prefixes choose the standard public directory: "image/png" gives Pictures, and
        // video and audio go to Movies and Music. Anything else, such as a PDF, falls back to
        // Downloads.
        String parentName = Environment.DIRECTORY_DOWNLOADS;
        if (fileMIMEType.startsWith("image")) {
            parentName = Environment.DIRECTORY_PICTURES;
        } else if (fileMIMEType.startsWith("video")) {
            parentName = Environment.DIRECTORY_MOVIES;
        } else if (fileMIMEType.startsWith("audio")) {
            parentName = Environment.DIRECTORY_MUSIC;
        }
        // A fixed app folder is added below the public directory, so the result is, for example,
        // Pictures plus that folder name.
        return parentName + File.separator + "云控教室";
    }

    /**
     * 保存文件到画廊
     *
     * @param context     Context
     * @param filePath    文件路径
     * @param displayName 文件名
     * @param suffix      后缀名
     * @return 保存返回字符串
     */
    public static String saveFileToGallery(Context context, String filePath, String displayName, String suffix) {
        String toastHint = "";
        // The media store date columns hold seconds, so the milliseconds are divided by 1000
        // below.
        Long dateTaken = System.currentTimeMillis();
        String fileName = displayName + "." + suffix;
        String fileMIMEType = OpenFileUtil.getMimeType(filePath);
        String rootDir = getRootDir(fileMIMEType);

        String parentName = rootDir + "/";
        String targetDir = parentName + fileName;
        ContentValues values = new ContentValues();
        // The RELATIVE_PATH, IS_PENDING and DATE_EXPIRES columns belong to the scoped-storage
        // media store API.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, rootDir);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, fileMIMEType);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
        // While pending, the entry expires one day after creation, so if the copy never finishes
        // the media store can discard the entry.
        values.put(MediaStore.Images.ImageColumns.DATE_EXPIRES, (dateTaken + DateUtils.DAY_IN_MILLIS) / 1000);
        // IS_PENDING = 1 keeps other apps from seeing the entry while its bytes are still being
        // written.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        LogKt.logE("保存目录", rootDir + "----" + fileName);
        Uri uri;
        ContentResolver resolver = context.getContentResolver();
        if (fileMIMEType.startsWith("image")) {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else if (fileMIMEType.startsWith("video")) {
            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else if (fileMIMEType.startsWith("audio")) {
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if (Build.VERSION.SDK_INT >= 29) { //Build.VERSION_CODES.Q
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The try-with-resources blocks close the input stream first and then the output stream,
        // before the entry is published.
        try {
            // 第一步：从uri中获取输出流
            // 往数据库contentProvider中插入一个空文件后，就可以得到一个Uri，然后把要存储的文件的内容写到这个uri就可以了
            try (OutputStream os = resolver.openOutputStream(uri)) {
                // 第二步：从文件中获得输入流
                try (InputStream inputStream = new FileInputStream(new File(filePath))) {
                    // 第三步：建立输出输入流之间的通道，使数据从输入流写入到输出流
                    byte[] buffer = new byte[1024];
                    // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                    while (true) {
                        // 把从输入流读取到的数据写入buffer数组，再写入到uri中
                        int len = inputStream.read(buffer);
                        if (len > 0) {
                            os.write(buffer, 0, len);
                        } else {
                            break;
                        }
                    }
                }
            }
            //保存成功后，清除待定状态，正式保存到媒体库中
            values.clear();
            // Clearing IS_PENDING and nulling DATE_EXPIRES makes the entry visible and stops it
            // from expiring; this runs only after the full copy has succeeded.
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
            // The result is the relative path inside shared storage, for example the root
            // directory plus "/notes.png", not an absolute path.
            return targetDir;
        } catch (IOException e) {
            e.printStackTrace();
            //保存失败则删除对应的信息
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // MediaStore delete with a Bundle argument exists only from API 30, so on older
                // versions the pending entry is left in place.
                resolver.delete(uri, null);
            }
            // An empty string tells the caller that the save failed.
            return toastHint;
        }
    }
}
