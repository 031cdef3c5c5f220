// Stands in for the app's backend: the /api/ calls of the app, done for real on
// in-memory data loaded from seed.json at start. Nothing here grants membership except /stub/member.
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

    static final String H5 = "https://h5.m.host.example";
    static final String VIDEO_DOWNLOAD = "http://api.videoapp.example";
    static final int PAGE = 5;

    // ---- seed shapes (Gson) ----
    static class Sidebar { int id, sidebar_id, action, type; String name, icon, link; }
    static class Oem { String name, domain, service_tel, official_service, logo, sidebar_img; List<Sidebar> sidebar; }
    static class TopAd { int ad_id; String ad_img; }
    static class Ad {
        int advertising_id, advertising_type;
        String title, link_to, show_image, mobile, name, address, description, amount;
    }
    static class User {
        String uid, mobile, password, name, portrait, link, expired_on;
        List<String> action = new ArrayList<>();
        TopAd top_ad;
        List<Ad> ads = new ArrayList<>();
        int view_count, day_view_count;
        transient String paid_until;   // set by /stub/member only
        transient boolean company;
        transient boolean asked_expire;
        transient String view_day;
    }
    static class Entry { String icon, link; }
    static class Video { int video_id; String name, category, category_img, screen, duration, url, pub_time; }
    static class Joke { int joke_id; String text, pub_time, free; }
    static class Post { int post_id; String title, url, user_id, body; }
    static class Page { String path, title, body; }
    static class Seed {
        Oem oem;
        List<String> whitelist;
        Map<String, String> titles, payment;
        List<Entry> entries;
        List<String> prompts;
        List<User> users;
        Ad new_ad;
        Map<String, Integer> picture_ad_types;
        List<Video> videos;
        List<Joke> jokes;
        List<Post> posts;
        List<Page> pages;
    }

    static final class Media {
        final String type;
        final byte[] bytes;
        Media(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    final Seed seed;
    final File mediaDir;
    final String privateKey;
    final Map<String, Media> uploads = new HashMap<>();
    int nextAdId, nextPostId, nextMediaId = 1;

    Api(File dataDir) throws Exception {
        String json = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        seed = new Gson().fromJson(json, Seed.class);
        mediaDir = new File(dataDir, "media");
        for (User u : seed.users) {
            if (u.top_ad != null) nextAdId = Math.max(nextAdId, u.top_ad.ad_id);
            for (Ad a : u.ads) nextAdId = Math.max(nextAdId, a.advertising_id);
        }
        nextAdId++;
        for (Post p : seed.posts) nextPostId = Math.max(nextPostId, p.post_id);
        nextPostId++;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
    }

    static Map<String, Object> answer(int status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        return m;
    }

    static Map<String, Object> fail(int status, String msg) {
        Map<String, Object> m = answer(status);
        m.put("msg", msg);
        return m;
    }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    User user(String uid) {
        for (User u : seed.users) if (u.uid.equals(uid)) return u;
        return null;
    }

    boolean paid(User u) { return u.paid_until != null && u.paid_until.compareTo(today()) >= 0; }

    /** One /api/ call; null when the path is not a call of this backend. */
    synchronized Map<String, Object> call(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/api/user/login": return login(p);
            case "/api/oem/total_info": return totalInfo();
            case "/api/user/sideBar": return sideBar(p);
            case "/api/user/user_right": return userRight(p);
            case "/api/user/top_ad": return topAd(p);
            case "/api/get/viewcount": return viewCount(p);
            case "/api/remind/expire": return remindExpire(p);
            case "/api/oem/entries": return entries();
            case "/api/user/changeName": return changeName(p);
            case "/api/user/change_portrait": return changePortrait(p);
            case "/api/android/img": return image(p);
            case "/api/ad/models": return adModels(p);
            case "/api/ad/add": return adAdd(p);
            case "/api/ad/image": return adImage(p);
            case "/api/url/fetch": return urlFetch(p);
            case "/api/post/id": return postId(p);
            case "/api/post/image/fetch": return postImageFetch(p);
            case "/api/record/fetch/fail": return answer(200);
            case "/api/payment/info": return paymentInfo();
            case "/api/record/payment": return answer(200);
            case "/api/c_videos/list": return videos(p);
            case "/api/video/watermark": return watermark(p);
            case "/api/save/share_joke": return shareJoke(p);
            case "/api/joke/list": return jokes(p);
            case "/api/joke/copy": return jokeCopy(p);
            default: return null;
        }
    }

    Map<String, Object> login(Map<String, String> p) {
        for (User u : seed.users) {
            if (u.mobile.equals(p.get("mobile"))) {
                if (!u.password.equals(p.get("password"))) return fail(403, "密码错误");
                Map<String, Object> m = answer(200);
                m.put("uid", u.uid);
                m.put("cookie", "sid=" + UUID.randomUUID().toString().replace("-", ""));
                return m;
            }
        }
        return fail(404, "该手机号未注册");
    }

    Map<String, Object> totalInfo() {
        Map<String, Object> m = answer(200);
        m.put("msg", seed.oem);
        m.put("data", seed.whitelist);
        return m;
    }

    Map<String, Object> sideBar(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        boolean paid = paid(u);
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("name", u.name);
        msg.put("mobile", u.mobile);
        msg.put("portrait", u.portrait);
        msg.put("title", seed.titles.get(!paid ? "free" : u.company ? "company" : "member"));
        msg.put("authentic", paid ? "1" : "0");
        msg.put("user_authentic", paid && !u.company ? "1" : "0");
        msg.put("action", u.action);
        msg.put("link", u.link);
        Map<String, Object> m = answer(200);
        m.put("msg", msg);
        return m;
    }

    Map<String, Object> userRight(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        int paid = paid(u) ? 1 : 0;
        int own = paid == 1 && !u.company ? 1 : 0;   // a company member's ads are set by the company
        Map<String, Object> right = new LinkedHashMap<>();
        right.put("top_ad_edit", own);
        right.put("bottom_ad_edit", own);
        right.put("article_edit", paid);
        right.put("can_paste_link", paid);
        Map<String, Object> m = answer(200);
        m.put("is_company_mem", u.company && paid == 1 ? 1 : 0);
        m.put("right", right);
        return m;
    }

    Map<String, Object> topAd(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        if (u.top_ad == null) return fail(404, "没有顶部广告");
        Map<String, Object> m = answer(200);
        m.put("msg", u.top_ad);
        return m;
    }

    void rollDay(User u) {
        if (!today().equals(u.view_day)) {
            if (u.view_day != null) u.day_view_count = 0;
            u.view_day = today();
        }
    }

    /** A view of one of the user's posts: counts as an exposure of the user's ads. */
    synchronized void countView(String uid) {
        User u = user(uid);
        if (u == null) return;
        rollDay(u);
        u.view_count++;
        u.day_view_count++;
    }

    Map<String, Object> viewCount(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        rollDay(u);
        Map<String, Object> m = answer(200);
        m.put("view_count", "你的广告累计曝光了" + u.view_count + "次");
        m.put("day_view_count", "今天你的广告曝光了" + u.day_view_count + "次");
        return m;
    }

    Map<String, Object> remindExpire(Map<String, String> p) throws IOException {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        String end = u.paid_until != null ? u.paid_until : u.expired_on;
        String msg = "";
        if (end != null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 7);
            String week = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            if (end.compareTo(today()) < 0) msg = "你的会员已于" + end + "到期，续费后可继续使用全部功能";
            else if (end.compareTo(week) <= 0) msg = "你的会员将于" + end + "到期，请及时续费";
        }
        Map<String, Object> m = answer(200);
        m.put("msg", msg);
        m.put("is_new", u.asked_expire ? 0 : 1);
        u.asked_expire = true;
        return m;
    }

    Map<String, Object> entries() {
        Map<String, Object> m = answer(200);
        m.put("prompt", seed.prompts);
        m.put("entries", seed.entries);
        return m;
    }

    Map<String, Object> changeName(Map<String, String> p) {
        for (User u : seed.users) {
            if (u.mobile.equals(p.get("mobile"))) {
                u.name = p.get("name");
                Map<String, Object> m = answer(200);
                m.put("name", u.name);
                return m;
            }
        }
        return fail(404, "用户不存在");
    }

    /** Stores a data-URL (or bare Base64) picture; answers its public URL, or null if it is no picture. */
    String storePicture(String data, String dir) {
        if (data == null || data.isEmpty()) return null;
        String type = null;
        Matcher dm = Pattern.compile("^data:([^;,]+)(;base64)?,").matcher(data);
        if (dm.find()) {
            type = dm.group(1);
            data = data.substring(dm.end());
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        if (type == null) type = (bytes[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
        String path = "/media/" + dir + "/" + (nextMediaId++) + (type.contains("jpeg") ? ".jpg" : ".png");
        uploads.put(path, new Media(type, bytes));
        return H5 + path;
    }

    Map<String, Object> changePortrait(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        String url = storePicture(p.get("base64"), "up");
        if (url == null) return fail(400, "图片无效");
        u.portrait = url;
        Map<String, Object> m = answer(200);
        m.put("msg", url);
        return m;
    }

    Map<String, Object> image(Map<String, String> p) {
        String url = storePicture(p.get("base64"), "up");
        if (url == null) return fail(400, "图片无效");
        Map<String, Object> m = answer(200);
        m.put("msg", url);
        return m;
    }

    Map<String, Object> adModels(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        Map<String, Object> m = answer(200);
        m.put("data", u.ads);
        return m;
    }

    Ad newAd(User u, int type, String image) {
        Ad t = seed.new_ad;
        Ad a = new Ad();
        a.advertising_id = nextAdId++;
        a.advertising_type = type;
        a.title = t.title;
        a.link_to = t.link_to;
        a.show_image = image != null ? image : t.show_image;
        a.mobile = u.mobile;
        a.name = u.name;
        a.address = t.address;
        a.description = t.description;
        a.amount = t.amount;
        u.ads.add(a);
        return a;
    }

    Map<String, Object> adAdd(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        int type;
        try {
            type = Integer.parseInt(p.get("type"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (type < 1 || type > 11) return fail(400, "广告类型无效");
        Ad a = newAd(u, type, null);
        Map<String, Object> m = answer(200);
        m.put("msg", a.advertising_id);
        return m;
    }

    Map<String, Object> adImage(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        Integer type = seed.picture_ad_types.get(p.get("type"));
        if (type == null) return fail(400, "广告类型无效");
        String url = storePicture(p.get("base64"), "ad");
        if (url == null) return fail(400, "图片无效");
        newAd(u, type, url);
        Map<String, Object> m = answer(200);
        m.put("msg", url);
        return m;
    }

    Post post(int id) {
        for (Post p : seed.posts) if (p.post_id == id) return p;
        return null;
    }

    static String plainText(String s) {
        return s.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    Map<String, Object> urlFetch(Map<String, String> p) {
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) return fail(400, "文章内容为空");
        Matcher t = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(content);
        Matcher b = Pattern.compile("(?is)<body[^>]*>(.*?)</body>").matcher(content);
        Post post = new Post();
        post.post_id = nextPostId++;
        post.title = t.find() ? plainText(t.group(1)) : "";
        if (post.title.isEmpty()) post.title = p.get("url");
        post.url = p.get("url");
        post.user_id = p.get("user_id");
        post.body = plainText(b.find() ? b.group(1).replaceFirst("(?is)<title[^>]*>.*?</title>", "") : content);
        seed.posts.add(post);
        Map<String, Object> article = new LinkedHashMap<>();
        article.put("post_id", post.post_id);
        article.put("title", post.title);
        Map<String, Object> m = answer(200);
        m.put("article", article);
        return m;
    }

    Map<String, Object> postId(Map<String, String> p) {
        Matcher m = Pattern.compile("/post/(\\d+)").matcher(p.containsKey("url") ? p.get("url") : "");
        Post post = m.find() ? post(Integer.parseInt(m.group(1))) : null;
        if (post == null) return fail(404, "文章不存在");
        Map<String, Object> a = answer(200);
        a.put("msg", post.post_id);
        return a;
    }

    Map<String, Object> postImageFetch(Map<String, String> p) {
        try {
            if (post(Integer.parseInt(p.get("post_id"))) != null) return answer(200);
        } catch (NumberFormatException e) {
            // falls through
        }
        return fail(404, "文章不存在");
    }

    Map<String, Object> paymentInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("partner", seed.payment.get("partner"));
        info.put("count", seed.payment.get("seller"));
        info.put("private", privateKey);
        Map<String, Object> m = answer(200);
        m.put("info", info);
        return m;
    }

    /** Newest first by pub_time; an `older` id keeps only items published before that item. */
    static <T> List<T> newest(List<T> all, final Map<T, String> time, String olderThan, Map<String, T> byId) {
        List<T> sorted = new ArrayList<>(all);
        Collections.sort(sorted, new Comparator<T>() {
            public int compare(T a, T b) { return time.get(b).compareTo(time.get(a)); }
        });
        int from = 0;
        if (olderThan != null) {
            T ref = byId.get(olderThan);
            if (ref == null) return null;
            from = sorted.indexOf(ref) + 1;
        }
        return sorted.subList(from, Math.min(sorted.size(), from + PAGE));
    }

    Map<String, Object> videos(Map<String, String> p) {
        String type = p.get("type");
        if (!"1".equals(type) && !"2".equals(type)) return fail(400, "type无效");
        Map<Video, String> time = new HashMap<>();
        Map<String, Video> byId = new HashMap<>();
        for (Video v : seed.videos) { time.put(v, v.pub_time + String.format("%09d", v.video_id)); byId.put("" + v.video_id, v); }
        List<Video> list = newest(seed.videos, time, "2".equals(type) ? p.get("video_id") : null, byId);
        if (list == null) return fail(404, "视频不存在");
        Map<String, Object> m = answer(200);
        m.put("info", list);
        return m;
    }

    Map<String, Object> watermark(Map<String, String> p) throws IOException {
        Video src = null;
        for (Video v : seed.videos) if (("" + v.video_id).equals(p.get("vid"))) src = v;
        if (src == null) return fail(404, "视频不存在");
        Media bytes = media(src.url.substring(src.url.indexOf("/media/")));
        if (bytes == null) return fail(404, "视频不存在");
        String path = "/media/w/" + (nextMediaId++) + ".mp4";
        uploads.put(path, bytes);   // a renderer is not rebuilt: the bytes are the source's
        Map<String, Object> m = answer(200);
        m.put("info", VIDEO_DOWNLOAD + path);
        return m;
    }

    Map<String, Object> shareJoke(Map<String, String> p) {
        if (user(p.get("uid")) == null) return fail(404, "用户不存在");
        String url = storePicture(p.get("image"), "share");
        if (url == null) return fail(400, "图片无效");
        Map<String, Object> m = answer(200);
        m.put("msg", url);
        return m;
    }

    Map<String, Object> jokes(Map<String, String> p) {
        Map<Joke, String> time = new HashMap<>();
        Map<String, Joke> byId = new HashMap<>();
        for (Joke j : seed.jokes) { time.put(j, j.pub_time + String.format("%09d", j.joke_id)); byId.put("" + j.joke_id, j); }
        String older = p.get("joke_id");
        List<Joke> list = newest(seed.jokes, time, older == null || older.isEmpty() ? null : older, byId);
        if (list == null) return fail(404, "文字不存在");
        Map<String, Object> m = answer(200);
        m.put("info", list);
        return m;
    }

    Map<String, Object> jokeCopy(Map<String, String> p) {
        for (Joke j : seed.jokes) {
            if (("" + j.joke_id).equals(p.get("joke_id"))) return answer(200);
        }
        return fail(404, "文字不存在");
    }

    /** POST /stub/member: the test's own call that makes a user paid (company=1: through a company). */
    synchronized Map<String, Object> member(Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) return fail(404, "用户不存在");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 365);
        u.paid_until = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        u.company = "1".equals(p.get("company"));
        Map<String, Object> m = answer(200);
        m.put("paid_until", u.paid_until);
        return m;
    }

    /** A seeded file under media/ or an uploaded picture; null when none. */
    synchronized Media media(String path) throws IOException {
        Media m = uploads.get(path);
        if (m != null) return m;
        String name = path.substring("/media/".length());
        if (name.isEmpty() || name.contains("/")) return null;
        File f = new File(mediaDir, name);
        if (!f.isFile()) return null;
        return new Media(name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "application/octet-stream",
                Files.readAllBytes(f.toPath()));
    }

    /** The H5 page for a path: a post of this backend, or the longest seeded page path that starts it. */
    synchronized String[] page(String path) {
        Matcher m = Pattern.compile("^/(?:index|post)/(\\d+)").matcher(path);
        if (m.find()) {
            Post p = post(Integer.parseInt(m.group(1)));
            if (p == null) return null;
            return new String[]{p.title, p.body, p.user_id};
        }
        Page best = null;
        for (Page pg : seed.pages) {
            if (path.startsWith(pg.path) && (best == null || pg.path.length() > best.path.length())) best = pg;
        }
        if (best == null) return new String[]{seed.oem.name, "", null};
        return new String[]{best.title, best.body == null ? "" : best.body, null};
    }
}
