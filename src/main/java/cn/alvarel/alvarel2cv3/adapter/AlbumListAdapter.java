/*
 * Feeds a ListView of photo directories. setSelectedIndex moves the highlight, and getView draws
 * each row from the directory at that position.
 */
package cn.alvarel.alvarel2cv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.response.PhotoDirectory;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

/**
 * The album list of the photo picker: cover, name and photo count of each directory; the chosen
 * one is highlighted.
 */
public class AlbumListAdapter extends android.widget.BaseAdapter {

    private final Context context;
    private final List<PhotoDirectory> directories;
    /**
     * Starts at 0, so the first directory is highlighted before any choice is made.
     */
    private int selectedIndex = 0;

    public AlbumListAdapter(Context context, List<PhotoDirectory> directories) {
        this.context = context;
        this.directories = directories;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws all rows so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public PhotoDirectory getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; every field is set on each bind so a reused row keeps nothing from
        // its last directory.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        }
        PhotoDirectory directory = getItem(position);
        // A null cover clears the image; the count shown is the size of the directory's photo
        // list.
        String cover = directory.getCoverPath();
        ((SimpleDraweeView) convertView.findViewById(R.id.iv_album_cover))
                .setImageURI(cover == null ? null : Uri.fromFile(new File(cover)));
        ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(directory.getName());
        ((TextView) convertView.findViewById(R.id.tv_album_count)).setText(String.valueOf(directory.getPhotos().size()));
        // With selectedIndex 2, row 2 gets profile_album_selected and every other row gets white.
        convertView.setBackgroundColor(position == selectedIndex
                ? context.getResources().getColor(R.color.profile_album_selected)
                : context.getResources().getColor(R.color.white));
        return convertView;
    }
}
