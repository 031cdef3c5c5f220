package com.eltetia.kanhuo.customView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.eltetia.kanhuo.R;

/**
 * Menu at the bottom of the screen to get a picture: take a photo (btn_take_photo), pick one
 * from the album (btn_pick_photo), or cancel. The caller's listener handles the first two.
 */
public class SelectPicPopupWindow extends PopupWindow {

    private Button btn_take_photo;
    private Button btn_pick_photo;
    private Button btn_cancel;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View menuView = LayoutInflater.from(context).inflate(R.layout.web_select_pic_popup, null);
        btn_take_photo = (Button) menuView.findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) menuView.findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) menuView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_take_photo.setOnClickListener(itemsOnClick);
        btn_pick_photo.setOnClickListener(itemsOnClick);
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // a background lets a touch outside close the menu
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
