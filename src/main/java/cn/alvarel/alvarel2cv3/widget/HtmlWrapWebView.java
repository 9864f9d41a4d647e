/*
 * Loads an HTML fragment by placing it, unchanged, inside the body of a fixed page whose head sets
 * the viewport and an image size rule.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows an HTML fragment wrapped in a page scaled to the view's width, with images
 * shrunk to fit.
 */
public class HtmlWrapWebView extends WebView {

    public HtmlWrapWebView(Context context) {
        super(context);
    }

    public HtmlWrapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadHtml(String html) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + html + "</body></html>";
        // A null base URL leaves the page's base at about:blank, so relative image paths in the
        // fragment do not load; the fragment needs absolute URLs.
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
