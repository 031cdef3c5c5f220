package com.eltetia.kanhuo.helpDialog;

import android.content.Context;
import android.webkit.WebView;

import com.eltetia.kanhuo.R;

/**
 * Help for the videos page: its help text and a button that closes it.
 */
public class VideoHelpDialog extends HotArcitleHelpDialog {

    public VideoHelpDialog(Context context, WebView webView) {
        super(context, webView, R.string.web_help_videos);
    }
}
