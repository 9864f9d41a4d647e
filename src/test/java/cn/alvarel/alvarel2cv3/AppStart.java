/*
 * Runs the app end to end as a single test method. The server is stopped in finally whatever step
 * fails, and the PNG is drawn from the window's decor view after the screen has had time to
 * settle.
 */
package cn.alvarel.alvarel2cv3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.alvarel.alvarel2cv3.activity.LoginActivity_;
import k12stub.SchoolServer;

/**
 * The README's start command (not part of the test run): starts the stand-in server, opens the
 * app from its launcher icon under Robolectric, follows it to the screen it reaches (the login
 * screen; with -Dlogin=user:password on to home) and saves that screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SchoolServer server = TestServer.start();
        try {
            String login = System.getProperty("login", "");
            Activity screen;
            // The property is user:password with an optional third part for the child index.
            // Without a colon, only the login screen is reached.
            if (login.contains(":")) {
                // Limit 3 keeps any further colons inside the third part. "u:p" gives two parts
                // and child index -1, which skips the child chooser.
                String[] parts = login.split(":", 3);
                screen = TestServer.loginToHome(parts[0], parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : -1);
            } else {
                screen = TestServer.next(TestServer.launch(), LoginActivity_.class);
            }
            // Three seconds of wall-clock time while waitFor keeps running the main looper, so
            // pending loads and layout finish before drawing.
            long settled = System.currentTimeMillis() + 3000;
            TestServer.waitFor(() -> System.currentTimeMillis() > settled);
            View root = screen.getWindow().getDecorView();
            // NATIVE graphics mode makes draw produce real pixels. The bitmap takes the decor
            // view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] " + screen.getClass().getSimpleName() + " → " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
