// Stand-in for the ShareSDK helper library's UIHandler (com.mob.tools.utils.UIHandler): hands a message
// to a Handler.Callback on the main thread, whatever thread sends it.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static void sendMessage(Message msg, Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
