/*
 * Main screen: it hosts five tab fragments switched by a bottom navigator, caches school and
 * course info, keeps a per-user local database and starts the WebSocket service together with the
 * offline-message download. onCreate fires the school and course requests, sets the WebView
 * cookies, builds the fragment and title lists and creates the switcher. setupViews runs once the
 * views are bound: it selects the current tab, opens the database and either fetches the teacher
 * list or goes straight to startWebSocket. startWebSocket always triggers loadOfflineInfo, which
 * stores new messages and updates the tab 1 badge; EventBus events also toggle that badge, and a
 * second back press within two seconds stops the service and exits.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.alvarel.alvarel2cv3.AppActivityStack;
import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.K12Application;
import cn.alvarel.alvarel2cv3.adapter.FragmentListAdapter;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.fragment.DynamicFragment_;
import cn.alvarel.alvarel2cv3.fragment.FindMainFragment_;
import cn.alvarel.alvarel2cv3.fragment.LetterFragment_;
import cn.alvarel.alvarel2cv3.fragment.MeFragment_;
import cn.alvarel.alvarel2cv3.fragment.NavigationFragment_;
import cn.alvarel.alvarel2cv3.greenDao.DaoMaster;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Message;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Teacher;
import cn.alvarel.alvarel2cv3.greenDao.update.SQLiteUpdateHelper;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.CourseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.OfflineModel;
import cn.alvarel.alvarel2cv3.response.SchoolInfoModel;
import cn.alvarel.alvarel2cv3.response.TeacherModel;
import cn.alvarel.alvarel2cv3.service.WebSocketService;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Logger;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.BottomNavigatorView;
import cn.alvarel.alvarel2cv3.widget.FragmentSwitcher;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.index_main_layout)
public class HomeIndexActivity extends BaseToolbarActivity implements BottomNavigatorView.OnItemClickListener {

    @ViewById(R.id.bottomNavigatorView)
    BottomNavigatorView bottomNavigatorView;
    /**
     * Created in onCreate and read by setupViews, onSaveInstanceState and selectTab, so none of
     * those may run before onCreate has built it.
     */
    private FragmentSwitcher fragmentSwitcher;
    private FragmentManager fragmentManager;
    /**
     * fragments and titles are parallel lists indexed by tab position 0 to 4, filled once in
     * initFragments.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0L;
    /**
     * Static so that the service started by the latest startWebSocket can be stopped from
     * handleBackPress; each call to startWebSocket replaces it.
     */
    public static Intent serviceIntent;
    /**
     * teacherEntries, teachers and allMessages only ever grow; nothing here clears them.
     */
    private List<TeacherModel.ListEntity> teacherEntries = new ArrayList<>();
    private List<Teacher> teachers = new ArrayList<>();
    private ArrayList<Message> allMessages = new ArrayList<>();
    private DaoMaster daoMaster;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; receiverEventBus receives its events on
        // the main thread.
        EventBus.getDefault().register(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 104 is matched in onRequestPermissionsResult; the screen goes on
            // loading whether or not the permission is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    104
            );
        }
        loadSchoolAndCourses();
        initCookies();
        initFragments();
        // The switcher is built after initFragments so that its adapter sees all five fragments.
        fragmentSwitcher = new FragmentSwitcher(fragmentManager, new FragmentListAdapter(fragments), R.id.container);
        fragmentSwitcher.showInitial(0);
        // Any state saved by onSaveInstanceState is applied after tab 0 is shown first, and
        // setupViews later reads getCurrentIndex from the switcher.
        fragmentSwitcher.restoreState(savedInstanceState);
    }

    //获取学校信息和课堂信息
    private void loadSchoolAndCourses() {
        // Both requests run independently; each success callback writes only its own cache entry
        // and application field, and a failure writes nothing.
        loadSchoolInfo();
        loadCourseList();
    }

    //加载学校信息
    private void loadSchoolInfo() {
        NormalCallBack<BaseModel<SchoolInfoModel>> callBack = new NormalCallBack<BaseModel<SchoolInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<SchoolInfoModel> object) {
                handleSchoolInfo(object);
            }

            @Override
            public void onFail(ws_ret ret) {

            }

            public void handleSchoolInfo(BaseModel<SchoolInfoModel> model) {
                Logger.d(model.toString());
                // Before saving, a category built from (0, 1, "全部", true) is put at index 0, so
                // the cached list always starts with it ahead of the server's entries.
                model.getData().getActivity_category().add(0,
                        new SchoolInfoModel.ActivityCategoryEntity(0,1,"全部",true));
                saveSchoolInfo(model.getData());
            }
        };
        HttpRequest.newRequest(this, "/mockjsdata/", "school_public/school_info")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(callBack);
    }

    //加载课堂信息
    private void loadCourseList() {
        NormalCallBack<BaseModel<CourseModel>> callBack = new NormalCallBack<BaseModel<CourseModel>>() {
            @Override
            public void onSuccess(BaseModel<CourseModel> object) {
                handleCourses(object);
            }

            @Override
            public void onFail(ws_ret ret) {
            }

            public void handleCourses(BaseModel<CourseModel> model) {
                Logger.d(model.toString());
                // Same pattern: an entry built from (0, "全科", true) is put at index 0 of the
                // course list before it is cached.
                model.getData().getList().add(0, new CourseModel.ListEntity(0, "全科", true));
                saveCourseInfo(model.getData());
            }
        };
        // class_id comes from the locally stored personal info, which must already contain its
        // details.
        HttpRequest.newRequest(this, "/mockjsdata/", "school_public/class_course")
                .with(this)
                .addParams("class_id", String.valueOf(Utils.getPersonal(this).getDetails().getClass_id()))
                .addHeader("k12av", "1.1")
                .build()
                .execute(callBack);
    }

    //保存课堂信息
    private void saveCourseInfo(CourseModel CourseModel) {
        // The model is written both to the cache and to the application instance.
        CacheUtils.save(this, "Course_Info", CourseModel);
        K12Application.getInstance().setCourse(CourseModel);
    }

    //保存学校信息
    private void saveSchoolInfo(SchoolInfoModel schoolInfo) {
        CacheUtils.save(this, "School_Info", schoolInfo);
        K12Application.getInstance().setSchoolInfo(schoolInfo);
    }

    @AfterViews
    void setupViews() {
        // The null check guards only the listener call; selectTab below still uses
        // bottomNavigatorView.
        if (bottomNavigatorView != null) {
            bottomNavigatorView.setOnBottomNavigatorViewItemClickListener(this);
        }
        selectTab(fragmentSwitcher.getCurrentIndex());
        // The database name is unique per school, user and student; for example, school code "S1",
        // user id 7 and student uid 9 give "alvarel_2cS1_7_9".
        SQLiteUpdateHelper updateHelper = new SQLiteUpdateHelper(this,
                "alvarel_2c" + K12Application.getInstance().getPersonalInfo()
                        .getSchool_code() + "_" + K12Application.getInstance().getPersonalInfo()
                        .getUser_id() + "_" + K12Application.getInstance().getPersonalInfo()
                        .getDetails().getStudent_uid(), null);
        // This connection is kept in daoMaster and closed in onDestroy.
        daoMaster = new DaoMaster(updateHelper.getWritableDatabase());
        dbHelper = DBHelper.getInstance(getApplicationContext());
        // An empty teacher table means the list is fetched first, and loadTeachers starts the
        // socket afterwards on success, failure or no data; otherwise the socket starts at once.
        // Either way, startWebSocket runs once per setupViews.
        if (dbHelper.getTeacherSize() == 0) {
            loadTeachers();
        } else {
            startWebSocket();
        }
    }

    /**
     * 把加载好的5个fragment放在List中
     */
    private void initFragments() {
        fragmentManager = getFragmentManager();
        // Explicit indexes tie the order to the bottom navigator positions and to the titles
        // below.
        fragments.add(0, DynamicFragment_.newInstance());
        fragments.add(1, LetterFragment_.newInstance());
        fragments.add(2, NavigationFragment_.newInstance());
        fragments.add(3, FindMainFragment_.newInstance());
        fragments.add(4, MeFragment_.newInstance());
        // Title 0 is the school name from the stored personal info; the other titles are fixed
        // labels.
        titles.add(0, Utils.getPersonal(this).getSchool_name());
        titles.add(1, "私信");
        titles.add(2, "学业");
        titles.add(3, "发现");
        titles.add(4, "我");
    }

    /**
     * 设置webview的cookies
     */
    private void initCookies() {
        CookieSyncManager.createInstance(this);
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        // All existing WebView cookies are removed before the code and token cookies are set for
        // the API base URL, and each is synced right after it is set.
        instance.removeSessionCookie();
        instance.removeAllCookie();
        instance.setCookie(HttpRequest.getApiBaseUrl(this), "k12code=" + HttpRequest.getCode(this));
        CookieSyncManager.getInstance().sync();
        instance.setCookie(HttpRequest.getApiBaseUrl(this), "k12token=" + HttpRequest.getToken(this));
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 获取老师列表保存在本地
     */
    private void loadTeachers() {
        HttpRequest.newRequest(this, "24/", "im/teacher_list_2c")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<TeacherModel>>() {
                    @Override
                    public void onSuccess(BaseModel<TeacherModel> object) {
                        handleTeachers(object);
                    }

                    // Without the teacher list the socket and the offline messages still start;
                    // the list is asked for again on the next start while the table is empty.
                    @Override
                    public void onFail(ws_ret ret) {
                        startWebSocket();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        startWebSocket();
                    }

                    public void handleTeachers(BaseModel<TeacherModel> model) {
                        // Each teacher's group entries are joined into identity with a trailing
                        // space; for example, groups ["A","B"] become "A B ", and an empty group
                        // gives an empty string.
                        for (int i = 0; i < model.getData().getList().size(); i++) {
                            StringBuffer idents = new StringBuffer();
                            for (int j = 0; j < model.getData().getList().get(i).getGroup().size(); j++) {
                                idents.append(model.getData().getList().get(i).getGroup().get(j)).append(" ");
                            }
                            model.getData().getList().get(i).setIdentity(idents.toString());
                        }
                        teacherEntries.addAll(model.getData().getList());
                        // saveTeachers is called before startWebSocket, so the insert is requested
                        // before the offline messages are loaded.
                        saveTeachers();
                        startWebSocket();
                    }
                });
    }

    /**
     * 将老师信息保存到本地
     */
    private void saveTeachers() {
        // The size check only skips the loop; insertTeacher2Table is still called, with an empty
        // list when no teachers came back.
        if (teacherEntries.size() != 0) {
            for (int i = 0; i < teacherEntries.size(); i++) {
                Teacher teacher = new Teacher();
                teacher.setUserid(teacherEntries.get(i).getUser_id());
                teacher.setName(teacherEntries.get(i).getName());
                teacher.setAvatar(teacherEntries.get(i).getAvatar());
                teacher.setSex(teacherEntries.get(i).getSex());
                teacher.setIdentity(teacherEntries.get(i).getIdentity());
                teachers.add(teacher);
            }
        }
        dbHelper.insertTeacher2Table(teachers);
    }

    /**
     * 加载离线消息
     */
    private void loadOfflineInfo() {
        HttpRequest.newMessageRequest(this, "/mockjsdata/", "message/getofflineinfo.json")
                .with(this)
                .addParams("is_group", "1")
                .addParams("recid", String.valueOf(Utils.getPersonal(this).getDetails().getStudent_uid()))
                .addParams("school_code", Utils.getRelation(this).getSchool_code())
                .addParams("token", Utils.getRelation(this).getSchool_token())
                .addParams("uid", String.valueOf(Utils.getRelation(this).getUser_id()))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<OfflineModel>>() {
                    @Override
                    public void onSuccess(BaseModel<OfflineModel> object) {
                        handleOfflineInfo(object);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // The badge on tab 1, the LetterFragment_ tab, follows
                        // dbHelper.isHaveUnreadNum: it is shown when unread messages exist and
                        // hidden otherwise.
                        if (dbHelper.isHaveUnreadNum()) {
                            bottomNavigatorView.setBadgeVisible(1, true);
                        } else {
                            bottomNavigatorView.setBadgeVisible(1, false);
                        }
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                    }

                    @Override
                    public void onNoData(ws_ret ret) {

                    }

                    public void handleOfflineInfo(BaseModel<OfflineModel> model) {
                        if (model != null) {
                            saveOfflineMessages(model);
                        }
                    }
                });
    }

    //将离线消息保存到本地
    private void saveOfflineMessages(BaseModel<OfflineModel> model) {
        // Each list entry holds one conversation's sender fields and its records; one Message is
        // built per record.
        for (int i = 0; i < model.getData().getList().size(); i++) {
            String sendid = String.valueOf(model.getData().getList().get(i).getSendid());
            int sendtype = model.getData().getList().get(i).getSendtype();
            String sid = String.valueOf(model.getData().getList().get(i).getSid());
            String tid = String.valueOf(model.getData().getList().get(i).getTid());
            for (int j = 0; j < model.getData().getList().get(i).getRecord().size(); j++) {
                String type = String.valueOf(model.getData().getList().get(i).getRecord().get(j).getType());
                String msgid = model.getData().getList().get(i).getRecord().get(j).getMsgid();
                Message message = new Message();
                message.setMsgid(msgid);
                message.setContent(model.getData().getList().get(i).getRecord().get(j).getData());
                message.setDate(model.getData().getList().get(i).getRecord().get(j).getCreated());
                // Offline messages are stored as not playing, progress 100, not resent, group flag
                // 1 and status 1.
                message.setIsPlay(false);
                message.setProgress(100);
                message.setIsResend(false);
                message.setIsGroup(1);
                message.setSendType(sendtype);
                message.setStatus(1);
                message.setType(type);
                message.setPType(model.getData().getList().get(i).getPtype());
                message.setVoice_length(model.getData().getList().get(i).getRecord().get(j).getVoice_length());
                // sendtype 2 marks a message from this user, with sid as sender and tid as
                // receiver; any other value is incoming, with sendid as sender and sid as
                // receiver.
                if (sendtype == 2) {
                    message.setFromMe(true);
                    message.setSendid(sid);
                    message.setRecid(tid);
                } else {
                    message.setFromMe(false);
                    message.setSendid(sendid);
                    message.setRecid(sid);
                }
                // Records of type "3" are stored as unread (0); every other type is stored as read
                // (1).
                if (type.equals("3")) {
                    message.setIsRead(0);
                } else {
                    message.setIsRead(1);
                }
                allMessages.add(message);
            }
        }
        if (allMessages.size() > 0) {
            // Event 10013 is posted only when at least one record came back, and it is posted
            // before the messages are inserted.
            EventBus.getDefault().post(new MessageEvent(10013));
            //按时间排序
            List<Message> sortMessages = sortMessagesByDate(allMessages);
            for (int k = 0; k < sortMessages.size(); k++) {
                // The msgid lookup skips messages that are already stored, which also covers
                // earlier entries still held in allMessages.
                if (!dbHelper.isHaveMsgId(sortMessages.get(k).getMsgid())) {
                    dbHelper.insertMessage2Table(sortMessages.get(k));
                }
            }
        }
    }

    //按时间排序
    private List<Message> sortMessagesByDate(ArrayList<Message> messages) {
        // Sorts the given list in place by ascending date and returns the same list; every date
        // must parse as a long, or Long.parseLong throws NumberFormatException.
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message message, Message t1) {
                return compareByDate(message, t1);
            }

            public int compareByDate(Message s1, Message s2) {
                Long time1 = Long.parseLong(s1.getDate());
                Long time2 = Long.parseLong(s2.getDate());
                // For example, dates "1500" and "900" compare as 1, so "900" sorts first; equal
                // values return 0.
                return time1 > time2 ? 1 : (time1.equals(time2)) ? 0 : -1;
            }
        });
        return messages;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on; false is returned for every key, and the superclass
        // handler is never called.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                break;
            default:
                break;
        }
        return false;
    }

    private void handleBackPress() {
        // With a 2000 ms window, a press at 10000 shows the toast and a second press at 11500
        // exits (1500 ≤ 2000), while a press at 12500 would show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show(bottomNavigatorView, getResources().getString(R.string.index_exit_app));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            try {
                // The exit runs in finally, so the app closes even if stopping the service or
                // closing the socket throws.
                stopService(serviceIntent);
                WebSocketService.closeSocket(true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AppActivityStack.getInstance().exitApp(this);
            }
        }
    }

    //开启WebSocket服务
    private void startWebSocket() {
        // The intent is also passed to AppActivityStack.setPendingIntent, and the offline download
        // is requested only after the service start.
        serviceIntent = new Intent(HomeIndexActivity.this, WebSocketService.class);
        AppActivityStack.setPendingIntent(serviceIntent);
        startService(serviceIntent);
        loadOfflineInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(MessageEvent msg) {
        switch (msg.getType()) {
            case 10004:
                // Event 10004 shows the tab 1 badge unless the top activity is
                // SocketContactActivity_; event 10005 hides it; any other type is ignored.
                if (!Utils.getTopActivityName(this).equals("SocketContactActivity_"))
                    bottomNavigatorView.setBadgeVisible(1, true);
                break;
            case 10005:
                bottomNavigatorView.setBadgeVisible(1, false);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 104:
                // An empty result array is treated as a denial and also shows the warning.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showWarning(bottomNavigatorView,
                            "权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // daoMaster is still null if setupViews never ran, and in that case the close is skipped.
        if (daoMaster != null) daoMaster.getDatabase().close();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This state is read back through restoreState in onCreate.
        fragmentSwitcher.saveState(outState);
    }

    @Override
    public void onItemClick(int position, View view) {
        selectTab(position);
    }

    private void selectTab(int position) {
        // position must be between 0 and 4; titles.get throws IndexOutOfBoundsException otherwise.
        fragmentSwitcher.showFragment(position);
        bottomNavigatorView.setCurrentItem(position);
        setTitleText(titles.get(position));
    }
}
