// Stand-in for the ShareSDK social-share library's QZone platform (cn.sharesdk.tencent.qzone.QZone).
// The app tells platforms apart by this class name (toString checks) and by NAME (ShareSDK.getPlatform).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
