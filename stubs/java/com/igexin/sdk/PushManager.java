// Stand-in for the Getui push library's PushManager (com.igexin.sdk.PushManager). There is no push
// server here: nothing to connect to, and tags and feedback go nowhere.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    /** How many tags one device may have; setTag answers 20001 above it, 0 when the tags are set. */
    private static final int MAX_TAGS = 200;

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

    public int setTag(Context context, Tag[] tagParam) {
        return tagParam.length > MAX_TAGS ? 20001 : 0;
    }

    /** Whether the receipt for message messageid of task taskid could be sent: false without those ids. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return taskid != null && messageid != null;
    }
}
