/*
 * Builds a popup of share buttons and routes each tap to ShareSDK, to the clipboard or to dismiss.
 * Callers set the action listener, copy url and ShareModel, then call showShareWindow, which
 * inflates and configures the content. share() shows a progress dialog, fetches the platform by
 * name and starts sharing with the params built from the model. hideHUD, which dismiss also calls,
 * takes the dialog down and clears isloading.
 */
package com.eltetia.kanhuo.socialShare;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltetia.kanhuo.R;

/**
 * Share window at the bottom of the screen: one button a platform, copy link and cancel.
 * The platform's result goes to the PlatformActionListener the caller set; a spinner (HUD)
 * shows while the platform works.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private PlatformActionListener platformActionListener;
    private Platform.ShareParams shareParams;
    private String copyUrl;
    private OnShareDismissListener shareListener;
    private ProgressDialog hud;
    /**
     * True from showHUD until hideHUD; it is public, so a caller can check whether a share is
     * still in progress.
     */
    public boolean isloading;

    public SharePopupWindow(Context cx) {
        super(cx);
        this.context = cx;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void setShareListener(OnShareDismissListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setCopyUrl(String copyUrl) {
        this.copyUrl = copyUrl;
    }

    /**
     * The params are built once here, so later changes to the model do not reach them.
     */
    public void initShareParams(ShareModel model) {
        shareParams = model.toShareParams();
    }

    /**
     * Builds a new content view on each call, with every button pointing at this window's onClick.
     */
    public void showShareWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.web_share_popup, null);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_moments).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.share_copy).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the window take Back and key input.
        setFocusable(true);
        setOutsideTouchable(true);
        // a background lets a touch outside close the window
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every close, whether by copy, cancel or an outside touch, ends here and tells the
        // caller.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shareListener != null) {
                    shareListener.onShareDismiss();
                }
            }
        });
    }

    /** Shares straight to WeChat Moments, without the window. */
    public void sendTimelineMsg() {
        // Uses the params and listener already set, the same as the Moments button does.
        share(WechatMoments.NAME);
    }

    @Override
    public void onClick(View v) {
        // Each platform button shares under that platform's NAME; copy and cancel close the
        // window, which also hides any HUD.
        switch (v.getId()) {
            case R.id.share_wechat:
                share(Wechat.NAME);
                break;
            case R.id.share_moments:
                share(WechatMoments.NAME);
                break;
            case R.id.share_qq:
                share(QQ.NAME);
                break;
            case R.id.share_qzone:
                share(QZone.NAME);
                break;
            case R.id.share_weibo:
                share(SinaWeibo.NAME);
                break;
            case R.id.share_copy:
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is "url"; the text is whatever setCopyUrl last set.
                cm.setPrimaryClip(ClipData.newPlainText("url", copyUrl));
                Toast.makeText(context, R.string.web_share_copied, Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.share_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The HUD goes up before the platform call, and the window itself stays open while the
     * platform works.
     */
    private void share(String name) {
        showHUD();
        Platform platform = ShareSDK.getPlatform(name);
        // The caller's listener receives the platform's result callbacks.
        platform.setPlatformActionListener(platformActionListener);
        platform.share(shareParams);
    }

    private void showHUD() {
        // The dialog is indeterminate and cancelable; Back closes it but leaves isloading true
        // until hideHUD runs.
        hud = ProgressDialog.show(context, null, context.getString(R.string.web_share_loading), true, true);
        isloading = true;
    }

    /**
     * Can be called more than once: after the first call the null check skips the dialog, and
     * later calls only reset the flag.
     */
    public void hideHUD() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
        isloading = false;
    }

    /** Closes the window and, with it, its HUD. */
    @Override
    public void dismiss() {
        // Overriding dismiss makes every close path, the buttons and an outside touch alike, also
        // hide the HUD.
        super.dismiss();
        hideHUD();
    }

    public interface OnShareDismissListener {
        void onShareDismiss();
    }
}
