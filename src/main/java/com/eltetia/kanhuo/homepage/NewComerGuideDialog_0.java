/*
 * Shows the newcomer guide layout in a dialog without a title, closed by its single button.
 */
package com.eltetia.kanhuo.homepage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eltetia.kanhuo.R;

/**
 * First-start guide: how a pasted link becomes an article with the user's ads.
 */
public class NewComerGuideDialog_0 extends Dialog {

    public NewComerGuideDialog_0(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_dialog_newcomer_guide);
        Button known = (Button) findViewById(R.id.guide_known);
        known.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
