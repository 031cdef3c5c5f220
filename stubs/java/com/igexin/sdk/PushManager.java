// Stand-in for the Getui push library's PushManager (com.igexin.sdk.PushManager). There is no push
// server here: nothing to connect to, and tags and feedback go nowhere.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        // nothing to connect to: no push server
    }

    /** 0: the tags are set. */
    public int setTag(Context context, Tag[] tagParam) {
        return 0;
    }

    /** Whether the receipt for message messageid of task taskid could be sent: false without those ids. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return taskid != null && messageid != null;
    }
}
