// Stand-in for the Getui push library's PushManager (com.igexin.sdk.PushManager). There is no push
// server here: it keeps its state in this process (the tags set, the feedback sent) and sends nothing.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    /** How many tags one device may have; setTag answers 20001 above it, 0 when the tags are set. */
    private static final int MAX_TAGS = 200;

    private static PushManager instance;

    private Context context;
    private final List<String> tags = new ArrayList<String>();
    private final List<String> feedback = new ArrayList<String>();

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized int setTag(Context context, Tag[] tagParam) {
        if (tagParam.length > MAX_TAGS) {
            return 20001;
        }
        tags.clear();
        for (Tag tag : tagParam) {
            tags.add(tag.name);
        }
        return 0;
    }

    /** Records that the app handled message messageid of task taskid (actionid says how); true when recorded. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (taskid == null || messageid == null) {
            return false;
        }
        feedback.add(taskid + "/" + messageid + "/" + actionid);
        return true;
    }
}
