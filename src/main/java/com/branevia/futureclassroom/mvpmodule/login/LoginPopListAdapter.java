/*
 * Backs a popup ListView with a list of strings, inflating one row per entry and reusing rows
 * through a holder kept in the view's tag. Each row shows the entry's text up to its first '#',
 * and its delete icon removes that entry from the list and redraws. The adapter keeps the caller's
 * list object, so deletions shrink that same list, and updateDataToAdapter swaps in another one.
 */
package com.branevia.futureclassroom.mvpmodule.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.futureclassroom.R;

import java.util.ArrayList;

public class LoginPopListAdapter extends BaseAdapter {
    private ArrayList<String> data;
    private Context context;

    public LoginPopListAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift whenever an earlier entry is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.witget_login_popuwindow_list_item, parent
                    , false);
            holder.login_service_select_item_text = view.findViewById(R.id.login_select_item_text);
            holder.login_service_select_item_delete = view.findViewById(R.id.login_service_select_item_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //如果包含了#号  只显示#号之前的部分
        if (data.get(position).contains("#")) {
            // For "teacher#01" indexOf gives 7, so the row shows "teacher".
            holder.login_service_select_item_text.setText(data.get(position).substring(0, data.get(position).indexOf("#")));
        } else {
            holder.login_service_select_item_text.setText(data.get(position));
        }
        // The listener is set on every bind, so a reused row deletes the position it currently
        // shows, not one it showed before.
        holder.login_service_select_item_delete.setOnClickListener(v -> {
            data.remove(position);
            notifyDataSetChanged();

        });

        return view;
    }

    public void updateDataToAdapter(ArrayList<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView login_service_select_item_text;
        ImageView login_service_select_item_delete;
    }
}
