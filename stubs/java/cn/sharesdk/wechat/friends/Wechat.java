// Stand-in for the ShareSDK social-share library's WeChat (a friend or group) platform (cn.sharesdk.wechat.friends.Wechat).
// The app tells platforms apart by this class name (toString checks) and by NAME (ShareSDK.getPlatform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
