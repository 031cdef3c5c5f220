/*
 * Gives tests a handle on the stub backend. start brings it up, and signIn stores a user id in the
 * default preferences. member and requests use the backend's control paths to make a user paid and
 * to list the parameters it received. waitUntil polls a condition while draining the main looper.
 * Every control call goes through call, which turns any failure into an AssertionError so that the
 * test fails at once.
 */
package com.eltetia.kanhuo;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the backend stand-in (stubs/server) and reads what it received. */
public final class Backend {

    /**
     * Base URL for the control calls; each path is appended to it as is.
     */
    private static final String HOST = "https://api.m.host.example";

    public static void start() {
        backend.BackendServer.ensureStarted();
    }

    public static void signIn(String uid) {
        // commit writes synchronously, so the app sees the id as soon as this returns.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("userId", uid).commit();
    }

    /** The stand-in's control call: makes that user paid (tests alone use it). */
    public static void member(String uid) {
        call("POST", "/stub/member", "uid=" + uid);
    }

    /** The parameters of every call the stand-in got on that path. */
    public static List<Map<String, String>> requests(String path) {
        try {
            // The path is sent as one encoded query value; for example, /api/c_videos/list/
            // becomes %2Fapi%2Fc_videos%2Flist%2F.
            String body = call("GET", "/stub/requests?path=" + URLEncoder.encode(path, "UTF-8"), null);
            // Expects a JSON object whose requests field is an array of string-to-string maps.
            return new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("requests"),
                    new TypeToken<List<Map<String, String>>>() { }.getType());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the paused main looper until the condition holds, 20 s at most. */
    public static void waitUntil(String what, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // Runs the tasks already posted to the main looper without moving its clock, so
                // results handed over from background threads reach the views before each check.
                shadowOf(Looper.getMainLooper()).idle();
                // A null result counts as not yet.
                if (Boolean.TRUE.equals(cond.call())) {
                    return;
                }
                // The deadline is checked after the condition, so a condition that turns true on
                // the last pass still succeeds.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    private static String call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod(method);
            // Only a non-null form sends a urlencoded body; GET calls pass null.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // An error status makes getInputStream throw, which ends up as an AssertionError that
            // names the method and path.
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }
}
