/*
 * Shows ResourceBean rows, and mIndex picks between two behaviours. At 0 a row shows the
 * uploader's name and a narrow slide area without delete, and a passworded file asks for its key
 * when it has not been opened in the last 30 minutes. At any other index a row offers a two-step
 * delete. Both kinds of row have a pin toggle. A select mode tracks chosen ids in selectedData,
 * which exists only between showSelect and closeSelect, and reports counts through
 * OnSelectListener. Clicking a row calls jump, which opens a screen chosen by the file type.
 */
package com.branevia.futureclassroom.mvpmodule.resource;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseRecyclerAdapter;
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder;
import com.branevia.futureclassroom.cache.SPCache;
import com.branevia.futureclassroom.global.GlobalAppBean;
import com.branevia.futureclassroom.global.GlobalData;
import com.branevia.futureclassroom.mvpmodule.bean.CommonPwd;
import com.branevia.futureclassroom.mvpmodule.permission.PermissionHelper;
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean;
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice.ResourceMediaPlayerActivity;
import com.branevia.futureclassroom.mvpmodule.resource.openfile.ui.OpenForOtherAppActivity;
import com.branevia.futureclassroom.mvpmodule.resource.openfile.ui.OpenPhotoActivity;
import com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.VideoPlayerActivity;
import com.branevia.futureclassroom.utils.StringUtil;
import com.branevia.futureclassroom.utils.ToastUtil;
import com.branevia.futureclassroom.widget.CheckableImageButton;
import com.branevia.futureclassroom.widget.SecretKeyDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 自定义资源库Recycler适配器
 */
public class ResourceAdapter extends BaseRecyclerAdapter<ResourceBean> {
    /**
     * Set once at construction. Value 0 selects the first row behaviour; any other value selects
     * the deletable one.
     */
    private int mIndex = 0;

    private Context mContext; //Java 对应资源文件的获取需要
    private OnDeleteClickLister mDeleteClickListener;
    private boolean isSelectMode = false; // 是否处于选择模式

    /**
     * Ids of the selected resources. Null outside select mode, so select and getSelectedData are
     * only meaningful after showSelect.
     */
    private ArrayList<Integer> selectedData;
    private OnSelectListener mOnSelectListener;

    public ResourceAdapter(Context context, List<ResourceBean> data, int index) {
        super(context, data, R.layout.item_resource);
        mIndex = index;
        mContext = context;
    }

    @Override
    public void setData(List<ResourceBean> data) {
        // Recounts after a data change, because selected ids that are missing from the new list no
        // longer count towards the totals.
        super.setData(data);
        checkChangesAndNotify();
    }


    @Override
    protected void onBindData(BaseRecyclerViewHolder holder, ResourceBean bean, int i) {
        TextView tvDelete = (TextView) holder.getView(R.id.tvDelete);
        TextView tvCancelTop = (TextView) holder.getView(R.id.tvCancelTop);
        CheckableImageButton selectCB = (CheckableImageButton) holder.getView(R.id.cbSelectItem);

        if (isSelectMode) {
            selectCB.setVisibility(View.VISIBLE);
            selectCB.setChecked(selectedData.contains(bean.getId()));
            // The checked state is flipped here by the code, then the id is added or removed to
            // match.
            selectCB.setOnClickListener(v -> {
                selectCB.setChecked(!selectCB.isChecked());
                if (selectCB.isChecked()) {
                    selectedData.add(bean.getId());
                } else {
                    // The cast to Integer makes List.remove(Object) remove by value; an int
                    // argument would remove by index.
                    selectedData.remove((Integer) bean.getId());
                }
                // Only the listener is told; the rows are not rebound.
                checkChangesAndNotify();
            });
        } else {
            selectCB.setVisibility(View.GONE);
            // Rows are recycled, so a click handler left from select mode must be cleared.
            selectCB.setOnClickListener(null);
        }


        // A name "notes" with postfix "pdf" shows "notes.pdf"; an empty postfix shows the name
        // alone.
        String fileTip;
        if (TextUtils.isEmpty(bean.getPostfix())) {
            fileTip = bean.getName();
        } else {
            fileTip = bean.getName() + "." + bean.getPostfix();
        }
        TextView tvResourceName = (TextView) holder.getView(R.id.tvResourceNameOne);
        tvResourceName.setText(fileTip);

        TextView tvTwo = (TextView) holder.getView(R.id.tvResourceNameTwo);

        if (!StringUtil.isEmpty(bean.getCategory())) {
            tvTwo.setVisibility(View.VISIBLE);
            tvTwo.setText(bean.getCategory());
        } else {
            tvTwo.setVisibility(View.GONE);
        }

        if (mIndex == 0) {
            ((TextView) holder.getView(R.id.tvResourcePersonalName)).setText(bean.getU_name());
            LinearLayout llSlideBtn = (LinearLayout) holder.getView(R.id.llSlideBtn);
            ViewGroup.LayoutParams lp = llSlideBtn.getLayoutParams();
            // At index 0 the slide area is sized for the pin button only (95dp), and delete is
            // hidden.
            lp.width = StringUtil.dip2px(mContext, 95);
            llSlideBtn.setLayoutParams(lp);
            tvDelete.setVisibility(View.GONE);
        } else {
            // When the row scrolls back to scrollX 0, it returns to the first delete stage: the
            // pin button is shown again and the text goes back to plain delete.
            holder.itemView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollX == 0) {
                        tvCancelTop.setVisibility(View.VISIBLE);
                        tvDelete.setText(R.string.resource_delete);
                    }
                }
            });
            // Reset on every bind, because a recycled row may still be showing the confirm stage.
            tvCancelTop.setVisibility(View.VISIBLE);
            tvDelete.setText(R.string.resource_delete);
            // First tap (pin button visible): widens the slide area to 190dp, hides pin and shows
            // the confirm text. Second tap (pin hidden): calls onDeleteClick. With no listener
            // set, neither stage happens.
            tvDelete.setOnClickListener(v -> {
                if (mDeleteClickListener != null) {
                    if (tvCancelTop.getVisibility() == View.GONE) {
                        mDeleteClickListener.onDeleteClick(v, i);
                    } else {
                        LinearLayout llSlideBtn = (LinearLayout) holder.getView(R.id.llSlideBtn);
                        ViewGroup.LayoutParams lp = llSlideBtn.getLayoutParams();
                        lp.width = StringUtil.dip2px(mContext, 190);
                        llSlideBtn.setLayoutParams(lp);
                        tvCancelTop.setVisibility(View.GONE);
                        tvDelete.setText(R.string.resource_sure_delete);
                    }
                }
            });
        }

        // Type 1 files whose transform status is not 1 get a status hint, matching jump, which
        // refuses to open them until the status is 1.
        if (bean.getFile_type() == 1 && bean.getTransform_status() != 1) {
            holder.getView(R.id.tvTransformStatus).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tvTransformStatus).setVisibility(View.GONE);
        }
        if (bean.isPersonalTop()) {
            holder.getView(R.id.ivEndIcon).setVisibility(View.VISIBLE);
            tvCancelTop.setText(R.string.resource_cancel_top);
        } else {
            holder.getView(R.id.ivEndIcon).setVisibility(View.GONE);
            tvCancelTop.setText(R.string.resource_top);
        }
        tvCancelTop.setOnClickListener(v -> {
            if (mDeleteClickListener != null) {
                mDeleteClickListener.onOperationTopClick(v, bean, i);
            }
        });


        // The row opens only when both storage permissions are held. At index 0, a passworded
        // resource asks for its key when more than 30 minutes (1,800,000 ms) have passed since the
        // time stored under "RESOURCE_<id>".
        holder.itemView.setOnClickListener(v -> {
            if (PermissionHelper.INSTANCE.isHasPermissions((Activity) mContext,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    })) {
                if (mIndex == 0) {
                    // The timestamp is written only after a correct key, so opening the same file
                    // again within 30 minutes skips the dialog.
                    long lastOperate = SPCache.Companion.getInstance().getLong("RESOURCE_" + bean.getId());
                    if (System.currentTimeMillis() - lastOperate > 30 * 60 * 1000 && bean.getHave_password()) {
                        CommonPwd pwd = new CommonPwd(bean.getPassword(), bean.getHave_password());
                        new SecretKeyDialog(mContext, pwd, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                jump(bean);
                                // The timestamp is stored after jump, in this dialog callback
                                // only; passwordless resources never record one.
                                SPCache.Companion.getInstance().putLong("RESOURCE_" + bean.getId(), System.currentTimeMillis());
                                return null;
                            }
                        }).show();
                    } else {
                        jump(bean);
                    }
                } else {
                    jump(bean);
                }
            }
        });
    }

    /**
     * Picks the target screen by file type. Types 1 and 3 go to the photo viewer, type 1 only once
     * transformed. Types 4 and 8 go to the external-app opener. Type 5 goes to the media player,
     * which also receives the whole list. Type 6 needs a network and plays paths ending in mp4 or
     * MP4 in the built-in player. Any other type does nothing.
     */
    final void jump(ResourceBean bean) {
        switch (bean.getFile_type()) {
            case 1:
                if (bean.getTransform_status() == 1) {
                    Intent pictureIntent = new Intent(mContext, OpenPhotoActivity.class);
                    setIntent(pictureIntent, bean);
                    pictureIntent.putExtra("index", mIndex);
                    pictureIntent.putExtra("personalTopId", bean.getPersonaltop_id()); //置顶文件的id
                    mContext.startActivity(pictureIntent);
                } else {
                    // 文件没有转换完成
                    ToastUtil.show(R.string.resource_transforming_hint);
                }
                break;
            case 3:
                Intent pictureIntent = new Intent(mContext, OpenPhotoActivity.class);
                setIntent(pictureIntent, bean);
                pictureIntent.putExtra("index", mIndex);
                pictureIntent.putExtra("personalTopId", bean.getPersonaltop_id()); //置顶文件的id
                pictureIntent.putExtra("filePicture", bean.getPicture());
                mContext.startActivity(pictureIntent);
                break;
            case 4:
            case 8:
                Intent intent = new Intent(mContext, OpenForOtherAppActivity.class);
                setIntent(intent, bean);
                mContext.startActivity(intent);
                break;
            case 5:
                Intent intent1 = new Intent(mContext, ResourceMediaPlayerActivity.class);

                String data = JSON.toJSONString(bean);
                // The full current list is sent as JSON along with the clicked item, so the player
                // receives every row, not only this one.
                String listData = JSON.toJSONString(mData);
                intent1.putExtra("data", data);
                intent1.putExtra("listData", listData);
                intent1.putExtra("index", mIndex);
                mContext.startActivity(intent1);
                break;
            case 6:
                if (!GlobalAppBean.INSTANCE.isNetConnect()) {
                    ToastUtil.show(R.string.net_null_network_for_req);
                } else {
                    // mp4 文件用内置播放器播放，其它用外部应用打开
                    String filePath = bean.getPath();
                    // Only the exact endings "mp4" and "MP4" match; other casings and other
                    // formats go to the external opener.
                    if (filePath.endsWith("mp4") || filePath.endsWith("MP4")) {
                        String videoUrl = "http://" + GlobalData.INSTANCE.getCURRENT_LOGIN_SERVER_IP() + filePath;
                        Intent vIntent = new Intent(mContext, VideoPlayerActivity.class);
                        vIntent.putExtra("video_type", 1);
                        vIntent.putExtra("video_play_url", videoUrl);
                        vIntent.putExtra("video_screen_url", videoUrl);
                        vIntent.putExtra("video_name", bean.getName());
                        vIntent.putExtra("video_picture", bean.getU_avatar_path());
                        vIntent.putExtra("data", JSON.toJSONString(bean));
                        mContext.startActivity(vIntent);
                    } else {
                        Intent intent2 = new Intent(mContext, OpenForOtherAppActivity.class);
                        setIntent(intent2, bean);
                        mContext.startActivity(intent2);
                    }
                }
                break;
        }
    }

    /**
     * Counts the shown items whose ids are selected. selectAll is true only for a non-empty list
     * in which every item is selected: 3 items with 2 selected gives (2, false), and an empty list
     * gives (0, false). Does nothing without a listener or outside select mode.
     */
    private void checkChangesAndNotify() {
        if (mOnSelectListener != null && selectedData != null) {
            boolean selectAll = !mData.isEmpty();

            int selectCount = 0;
            for (ResourceBean bean : mData) {
                if (selectedData.contains(bean.getId())) {
                    selectCount++;
                } else {
                    selectAll = false;
                }
            }

            mOnSelectListener.onSelect(selectCount, selectAll);
        }

    }

    /**
     * The extras shared by the photo viewer and the external-app opener.
     */
    private void setIntent(Intent intent, ResourceBean bean) {
        intent.putExtra("fileId", bean.getId());
        intent.putExtra("postfix", bean.getPostfix());
        intent.putExtra("fileSize", bean.getFilesize());
        intent.putExtra("fileName", bean.getName());
        intent.putExtra("fileType", bean.getFile_type());
        intent.putExtra("path", bean.getPath());
    }

    public void setOnDeleteClickListener(OnDeleteClickLister onDeleteClickLister) {
        this.mDeleteClickListener = onDeleteClickLister;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    /**
     * Starts with a fresh empty list, so any earlier selection is dropped.
     */
    public void showSelect() {
        isSelectMode = true;
        selectedData = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void closeSelect() {
        isSelectMode = false;
        selectedData = null;
        notifyDataSetChanged();
    }

    /**
     * Selecting adds each missing id without making duplicates; deselecting clears them all. The
     * rows are rebound, but onSelect is not called here.
     */
    public void select(boolean select) {
        if (select) {
            for (ResourceBean bean : mData) {
                if (!selectedData.contains(bean.getId())) {
                    selectedData.add(bean.getId());
                }
            }
        } else {
            selectedData.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, and null outside select mode.
     */
    public List<Integer> getSelectedData() {
        return selectedData;
    }

    /**
     * onOperationTopClick gets the bean so the receiver can read its current pin state.
     */
    public interface OnDeleteClickLister {

        void onDeleteClick(View view, int position);

        void onOperationTopClick(View view, ResourceBean bean, int position);
    }

    public interface OnSelectListener {
        void onSelect(int selectCount, boolean selectAll);
    }


}
