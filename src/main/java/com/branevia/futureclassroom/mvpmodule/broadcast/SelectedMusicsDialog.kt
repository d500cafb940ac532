/*
 * Bottom-anchored, full-width dialog that lists the chosen music items and reports changes through
 * three callbacks. The list passed to show is kept by reference in the inner adapter. Cancelling
 * one item or clearing all therefore removes entries from that same list before the matching
 * callback fires. The count label is refreshed after each change, and the dialog closes itself
 * when the list empties or is cleared. Confirming only calls the confirm callback and leaves
 * closing to it.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import kotlinx.android.synthetic.main.popup_selected_musics.*

class SelectedMusicsDialog constructor(
    context: Context,
    val musicCancelListener: (MediaLibData.Data.Children) -> Unit,
    val musicDetermineListener: () -> Unit,
    val musicAllCancelListener: () -> Unit
) : Dialog(context, R.style.UploadDialog) {
    // Created in onCreate, so it exists only after the first show; any use before that fails as
    // uninitialized.
    private lateinit var musicsAdapter: MusicsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置布局
        setContentView(R.layout.popup_selected_musics)
        //设置padding
        window!!.decorView.setPadding(0, 0, 0, 0)
        val params = window!!.attributes
        //设置宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置显示位置
        params.gravity = Gravity.BOTTOM
        // Reassigning attributes is what applies the width, height and gravity changes to the
        // window.
        window!!.attributes = params
        //设置RecyclerView
        rv_selected_musics.layoutManager = LinearLayoutManager(context)
        musicsAdapter = MusicsAdapter { data ->
            musicCancelListener(data)
            // The adapter removes the item before this callback runs, so itemCount is already the
            // new size: with one item left, cancelling it gives 0 and closes the dialog.
            tv_selected_count.text = "已选择${musicsAdapter.itemCount}个音乐文件"
           if(musicsAdapter.itemCount==0){
               dismiss()
           }
        }
        rv_selected_musics.adapter = musicsAdapter

        findViewById<TextView>(R.id.clear_all_selected).setOnClickListener {
            musicsAdapter.clear()
            tv_selected_count.text = "已选择${musicsAdapter.itemCount}个音乐文件"
            musicAllCancelListener()
            dismiss()
        }

        findViewById<TextView>(R.id.btn_determine).setOnClickListener {
            musicDetermineListener()
        }
    }

    // super.show must come first, because on the first call it runs onCreate, which creates
    // musicsAdapter and the views used on the next two lines.
    fun show(data: MutableList<MediaLibData.Data.Children>) {
        super.show()
        musicsAdapter.update(data)
        tv_selected_count.text = "已选择${data.size}个音乐文件"

    }

    private class MusicsAdapter constructor(
        val itemCancelListener: (MediaLibData.Data.Children) -> Unit
    ) :
        RecyclerView.Adapter<MusicsAdapter.ViewHolder>() {
        var data: MutableList<MediaLibData.Data.Children>? = null
            private set

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_popup_musics_item, parent, false)
            )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data!![position]
            holder.itemView.findViewById<TextView>(R.id.tv_music_name).text = item.name
            holder.itemView.findViewById<ImageView>(R.id.tv_cancel).setOnClickListener {
                // Removes the item captured at bind time rather than by position, so the owner is
                // notified with the list already shortened.
                data!!.remove(item)
                itemCancelListener(item)
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int = data?.size ?: 0

        fun update(data: MutableList<MediaLibData.Data.Children>) {
            this.data = data
            notifyDataSetChanged()
        }

        fun clear(){
            data!!.clear()
            notifyDataSetChanged()
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
