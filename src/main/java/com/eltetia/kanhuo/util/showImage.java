/*
 * Loads network pictures into ImageViews through two cache levels. show sets the placeholder,
 * marks the view with the wanted URL, and uses a memory-cache hit at once. On a miss it queues
 * load on a shared pool, which tries the cached file first, else downloads and decodes, and fills
 * both caches. The bitmap is posted to the main thread and shown only if the view still wants that
 * URL. bitmapToBase64 stands apart and only encodes.
 */
package com.eltetia.kanhuo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the network in ImageViews: downloaded off the main thread, kept in a
 * memory cache and in files under Constant.CACHEPATH.
 */
public class showImage {

    /**
     * Capacity is one eighth of the heap limit in KB, and sizeOf counts each bitmap in KB too.
     * With a 256 MB limit the cache holds 32768 KB, and a 1080x1920 ARGB_8888 bitmap (4320 row
     * bytes) costs 8100 KB, so about four fit.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };

    /**
     * Three worker threads are shared by every call; further loads wait in the queue.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    /**
     * Shows the picture at url as the view's image, taken from (and kept in) the caches.
     * Every caller passes isBackground false and isCache true.
     *
     * @param defaultRes shown while loading and when the picture can't be had (0: none)
     */
    public static void show(final String url, final ImageView view, boolean isBackground,
                            boolean isCache, int defaultRes) {
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        // A later call for the same view wins over an earlier download that ends after it
        view.setTag(R.id.show_image_url, url);
        // A memory hit is shown at once; an older download still running for this view can't
        // overwrite it, because the tag now holds this URL.
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Only the application context reaches the worker, where it serves just to find a cache
        // folder.
        final Context context = view.getContext().getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = load(context, url);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                final Bitmap bitmap = loaded;
                // On any failure the placeholder, if one was given, stays.
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This compares against the tag set above, so a reused row that now wants
                        // another URL is left alone.
                        if (url.equals(view.getTag(R.id.show_image_url))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(Context context, String url) {
        String dir = Constant.CACHEPATH;
        if (dir == null) {
            dir = new FileUtils(context).makeAppDir();
        }
        // The file name is the URL's hashCode in hex; for example, a hashCode of -1 gives
        // img_ffffffff.
        File file = new File(dir, "img_" + Integer.toHexString(url.hashCode()));
        // A file that exists but won't decode is passed over and, after a good download,
        // overwritten.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
                return bitmap;
            }
        }
        byte[] bytes = download(url);
        if (bytes == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Bytes that don't decode are never written to disk, so a bad response is fetched again
        // next time.
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
            // A failed file write is only logged; the bitmap is still kept in memory and returned.
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return bitmap;
    }

    private static byte[] download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(10000);
            // Any status other than 200, redirects included, counts as no picture.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** The bitmap as a JPEG in Base64 (the part after "data:image/jpeg;base64,"). */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 100, and NO_WRAP keeps the Base64 on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
