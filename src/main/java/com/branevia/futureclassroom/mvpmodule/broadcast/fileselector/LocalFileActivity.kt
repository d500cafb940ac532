/*
 * Lets the user pick one local file with a given extension. init reads the extension from the
 * intent and then runs scan over external storage on an IO thread. The result fills files on the
 * main thread, and FileAdapter reads files to draw the rows. The empty-state text shows a
 * searching message during the scan and the no-file message after it. Tapping a row calls select,
 * which returns that one FileItem and closes the screen.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fileselector

import android.content.Intent
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.IBasePresenter
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.bean.FileItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale

/**
 * 本地文件选择：列出手机存储中扩展名为 intent 的 "fileType"（mp3 / txt）的文件，
 * 点选一个后以结果码 200 返回，"file" 为所选文件的列表。
 */
class LocalFileActivity : BaseActivity<IBasePresenter>() {

    companion object {
        const val RESULT_CODE_FILE = 200
        const val EXTRA_FILE_TYPE = "fileType"
        const val EXTRA_FILE = "file"

        /**
         * 目录最大深度，避免遍历过深
         */
        private const val MAX_DEPTH = 8
    }

    /**
     * The scan callback replaces the contents and FileAdapter reads them; both run on the main
     * thread.
     */
    private val files = ArrayList<FileItem>()

    override fun getLayoutId(): Int = R.layout.broadcast_activity_local_file

    /**
     * The screen has no presenter logic, so it gets a stub whose isViewAttach always reports true.
     */
    override fun createPresent(): IBasePresenter = object : IBasePresenter {
        override fun detachView() {}
        override fun isViewAttach(): Boolean = true
    }

    override fun init() {
        // Defaults to mp3 when the extra is missing. The suffix given to scan is "." plus this
        // value, so "txt" becomes ".txt".
        val fileType = intent.getStringExtra(EXTRA_FILE_TYPE) ?: "mp3"
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.broadcast_select_local_file, fileType)
        findViewById<ImageView>(R.id.iv_exit).setOnClickListener { finish() }

        val rv = findViewById<RecyclerView>(R.id.broadcast_rv_files)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = FileAdapter()

        val empty = findViewById<TextView>(R.id.broadcast_tv_empty)
        empty.setText(R.string.broadcast_searching_files)
        // A walk over all of storage can take long, so it runs on Schedulers.io, and only the
        // finished list comes back to the main thread to update the views.
        addDisposable(
            Observable.fromCallable { scan(Environment.getExternalStorageDirectory(), ".$fileType") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    files.clear()
                    files.addAll(list)
                    rv.adapter?.notifyDataSetChanged()
                    // The text is switched from searching to no-file before the visibility is
                    // decided, so an empty list always shows the right message.
                    empty.setText(R.string.broadcast_no_local_file)
                    empty.visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
                }, {
                    // On a scan error only the text changes; files stays empty.
                    empty.setText(R.string.broadcast_no_local_file)
                })
        )
    }

    /**
     * Walks the tree depth-first and skips hidden entries whose names start with ".". It goes into
     * folders only while depth is below MAX_DEPTH, so folders nested up to eight levels below root
     * are listed. It keeps files whose lower-cased name ends with suffix, so "Song.MP3" matches
     * ".mp3". The results are sorted by lower-cased name, so "b.mp3" comes before "C.mp3".
     */
    private fun scan(root: File?, suffix: String): List<FileItem> {
        val result = ArrayList<FileItem>()
        fun walk(dir: File, depth: Int) {
            // listFiles returns null for a folder that cannot be read, and that folder is then
            // skipped without error.
            val children = dir.listFiles() ?: return
            for (f in children) {
                if (f.name.startsWith(".")) continue
                if (f.isDirectory) {
                    if (depth < MAX_DEPTH) walk(f, depth + 1)
                } else if (f.name.lowercase(Locale.ROOT).endsWith(suffix)) {
                    result.add(FileItem(f.name, f.absolutePath))
                }
            }
        }
        if (root != null && root.isDirectory) walk(root, 0)
        result.sortBy { it.name.lowercase(Locale.ROOT) }
        return result
    }

    private fun select(item: FileItem) {
        val data = Intent()
        // Stored as a Parcelable list with a single entry, which FileItem supports through its
        // CREATOR.
        data.putParcelableArrayListExtra(EXTRA_FILE, arrayListOf(item))
        setResult(RESULT_CODE_FILE, data)
        finish()
    }

    private inner class FileAdapter : RecyclerView.Adapter<FileAdapter.Holder>() {

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.broadcast_tv_file_name)
            val path: TextView = itemView.findViewById(R.id.broadcast_tv_file_path)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.broadcast_item_local_file, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = files[position]
            holder.name.text = item.name
            holder.path.text = item.path
            // The listener captures the item bound to this row, so a click returns the file that
            // the row was showing.
            holder.itemView.setOnClickListener { select(item) }
        }

        override fun getItemCount(): Int = files.size
    }
}
