/*
 * Drives the home screen end to end under Robolectric with signed-in users. Each test starts
 * Backend, signs a user in and builds MainActivity through home() or paidHome(). It then clicks
 * views, fills the clipboard, feeds activity results or broadcasts, and checks the started
 * intents, dialogs, preferences, ACache contents and the parameters Backend recorded per request
 * path. Outcomes that arrive later are awaited with Backend.waitUntil and a named condition.
 * started() consumes the next started intent, so consecutive calls check consecutive screens in
 * order.
 */
package com.eltetia.kanhuo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetia.kanhuo.activitys.EditTopAdActivity;
import com.eltetia.kanhuo.activitys.KSYCoreWebViewActivity;
import com.eltetia.kanhuo.activitys.KSYCropPhotoActivity;
import com.eltetia.kanhuo.activitys.KSYEditUserAdActivity;
import com.eltetia.kanhuo.activitys.KSYSegmentWebActivity;
import com.eltetia.kanhuo.activitys.MainActivity;
import com.eltetia.kanhuo.activitys.PushNewsActivity;
import com.eltetia.kanhuo.activitys.SlideMenu;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.homepage.FetchArticleDialog;
import com.eltetia.kanhuo.homepage.LoginAndRegisterActivity;
import com.eltetia.kanhuo.homepage.NewComerGuideDialog_0;
import com.eltetia.kanhuo.homepage.PayDialog;

import org.afinal.simplecache.ACache;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as a signed-in user runs it, against the stand-in.
 * 1001 stays unpaid; 1002 is made paid; 1003 (a lapsed member) is first seen by newcomerGuideAndExpiryReminder.
 * MainActivity is never destroyed (onDestroy ends the process).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Base of the expected page addresses; tests append a path and the "?vl=1" query to it and
     * compare the result with the "posturl" or "url" extra of a started intent.
     */
    private static final String H5 = "https://h5.m.host.example";
    /**
     * A loaded top ad is recognised by this address sitting in the top_ads view's show_image_url
     * tag, not by the bitmap.
     */
    private static final String TOP_AD = H5 + "/media/top_ad.png";

    @Before
    public void setUp() {
        // Backend must be started before any signIn or member call, because the helpers below rely
        // on it from their first line.
        Backend.start();
        // The flag is static, so it is set before every test rather than left at whatever an
        // earlier test or activity made it.
        MainActivity.isRefreshDate = true;
    }

    /**
     * Signs in before building, so the activity sees the user from onCreate; setup() runs create,
     * start and resume. The wait treats a side-menu adapter plus a click listener on image12 as
     * proof that the user's menu and home entries have loaded. It may be called more than once in
     * one test, each time building a new MainActivity.
     */
    private static MainActivity home(String uid) {
        Backend.signIn(uid);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitUntil("side menu and home entries", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) main.findViewById(R.id.sidebar_list)).getAdapter() != null
                        && main.findViewById(R.id.image12).hasOnClickListeners();
            }
        });
        return main;
    }

    /**
     * Marks 1002 as a member before signing in, so the first load already sees the membership.
     * Because the paste right arrives after home()'s own wait condition, it is awaited separately;
     * every paste test that expects an article starts here.
     */
    private static MainActivity paidHome() {
        Backend.member("1002");
        MainActivity main = home("1002");
        Backend.waitUntil("the paste right", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.getInstance().getCan_paste_link() == 1;
            }
        });
        return main;
    }

    /**
     * peekNextStartedActivity only looks and does not consume, so polling cannot lose the intent;
     * getNextStartedActivity then takes it. A later call therefore checks the next screen that was
     * started. The class-name assertion fails if any other screen started first.
     */
    private static Intent started(MainActivity main, Class<?> screen) {
        final ShadowActivity shadow = shadowOf(main);
        Backend.waitUntil(screen.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A null argument empties the clipboard, the case emptyClipboardShowsFailureAndRecordsIt
     * needs; any other text becomes a plain-text clip.
     */
    private static void clip(String text) {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (text == null) {
            cm.clearPrimaryClip();
        } else {
            cm.setPrimaryClip(ClipData.newPlainText("link", text));
        }
    }

    /**
     * True as soon as one recorded request to the path has that key with exactly that value. A
     * request that lacks the key gives null from get and simply does not match; the value itself
     * must not be null.
     */
    private static boolean requested(String path, String key, String value) {
        for (Map<String, String> p : Backend.requests(path)) {
            if (value.equals(p.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeScreenLoads() {
        final MainActivity main = home("1001");
        // Only the label's prefix is fixed, so the text after the opening parenthesis is not
        // compared.
        assertTrue(((TextView) main.findViewById(R.id.appName)).getText().toString().startsWith("好文速递 ("));
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.mobile)).getText().toString());
        assertEquals("张晓明", ((TextView) main.findViewById(R.id.name)).getText().toString());
        ListView side = (ListView) main.findViewById(R.id.sidebar_list);
        // the row whose action the user already has (实名认证) is left out; the type-2 row is no row
        assertEquals(4, side.getAdapter().getCount());
        assertEquals("我的名片", ((Map<?, ?>) side.getAdapter().getItem(0)).get("sideName"));
        assertEquals("帮助中心", ((Map<?, ?>) side.getAdapter().getItem(3)).get("sideName"));
        final TextView title = (TextView) main.findViewById(R.id.index_top_center);
        // Title, top ad and prompts come from separate answers, so all three are awaited together
        // before anything is asserted; the prompt list must reach exactly 3 entries.
        Backend.waitUntil("title, top ad and view count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "好文速递·体验版".equals(title.getText().toString())
                        && TOP_AD.equals(main.findViewById(R.id.top_ads).getTag(R.id.show_image_url))
                        && MyApplication.getInstance().getPrompts().size() == 3;
            }
        });
        List<String> prompts = MyApplication.getInstance().getPrompts();
        assertTrue(prompts.containsAll(Arrays.asList("欢迎使用好文速递", "复制文章链接后点粘贴，即可生成带你广告的文章")));
        // Advancing the main looper clock by 3 seconds runs whatever was posted with a delay of up
        // to 3 seconds. After that, the scrolling text shows the first prompt and the title has
        // switched to the exposure-count text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(prompts.get(0), ((TextView) main.findViewById(R.id.scoll_view)).getText().toString());
        assertTrue(title.getText().toString().startsWith("你的广告累计曝光了"));
    }

    @Test
    public void newcomerGuideAndExpiryReminder() {
        // 1003 appears for the first time in this test. The guide dialog shows only after the
        // user's data loads, so the test waits for it to become the latest dialog before checking
        // that it is showing and that the expiry prompt was added.
        home("1003");
        Backend.waitUntil("the newcomer guide", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NewComerGuideDialog_0;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(MyApplication.getInstance().getPrompts().contains("你的会员已于2024-05-01到期，续费后可继续使用全部功能"));
    }

    @Test
    public void secondStartTakesTopAdFromCache() {
        final MainActivity first = home("1001");
        Backend.waitUntil("top ad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TOP_AD.equals(first.findViewById(R.id.top_ads).getTag(R.id.show_image_url));
            }
        });
        // Counts top-ad requests after the first load. The second home() for the same user must
        // show the same address at once, with the count unchanged, so the ad has to come from the
        // cache.
        int asked = Backend.requests("/api/user/top_ad/").size();
        MainActivity second = home("1001");
        assertEquals(TOP_AD, second.findViewById(R.id.top_ads).getTag(R.id.show_image_url));
        assertEquals(asked, Backend.requests("/api/user/top_ad/").size());
    }

    @Test
    public void entryOpensItsLink() {
        MainActivity main = home("1001");
        // The entry's link is opened in the web view screen with "vl=1" appended.
        main.findViewById(R.id.image1).performClick();
        assertEquals(H5 + "/to_hot_article/?vl=1",
                started(main, KSYCoreWebViewActivity.class).getStringExtra("posturl"));
    }

    @Test
    public void sideMenuOpensClosesAndOpensItems() {
        MainActivity main = home("1001");
        SlideMenu menu = (SlideMenu) main.findViewById(R.id.slide_menu);
        // Opening is reported at once: the main screen counts as hidden and back_btn is visible
        // before the slide has run.
        main.findViewById(R.id.top_side_button).performClick();
        assertFalse(menu.isMainScreenShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_btn).getVisibility());
        // the slide ends; computeScroll is what a draw pass calls
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.computeScroll();
        // When fully open, the menu is scrolled left by exactly the menu layout's width; for
        // example, a 300-pixel menu leaves getScrollX() at -300.
        assertEquals(-main.findViewById(R.id.layout_menu).getWidth(), menu.getScrollX());
        // index_button closes the menu; after the same clock advance and computeScroll the scroll
        // is back at 0.
        main.findViewById(R.id.index_button).performClick();
        assertTrue(menu.isMainScreenShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.computeScroll();
        assertEquals(0, menu.getScrollX());

        ListView side = (ListView) main.findViewById(R.id.sidebar_list);
        // getView with a null convertView builds a fresh row only so that performItemClick has a
        // view to pass. Position 0 opens a single web page, and position 1 opens the tabbed screen
        // with its own "url" and "name2" extras.
        side.performItemClick(side.getAdapter().getView(0, null, side), 0, 0);
        assertEquals(H5 + "/card/cardedit/list/?vl=1", started(main, KSYCoreWebViewActivity.class).getStringExtra("posturl"));
        side.performItemClick(side.getAdapter().getView(1, null, side), 1, 1);
        Intent tabs = started(main, KSYSegmentWebActivity.class);
        assertEquals(H5 + "/history/?vl=1", tabs.getStringExtra("url"));
        assertEquals("优惠券领取", tabs.getStringExtra("name2"));
    }

    @Test
    public void renameOnDone() {
        // Waiting for the mobile number makes sure the user's details are shown before the name is
        // edited, so a late profile answer cannot overwrite the new name.
        final MainActivity main = home("1002");
        Backend.waitUntil("the user's mobile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13800000002".equals(((TextView) main.findViewById(R.id.mobile)).getText().toString());
            }
        });
        final EditText name = (EditText) main.findViewById(R.id.name);
        // writeName enables the field; IME_ACTION_DONE submits it. The rename counts as done only
        // when a changeName request carried the new name, after which the field is disabled again
        // and keeps that text.
        main.findViewById(R.id.writeName).performClick();
        assertTrue(name.isEnabled());
        name.setText("小红");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Backend.waitUntil("the name stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("/api/user/changeName/", "name", "小红");
            }
        });
        assertFalse(name.isEnabled());
        assertEquals("小红", name.getText().toString());
        // a touch on the bottom menu with nothing focused
        assertNull(main.getCurrentFocus());
        View menu = main.findViewById(R.id.bottom_menu);
        // Nothing is asserted after the touch, so the test passes as long as dispatching it with
        // no focused view throws nothing.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f, menu.getHeight() / 2f, 0));
    }

    @Test
    public void newAvatarFromAlbum() throws Exception {
        final MainActivity main = home("1002");
        main.findViewById(R.id.head).performClick();
        // Item 1 of the head dialog is the album choice; the intent started for its result is read
        // back so the result can be delivered against it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = new File(main.getCacheDir(), "album.png");
        // A real 80 by 60 PNG is written so that the screen's decoding path gets a readable image
        // from the file URI.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(main).receiveResult(album, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = started(main, KSYCropPhotoActivity.class);
        // The crop screen must be started with type 1. It is built from that same intent, and
        // clicking crop_ok leaves a result that carries the cropped image as a byte array.
        assertEquals(1, crop.getIntExtra("type", 0));
        KSYCropPhotoActivity cropScreen = Robolectric.buildActivity(KSYCropPhotoActivity.class, crop).setup().get();
        cropScreen.findViewById(R.id.crop_ok).performClick();
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        assertNotNull(cropped.getByteArrayExtra("bitmap"));
        shadowOf(main).receiveResult(crop, MainActivity.RESULT_OK, cropped);
        // Delivering the crop result to the home screen starts the upload. It is done only when a
        // change_portrait request with uid 1002 was recorded and the head view's image tag points
        // under "/media/up/".
        Backend.waitUntil("the avatar uploaded and shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object shown = main.findViewById(R.id.head).getTag(R.id.show_image_url);
                return requested("/api/user/change_portrait/", "uid", "1002")
                        && shown != null && shown.toString().contains("/media/up/");
            }
        });
    }

    @Test
    public void pasteLinkMakesArticle() {
        MainActivity main = paidHome();
        // The clip holds words before the link, so the fetch request must carry the bare link
        // taken out of the surrounding text.
        clip("看看这篇 https://h5.m.host.example/outside/spring-tea.html");
        main.findViewById(R.id.paste_id).performClick();
        String url = started(main, KSYCoreWebViewActivity.class).getStringExtra("posturl");
        // The article address has a numeric id that is not fixed, so it is matched by pattern; the
        // message shows the actual address if it fails.
        assertTrue(url, url.matches("https://h5\\.m\\.host\\.example/index/\\d+\\?vl=1"));
        assertTrue(requested("/api/url/fetch/", "url", "https://h5.m.host.example/outside/spring-tea.html"));
    }

    @Test
    public void pasteOwnPostLinkOpensThatPostOrReportsUnknown() {
        MainActivity main = paidHome();
        clip("https://h5.m.host.example/post/1");
        main.findViewById(R.id.paste_id).performClick();
        // A link to one of the service's own posts opens that post directly as index/1, without a
        // fetch.
        assertEquals(H5 + "/index/1?vl=1", started(main, KSYCoreWebViewActivity.class).getStringExtra("posturl"));
        clip("https://h5.m.host.example/post/880077");
        main.findViewById(R.id.paste_id).performClick();
        Backend.waitUntil("the unknown post's failure shown and recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof FetchArticleDialog
                        && requested("/api/record/fetch/fail/", "url", "https://h5.m.host.example/post/880077");
            }
        });
        // An unknown post shows FetchArticleDialog and records the failure, and no screen is
        // started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // with no network the lookup fails as plainly
        ReflectionHelpers.setField(main, "api", "https://api.m.offline.example");
        // The shown-dialog count is taken first, so the wait needs a new failure dialog and not
        // the one left from the unknown post.
        final int shown = ShadowDialog.getShownDialogs().size();
        clip("https://h5.m.host.example/post/1");
        main.findViewById(R.id.paste_id).performClick();
        Backend.waitUntil("the failure shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() > shown
                        && ShadowDialog.getLatestDialog() instanceof FetchArticleDialog;
            }
        });
        // After the failure the paste area remains visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pasteLayoutID).getVisibility());
    }

    @Test
    public void emptyClipboardShowsFailureAndRecordsIt() {
        MainActivity main = paidHome();
        clip(null);
        main.findViewById(R.id.paste_id).performClick();
        // One idle is enough here: the failure dialog is shown on the main looper without waiting
        // for a reply. The failure record still goes to Backend later and is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FetchArticleDialog);
        assertEquals("客服电话：400-000-0000", ((TextView) dialog.findViewById(R.id.fetch_service_tel)).getText().toString());
        Backend.waitUntil("the failure recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, String> p : Backend.requests("/api/record/fetch/fail/")) {
                    // The record must belong to 1002 and carry the reason value "3" that this
                    // empty-clipboard case sends.
                    if ("1002".equals(p.get("uid")) && "3".equals(p.get("reason"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void pasteWithoutRightOpensPayPage() {
        // 1001 has no paste right, so pasting opens the payment page instead of fetching the link.
        MainActivity main = home("1001");
        clip("https://h5.m.host.example/outside/spring-tea.html");
        main.findViewById(R.id.paste_id).performClick();
        assertEquals(H5 + "/alipay/?vl=1", started(main, KSYCoreWebViewActivity.class).getStringExtra("posturl"));
    }

    @Test
    public void topAdEditOpensEditor() {
        MainActivity main = paidHome();
        // The top-ad edit right is a separate value from the paste right and can arrive later, so
        // it gets its own wait.
        Backend.waitUntil("the top-ad right", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.getInstance().getTop_ad_edit() == 1;
            }
        });
        main.findViewById(R.id.top_edit).performClick();
        started(main, EditTopAdActivity.class);
    }

    @Test
    public void topAdEditWithoutMembershipOffersPayment() {
        MainActivity main = home("1001");
        // Without the right, the editor is not opened; a PayDialog offers payment, and its
        // pay_open button opens the same payment page as an unpaid paste.
        main.findViewById(R.id.top_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog);
        dialog.findViewById(R.id.pay_open).performClick();
        assertEquals(H5 + "/alipay/?vl=1", started(main, KSYCoreWebViewActivity.class).getStringExtra("posturl"));
    }

    @Test
    public void myAdsOpensAdEditor() {
        MainActivity main = home("1001");
        main.findViewById(R.id.bottom_ad_edit_id).performClick();
        started(main, KSYEditUserAdActivity.class);
    }

    @Test
    public void inviteOpensHelpPage() {
        MainActivity main = home("1001");
        main.findViewById(R.id.invite_id).performClick();
        // This page address uses a different scheme from H5, so it is written out in full instead
        // of being built from H5.
        assertEquals("http://h5.m.host.example/help/?vl=1",
                started(main, KSYCoreWebViewActivity.class).getStringExtra("posturl"));
    }

    @Test
    public void signOutClearsUserAndNextUserSeesOwnTopAd() {
        MainActivity main = home("1001");
        main.findViewById(R.id.exit).performClick();
        // The sign-out needs confirmation; the positive button removes userId and cookie from the
        // default preferences and opens the sign-in screen in "login" mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent signIn = started(main, LoginAndRegisterActivity.class);
        assertEquals("login", signIn.getStringExtra("login_register"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("userId"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("cookie"));

        // 1002 has no top ad: the answer that says so replaces 1001's in the cache
        final LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class, signIn).setup().get();
        // The sign-in screen is built from the intent that sign-out started. Its finishing marks a
        // successful sign-in, and the home screen it starts next is built to load 1002's data.
        SignInTest.submit(login, "13800000002", "pass1002");
        Backend.waitUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Backend.waitUntil("1002's top-ad answer cached", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // main is still usable as the ACache context, because MainActivity is never
                // destroyed in these tests.
                JSONObject cached = ACache.get(main).getAsJSONObject("TopAdList");
                return cached != null && cached.optInt("status") == 404;
            }
        });
        // A new home screen for 1002 finds the cached "no ad" answer and leaves the top_ads tag
        // unset.
        assertNull(home("1002").findViewById(R.id.top_ads).getTag(R.id.show_image_url));
    }

    private static void push(Context context) {
        // Builds the broadcast the push receiver listens for. The "action" extra selects the
        // payload case, and the payload is JSON bytes with title, content and url.
        Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        push.putExtra("action", 10001);
        push.putExtra("payload", ("{\"title\":\"新功能\",\"content\":\"视频可以一键转发了\",\"url\":\""
                + H5 + "/help/?vl=1\"}").getBytes());
        context.sendBroadcast(push);
        // Idling the main looper lets the receiver run before push returns, so callers can assert
        // right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushInFrontShowsDialogThenPage() {
        MainActivity main = home("1001");
        // With the app's own screen in front, the push appears as an alert whose message is the
        // payload content. Its positive button opens PushNewsActivity, which loads the payload url
        // in its web view.
        push(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("视频可以一键转发了", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent page = started(main, PushNewsActivity.class);
        PushNewsActivity news = Robolectric.buildActivity(PushNewsActivity.class, page).setup().get();
        assertEquals(H5 + "/help/?vl=1", shadowOf((WebView) news.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    @Test
    public void pushInBackIsNotified() {
        MainActivity main = home("1001");
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        // A task list whose top activity belongs to another package makes the app look like it is
        // in the background, so the push posts a notification instead of a dialog.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other));
        push(main);
        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification is expected; its content intent targets PushNewsActivity and
        // carries the payload url as "url".
        assertEquals(1, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(PushNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(H5 + "/help/?vl=1", open.getStringExtra("url"));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = home("1001");
        // The same key event is sent twice with no clock advance between the presses. The first
        // press shows a toast and keeps the screen open; the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
