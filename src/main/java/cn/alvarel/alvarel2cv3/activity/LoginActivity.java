/*
 * Checks both fields, posts them to cloud/member/login, stores the returned User in K12Application
 * and then fetches the relation list for that user. The list goes to chooseChild, which either
 * enters at once or asks the user to pick. The fields userName and password are filled only after
 * a successful login, so enter caches the credentials that actually worked. enter writes five
 * cache entries and sets the relation on K12Application, then starts LauncherActivity_ and
 * finishes.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import cn.alvarel.alvarel2cv3.BaseActivity;
import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.RelationModel;
import cn.alvarel.alvarel2cv3.response.User;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * User name and password. The cloud login checks them and lists the parent's children, one of
 * which is picked when there are several; the login is saved with that choice only, where
 * LauncherActivity reads it, and LauncherActivity runs the rest of the login chain.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewById(R.id.login_username)
    EditText userNameEdit;

    @ViewById(R.id.login_password)
    EditText passwordEdit;

    @ViewById(R.id.login_button)
    Button loginButton;

    private String userName;
    private String password;

    @AfterViews
    void initViews() {
        // Prefills the last cached user name, or an empty field when nothing is cached.
        userNameEdit.setText(CacheUtils.get(this, "UserName", ""));
    }

    @Click(R.id.login_button)
    void onLoginClick() {
        // The user name is trimmed but the password is not, so spaces in a password are kept.
        // Either empty field stops the flow with a toast before any request is sent.
        final String userName = userNameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(loginButton, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(loginButton, "请输入密码");
            return;
        }
        HttpRequest.post(this, "6/", "cloud/member/login")
                .addParams("username", userName)
                .addParams("password", password)
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<User>>() {
                    @Override
                    public void onSuccess(BaseModel<User> response) {
                        // The locals shadow the fields, so LoginActivity.this is needed to copy
                        // the validated values into the fields that enter reads later.
                        LoginActivity.this.userName = userName;
                        LoginActivity.this.password = password;
                        // The user is stored first, and loadRelations is called only after that,
                        // because its request reads the login user's kid.
                        K12Application.getInstance().setUser(response.getData());
                        loadRelations();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        ToastUtils.show(loginButton, error.getMsg());
                    }
                });
    }

    private void loadRelations() {
        // Uses the same cloud headers as the login, plus the k12token from
        // HttpRequest.getCloudToken; user_type is sent as 2.
        HttpRequest.get(this, "6/", "cloud/index_relation_list")
                .with(this)
                .addParams("kid", String.valueOf(Utils.getLoginUser(this).getKid()))
                .addParams("user_type", "2")
                .addHeader("k12token", HttpRequest.getCloudToken(this))
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<RelationModel>>() {
                    @Override
                    public void onSuccess(BaseModel<RelationModel> response) {
                        chooseChild(response.getData().getList());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        ToastUtils.show(loginButton, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        ToastUtils.show(loginButton, "该账号没有关联的学生");
                    }
                });
    }

    private void chooseChild(final List<RelationModel.ListEntity> children) {
        // With exactly one child, no dialog is shown and multiUser is false.
        if (children.size() == 1) {
            enter(children.get(0), false);
            return;
        }
        // Each name sits at the same index as its relation, so the dialog's which index maps
        // straight back to children.
        String[] names = new String[children.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = children.get(i).getChild_list().getName();
        }
        new AlertDialog.Builder(this)
                .setTitle("请选择学生")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // multiUser is true only when the user picked from several children.
                        enter(children.get(which), true);
                    }
                })
                .show();
    }

    private void enter(RelationModel.ListEntity relation, boolean multiUser) {
        // All cache writes and setRelation happen before LauncherActivity_ starts, which then
        // reads these values.
        CacheUtils.put(this, "UserName", userName);
        CacheUtils.put(this, "PassWord", password);
        CacheUtils.put(this, "Login_Info", K12Application.getInstance().getLoginUser());
        CacheUtils.put(this, "Relation", relation);
        CacheUtils.put(this, "IsMultiUser", multiUser);
        K12Application.getInstance().setRelation(relation);
        startActivity(new Intent(this, LauncherActivity_.class));
        // Finishing removes the login screen from the back stack.
        finish();
    }
}
