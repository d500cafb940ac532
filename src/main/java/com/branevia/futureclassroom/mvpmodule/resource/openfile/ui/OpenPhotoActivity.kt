/*
 * Shows one classroom resource as an image (file type 3) or as a PDF (any other type), using the
 * file id, type, postfix, name and pin id from the launching intent. initData checks whether the
 * local copy at outFile exists. If it does, the copy is shown at once. If not, an image gets a
 * remote preview plus an original-size button, and a PDF starts downloading. Downloads go through
 * the presenter with this activity as DownloadListener, so onFinishDownload does the follow-up
 * work. That work depends on the flags set just before the download started: save to album, open
 * annotation, or load the PDF. The bottom menu is built by getPopupItems, and showPopup maps taps
 * to actions by list position.
 */
package com.branevia.futureclassroom.mvpmodule.resource.openfile.ui

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.BaseRecyclerAdapter
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.pdf.PdfActivity
import com.branevia.futureclassroom.mvpmodule.pdf.configure.PdfConfigure
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.mvpmodule.resource.openfile.presenter.OpenPhotoPresenter
import com.branevia.futureclassroom.mvpmodule.resource.openfile.view.IOpenPhotoView
import com.branevia.futureclassroom.mvpmodule.videoservices.video.SelectScreenDeviceFragment
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.utils.GlideUtil
import com.branevia.futureclassroom.utils.OpenFileUtil
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.utils.timer.Timer
import com.branevia.futureclassroom.widget.BottomMenuDialog
import com.branevia.futureclassroom.widget.CommonProgressDialog
import com.branevia.futureclassroom.widget.DialogNewInterface
import kotlinx.android.synthetic.main.activity_open_photo.*
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Implements the PDF viewer listener interfaces so loadPdf can pass this activity to every
 * callback, and DownloadListener so presenter downloads report back here.
 */
class OpenPhotoActivity : BaseActivity<OpenPhotoPresenter>(),
    IOpenPhotoView,
    OnLoadCompleteListener,
    OnErrorListener,
    OnTapListener,
    OnPageChangeListener,
    OnPageScrollListener,
    DownloadListener {
    /**
     * Used for the local file path, as the download id, and to find this file's entry in
     * switchTop.
     */
    private var mFileId: Int = 0
    /**
     * Only the value 3 takes the image path; every other value is handled as a PDF.
     */
    private var mFileType: Int = 0
    /**
     * Comes from the intent, or falls back to the extension of the "path" extra; download forces
     * it to "pdf" for non-images.
     */
    private var mPostfix: String? = null
    /**
     * Null, empty or "0" all mean not pinned; switchTop replaces it after a pin change.
     */
    private var mPersonalTopId: String? = null
    private var mFilePicture: String = ""
    private var mOriginPicture: String = ""//查看原图地址
    /**
     * Whether this file exists decides between showing and downloading, and which annotate label
     * the menu offers.
     */
    private var mFile: File? = null
    /**
     * Local path that downloads are written to and that images and PDFs are read from.
     */
    private var outFile: String = ""
    private var mFileName: String = ""//文件名（包含后缀）
    private var loadingDialog: CommonProgressDialog? = null
    /**
     * Set when annotate is tapped before the image is local; onFinishDownload then opens
     * annotation, and onFail clears it.
     */
    private var mIsJumpToImgAnnotation: Boolean = false
    //为true时以0.2倍比例加载图片
    private var mIsOriginPath: Boolean = false
    /**
     * Overwritten by every download call, so it always reflects the most recent request when
     * onFinishDownload runs.
     */
    private var mIsSaveToPhoto:Boolean = false
    private var mBottomMenuDialog: BottomMenuDialog? = null  //菜单弹窗
    /**
     * Device picker opened by tvEditBtnTwo, which initView hides.
     */
    private val mBottomMenuFragment = SelectScreenDeviceFragment()

    override fun getLayoutId() = R.layout.activity_open_photo
    override fun createPresent() = OpenPhotoPresenter(this)

    override fun init() {
        initView()
        initData()
    }

    // 初始化UI
    private fun initView() {
        tv_title.visibility = View.GONE
        sbDownloadProgress.visibility = View.GONE
        tvEditBtnTwo.visibility = View.GONE
        tv_exit.gravity = Gravity.START
        // The margin is changed on the params object and then assigned back, so the new 50dp start
        // margin takes effect.
        val layoutParams = tv_exit.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.marginStart = StringUtil.dip2px(this, 50f)
        tv_exit.setPadding(0,0, StringUtil.dip2px(this, 100f),0)
        tv_exit.layoutParams = layoutParams
    }

    private fun initData() {
        mFileId = intent.getIntExtra("fileId", 0)
        mFileType = intent.getIntExtra("fileType", 0)
        mPostfix = intent.getStringExtra("postfix")
        // Fallback example: a path "docs/report.v2.png" has its last dot before "png", so the
        // postfix becomes "png". A path with no dot leaves the postfix unset.
        if (mPostfix.isNullOrEmpty()) {
            intent.getStringExtra("path")?.takeIf { it.isNotEmpty() }?.let {
                val dotIndex = it.lastIndexOf('.')
                if (dotIndex >= 0) {
                    mPostfix = it.substring(dotIndex + 1)
                }
            }
        }
        // The "fileName" extra must be present, or the !! throws.
        mFileName = intent.getStringExtra("fileName")!! + "." + mPostfix
        mPersonalTopId = intent.getStringExtra("personalTopId")
        FileUtil.createDownoadDir(this)
        loadingDialog = CommonProgressDialog(this)
        // For PDFs, loadComplete dismisses this dialog. For images, showPhoto hands it to
        // GlideUtil.
        loadingDialog!!.show()

        // Image case: an existing local file is shown at full detail, so the original-size button
        // is hidden. Otherwise the server preview is shown and the button stays available.
        if (mFileType == 3) {
            outFile = FileOpenUtil.getDownloadImgPath(mFileId, mPostfix)
            mFile = File(outFile)
            if (mFile!!.exists()) {
                showPhoto(outFile)
                tvOriginPhoto.visibility = View.GONE
            } else {
                loadPhoto()
                tvOriginPhoto.visibility = View.VISIBLE
            }
            pdfView.visibility = View.GONE
        } else {
            tvPPageText.visibility = View.GONE
            tvOriginPhoto.visibility = View.GONE
            pdfView.visibility = View.VISIBLE
            pvImage.visibility = View.GONE
            // The PDF's local path always uses the fixed suffix "pdf", whatever the intent's
            // postfix was.
            outFile = FileOpenUtil.getDownloadPdfPath(mFileId, "pdf")
            mFile = File(outFile)
            if (mFile!!.exists()) {
                loadPdf(outFile)
            } else {
                download(false)
            }
        }
        tv_exit.text = mFileName
        iv_exit.setOnClickListener { finish() }
        // Downloads the full image into outFile; onFinishDownload then replaces the preview with
        // it.
        tvOriginPhoto.setOnClickListener{
            download(false)
        }
        tvEditBtnTwo.setOnClickListener{
            //选择分享设备,弹框
            mBottomMenuFragment.show(supportFragmentManager,"")
        }
        tvEditBtnThree.setOnClickListener {
            //弹出下拉框
            val index = intent.getIntExtra("index", 0)
            val popupList = getPopupItems(index)
            showPopup(popupList, index)
        }
    }

    //下拉列表的数据添加
    private fun getPopupItems(index: Int): ArrayList<String> {
        val popupList = ArrayList<String>()
        //添加批注
        if (mFile!!.exists()){
            popupList.add(getString(R.string.open_annotation))
        }else{
            popupList.add(getString(R.string.open_annotation_to_download))
        }
        // 保存到相册或用其他应用打开
        if (mFileType == 3){
            popupList.add(getString(R.string.open_save_to_photo_album))
        }else{
            popupList.add(getString(R.string.open_be_other_app))
        }
        //置顶与取消置顶
        if (!StringUtil.isEmpty(mPersonalTopId) && mPersonalTopId != "0") {
            popupList.add(getString(R.string.resource_cancel_top))
        } else {
            popupList.add(getString(R.string.resource_top))
        }
        if (index == 1) {
            popupList.add(getString(R.string.resource_delete))
        }
        return popupList
    }
    //菜单点击事件
    private fun showPopup(popupList: ArrayList<String>, index: Int) {
        mBottomMenuDialog =
            BottomMenuDialog(this, popupList, object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
                    view: View?,
                    position: Int
                ) {
                    // Positions follow the order built in getPopupItems: 0 annotate, 1 save or open
                    // with another app, 2 pin or unpin, 3 delete. Position 3 exists only when
                    // index is 1.
                    when(position){
                        0 -> {
                            //批注，跳转批注界面
                            if (mFileType == 3){
                                // Integer division on the byte length: 31,457,280 bytes gives 30
                                // and is blocked, while 31,457,279 gives 29 and passes. A missing
                                // file has length 0 and passes. The early return skips the shared
                                // dismiss below, so the menu is dismissed here first.
                                if (mFile!!.length()/1024/1024 >= 30 ){
                                    ToastUtil.show("图片超过30MB，不能批注")
                                    mBottomMenuDialog?.dismiss()
                                    return
                                }
                                if (mFile!!.exists()) {
                                    PdfActivity.intentPdfActivity(this@OpenPhotoActivity,
                                        PdfConfigure.IMAGE_MODE,outFile,mFileId,mFileName)
                                }else{
                                    // The image is fetched first, and onFinishDownload opens
                                    // annotation once the file exists.
                                    mIsJumpToImgAnnotation = true
                                    tvOriginPhoto.visibility = View.GONE
                                    download(false)
                                }
                            }else{
                                // A PDF that is not local yet opens nothing; the menu just closes.
                                if (mFile!!.exists()){
                                    PdfActivity.intentPdfActivity(this@OpenPhotoActivity,
                                        PdfConfigure.PDF_MODE,outFile,mFileId,mFileName)
                                }
                            }
                        }
                        1 -> {
                            //图片就保存到相册，pdf就直接用其他软件打开
                            if (mFileType == 3){
                                // Downloads again even if a local copy exists; the true flag makes
                                // onFinishDownload copy the result into the album.
                                download(true)
                            }else{
                                OpenFileUtil.openFile(this@OpenPhotoActivity,outFile)
                            }

                        }
                        2 -> {
                            // Both server actions go through the same presenter call. The last
                            // argument is false for pin or unpin and true for delete; the result
                            // comes back through switchTop.
                            getPresenter().setDeleteOrTop(mFileId, index, false)
                        }
                        3 -> {
                            getPresenter().setDeleteOrTop(mFileId, index, true)
                        }
                    }
                    mBottomMenuDialog?.dismiss()
                }
            })
        mBottomMenuDialog?.show()
    }

    //加载图片
    private fun loadPhoto() {
        val intent = intent
        // Example: a fileSize of 3,145,728 bytes is divided by 1,048,576 and formatted with two
        // decimals, so the label shows " (3.00M)".
        val filePictureSize = intent.getLongExtra("fileSize",0)
        // The preview URL is the current login server address followed by the relative
        // "filePicture" path from the intent.
        mFilePicture = "http://" + GlobalData.CURRENT_LOGIN_SERVER_IP + intent.getStringExtra("filePicture")
        showPhoto(mFilePicture)
        val decimalFormat = DecimalFormat("0.00")
        tvOriginPhoto.text = getString(R.string.open_origin_photo)+" ("+
                decimalFormat.format(filePictureSize.toFloat() / (1024*1024))+"M)"
    }
    //加载pdf
    private fun loadPdf(outFile:String){
        // defaultPage takes the viewer's current page, so a reload keeps the reader's position.
        // Load, error, tap, page-change and scroll events all come back to this activity.
        pdfView.fromFile(File(outFile))
            .firstInit(true)
            .enableSwipe(true) // 允许滑动
            .swipeHorizontal(false)// 翻页的方式是否是水平 默认是垂直
            .autoSpacing(true)
            .pageSnap(true)// 翻页时对齐页面边界
            .pageFling(true)// make a fling change only a single page like ViewPager
            .enableDoubletap(false)// enableDoubletap(false)禁用双击缩放功能
            .enableAnnotationRendering(true)// 是否渲染注释
            .nightMode(PdfConfigure.NIGHT_MODE)//夜间模式
            .onLoad(this)//文件加载完成监听
            .spacing(10) // 每页之间的间距
            .defaultPage(pdfView.currentPage)
            .onError(this)
            .onTap(this)
            .onPageChange(this)//页面切换监听
            .onPageScroll(this)//页面滑动监听
            .load()
    }
    //保存到相册
    private fun save2Album(picture: File): File? {
        // Returns the saved file, or null if the source is missing, permission is lacking before
        // Android Q, the target cannot be created, the MediaStore insert or stream fails, or the
        // copy throws.
        if (!picture.exists()) return null
        // Before Android Q, the file is written straight into DCIM/<app name>/ under its own name,
        // replacing any old file. The media scanner is then notified so the gallery lists it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.e("save2Album", "save to album need storage permission")
                return null
            }
            val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val destFile = File(dcim.toString() + "/" + Utils.getApp().getString(R.string.app_name) + "/" + picture.name)
            if (!FileUtils.createFileByDeleteOldFile(destFile)) return null
            FileUtil.fileCopyToOutputStream(picture, FileOutputStream(destFile))
            FileUtils.notifySystemToScan(destFile)
            return destFile
        } else {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*")
            val external = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else
                MediaStore.Images.Media.INTERNAL_CONTENT_URI
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/" + Utils.getApp().getString(R.string.app_name)
            )
            // IS_PENDING 1 keeps the new item hidden from other apps while bytes are written; the
            // update below sets it to 0 once the copy is done.
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
            val uri = Utils.getApp().contentResolver.insert(external, values) ?: return null
            val os: OutputStream
            try {
                os = Utils.getApp().contentResolver.openOutputStream(uri) ?: return null
                FileUtil.fileCopyToOutputStream(picture, os)
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                Utils.getApp().contentResolver.update(uri, values, null, null)
                return UriUtils.uri2File(uri)
            } catch (e: Exception) {
                // Removes the half-written MediaStore row so no pending entry is left behind after
                // a failure.
                Utils.getApp().contentResolver.delete(uri, null, null)
                e.printStackTrace()
                return null
            }
        }
    }
    //显示加载图片
    private fun showPhoto(path: String) {
        loadingDialog?.show()
        var i = 1f
        // The scale passed to GlideUtil is 1 unless mIsOriginPath is set.
        if(mIsOriginPath) {
            i = 0.2f
        }
        // Tapping the image toggles the title bar between shown and gone.
        pvImage.setOnClickListener{
            icOpenPhotoTitle.visibility = if(icOpenPhotoTitle.visibility == View.VISIBLE) View.GONE else  View.VISIBLE
        }
        GlideUtil. loadScaleImage(pvImage,path,i,loadingDialog)
    }
    //下载文件
    private fun download(isSaveToAlbum:Boolean) {
        // Records the target for onFinishDownload, which runs later through the listener
        // callbacks.
        mIsSaveToPhoto = isSaveToAlbum
        val downloadDao = DownloadDao()
        downloadDao.id = mFileId.toLong()
        downloadDao.createTime = System.currentTimeMillis()
        downloadDao.filePath = FileOpenUtil.getDownloadPdfPath(mFileId, mPostfix)
        downloadDao.name = intent.getStringExtra("fileName")
        downloadDao.suffix = mPostfix
        // Images and album saves use the plain download; everything else goes through downloadPdf
        // with the suffix set to "pdf". Both write to outFile.
        if (mFileType == 3 || isSaveToAlbum) {
            getPresenter().download(mFileId.toString(),outFile,downloadDao,this)
        } else {
            if (mFileType != 3) {
                mPostfix = "pdf"
            }
            downloadDao.suffix = mPostfix
            getPresenter().downloadPdf(mFileId.toString(),outFile,downloadDao,this)
        }
    }

    /**
     * Updates the pin state from the first entry whose id matches mFileId and shows a toast for
     * the new state. If no entry matches, nothing changes.
     */
    override fun switchTop(list: List<ResourceBean>) {
        for (it in list) {
            if (it.id == mFileId){
                mPersonalTopId = it.personaltop_id
                if (!StringUtil.isEmpty(mPersonalTopId) && mPersonalTopId != "0") {
                    ToastUtil.show(R.string.open_top_success)
                } else {
                    ToastUtil.show(R.string.open_cancel_top_success)
                }
                break
            }
        }
    }

    override fun activity(): Activity {
        return this
    }

    override fun toast(hint: String) {
    }

    //pdf加载完成
    override fun loadComplete(nbPages: Int) {
        loadingDialog?.dismiss()
        setPage(pdfView.currentPage,nbPages)
    }

    //pdf加载错误
    override fun onError(t: Throwable?) {
        DialogNewInterface(this)
            .setText(getString(R.string.pdf_open_error))
            .setSingleCancel(getString(R.string.resource_sure))
            .setOnCancelClickListener{
                finish()
            }.show()
    }

    /**
     * Returning false leaves the tap unconsumed.
     */
    override fun onTap(e: MotionEvent?): Boolean {
        return false
    }

    //切换页面时更新页码显示
    override fun onPageChanged(page: Int, pageCount: Int) {
        setPage(page,pageCount)
    }

    //滑动时显示页码
    override fun onPageScrolled(page: Int, positionOffset: Float) {
        pageVisibility()
    }

    /**
     * Page numbers are zero-based: page 0 of 12 shows "1/12".
     */
    @Synchronized
    private fun setPage(pageNum: Int, pageSize: Int) {
        val pageInfo = (pageNum + 1).toString() + "/" + pageSize
        tvPPageText.text = pageInfo
    }
    //设置页数是否显示
    private fun pageVisibility(){
        if (tvPPageText.visibility != View.VISIBLE) {
            tvPPageText.visibility = View.VISIBLE
        }
        if (Timer.contains("pdfPageTime")) {
            Timer.reSet("pdfPageTime", 2000)
        } else {
            Timer.addTimerNotify("pdfPageTime", 2000, TimeUnit.MILLISECONDS).event { _ ->
                tvPPageText.visibility = View.GONE
            }.start()
        }
    }

    override fun onFinishDownload(outFile: String) {
        sbDownloadProgress.visibility = View.GONE
        if (mFileType == 3) {
            //图片，当前图片页面，或者进入批注视图
            if (mIsSaveToPhoto) {
                // The album copy does file and MediaStore work, so it runs off the main thread.
                // The photo itself is shown right away, below.
                thread {
                    val path = save2Album(File(outFile))
                    if (path == null) {
                        ToastUtil.show(R.string.file_fail_create)
                    } else {
                        ToastUtil.show(getString(R.string.open_save_to_photo_album_hint)+path.path)
                    }
                }
            } else if (mIsJumpToImgAnnotation) {
                PdfActivity.intentPdfActivity(this@OpenPhotoActivity,PdfConfigure.IMAGE_MODE,outFile,mFileId,mFileName)
            }
            showPhoto(outFile)
            tvOriginPhoto.visibility = View.GONE
        } else {
            //pdf，就去加载pdf
            if (!isFinishing) {
                loadPdf(outFile)
            }
        }
    }

    override fun onFail(errorInfo: String?) {
        // Clears the pending annotation jump so a later successful download does not open
        // annotation unasked. For images, the original-size button comes back so the user can
        // retry.
        mIsJumpToImgAnnotation = false
        sbDownloadProgress.visibility = View.GONE
        if (mFileType == 3) tvOriginPhoto.visibility = View.VISIBLE
    }

    override fun onStartDownload() {
        sbDownloadProgress.visibility = View.VISIBLE
        tvOriginPhoto.visibility = View.GONE
    }

    override fun onProgress(progress: Int) {
        // Progress may arrive from a worker thread, so the bar is updated on the UI thread.
        runOnUiThread { sbDownloadProgress.progress = progress }
    }

    /**
     * Dismisses the loading dialog and drops the reference; it runs from onDestroy after
     * super.onDestroy.
     */
    private fun close() {
        if (loadingDialog!=null){
            loadingDialog!!.dismiss()
            loadingDialog=null
        }
    }

    override fun loadRes(urls: String, file_type: Int, transform_status: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        close()
    }
}
