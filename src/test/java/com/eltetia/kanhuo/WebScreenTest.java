/*
 * Tests the web screen KSYCoreWebViewActivity and the screens it opens under Robolectric, with
 * Backend started and user 1001 signed in before each test. A test opens a page through open, then
 * drives it by clicking views, by calling its JavaScript bridge through call, or by handing
 * results back with receiveResult. It then checks the last URL a WebView loaded, the next started
 * Intent, toasts, dialogs, popups and the requests Backend recorded. Answers that come back later
 * are awaited with Backend.waitUntil polls. BottomAD.adData and Platform.testAnswer are static and
 * shared between tests, so setUp and tearDown reset them.
 */
package com.eltetia.kanhuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetia.kanhuo.WecatAddFans.WecatAddFansActivity;
import com.eltetia.kanhuo.activitys.AddImageActivity;
import com.eltetia.kanhuo.activitys.EditTopAdActivity;
import com.eltetia.kanhuo.activitys.End_WebActivity;
import com.eltetia.kanhuo.activitys.KSYCoreWebViewActivity;
import com.eltetia.kanhuo.activitys.KSYCropPhotoActivity;
import com.eltetia.kanhuo.activitys.KSYEditAriticleActivity;
import com.eltetia.kanhuo.activitys.KSYEditUserAdActivity;
import com.eltetia.kanhuo.activitys.KSYGamesAdActivity;
import com.eltetia.kanhuo.activitys.KSYSegmentWebActivity;
import com.eltetia.kanhuo.bottomAD.BottomAD;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.forwardVideo.ForwardVideoActivity;
import com.eltetia.kanhuo.helpDialog.GamesHelpDialog;
import com.eltetia.kanhuo.helpDialog.HotArcitleHelpDialog;
import com.eltetia.kanhuo.helpDialog.VideoHelpDialog;
import com.eltetia.kanhuo.homepage.FetchArticleDialog;
import com.eltetia.kanhuo.homepage.PayDialog;
import com.eltetia.kanhuo.littleArticle.LittleArticleListActivity;
import com.eltetia.kanhuo.socialShare.SharePopupWindow;
import com.eltetia.kanhuo.ui.MoreWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screen, the screens it opens and adding an ad, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * Base of every page URL the tests open; ARTICLE is the article page with id 1 under it.
     */
    private static final String H5 = "https://h5.m.host.example";
    private static final String ARTICLE = H5 + "/index/1?vl=1";

    @Before
    public void setUp() {
        Backend.start();
        // Every test starts signed in as 1001 unless it signs in again, as the test with user 1002
        // does.
        Backend.signIn("1001");
        // adData is a static list, so it is emptied here; addedAdReachesBottomAds counts from its
        // size after the ads have loaded.
        BottomAD.adData.clear();
        Platform.testAnswer = null;
    }

    @After
    public void tearDown() {
        // completedShareIsToasted sets it to "complete"; clearing it after each test keeps that
        // answer from reaching the next one.
        Platform.testAnswer = null;
    }

    @Test
    public void showsPageTitleProgressAndBackReturnsFlag() {
        // The page URL reaches the WebView unchanged, with mixed content set to never allowed.
        KSYCoreWebViewActivity a = open(H5 + "/help/?vl=1");
        WebView w = a.findViewById(R.id.webview);
        assertEquals(H5 + "/help/?vl=1", shadowOf(w).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        ProgressBar bar = a.findViewById(R.id.ksy_core_progress);
        // The chrome client is driven by hand: a progress of 40 shows on the progress bar, the
        // received title fills tvTitle, and 100 hides the bar.
        chrome.onProgressChanged(w, 40);
        assertEquals(40, bar.getProgress());
        chrome.onReceivedTitle(w, "帮助中心");
        chrome.onProgressChanged(w, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("帮助中心", text(a.getWindow().getDecorView(), R.id.tvTitle));
        // Back finishes the screen with a result Intent whose flag extra is the string "false".
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals("false", shadowOf(a).getResultIntent().getStringExtra("flag"));
    }

    // a game of the games page opens in the game screen, another page in a new web screen
    @Test
    public void gameLinkOpensGameScreen() {
        // Links are fed to the WebView client's shouldOverrideUrlLoading as if the page followed
        // them. The game link starts KSYGamesAdActivity, which loads that same URL into its
        // web_webview.
        KSYCoreWebViewActivity a = open(H5 + "/games/list/?vl=1");
        WebView w = a.findViewById(R.id.webview);
        String game = H5 + "/games/show/1/?vl=1";
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, game);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(KSYGamesAdActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(game, loaded(Robolectric.buildActivity(KSYGamesAdActivity.class, i).setup().get(), R.id.web_webview));
        // A non-game link starts a new screen carrying the link as its posturl extra.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, H5 + "/help/?vl=1");
        assertEquals(H5 + "/help/?vl=1", shadowOf(a).getNextStartedActivity().getStringExtra("posturl"));
    }

    // each route opens its screen
    @Test
    public void routesOpenTheirScreens() {
        // Each row pairs a path with the screen class expected. Opening the path makes the web
        // screen start that screen and finish at once, before any click.
        Object[][] routes = {{"/KSYImageAD/?vl=1", AddImageActivity.class},
                {"/WecatAddFans/?vl=1", WecatAddFansActivity.class}, {"/card/cardedit/list/?vl=1", End_WebActivity.class},
                {"/forward_video/?vl=1", ForwardVideoActivity.class},
                {"/little_article/?vl=1", LittleArticleListActivity.class}, {"/history/?vl=1", KSYSegmentWebActivity.class}};
        for (Object[] r : routes) {
            KSYCoreWebViewActivity a = open(H5 + r[0]);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), i.getComponent().getClassName());
            assertTrue(a.isFinishing());
            // These two are built and their WebView checked for the route URL; the other targets
            // are checked by class only.
            if (r[1] == End_WebActivity.class) {
                assertEquals(H5 + r[0], loaded(Robolectric.buildActivity(End_WebActivity.class, i).setup().get(),
                        R.id.web_webview));
            } else if (r[1] == KSYSegmentWebActivity.class) {
                KSYSegmentWebActivity s = Robolectric.buildActivity(KSYSegmentWebActivity.class, i).setup().get();
                assertEquals(H5 + r[0], loaded(s, R.id.segment_webview));
                // The second tab relabels itself and loads the coupon log page of another host.
                s.findViewById(R.id.segment_tab2).performClick();
                assertEquals("优惠券领取", text(s.getWindow().getDecorView(), R.id.segment_tab2));
                assertEquals("https://h5.m.appserver.example/ad/coupon/log/?vl=1", loaded(s, R.id.segment_webview));
            }
        }
    }

    @Test
    public void articleShowsAdsSharesEditsAndEditsTopAd() {
        final KSYCoreWebViewActivity a = open(ARTICLE);
        // The article page loads with &hidead=1 added to its URL.
        assertEquals(ARTICLE + "&hidead=1", loaded(a, R.id.webview_index));
        final LinearLayout bottom = a.findViewById(R.id.bottom_id_layout);
        // Both ads arrive from Backend asynchronously: the bottom title shows the first ad and the
        // top ad view holds a bitmap.
        Backend.waitUntil("ads shown", () -> "春茶上新".equals(text(bottom, R.id.bottom_ad_title))
                && ((android.widget.ImageView) a.findViewById(R.id.top_ads)).getDrawable() instanceof BitmapDrawable);
        // The next button moves the bottom strip to the second ad.
        bottom.findViewById(R.id.bottom_ad_next).performClick();
        assertEquals("到店立减", text(bottom, R.id.bottom_ad_title));
        // Share and direct share each load a JavaScript call with the same four arguments,
        // 3,5,1,0, for user 1001.
        a.findViewById(R.id.btn_share).performClick();
        assertEquals("javascript:postShare(3,5,1,0)", loaded(a, R.id.webview_index));
        a.findViewById(R.id.btn_directshare).performClick();
        assertEquals("javascript:share_to_friendsCircle(3,5,1,0)", loaded(a, R.id.webview_index));

        // the rights as user_right gives them to a paid user
        MyApplication.getInstance().setArticle_edit(1);
        MyApplication.getInstance().setTop_ad_edit(1);
        // With the edit right set, edit starts the editor on the article's edit URL, keeping
        // hidead=1.
        a.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(H5 + "/post/edit/1?vl=1&hidead=1", edit.getStringExtra("posturl"));
        // closed without saving: the editor still returns an Intent, and the page reloads
        KSYEditAriticleActivity back = Robolectric.buildActivity(KSYEditAriticleActivity.class, edit).setup().get();
        back.findViewById(R.id.btn_back).performClick();
        shadowOf(a).receiveResult(edit, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals(1, shadowOf((WebView) a.findViewById(R.id.webview)).getReloadInvocations());
        // A cancelled result with no Intent is delivered too; the test only needs it not to throw.
        shadowOf(a).receiveResult(edit, Activity.RESULT_CANCELED, null);
        KSYEditAriticleActivity e = Robolectric.buildActivity(KSYEditAriticleActivity.class, edit).setup().get();
        // editSuccess with "7" finishes the editor, and its OK result makes the article load
        // article 7 with hidead=1.
        call(e, R.id.web_webview, "editSuccess", "7");
        assertTrue(e.isFinishing());
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        assertEquals(H5 + "/index/7?vl=1&hidead=1", loaded(a, R.id.webview_index));

        // The request count is read before the click, so the wait below checks for a new top-ad
        // request rather than any earlier one.
        final int asked = Backend.requests("/api/user/top_ad/").size();
        a.findViewById(R.id.top_edit).performClick();
        Intent top = shadowOf(a).getNextStartedActivity();
        assertEquals(EditTopAdActivity.class.getName(), top.getComponent().getClassName());
        // A flag of "true" in the editor's OK result makes the article ask Backend for its top ad
        // again.
        shadowOf(a).receiveResult(top, Activity.RESULT_OK, new Intent().putExtra("flag", "true"));
        Backend.waitUntil("top ad asked again", () -> Backend.requests("/api/user/top_ad/").size() > asked);
    }

    // an article for a user with no bottom ads and without the article right: shares with no ad; edit offers membership
    @Test
    public void articleWithoutAdsSharesAndEditOffersMembership() {
        // Switches the signed-in user before the page opens, so the page works with user 1002.
        Backend.signIn("1002");
        KSYCoreWebViewActivity a = open(ARTICLE);
        a.findViewById(R.id.btn_share).performClick();
        // Only the first two arguments are fixed, at 0,0; the rest are not checked.
        assertTrue(loaded(a, R.id.webview_index).startsWith("javascript:postShare(0,0,"));
        a.findViewById(R.id.btn_directshare).performClick();
        assertTrue(loaded(a, R.id.webview_index).startsWith("javascript:share_to_friendsCircle(0,0,"));
        a.findViewById(R.id.btn_edit).performClick();
        // Edit shows PayDialog instead of starting the editor.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    // the first visit of each help page shows its help, the next does not; the help button shows it again
    @Test
    public void helpOnFirstVisitAndByButton() {
        // Each row pairs a help page with its dialog class. The second open relies on the first
        // visit being remembered across activity instances.
        Object[][] pages = {{"/to_hot_article/?vl=1", HotArcitleHelpDialog.class},
                {"/games/list/?vl=1", GamesHelpDialog.class}, {"/videos/list/?vl=1", VideoHelpDialog.class}};
        for (Object[] p : pages) {
            open(H5 + p[0]);
            Dialog first = ShadowDialog.getLatestDialog();
            assertTrue(first.getClass() == p[1] && first.isShowing());
            first.findViewById(R.id.help_dialog_close).performClick();
            assertFalse(first.isShowing());
            KSYCoreWebViewActivity again = open(H5 + p[0]);
            // The latest dialog is still the closed first one, so opening the page again showed
            // none.
            assertEquals(first, ShadowDialog.getLatestDialog());
            again.findViewById(R.id.user_help_id).performClick();
            Dialog help = ShadowDialog.getLatestDialog();
            // The help button builds a new dialog of the same class and shows it.
            assertTrue(help != first && help.getClass() == p[1] && help.isShowing());
        }
    }

    @Test
    public void pageButtonsCallTheirPage() {
        // Each row is a page and the JavaScript its share button loads; the hot-article call
        // quotes the domain set just below.
        String[][] pages = {{"/yunCard/?vl=1", "javascript:shareYuncard()"}, {"/vhome/?vl=1", "javascript:shareWeiHome()"},
                {"/help/?vl=1", "javascript:dataShare()"}, {"/to_hot_article/?vl=1", "javascript:shareFriend('h5.m.host.example')"}};
        MyApplication.getInstance().setDomain("h5.m.host.example");
        for (String[] p : pages) {
            KSYCoreWebViewActivity a = open(H5 + p[0]);
            a.findViewById(R.id.btn_share).performClick();
            assertEquals(p[1], loaded(a, R.id.webview));
        }
        KSYCoreWebViewActivity vhome = open(H5 + "/vhome/?vl=1");
        vhome.findViewById(R.id.btn_add_s).performClick();
        Intent add = shadowOf(vhome).getNextStartedActivity();
        assertEquals(H5 + "/vhomeEdit/?vl=1", add.getStringExtra("posturl"));
        // An OK result with flag "true" from the vhome editor reloads the page once.
        shadowOf(vhome).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("flag", "true"));
        assertEquals(1, shadowOf((WebView) vhome.findViewById(R.id.webview)).getReloadInvocations());

        KSYCoreWebViewActivity invite = open(H5 + "/invite_friend/?vl=1");
        invite.findViewById(R.id.invite_btn).performClick();
        // The invite button passes the signed-in user's id, 1001, to the page.
        assertEquals("javascript:shareFriend(1001)", loaded(invite, R.id.webview));

        // EditTopAdActivity is built without an Intent and still loads its own page. Saving
        // toasts, sets flag "true" and finishes.
        EditTopAdActivity top = Robolectric.buildActivity(EditTopAdActivity.class).setup().get();
        assertEquals(H5 + "/edit_top_gg/?vl=1", loaded(top, R.id.webview));
        top.findViewById(R.id.btn_save_ad).performClick();
        assertEquals("javascript:save_top()", loaded(top, R.id.webview));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("true", shadowOf(top).getResultIntent().getStringExtra("flag"));
        assertTrue(top.isFinishing());
    }

    // the page's calls to the bridge
    @Test
    public void bridgeOpensAdEditorTopEditorAndShareWindow() {
        KSYCoreWebViewActivity a = open(H5 + "/vhome/?vl=1");
        // clickAd passes its id on as the adID extra of the ad editor it starts.
        call(a, R.id.webview, "clickAd", "3");
        Intent ad = shadowOf(a).getNextStartedActivity();
        assertEquals(KSYEditUserAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("3", ad.getStringExtra("adID"));
        call(a, R.id.webview, "getVersion");
        // getVersion answers by loading setVersion with a fixed string.
        assertEquals("javascript:setVersion('kanhuo')", loaded(a, R.id.webview));
        call(a, R.id.webview, "top_edit");
        assertEquals(EditTopAdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // tip_authentic shows PayDialog.
        call(a, R.id.webview, "tip_authentic");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);

        // shareUrl takes a link, title, text and image URL. It shows SharePopupWindow and logs the
        // title under the shareTitle tag, which is read back from ShadowLog.
        call(a, R.id.webview, "shareUrl", H5 + "/vhome/1001/?vl=1", "微主页", "看看我的微主页", H5 + "/media/ad1.png");
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopupWindow && share.isShowing());
        List<ShadowLog.LogItem> titles = ShadowLog.getLogsForTag("shareTitle");
        assertEquals("微主页", titles.get(titles.size() - 1).msg);
        // Copy puts the shared link on the clipboard as plain text and dismisses the popup.
        share.getContentView().findViewById(R.id.share_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(H5 + "/vhome/1001/?vl=1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(share.isShowing());
    }

    // alipay, with the stand-in's unpaid answer
    @Test
    public void alipayUnpaidToastsFailureAndRecordsPayment() {
        KSYCoreWebViewActivity a = open(H5 + "/alipay/?vl=1");
        // Counting payment records first lets the wait detect the record this call adds.
        final int before = Backend.requests("/api/record/payment/").size();
        // alipay takes a subject, body and amount. The record then holds user 1001, code "6001"
        // and the same amount, the toast reports failure, and the page stays open.
        call(a, R.id.webview, "alipay", "会员一年", "好文速递会员", "0.01");
        Backend.waitUntil("payment recorded", () -> Backend.requests("/api/record/payment/").size() > before);
        Map<String, String> record = last(Backend.requests("/api/record/payment/"));
        assertEquals("1001", record.get("uid"));
        assertEquals("6001", record.get("code"));
        assertEquals("0.01", record.get("money"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    // the share menu; a share error is toasted and recorded
    @Test
    public void shareErrorRecordsShareFail() {
        KSYCoreWebViewActivity a = open(ARTICLE);
        final int before = Backend.requests("/api/record/fetch/fail/").size();
        // shareAritcle opens MoreWindow; its friends-circle entry is then clicked by its visible
        // label.
        call(a, R.id.webview_index, "shareAritcle", H5 + "/post/1", "新手指南", "三步生成", "https://h5.m.host.example/media/ad1.png");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof MoreWindow && menu.isShowing());
        clickText(menu.getContentView(), "朋友圈");
        Backend.waitUntil("share_fail recorded", () -> Backend.requests("/api/record/fetch/fail/").size() > before);
        Map<String, String> fail = last(Backend.requests("/api/record/fetch/fail/"));
        // The failure record has type "2" and reason "5". Afterwards the menu is dismissed and the
        // loading flag is off again.
        assertEquals("2", fail.get("type"));
        assertEquals("5", fail.get("reason"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
        assertFalse(MyApplication.getInstance().isloading());
    }

    // photos for the page: taken or picked, uploaded, handed to the page
    @Test
    public void takePhotoUploadsAndHandsUrlToPage() throws Exception {
        KSYCoreWebViewActivity a = open(H5 + "/card/edit/?vl=1");
        // takePhoto shows a list dialog once the main looper runs; item 0 starts the camera with
        // an output Uri.
        call(a, R.id.webview, "takePhoto");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // No camera runs in the test, so a 60×40 JPEG is written to the path the camera Intent
        // named, and the OK result is then delivered with no data.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload's answer is handed to the page as acceptImg with a media URL on the page
        // host.
        Backend.waitUntil("acceptImg", () -> loaded(a, R.id.webview).startsWith("javascript:acceptImg('" + H5 + "/media/"));

        // takePhotoForVhome with "1.5" goes through the gallery item and a crop of type 3.
        call(a, R.id.webview, "takePhotoForVhome", "1.5");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(3, crop.getIntExtra("type", 0));
        // A cancelled crop comes first and must not end the flow; the crop screen is then run on
        // the same request for a real result.
        shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
        Intent cropped = cropResult(crop);
        // The URL before the OK result is kept, so the wait needs a new acceptImg call, not the
        // one from the camera step.
        final String before = loaded(a, R.id.webview);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped);
        Backend.waitUntil("second acceptImg", () -> !before.equals(loaded(a, R.id.webview))
                && loaded(a, R.id.webview).startsWith("javascript:acceptImg("));
    }

    // paste a link on the hot articles page
    @Test
    public void pastedLinkBecomesArticle() {
        KSYCoreWebViewActivity a = open(H5 + "/to_hot_article/?vl=1");
        // Pasting needs the can_paste_link right set to 1.
        MyApplication.getInstance().setCan_paste_link(1);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has words before the link; the fetch request must carry only the link.
        cm.setPrimaryClip(ClipData.newPlainText("link", "好文 " + H5 + "/outside/spring-tea.html"));
        a.findViewById(R.id.paste_id).performClick();
        final Intent[] opened = new Intent[1];
        // A lambda can only capture effectively final locals, so the started Intent is stored in a
        // one-slot array for the checks after the wait.
        Backend.waitUntil("article opened", () -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null);
        // Dots in the host are escaped so the regex matches them literally; the article id is any
        // run of digits.
        assertTrue(opened[0].getStringExtra("posturl").matches(H5.replace(".", "\\.") + "/index/\\d+\\?vl=1"));
        assertEquals(H5 + "/outside/spring-tea.html", last(Backend.requests("/api/url/fetch/")).get("url"));

        // a link of the app's own posts that the backend doesn't know
        final String unknown = "https://h5.m.appserver.example/post/880077";
        // For this link FetchArticleDialog shows, and a failure record with that URL and reason
        // "2" is sent.
        cm.setPrimaryClip(ClipData.newPlainText("link", unknown));
        open(H5 + "/to_hot_article/?vl=1").findViewById(R.id.paste_id).performClick();
        Backend.waitUntil("failure shown and recorded", () -> ShadowDialog.getLatestDialog() instanceof FetchArticleDialog
                && unknown.equals(last(Backend.requests("/api/record/fetch/fail/")).get("url")));
        assertEquals("2", last(Backend.requests("/api/record/fetch/fail/")).get("reason"));
    }

    // a completed share is toasted
    @Test
    public void completedShareIsToasted() {
        KSYCoreWebViewActivity a = open(ARTICLE);
        // With testAnswer set to "complete", the direct share ends in the success toast.
        Platform.testAnswer = "complete";
        call(a, R.id.webview_index, "shareDirectAritcle", H5 + "/post/1", "新手指南", "三步生成", H5 + "/media/ad1.png");
        Backend.waitUntil("toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // an ad added in the ad editor reaches the open article's bottom ads
    @Test
    public void addedAdReachesBottomAds() {
        KSYCoreWebViewActivity article = open(ARTICLE);
        // Waits for at least two bottom ads before counting, so the later size check sees exactly
        // one added.
        Backend.waitUntil("ads loaded", () -> BottomAD.adData.size() >= 2);
        final int ads = BottomAD.adData.size();
        KSYEditUserAdActivity editor = Robolectric.buildActivity(KSYEditUserAdActivity.class).setup().get();
        assertTrue(loaded(editor, R.id.edit_user_ad_webview).startsWith(H5 + "/ad/edit/"));
        // the ad types leave the page room above them
        assertTrue(editor.findViewById(R.id.edit_user_ad_webview).getMeasuredHeight() > 0);
        // The id4 button adds an ad of type "4". The bottom ads are then loaded again with one
        // more, and the editor's WebView reloads once.
        editor.findViewById(R.id.id4_imagebutton).performClick();
        Backend.waitUntil("bottom ads reloaded", () -> BottomAD.adData.size() == ads + 1);
        assertEquals("4", last(Backend.requests("/api/ad/add/")).get("type"));
        assertEquals(1, shadowOf((WebView) editor.findViewById(R.id.edit_user_ad_webview)).getReloadInvocations());
        LinearLayout bottom = article.findViewById(R.id.bottom_id_layout);
        // The open article still shows the first ad's title after the reload.
        assertEquals("春茶上新", text(bottom, R.id.bottom_ad_title));
    }

    // KSYImageAD: a picture, cropped, becomes the user's picture ad
    @Test
    public void pictureAdIsUploaded() throws Exception {
        AddImageActivity a = Robolectric.buildActivity(AddImageActivity.class).setup().get();
        // Pick opens a popup whose pick-photo button starts the album. The album's answer leads to
        // KSYCropPhotoActivity with type 2.
        a.findViewById(R.id.add_image_pick).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture()));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(KSYCropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(2, crop.getIntExtra("type", 0));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropResult(crop));
        // Finishing is the sign that the upload is done. The request carries type "image" and a
        // PNG data URL, and the last broadcast sent is updata_bottom_ad.
        Backend.waitUntil("uploaded", () -> a.isFinishing());
        Map<String, String> up = last(Backend.requests("/api/ad/image/"));
        assertEquals("image", up.get("type"));
        assertTrue(up.get("base64").startsWith("data:image/png;base64,"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("updata_bottom_ad", sent.get(sent.size() - 1).getAction());
    }

    private static KSYCoreWebViewActivity open(String url) {
        // Builds the web screen with the URL as its posturl extra. It then idles the main looper
        // so work posted during creation, such as help dialogs, has run before the caller checks
        // anything.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KSYCoreWebViewActivity.class).putExtra("posturl", url);
        KSYCoreWebViewActivity a = Robolectric.buildActivity(KSYCoreWebViewActivity.class, i).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }

    private static String loaded(Activity a, int webView) {
        // javascript: calls made through loadUrl are recorded too, so this also returns the last
        // script sent to the page; it is null if nothing was loaded.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }

    /** Calls the page's bridge object "client" of that WebView, as the page's script would. */
    private static void call(Activity a, int webView, String method, Object... args) {
        // Methods are matched by name and argument count only, and the first match is invoked with
        // the given values, so a same-named method with other parameter types fails. Any exception
        // inside the try, a missing client included, is rethrown as an AssertionError named after
        // the method.
        Object client = shadowOf((WebView) a.findViewById(webView)).getJavascriptInterface("client");
        try {
            for (Method m : client.getClass().getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    m.invoke(client, args);
                    // Idling after the call lets anything the bridge posted to the main thread run
                    // before the caller checks.
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(method, e);
        }
        throw new AssertionError("no bridge method " + method);
    }

    private static void clickText(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            // Every TextView whose text equals the label exactly is clicked; the walk goes on
            // after a match.
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickText(((ViewGroup) v).getChildAt(i), label);
            }
        }
    }

    /** A photo in the album: a real PNG file. */
    private static Uri picture() throws Exception {
        // A 60×40 black PNG in a temp file, handed over as a file Uri.
        File f = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    /** Runs the crop screen on that request and takes its picture, as the user does with its OK button. */
    private static Intent cropResult(Intent crop) {
        // The crop screen is built from the same request Intent; the result is whatever it set,
        // which is null if it set none.
        KSYCropPhotoActivity c = Robolectric.buildActivity(KSYCropPhotoActivity.class, crop).setup().get();
        c.findViewById(R.id.crop_ok).performClick();
        return shadowOf(c).getResultIntent();
    }
}
