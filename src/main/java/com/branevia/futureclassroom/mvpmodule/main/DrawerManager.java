/*
 * Runs the end-side filter drawer of the hosting activity: it builds a resource-type grid inside
 * the drawer, fills it with filter lists, and turns the selections into query parameters for the
 * resource list of the current tab. Filter clicks arrive through OnFilterClick, which joins the
 * selected ids of the clicked group into a comma string, stores them in ResourceLiveData's
 * parameters for mFragmentIndex and triggers a refresh. Closing the drawer empties and locks it,
 * so initData must run again to rebuild the grid before the next open.
 */
package com.branevia.futureclassroom.mvpmodule.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.mvpmodule.resource.FilterTypeAdapter;
import com.branevia.futureclassroom.mvpmodule.resource.ResourceLiveData;
import com.branevia.futureclassroom.mvpmodule.resource.bean.FilterTypeBean;
import com.branevia.futureclassroom.utils.RecyclerViewUtil;
import com.branevia.futureclassroom.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：滑动栏管理者
 */

public class DrawerManager implements FilterTypeAdapter.OnFilterClickLister {

    /**
     * Last lists handed to the adapters; getFilterSelect reads their selection flags and reset
     * clears them.
     */
    private List<FilterTypeBean> mGradeTypeList;
    private List<FilterTypeBean> mSubjectTypeList;
    private List<FilterTypeBean> mFileTypeList;

    /**
     * May stay null; every call on it is guarded.
     */
    private OnFilterClickLister mLister;
    private Activity activity;
    private DrawerLayout drawerLayout;
    /**
     * Only initData puts into this map, always under key 2, so it holds at most that one adapter.
     */
    private Map<Integer, FilterTypeAdapter> mFilterTypeAdapterList = new HashMap<>();//年级，学科，资源类型ADAPTER
    private LinearLayout mLlRecyclerContain;
    private int mFragmentIndex = 0;//0代表publicFragment,1代表mineFragment

    /**
     * initData runs here, so the activity's layout must already be set and contain drawerMain,
     * llRecyclerContain and both filter buttons.
     */
    public DrawerManager(Activity context, int fragmentIndex) {
        this.activity = context;
        mFragmentIndex = fragmentIndex;
        initData();
    }

    /**
     * Rebuilds the resource-type grid and replaces the key 2 adapter. Each call adds a drawer
     * listener, which removes itself once the drawer closes.
     */
    public void initData() {
        drawerLayout = activity.findViewById(R.id.drawerMain);
        mLlRecyclerContain = activity.findViewById(R.id.llRecyclerContain);
        mLlRecyclerContain.removeAllViews();
        BarViewClick barViewClick = new BarViewClick();
        activity.findViewById(R.id.tvResetFilter).setOnClickListener(barViewClick);
        activity.findViewById(R.id.tvSureFilter).setOnClickListener(barViewClick);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.widget_common_recyclerview, null);
        ((TextView) contentView.findViewById(R.id.tvTitle)).setText(R.string.resource_type);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler);
        // Starts empty; items appear only after setMineData or setPublicData.
        FilterTypeAdapter filterTypeAdapter = new FilterTypeAdapter(activity, new ArrayList<>(), 2);
        mFilterTypeAdapterList.put(2, filterTypeAdapter);
        filterTypeAdapter.setOnFilterClickLister(this);
        RecyclerViewUtil.INSTANCE.initRvGrid(recyclerView, activity, 3);
        recyclerView.setAdapter(filterTypeAdapter);
        mLlRecyclerContain.addView(contentView);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                //解锁drawerLayout 允许侧滑
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                //清空筛选列表并锁定drawerLayout 禁止侧滑打开
                mLlRecyclerContain.removeAllViews();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerLayout.removeDrawerListener(this);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }


    @Override
    public void OnFilterClick(View view, int position, int titleIndex) {
        // Only the clicked group's string is filled, so every click writes empty strings for the
        // other two parameters. Example: a click in group 2 with ids 3 and 7 selected gives
        // fileType "3,7", empty grade and subject ids, and onFilter(true).
        String strGradeId = "";
        String strSubjectId = "";
        String strFileType = "";

        switch (titleIndex) {
            case 0:
                strGradeId = getFilterSelect(mGradeTypeList);
                break;
            case 1:
                strSubjectId = getFilterSelect(mSubjectTypeList);
                break;
            case 2:
                strFileType = getFilterSelect(mFileTypeList);
                break;
        }
        if (mLister != null) {
            mLister.onFilter(!TextUtils.isEmpty(strFileType));
        }
        ResourceLiveData.getParamsBean(mFragmentIndex).setGradeId(strGradeId);
        ResourceLiveData.getParamsBean(mFragmentIndex).setFileType(strFileType);
        ResourceLiveData.getParamsBean(mFragmentIndex).setSubjectId(strSubjectId);
        ResourceLiveData.refresh(mFragmentIndex, true, false);
    }

    public void setMineData(List<FilterTypeBean> typeList) {
        // A null or empty list changes nothing, leaving the previous list shown.
        if (typeList == null || typeList.size() <= 0 || mFilterTypeAdapterList.size() <= 0)
            return;
        FilterTypeAdapter typeAdapter = mFilterTypeAdapterList.get(2);
        if (typeAdapter != null) {
            mFileTypeList = typeList;
            typeAdapter.setData(typeList);
        }
    }

    public void setPublicData(List<FilterTypeBean> gradeList, List<FilterTypeBean> subjectList, List<FilterTypeBean> fileTypeList) {
        if (mFilterTypeAdapterList.size() <= 0) {
            return;
        }

        // Since the map only holds key 2, only the file-type branch runs, and the grade and
        // subject lists are not stored here.
        for (Map.Entry<Integer, FilterTypeAdapter> entry : mFilterTypeAdapterList.entrySet()) {
            if (entry.getKey() == 0) {
                mGradeTypeList = gradeList;
                entry.getValue().setData(gradeList);
            } else if (entry.getKey() == 1) {
                mSubjectTypeList = subjectList;
                entry.getValue().setData(subjectList);
            } else if (entry.getKey() == 2) {
                mFileTypeList = fileTypeList;
                entry.getValue().setData(fileTypeList);
            }
        }
    }


    /**
     * Clears hasSelect on the stored beans, then hands the same lists back to the adapters; grade
     * and subject are cleared only for the public tab, index 0.
     */
    public void reset(int fragmentIndex) {
        mFragmentIndex = fragmentIndex;
        if (mFileTypeList != null && mFileTypeList.size() > 0) {
            for (FilterTypeBean typeBean : mFileTypeList) {
                typeBean.setHasSelect(false);
            }
        }
        if (mFragmentIndex == 0) {
            if (mGradeTypeList != null && mGradeTypeList.size() > 0) {
                for (FilterTypeBean typeBean : mGradeTypeList) {
                    typeBean.setHasSelect(false);
                }
            }
            if (mSubjectTypeList != null && mSubjectTypeList.size() > 0) {
                for (FilterTypeBean typeBean : mSubjectTypeList) {
                    typeBean.setHasSelect(false);
                }
            }
            setPublicData(mGradeTypeList, mSubjectTypeList, mFileTypeList);
        } else {
            setMineData(mFileTypeList);
        }
    }

    /**
     * Appends each selected id followed by a comma, then drops the last comma: ids 3 and 7 give
     * "3,7," and then "3,7". With no selection, or a null or empty list, the result is the empty
     * string.
     */
    private String getFilterSelect(List<FilterTypeBean> typeList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (typeList != null && typeList.size() > 0) {
            for (FilterTypeBean typeBean : typeList) {
                if (typeBean.getHasSelect()) {
                    stringBuilder.append(typeBean.getId());
                    stringBuilder.append(",");
                }
            }
            if (!StringUtil.isEmpty(stringBuilder.toString())) {
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
            }
        }
        return stringBuilder.toString();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void open() {
        if (drawerLayout != null) {
            // Posting defers openDrawer to the view's message queue, so it runs after work already
            // queued on the UI thread, such as a pending layout.
            drawerLayout.post(() -> drawerLayout.openDrawer(Gravity.END));
        }
    }

    private class BarViewClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Reset notifies the listener first, clears every selection, then refreshes the
                // list through the two-argument refresh.
                case R.id.tvResetFilter:
                    if (mLister != null) {
                        mLister.onReset();
                    }
                    reset(mFragmentIndex);
                    ResourceLiveData.refresh(mFragmentIndex, true);
                    break;
                case R.id.tvSureFilter:
                    // Closing fires onDrawerClosed, which empties and locks the drawer; the
                    // parameters already set by filter clicks stay in place.
                    drawerLayout.closeDrawer(Gravity.END);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Host callbacks: onReset after the reset button, onFilter after each filter click, with true
     * when any file type is selected.
     */
    public interface OnFilterClickLister {
        void onReset();

        void onFilter(boolean isFileFilter);
    }

    public void setOnFilterClickLister(OnFilterClickLister onFilterClickLister) {
        this.mLister = onFilterClickLister;
    }
}
