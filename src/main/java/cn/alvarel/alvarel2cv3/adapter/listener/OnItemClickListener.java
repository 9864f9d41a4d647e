/*
 * Callback for a tapped row, given its adapter position.
 */
package cn.alvarel.alvarel2cv3.adapter.listener;

/**
 * Row tap callback of the RecyclerView adapters, with the adapter position of the tapped row.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
