/*
 * Binds each string of a bottom menu list to the tvItemName text view of whatever item layout the
 * caller passes in; the base adapter handles inflation and the view holders.
 */
package com.branevia.futureclassroom.mvpmodule.resource;

import android.content.Context;
import android.widget.TextView;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseRecyclerAdapter;
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder;

import java.util.List;

/**
 * 底部菜单  Recycler 适配器
 */
public class BottomMenuAdapter extends BaseRecyclerAdapter<String> {

    public BottomMenuAdapter(Context context, List<String> data, int itemResource) {
        super(context, data, itemResource);
    }

    @Override
    protected void onBindData(BaseRecyclerViewHolder holder, String s, int position) {
        TextView tvItemName = (TextView) holder.getView(R.id.tvItemName);

        tvItemName.setText(s);
    }
}
