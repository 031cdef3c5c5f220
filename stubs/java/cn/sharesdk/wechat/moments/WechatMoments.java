// Stand-in for the ShareSDK social-share library's WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments).
// The app tells platforms apart by this class name (toString checks) and by NAME (ShareSDK.getPlatform).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
