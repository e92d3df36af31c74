/*
 * Reuses the QR-link screen for a link page: the url from the vedioUrl extra becomes the content
 * extra, and the title extra, when present, replaces the header text after the parent has set up
 * the screen.
 */
package com.drabetro.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabetro.rmlt.R;

/**
 * Shows the "vedioUrl" extra (a link or a video page) in the QR-link screen's WebView, with the
 * "title" extra in the header. Back walks the page history before it leaves.
 */
public class DrabeTroWeiboLinkDetail extends DrabeTroLinkErWeiMa {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate, so the extra is already in the intent while the parent
        // screen builds itself.
        getIntent().putExtra("content", getIntent().getStringExtra("vedioUrl"));
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra("title");
        if (title != null) {
            ((TextView) findViewById(R.id.title_tv)).setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webView = (WebView) findViewById(R.id.news_content_webview);
        // Returning true consumes the key, so the activity stays open; every other key, and Back
        // with no history left, goes to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
