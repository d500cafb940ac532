/*
 * Binds each DownloadDao in a list to an item_resource row, showing its full file name, a state
 * line and either a cancel or a delete button in the sliding button strip. A row counts as
 * actively downloading only when its state is 1 and the download singleton still holds a callback
 * for its id; then the progress bar, percentage text and cancel are shown. Every other row hides
 * the bar and cancel and takes the delete branch. Taps are forwarded to one OnSlideBtnClickLister,
 * set through the setter, together with the row position.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseRecyclerAdapter;
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder;
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao;
import com.branevia.futureclassroom.net.retrofit.download.RetrofitDownload;
import com.branevia.futureclassroom.utils.StringUtil;
import com.branevia.futureclassroom.widget.CustomLevelProgress;

import java.util.List;

/**
 * @desc 文件传输下载列表展示
 */
public class FileDownloadAdapter extends BaseRecyclerAdapter<DownloadDao> {
    /**
     * Kept to look up strings and colors and to convert dp sizes while binding.
     */
    private Context mContext;

    public FileDownloadAdapter(Context context, List<DownloadDao> data) {
        super(context, data, R.layout.item_resource);
        mContext = context;
    }

    /**
     * Visibility of the bar, cancel and state views is set on both branches because rows are
     * recycled and would otherwise keep another item's look.
     */
    @Override
    protected void onBindData(BaseRecyclerViewHolder holder, DownloadDao data, int position) {
        TextView tvDelete = holder.getView(R.id.tvDelete);
        TextView tvCancel = holder.getView(R.id.tvCancelTop);
        TextView tvUploadState = holder.getView(R.id.tvUploadState);
        TextView tvResourcePersonalName = holder.getView(R.id.tvResourcePersonalName);
        tvResourcePersonalName.setVisibility(View.GONE);
        LinearLayout llSlideBtn = holder.getView(R.id.llSlideBtn);
        ViewGroup.LayoutParams layoutParams = llSlideBtn.getLayoutParams();
        // Fixes the button strip at 95 dp, converted to pixels for this device, on every bind.
        layoutParams.width = StringUtil.dip2px(mContext, 95);
        llSlideBtn.setLayoutParams(layoutParams);
        TextView tvResourceName = holder.getView(R.id.tvResourceNameOne);
        // Joins name and suffix with a dot, so name report and suffix pdf show as report.pdf.
        tvResourceName.setText(data.getName()+"."+data.getSuffix());
        CustomLevelProgress cpUpLoadProgress = holder.getView(R.id.cpUpLoadProgress);
        tvUploadState.setVisibility(View.VISIBLE);
         /* 如果存在添加回调Listener，即表示正在下载，展示取消 */
        if (data.getDownloadState() == 1 && RetrofitDownload.Companion.getInstance().containListener(data.getId())) {
            cpUpLoadProgress.setEnable(false);
            cpUpLoadProgress.setVisibility(View.VISIBLE);
            // The label is followed by the progress number and a percent sign, so progress 40 ends
            // in 40%.
            String text = mContext.getString(R.string.open_other_app_download)+data.getProgress() + "%";
            tvUploadState.setText(text);
            tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.colorUploadingText));
            cpUpLoadProgress.setProgress(data.getProgress());
            tvCancel.setText(R.string.resource_cancel);
            tvCancel.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.GONE);
            // The position is the one captured at bind time; the listener field is read only when
            // tapped, so a listener set later still receives the tap.
            tvCancel.setOnClickListener(v -> {
                if (mOnSlideBtnClickLister != null) {
                    mOnSlideBtnClickLister.onCancelClick(v, position);
                }
            });
        } else {
            // A state other than 0, 1 or 2 changes neither the state text nor the delete button,
            // so they keep what this recycled row last showed.
            cpUpLoadProgress.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            // 2: 下载失败, 1: 下载中但无回调, 0: 下载完成
            if (data.getDownloadState() == 2 || data.getDownloadState() == 1) {
                tvUploadState.setVisibility(View.VISIBLE);
                tvUploadState.setText(mContext.getString(R.string.file_download_fail));
                tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.colorUploadFailText));
                tvDelete.setVisibility(View.VISIBLE);
            } else if (data.getDownloadState() == 0) {
                tvUploadState.setText(R.string.finish);
                tvUploadState.setTextColor(ContextCompat.getColor(mContext, R.color.colorResourceNameOne));
                tvDelete.setVisibility(View.VISIBLE);
            }
            // The delete handler is attached for every non-downloading state. The button is made
            // visible for failed and finished states.
            tvDelete.setOnClickListener(v -> {
                if (mOnSlideBtnClickLister != null) {
                    mOnSlideBtnClickLister.onDeleteClick(v, position);
                }
            });
        }
    }

    /**
     * Receives taps from the slide buttons with the tapped view and the row position.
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
     * Replaces any earlier listener; rows already bound use the new one because their click
     * handlers read this field at tap time.
     */
    public void setOnSlideBtnClickLister(OnSlideBtnClickLister onSlideBtnClickLister) {
        mOnSlideBtnClickLister = onSlideBtnClickLister;
    }
}
