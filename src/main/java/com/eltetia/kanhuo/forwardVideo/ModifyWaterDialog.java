/*
 * Centered dialog for editing one entry's text. The modify button copies the typed text into the
 * caller's list element at position through setEt_water, and cancel only dismisses. The list is
 * held by reference, so the caller sees the change directly once the dialog closes; nothing is
 * returned or called back.
 */
package com.eltetia.kanhuo.forwardVideo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.eltetia.kanhuo.R;

import java.util.List;

//此处为转发视频的修改水印Dialog

public class ModifyWaterDialog extends Dialog {

    private EditText et_water;
    private Button cancel_water;
    private Button modify_water;
    private Context mContext;
    private List<Thing> lists;
    private int position;//list中第几个位置的水印


    /**
     * This constructor leaves lists and position unset. Only the three-argument constructor
     * supplies the list the modify button writes to.
     */
    public ModifyWaterDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        Window dialogWindow = getWindow();
        // A fully transparent window background, so only the inflated layout's own background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }


    /**
     * position is not checked here; a value outside the list only fails when modify is pressed,
     * where List.get throws IndexOutOfBoundsException.
     */
    public ModifyWaterDialog(Context context, List<Thing> lists, int position) {
        // Default dialog theme; the window setup below matches the themed constructor.
        super(context);
        mContext = context;
        this.lists = lists;
        this.position = position;
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_water_dialog);

        // The views exist only after setContentView, so these lookups must follow it.
        et_water = (EditText) findViewById(R.id.et_water);
        cancel_water = (Button) findViewById(R.id.cancel_water);
        modify_water = (Button) findViewById(R.id.modify_water);
        cancel_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyWaterDialog.this.dismiss();
            }
        });

        modify_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored as typed, with no trimming, and an empty field stores an
                // empty string.
                String editTextWater = et_water.getText().toString();
                lists.get(position).setEt_water(editTextWater);
                // The dialog dismisses only after storing, so once it has closed the change is
                // already in the list.
                ModifyWaterDialog.this.dismiss();

            }
        });
    }
}
