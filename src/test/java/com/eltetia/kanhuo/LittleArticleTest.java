/*
 * Tests the little-article list, its row adapter and the picture-card screen, with 1001 signed in.
 * openList waits until rows are laid out. row and rowText read a row's pieces and join them back
 * into the full text, and copies counts recorded copy requests for one text by 1001.
 * Platform.testAnswer is cleared before and after each test so that a share answer set in one test
 * never reaches another. Native graphics mode lets the card be drawn into a real PNG whose header
 * and size can be checked.
 */
package com.eltetia.kanhuo;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetia.kanhuo.bean.ArticleListBean;
import com.eltetia.kanhuo.homepage.PayDialog;
import com.eltetia.kanhuo.littleArticle.ArticleDetailActivity;
import com.eltetia.kanhuo.littleArticle.LittleArticleListActivity;
import com.eltetia.kanhuo.littleArticle.SampleAdapter1;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The little-article list and the picture card, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LittleArticleTest {

    /**
     * 51 characters: 40 Chinese then 11 Latin. The card keeps character 0 as the first word,
     * characters 1 to 38 as the first line and 39 onwards as the main text, so that text is "十"
     * followed by the 11 letters.
     */
    private static final String LONG = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十ABCDEFGHIJK";

    @Before
    public void setUp() {
        Backend.start();
        Backend.signIn("1001");
        // Cleared so that no share answer is in place until a test sets one.
        Platform.testAnswer = null;
    }

    @After
    public void tearDown() {
        Platform.testAnswer = null;
    }

    private LittleArticleListActivity openList() {
        // At least two laid-out rows are required because the tests read rows 0 and 1 directly.
        final LittleArticleListActivity a = Robolectric.buildActivity(LittleArticleListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.little_list);
        Backend.waitUntil("texts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() >= 2;
            }
        });
        return a;
    }

    private static View row(LittleArticleListActivity a, int i) {
        // getChildAt indexes the laid-out child views, not adapter positions, so index i is
        // position i only while the list sits at its top, as it does right after openList.
        return ((RecyclerView) a.findViewById(R.id.little_list)).getChildAt(i);
    }

    private static String rowText(View row) {
        // The leading empty string turns the four CharSequences into one String concatenation. A
        // text split over first word, two lines and body therefore reads back whole, with empty
        // parts adding nothing.
        return "" + ((TextView) row.findViewById(R.id.first_word)).getText()
                + ((TextView) row.findViewById(R.id.first_line)).getText()
                + ((TextView) row.findViewById(R.id.second_line)).getText()
                + ((TextView) row.findViewById(R.id.article)).getText();
    }

    private static int copies(String jokeId) {
        // Only copies of this text by 1001 are counted, so records for other ids or users do not
        // affect the test.
        int n = 0;
        for (Map<String, String> r : Backend.requests("/api/joke/copy/")) {
            if (jokeId.equals(r.get("joke_id")) && "1001".equals(r.get("uid"))) {
                n++;
            }
        }
        return n;
    }

    /** The newest texts show; copying a free one fills the clipboard and is recorded; it opens as a card. */
    @Test
    public void listShowsTextsCopiesAndOpensCard() {
        LittleArticleListActivity a = openList();
        View free = row(a, 1);
        assertEquals("春天来了，万物生长，你的梦想也该发芽了。", rowText(free));
        // Row 0 holds a paid text and shows the vip mark; row 1 is free and hides it.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.vip).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.vip).getVisibility());

        // The count before the click makes the wait require exactly one new copy record.
        final int before = copies("7");
        free.findViewById(R.id.copy_article).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("春天来了，万物生长，你的梦想也该发芽了。", cm.getText().toString());
        Backend.waitUntil("copy recorded", new Callable<Boolean>() {
            public Boolean call() {
                return copies("7") == before + 1;
            }
        });

        // The card opens with the whole text as its "text" extra.
        free.findViewById(R.id.add_share_image).performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("春天来了，万物生长，你的梦想也该发芽了。", card.getStringExtra("text"));
    }

    /** Scrolled to its end the list asks for the texts older than its last row and adds them. */
    @Test
    public void scrollToEndLoadsOlderTexts() {
        LittleArticleListActivity a = openList();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.little_list);
        // The first page has 5 texts. The smooth scroll needs clock time on the main looper to
        // reach position 4, and reaching the end triggers the next request. Three older texts then
        // bring the count to 8.
        assertEquals(5, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitUntil("older texts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 8;
            }
        });
        List<Map<String, String>> asked = Backend.requests("/api/joke/list/");
        // The latest list request must carry "4", the id of the last row, as the point to load
        // older texts from.
        assertEquals("4", asked.get(asked.size() - 1).get("joke_id"));
    }

    /** The card splits the text, saves a PNG of itself into DCIM/Camera, shares it and reports the share. */
    @Test
    public void cardSplitsSavesAndShares() throws Exception {
        final ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent().putExtra("text", LONG)).setup().get();
        // Split of LONG as worked out where the constant is declared: "一", then substring(1, 39),
        // then substring(39).
        assertEquals("一", ((TextView) a.findViewById(R.id.first_word)).getText().toString());
        assertEquals(LONG.substring(1, 39), ((TextView) a.findViewById(R.id.first_line)).getText().toString());
        assertEquals(LONG.substring(39), ((TextView) a.findViewById(R.id.main_text)).getText().toString());

        a.findViewById(R.id.right_button).performClick();
        // The loading view shows while the card is being saved and is made invisible once the
        // share menu appears.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rotateloading).getVisibility());
        Backend.waitUntil("share menu", new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return w != null && w.isShowing();
            }
        });
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rotateloading).getVisibility());
        // Exactly one file must be in DCIM/Camera, so this relies on the directory being empty
        // when the test starts.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(saved[0]);
        in.read(head);
        in.close();
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        BufferedImage png = ImageIO.read(saved[0]);
        assertEquals(1080, png.getWidth());
        assertEquals(1920, png.getHeight());

        final int before = Backend.requests("/api/save/share_joke/").size();
        // With the answer set to "complete", a share ends in success. The menu item for a platform
        // is found by the view tag holding that platform's name.
        Platform.testAnswer = "complete";
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewWithTag(WechatMoments.NAME).performClick();
        Backend.waitUntil("shared", new Callable<Boolean>() {
            public Boolean call() {
                return "分享成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(menu.isShowing());
        Backend.waitUntil("share reported", new Callable<Boolean>() {
            public Boolean call() {
                return Backend.requests("/api/save/share_joke/").size() == before + 1;
            }
        });
        // Taking index before picks the single record added by this share.
        List<Map<String, String>> shares = Backend.requests("/api/save/share_joke/");
        assertEquals(WechatMoments.NAME, shares.get(before).get("share_way"));
        assertEquals("1001", shares.get(before).get("uid"));

        // a large photo from the album, then a small one: each is sampled for its own size
        for (int[] size : new int[][] {{3000, 2000}, {600, 400}}) {
            a.findViewById(R.id.my_image).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            File photo = File.createTempFile("photo", ".jpg");
            ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "jpg", photo);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
        }
        List<ShadowLog.LogItem> samples = ShadowLog.getLogsForTag("samoleSize----");
        assertEquals("4", samples.get(samples.size() - 2).msg);
        assertEquals("2", samples.get(samples.size() - 1).msg);
    }

    /** A paid text asks an unpaid user to pay, for copying and for the card alike. */
    @Test
    public void paidTextOpensPayDialogForUnpaidUser() {
        LittleArticleListActivity a = openList();
        View paid = row(a, 0);
        final int before = copies("8");
        // For the paid row and an unpaid user, copying opens PayDialog and leaves the clipboard
        // empty. The card button does the same and starts no screen, and no copy is recorded.
        paid.findViewById(R.id.copy_article).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertNull(((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText());

        ShadowDialog.getLatestDialog().dismiss();
        paid.findViewById(R.id.add_share_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(before, copies("8"));
    }

    /** The style switch changes fonts, dash and background, and switches back. */
    @Test
    public void styleSwitchAndBack() {
        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent().putExtra("text", LONG)).setup().get();
        TextView first = (TextView) a.findViewById(R.id.first_line);
        ImageView bg = (ImageView) a.findViewById(R.id.ditu2);
        // The plain background drawable is kept so that the styled one can be shown to be a
        // different object.
        Object plainBg = bg.getDrawable();

        // The first switch hides write_style, shows write_style2 and the dash view, and sets a
        // non-default typeface and another background.
        a.findViewById(R.id.write_style).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.write_style).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.write_style2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pozhehao2).getVisibility());
        assertNotSame(Typeface.DEFAULT, first.getTypeface());
        assertNotSame(plainBg, bg.getDrawable());

        // Switching back restores write_style, hides the dash and returns the first line to
        // Typeface.DEFAULT; the background is not checked again.
        a.findViewById(R.id.write_style2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.write_style).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pozhehao2).getVisibility());
        assertSame(Typeface.DEFAULT, first.getTypeface());
    }

    /**
     * One row bound in turn to a long, a two-line and a one-line text, as a recycled row is: it shows
     * each text whole and nothing of the one before; the time label gives minutes (plus one) under an
     * hour, whole hours under a day, then days.
     */
    @Test
    public void recycledRowSplitsTextAndLabelsTime() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // 30 seconds gives 0 whole minutes plus one, so "1分钟前更新". 150 minutes is 2.5 hours,
        // truncated to "2小时前更新". 3 days plus one minute gives "3天前更新". The formatted time drops
        // milliseconds, so each age shifts by less than a second, which none of these cases is
        // near a boundary for.
        long[] ages = {30 * 1000L, 150 * 60 * 1000L, 3 * 24 * 3600 * 1000L + 60000};
        String[] labels = {"1分钟前更新", "2小时前更新", "3天前更新"};
        String[] texts = {LONG, LONG.substring(0, 20), "早安"};
        Context c = RuntimeEnvironment.getApplication();
        SampleAdapter1 adapter = new SampleAdapter1(c, (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE));
        for (int i = 0; i < ages.length; i++) {
            // Each item is built with Gson from JSON with the same id and free set to "1"; only
            // the text and publish time differ between them.
            adapter.getInfo_list().add(new Gson().fromJson("{\"joke_id\":\"1\",\"text\":\"" + texts[i]
                    + "\",\"free\":\"1\",\"pub_time\":\"" + f.format(new Date(now - ages[i])) + "\"}",
                    ArticleListBean.InfoBean.class));
        }
        // One holder is created once and bound to each position in turn, the way a recycled row
        // is, so text left over from an earlier binding would show in rowText.
        RecyclerView.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(c), 0);
        for (int i = 0; i < ages.length; i++) {
            adapter.onBindViewHolder(h, i);
            assertEquals(texts[i], rowText(h.itemView));
            assertEquals(labels[i], ((TextView) h.itemView.findViewById(R.id.time)).getText().toString());
        }
    }
}
