/*
 * Lets the user pick images and videos from a grid and queue them for upload. init reads the
 * options, loads media on a background thread and puts the list in place on the UI thread. toggle
 * keeps each selected Media's serialNumber equal to its index in mSelectImages plus one.
 * Previewing opens PreviewActivity with these lists, and its result or a PreviewChangeEvent
 * redraws the grid and the bottom bar. send makes all its checks before it adds any file to
 * RetrofitUpload, then returns RESULT_OK. A camera tile can add a new photo at the top of the
 * grid.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.IBasePresenter
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.mvpmodule.greendao.utils.UploadDaoUtil
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Image
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Media
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Video
import com.branevia.futureclassroom.mvpmodule.resource.selectres.model.ImageModel
import com.branevia.futureclassroom.mvpmodule.resource.selectres.utils.VersionUtils
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUpload
import com.branevia.futureclassroom.utils.ButtonUtil
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.ClsRoomHintDialog
import java.io.File
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 图片/视频选择页：网格列出媒体库中的图片和视频，点右上角序号选中，点图片进入 PreviewActivity 预览；
 * 发送时与预览页的发送相同：检查后把选中的文件加入上传任务（RetrofitUpload）。
 */
class ImageSelectorActivity : BaseActivity<IBasePresenter>() {
    /**
     * All media shown in the grid. It is filled from the loader on the UI thread, and a camera
     * photo is inserted at index 0.
     */
    private val mImages = ArrayList<Media>()
    /**
     * Selected media in selection order. The entry at index i has serialNumber i + 1, and this
     * same list is handed to PreviewActivity.
     */
    private val mSelectImages = ArrayList<Media>()
    private var mUseCamera = true
    private var mIsSingle = false
    private var mCanPreview = true
    /**
     * A value of 0 or less means no limit, since toggle checks the limit only when mMaxCount > 0.
     */
    private var mMaxCount = 0
    /**
     * While this is false, send compresses each non-GIF image before upload.
     */
    private var mIsOrigin = false
    /**
     * Only the last file handed to the camera app. It is read back in onActivityResult, and only
     * from memory.
     */
    private var mCameraFile: File? = null

    private lateinit var tvSend: TextView
    private lateinit var tvPreview: TextView
    private lateinit var cbOrigin: CheckBox
    private lateinit var mAdapter: MediaAdapter

    override fun getLayoutId() = R.layout.resource_activity_image_selector

    override fun createPresent(): IBasePresenter = throw UnsupportedOperationException("no presenter")

    override fun init() {
        // The defaults match the Builder fields in ImageSelector.
        mUseCamera = intent.getBooleanExtra(ImageSelector.USE_CAMERA, true)
        mIsSingle = intent.getBooleanExtra(ImageSelector.IS_SINGLE, false)
        mCanPreview = intent.getBooleanExtra(ImageSelector.CAN_PREVIEW, true)
        mMaxCount = intent.getIntExtra(ImageSelector.MAX_SELECT_COUNT, 0)
        // Registered before any view is wired, and unregistered in onDestroy.
        EventBus.getDefault().register(this)

        tvSend = findViewById(R.id.resource_sel_send)
        tvPreview = findViewById(R.id.resource_sel_preview)
        cbOrigin = findViewById(R.id.resource_sel_origin)
        findViewById<View>(R.id.resource_sel_back).setOnClickListener { finish() }
        // updateBottomBar sets isChecked back from mIsOrigin with the same value, so the two stay
        // equal without looping.
        cbOrigin.setOnCheckedChangeListener { _, isChecked -> mIsOrigin = isChecked }
        tvPreview.setOnClickListener {
            if (mSelectImages.isNotEmpty()) {
                // The paged list is a copy of the selection, starting at index 0, so it stays
                // fixed while mSelectImages changes during preview.
                PreviewActivity.openActivity(this, ArrayList(mSelectImages), mSelectImages, mIsSingle,
                    mMaxCount, 0, mIsOrigin, true)
            }
        }
        tvSend.setOnClickListener { send() }

        val grid = findViewById<RecyclerView>(R.id.resource_sel_grid)
        grid.layoutManager = GridLayoutManager(this, 4)
        mAdapter = MediaAdapter()
        grid.adapter = mAdapter
        // Runs before the media arrive, so send and preview start disabled.
        updateBottomBar()
        // The media query runs off the main thread, and the list is replaced on the UI thread.
        thread {
            val list = ImageModel.loadMedia(applicationContext, true)
            runOnUiThread {
                mImages.clear()
                mImages.addAll(list)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /** 选中或取消 media；取消时后面的序号依次前移 */
    private fun toggle(media: Media) {
        // serialNumber 0 means not selected.
        if (media.serialNumber == 0) {
            // In single mode the previous choice is cleared first, so the limit check below then
            // sees an empty list.
            if (mIsSingle && mSelectImages.isNotEmpty()) {
                mSelectImages[0].serialNumber = 0
                mSelectImages.clear()
            }
            // For example, with mMaxCount 9 and nine already chosen, a tenth tap only shows the
            // toast.
            if (mMaxCount > 0 && mSelectImages.size >= mMaxCount) {
                ToastUtil.show(R.string.select_most_media_count)
                return
            }
            mSelectImages.add(media)
            media.serialNumber = mSelectImages.size
        } else {
            // Removal closes the gap. With A=1, B=2 and C=3, removing B leaves A=1 and C=2.
            val removed = media.serialNumber
            mSelectImages.remove(media)
            media.serialNumber = 0
            for (m in mSelectImages) {
                if (m.serialNumber > removed) m.serialNumber = m.serialNumber - 1
            }
        }
        mAdapter.notifyDataSetChanged()
        updateBottomBar()
    }

    private fun updateBottomBar() {
        tvSend.isEnabled = mSelectImages.isNotEmpty()
        tvPreview.isEnabled = mSelectImages.isNotEmpty()
        // With three chosen, the label reads as the send text followed by (3).
        tvSend.text = if (mSelectImages.isEmpty()) getString(R.string.select_res_send)
        else String.format("%s(%d)", getString(R.string.select_res_send), mSelectImages.size)
        cbOrigin.isChecked = mIsOrigin
    }

    /** 与 PreviewActivity 的发送相同的检查与上传 */
    private fun send() {
        // A second tap on send within 3000 ms is ignored.
        if (ButtonUtil.isFastDoubleClick(tvSend.id, 3000L)) return
        if (!GlobalAppBean.isNetConnect) {
            ToastUtil.show(R.string.net_null_network_for_req)
            return
        }
        // If three or more upload records already have state 1, the send is refused with a dialog.
        val uploading = UploadDaoUtil.getInstance().queryUploadDaoByState(1)
        if (uploading != null && uploading.size >= 3) {
            dialogHint(getString(R.string.select_most_upload_count))
            return
        }
        if (mSelectImages.isEmpty()) {
            ToastUtil.show(R.string.select_no_res)
            return
        }
        for (select in mSelectImages) {
            // One video above Config.Tag.TWO_G stops the whole send, and the dialog names that
            // video's serial number.
            if (select.mediaType == Media.MediaType.VIDEO && FileUtil.getFileLength(select.path) > Config.Tag.TWO_G) {
                dialogHint(getString(R.string.select_upload_video_most_size, select.serialNumber))
                return
            }
        }
        for (select in mSelectImages) {
            if (!mIsOrigin && select.mediaType == Media.MediaType.IMAGE && !select.isGif) {
                val compressPath = ImageModel.getImageBitmap(this, select.path)
                // A failed compression only shows a toast for that image; the other files are
                // still queued, and the result is still RESULT_OK.
                if (StringUtil.isEmpty(compressPath)) {
                    ToastUtil.show("图片：" + select.path + getString(R.string.file_upload_fail))
                } else {
                    RetrofitUpload.get().addFileToTask(compressPath, select.mimeType)
                }
            } else {
                RetrofitUpload.get().addFileToTask(select.path, select.mimeType)
            }
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun dialogHint(description: String) {
        ClsRoomHintDialog(this).setDescriptionText(description).setHDenominator(4).setIconGone().show()
    }

    private fun takePhoto() {
        // The photo goes to a camera folder in the disk cache, named by the current time in
        // milliseconds.
        val dir = File(FileUtil.getDiskCacheDir(this, "camera"))
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
        mCameraFile = file
        // getUriForFile needs a FileProvider declared with the authority packageName.fileprovider
        // and throws if there is none.
        val uri: Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // If no app handles the capture intent, nothing is started and mCameraFile stays set.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_CAMERA)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the preview result code set by PreviewActivity is handled here.
        if (requestCode == REQUEST_PREVIEW && resultCode == PREVIEW_RESULT) {
            // 预览页已发送则选择页一起关闭
            if (data != null && data.getBooleanExtra("is_confirm", false)) {
                finish()
                return
            }
            // With no data, or no is_origin extra, mIsOrigin keeps its value.
            mIsOrigin = data?.getBooleanExtra("is_origin", mIsOrigin) ?: mIsOrigin
            mAdapter.notifyDataSetChanged()
            updateBottomBar()
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // With no remembered file nothing is added, and a file the camera did not write is
            // skipped.
            val file = mCameraFile ?: return
            if (file.exists()) {
                val image = Image(file.path, file.length(), file.name, "image/jpeg", Uri.fromFile(file))
                // Inserted first so that it shows right after the camera tile. toggle then selects
                // it and redraws, but at the limit it stays in the grid unselected.
                mImages.add(0, image)
                toggle(image)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PreviewChangeEvent) {
        // Redraws from the current serial numbers and selection on the main thread.
        mAdapter.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private inner class MediaHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView = view.findViewById(R.id.resource_sel_item_image)
        val tvNumber: TextView = view.findViewById(R.id.resource_sel_item_number)
        val tvDuration: TextView = view.findViewById(R.id.resource_sel_item_duration)
    }

    private inner class MediaAdapter : RecyclerView.Adapter<MediaHolder>() {
        /**
         * The camera tile takes grid position 0 when mUseCamera is true.
         */
        private val offset get() = if (mUseCamera) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MediaHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.resource_item_select_media, parent, false)
        )

        override fun getItemCount() = mImages.size + offset

        override fun onBindViewHolder(holder: MediaHolder, position: Int) {
            // The camera tile reuses tvDuration for its label. Each branch sets the visibility of
            // both text views because holders are recycled.
            if (mUseCamera && position == 0) {
                holder.ivImage.setImageResource(R.drawable.resource_select_camera)
                holder.tvNumber.visibility = View.GONE
                holder.tvDuration.visibility = View.VISIBLE
                holder.tvDuration.setText(R.string.resource_select_camera)
                holder.itemView.setOnClickListener { takePhoto() }
                return
            }
            // For example, with the camera tile shown, grid position 5 is mImages[4].
            val index = position - offset
            val media = mImages[index]
            val source: Any? = if (VersionUtils.isAndroidQ() && media is Image && media.uri != null) media.uri else media.path
            Glide.with(this@ImageSelectorActivity).load(source).into(holder.ivImage)
            holder.tvNumber.visibility = View.VISIBLE
            // The selected state marks chosen items, and the number shown is their order of
            // selection.
            holder.tvNumber.isSelected = media.serialNumber != 0
            holder.tvNumber.text = if (media.serialNumber == 0) "" else media.serialNumber.toString()
            holder.tvNumber.setOnClickListener { toggle(media) }
            if (media is Video) {
                holder.tvDuration.visibility = View.VISIBLE
                // duration is read as milliseconds: 125000 gives 125 seconds, shown as 02:05.
                val seconds = media.duration / 1000
                holder.tvDuration.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
            } else {
                holder.tvDuration.visibility = View.GONE
            }
            // Tapping the image opens a preview of every item at this index, while tapping the
            // number always toggles it.
            holder.itemView.setOnClickListener {
                if (mCanPreview) {
                    PreviewActivity.openActivity(this@ImageSelectorActivity, mImages, mSelectImages,
                        mIsSingle, mMaxCount, index, mIsOrigin, false)
                } else {
                    toggle(media)
                }
            }
        }
    }

    companion object {
        /** PreviewActivity.openActivity 的请求码与它 finish 时的结果码 */
        private const val REQUEST_PREVIEW = 16
        private const val PREVIEW_RESULT = 18
        /**
         * Request code for takePhoto. Only a RESULT_OK answer adds the photo.
         */
        private const val REQUEST_CAMERA = 17
    }
}
