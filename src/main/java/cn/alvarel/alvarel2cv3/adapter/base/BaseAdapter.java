/*
 * Base for RecyclerView adapters: subclasses give each position a layout and fill its row. This
 * class inflates the rows, wraps them in BaseViewHolder and reports row taps to one optional
 * listener.
 */
package cn.alvarel.alvarel2cv3.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;

/**
 * RecyclerView adapter whose rows are picked by getLayoutId(position) and filled by
 * convert(holder, position). The layout id serves as the view type, so rows share holders only
 * when they share a layout.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private OnItemClickListener onItemClickListener;

    protected abstract int getLayoutId(int position);

    protected abstract void convert(BaseViewHolder holder, int position);

    /**
     * Can be set at any time; rows created earlier also use the new listener, because the click
     * handler reads the field on each tap.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutId(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getLayoutId, so it can be inflated directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at creation, because the holder is reused
                // for other rows; NO_POSITION, seen while a row is being removed, is ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, position);
    }
}
