// Stand-in for the ShareSDK social-share library's QQ platform (cn.sharesdk.tencent.qq.QQ).
// The app tells platforms apart by this class name (toString checks) and by NAME (ShareSDK.getPlatform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
