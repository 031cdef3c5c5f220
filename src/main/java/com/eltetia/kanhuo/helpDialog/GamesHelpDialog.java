package com.eltetia.kanhuo.helpDialog;

import android.content.Context;
import android.webkit.WebView;

import com.eltetia.kanhuo.R;

/**
 * Help for the games page: its help text and a button that closes it.
 */
public class GamesHelpDialog extends HotArcitleHelpDialog {

    public GamesHelpDialog(Context context, WebView webView) {
        super(context, webView, R.string.web_help_games);
    }
}
