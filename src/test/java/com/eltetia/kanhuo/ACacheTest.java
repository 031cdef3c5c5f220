/*
 * Checks that JSON put through one ACache handle reads back through another handle for the same
 * app. It also checks that a value comes back null when asked for as the wrong JSON type, is gone
 * for both handles once removed, and expires after its lifetime.
 */
package com.eltetia.kanhuo;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void entriesReadBackUntilRemovedOrStale() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("TopAdList", new JSONObject("{\"status\":200,\"msg\":\"{\\\"ad_id\\\":1}\"}"));
        cache.put("bottomAdList", new JSONArray("[{\"advertising_id\":2}]"), 1);

        // another screen's ACache reads the same files
        ACache again = ACache.get(RuntimeEnvironment.getApplication());
        assertEquals(200, again.getAsJSONObject("TopAdList").getInt("status"));
        assertEquals(2, again.getAsJSONArray("bottomAdList").getJSONObject(0).getInt("advertising_id"));
        // TopAdList holds an object, so reading it as an array gives null.
        assertNull(again.getAsJSONArray("TopAdList"));

        again.remove("TopAdList");
        assertNull(cache.getAsJSONObject("TopAdList"));

        // Sleeps past the one-second lifetime given to bottomAdList when it was put.
        Thread.sleep(2100);
        assertNull(cache.getAsJSONArray("bottomAdList"));
    }
}
