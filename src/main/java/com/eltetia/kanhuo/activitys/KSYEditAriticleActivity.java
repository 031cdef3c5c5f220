package com.eltetia.kanhuo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

/**
 * The article editor page (extra "posturl"). It always returns an Intent; when the page
 * reports the saved article (client.editSuccess(postadId)) the Intent carries "postadId"
 * and the screen closes.
 */
public class KSYEditAriticleActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent());
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        webView.addJavascriptInterface(new JsOperation(), "client");
    }

    class JsOperation {

        @JavascriptInterface
        public void editSuccess(final String postadId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("postadId", postadId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
