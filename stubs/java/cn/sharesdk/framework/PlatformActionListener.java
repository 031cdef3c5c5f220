// Stand-in for the ShareSDK social-share library's result listener (cn.sharesdk.framework.PlatformActionListener).
// The callers implement these three callbacks; Platform.share() calls exactly one of them.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
