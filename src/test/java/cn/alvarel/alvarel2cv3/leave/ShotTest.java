package cn.alvarel.alvarel2cv3.leave;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cn.alvarel.alvarel2cv3.TestServer;
import cn.alvarel.alvarel2cv3.activity.HomeIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.QingjiaIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.QingjiaShenqinActivity_;
import cn.alvarel.alvarel2cv3.wuxi.R;
import k12stub.SchoolServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {
    @Test
    public void shot() throws Exception {
        SchoolServer server = TestServer.start();
        HomeIndexActivity_ home = TestServer.loginToHome(TestServer.ONE_CHILD_USER, TestServer.ONE_CHILD_PASSWORD, -1);
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(0).performClick();
        TestServer.waitFor(() -> home.findViewById(R.id.dynamicTabStrip) != null);
        ((ViewGroup) home.findViewById(R.id.dynamicTabStrip)).getChildAt(2).performClick();
        TestServer.waitFor(() -> ((RecyclerView) home.findViewById(R.id.mRecycleQingjia)).getAdapter() != null);
        save(home, "/tmp/leave_notices.png");
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(4).performClick();
        TestServer.waitFor(() -> home.findViewById(R.id.meQingjia) != null);
        home.findViewById(R.id.meQingjia).performClick();
        QingjiaIndexActivity_ list = TestServer.next(home, QingjiaIndexActivity_.class);
        TestServer.waitFor(() -> ((RecyclerView) list.findViewById(R.id.mRecycleQingjia)).getAdapter().getItemCount() == 1);
        save(list, "/tmp/leave_list.png");
        list.findViewById(R.id.woyaoqingjia).performClick();
        QingjiaShenqinActivity_ form = TestServer.next(list, QingjiaShenqinActivity_.class);
        TestServer.waitFor(() -> form.findViewById(R.id.phone_number_edittext) != null && ((android.widget.EditText) form.findViewById(R.id.phone_number_edittext)).length() > 0);
        save(form, "/tmp/leave_form.png");
        server.stop();
    }

    private static void save(Activity a, String path) throws Exception {
        View v = a.getWindow().getDecorView();
        TestServer.waitFor(() -> v.getWidth() > 0);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
