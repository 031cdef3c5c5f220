// Stand-in for the ShareSDK social-share library's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo).
// The app tells platforms apart by this class name (toString checks) and by NAME (ShareSDK.getPlatform).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
