/*
 * Tests LinkJudge.judge against the static MainActivity.whiteUrl host list. With the list null,
 * any link passes; once a list is set, a link on a listed host passes and one on another host
 * fails.
 */
package com.eltetia.kanhuo;

import com.eltetia.kanhuo.activitys.MainActivity;
import com.eltetia.kanhuo.common.LinkJudge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkJudgeTest {

    /**
     * Captured when the test instance is created and put back after each test, because the field
     * is static and other tests share it.
     */
    private final ArrayList<String> before = MainActivity.whiteUrl;

    @After
    public void restoreList() {
        MainActivity.whiteUrl = before;
    }

    @Test
    public void onlyListedHostsPassOnceTheListIsLoaded() {
        MainActivity.whiteUrl = null;
        assertTrue(LinkJudge.judge("https://other.example/page"));

        MainActivity.whiteUrl = new ArrayList<>(Arrays.asList("h5.m.host.example", "api.m.host.example"));

        assertTrue(LinkJudge.judge("https://h5.m.host.example/index/3?vl=1"));
        assertFalse(LinkJudge.judge("https://other.example/page"));
    }
}
