package com.eltetia.kanhuo.receiver;

import android.content.BroadcastReceiver;

/**
 * Receiver of the push service's broadcasts; the screen that registers it says what a message
 * does (MainActivity). payloadData keeps the payloads received while the app runs, one a line.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static StringBuilder payloadData = new StringBuilder();
}
