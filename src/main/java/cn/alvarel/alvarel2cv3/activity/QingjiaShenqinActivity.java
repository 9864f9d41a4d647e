/*
 * Lets a student file a new leave request or edit an existing one, then submit it to the server.
 * initViews wires the submit button and starts the phone lookup. That request's onBefore callback
 * runs initData, which fills the form from defaults or from a model passed in the intent. The
 * pickers and the remark watcher write every edit into the shared model, which validateForm checks
 * and submitLeave sends. Times in the model may be in seconds or milliseconds: reads treat more
 * than ten digits as milliseconds, and the request sends seconds.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.QingjiaListModel;
import cn.alvarel.alvarel2cv3.response.QingjiaMyphoneModel;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.DialogBuilder2;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_qingjia_shenqing)
public class QingjiaShenqinActivity extends BaseToolbarActivity {
    @ViewById(R.id.count_tv)
    TextView countView;
    @ViewById(R.id.begin_time_lt)
    RelativeLayout beginTimeLayout;
    @ViewById(R.id.end_time_lt)
    RelativeLayout endTimeLayout;
    @ViewById(R.id.begin_time_tv)
    TextView beginTimeView;
    @ViewById(R.id.end_time_tv)
    TextView endTimeView;
    @ViewById(R.id.leave_edit)
    EditText leaveEdit;
    @ViewById(R.id.phone_number_edittext)
    EditText phoneEdit;

    /**
     * Format for the remaining-character label; formatRemain fills %1$s with a count out of a
     * 200-character limit.
     */
    private String remainFormat = "还可以输入%1$s字";
    /**
     * Holds the form's state: the pickers, the remark watcher and validateForm write times, remark
     * and mobile here, and submitLeave reads them. It is set in initData, so it is null until that
     * runs.
     */
    private QingjiaListModel.ListEntity model;
    /**
     * Read from the intent extra. A passed model is read only when this is true, and a null model
     * still falls back to a new request.
     */
    private boolean isModel;
    /**
     * Set to "start" or "end" before a picker opens, so the shared select listener in setupPicker
     * knows which time to update.
     */
    private String pickType;
    /**
     * Current year as text; setupPicker limits the pickers to this year and the next.
     */
    private String year;
    private long defaultBeginMillis;
    private long defaultEndMillis;
    /**
     * Captured once in initData; validateForm compares the begin time against this value, not
     * against the clock at submit time.
     */
    private long nowMillis;
    private DialogBuilder2 dialog;
    /**
     * True for a new request and cleared in initData when editing. It selects the add or edit
     * endpoint, whether the id parameter is sent, and the back-dialog text.
     */
    private boolean isAdd = true;

    @AfterViews
    void initViews() {
        setTitleText("我要请假");
        rightMenu.setText("提交");
        rightMenu.setTextSize(16);
        rightMenu.setVisibility(View.VISIBLE);
        // On submit the keyboard is hidden and the form is checked. The request is sent only after
        // the user confirms the times in a dialog.
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (validateForm()) {
                    // 确认请假时间后提交
                    DialogBuilder2.with(QingjiaShenqinActivity.this).
                            title("请确认请假时间是否正确").
                            message(Utils.formatDate(String.valueOf(model.getBegin_time()), 7) + " - " + Utils.formatDate(String.valueOf(model.getEnd_time()), 7))
                            .positiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The waiting indicator shown here is dismissed by onAfter in
                                    // submitLeave's callback.
                                    showWaiting();
                                    submitLeave();
                                }
                            })
                            .negativeButton("取消")
                            .build().showDialog();
                }
            }
        });
        // Form setup happens inside this request's onBefore, so initData depends on that callback
        // running.
        loadMobile();
    }

    /**
     * Fetches the user's phone number to prefill the phone field; failures and empty results leave
     * the field unchanged.
     */
    public void loadMobile() {
        HttpRequest.get(this, "/mockjsdata/", "student_leave/my_telephone").addHeader("k12av", "1.1").with(this).build().execute(new NormalCallBack<BaseModel<QingjiaMyphoneModel>>() {
            @Override
            public void onBefore() {
                // initData runs here, before the request goes out, not directly in initViews.
                initData();
            }

            @Override
            public void onSuccess(BaseModel<QingjiaMyphoneModel> o) {
                showMobile(o);
            }

            @Override
            public void onFail(ws_ret ws_ret) {

            }

            @Override
            public void onNoData(ws_ret ws_ret) {

            }

            public void showMobile(BaseModel<QingjiaMyphoneModel> data) {
                if (data != null) {
                    phoneEdit.setText(data.getData().getMobile());
                }
            }
        });

    }


    public static long getTodayStart() {

        Date date = new Date();

        // Shifts the current time to UTC+8, cuts it down to midnight there, then shifts back,
        // giving today's 00:00 at a fixed UTC+8 offset whatever the device time zone is. For
        // example, 18:00 UTC is 02:00 the next day in UTC+8, cut to 00:00 that day, which is
        // 16:00 UTC.
        long shifted = date.getTime() + 8 * 60 * 60 * 1000;
        return shifted - shifted % (24 * 60 * 60 * 1000) - 8 * 60 * 60 * 1000;
    }

    private void initData() {
        long todayStart = getTodayStart();
        // Default begin is tomorrow 07:00 and default end is tomorrow 22:00 at UTC+8, counted from
        // today's midnight: 31 h is 24 h plus 7 h, and 46 h is 24 h plus 22 h.
        defaultBeginMillis = todayStart + 31 * 60 * 60 * 1000;
        defaultEndMillis = todayStart + 46 * 60 * 60 * 1000;

        nowMillis = System.currentTimeMillis();
        Date time1 = new Date(nowMillis);
        year = new SimpleDateFormat("yyyy").format(time1);
        // getExtras() is dereferenced directly, so the starting intent has to carry extras.
        isModel = getIntent().getExtras().getBoolean("isModel");
        // The watcher is attached before the edit branch calls setText, so a prefilled remark also
        // passes through it and lands in model.
        leaveEdit.addTextChangedListener(new RemarkWatcher());
        if (isModel)
            model = (QingjiaListModel.ListEntity) getIntent().getExtras().getSerializable("model");
        if (model == null) {
            // 新增
            model = new QingjiaListModel.ListEntity();
            beginTimeView.setText(formatTime(defaultBeginMillis));
            endTimeView.setText(formatTime(defaultEndMillis));
            model.setBegin_time(defaultBeginMillis);
            model.setEnd_time(defaultEndMillis);
            // A new request starts with an empty remark, so all 200 characters remain.
            countView.setText(formatRemain(200));
        } else {
            isAdd = false;
            // 编辑
            beginTimeView.setText(Utils.formatDate(String.valueOf(model.getBegin_time()), 6));
            endTimeView.setText(Utils.formatDate(String.valueOf(model.getEnd_time()), 6));
            leaveEdit.setText(model.getRemark());
            // Remaining count for the loaded remark: for example, a 50-character remark shows 150.
            countView.setText(formatRemain(200 - model.getRemark().length()));
        }
    }

    /**
     * Each row opens a full date-time picker. The picker starts at the model's time, converted to
     * milliseconds when it has ten digits or fewer, or at the default when that time is zero.
     */
    @Click({R.id.begin_time_lt, R.id.end_time_lt})
    void onTimeClick(View v) {
        switch (v.getId()) {
            case R.id.begin_time_lt: {
                // Time Picker for begin time
                TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);


                pvTime.setTitle("选择开始时间");
                pickType = "start";
                setupPicker(pvTime);

                if (model.getBegin_time() != 0) {

                    // A ten-digit seconds value such as 1700000000 becomes 1700000000000 ms;
                    // longer values are already milliseconds.
                    pvTime.setTime(new Date(String.valueOf(model.getBegin_time()).length() > 10 ? model.getBegin_time() : model.getBegin_time() * 1000));
                } else {
                    pvTime.setTime(new Date(defaultBeginMillis));
                }
                hideKeyboard();
                break;
            }
            case R.id.end_time_lt: {
                // Time Picker for end time
                TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
                pvTime.setTitle("选择结束时间");
                pickType = "end";
                setupPicker(pvTime);
                if (model.getEnd_time() != 0) {
                    pvTime.setTime(new Date(String.valueOf(model.getEnd_time()).length() > 10 ? model.getEnd_time() : model.getEnd_time() * 1000));
                } else {
                    pvTime.setTime(new Date(defaultEndMillis));
                }
                hideKeyboard();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies the shared picker setup and shows the picker. The chosen date is stored in the model
     * in milliseconds and displayed with formatTime.
     */
    private void setupPicker(TimePickerView pvTime) {
        pvTime.setRange(Integer.parseInt(year), Integer.parseInt(year) + 1);
        pvTime.setCyclic(false);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // pickType is read when the user confirms, so it must be set before this picker
                // opens.
                if (pickType.equals("start")) {
                    model.setBegin_time(date.getTime());
                    beginTimeView.setText(formatTime(date.getTime()));
                } else {
                    model.setEnd_time(date.getTime());
                    endTimeView.setText(formatTime(date.getTime()));
                }
            }
        });
        pvTime.show();
    }

    private String formatRemain(int remain) {
        return String.format(remainFormat, remain);
    }

    private String formatTime(long time) {
        // Formats in the device's default time zone, unlike getTodayStart, which uses a fixed
        // UTC+8 offset.
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(time));
    }

    /**
     * Checks the fields in a fixed order and toasts only the first failure. As a side effect it
     * copies the phone field into model, and submitLeave then sends that value.
     */
    private boolean validateForm() {
        boolean validate = true;

        // Both times are normalised to milliseconds. A zero time stays zero and triggers the
        // missing-time messages.
        long bm = String.valueOf(model.getBegin_time()).length() > 10 ? model.getBegin_time() : model.getBegin_time() * 1000;
        long em = String.valueOf(model.getEnd_time()).length() > 10 ? model.getEnd_time() : model.getEnd_time() * 1000;
        model.setMobile(phoneEdit.getText().toString());

        if (bm == 0) {
            ToastUtils.show(leaveEdit, "请填写开始时间");
            validate = false;
        } else if (em == 0) {
            ToastUtils.show(leaveEdit, "请填写结束时间");
            validate = false;
        } else if (nowMillis >= bm) {
            ToastUtils.show(leaveEdit, "开始时间必须大于当前时间");
            validate = false;
        } else if (bm >= em) {
            ToastUtils.show(leaveEdit, "结束时间必须大于开始时间");
            validate = false;
        } else if (TextUtils.isEmpty(model.getRemark())) {
            ToastUtils.show(leaveEdit, "请输入请假事由");
            validate = false;
        } else if (TextUtils.isEmpty(model.getMobile())) {
            ToastUtils.show(leaveEdit, "请填写手机号");
            validate = false;
        } else if (!Utils.isValidPhone(model.getMobile())) {
            ToastUtils.show(leaveEdit, "请输入正确的手机号");
            validate = false;
        }

        return validate;
    }

    /**
     * Sends the model to the add or edit endpoint with times converted back to seconds. On success
     * it posts a MessageEvent with code 10013 and a "shenqing" bundle, then closes.
     */
    private void submitLeave() {
        OkHttpRequest.Builder builder;

        if (isAdd) {
            builder = HttpRequest.post(QingjiaShenqinActivity.this, "student_leave/add", "student_leave/add");
        } else {
            builder = HttpRequest.post(QingjiaShenqinActivity.this, "student_leave/edit", "student_leave/edit");
        }
        builder.addHeader("k12av", "1.1");
        // Only edits send the existing record's id.
        if (!isAdd) {

            builder.addParams("student_leave_id", model.getStudent_leave_id() + "");
        }
        builder.addParams("remark", model.getRemark());
        // A millisecond value (more than ten digits) is divided by 1000 and a seconds value is
        // sent unchanged: 1700000000000 becomes 1700000000.
        builder.addParams("begin_time", String.valueOf(String.valueOf(model.getBegin_time()).length() > 10 ? model.getBegin_time() / 1000 : model.getBegin_time()));
        builder.addParams("end_time", String.valueOf(String.valueOf(model.getEnd_time()).length() > 10 ? model.getEnd_time() / 1000 : model.getEnd_time()));
        builder.addParams("mobile", model.getMobile());
        builder.build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret o) {
                onLeaveSaved(o);
            }

            @Override
            public void onAfter() {
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                ToastUtils.show(leaveEdit, ws_ret.getMsg());
            }

            public void onLeaveSaved(ws_ret ws_ret) {
                Bundle bundle = new Bundle();
                bundle.putString("shenqing", "shenqing");
                // The cancel-leave screen posts the same code 10013, with a "xiaojia" key instead
                // of "shenqing".
                EventBus.getDefault().post(new MessageEvent(10013, bundle));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back always asks for confirmation, and only the positive button finishes. The message
     * depends on isAdd: a new request is discarded, or an edit is abandoned.
     */
    @Override
    public void onBackPressed() {
        String dialogMessage = isAdd ? "取消后，所有内容将清空" : "取消编辑,此次请假内容将不变";
        dialog = DialogBuilder2.with(QingjiaShenqinActivity.this)
                .title("取消本次请假？")
                .message(dialogMessage)
                .positiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .negativeButton("取消")
                .build();
        dialog.showDialog();
    }


    /**
     * Caps the remark at 200 characters, updates the remaining-count label and copies the text
     * into model after every change.
     */
    private class RemarkWatcher implements TextWatcher {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Keeps the reference passed in here, whose length afterTextChanged checks.
            lastText = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Over the limit, the text from the character just before the cursor to the selection
            // end is deleted. The text is then set back and the cursor is restored to where the
            // deletion left it.
            if (lastText.length() > 200) {
                hideKeyboard();
                ToastUtils.show(leaveEdit, "请假事由不得超过200字");
                s.delete(leaveEdit.getSelectionStart() - 1, leaveEdit.getSelectionEnd());
                int c = leaveEdit.getSelectionStart();
                leaveEdit.setText(s);
                leaveEdit.setSelection(c);
                countView.setText(formatRemain(0));
            } else {
                countView.setText(formatRemain(200 - lastText.length()));
            }
            // Runs on both branches, so model holds the field's current text, including after a
            // trim.
            model.setRemark(s.toString());
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
