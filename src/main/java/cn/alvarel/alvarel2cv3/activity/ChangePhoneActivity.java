/*
 * Runs a two-step phone-number change: the user first confirms their password with the server,
 * then enters a new number, requests an SMS code and submits both. One shared input field holds
 * the password in step 1 and the phone number in step 2. The step field decides which request the
 * OK button sends. buildSteps fills stepList for the progress view, and showStep applies it
 * together with the matching field setup. On success the new number is written into the cached
 * login user and returned to the caller in the result intent; the back key and the dialog's
 * confirm both finish through finishWithPhone.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.User;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.widget.ProgressView;
import cn.alvarel.alvarel2cv3.widget.DialogBuilder;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseToolbarActivity implements View.OnClickListener {

    @ViewById(R.id.change_phone_tip)
    TextView tipText;
    @ViewById(R.id.change_phone_value)
    AppCompatEditText valueInput;
    @ViewById(R.id.change_phone_root_code)
    RelativeLayout codeLayout;
    @ViewById(R.id.change_phone_code)
    AppCompatEditText codeInput;
    @ViewById(R.id.change_passwd_count)
    TextView codeButton;
    @ViewById(R.id.change_phone_error)
    AppCompatTextView errorText;
    @ViewById(R.id.change_phone_ok)
    Button okButton;
    @ViewById(R.id.change_phone_state)
    ProgressView stateView;

    private CountDownTimer countDownTimer;
    /**
     * 1 means confirm password, 2 means enter the new phone and 3 means finished. onClick reads it
     * to route the OK button, and only the server success callbacks advance it.
     */
    private int step = 1;
    // 10: code button idle, 20: countdown running
    private int countdownState = 10;
    /**
     * The same instance is reused: buildSteps clears and refills it, and it is handed to
     * stateView.setData each time.
     */
    private List<ProgressView.ProgressStep> stepList = new ArrayList<>();

    @AfterViews
    void initViews() {
        setTitleText("修改手机号");
        // Starting at step 1 opens the screen as the password form, with the code row hidden.
        showStep(step);
        okButton.setClickable(true);
        okButton.setOnClickListener(this);
    }

    /**
     * Maps a step to the two progress entries, e.g. step 2 gives password DONE and phone CURRENT.
     * Any value other than 1 or 2, which here is 3, marks both entries as done.
     */
    private void buildSteps(int step) {
        stepList.clear();
        if (step == 1) {
            stepList.add(new ProgressView.ProgressStep("确认密码", ProgressView.STATE_CURRENT));
            stepList.add(new ProgressView.ProgressStep("修改手机号", ProgressView.STATE_PENDING));
        } else if (step == 2) {
            stepList.add(new ProgressView.ProgressStep("确认密码", ProgressView.STATE_DONE));
            stepList.add(new ProgressView.ProgressStep("修改手机号", ProgressView.STATE_CURRENT));
        } else {
            stepList.add(new ProgressView.ProgressStep("确认密码", ProgressView.STATE_DONE));
            stepList.add(new ProgressView.ProgressStep("修改手机号", ProgressView.STATE_DONE));
        }
    }

    private void showStep(int step) {
        // Refills stepList before the panel methods push it to stateView, so it must run first.
        buildSteps(step);
        if (step == 1) {
            showPasswordStep();
        } else {
            showPhoneStep();
        }
    }


    private void showPhoneStep() {
        stateView.setData(stepList);
        tipText.setText("手机号");
        // Clears the password left in the shared field from step 1 and switches the field to plain
        // text input for the number.
        valueInput.setText("");
        valueInput.setHint("请输入新手机号");
        valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeLayout.setVisibility(View.VISIBLE);
        errorText.setText("");
        okButton.setText("下一步");
        // setOnClickListener makes a view clickable again, so the saved state is applied after it.
        // Passing countdownState rather than 10 keeps the button disabled while a countdown is
        // still running.
        codeButton.setOnClickListener(this);
        setCodeButtonState(countdownState);
    }

    /**
     * 10 enables the button with red styling and the fetch label. Any other value greys the button
     * out and makes it unclickable, leaving its text to the timer's onTick.
     */
    private void setCodeButtonState(int state) {
        if (state == 10) {
            codeButton.setClickable(true);
            codeButton.setText("获取验证码");
            codeButton.setTextColor(getResources().getColor(R.color.red1));
            codeButton.setBackground(getResources().getDrawable(R.drawable.change_phone_bg_red));
        } else {
            codeButton.setTextColor(getResources().getColor(R.color.divider_color));
            codeButton.setClickable(false);
            codeButton.setBackground(getResources().getDrawable(R.drawable.change_passwd_bg));
        }
    }

    /**
     * Hides the code row so only the password field is used; only the field's hint is changed, not
     * its text or input type.
     */
    private void showPasswordStep() {
        stateView.setData(stepList);
        tipText.setText("密码");
        valueInput.setHint("请输入密码");
        codeLayout.setVisibility(View.GONE);
        errorText.setText("");
        okButton.setText("下一步");
    }

    @Override
    public void onClick(View v) {
        // Routes both buttons. The code button gets this listener only in showPhoneStep, so a code
        // can be requested only in the phone step.
        switch (v.getId()) {
            case R.id.change_passwd_count:
                requestCode();
                break;
            case R.id.change_phone_ok:
                // Step 1 verifies the password and later steps submit the phone; after a
                // successful change the OK button is made unclickable.
                if (step == 1) {
                    verifyPassword();
                } else {
                    submitNewPhone();
                }
            default:
                break;
        }
    }

    private void verifyPassword() {
        String password = valueInput.getText().toString().trim();

        // The trim means whitespace-only input counts as empty, so it is rejected locally and no
        // request is sent.
        if (TextUtils.isEmpty(password)) {
            errorText.setText("密码不能为空");
            return;
        } else {
            errorText.setText("");
            showWaiting();
            // Authenticates with the logged-in user's token and kid, and sends the password as a
            // form parameter.
            HttpRequest
                    .create(ChangePhoneActivity.this, "13/", "cloud/verify_password")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", Utils.getLoginUser(ChangePhoneActivity.this).getToken())
                    .addParams("kid", String.valueOf(Utils.getLoginUser(ChangePhoneActivity.this).getKid()))
                    .addHeader("k12code", "cloud")
                    .with(ChangePhoneActivity.this)
                    .addParams("password", password)
                    .build()
                    .execute(new NormalCallBack<BaseModel>() {
                        @Override
                        public void onSuccess(BaseModel o) {
                            onPasswordVerified(o);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // Removes the progress indicator shown by showWaiting above.
                            dismissProgress();
                        }

                        @Override
                        public void onFail(ws_ret errorInfo) {
                            // Shows the server's message inline; step stays 1, so the user can
                            // retry.
                            errorText.setText(errorInfo.getMsg());
                        }

                        public void onPasswordVerified(final BaseModel response) {
                            // Advances only after the server accepts the password; showStep then
                            // clears the field and shows the code row.
                            step = 2;
                            showStep(step);

                        }
                    });
        }
    }

    private void requestCode() {
        sendVerifyCode();
    }

    private void sendVerifyCode() {
        // Reads the number from the shared field, so the code goes to whatever is currently typed
        // there.
        final String phone = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorText.setText("手机号不能为空");
            return;
        } else {
            // Clears any earlier code so it is not submitted together with the new request.
            codeInput.setText("");
            errorText.setText("");
            showWaiting();
            HttpRequest
                    .create(ChangePhoneActivity.this, "13/", "cloud/send_vcode")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", Utils.getLoginUser(ChangePhoneActivity.this).getToken())
                    .addHeader("k12code", "cloud")
                    .with(ChangePhoneActivity.this)
                    .addParams("mobile", phone)
                    .addParams("type", "3")
                    .build()
                    .execute(new NormalCallBack<BaseModel<Object>>() {
                        @Override
                        public void onSuccess(BaseModel<Object> o) {
                            onCodeSent(o);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            dismissProgress();
                        }

                        @Override
                        public void onFail(ws_ret errorInfo) {
                            errorText.setText(errorInfo.getMsg());
                        }

                        public void onCodeSent(final BaseModel<Object> response) {
                            errorText.setText("如果您长时间没有收到验证码，您可以重新发送");
                            // phone is captured as final so the toast can name the number the code
                            // was sent to.
                            ToastUtils.show(errorText, "验证码已发送到" + phone + "手机上，请查收");
                            // The countdown starts only after the server confirms the send, so a
                            // failed request leaves the button usable.
                            startCountdown();
                        }
                    });
        }
    }

    private void startCountdown() {
        countdownState = 20;
        setCodeButtonState(countdownState);
        // Counts down 120 s in one-second ticks. onTick shows the whole seconds left, e.g. 119990
        // ms remaining is shown as 119秒.
        countDownTimer = new CountDownTimer(120 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                codeButton.setText(l / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Re-enables the button once the time runs out.
                countdownState = 10;
                setCodeButtonState(countdownState);
            }
        }.start();
    }

    private void submitNewPhone() {
        final String phone = valueInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        // The phone is checked before the code, so when both are empty only the phone error
        // appears.
        if (TextUtils.isEmpty(phone)) {
            errorText.setText("手机号不能为空");
            return;
        } else if (TextUtils.isEmpty(code)) {
            errorText.setText("验证码不能为空");
            return;
        }
        errorText.setText("");
        showWaiting();
        // Sends the new number as tel and the SMS code as vcode, authenticated by the login token.
        HttpRequest
                .create(ChangePhoneActivity.this, "13/", "cloud/edit_tel")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", Utils.getLoginUser(ChangePhoneActivity.this).getToken())
                .addHeader("k12code", "cloud")
                .with(ChangePhoneActivity.this)
                .addParams("tel", phone)
                .addParams("vcode", code)
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> o) {
                        onPhoneChanged(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret errorInfo) {
                        errorText.setText(errorInfo.getMsg());
                    }

                    public void onPhoneChanged(final BaseModel<Object> response) {
                        final Bundle successBundle = new Bundle();
                        successBundle.putString("phone", phone);

                        // Marks completion on the OK button and disables it so the same change
                        // cannot be submitted again.
                        okButton.setText("完成");
                        okButton.setClickable(false);
                        okButton.setBackgroundColor(getResources().getColor(R.color.divider_color));
                        step = 3;
                        // Calls buildSteps and setData directly because showStep would reset the
                        // input panel; step 3 shows both entries as done.
                        buildSteps(step);
                        stateView.setData(stepList);
                        // The local cache is updated before the dialog appears, so the new number
                        // is stored even if the user leaves without confirming.
                        updateLocalUser(phone);
                        showSuccessDialog(phone);
                    }
                });
    }

    /**
     * Loads the login user and replaces its mobile only when a non-empty number is given. It then
     * writes the user to the Login_Info cache and to the application instance, so both hold the
     * same object.
     */
    private void updateLocalUser(String phone) {
        User user = Utils.getLoginUser(this);
        if (!TextUtils.isEmpty(phone)) user.setMobile(phone);
        CacheUtils.saveObject(this, "Login_Info", user);
        K12Application.getInstance().setUser(user);
    }

    private void showSuccessDialog(final String phone) {
        // Confirming the dialog returns the new number to the caller and closes the screen.
        DialogBuilder.getInstance().init(this, "修改手机号成功！", "").setPositiveButton("确定", null).setCallback(new DialogBuilder.DialogCallback() {
            @Override
            public void onConfirm() {
                finishWithPhone(phone);
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with an empty phone extra rather than cancelling, so a caller can
        // tell a completed change by a non-empty value.
        finishWithPhone("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick and onFinish do not touch the views of a destroyed activity.
        if (null != countDownTimer) countDownTimer.cancel();
    }

    /**
     * Shared by the back key and the success dialog: cancels the timer, sets RESULT_OK with the
     * phone extra and finishes.
     */
    private void finishWithPhone(String phone) {
        if (null != countDownTimer) countDownTimer.cancel();
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
