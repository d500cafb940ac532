/*
 * Adapter for a strip of Media thumbnails in which one item is highlighted. Each bound row shows
 * either a check background for the selected index or a bar colour that depends on
 * SettingActivity.NIGHT_MODE. The row then loads an image, or a video thumbnail, with Glide. A tap
 * reports the position to the click listener, moves the highlight there and rebinds every row.
 * setSelect moves the highlight from outside in the same way.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseRecyclerAdapter
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder
import com.branevia.futureclassroom.mvpmodule.interfaces.IAdapterClickListener
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Image
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Media
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Video
import com.branevia.futureclassroom.mvpmodule.resource.selectres.utils.VersionUtils
import com.branevia.futureclassroom.utils.FileUtil

class PreviewBottomImageAdapter(
    context: Context, private var mDataList: List<Media>,
    private var mIAdapterClickListener: IAdapterClickListener
) : BaseRecyclerAdapter<Media>(context, mDataList, R.layout.adapter_image) {
    /**
     * Index of the highlighted item, so the first item is highlighted until a tap or setSelect
     * changes it.
     */
    private var mSelectPosition:Int = 0
    /**
     * Fixed once in init and used by every bind to choose how thumbnails are addressed.
     */
    private val isAndroidQ:Boolean
    override fun getItemCount(): Int {
        // The count comes from the list passed to the constructor.
        return mDataList.size
    }

    override fun onBindData(viewHolder: BaseRecyclerViewHolder?, bean: Media?, position: Int) {
        val imageView = viewHolder!!.getView(R.id.iv_image) as ImageView
        if (mSelectPosition == position) {
            imageView.setBackground(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.bg_preview_bottom_image_check
                )
            )
        } else {
            // A NIGHT_MODE of 0 takes the day colour, and any other value takes the night colour.
            if (SettingActivity.NIGHT_MODE == 0)
                imageView.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.colorSelectorBottomBarBg
                    )
                )
            else
                imageView.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.colorSelectorBottomBarBg_night
                    )
                )
        }
        // Chooses what Glide loads. An IMAGE on Android Q loads the Image uri, and other IMAGEs
        // load the path. Any other media type is cast to Video and loads its thumbnail path, which
        // is passed through FileUtil.pathAndroid7 on Q.
        val `object`: Comparable<*>? =
            if (Media.MediaType.IMAGE == bean?.mediaType) {
                if (isAndroidQ) {
                    (bean as Image)
                        .uri
                } else {
                    bean!!.path
                }
            } else {
                val video = bean!! as Video
                if (isAndroidQ) FileUtil.pathAndroid7(mContext, video
                    .thumbNailPath) else video.thumbNailPath
            }
        // Skipping the disk cache means each bind decodes the thumbnail again from its source.
        Glide.with(mContext).load(`object`).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(imageView)
        imageView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // The listener is called before the selection moves, with the position captured
                // when this row was bound.
                mIAdapterClickListener.adapterClick(view,position)
                mSelectPosition = position;
                // Rebinding all rows clears the old highlight and draws the new one.
                notifyDataSetChanged();
            }
        })
    }

    public fun setSelect(position:Int) {
        mSelectPosition = position;
        // Same full rebind as a tap, without calling the click listener.
        notifyDataSetChanged();
    }
    init {
        isAndroidQ = VersionUtils.isAndroidQ();
    }
}
