/*
 * Binds each row's views with a fixed avatar and a fixed green text, without reading the entry at
 * position. It also hands every bound row's nested RecyclerView to the fragment.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.WrongListModel;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.view.SimpleDraweeView;

class WrongKaoShiAdapter extends NormalAdapter<WrongListModel.ListEntity> {
    /**
     * Must be set before binding, since convert writes into it.
     */
    WrongKaoShiFragment fragment;


    @Override
    protected void convert(BaseViewHolder baseViewHolder, int position) {
        SimpleDraweeView avatar = (SimpleDraweeView) baseViewHolder.getView(R.id.item_wronglx_avatar);
        TextView name = (TextView) baseViewHolder.getView(R.id.item_wronglx_name);
        TextView time = (TextView) baseViewHolder.getView(R.id.item_wronglx_time);
        ImageView wrong = (ImageView) baseViewHolder.getView(R.id.item_wronglx_img);
        TextView wrongContent = (TextView) baseViewHolder.getView(R.id.item_wronglx_content);
        TextView timeNum = (TextView) baseViewHolder.getView(R.id.item_wronglx_timestartend);
        TextView error = (TextView) baseViewHolder.getView(R.id.item_wronglx_errortext);
        RecyclerView errorRecycle = (RecyclerView) baseViewHolder.getView(R.id.item_wronglx_erroritemrecycle);
        // Each bound row overwrites the field, so the fragment holds the nested list of the most
        // recently bound row.
        fragment.errorRecyclerView = errorRecycle;
        Utils.loadAvatar(avatar.getContext(), "张三", "男", avatar, null, 20);

        // Html.fromHtml turns the font colour markup into styled text.
        error.setText(Html.fromHtml("<font color=#4CB636>全部正确</font>"));

    }

    protected WrongKaoShiAdapter() {
        // Passes a null data list and a layout id of 0 to the base adapter.
        super(null, 0);
    }
}
