/*
 * Hosts a spin view of share targets in a popup and carries out shares and copies. init() must run
 * first; then the listeners, copy url and ShareModel are set, and only after that can
 * showMoreWindow run. showMoreWindow picks RoundSpinView2 for image shares and RoundSpinView
 * otherwise, passes itself to the new view and shows the popup. share() shows a progress dialog
 * and sets MyApplication's loading flag before handing the params to the ShareSDK platform;
 * hideHUD undoes both. The dismiss listener notifies each of the two dismiss listeners that is
 * set.
 */
package com.eltetia.kanhuo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.socialShare.ShareModel;

/**
 * Share menu that rises from the bottom: a RoundSpinView of the platforms (a RoundSpinView2,
 * with "save", for a picture share) and a close button. The platform's result goes to the
 * PlatformActionListener the caller set; a spinner (HUD) shows until the caller hides it.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

    private Activity mContext;
    private int mWidth;
    private int mHeight;
    private FrameLayout spinLayout;
    private PlatformActionListener platformActionListener;
    private ShareModel shareModel;
    private Platform.ShareParams shareParams;
    private String copyUrl;
    /**
     * The two dismiss listeners have different interface types; on close, each one that is set is
     * called.
     */
    private RoundSpinView.OnShareDismissListener shareListener;
    private RoundSpinView2.OnShareDismissListener shareDismissListener;
    private ProgressDialog hud;

    public MoreWindow(Activity context) {
        super(context);
        mContext = context;
    }

    /**
     * Must run before showMoreWindow, because it creates spinLayout and reads the screen size used
     * there.
     */
    public void init() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The display size is read once here, so a later rotation is not picked up.
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        View view = LayoutInflater.from(mContext).inflate(R.layout.web_more_window, null);
        spinLayout = (FrameLayout) view.findViewById(R.id.more_window_spin);
        view.findViewById(R.id.more_window_close).setOnClickListener(this);
        setContentView(view);
        setWidth(mWidth);
        // The width is the full display width set above; the height follows the content.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // a background lets a touch outside close the window
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs whenever the popup closes, including on an outside touch; this window does not
        // override dismiss, so closing does not hide the HUD.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shareListener != null) {
                    shareListener.onShareDismiss();
                }
                if (shareDismissListener != null) {
                    shareDismissListener.onShareDismiss();
                }
            }
        });
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void setShareListener(RoundSpinView.OnShareDismissListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setShareDismissListener(RoundSpinView2.OnShareDismissListener shareDismissListener) {
        this.shareDismissListener = shareDismissListener;
    }

    public void setCopyUrl(String copyUrl) {
        this.copyUrl = copyUrl;
    }

    /**
     * The model is kept as well, because showMoreWindow reads its share type to choose the spin
     * view.
     */
    public void initShareParams(ShareModel model) {
        shareModel = model;
        shareParams = model.toShareParams();
    }

    /** Shows the menu for the current ShareModel at the bottom of anchor's window. */
    public void showMoreWindow(View anchor, int bottomMargin) {
        RoundSpinView spinView;
        if (shareModel.getShareType() == Platform.SHARE_IMAGE) {
            // RoundSpinView2 must extend RoundSpinView for this assignment to compile.
            spinView = new RoundSpinView2(mContext, this);
        } else {
            spinView = new RoundSpinView(mContext, this);
        }
        // A new spin view replaces any view from an earlier show, so repeated shows never stack
        // views.
        spinLayout.removeAllViews();
        // Example: on a 1080×1920 display the square is min(1080, 960) = 960 pixels, so the spin
        // view never takes more than half the height.
        int size = Math.min(mWidth, mHeight / 2);
        spinLayout.addView(spinView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        // With bottom gravity, bottomMargin lifts the window that many pixels above the bottom of
        // anchor's window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, bottomMargin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_window_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /** Hands the share to the platform named (a platform class's NAME). */
    void share(String name) {
        // share is package-private, so only code in this package can start a share; the menu stays
        // open and the HUD stays up until hideHUD or a cancel.
        showHUD();
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(shareParams);
    }

    /**
     * Copies whatever setCopyUrl last set, labelled "url", then closes the menu.
     */
    void copyLink() {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("url", copyUrl));
        Toast.makeText(mContext, R.string.web_share_copied, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private void showHUD() {
        hud = ProgressDialog.show(mContext, null, mContext.getString(R.string.web_share_loading), true, true);
        // Here the loading flag is app-wide, held by MyApplication rather than by this window.
        MyApplication.getInstance().setIsloading(true);
    }

    public void hideHUD() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
        // Cleared even when no HUD was up, so every call resets the app-wide flag.
        MyApplication.getInstance().setIsloading(false);
    }
}
