/*
 * Shows a centered notice dialog whose text view carries the "official_service" entry of the
 * default shared preferences; tapping the "known" area closes it. Both constructors give the
 * window a transparent background and centre gravity, and they differ only in theme. All views are
 * bound in onCreate, after the layout is set.
 */
package com.eltetia.kanhuo.forwardVideo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetia.kanhuo.R;

public class OneKeyDialog extends Dialog {

    private Button open_one_key;
    private Button save_to_local;
    private RelativeLayout one_key_Real;
    private Context mContext;
    private RelativeLayout known;
    private TextView tv_kefu;
    private String water_name;
    private String forward_water;
    private String forward_url;
    private int forward_video_id;  //视频id
    private LinearLayout one_key_linear;

    public OneKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        Window dialogWindow = getWindow();
        // A transparent window background, so only the layout's shape is drawn.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

    }

    /**
     * Default dialog theme; otherwise the same window setup as the themed constructor.
     */
    public OneKeyDialog(Context context) {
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
        setContentView(R.layout.one_key_dialog);

        // These views must exist in one_key_dialog with these types, or the casts or the listener
        // call below fail.
        tv_kefu = (TextView) findViewById(R.id.tv_kefu);
        one_key_Real = (RelativeLayout) findViewById(R.id.one_key_Real);
        // known is a layout, not a button; its click listener alone makes it act as the close
        // control.
        known = (RelativeLayout) findViewById(R.id.known);
        known.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneKeyDialog.this.dismiss();
            }
        });
        // The value is read once, when the dialog is first created. A later change to the
        // preference won't show in an instance already created, and a missing key shows empty
        // text.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        tv_kefu.setText(sp.getString("official_service", ""));

    }
}
