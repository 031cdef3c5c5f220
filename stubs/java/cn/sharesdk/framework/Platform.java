// Stand-in for the ShareSDK social-share library's platform base class (cn.sharesdk.framework.Platform,
// with Platform.ShareParams). No social app is installed here, so share() answers as a phone without
// that app would: onError ("app not installed"), delivered on the main thread after share() returns.
// Only a test may set testAnswer to make share() report a completion instead.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    /** The share type of a picture (the app's ShareModel uses 2 for its picture card, 4 for a web page). */
    public static final int SHARE_IMAGE = 2;

    /** Tests only: "complete" makes share() report a completion; null (the default) is the phone's answer. */
    public static String testAnswer;

    private static final int ACTION_SHARE = 1;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        final String answer = testAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("complete".equals(answer)) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    l.onError(Platform.this, ACTION_SHARE,
                            new IllegalStateException(name + ": the app is not installed"));
                }
            }
        });
    }

    /** What to share: the values the share windows set. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;
        private String imagePath;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
