/*
 * Recycler adapter that shows each string of the list as the text of the item's tvItemName view,
 * using the item layout passed in. BaseRecyclerAdapter supplies the holder and calls onBindData
 * for each position.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.adapter;

import android.content.Context;
import android.widget.TextView;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseRecyclerAdapter;
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder;

import java.util.List;

public class ColorMenuAdapter extends BaseRecyclerAdapter<String>
{
    public ColorMenuAdapter(Context context, List<String> datas, int itemLayoutId)
    {
        super(context, datas, itemLayoutId);
    }

    @Override
    protected void onBindData(BaseRecyclerViewHolder holder, String item, int position)
    {
        TextView tvItemName = (TextView) holder.getView(R.id.tvItemName);
        tvItemName.setText(item);
    }

}
