/*
 * Shows the photos of directories[currentDirectoryIndex] after a camera cell, so grid position p
 * maps to photo p minus 1. Taps arrive through the base adapter's item listener set in the
 * constructor: position 0 goes to the camera listener, and the rest go to togglePhoto. Selections
 * stay in selectedPhotos across directory switches.
 */
package cn.alvarel.alvarel2cv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.listener.OnPhotoCheckListener;
import cn.alvarel.alvarel2cv3.response.Photo;
import cn.alvarel.alvarel2cv3.response.PhotoDirectory;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the current directory's photos behind a camera cell at position 0. A tap on a photo
 * asks the check listener, and flips the photo's selection only when it agrees.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private final List<PhotoDirectory> directories;
    /**
     * Membership uses List.contains and remove, so it follows Photo.equals.
     */
    private final List<Photo> selectedPhotos = new ArrayList<>();
    private int currentDirectoryIndex = 0;
    private View.OnClickListener onCameraClickListener;
    private OnPhotoCheckListener onPhotoCheckListener;

    public PhotoGridAdapter(Context context, List<PhotoDirectory> directories) {
        this.directories = directories;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    // Null is passed as the clicked view.
                    if (onCameraClickListener != null) onCameraClickListener.onClick(null);
                } else {
                    // Position 3 toggles photo index 2 of the current directory.
                    togglePhoto(position);
                }
            }
        });
    }

    private void togglePhoto(int position) {
        Photo photo = getCurrentPhotos().get(position - 1);
        boolean isChecked = selectedPhotos.contains(photo);
        if (onPhotoCheckListener != null
                && !onPhotoCheckListener.onPhotoCheck(position, photo, isChecked, selectedPhotos.size())) {
            return;
        }
        if (isChecked) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
        // Only the tapped cell is redrawn.
        notifyItemChanged(position);
    }

    private List<Photo> getCurrentPhotos() {
        // An index past the end gives an empty list, so the grid holds the camera cell alone.
        if (currentDirectoryIndex >= directories.size()) return new ArrayList<>();
        return directories.get(currentDirectoryIndex).getPhotos();
    }

    @Override
    protected int getLayoutId(int position) {
        return position == 0 ? R.layout.item_photo_camera : R.layout.item_photo_grid;
    }

    @Override
    protected void convert(BaseViewHolder holder, int position) {
        // The camera cell has nothing to bind.
        if (position == 0) return;
        Photo photo = getCurrentPhotos().get(position - 1);
        SimpleDraweeView image = holder.getView(R.id.iv_photo);
        image.setImageURI(TextUtils.isEmpty(photo.getPath()) ? null : Uri.fromFile(new File(photo.getPath())));
        // Recycled cells get their marker from the selection on every bind.
        holder.getView(R.id.v_selected).setSelected(selectedPhotos.contains(photo));
    }

    @Override
    public int getItemCount() {
        return getCurrentPhotos().size() + 1;
    }

    public void setOnCameraClickListener(View.OnClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    public void setOnPhotoCheckListener(OnPhotoCheckListener onPhotoCheckListener) {
        this.onPhotoCheckListener = onPhotoCheckListener;
    }

    public List<Photo> getSelectedPhotos() {
        // Returns the live list, so changes made by callers affect the adapter.
        return selectedPhotos;
    }

    public ArrayList<String> getSelectedPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Photo photo : selectedPhotos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public void setCurrentDirectoryIndex(int currentDirectoryIndex) {
        // Does not redraw; the caller must refresh the grid for the new directory to appear.
        this.currentDirectoryIndex = currentDirectoryIndex;
    }
}
