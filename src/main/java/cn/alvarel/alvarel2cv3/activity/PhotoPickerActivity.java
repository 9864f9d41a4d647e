package cn.alvarel.alvarel2cv3.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.adapter.AlbumListAdapter;
import cn.alvarel.alvarel2cv3.adapter.PhotoGridAdapter;
import cn.alvarel.alvarel2cv3.common.CameraHelper;
import cn.alvarel.alvarel2cv3.common.MediaStoreHelper;
import cn.alvarel.alvarel2cv3.listener.OnPhotoCheckListener;
import cn.alvarel.alvarel2cv3.response.Photo;
import cn.alvarel.alvarel2cv3.response.PhotoDirectory;
import cn.alvarel.alvarel2cv3.utils.FileSizeUtils;
import cn.alvarel.alvarel2cv3.utils.Logger;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_photo_picker)
public class PhotoPickerActivity extends BaseToolbarActivity {

    @ViewById(R.id.rv_photos)
    RecyclerView photoList;

    @ViewById(R.id.tv_album_ar)
    TextView albumTextView;

    @ViewById(R.id.tv_preview)
    TextView previewTextView;

    private PopupWindow albumPopup;
    private int maxCount = 9;//最大图片选择次数，int类型，默认9
    private int touchMode = 0; //单选时为1则菜单显示“发送”，否则显示“完成”

    /**
     * Albums loaded from the media store; this one instance is handed to both adapters and is
     * never reassigned after onCreate.
     */
    private List<PhotoDirectory> directories;
    private PhotoGridAdapter gridAdapter;
    private AlbumListAdapter albumAdapter;
    /**
     * Number of checked photos as last computed by the check listener; it drives the done item's
     * enabled state and title.
     */
    private int selectedCount;

    private ListView albumListView;
    private View popupContentView;

    private CameraHelper cameraHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择照片");
        // Both limits come from the starting intent. Without the extras the picker allows 9
        // photos, and single mode would show the "完成" title.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);

        touchMode = getIntent().getIntExtra("TOUCH", 0);

        directories = new ArrayList<>();
        cameraHelper = new CameraHelper(this);

        // Photos load at once if the permission is already granted; otherwise loading waits for
        // onRequestPermissionsResult with request code 100.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 第二个参数是一个字符串数组，里面是你需要申请的权限 可以设置多个权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);

        } else {
            loadPhotos();
        }
    }

    @AfterViews
    void setupViews() {
        // setupViews runs after onCreate, so directories already exists here, and both adapters
        // wrap that same list.
        gridAdapter = new PhotoGridAdapter(this, directories);
        albumAdapter = new AlbumListAdapter(this, directories);

        // Three vertical columns; moving items between spans lets the layout close gaps left by
        // cells of different heights.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        photoList.setLayoutManager(manager);
        photoList.setAdapter(gridAdapter);
        photoList.setItemAnimator(new DefaultItemAnimator());

        gridAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The camera result returns to onActivityResult under request code 1. An
                    // IOException while preparing the capture only shows a toast.
                    Intent intent = cameraHelper.createCaptureIntent();
                    startActivityForResult(intent, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(photoList, "无法打开相机");
                }
            }
        });
        gridAdapter.setOnPhotoCheckListener(new OnPhotoCheckListener() {
            @Override
            public boolean onPhotoCheck(int position, Photo photo, boolean isChecked, int selectedItemCount) {
                // Each rejection returns false: an empty path, a file above 4000 KB, or a
                // selection that would exceed maxCount.
                if (TextUtils.isEmpty(photo.getPath())) {
                    ToastUtils.showMessage(photoList, getResources().getString(R.string.select_image_path_not_valid));
                    return false;
                }
                double file_size = FileSizeUtils.getFileSize(photo.getPath(), FileSizeUtils.SIZETYPE_KB);
                Logger.log("file_size =" + file_size);
                if (file_size > 4000) {
                    ToastUtils.showMessage(photoList, "图片过大，请选择其他图片。");
                    return false;
                }
                // isChecked is the photo's state before this tap, so a checked photo lowers the
                // count and an unchecked one raises it; e.g. 2 selected plus a new photo gives 3.
                selectedCount = selectedItemCount + (isChecked ? -1 : 1);
                // The menu is refreshed only for a count within the limit, because a count above
                // it is rolled back below.
                if (selectedCount <= maxCount) {
                    invalidateOptionsMenu();
                }

                // Single mode: tapping a photo that is not already selected first empties the
                // current selection, so the new photo replaces the old one, and true is returned.
                if (maxCount <= 1) {
                    List<Photo> photos = gridAdapter.getSelectedPhotos();
                    if (!photos.contains(photo)) {
                        photos.clear();
                        gridAdapter.notifyDataSetChanged();
                    }
                    return true;
                } else if (selectedCount > maxCount) {
                    // Rolls the count back to its value before this tap; e.g. with maxCount 9 and
                    // 9 selected, a tenth tap computes 10 and returns to 9.
                    selectedCount = selectedItemCount;
                    ToastUtils.showMessage(photoList, getString(R.string.over_max_count_tips, maxCount));
                    return false;
                }
                return true;
            }
        });

        setupAlbumPopup();
    }

    private void setupAlbumPopup() {
        popupContentView = LayoutInflater.from(this).inflate(R.layout.album_listview, null);
        // The popup spans the full width and the screen height minus the top and bottom bar
        // heights.
        albumPopup = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getScreenHeight(this) - getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height) - getResources().getDimensionPixelOffset(R.dimen.top_bar_height));
        albumListView = (ListView) popupContentView.findViewById(R.id.lv_ablum_ar);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an album closes the popup, shows its name, switches the grid to that
                // directory index and marks the same index in the album list.
                dismissAlbumPopup();
                PhotoDirectory directory = directories.get(position);
                albumTextView.setText(directory.getName());

                gridAdapter.setCurrentDirectoryIndex(position);
                gridAdapter.notifyDataSetChanged();
                albumAdapter.setSelectedIndex(position);
            }
        });
    }

    private void showAlbumPopup() {
        // The popup takes focus and drops down directly below the album label, with a transparent
        // background.
        albumPopup.setFocusable(true);
        albumPopup.setTouchable(true);
        albumPopup.setOutsideTouchable(false);
        albumPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        albumPopup.showAsDropDown(albumTextView, 0, 0);
    }

    private void dismissAlbumPopup() {
        albumPopup.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture from request code 1 is handled.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            cameraHelper.handleCaptureResult();
            // The new photo is inserted at the front of the first album, and that album's cover
            // becomes the new image; the Photo gets the path's hashCode as its first argument.
            // Nothing is added if no albums have loaded yet.
            if (directories.size() > 0) {
                String path = cameraHelper.getCurrentPhotoPath();
                PhotoDirectory directory = directories.get(0);
                directory.getPhotos().add(0, new Photo(path.hashCode(), path));
                directory.setCoverPath(path);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera helper is given the same bundle on save and on restore, so its state can
        // survive the activity being recreated during a capture.
        cameraHelper.syncInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        cameraHelper.syncInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    public ArrayList<String> getSelectedPaths() {
        return gridAdapter.getSelectedPhotoPaths();
    }

    @Click({R.id.tv_album_ar,R.id.tv_preview})
    void onAlbumOrPreviewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_album_ar:
                if (albumPopup.isShowing()) {
                    dismissAlbumPopup();
                } else {
                    showAlbumPopup();
                }
                break;
            case R.id.tv_preview:
                if (getSelectedPaths() == null || getSelectedPaths().size() == 0) {
                    ToastUtils.showHint(photoList, "请选择图片");
                } else {
                    ArrayList selectedPhotos = new ArrayList<>();
                    for (int i = 0; i < getSelectedPaths().size(); i++) {
                        selectedPhotos.add("file://" + getSelectedPaths().get(i));
                    }
                    PhotoPagerActivity_
                            .builder(PhotoPickerActivity.this)
                            .extra("files", selectedPhotos)
                            .extra("position",0)
                            .start();
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and inflated again on every prepare, and item 0 is the done action.
        // It is enabled only when at least one photo is selected.
        menu.clear();
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.getItem(0).setEnabled(selectedCount > 0);

        // Single mode uses a fixed title chosen by touchMode. Multi mode shows the count against
        // the limit through R.string.done_with_count, e.g. 3 and 9.
        if (maxCount <= 1) {
            if (touchMode == 1) {
                menu.getItem(0).setTitle("发送");
            }else{
                menu.getItem(0).setTitle("完成");
            }

        } else {
            menu.getItem(0).setTitle(getString(R.string.done_with_count, selectedCount, maxCount));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (getSelectedPaths() == null || getSelectedPaths().size() == 0) {
                ToastUtils.showMessage(photoList, "请选择图片");
            } else {
                Intent intent = new Intent();
                ArrayList<String> selectedPhotos = new ArrayList<>();
                for (int i = 0; i < getSelectedPaths().size(); i++) {
                    selectedPhotos.add(i, "file://" + getSelectedPaths().get(i));
                }
                intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // 0 is PackageManager.PERMISSION_GRANTED; only the first result is checked, since
                // a single permission was requested.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    loadPhotos();
                } else {
                    showToast("权限被禁止", Toast.LENGTH_SHORT);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showToast(String msg, int showTime) {
        Toast.makeText(this, msg, showTime).show();
    }

    private void loadPhotos() {
        MediaStoreHelper.loadPhotoDirectories(this, new Bundle(),
                new MediaStoreHelper.DirectoriesCallback() {
                    @Override
                    public void onDirectoriesLoaded(
                            List<PhotoDirectory> _directories) {
                        // The list is refilled in place rather than replaced, because both
                        // adapters hold this same instance.
                        directories.clear();
                        directories.addAll(_directories);
                        gridAdapter.notifyDataSetChanged();
                        albumAdapter.notifyDataSetChanged();
                    }
                });
    }
}
