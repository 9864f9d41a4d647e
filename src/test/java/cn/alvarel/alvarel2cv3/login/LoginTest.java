/*
 * Exercises the path from launch through login to home against a fresh SchoolServer stub for each
 * test. The tests cover the splash, the storage permission, auto-login with saved credentials, the
 * optional and mandatory update dialogs, picking a child, refused input and logout. TestServer
 * starts the launcher, and next() waits for the activity that was started next, so each test
 * follows the app's screens in the order the app opens them. Server-backed results arrive
 * asynchronously and are polled, while local input checks are asserted straight away.
 */
package cn.alvarel.alvarel2cv3.login;

import static cn.alvarel.alvarel2cv3.TestServer.ONE_CHILD_PASSWORD;
import static cn.alvarel.alvarel2cv3.TestServer.ONE_CHILD_USER;
import static cn.alvarel.alvarel2cv3.TestServer.TWO_CHILDREN_PASSWORD;
import static cn.alvarel.alvarel2cv3.TestServer.TWO_CHILDREN_USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2cv3.activity.LoginActivity_;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.response.RelationModel;
import cn.alvarel.alvarel2cv3.service.ApkDownLoadService;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polled because the toast appears only after the server's reply comes back.
     */
    private static void waitForToast(final String text) {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static AlertDialog waitForDialog() {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ProgressDialog is itself an AlertDialog, so it is excluded, and only a dialog
                // that is still showing counts.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsSplashAndOpensLoginWithoutSavedCredentials() {
        LauncherActivity_ launcher = TestServer.launch();
        assertNotNull(launcher.findViewById(R.id.splash));
        assertNotNull(TestServer.next(launcher, LoginActivity_.class));
    }

    @Test
    public void startAsksForStoragePermissionAndGoesOnWhenDenied() {
        // Denying before launch makes the launcher request the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity_ launcher = TestServer.launch();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // an interrupted request delivers no results: nothing breaks, the app goes on
        launcher.onRequestPermissionsResult(104, new String[0], new int[0]);
        assertNotNull(TestServer.next(launcher, LoginActivity_.class));
    }

    @Test
    public void loginWithOneChildOpensHomeAndRegistersPush() {
        TestServer.loginToHome(ONE_CHILD_USER, ONE_CHILD_PASSWORD, -1);
        RelationModel.ListEntity relation = Utils.getRelation(RuntimeEnvironment.getApplication());
        // 4001 is the child id the one-child account resolves to.
        assertEquals(4001, relation.getChild_list().getUser_id());
        assertFalse(relation.getSchool_token().isEmpty());
        // Push registration is checked in the stub store under the logged-in user's id.
        assertNotNull(server.store().registrationOf(relation.getUser_id()));
    }

    @Test
    public void homeLoadsTheOfflineMessagesEvenWhenTheTeacherListFails() {
        LoginActivity_ login = TestServer.next(TestServer.launch(), LoginActivity_.class);
        TestServer.typeLogin(login, ONE_CHILD_USER, ONE_CHILD_PASSWORD);
        LauncherActivity_ launcher = TestServer.next(login, LauncherActivity_.class);
        // The launcher finishes only after the login went through, so the API is cut after that
        // and before home loads.
        TestServer.waitFor(launcher::isFinishing);
        // the school server stops answering as home opens, with no teacher stored yet
        TestServer.setApi(TestServer.deadUrl());
        TestServer.next(launcher, HomeIndexActivity_.class);
        final DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // seed3 arrives although the teacher list fails, and no teacher is stored.
        TestServer.waitFor(() -> db.isHaveMsgId("seed3"));
        assertEquals(0, db.getTeacherSize());
    }

    @Test
    public void loginWithTwoChildrenUsesThePickedChild() {
        TestServer.loginToHome(TWO_CHILDREN_USER, TWO_CHILDREN_PASSWORD, 1);
        // Picking index 1 in the child dialog selects child 4003.
        assertEquals(4003, Utils.getRelation(RuntimeEnvironment.getApplication()).getChild_list().getUser_id());
    }

    @Test
    public void leavingTheChildPickerSavesNoLoginAndTheNextStartOpensLogin() {
        LoginActivity_ login = TestServer.next(TestServer.launch(), LoginActivity_.class);
        TestServer.typeLogin(login, TWO_CHILDREN_USER, TWO_CHILDREN_PASSWORD);
        // Backing out of the child picker leaves login open, and because nothing was saved, a
        // fresh launch lands on login again.
        waitForDialog().onBackPressed();
        assertFalse(login.isFinishing());
        assertNotNull(TestServer.next(TestServer.launch(), LoginActivity_.class));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
        LoginActivity_ login = TestServer.next(TestServer.launch(), LoginActivity_.class);
        // Empty-field toasts are raised without a server call, so they are asserted at once
        // without polling.
        TestServer.typeLogin(login, ONE_CHILD_USER, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        TestServer.typeLogin(login, "", ONE_CHILD_PASSWORD);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        TestServer.typeLogin(login, ONE_CHILD_USER, "wrong");
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A refused login leaves no password in the cache.
        assertEquals("", CacheUtils.get(login, "PassWord", ""));
    }

    @Test
    public void savedCredentialsLogInFromTheLauncherAndAFailureOpensLogin() {
        TestServer.loginToHome(ONE_CHILD_USER, ONE_CHILD_PASSWORD, -1);
        assertNotNull(TestServer.next(TestServer.launch(), HomeIndexActivity_.class));

        // A changed saved password makes the auto-login fail, so the launcher falls back to the
        // login screen.
        CacheUtils.put(RuntimeEnvironment.getApplication(), "PassWord", "changed");
        assertNotNull(TestServer.next(TestServer.launch(), LoginActivity_.class));
    }

    @Test
    public void optionalUpdateDownloadsThroughTheServiceAndGoesOn() {
        // The server now advertises version 2, which makes the launcher show the update dialog.
        server.store().setLatestVersion(2, "2.0");
        LauncherActivity_ launcher = TestServer.launch();
        AlertDialog dialog = waitForDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ApkDownLoadService.class.getName(), service.getComponent().getClassName());
        // The download URL points at the stub server.
        assertTrue(service.getStringExtra("url").startsWith("http://127.0.0.1:" + server.getPort() + "/"));
        // The service is started with the notifcation extra set to false.
        assertFalse(service.getBooleanExtra("notifcation", true));
        // After the optional download starts, the launcher still moves on to login.
        assertNotNull(TestServer.next(launcher, LoginActivity_.class));
    }

    @Test
    public void mandatoryUpdateDownloadsInTheAppAndOpensTheInstaller() {
        server.store().setLatestVersion(2, "2.0");
        server.store().setMandatory(true);
        final LauncherActivity_ launcher = TestServer.launch();
        AlertDialog dialog = waitForDialog();
        // A mandatory update offers 退出 instead of 取消.
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the started activities until the installer intent shows up, once the
                // in-app download has finished.
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // A non-empty file at the intent's path shows the package was really downloaded.
        assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void logoutClearsTheCacheAndShowsLogin() {
        HomeIndexActivity_ home = TestServer.loginToHome(ONE_CHILD_USER, ONE_CHILD_PASSWORD, -1);
        // Logout finishes home, clears Login_Info and the password, and starts login.
        Utils.logoutAndGoLogin(home);
        assertTrue(home.isFinishing());
        assertNull(CacheUtils.get(home, "Login_Info"));
        assertEquals("", CacheUtils.get(home, "PassWord", ""));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
    }
}
