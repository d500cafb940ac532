/*
 * Binds each UploadDao to an item_resource row showing its name, upload state and a cancel or
 * delete button in the sliding strip, and forwards taps to one OnSlideBtnClickLister with the row
 * position. State 1 shows cancel; states 0 and 2 show delete, with a failure message for 2 and no
 * state text for 0. On each bind a progress callback is also registered with the upload singleton
 * under the item's identifier; it runs on the UI thread and fills the bar and percentage text from
 * the item's current progress.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseRecyclerAdapter;
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder;
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUpload;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDao;
import com.branevia.futureclassroom.utils.StringUtil;
import com.branevia.futureclassroom.widget.CustomLevelProgress;

import java.util.List;
import java.util.Objects;

/**
 * @desc 文件传输上传列表展示
 */
public class FileUploadAdapter extends BaseRecyclerAdapter<UploadDao> {
    private Context mContext;

    /**
     * The context must be an Activity, since progress callbacks cast it to post their work to the
     * UI thread.
     */
    public FileUploadAdapter(Context context, List<UploadDao> data) {
        super(context, data, R.layout.item_resource);
        mContext = context;
    }

    @Override
    protected void onBindData(BaseRecyclerViewHolder holder, UploadDao data, int position) {
        TextView tvDelete = holder.getView(R.id.tvDelete);
        TextView tvCancel = holder.getView(R.id.tvCancelTop);
        TextView tvUploadState = holder.getView(R.id.tvUploadState);
        TextView tvResourcePersonalName = holder.getView(R.id.tvResourcePersonalName);
        tvResourcePersonalName.setVisibility(View.GONE);
        LinearLayout llSlideBtn = holder.getView(R.id.llSlideBtn);
        ViewGroup.LayoutParams layoutParams = llSlideBtn.getLayoutParams();
        layoutParams.width = StringUtil.dip2px(mContext, 95);
        llSlideBtn.setLayoutParams(layoutParams);
        TextView tvResourceName = holder.getView(R.id.tvResourceNameOne);
        tvResourceName.setText(data.getName());
        CustomLevelProgress cpUpLoadProgress = holder.getView(R.id.cpUpLoadProgress);
        tvUploadState.setVisibility(View.VISIBLE);
        // The bar stays hidden after each bind until a progress callback for this row arrives.
        cpUpLoadProgress.setVisibility(View.GONE);
        // 1: 上传中, 2: 上传失败, 0: 上传完成
        if (data.getUploadState() == 1) {
            // While uploading, delete is hidden so the only action offered is cancel.
            tvDelete.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(R.string.resource_cancel);
            tvCancel.setOnClickListener(v -> {
                if (mOnSlideBtnClickLister != null) {
                    mOnSlideBtnClickLister.onCancelClick(v, position);
                }
            });
        } else {
            if (data.getUploadState() == 2) {
                tvUploadState.setVisibility(View.VISIBLE);
                tvUploadState.setText(mContext.getString(R.string.file_upload_fail));
                tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.colorUploadFailText));
            } else if (data.getUploadState() == 0) {
                // A finished upload shows no state text, only the name and the delete button.
                tvUploadState.setVisibility(View.GONE);
            }
            // Failed and finished rows, and any other non-uploading state, get the delete button
            // with a handler that reads the listener at tap time.
            tvCancel.setVisibility(View.GONE);
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(v -> {
                if (mOnSlideBtnClickLister != null) {
                    mOnSlideBtnClickLister.onDeleteClick(v, position);
                }
            });
        }
        // Registers a progress callback for this identifier on every bind. The callback ignores
        // its argument and reads progress from the bound item.
        // The holder remembers which item it is bound to; callbacks for other items are skipped.
        tvUploadState.setTag(data.getIdentifier());
        // The lambda holds this bind's views and item, so when the row is rebound for another
        // identifier the tag changes and older callbacks return early.
        RetrofitUpload.Companion.get().addListener(data.getIdentifier(), value -> {
            ((Activity)mContext).runOnUiThread(() -> {
                if (!Objects.equals(tvUploadState.getTag(), data.getIdentifier())) {
                    return;
                }
                cpUpLoadProgress.setVisibility(View.VISIBLE);
                cpUpLoadProgress.setEnable(false);
                // The progress number is formatted into the string resource and a percent sign is
                // appended, so progress 30 ends in 30%.
                String text = mContext.getString(R.string.file_upload_with_number, data.getProgress()) + "%";

                tvUploadState.setText(text);
                tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.colorUploadingText));
                cpUpLoadProgress.setProgress(data.getProgress());
                tvCancel.setText(R.string.resource_cancel);
            });
        });
    }

    /**
     * Receives taps from the slide buttons with the tapped view and the row position captured at
     * bind time.
     */
    public interface OnSlideBtnClickLister {
        void onDeleteClick(View v, int postion);

        void onCancelClick(View v, int position);
    }

    /**
     * Null until the setter runs; taps are ignored while it is null.
     */
    private OnSlideBtnClickLister mOnSlideBtnClickLister;

    /**
     * Replaces any earlier listener; existing rows use it too, since their handlers read the field
     * on each tap.
     */
    public void setOnSlideBtnClickLister(OnSlideBtnClickLister onSlideBtnClickLister) {
        mOnSlideBtnClickLister = onSlideBtnClickLister;
    }
}
