/*
 * Shows the child's name and avatar and the logged-in user's phone number on the Me tab, and opens
 * child info, phone change, leave and logout from its buttons. initViews runs once the views are
 * bound and reads stored data through Utils. onActivityResult redraws the child after child info
 * returns, and changes the phone line only when the phone screen returns RESULT_OK with a
 * non-empty "phone" extra.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.activity.ChangePhoneActivity_;
import cn.alvarel.alvarel2cv3.activity.ChildInfoActivity_;
import cn.alvarel.alvarel2cv3.activity.QingjiaIndexActivity_;
import cn.alvarel.alvarel2cv3.response.PersonalModel;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 我：孩子的头像和姓名，孩子信息、修改手机号、请假、退出登录
 */
@EFragment(R.layout.fragment_home_me)
public class MeFragment extends BaseFragment {

    /**
     * These request codes tell the two result-returning screens apart in onActivityResult, so they
     * must stay distinct.
     */
    private static final int REQUEST_CHILD_INFO = 1;
    private static final int REQUEST_CHANGE_PHONE = 2;

    @ViewById(R.id.meAvatar)
    SimpleDraweeView avatarView;
    @ViewById(R.id.meName)
    TextView nameText;
    @ViewById(R.id.mePhone)
    TextView phoneText;

    public static MeFragment_ newInstance() {
        return new MeFragment_();
    }

    @AfterViews
    void initViews() {
        showChild();
        phoneText.setText(Utils.getLoginUser(getActivity()).getMobile());
    }

    //孩子的姓名和头像
    private void showChild() {
        // Reads the stored personal details on every call, so calling it again after child info
        // returns shows whatever Utils.getPersonal returns at that moment.
        PersonalModel.DetailsEntity details = Utils.getPersonal(getActivity()).getDetails();
        nameText.setText(details.getName());
        Utils.loadAvatar(getActivity(), details.getName(), String.valueOf(details.getSex()), avatarView, details.getAvatar(), 2);
    }

    @Click(R.id.meChildInfo)
    void onChildInfoClick() {
        ChildInfoActivity_.intentBuilder(this).startForResult(REQUEST_CHILD_INFO);
    }

    @Click(R.id.meChangePhone)
    void onChangePhoneClick() {
        // Calling the fragment's own startActivityForResult routes the result back to
        // onActivityResult below with REQUEST_CHANGE_PHONE.
        startActivityForResult(ChangePhoneActivity_.intentBuilder(getActivity()).get(), REQUEST_CHANGE_PHONE);
    }

    @Click(R.id.meQingjia)
    void onQingjiaClick() {
        QingjiaIndexActivity_.intent(getActivity()).start();
    }

    @Click(R.id.meLogout)
    void onLogoutClick() {
        Utils.logoutAndGoLogin(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child info is redrawn for any result code, including a cancel. The phone text changes
        // only on RESULT_OK with a non-empty "phone" extra, so an empty string leaves the old
        // number on screen.
        if (requestCode == REQUEST_CHILD_INFO) {
            showChild();
        } else if (requestCode == REQUEST_CHANGE_PHONE && resultCode == Activity.RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("phone"))) {
            phoneText.setText(data.getStringExtra("phone"));
        }
    }
}
