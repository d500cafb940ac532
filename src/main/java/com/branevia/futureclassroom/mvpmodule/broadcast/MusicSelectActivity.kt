/*
 * Lets the user pick music files from a media library grouped into categories and returns the
 * picks to the calling fragment. A fragment calls open with any earlier picks. init then wires two
 * lists: tapping a category in the left list fills the music list with that category's children.
 * The music adapter's selectedData holds the selection, and the count label, the dialog and the
 * confirm button all read it. Confirming puts selectedData into the result under MUSICS_LIST with
 * RESULT_OK. The library is fetched once at the end of init, with a loading dialog shown first and
 * closed half a second after the request ends.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.IBasePresenter
import com.branevia.futureclassroom.mvpmodule.broadcast.adapter.MusicClassificationAdapter
import com.branevia.futureclassroom.mvpmodule.broadcast.adapter.MusicsAdapter
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper

class MusicSelectActivity : BaseActivity<IBasePresenter>() {

    companion object {

        const val MUSICS_LIST_REQUEST_CODE = 101

        const val MUSICS_LIST = "musicsList"

        private const val SELECTED_MUSICS_LIST = "selectedMusicsList"

        /**
         * Starts the screen for a result with code 101, so the caller's onActivityResult must
         * check MUSICS_LIST_REQUEST_CODE. A null list is passed through and is later treated the
         * same as an empty one.
         */
        fun open(fragment: Fragment, selectedMusics: ArrayList<MediaLibData.Data.Children>?) {
            val intent = Intent(fragment.context, MusicSelectActivity::class.java)
            intent.putParcelableArrayListExtra(SELECTED_MUSICS_LIST, selectedMusics)
            fragment.startActivityForResult(intent, MUSICS_LIST_REQUEST_CODE)
        }

    }

    lateinit var musicClassificationAdapter: MusicClassificationAdapter

    lateinit var musicsAdapter: MusicsAdapter

    @Suppress("UNCHECKED_CAST")
    override fun init() {


        findViewById<TextView>(R.id.tv_title).text = "选择音乐"
        findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            finish()
        }

        showLoadingDialog(this, "加载中...")

        // Picks from an earlier visit, read back so they start out selected.
        val selectedMusics = intent?.getParcelableArrayListExtra<MediaLibData.Data.Children>(SELECTED_MUSICS_LIST)

        findViewById<RecyclerView>(R.id.rv_classification).apply {
            layoutManager = LinearLayoutManager(this@MusicSelectActivity)
        }
        findViewById<RecyclerView>(R.id.rv_musics).apply {
            layoutManager = LinearLayoutManager(this@MusicSelectActivity)
        }

        // The callback reads musicsAdapter when it runs rather than when it is created, which
        // works because it can only fire after this assignment has finished.
        musicsAdapter = MusicsAdapter { updateSelectedCount(musicsAdapter.selectedData.size) }
        // A non-empty list from the caller becomes the selection itself. With null or empty input
        // the count starts at 0, which also disables the confirm button.
        if (selectedMusics != null && selectedMusics.isNotEmpty()) {
            musicsAdapter.selectedData = selectedMusics
            updateSelectedCount(musicsAdapter.selectedData.size)
        } else {
            updateSelectedCount(0)
        }
        // Each category tap replaces the whole music list. When the category has no children, the
        // list is hidden and an empty-state icon is shown, picked by night mode.
        musicClassificationAdapter = MusicClassificationAdapter {
            musicsAdapter.update(it.children)
            val itemCount = musicsAdapter.itemCount
            findViewById<RecyclerView>(R.id.rv_musics).visibility = if (itemCount > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.empty_text).visibility = if (itemCount == 0) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.empty_icon).visibility = if (itemCount == 0) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.empty_icon).setImageResource(if (itemCount == 0) if (SettingActivity.NIGHT_MODE == 0) R.mipmap.ziyuan_image_zanwu_defalut else R.mipmap.ziyuan_image_zanwu_defalut_night else return@MusicClassificationAdapter)
        }
        findViewById<RecyclerView>(R.id.rv_classification).apply {
            adapter = musicClassificationAdapter
        }
        findViewById<RecyclerView>(R.id.rv_musics).apply {
            adapter = musicsAdapter
        }

        findViewById<TextView>(R.id.tv_selected_count).setOnClickListener {

            // With nothing selected, tapping the label opens no dialog.
            if (musicsAdapter.selectedData.size == 0) return@setOnClickListener


            // The three callbacks remove one pick, confirm by clicking the confirm button so the
            // same result path is used, and clear all picks. Each removal refreshes the count so
            // the label and button stay in step.
            SelectedMusicsDialog(this@MusicSelectActivity, {
                musicsAdapter.notifyCanceledSelect(it)
                updateSelectedCount(musicsAdapter.selectedData.size)
            }, {
                findViewById<TextView>(R.id.btn_determine).performClick()
            }, {
                musicsAdapter.notifyCanceledAllSelect()
                updateSelectedCount(musicsAdapter.selectedData.size)
            }).show(musicsAdapter.selectedData)

        }

        findViewById<TextView>(R.id.btn_determine).setOnClickListener {
            val intent = Intent()
            intent.putParcelableArrayListExtra(MUSICS_LIST, musicsAdapter.selectedData)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        getMusicLibData()
    }

    /**
     * Every selection change must go through here, since a count of 0 is what disables confirm.
     */
    fun updateSelectedCount(count: Int) {
        findViewById<TextView>(R.id.tv_selected_count).text = "已选择${count}个音乐文件"
        findViewById<TextView>(R.id.btn_determine).isEnabled = count != 0
    }

    override fun initStatusTransparent() {
        setStatusTransparent(SettingActivity.NIGHT_MODE == 0)
    }

    override fun getLayoutId() = R.layout.activity_music_select

    override fun createPresent(): IBasePresenter = TODO("Not yet implemented")

    private fun getMusicLibData() {
        Retrofit.API.getMediaLibData().compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<MediaLibData>() {
                    override fun onSuccess(result: MediaLibData) {
                        // Copies each category's name onto its children so every item still
                        // carries its group once it is in the flat selection.
                        result.data.forEach {
                            it.children.forEach { child ->
                                child.groupName = it.name
                            }
                        }
                        musicClassificationAdapter.update(result.data)
                        // Closing is delayed by 500 ms. onFinish posts the same close, so the
                        // dialog is also dismissed when the request fails.
                        Handler(Looper.getMainLooper()).postDelayed({
                            closeLoadingDialog()
                        }, 500)
                    }

                    override fun onFinish(isSuccess: Boolean) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            closeLoadingDialog()
                        }, 500)
                    }
                })
    }


}
