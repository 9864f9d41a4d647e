/*
 * Application class that holds process-wide session data in plain fields with getters and setters:
 * the login token, user, selected relation, personal and school info, and course.
 * attachBaseContext installs MultiDex first. onCreate then publishes this instance through the
 * static field before setting up the push, HTTP, image and config libraries.
 */
package cn.alvarel.alvarel2cv3;

import android.content.Context;
import android.jiang.com.library.OkHttpTask;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.alvarel.alvarel2cv3.push.PushConfig;
import cn.alvarel.alvarel2cv3.push.PushHelper;
import cn.alvarel.alvarel2cv3.receiver.PushInterfaceImpl;
import cn.alvarel.alvarel2cv3.response.CourseModel;
import cn.alvarel.alvarel2cv3.response.PersonalModel;
import cn.alvarel.alvarel2cv3.response.RelationModel;
import cn.alvarel.alvarel2cv3.response.SchoolInfoModel;
import cn.alvarel.alvarel2cv3.response.User;
import cn.alvarel.alvarel2cv3.utils.AppConfig;
import cn.alvarel.alvarel2cv3.utils.FrescoConfigFactory;

import com.facebook.drawee.backends.pipeline.Fresco;

public class K12Application extends MultiDexApplication {
    /**
     * Set in onCreate to the instance the framework creates; getInstance returns it.
     */
    static K12Application instance;
    /**
     * Held only in memory, so it is lost when the process ends.
     */
    private String token;

    private User user;
    private RelationModel.ListEntity relation;

    // Not getUser(): the framework's ContextWrapper has a getUser() returning UserHandle.
    public User getLoginUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RelationModel.ListEntity getRelation() {
        return relation;
    }

    public void setRelation(RelationModel.ListEntity relation) {
        this.relation = relation;
    }

    public PersonalModel personalInfo;

    public void setPersonalInfo(PersonalModel personalInfo) {
        this.personalInfo = personalInfo;
    }


    public PersonalModel getPersonalInfo() {
        return personalInfo;
    }

    public SchoolInfoModel schoolInfo;

    public SchoolInfoModel getSchoolInfo() {
        return schoolInfo;
    }

    public void setSchoolInfo(SchoolInfoModel schoolInfo) {
        this.schoolInfo = schoolInfo;
    }

    public CourseModel course;

    public CourseModel getCourse() {
        return course;
    }

    public void setCourse(CourseModel course) {
        this.course = course;
    }

    public synchronized static K12Application getInstance() {
        // The framework creates the Application and runs onCreate before any activity, so instance
        // is normally already set when this runs.
        if (null == instance) {
            instance = new K12Application();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the library setup so that code run during those inits can call
        // getInstance.
        instance = this;
        PushConfig.init("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY");
        PushHelper.init(this,
                false,
                new PushInterfaceImpl(this));
        OkHttpTask.debug(false);
        // Passes the HTTP status codes 403 and 407 to the library's exitLoginCode setting.
        OkHttpTask.exitLoginCode(403, 407);
        // Fresco must be initialized before any drawee view is inflated; it uses the shared
        // pipeline config.
        Fresco.initialize(this, FrescoConfigFactory.getImagePipelineConfig(this));
        AppConfig.getInstance().init(null, null, getApplicationContext());
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext so classes in secondary dex files can load before
        // onCreate.
        MultiDex.install(base);
    }
}
