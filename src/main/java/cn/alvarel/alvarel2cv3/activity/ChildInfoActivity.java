/*
 * Shows the cached personal record (name, student number, school, grade and class, avatar) and
 * lets the user replace the avatar. The cached PersonalModel is read in onCreate and bound to the
 * text views once the views exist. Changing the avatar runs photo picker, then onActivityResult,
 * then an optional compress and upload, then the save_avatar request, then persistPersonInfo.
 * persistPersonInfo writes the new URL back into the model, the Person_Info cache and the
 * application instance, then reloads the image.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.PersonalModel;
import cn.alvarel.alvarel2cv3.response.UploadFileModel;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_child_info)
public class ChildInfoActivity extends BaseToolbarActivity {

    @ViewById(R.id._name)
    TextView nameText;
    @ViewById(R.id._stuNum)
    TextView stuNumText;
    @ViewById(R.id._school)
    TextView schoolText;
    @ViewById(R.id._class)
    TextView classText;
    @ViewById(R.id._picture)
    SimpleDraweeView avatarView;

    private String avatarUrl;

    /**
     * Loaded from Utils.getPersonal in onCreate. The same object is edited and cached again when
     * the avatar changes.
     */
    private PersonalModel personalModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the subclass sets the content view, so the model is ready when initViews
        // binds it.
        personalModel = Utils.getPersonal(this);
    }

    @AfterViews
    void initViews() {
        setTitleText("子女信息");
        bindPersonInfo();
    }

    private void bindPersonInfo() {
        nameText.setText(personalModel.getDetails().getName());
        stuNumText.setText(personalModel.getDetails().getStudent_kid());
        schoolText.setText(personalModel.getSchool_name());
        // Grade and class names are joined with no separator between them.
        classText.setText(personalModel.getDetails().getGrade_name() + personalModel.getDetails().getClass_name());
        Utils.loadAvatar(
                avatarView.getContext(),
                personalModel.getDetails().getName(),
                personalModel.getDetails().getSex() + "",
                avatarView, personalModel.getDetails().getAvatar(),
                20);
    }

    @Click(R.id._changeImg)
    void onChangeAvatarClick() {
        pickAvatar();
    }

    private void pickAvatar() {
        // Limits selection to one photo; request code 1 is the one onActivityResult handles.
        PhotoPickerActivity_.builder(this)
                .extra("MAX_COUNT", 1)
                .startForResult(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 1 with RESULT_OK. Only the first returned path is uploaded, and an
        // empty list shows no progress.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    List<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (!selectedPhotos.isEmpty()) {
                        showWaitingMessage("正在上传头像，请稍后...");
                        uploadAvatar(selectedPhotos.get(0));
                    }
                }
                break;
        }
    }

    private void uploadAvatar(String filePath) {
        try {
            // image from http/https means no need to upload , save it as avatar.
            if (filePath.startsWith("http")) {
                saveAvatarUrl(filePath);
            } else {
                // Local files are compressed first; the callback receives the compressed file's
                // path, which is then uploaded to the URL from Utils.getUploadUrl.
                Utils.compressAndUpload(this, stripFilePrefix(filePath), new Utils.StringCallback() {
                    @Override
                    public void onResult(String path) {
                        HttpRequest.createUpload(ChildInfoActivity.this, Utils.getUploadUrl(ChildInfoActivity.this))
                                .file(path)
                                .upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<UploadFileModel> model) {
                                        onAvatarUploaded(model);
                                    }

                                    @Override
                                    public void onFail(ws_ret errorInfo) {
                                        dismissProgress();
                                        ToastUtils.show(nameText, errorInfo.getMsg());
                                    }

                                    public void onAvatarUploaded(final BaseModel<UploadFileModel> response) {
                                        // The upload only yields a hosted URL; the avatar changes
                                        // only after saveAvatarUrl's request also succeeds. A null
                                        // response just hides the progress.
                                        if (response != null)
                                            saveAvatarUrl(response.getData().getUrl());
                                        else
                                            dismissProgress();
                                    }
                                });
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions raised while starting the work hide the progress message shown in
            // onActivityResult.
            dismissProgress();
            e.printStackTrace();
        }

    }

    // drops the 7-character "file://" URI prefix
    private String stripFilePrefix(String filePath) {
        return filePath.substring(7, filePath.length());
    }

    private void saveAvatarUrl(final String url) {
        // Registers the URL as the avatar on the server. The local model and view change only on
        // success; a failure only shows the server's message.
        HttpRequest.create(this, "/mockjsdata/", "school_public/save_avatar")
                .with(this)
                .addParams("avatar", url)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret model) {
                        onAvatarSaved(model);
                    }

                    @Override
                    public void onFail(ws_ret errorInfo) {
                        dismissProgress();
                        ToastUtils.show(nameText, errorInfo.getMsg());
                    }

                    public void onAvatarSaved(final ws_ret response) {
                        // Hides the progress shown since onActivityResult; the onFail handlers and
                        // a null upload response also hide it.
                        dismissProgress();
                        avatarUrl = url;
                        persistPersonInfo();
                    }
                });
    }

    private void persistPersonInfo() {
        // Writes the new URL into the shared model, saves the model under Person_Info, hands it to
        // the application and reloads the image view.
        personalModel.getDetails().setAvatar(avatarUrl);
        CacheUtils.saveObject(this, "Person_Info", personalModel);
        K12Application.getInstance().setPersonalInfo(personalModel);
        Utils.loadAvatar(
                avatarView.getContext(),
                personalModel.getDetails().getName(),
                personalModel.getDetails().getSex() + "",
                avatarView,
                avatarUrl,
                20);
    }
}
