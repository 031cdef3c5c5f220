// Replacement for the afinal ACache library (org.afinal.simplecache.ACache): a small file cache.
// Each key is one file in the "ACache" folder of the context's cache dir. The file's first line is
// the time (ms since 1970) after which the entry is stale, 0 for never; the rest is the JSON text.
// A stale entry reads as null and its file is removed.
package org.afinal.simplecache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;

public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, JSONObject value) {
        write(key, value.toString(), 0);
    }

    public void put(String key, JSONObject value, int saveTime) {
        write(key, value.toString(), saveTime);
    }

    public void put(String key, JSONArray value) {
        write(key, value.toString(), 0);
    }

    public void put(String key, JSONArray value, int saveTime) {
        write(key, value.toString(), saveTime);
    }

    /** The stored object, or null when there is none, it is stale, or it is not a JSON object. */
    public JSONObject getAsJSONObject(String key) {
        String text = read(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The stored array, or null when there is none, it is stale, or it is not a JSON array. */
    public JSONArray getAsJSONArray(String key) {
        String text = read(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String key, String text, int saveTime) {
        long staleAfter = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8");
            out.write(staleAfter + "\n");
            out.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The entry's JSON text, or null when there is none or it is stale (then its file is removed). */
    private String read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            long staleAfter = Long.parseLong(in.readLine());
            if (staleAfter != 0 && System.currentTimeMillis() > staleAfter) {
                in.close();
                in = null;
                f.delete();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
