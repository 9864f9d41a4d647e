/*
 * Exercises the profile screens under Robolectric, with a fresh SchoolServer per test: child info
 * and avatar upload, the two-step phone change, the photo picker's checks and the photo viewer.
 * Photos come from Media, a provider registered in setUp under the "media" authority; photo()
 * fills its rows before a picker queries it. The picker grid shows a camera cell first, so
 * MediaStore row i sits at grid position i + 1. me() opens the tab and taps one of its entries,
 * next() takes the screen that was started, and call() posts straight to the server to confirm
 * what the app saved there.
 */
package cn.alvarel.alvarel2cv3.profile;

import static cn.alvarel.alvarel2cv3.TestServer.next;
import static cn.alvarel.alvarel2cv3.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.ChangePhoneActivity_;
import cn.alvarel.alvarel2cv3.activity.ChildInfoActivity_;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.PhotoPagerActivity_;
import cn.alvarel.alvarel2cv3.activity.PhotoPickerActivity_;
import cn.alvarel.alvarel2cv3.response.User;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.AvatarDrawableFactory;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The 我 tab's screens: child info and avatar, phone change, photo picker and viewer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * 11 digits, unlike the 7-digit number that the format check must reject.
     */
    private static final String NEW = "13912345678";
    private final Application app = RuntimeEnvironment.getApplication();
    private SchoolServer server;
    private HomeIndexActivity_ home;

    /** The device's MediaStore images: _id, _data, bucket_id, bucket_display_name. */
    public static class Media extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the test share one list; setUp
         * clears it so rows never carry over between tests.
         */
        static final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (Object[] row : rows) c.addRow(row);
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before registering so each test starts with an empty gallery; the "media"
        // authority routes the app's MediaStore queries to this provider.
        Media.rows.clear();
        Robolectric.buildContentProvider(Media.class).create("media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String photo(String name, int kb) throws Exception {
        File f = new File(app.getCacheDir(), name);
        if (kb > 0) {
            try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(kb * 1024L); }
        } else {
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        }
        Media.rows.add(new Object[]{Media.rows.size() + 1, f.getAbsolutePath(), "b1", "Camera"});
        return f.getAbsolutePath();
    }

    private void me(int id) {
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(4).performClick();
        waitFor(() -> home.findViewById(id) != null);
        home.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the grid cell of MediaStore row i (cell 0 is the camera). */
    private static void tap(Activity picker, int row) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
        // The grid binds after the media query completes, so the holder may not exist yet.
        waitFor(() -> grid.findViewHolderForAdapterPosition(row + 1) != null);
        grid.findViewHolderForAdapterPosition(row + 1).itemView.performClick();
    }

    /**
     * With nothing selected the picker sets no result, so this returns null, as the picker test's
     * first check expects.
     */
    private static Intent done(Activity picker) {
        shadowOf(picker).clickMenuItem(R.id.action_done);
        return shadowOf(picker).getResultIntent();
    }

    /**
     * params are name/value pairs in order, so an odd count throws ArrayIndexOutOfBoundsException.
     * The token goes in the k12token header, and the reply body must be a JSON object.
     */
    private JsonObject call(String path, String token, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/" + path)
                .header("k12token", token).post(form.build()).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    @Test
    public void childInfoShowsTheChildWithALetterAvatarWhenItHasNone() {
        // For the two-children user the index 0 is passed; the child shown has no avatar in the
        // seed.
        home = TestServer.loginToHome(TestServer.TWO_CHILDREN_USER, TestServer.TWO_CHILDREN_PASSWORD, 0);
        me(R.id.meChildInfo);
        ChildInfoActivity_ info = next(home, ChildInfoActivity_.class);
        assertEquals("刘思雨", text(info, R.id._name));
        assertEquals("S20250702", text(info, R.id._stuNum));
        assertEquals("示范实验学校", text(info, R.id._school));
        assertEquals("七年级1班", text(info, R.id._class));
        SimpleDraweeView avatar = (SimpleDraweeView) info.findViewById(R.id._picture);
        // startsWith also matches the factory's nested classes, whose names extend the factory's
        // name with '$'.
        assertTrue(avatar.getDrawable().getClass().getName().startsWith(AvatarDrawableFactory.class.getName()));
    }

    @Test
    public void anAvatarPickedFromMediaStoreEndsOnTheServerAndOnTheScreen() throws Exception {
        photo("first.png", 0);
        // Two real PNGs so that both cells can be selected; only the second path may remain
        // selected.
        String second = photo("second.png", 0);
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
        me(R.id.meChildInfo);
        ChildInfoActivity_ info = next(home, ChildInfoActivity_.class);
        info.findViewById(R.id._changeImg).performClick();
        // The picker is built by hand from the intent that child info started for a result, and
        // its result is fed back later through receiveResult.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        PhotoPickerActivity_ picker = Robolectric.buildActivity(PhotoPickerActivity_.class, pick).setup().get();
        tap(picker, 0);
        tap(picker, 1); // one photo at most: the second choice replaces the first
        Intent result = done(picker);
        assertEquals(Arrays.asList("file://" + second), result.getStringArrayListExtra("SELECTED_PHOTOS"));

        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, result);
        // The seed's avatar path is the starting value; a changed path in the stored personal info
        // shows that the upload reply was saved.
        waitFor(() -> !"files/student_3001.png".equals(Utils.getPersonal(app).getDetails().getAvatar()));
        String url = Utils.getPersonal(app).getDetails().getAvatar();
        // Checks three places: the server's my_info reply holds the same avatar path, the image
        // URL built from that path answers 200, and the avatar view's controller refers to that
        // URL.
        JsonObject mine = call("school_public/my_info", Utils.getRelation(app).getSchool_token());
        assertEquals(url, mine.getAsJsonObject("data").getAsJsonObject("details").get("avatar").getAsString());
        Request file = new Request.Builder().url(Utils.getImageUrl(app, url)).build();
        assertEquals(200, new OkHttpClient().newCall(file).execute().code());
        assertTrue(((SimpleDraweeView) info.findViewById(R.id._picture)).getController().toString()
                .contains(Utils.getImageUrl(app, url)));
    }

    private static void waitText(Activity a, int id, String expected) {
        waitFor(() -> expected.equals(text(a, id)));
    }

    /**
     * Step one of the change: the password goes into the field that later takes the new number,
     * then the screen is submitted. Callers wait for the tip or error text to learn the outcome.
     */
    private ChangePhoneActivity_ changePhone(String password) {
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
        me(R.id.meChangePhone);
        ChangePhoneActivity_ change = next(home, ChangePhoneActivity_.class);
        type(change, R.id.change_phone_value, password);
        click(change, R.id.change_phone_ok);
        return change;
    }

    @Test
    public void thePhoneNumberChangesWithTheServersCode() throws Exception {
        ChangePhoneActivity_ change = changePhone(TestServer.ONE_CHILD_PASSWORD);
        waitText(change, R.id.change_phone_tip, "手机号");
        type(change, R.id.change_phone_value, NEW);
        // Asks the server to send a code to the new number. Afterwards the button stays
        // unclickable, and the store's lastCode gives the code sent, so the test types the right
        // one.
        click(change, R.id.change_passwd_count);
        waitText(change, R.id.change_phone_error, "如果您长时间没有收到验证码，您可以重新发送");
        assertFalse(change.findViewById(R.id.change_passwd_count).isClickable());
        type(change, R.id.change_phone_code, server.store().lastCode(NEW));
        click(change, R.id.change_phone_ok);

        // ProgressDialog extends AlertDialog, so it is excluded explicitly; otherwise the loading
        // dialog would end the wait before the result dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        // The new number must be stored both in the logged-in user and in the cached Login_Info,
        // and a login to the server with it must return status 1.
        assertEquals(NEW, Utils.getLoginUser(app).getMobile());
        assertEquals(NEW, ((User) CacheUtils.get(app, "Login_Info")).getMobile());
        assertEquals(1, call("cloud/member/login", "", "username", NEW, "password", "123456").get("status").getAsInt());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes the screen, with the new number in the phone extra.
        waitFor(change::isFinishing);
        assertEquals(NEW, shadowOf(change).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void aWrongPasswordABadNumberAndAWrongCodeAreRefused() {
        ChangePhoneActivity_ change = changePhone("nope");
        // The wrong password is refused first; the retry with the right one leads to the number
        // step.
        waitText(change, R.id.change_phone_error, "密码错误");
        type(change, R.id.change_phone_value, TestServer.ONE_CHILD_PASSWORD);
        click(change, R.id.change_phone_ok);
        waitText(change, R.id.change_phone_tip, "手机号");
        // A seven-digit number draws the format error instead of a code request.
        type(change, R.id.change_phone_value, "1391234");
        click(change, R.id.change_passwd_count);
        waitText(change, R.id.change_phone_error, "手机号格式不正确");
        type(change, R.id.change_phone_value, NEW);
        click(change, R.id.change_passwd_count);
        // the code is typed once the app has its reply, which would overwrite the error text
        waitText(change, R.id.change_phone_error, "如果您长时间没有收到验证码，您可以重新发送");
        // A wrong code is refused, and the logged-in mobile stays the original user's.
        type(change, R.id.change_phone_code, "000000");
        click(change, R.id.change_phone_ok);
        waitText(change, R.id.change_phone_error, "验证码错误");
        assertEquals(TestServer.ONE_CHILD_USER, Utils.getLoginUser(app).getMobile());
    }

    private PhotoPickerActivity_ picker(int max) {
        home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
        // Opens the picker directly, with MAX_COUNT as the selection limit.
        Intent intent = PhotoPickerActivity_.builder(home).extra("MAX_COUNT", max).get();
        return Robolectric.buildActivity(PhotoPickerActivity_.class, intent).setup().get();
    }

    @Test
    public void thePickerRefusesTooLargeEmptyPathAndOverMaxCount() throws Exception {
        // Rows in tap order: 0 is a 4100 KiB non-image, 1 has an empty path (_id 9), and 2 to 4
        // are PNGs a, b and c. With a limit of 2 the third valid tap is refused, and done returns
        // a then b.
        photo("big.jpg", 4100);
        Media.rows.add(new Object[]{9, "", "b1", "Camera"});
        String a = photo("a.png", 0), b = photo("b.png", 0);
        photo("c.png", 0);
        PhotoPickerActivity_ picker = picker(2);
        assertEquals(null, done(picker));
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        tap(picker, 0);
        assertEquals("图片过大，请选择其他图片。", ShadowToast.getTextOfLatestToast());
        tap(picker, 1);
        assertEquals("图片路径无效", ShadowToast.getTextOfLatestToast());
        tap(picker, 2);
        tap(picker, 3);
        tap(picker, 4);
        assertEquals("最多只能选择2张照片", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("file://" + a, "file://" + b), done(picker).getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void theViewerPagesFromThePreviewAndFromAK12tocLink() throws Exception {
        photo("a.png", 0);
        photo("b.png", 0);
        PhotoPickerActivity_ picker = picker(9);
        tap(picker, 0);
        tap(picker, 1);
        // Preview opens the pager on the two selected photos; the indicator reads current position
        // plus one over the count, so setCurrentItem(1) gives 2/2.
        picker.findViewById(R.id.tv_preview).performClick();
        PhotoPagerActivity_ pager = next(picker, PhotoPagerActivity_.class);
        assertEquals("1/2", text(pager, R.id.indicator));
        ((ViewPager) pager.findViewById(R.id.photo_view_pager)).setCurrentItem(1);
        assertEquals("2/2", text(pager, R.id.indicator));

        // The query lists file paths separated by '&' and ends with a number. With three files and
        // 2 the indicator shows 2/3, the second page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("k12toc://photos?files/a.png&files/b.png&files/c.png&2"));
        // Resolving the bare VIEW intent proves the manifest maps this scheme to the pager;
        // setClass then targets it explicitly for buildActivity.
        assertEquals(PhotoPagerActivity_.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, PhotoPagerActivity_.class);
        pager = Robolectric.buildActivity(PhotoPagerActivity_.class, link).setup().get();
        assertEquals("2/3", text(pager, R.id.indicator));
        // a link with no files, or with no start position, shows no pages
        for (String bad : new String[]{"k12toc://photos", "k12toc://photos?files/a.png&files/b.png"}) {
            link = new Intent(Intent.ACTION_VIEW, Uri.parse(bad)).setClass(app, PhotoPagerActivity_.class);
            pager = Robolectric.buildActivity(PhotoPagerActivity_.class, link).setup().get();
            assertEquals(0, ((ViewPager) pager.findViewById(R.id.photo_view_pager)).getAdapter().getCount());
        }
    }
}
