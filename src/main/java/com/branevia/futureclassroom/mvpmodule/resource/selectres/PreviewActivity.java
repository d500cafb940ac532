/*
 * Shows a swipeable preview of a media list in which the user can toggle items into a numbered
 * selection, pick original or compressed upload, and queue the selection for upload. Callers go
 * through openActivity, which hands both lists over in static fields that init claims and then
 * clears. The page listener and the serial-number button keep each Media's serial number (0 when
 * unselected, 1..n in pick order) in step with mSelectImages, which the bottom strip adapter also
 * displays. The send button checks the network, the upload queue and video sizes, queues the files
 * with RetrofitUpload, and finish reports is_confirm and is_origin back to the caller.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseActivity;
import com.branevia.futureclassroom.base.IBasePresenter;
import com.branevia.futureclassroom.global.Config;
import com.branevia.futureclassroom.global.GlobalAppBean;
import com.branevia.futureclassroom.mvpmodule.greendao.utils.UploadDaoUtil;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.entry.Media;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.model.ImageModel;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.utils.VersionUtils;
import com.branevia.futureclassroom.mvpmodule.resource.selectres.view.MyViewPager;
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUpload;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDao;
import com.branevia.futureclassroom.utils.ButtonUtil;
import com.branevia.futureclassroom.utils.FileUtil;
import com.branevia.futureclassroom.utils.StringUtil;
import com.branevia.futureclassroom.utils.ToastUtil;
import com.branevia.futureclassroom.widget.ClsRoomHintDialog;
import com.branevia.futureclassroom.widget.RecycleViewDivider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PreviewActivity extends BaseActivity<IBasePresenter> {
    private MyViewPager vpImage;
    private RecyclerView rvBottomImage;
    private ArrayList<Media> mImages;
    private ArrayList<Media> mSelectImages;
    /**
     * Becomes true only once the send button has passed every check; finish returns it to the
     * caller.
     */
    private boolean isConfirm = false;
    private boolean isBtnJump = false;
    private TextView tvPreviewSend;
    private TextView tvSerialNumber;
    private CheckBox cbOriginPhoto;
    private PreviewBottomImageAdapter mPreviewBottomImageAdapter;
    private int mMaxCount;
    /**
     * Index of the page now shown in vpImage; the serial-number button acts on mImages at this
     * index.
     */
    private int currentPosition = 0;
    private boolean isOrigin = false;
    /**
     * Kept in a field so init can invoke onPageSelected directly for the first page.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Handoff slots filled by openActivity and emptied by init, so openActivity must run before
     * each launch for the lists to arrive.
     */
    private static ArrayList<Media> tempImages;
    private static ArrayList<Media> tempSelectImages;

    /**
     * The lists are not put in the Intent; the activity later works on these same list objects and
     * mutates their Media entries. It is started for result with request code 16.
     */
    public static void openActivity(Activity mContext, ArrayList<Media> images, ArrayList<Media> selectImages,
                                    boolean isSingle, int selectCount, int position, boolean isOriginPhoto, boolean isPreviewBtnJump) {
        tempImages = images;
        tempSelectImages = selectImages;
        Intent intent = new Intent(mContext, PreviewActivity.class);
        intent.putExtra("max_select_count", selectCount);
        intent.putExtra("is_single", isSingle);
        intent.putExtra("position", position);
        intent.putExtra("is_origin", isOriginPhoto);
        intent.putExtra("is_preview_btn_jump", isPreviewBtnJump);
        mContext.startActivityForResult(intent, 16);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected IBasePresenter createPresent() {
        return null;
    }

    @Override
    public void init() {
        if (VersionUtils.isAndroidP()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 设置刘海区显示模式为短边模式
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        Intent intent = getIntent();
        mMaxCount = intent.getIntExtra("max_select_count", 0);
        isOrigin = intent.getBooleanExtra("is_origin", false);
        isBtnJump = intent.getBooleanExtra("is_preview_btn_jump", false);
        // The caller's lists are used as is, not copied; the selection falls back to an empty list
        // when none was passed.
        mImages = tempImages;
        tempImages = null;
        mSelectImages = tempSelectImages != null ? tempSelectImages : new ArrayList<>();
        tempSelectImages = null;

        initView();

        initListener();

        // initBottomImage must run before any onPageSelected call, because that listener uses
        // mPreviewBottomImageAdapter; setCurrentItem is therefore only called after both setups.
        initViewPager();

        initBottomImage();

        int position = intent.getIntExtra("position", 0);
        vpImage.setCurrentItem(position);
        // Moving a ViewPager to the item it is already on fires no onPageSelected, so page 0 is
        // selected by hand; the count check keeps mImages.get(0) off an empty list.
        if (position == 0 && vpImage.getAdapter().getCount() > 0) {
            mPageChangeListener.onPageSelected(0);
        }
    }

    private void initView() {
        vpImage = findViewById(R.id.vp_image);
        rvBottomImage = findViewById(R.id.recyclerBottomBar);
        tvPreviewSend = findViewById(R.id.tvPreviewSend);
        tvSerialNumber = findViewById(R.id.tvSerialNumber);
        cbOriginPhoto = findViewById(R.id.cbOriginPhoto);

        findViewById(R.id.vEmpty).setVisibility(View.GONE);
        //选中预览界面的原图复选框
        cbOriginPhoto.setChecked(isOrigin);
        //判断已选文件显示数量
        if (mSelectImages != null && mSelectImages.size() > 0) {
            // With 3 items selected the label reads the send string followed by "(3)"; with none
            // the button starts disabled.
            String sendStr = String.format("%s(%d)", getString(R.string.select_res_send), mSelectImages.size());
            tvPreviewSend.setText(sendStr);
        } else {
            tvPreviewSend.setEnabled(false);
        }
    }

    private void initListener() {
        //返回键
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        //选择
        tvSerialNumber.setOnClickListener(v -> {
            if (mSelectImages == null) {
                mSelectImages = new ArrayList<>();
            }
            //媒体个数已经达到最大值
            if (mMaxCount == mSelectImages.size() && !tvSerialNumber.isSelected()) {
                ToastUtil.show(R.string.select_most_media_count);
                return;
            }
            Media image = mImages.get(currentPosition);
            // Serial 0 means unselected. A new pick gets size + 1, so with two items chosen it
            // becomes number 3.
            if (image.getSerialNumber() == 0) {
                tvSerialNumber.setSelected(true);
                tvPreviewSend.setEnabled(true);
                int s = mSelectImages.size() + 1;
                image.setSerialNumber(s);
                tvSerialNumber.setText(String.valueOf(s));
                mSelectImages.add(image);
            } else {
                tvSerialNumber.setSelected(false);
                tvSerialNumber.setText("");
                sortSerialNumber(image);
                tvPreviewSend.setEnabled(!mSelectImages.isEmpty());
            }
            // The strip adapter holds mSelectImages itself, so this refresh shows the add or
            // removal.
            mPreviewBottomImageAdapter.notifyDataSetChanged();
        });
        //原图选择框
        cbOriginPhoto.setOnCheckedChangeListener((buttonView, isChecked) -> isOrigin = isChecked);
        //确认
        tvPreviewSend.setOnClickListener(v -> {
            // Repeat taps inside the interval given to ButtonUtil are ignored, so one tap cannot
            // queue the files twice.
            if (ButtonUtil.isFastDoubleClick(tvPreviewSend.getId(), 3000L)){
                return ;
            }
            if(!GlobalAppBean.INSTANCE.isNetConnect()){
                ToastUtil.show(R.string.net_null_network_for_req);
                return;
            }
            // Three or more upload records in state 1 block the send with a hint dialog.
            List<UploadDao> uploadDaos = UploadDaoUtil.getInstance().queryUploadDaoByState(1);
            if(uploadDaos != null && uploadDaos.size()>=3){
                dialogHint(getString(R.string.select_most_upload_count));
                return ;
            }

            if (mSelectImages != null && mSelectImages.size() > 0) {
                for (Media select : mSelectImages) {
                    if(select.getMediaType() == Media.MediaType.VIDEO) {
                        // TWO_G is 2.5 GiB (2.5 × 1024³ bytes). The first larger video stops
                        // the whole send, and the hint names it by serial number.
                        if(FileUtil.INSTANCE.getFileLength(select.getPath()) > Config.Tag.TWO_G){
                            dialogHint(getString(R.string.select_upload_video_most_size, select.getSerialNumber()));
                            return;
                        }
                    }
                }
                // Set before queuing so the result reports a confirmed send even if some images
                // fail to compress below.
                isConfirm = true;
                if(isOrigin){
                    for (Media select : mSelectImages) {
                        RetrofitUpload.Companion.get().addFileToTask(select.getPath(), select.getMimeType());
                    }
                }else{
                    // Without original mode, only non-GIF images are compressed by ImageModel and
                    // the returned path is queued; an empty path shows a toast and skips that one
                    // image while the rest still queue. Videos and GIFs are queued from their own
                    // paths.
                    for (Media select:mSelectImages) {
                        if(select.getMediaType() == Media.MediaType.IMAGE && !select.isGif()){
                            String compressPath = ImageModel.getImageBitmap(this, select.getPath());
                            if(StringUtil.isEmpty(compressPath)){
                                ToastUtil.show("图片："+select.getPath() + getResources().getString(R.string.file_upload_fail));
                            }else{
                                RetrofitUpload.Companion.get().addFileToTask(compressPath, select.getMimeType());
                            }
                        }else{
                            RetrofitUpload.Companion.get().addFileToTask(select.getPath(), select.getMimeType());
                        }
                    }
                }
                // The screen closes once the loop ends, even when some images were skipped.
                finish();
            }else{
                ToastUtil.show(R.string.select_no_res);
            }
        });
    }

    private void dialogHint(String description){
        new ClsRoomHintDialog(this).setDescriptionText(description).setHDenominator(4)
                .setIconGone().show();
    }

    /**
     * Removes the entry that has sImg's serial, resets sImg to 0 and shifts every higher serial
     * down by one, so numbers stay gapless. With serials 1, 2, 3, 4, deselecting 2 leaves 1, 2, 3.
     * The event is posted only here, on removal, not when an item is added.
     */
    private void sortSerialNumber(Media sImg) {
        int serialNumber = sImg.getSerialNumber();
        Iterator<Media> iterator = mSelectImages.iterator();
        while (iterator.hasNext()) {
            Media i = iterator.next();
            if (serialNumber == i.getSerialNumber()) {
                sImg.setSerialNumber(0);
                iterator.remove();
            }
            if (serialNumber < i.getSerialNumber()) {
                i.setSerialNumber(i.getSerialNumber() - 1);
            }
        }
        //通知目录更新
        EventBus.getDefault().post(new PreviewChangeEvent());
    }

    private void initBottomImage() {
        rvBottomImage.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvBottomImage.addItemDecoration(new RecycleViewDivider(this,
                LinearLayoutManager.HORIZONTAL, 0, 19,0,0));
        // With isBtnJump the strip index is used directly as the pager index; otherwise the
        // entry's stored 1-based position minus one gives the page.
        mPreviewBottomImageAdapter = new PreviewBottomImageAdapter(this, mSelectImages, (view, position) -> {
            if (isBtnJump) {
                vpImage.setCurrentItem(position);
            } else {
                vpImage.setCurrentItem(mSelectImages.get(position).getPosition() - 1);
            }
            tvSerialNumber.setSelected(true);
            tvSerialNumber.setText(String.valueOf(mSelectImages.get(position).getSerialNumber()));
        });
        rvBottomImage.setAdapter(mPreviewBottomImageAdapter);
    }


    private void initViewPager() {
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, mImages);
        vpImage.setAdapter(adapter);
        vpImage.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored for the serial-number button, which reads mImages at this index.
                currentPosition = position;
                Media image = mImages.get(position);
                // Stores a 1-based index, so page 0 saves 1; the strip click subtracts one to
                // return to it.
                image.setPosition(position + 1);
                int serialNumber = image.getSerialNumber();
                if (serialNumber == 0) {
                    tvSerialNumber.setSelected(false);
                    tvSerialNumber.setText("");
                } else {
                    // Finds the strip index of the entry with this serial, marks it in the adapter
                    // and stops at the first match.
                    if (mSelectImages != null && mSelectImages.size() > 0) {
                        for (int i = 0; i < mSelectImages.size(); i++) {
                            if (serialNumber == mSelectImages.get(i).getSerialNumber()) {
                                tvSerialNumber.setSelected(true);
                                tvSerialNumber.setText(String.valueOf(mSelectImages.get(i).getSerialNumber()));
                                mPreviewBottomImageAdapter.setSelect(i);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void finish() {
        // Every finish, the back button included, returns result code 18; is_confirm stays false
        // unless a send went through.
        Intent intent = new Intent();
        intent.putExtra("is_confirm", isConfirm);
        intent.putExtra("is_origin", isOrigin);
        setResult(18, intent);
        super.finish();
    }
}
