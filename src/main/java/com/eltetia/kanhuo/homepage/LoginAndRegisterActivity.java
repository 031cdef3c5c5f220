/*
 * Sends the typed mobile and password as a POST form to the login endpoint and acts on the JSON
 * reply in the async client's callbacks. A status of 200 stores uid and cookie under "userId" and
 * "cookie" in the default shared preferences, opens MainActivity with a login flag and closes this
 * screen. Any other status shows the server's msg in a toast. A transport failure shows a fixed
 * failure toast, and a reply without the expected JSON keys is only logged.
 */
package com.eltetia.kanhuo.homepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.activitys.MainActivity;
import com.eltetia.kanhuo.common.BaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: mobile and password are checked by the backend, which answers
 * the user's id and cookie; both are kept in the default preferences.
 */
public class LoginAndRegisterActivity extends BaseActivity {

    /**
     * Base address; login() appends the login path to it.
     */
    private String api = "https://api.m.host.example";
    private EditText mobile;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_login);
        mobile = (EditText) findViewById(R.id.login_mobile);
        password = (EditText) findViewById(R.id.login_password);
        Button login = (Button) findViewById(R.id.login_submit);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(mobile.getText().toString(), password.getText().toString());
            }
        });
    }

    /**
     * Returns at once; the result arrives later in onSuccess or onFailure. The handler is created
     * on the UI thread in the click listener, so its callbacks run there, where the toasts and
     * startActivity need to run.
     */
    private void login(String userMobile, String userPassword) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/user/login/";
        RequestParams params = new RequestParams();
        params.put("mobile", userMobile);
        params.put("password", userPassword);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String data = new String(responseBody);
                Log.i("login", data);
                try {
                    JSONObject object = new JSONObject(data);
                    // Success is decided by the status in the body, not by the HTTP code; a
                    // missing status key throws JSONException and lands in the catch.
                    if (object.getInt("status") == 200) {
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(LoginAndRegisterActivity.this).edit();
                        editor.putString("userId", object.getString("uid"));
                        editor.putString("cookie", object.getString("cookie"));
                        // commit writes synchronously, so both values are stored before the next
                        // screen starts.
                        editor.commit();
                        Intent intent = new Intent(LoginAndRegisterActivity.this, MainActivity.class);
                        // The "login" extra set to true tells MainActivity it was opened after a
                        // sign-in.
                        intent.putExtra("login", true);
                        startActivity(intent);
                        // finish removes this screen, so Back from MainActivity does not return
                        // here.
                        finish();
                    } else {
                        // If msg is absent, getString throws and no toast is shown.
                        Toast.makeText(LoginAndRegisterActivity.this, object.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // Network errors and non-2xx HTTP replies are routed here by the async client
                // instead of to onSuccess.
                Toast.makeText(LoginAndRegisterActivity.this, R.string.home_login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
