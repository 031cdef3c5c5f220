/*
 * Runs the signed-out start route under Robolectric and signs in from it, once with a seeded
 * account and once with a wrong password. setUp calls Backend.start and sets
 * MainActivity.isRefreshDate before each test. openSignIn reaches the sign-in screen, and submit
 * fills and sends the form. The tests then poll with Backend.waitUntil because the answer arrives
 * asynchronously. Each next screen is built from the Intent the previous one started, so the
 * extras it carries reach that screen.
 */
package com.eltetia.kanhuo;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetia.kanhuo.activitys.Empty;
import com.eltetia.kanhuo.activitys.MainActivity;
import com.eltetia.kanhuo.homepage.LoginAndRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-out start leads to the sign-in screen, and signing in shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        Backend.start();
        MainActivity.isRefreshDate = true;
    }

    /** Launcher → Empty → sign-in screen, the way a signed-out start goes. MainActivity is never destroyed. */
    static LoginAndRegisterActivity openSignIn() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent empty = shadowOf(launcher).getNextStartedActivity();
        // Each step asserts the class of the started Intent, so a change in the route fails at the
        // step that changed rather than later.
        assertEquals(Empty.class.getName(), empty.getComponent().getClassName());
        Empty emptyScreen = Robolectric.buildActivity(Empty.class, empty).setup().get();
        Intent login = shadowOf(emptyScreen).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginAndRegisterActivity.class, login).setup().get();
    }

    /**
     * Sets both fields and clicks the submit button. It returns before the sign-in answer arrives,
     * so callers must wait for its effect.
     */
    static void submit(LoginAndRegisterActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
    }

    @Test
    public void signedOutStartSignsInAndShowsHome() {
        final LoginAndRegisterActivity login = openSignIn();
        submit(login, "13800000001", "pass1001");
        // The sign-in screen finishing is the sign that it has handled the answer and started its
        // next screen.
        Backend.waitUntil("the home screen started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home Intent carries login = true, and the stored preferences hold user id 1001 and a
        // non-empty cookie for the seeded mobile.
        assertTrue(home.getBooleanExtra("login", false));
        assertEquals("1001", PreferenceManager.getDefaultSharedPreferences(login).getString("userId", ""));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getString("cookie", "").length() > 0);

        // The mobile view is filled after the home screen is created, so the check polls until it
        // shows the signed-in number.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Backend.waitUntil("the user's mobile on the home screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13800000001".equals(((TextView) main.findViewById(R.id.mobile)).getText().toString());
            }
        });
    }

    @Test
    public void wrongPasswordSaysSoAndStaysSignedOut() {
        final LoginAndRegisterActivity login = openSignIn();
        submit(login, "13800000001", "wrong");
        Backend.waitUntil("the answer's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast ends the wait; its text is checked afterwards, so a different message
                // fails with a clear difference.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // No next screen is started, and the user id reads back as the empty default whether the
        // key is absent or stored empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("userId", ""));
    }
}
