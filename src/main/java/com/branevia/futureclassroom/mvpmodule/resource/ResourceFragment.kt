/*
 * Hosts two child pages, public and mine, in a pager that only the title radio group switches,
 * because swiping is disabled. The plus button opens a popup that either enters a multi-select
 * delete mode or opens a bottom menu for uploading media or files. Select mode hides the tabs and
 * the add button. It asks the hosting MainActivity for a select-all checkbox and a delete view and
 * wires both to the mine page. closeResourceSelectAndDelete reverses each of those steps. Upload
 * progress arrives through uploadState, which shows or hides a count badge.
 */
package com.branevia.futureclassroom.mvpmodule.resource

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseFragment
import com.branevia.futureclassroom.base.BaseRecyclerAdapter
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.permission.PermissionHelper
import com.branevia.futureclassroom.mvpmodule.resource.fileutransmission.FileTransmissionActivity
import com.branevia.futureclassroom.mvpmodule.resource.selectres.ImageSelector
import com.branevia.futureclassroom.utils.IntentUtil
import com.branevia.futureclassroom.utils.KeyBoardUtil
import com.branevia.futureclassroom.widget.BottomMenuDialog
import kotlinx.android.synthetic.main.fragment_resource.*

/**
 * 资源管理
 */
class ResourceFragment : BaseFragment<ResourcePresenter>(), ResourceContract.IResourceView,
    RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    // Pages are kept in pager order: index 0 is the public page and index 1 the mine page, which
    // are the indices setTabSelection uses.
    private val fragmentList: ArrayList<Fragment> = ArrayList()
    private var mFragmentManager: FragmentManager? = null
    private var mResourcePublicFragment: ResourcePublicFragment? = null
    private var mResourceMineFragment: ResourceMineFragment? = null
    private var bottomMenuDialog: BottomMenuDialog? = null
    // True from showResourceSelectAndDelete until closeResourceSelectAndDelete, and public, so it
    // can be read from outside the fragment.
    var isSelectMode = false

    override fun getLayoutId(): Int = R.layout.fragment_resource

    override fun activity(): Activity {
        // Throws a NullPointerException if called while the fragment is not attached to an
        // activity.
        return activity!!
    }

    override fun init() {
        initView()
        initData()
    }

    override fun createPresenter(): ResourcePresenter {
        return ResourcePresenter(this)
    }

    override fun toast(hint: String) {

    }

    private fun initView() {

        // The fragment starts in the public-tab state with the menu bar hidden, matching
        // setTabSelection(0).
        ivExit.visibility = View.GONE
        llMenu.visibility = View.GONE
        // 退出多选模式下的删除、上传按钮
        tvCancelSelect.visibility = View.GONE

        ivAdd.setOnClickListener(this)
        ivUploading.setOnClickListener(this)
        rgTitle.setOnCheckedChangeListener(this)


    }

    private fun initData() {
        mFragmentManager = childFragmentManager
        mResourcePublicFragment = ResourcePublicFragment()
        mResourceMineFragment = ResourceMineFragment()
        fragmentList.add(mResourcePublicFragment!!)
        fragmentList.add(mResourceMineFragment!!)
        val adapter = ResourcePagerAdapter(this, fragmentList)
        vpResourceContent.adapter = adapter
        vpResourceContent.isScrollbarFadingEnabled
        // The limit equals the page count (2), so both pages stay loaded whichever one is showing.
        vpResourceContent.offscreenPageLimit = fragmentList.size
        // Swiping is off, so onCheckedChanged is the only path that changes the page.
        vpResourceContent.isUserInputEnabled = false
    }

    // Maps each title radio button to a pager index; any other id changes no page, but the
    // keyboard is still hidden.
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rbPublicTitle -> {
                setTabSelection(0)
            }
            R.id.rbMineTitle -> {
                setTabSelection(1)
            }
        }
        KeyBoardUtil.hideKeyboard(activity)
    }

    /**
     * 切换不同下标的Fragment
     */
    private fun setTabSelection(index: Int) {
        // The llMenu bar shows only on the mine page (index 1), and its position anchors the popup
        // in showMenuPopupWindow.
        when (index) {
            0 -> {
                llMenu.visibility = View.GONE
            }
            1 -> {
                llMenu.visibility = View.VISIBLE
            }
        }
        // Passing false switches pages without the scroll animation.
        vpResourceContent.setCurrentItem(index, false)
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id falls through with no action.
        when (v?.id) {
            R.id.ivAdd -> {
                showMenuPopupWindow()
            }
            R.id.ivUploading -> {
                IntentUtil.jump(activity, FileTransmissionActivity::class.java)
            }
        }
    }

    private fun showMenuPopupWindow() {
        val content = View.inflate(context, R.layout.dialog_resources_menu, null)
        // measure(0, 0) passes unspecified specs, so the layout's natural size becomes the popup
        // size.
        content.measure(0, 0)
        val width = content.measuredWidth
        val height = content.measuredHeight
        val pw = PopupWindow(content, width, height)
        // A background together with isOutsideTouchable lets a touch outside the popup dismiss it.
        pw.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pw.isOutsideTouchable = true
        // Each menu item dismisses the popup before it opens its next step.
        content.findViewById<View>(R.id.tvSelectFile).setOnClickListener {
            pw.dismiss()
            showResourceSelectAndDelete()
        }
        content.findViewById<View>(R.id.tvUploadFile).setOnClickListener {
            pw.dismiss()
            showUploadFileMenuDialog()
        }

        // 显示在+下方，右对齐
        val xOff = icTitleResource.width - content.measuredWidth - 30
        // With NO_GRAVITY the offsets count from the top-left. The popup's right edge sits 30 px
        // inside the title bar's right edge, e.g. a 1080 px bar and a 300 px popup give xOff 750.
        // Its top sits 30 px below llMenu's bottom, taken from llMenu's y within its parent.
        val yOff = llMenu.y.toInt() + llMenu.measuredHeight + 30
        pw.showAtLocation(llMenu, Gravity.NO_GRAVITY, xOff, yOff)
    }

    private fun showResourceSelectAndDelete() {
        isSelectMode = true

        // 切换 多选模式下的删除、上传按钮
        rgTitle.visibility = View.GONE
        ivAdd.visibility = View.GONE
        tvCancelSelect.visibility = View.VISIBLE
        tv_title.setText(R.string.resource_delete)
        // closeResourceSelectAndDelete undoes every visibility and title change made above.
        tvCancelSelect.setOnClickListener {
            closeResourceSelectAndDelete()
        }
        // MainActivity returns the views by position: index 0 must be a CheckBox for select-all
        // and index 1 the delete control. A host other than MainActivity throws a
        // ClassCastException.
        val views = (activity as MainActivity).showResourceSelectAndDelete()
        //全选
        (views[0] as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // The isPressed check filters out the isChecked changes that onSelect below makes
                // in code, so only a user tap selects or clears every item.
                mResourceMineFragment?.select(isChecked)
                views[1].isEnabled = isChecked
            }
        }
        //删除
        views[1].setOnClickListener {
            // Deletes the current selection on the mine page, then leaves select mode.
            mResourceMineFragment?.confirmDelete()
            closeResourceSelectAndDelete()
        }
        // The mine page reports each change in the selection. Size 0 disables delete, and
        // isSelectAll is mirrored into the checkbox, e.g. 3 of 3 selected checks it.
        mResourceMineFragment?.showResourceSelect(object : ResourceAdapter.OnSelectListener {
            override fun onSelect(size: Int, isSelectAll: Boolean) {
                (views[0] as CheckBox).isChecked = isSelectAll
                views[1].isEnabled = size > 0
            }
        })
    }

    // Restores the normal toolbar and title, asks MainActivity to remove its select controls, and
    // takes the mine page out of selection mode.
    fun closeResourceSelectAndDelete() {
        isSelectMode = false
        rgTitle.visibility = View.VISIBLE
        ivAdd.visibility = View.VISIBLE
        tvCancelSelect.visibility = View.GONE
        tv_title.setText(R.string.resource_toolbar_title)
        (activity as MainActivity).closeResourceSelectAndDelete()
        mResourceMineFragment?.closeResourceSelect()
    }

    /**
     * 上传文件列表
     */
    private fun showUploadFileMenuDialog() {
        // Item order fixes the positions handled in onItemClick: 0 is photo or video and 1 is
        // file.
        val items = ArrayList<String>().apply {
            add(getString(R.string.resource_upload_photo_or_video))
            add(getString(R.string.resource_upload_file))
        }
        // Each call builds a new dialog and replaces the previous reference.
        bottomMenuDialog = BottomMenuDialog(activity!!, items, object :
            BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
                view: View,
                position: Int
            ) {
                when (position) {
                    0 -> {
                        // 申请读写权限
                        val permissionsList = arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        // The picker opens and the dialog closes only when both storage
                        // permissions are granted; otherwise the dialog stays open.
                        if (PermissionHelper.isHasPermissions(activity!!, permissionsList, 0)) {
                            // Allows the camera, multiple selection and preview, capped at 9
                            // items, with the result returned to this fragment under request code
                            // 1111.
                            ImageSelector.builder().useCamera(true).setSingle(false).canPreview(true)
                                .setMaxSelectCount(9).start(this@ResourceFragment, 1111)
                            bottomMenuDialog?.dismiss()
                        }

                    }
                    1 -> {
                        // 申请读写权限
                        val permissionsList = arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        if (PermissionHelper.isHasPermissions(activity!!, permissionsList, 0)) {
                            // 打开文件系统
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            // Accepts any MIME type, limited to openable content.
                            intent.type = "*/*"
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            // Started from the activity, not the fragment, so the result with code
                            // 101 reaches the activity's onActivityResult.
                            activity!!.startActivityForResult(intent, 101)
                            bottomMenuDialog?.dismiss()
                        }

                    }
                }
            }
        })
        bottomMenuDialog?.show()
    }

    // A count above 0 shows it on the badge, e.g. 3 shows "3"; 0 or a negative count hides the
    // badge.
    override fun uploadState(count: Int) {
        if (count > 0) {
            tvUploadingCount.visibility = View.VISIBLE
            tvUploadingCount.text = count.toString()
        } else {
            tvUploadingCount.visibility = View.GONE
        }
    }
}
