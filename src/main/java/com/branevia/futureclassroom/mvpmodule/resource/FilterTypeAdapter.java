/*
 * Shows a list of FilterTypeBean entries as checkboxes and writes each checkbox's state back into
 * its bean. It reports clicks through a listener that also receives this adapter's filter type, so
 * one listener can serve several filter lists.
 */
package com.branevia.futureclassroom.mvpmodule.resource;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseRecyclerAdapter;
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder;
import com.branevia.futureclassroom.mvpmodule.resource.bean.FilterTypeBean;

import java.util.List;

public class FilterTypeAdapter extends BaseRecyclerAdapter<FilterTypeBean> {

    /**
     * Fixed at construction and passed to every click callback so the listener can tell which list
     * the click came from.
     */
    private int mFilterType = 0;// 筛选的类型
    private OnFilterClickLister mOnFilterClickListener;

    public FilterTypeAdapter(Context context, List<FilterTypeBean> data,int filterType) {
        super(context, data, R.layout.item_filter_type);
        mFilterType = filterType;
    }

    public int getFilterType(){

        return mFilterType;
    }

    @Override
    public void setData(List<FilterTypeBean> data) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // up on the next rebind.
        this.mData = data;
        notifyDataSetChanged();
    }


    @Override
    protected void onBindData(BaseRecyclerViewHolder holder, FilterTypeBean bean,  int i) {

        CheckBox checkBox = (CheckBox) holder.getView(R.id.cbFilterType);

        checkBox.setChecked(bean.getHasSelect());

        checkBox.setText(bean.getName());

        // A CheckBox toggles itself before its click listener runs, so isChecked() already holds
        // the new state that is saved into the bean.
        checkBox.setOnClickListener(v -> {
            bean.setHasSelect(checkBox.isChecked());
            if(mOnFilterClickListener!=null){
                mOnFilterClickListener.OnFilterClick(v,i,mFilterType);
            }

        });

    }

    public void setOnFilterClickLister(OnFilterClickLister filterClickListener){

        mOnFilterClickListener = filterClickListener ;
    }


    public interface OnFilterClickLister{
        void OnFilterClick(View view, int position, int filter_type);
    }
}
