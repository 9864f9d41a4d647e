package cn.alvarel.alvarel2cv3.listener;

import cn.alvarel.alvarel2cv3.response.Photo;

/**
 * Asked before a photo's check state flips. Returning false refuses the change.
 */
public interface OnPhotoCheckListener {
    boolean onPhotoCheck(int position, Photo photo, boolean isCheckedBefore, int selectedItemCount);
}
