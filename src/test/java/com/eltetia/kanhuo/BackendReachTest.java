package com.eltetia.kanhuo;

import android.widget.TextView;

import com.eltetia.kanhuo.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The home screen reaches the backend stand-in: seed's app name and the signed-in user's name. */
@RunWith(RobolectricTestRunner.class)
public class BackendReachTest {

    @Test
    public void homeShowsSeededAppNameAndUserName() {
        Backend.start();
        Backend.signIn("1001");
        // Never destroyed: MainActivity.onDestroy ends the process.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitUntil("app name and user name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String app = ((TextView) main.findViewById(R.id.appName)).getText().toString();
                String user = ((TextView) main.findViewById(R.id.name)).getText().toString();
                return app.startsWith("好文速递 (") && user.equals("张晓明");
            }
        });
    }
}
