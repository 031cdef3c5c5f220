/*
 * Drives the video forwarding screen under Robolectric against the stub backend. It covers paging
 * and pull-to-refresh, a paid user forwarding with a changed watermark, the pay dialog for an
 * unpaid user, the help dialog shown once, and the play position passed to full screen and back.
 * Helpers open the screen and wait for the newest rows, sign in a paid user through the home
 * screen, and fake touches, looper time and drawn frames. Looper time moves only through idleFor
 * and frames, and tearDown resets the state that outlives a test.
 */
package com.eltetia.kanhuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetia.kanhuo.activitys.MainActivity;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.forwardVideo.ForwardVideoActivity;
import com.eltetia.kanhuo.forwardVideo.FullVideoActivity;
import com.eltetia.kanhuo.forwardVideo.ModifyWaterDialog;
import com.eltetia.kanhuo.forwardVideo.OneKeyDialog;
import com.eltetia.kanhuo.forwardVideo.Thing;
import com.eltetia.kanhuo.forwardVideo.dialog.ForwardVideoDialog;
import com.eltetia.kanhuo.forwardVideo.widget.MediaHelp;
import com.eltetia.kanhuo.homepage.PayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video list and one-key forwarding (forwardVideo.ForwardVideoActivity), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForwardVideoTest {

    /** the seed's five newest videos, newest first */
    private static final String[] NEWEST = {"雨后的花园", "三分钟拉伸操", "城市夜景延时", "家常红烧肉", "小猫追球"};

    @Before
    public void setUp() {
        // Starts the stub backend before every test.
        Backend.start();
        // the platform player has no renderer here: every source is a 10 s video
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // With zero preparation delay, prepare completes as soon as the looper runs.
                return new ShadowMediaPlayer.MediaInfo(10000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        // Otherwise the shared player and the static animation switch would carry over into the
        // next test.
        MediaHelp.release();
        ShadowView.setUseRealViewAnimations(false);
    }

    private static ForwardVideoActivity open() {
        return openController().get();
    }

    /** Opened as the web screen opens it for a /forward_video link (no extras); waits for the newest videos. */
    private static ActivityController<ForwardVideoActivity> openController() {
        // setup runs create, start, resume and makes the window visible.
        ActivityController<ForwardVideoActivity> c = Robolectric.buildActivity(ForwardVideoActivity.class).setup();
        ForwardVideoActivity a = c.get();
        try {   // the system applies the manifest's screenOrientation; Robolectric leaves it unset
            a.setRequestedOrientation(a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        waitForNewest((ListView) a.findViewById(R.id.listview));
        return c;
    }

    private static void waitForNewest(final ListView list) {
        Backend.waitUntil("the newest videos shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs all five rows in the adapter and a drawn first row whose name matches
                // NEWEST at the first visible position, so it holds whether or not the list is
                // scrolled; with position 0 on top, that row must be NEWEST[0].
                return list.getAdapter().getCount() == NEWEST.length && list.getChildCount() > 0
                        && NEWEST[list.getFirstVisiblePosition()].equals(text(list.getChildAt(0), R.id.name));
            }
        });
    }

    /** Signs in a paid user and lets the home screen load the user's membership, as the app does. */
    private static void signInPaid(String uid) {
        // Membership is granted on the backend before the id is stored, so the home screen's load
        // sees a paid user.
        Backend.member(uid);
        Backend.signIn(uid);
        MainActivity.isRefreshDate = true;
        Robolectric.buildActivity(MainActivity.class).setup();   // never destroyed: its onDestroy ends the process
        Backend.waitUntil("the membership loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either flag at "1" counts as paid.
                return "1".equals(MyApplication.getInstance().getAuthentic())
                        || "1".equals(MyApplication.getInstance().getUser_authentic());
            }
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger drags slowly (no fling) from fraction f0 to f1 of the view's height. */
    private static void drag(View v, float f0, float f1) {
        // Ten moves 100 ms apart, with the up at 1.1 s, keep the speed low; on an 800 px view, 0.9
        // to 0.1 goes from 720 to 80 in 64 px steps.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y0 = v.getHeight() * f0;
        float y1 = v.getHeight() * f1;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y1, 0));
        // Runs whatever the gesture posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs ms of display frames. Robolectric draws none, so view animations (the refresh spinner, whose end
     * starts the refresh) would never run: each frame here draws the window at the frame's time.
     */
    private static void frames(Activity a, int ms) {
        View decor = a.getWindow().getDecorView();
        // mAttachInfo and its mDrawingTime are private View fields; setting the drawing time to
        // the advanced clock is what lets each draw step the animations.
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // One draw per 16 ms of clock, so 2000 ms gives 125 frames.
        for (int t = 0; t < ms; t += 16) {
            idleFor(16);
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
        }
    }

    private static void dismissHelp() {
        Dialog help = ShadowDialog.getLatestDialog();
        // The latest dialog must be the help dialog, and its button must close it.
        assertTrue(help instanceof ForwardVideoDialog);
        help.findViewById(R.id.add_article_dialog_id).performClick();
        assertFalse(help.isShowing());
    }

    /** Newest videos; pulled up at the end the older ones are added; pulled down it shows the newest again. */
    @Test
    public void listLoadsOlderAndRefreshes() {
        Backend.signIn("1001");
        // Turns on real view animations so that the refresh spinner animates; tearDown turns them
        // off again.
        ShadowView.setUseRealViewAnimations(true);
        ForwardVideoActivity a = open();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        View refresh = a.findViewById(R.id.swiperefreshlayout);
        // Drags up, at most ten times, until the last row is visible, then once more at the end to
        // ask for older videos.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            drag(refresh, 0.9f, 0.1f);
        }
        drag(refresh, 0.9f, 0.1f);
        // Two seconds of clock let the delayed work after the drag run.
        idleFor(2000);
        Backend.waitUntil("the two older videos added", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Five newest plus two older.
                return list.getAdapter().getCount() == 7;
            }
        });
        List<Map<String, String>> calls = Backend.requests("/api/c_videos/list/");
        // The latest list request is the one for older videos, and type 2 marks it.
        Map<String, String> older = calls.get(calls.size() - 1);
        assertEquals("2", older.get("type"));
        assertEquals("3", older.get("video_id"));   // older than the last one shown

        // Drags down until the list is at its top, at most ten times, then once more to pull the
        // refresh.
        for (int i = 0; i < 10 && list.canScrollVertically(-1); i++) {
            drag(refresh, 0.1f, 0.9f);
        }
        drag(refresh, 0.1f, 0.9f);
        // The spinner's animation ends, and so starts the refresh, only when frames are drawn.
        frames(a, 2000);
        waitForNewest(list);
        // calls was read before the refresh, so its size is the index of the first list request
        // after it; with two earlier calls that is index 2, which must be type 1.
        assertEquals("1", Backend.requests("/api/c_videos/list/").get(calls.size()).get("type"));
    }

    /** A paid user sets a video's watermark text and forwards it: that text is sent, the video lands in DCIM/Camera. */
    @Test
    public void paidUserForwardsWithChangedWatermark() throws Exception {
        signInPaid("1002");
        // The folder doesn't exist yet, so the first forward fails.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        ForwardVideoActivity a = open();
        dismissHelp();
        // Row 0 is the newest video.
        View row = ((ListView) a.findViewById(R.id.listview)).getChildAt(0);

        // with no DCIM/Camera the video can't be saved: the progress closes and says so
        row.findViewById(R.id.forward_imageButton).performClick();
        // forward_imageButton opens the row's options, and one_key starts the forward.
        row.findViewById(R.id.one_key).performClick();
        Backend.waitUntil("the failure said", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载失败，请重新下载！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The progress dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // mkdirs returns true only if it made the folder, which proves the folder was absent.
        assertTrue(camera.mkdirs());   // as on a phone with a camera

        row.findViewById(R.id.forward_imageButton).performClick();
        row.findViewById(R.id.add_water).performClick();
        Dialog water = ShadowDialog.getLatestDialog();
        assertTrue(water instanceof ModifyWaterDialog);
        ((EditText) water.findViewById(R.id.et_water)).setText("小红的店");
        water.findViewById(R.id.modify_water).performClick();
        // Lets the posted update reach the row before its label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小红的店", text(row, R.id.tv_watermark));

        row.findViewById(R.id.forward_imageButton).performClick();
        row.findViewById(R.id.one_key).performClick();
        final File video = new File(camera, NEWEST[0] + ".mp4");
        // The expected size is that of the backend's clip, read relative to the test's working
        // directory; the wait ends when the saved file reaches it.
        final long size = new File("stubs/server/media/clip.mp4").length();
        Backend.waitUntil("the video downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.length() == size;
            }
        });
        // The last watermark request must carry this user, the first row's video id and the new
        // text.
        List<Map<String, String>> sent = Backend.requests("/api/video/watermark/");
        Map<String, String> last = sent.get(sent.size() - 1);
        assertEquals("1002", last.get("uid"));
        assertEquals("7", last.get("vid"));
        assertEquals("小红的店", last.get("text"));

        // waitUntil's own idle doesn't move the clock, so each check advances it 100 ms; about
        // twenty checks cover the 2 s delay.
        Backend.waitUntil("the saved-video dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idleFor(100);   // the app shows it 2 s after the download
                return ShadowDialog.getLatestDialog() instanceof OneKeyDialog;
            }
        });
    }

    @Test
    public void unpaidUserGetsPayDialog() {
        Backend.signIn("1001");
        ForwardVideoActivity a = open();
        dismissHelp();
        // Counts the watermark requests so far, so the test can prove that none is added.
        int before = Backend.requests("/api/video/watermark/").size();
        View row = ((ListView) a.findViewById(R.id.listview)).getChildAt(0);
        row.findViewById(R.id.forward_imageButton).performClick();
        row.findViewById(R.id.one_key).performClick();
        // An unpaid user gets the pay dialog right away.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals(before, Backend.requests("/api/video/watermark/").size());
    }

    /** The help dialog shows on the first visit only; the help button shows it again. */
    @Test
    public void helpOnFirstVisitOnly() {
        Backend.signIn("1001");
        // Built directly rather than through openController, since only the dialog matters here.
        ActivityController<ForwardVideoActivity> first = Robolectric.buildActivity(ForwardVideoActivity.class).setup();
        dismissHelp();
        // The first visit ends fully before the second begins.
        first.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        ForwardVideoActivity again = Robolectric.buildActivity(ForwardVideoActivity.class).setup().get();
        // No dialog was shown on the second visit.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The help button shows the dialog again even after the first visit.
        again.findViewById(R.id.video_help_id).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ForwardVideoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Full screen plays on from the row's position and gives back where it got to; the row's player goes on from there. */
    @Test
    public void fullScreenReturnsPosition() {
        Backend.signIn("1001");
        ActivityController<ForwardVideoActivity> list = openController();
        ForwardVideoActivity a = list.get();
        dismissHelp();
        View row = ((ListView) a.findViewById(R.id.listview)).getChildAt(0);
        // Starts the row's player; 1.5 s of clock lets it advance.
        row.findViewById(R.id.play_btn).performClick();
        idleFor(1500);
        assertTrue(MediaHelp.getInstance().isPlaying());
        row.findViewById(R.id.video_full).performClick();
        // The full-screen button started FullVideoActivity with the video and the current
        // position.
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(FullVideoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(NEWEST[0], ((Thing) full.getSerializableExtra("video")).getName());
        int from = full.getIntExtra("position", -1);
        // At least 1000 ms in, after the 1.5 s played.
        assertTrue("position " + from, from >= 1000);
        // Paused as the system would pause it when full screen covers it.
        list.pause();

        FullVideoActivity f = Robolectric.buildActivity(FullVideoActivity.class, full).setup().get();
        // Full screen plays for 2 s of clock from the position it was given.
        idleFor(2000);
        f.onBackPressed();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        Intent result = shadowOf(f).getResultIntent();
        int to = result.getIntExtra("position", -1);
        // The position must have moved on by the 2 s played, allowing for start-up; for example,
        // from 1200 it must reach 2700 or more.
        assertTrue(from + " -> " + to, to >= from + 1500);

        // Delivers that result to the list screen; idle then runs what it posts.
        shadowOf(a).receiveResult(full, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // The shared player must now be at the returned position.
        assertEquals(to, MediaHelp.getInstance().getCurrentPosition());
        list.resume();
        // Resuming the list screen makes the player play again.
        assertTrue(MediaHelp.getInstance().isPlaying());
    }
}
