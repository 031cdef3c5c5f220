/*
 * Shows a dialog with one help text, taken from a string resource, and a button that closes it.
 * The public constructor keeps the hot articles text, and the protected one lets a subclass pass
 * its own. The window background is made transparent when the dialog is built, and onCreate fills
 * the layout's text view and wires the close button to dismiss.
 */
package com.eltetia.kanhuo.helpDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetia.kanhuo.R;

/**
 * Help for the hot articles page (and, through its subclasses, for the games and videos pages):
 * its help text and a button that closes it.
 */
public class HotArcitleHelpDialog extends Dialog {

    private RelativeLayout btn_close;
    private int textId = R.string.web_help_hot;

    public HotArcitleHelpDialog(Context context, WebView webView) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected HotArcitleHelpDialog(Context context, WebView webView, int textId) {
        // Chains to the public constructor so the transparent background is set before the text id
        // is replaced.
        this(context, webView);
        this.textId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_help_dialog);
        ((TextView) findViewById(R.id.help_dialog_text)).setText(textId);
        btn_close = (RelativeLayout) findViewById(R.id.help_dialog_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotArcitleHelpDialog.this.dismiss();
            }
        });
    }
}
