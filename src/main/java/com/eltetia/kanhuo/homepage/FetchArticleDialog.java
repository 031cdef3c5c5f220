/*
 * Shows a title-less dialog that puts the service phone number given at construction into a
 * formatted string, and closes when its button is tapped.
 */
package com.eltetia.kanhuo.homepage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltetia.kanhuo.R;

/**
 * Tells the user that the pasted link could not be made into an article,
 * with the service phone to call.
 */
public class FetchArticleDialog extends Dialog {

    private String service_tel;

    public FetchArticleDialog(Context context, String service_tel) {
        super(context);
        this.service_tel = service_tel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_dialog_fetch_article);
        TextView tel = (TextView) findViewById(R.id.fetch_service_tel);
        // The number fills the format argument of the home_service_tel string.
        tel.setText(getContext().getString(R.string.home_service_tel, service_tel));
        Button known = (Button) findViewById(R.id.fetch_known);
        known.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
