/*
 * Centered help dialog that inflates the activity_forward_help layout and closes itself when the
 * add_article_dialog_id area is tapped. It keeps no other state and gives nothing back to its
 * caller.
 */
package com.eltetia.kanhuo.forwardVideo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.eltetia.kanhuo.R;

public class ForwardVideoDialog extends Dialog {


    private Context mContext;
    private RelativeLayout btn_article;


    /**
     * Theme-id constructor; the transparent, centered window setup is the same in both
     * constructors.
     */
    public ForwardVideoDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        Window dialogWindow = getWindow();
        // A fully transparent window background, so the dialog shows only the layout's own background.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

    }

    public ForwardVideoDialog(Context context) {
        super(context);
        mContext = context;
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which otherwise returns null.
        setContentView(R.layout.activity_forward_help);
        // The view found must be a RelativeLayout, or this cast throws ClassCastException.
        btn_article = (RelativeLayout) findViewById(R.id.add_article_dialog_id);

        // Besides the dialog's default back-key cancel, this tap is the only close path set here.
        btn_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardVideoDialog.this.dismiss();
            }
        });
    }
}
