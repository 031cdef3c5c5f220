/*
 * Walks the signed-out start in one Robolectric run with native graphics. The launcher, Empty and
 * sign-in screens are each built from the Intent the previous one started, the seeded account is
 * typed in, and the home screen is built from the Intent the sign-in screen started on finishing.
 * Backend.waitUntil polls for each asynchronous result before anything is read. print walks a view
 * tree depth-first for visible texts, and save draws the activity's window, with an optional
 * dialog window over it, into a PNG file.
 */
package com.eltetia.kanhuo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetia.kanhuo.activitys.Empty;
import com.eltetia.kanhuo.activitys.MainActivity;
import com.eltetia.kanhuo.homepage.LoginAndRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by hand (not a test: its name is outside surefire's pattern):
 *   mvn -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the backend stand-in, runs the launcher activity as a new user who signs in with a
 * seeded account on the sign-in screen, prints the texts of the screen it reaches and saves a
 * PNG of it in target/screenshots/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        // MainActivity is never destroyed here: its onDestroy ends the process.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike SignInTest, the route is not asserted here; each step just takes whatever the
        // previous screen started.
        Intent empty = shadowOf(launcher).getNextStartedActivity();
        Empty emptyScreen = Robolectric.buildActivity(Empty.class, empty).setup().get();
        Intent signIn = shadowOf(emptyScreen).getNextStartedActivity();
        final LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class, signIn)
                .setup().get();
        // Captures the sign-in screen before any field is filled.
        save(login, null, "sign-in.png");
        ((EditText) login.findViewById(R.id.login_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("pass1001");
        login.findViewById(R.id.login_submit).performClick();
        Backend.waitUntil("the sign-in answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });

        final MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // All four must hold at once: both images have a drawable, the top ad view has its image
        // URL tag set and the centre title has text.
        Backend.waitUntil("the home screen's pictures and texts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) home.findViewById(R.id.image12)).getDrawable() != null
                        && ((ImageView) home.findViewById(R.id.head)).getDrawable() != null
                        && home.findViewById(R.id.top_ads).getTag(R.id.show_image_url) != null
                        && ((TextView) home.findViewById(R.id.index_top_center)).length() > 0;
            }
        });
        // The wall-clock sleep gives other threads time to post their results. idleFor then
        // advances the main looper's clock by three seconds, running everything due in that span,
        // delayed posts included.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("== home screen ==");
        print(home.getWindow().getDecorView());
        // The latest dialog may belong to any screen of this run, so it is printed and drawn only
        // while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top ==");
            print(dialog.getWindow().getDecorView());
        }
        save(home, dialog != null && dialog.isShowing() ? dialog : null, "home.png");
    }

    private static void print(View view) {
        // A view that is not VISIBLE or has no on-screen area is skipped together with all its
        // children, so hidden layouts print nothing.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Texts print in depth-first layout order, parents before children; empty TextViews are
        // left out.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The activity's window, and the dialog's window centred on it over a dimmed screen. */
    private static void save(android.app.Activity activity, Dialog dialog, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if that size
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Half-transparent black goes over the whole drawn screen, then the origin moves so
            // the dialog lands centred. For example, a 1080-wide screen and a 960-wide dialog give
            // a left offset of 60.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The folder can be changed with the start.screenshotDir system property; mkdirs runs
        // every time and does nothing if the folder exists.
        File dir = new File(System.getProperty("start.screenshotDir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file.getAbsolutePath());
    }
}
