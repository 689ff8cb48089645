package id.co.melleno.mone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the stand-in server, then MainActivity as Android launches it, the
 * splash to its end, and the screen reached printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppRun.server();
        AppRun.allowPermissions(Robolectric.buildActivity(MainActivity.class).setup().get());
        System.out.println(AppRun.screen(AppRun.next(LoginActivity.class)));
    }
}
