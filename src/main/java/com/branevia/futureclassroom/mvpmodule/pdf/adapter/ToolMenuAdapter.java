/*
 * Recycler adapter for the annotation tool menu, with two modes chosen by the toolType given to
 * the constructor. In mode 0 each item is an "r:g:b" string painted as a colour swatch, and its
 * text view is hidden. In any other mode the item is shown as text, with an icon picked by
 * matching the text against string resources. The row at the position set through setSelect gets a
 * highlight colour that depends on the night-mode setting, and every other row is transparent.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseRecyclerAdapter;
import com.branevia.futureclassroom.base.BaseRecyclerViewHolder;
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity;
import com.branevia.futureclassroom.utils.UiUtil;

import java.util.List;

public class ToolMenuAdapter extends BaseRecyclerAdapter<String>
{
    /**
     * 0 selects the colour-swatch mode; any other value selects the text mode.
     */
    private int mToolType = 0;
    /**
     * -1 means no row is highlighted, since adapter positions start at 0.
     */
    private int mSelectPosition = -1;

    public ToolMenuAdapter(Context context, List<String> datas, int toolType, int itemLayoutId)
    {
        super(context, datas, itemLayoutId);
        this.mToolType = toolType;
    }

    @Override
    protected void onBindData(BaseRecyclerViewHolder holder, String item, int position)
    {
        if (mToolType == 0) {
            holder.getView(R.id.tvToolMenuItem).setVisibility(View.GONE);
            // Items must hold three decimal parts from 0 to 255 separated by colons, e.g.
            // "255:128:0" gives Color.rgb(255, 128, 0). A missing part throws
            // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
            String[] colorArray = item.split(":");
            View vColorMenuItem = holder.getView(R.id.vColorMenuItem);
            vColorMenuItem.setBackgroundColor(
                    Color.rgb(Integer.parseInt(colorArray[0]),
                            Integer.parseInt(colorArray[1]),
                            Integer.parseInt(colorArray[2])));
        } else {
            TextView tvItemName = (TextView) holder.getView(R.id.tvToolMenuItem);
            setTextView(tvItemName,item);
        }



        // Both branches set non-selected rows to transparent, so a recycled holder that was
        // highlighted earlier loses that highlight when rebound.
        if (SettingActivity.Companion.getNIGHT_MODE() == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, mSelectPosition == position ? R.color.colorAnnotationBottomBarTextSelect :R.color.colorTransparent ));

        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, mSelectPosition == position ? R.color.colorResourceFilterBorder :R.color.colorTransparent ));
        }
    }

    /**
     * Rebinds all rows, because both the previously highlighted row and the new one need
     * redrawing.
     */
    public void setSelect(int select)
    {
        this.mSelectPosition = select;
        notifyDataSetChanged();
    }

    private void setTextView(TextView tv, String text){

        tv.setText(text);
        // Matching is against string resources, so item labels must equal that resource text
        // exactly. A label that matches none of them gets no drawable from this method. For each
        // match, the night-mode setting picks the day or night icon.
        if (text.equals(mContext.getResources().getString(R.string.pdf_text))){
            UiUtil.setTextViewDrawable(mContext,0, tv, SettingActivity.Companion.getNIGHT_MODE() == 0 ?R.mipmap.sign_but_t_defalut: R.mipmap.sign_but_tb_defalut_night);
        }else if (text.equals(mContext.getResources().getString(R.string.pdf_rectangle))){
            UiUtil.setTextViewDrawable(mContext,0, tv, SettingActivity.Companion.getNIGHT_MODE() == 0 ?R.mipmap.sign_but_juxing_defalut: R.mipmap.sign_but_juxing_defalut_night);
        }else if (text.equals(mContext.getResources().getString(R.string.pdf_round))){
            UiUtil.setTextViewDrawable(mContext,0, tv, SettingActivity.Companion.getNIGHT_MODE() == 0 ?R.mipmap.sign_but_yuanxing_defalut: R.mipmap.sign_but_yuanxing_defalut_night);
        }else if (text.equals(mContext.getResources().getString(R.string.pdf_straight_line))){
            UiUtil.setTextViewDrawable(mContext,0, tv, SettingActivity.Companion.getNIGHT_MODE() == 0 ?R.mipmap.sign_but_zhixian_defalut: R.mipmap.sign_but_zhixian_defalut_night);
        }else if (text.equals(mContext.getResources().getString(R.string.pdf_fine))){
            UiUtil.setTextViewDrawable(mContext,0, tv, SettingActivity.Companion.getNIGHT_MODE() == 0 ?R.mipmap.sign_but_xi_defalut: R.mipmap.sign_but_xi_defalut_night);
        }else if (text.equals(mContext.getResources().getString(R.string.pdf_in))){
            UiUtil.setTextViewDrawable(mContext,0, tv, SettingActivity.Companion.getNIGHT_MODE() == 0 ?R.mipmap.sign_but_zhong_defalut: R.mipmap.sign_but_zhong_defalut_night);
        }else if (text.equals(mContext.getResources().getString(R.string.pdf_crude))){
            UiUtil.setTextViewDrawable(mContext,0, tv, SettingActivity.Companion.getNIGHT_MODE() == 0 ?R.mipmap.sign_but_cu_defalut: R.mipmap.sign_but_cu_defalut_night);
        }

    }

}
