/*
 * Lets a student cancel a leave by choosing a new end time and sending a cancel request. loadModel
 * reads the leave from the intent and keeps its original begin and end times in milliseconds. The
 * end-time picker records the chosen time in pickedEnd and in the model. On submit, validateEnd
 * checks the picked time against the original times, the user confirms, and cancelLeave sends the
 * id and chosen time in seconds, posting a 10013 event on success.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.QingjiaListModel;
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

@EActivity(R.layout.activity_qingjia_xiaojia)
public class QingjiaXiaojiaActivity extends BaseToolbarActivity {
    @ViewById(R.id.tvKaishijian)
    TextView beginView;
    @ViewById(R.id.tvJieshujian)
    TextView endView;
    /**
     * Leave passed in the intent extra "model". The picker overwrites its end time, and
     * cancelLeave sends that value.
     */
    private QingjiaListModel.ListEntity model;
    /**
     * Original begin and end times in milliseconds, fixed at load; validateEnd compares the picked
     * time against them.
     */
    private long beginMillis;
    private long endMillis;
    /**
     * Stays 0 until a time is picked, so submitting without picking fails the first check in
     * validateEnd.
     */
    private long pickedEnd = 0;

    @AfterViews
    void initViews() {
        setTitleText("销假");
        rightMenu.setText("提交");
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setTextSize(16);
        // loadModel must run before showTimes, which formats the times that loadModel sets.
        loadModel();
        showTimes();
    }

    private void showTimes() {
        beginView.setText(Utils.formatDate(String.valueOf(beginMillis), 6));
        endView.setText(Utils.formatDate(String.valueOf(endMillis), 6));
    }

    public void loadModel() {
        model = (QingjiaListModel.ListEntity) getIntent().getExtras().getSerializable("model");
        // A value with ten digits or fewer is taken as seconds: 1700000000 becomes 1700000000000.
        beginMillis = String.valueOf(model.getBegin_time()).length() > 10 ? model.getBegin_time() : model.getBegin_time() * 1000;
        endMillis = String.valueOf(model.getEnd_time()).length() > 10 ? model.getEnd_time() : model.getEnd_time() * 1000;
    }

    @Click({R.id.rightMenu, R.id.rlXiaojiaJieshu})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.rightMenu: {
                if (validateEnd()) {
                    DialogBuilder2.with(QingjiaXiaojiaActivity.this)
                            .title("确定撤销本次请假？")
                            .positiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    cancelLeave();
                                }
                            })
                            .negativeButton("取消")
                            .build().showDialog();
                }
                break;
            }
            case R.id.rlXiaojiaJieshu: {
                // The picker's year range starts at the year of the model's current end time and
                // runs to the next year.
                Date data = new Date(String.valueOf(model.getEnd_time()).length() > 10 ? model.getEnd_time() : model.getEnd_time() * 1000);
                String year = new SimpleDateFormat("yyyy").format(data);
                // Time Picker for end time
                TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
                pvTime.setTitle("结束时间选择");
                pvTime.setCyclic(false);
                pvTime.setRange(Integer.parseInt(year), Integer.parseInt(year) + 1);
                pvTime.setTime(new Date(String.valueOf(model.getEnd_time()).length() > 10 ? model.getEnd_time() : model.getEnd_time() * 1000));
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        pickedEnd = date.getTime();
                        endView.setText(Utils.formatDate(String.valueOf(date.getTime()), 6));
                        model.setEnd_time(date.getTime());
                    }
                });
                pvTime.show();

                break;
            }
            default:
                break;
        }
    }

    /**
     * The picked time must fall after the begin time and no later than the original end. With
     * begin 08:00 and end 18:00, 18:00 passes, but 08:00 and 18:01 fail.
     */
    private boolean validateEnd() {
        boolean validate = false;
        if (pickedEnd <= beginMillis) {
            ToastUtils.show(rightMenu, "结束时间必须大于开始时间");
        } else if (pickedEnd > endMillis) {
            ToastUtils.show(rightMenu, "销假时间不能大于请假结束时间");
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * Sends the cancellation with type "1" and cancel_time in seconds, taken from the model's end
     * time. After a pick that value is in milliseconds, so it is divided by 1000.
     */
    private void cancelLeave() {
        dismissProgress();
        HttpRequest.post(this, "/mockjsdata/", "student_leave/del").addHeader("k12av", "1.1")
                .addParams("student_leave_id", String.valueOf(model.getStudent_leave_id()))
                .addParams("cancel_time", String.valueOf(String.valueOf(model.getEnd_time()).length() > 10 ? model.getEnd_time() / 1000 : model.getEnd_time()))
                .addParams("type", "1")
                .with(this)
                .build().execute(new NormalCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel o) {
                onCancelSuccess(o);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                ToastUtils.show(rightMenu, ws_ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                ToastUtils.show(rightMenu, ws_ret.getMsg());
            }

            public void onCancelSuccess(BaseModel model) {
                Bundle bundle = new Bundle();
                bundle.putString("xiaojia", "xiaojia");
                // Uses the same event code as the leave-request screen, told apart by the
                // "xiaojia" bundle key.
                EventBus.getDefault().post(new MessageEvent(10013, bundle));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
