/*
 * Binds each VideoListBean to one row of a RecyclerView, showing its title, uploader, grade and
 * subject, thumbnail and pinned state. Taps on the pin button are passed to the listener set
 * through setOnDeleteClickListener. Tapping the row checks the network and then opens
 * VideoPlayerActivity. A password-protected video first shows a SecretKeyDialog unless it was
 * unlocked in the last 30 minutes; the unlock time is kept in SPCache under "VIDEO_" plus the
 * video id.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseRecyclerAdapter;
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder;
import com.branevia.futureclassroom.cache.SPCache;
import com.branevia.futureclassroom.global.GlobalAppBean;
import com.branevia.futureclassroom.mvpmodule.bean.CommonPwd;
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean;
import com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.VideoPlayerActivity;
import com.branevia.futureclassroom.utils.GlideUtil;
import com.branevia.futureclassroom.utils.ToastUtil;
import com.branevia.futureclassroom.widget.SecretKeyDialog;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 视频适配器
 */

public class VideoAdapter extends BaseRecyclerAdapter<VideoListBean> {

    /**
     * Stays null until setOnDeleteClickListener is called, so pin taps before that do nothing.
     */
    private OnDeleteClickLister mDeleteClickListener;
    /**
     * When this is 0, onBindData appends ".mp4" to the title shown in the row.
     */
    private int mIndex=0;
    //上下文
    private Context mContext;
    private VideoPresenter mPresenter = null;

    /**
     * Passes the item_video layout to the base adapter, which inflates it for every row.
     */
    public VideoAdapter(Context context, List<VideoListBean> list, int index,VideoPresenter presenter) {
        super(context, list, R.layout.item_video);
        mIndex=  index;
        mContext = context;
        mPresenter=presenter;
    }

    @Override
    protected void onBindData(BaseRecyclerViewHolder helper, VideoListBean bean, final int position) {

        ImageView videoIcon = (ImageView) helper.getView(R.id.ivVideoIcon);    //video  icon
        TextView cancelTop = (TextView) helper.getView(R.id.tvCancelTop);
        RelativeLayout videoItem = (RelativeLayout) helper.getView(R.id.rl_video_item);
        //设置主题
        TextView tvVideoNameOne = (TextView) helper.getView(R.id.tvVideoNameOne);
        // This text is replaced further down with a ".mp4" suffix when mIndex is 0.
        tvVideoNameOne.setText(bean.getVideo_name());

        //上传者
        TextView tvVideoName = (TextView) helper.getView(R.id.tvVideoPersonalName);
        tvVideoName.setText(bean.getUser_name());

        //年级与科目
        TextView tvResourceNameTwo = (TextView) helper.getView(R.id.tvResourceNameTwo);
        // Both values must be non-empty, for example "Grade 7" and "Math" give "Grade 7 / Math".
        // Otherwise the text is cleared so a recycled row doesn't keep the previous item's label.
        if (!TextUtils.isEmpty(bean.getGrade_name())&&!TextUtils.isEmpty(bean.getSubject_name())){
            tvResourceNameTwo.setText(bean.getGrade_name()+" / "+bean.getSubject_name());
        }else {
            tvResourceNameTwo.setText("");
        }
        // The thumbnail URL is the two strings joined directly, with no separator added.
        String imagePath = bean.getSource_url() + bean.getThumbnail_picture();

        GlideUtil.loadImgPath(mContext, imagePath,videoIcon);

        //设置文件名
        if (mIndex==0){
            TextView videoName = (TextView) helper.getView(R.id.tvVideoNameOne);    //video  name
            videoName.setText(bean.getVideo_name()+".mp4");
        }
        //置顶
        if (bean.isPersonalTop()){
            helper.getView(R.id.iv_at_the_top).setVisibility(View.VISIBLE);
            cancelTop.setText(R.string.resource_cancel_top);
        }else {
            helper.getView(R.id.iv_at_the_top).setVisibility(View.GONE);
            cancelTop.setText(R.string.resource_top);
        }
        cancelTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteClickListener != null) {
                    mDeleteClickListener.onOperationTopClick(v, bean, position);
                }
            }
        });

        videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click only shows a toast, so no dialog or player is opened.
                if (!GlobalAppBean.INSTANCE.isNetConnect()) {
                    ToastUtil.show(R.string.net_null_network_for_req);
                    return;
                }
                // Timestamp of the last unlock of this video, in milliseconds, written only by the
                // dialog callback below.
                long lastPlayTime = SPCache.Companion.getInstance().getLong("VIDEO_" + bean.getId());
                // The threshold is 1*30*60*1000 = 1,800,000 ms, or 30 minutes. A video unlocked 10
                // minutes ago (600,000 ms) goes straight to the player. A video without a password
                // always does.
                if ((System.currentTimeMillis() - lastPlayTime) > 1 * 30 * 60 * 1000
                        && bean.getHave_password()) {
                    CommonPwd commonPwd =
                            new CommonPwd(bean.getPassword(), bean.getHave_password());
                    // The callback builds the same intent as the direct branch, starts the player
                    // and then stores the current time, which opens the 30-minute window that
                    // skips the dialog.
                    SecretKeyDialog secretKeyDialog = new SecretKeyDialog(
                            mContext,
                            commonPwd, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            Intent videoIntent = new Intent(mContext, VideoPlayerActivity.class);
                            videoIntent.putExtra("video_type", 0);
                            videoIntent.putExtra("video_id", bean.getId());
                            // The play URL and the screen URL both take the RTMP URL. The whole
                            // bean also travels as fastjson text under "data".
                            videoIntent.putExtra("video_play_url", bean.getRtmp_url());
                            videoIntent.putExtra("video_screen_url", bean.getRtmp_url());
                            videoIntent.putExtra("video_name", bean.getVideo_name());
                            videoIntent.putExtra("video_picture", bean.getThumbnail_picture());
                            videoIntent.putExtra("data", JSON.toJSONString(bean));
                            mContext.startActivity(videoIntent);
                            SPCache.Companion.getInstance().putLong("VIDEO_" + bean.getId(), System.currentTimeMillis());
                            return null;
                        }
                    }
                    );
                    secretKeyDialog.show();
                } else {
                    // Playback without the dialog writes no timestamp, so the 30-minute window
                    // starts only after an unlock through the dialog.
                    Intent videoIntent = new Intent(mContext, VideoPlayerActivity.class);
                    videoIntent.putExtra("video_type", 0);
                    videoIntent.putExtra("video_id", bean.getId());
                    videoIntent.putExtra("video_play_url", bean.getRtmp_url());
                    videoIntent.putExtra("video_screen_url", bean.getRtmp_url());
                    videoIntent.putExtra("video_name", bean.getVideo_name());
                    videoIntent.putExtra("video_picture", bean.getThumbnail_picture());
                    videoIntent.putExtra("data", JSON.toJSONString(bean));
                    mContext.startActivity(videoIntent);
                }
            }
        });

    }


    public void setOnDeleteClickListener(OnDeleteClickLister deleteClickListener) {
        mDeleteClickListener = deleteClickListener;
    }

    /**
     * The row's pin button calls only onOperationTopClick, with the clicked view, the bound bean
     * and the adapter position.
     */
    public interface OnDeleteClickLister {
        void onDeleteClick(View view, int position);
        void onOperationTopClick(View v,VideoListBean bean,int position);
    }
}
