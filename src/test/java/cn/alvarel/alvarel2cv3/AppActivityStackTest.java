/*
 * Checks under Robolectric that two created activities are tracked by AppActivityStack by class
 * name. It then checks that destroying one leaves the other tracked, and that exitApp finishes the
 * rest and leaves the name reported closed.
 */
package cn.alvarel.alvarel2cv3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppActivityStackTest {

    @Test
    public void activitiesAreOnTheStackFromCreateToDestroyAndExitFinishesAll() {
        AppActivityStack stack = AppActivityStack.getInstance();
        ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).create();
        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).create();
        // Both controllers build the same class, so one name covers both entries.
        assertTrue(stack.isActivityOpen(BaseActivity.class.getName()));
        assertFalse(stack.isActivityOpen(""));

        first.destroy();
        assertTrue(first.get().isFinishing());
        // Still true, because the second activity of that class is alive.
        assertTrue(stack.isActivityOpen(BaseActivity.class.getName()));

        stack.exitApp(second.get());
        assertTrue(second.get().isFinishing());
        assertFalse(stack.isActivityOpen(BaseActivity.class.getName()));
    }
}
