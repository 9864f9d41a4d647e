/*
 * Binds every row's item_wronglx_error view to a fixed text and a red background drawable,
 * ignoring the row's data.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.WrongListModel;
import cn.alvarel.alvarel2cv3.wuxi.R;

class WrongErrorAdapter extends NormalAdapter<WrongListModel.ListEntity> {
    /**
     * Must be set before any row is bound, since convert reads its activity.
     */
    WrongKaoShiFragment fragment;

    protected WrongErrorAdapter() {
        // Passes a null data list and a layout id of 0 to the base adapter.
        super(null, 0);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, int position) {
        TextView error = (TextView) baseViewHolder.getView(R.id.item_wronglx_error);
        error.setText("12");
        error.setBackground(ContextCompat.getDrawable(fragment.getActivity(),R.drawable.wrong_lianxierror_red));

    }
}
