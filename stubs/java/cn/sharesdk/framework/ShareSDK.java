// Stand-in for the ShareSDK social-share library's entry point (cn.sharesdk.framework.ShareSDK).
// There is no share service here: init and stop have nothing to set up or release, and
// getPlatform hands out the platform named by one of the platform classes' NAME constants.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static void initSDK(Context context) {
        // nothing to set up: no share service to reach
    }

    public static void stopSDK(Context context) {
        // nothing to release: getPlatform keeps no platforms
    }

    /** A new platform object for that NAME, or null for a name no platform has. */
    public static Platform getPlatform(String name) {
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }
}
