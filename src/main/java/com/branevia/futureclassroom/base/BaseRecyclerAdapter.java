/*
 * Adapts a list of T to a RecyclerView in which every row uses the one layout resource given to
 * the constructor. onCreateViewHolder inflates that layout into a BaseRecyclerViewHolder.
 * onBindViewHolder first sets the optional row click listener and then passes the holder, the item
 * and its position to the subclass's onBindData. The list is held by reference, so setData swaps
 * it and redraws every row, and getItemCount reports 0 while the list is null.
 */
package com.branevia.futureclassroom.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 单一 item 布局的 RecyclerView 适配器：子类只需实现 onBindData
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context mContext;

    /**
     * Public and held by reference, so changes made to this list from outside show on screen only
     * after a notify call on the adapter.
     */
    public List<T> mData;

    protected LayoutInflater mInflater;

    private final int mLayoutId;

    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 替换数据并刷新列表
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseRecyclerViewHolder(mInflater.inflate(mLayoutId, parent, false));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        // 先设置整条 item 的点击，子类在 onBindData 里可以换成自己的点击处理
        if (mOnItemClickListener != null) {
            // The position is read through getAdapterPosition when the click happens, not taken
            // from position, so it stays correct after rows move; it can be
            // RecyclerView.NO_POSITION while the row is being removed.
            holder.itemView.setOnClickListener(v ->
                    mOnItemClickListener.onItemClick((RecyclerView.Adapter) this, v, holder.getAdapterPosition()));
        }
        onBindData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 绑定一条数据
     */
    protected abstract void onBindData(BaseRecyclerViewHolder holder, T data, int position);

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, View view, int position);
    }
}
