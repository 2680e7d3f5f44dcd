/*
 * Shows a payment page in a WebView activity and reports how it ended to a callback. A caller sets
 * end URL patterns and calls start, which keeps the params and callback in static fields before
 * launching the activity. onCreate reads those fields, so start must come first. Each page start
 * records its URL and checks it against the patterns, and a match or the back key leads to end,
 * which reports once and closes the activity.
 */
package in.dortarix.juspaysafe;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Pattern;

import org.json.JSONObject;

/** The payment browser: a payment ends at the first page matching an end URL, or on back. */
public class DortarixSafeBrowser extends Activity {

    /**
     * Regular expressions; when this is null, no page ends the payment.
     */
    private static String[] endUrls;
    private static BrowserParams params;
    private static BrowserCallback callback;

    public static void setEndUrls(String[] endUrls) {
        DortarixSafeBrowser.endUrls = endUrls;
    }

    public static void start(Activity activity, BrowserParams params, BrowserCallback callback) {
        DortarixSafeBrowser.params = params;
        DortarixSafeBrowser.callback = callback;
        activity.startActivity(new Intent(activity, DortarixSafeBrowser.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (params.actionBarIcon != null)
            actionBar.setIcon(params.actionBarIcon);
        Drawable background = params.actionBarBackgroundColor;
        // With both a color and an image set, the color layer is drawn under the image.
        if (params.actionBarBackgroundImage != null)
            background = background == null ? params.actionBarBackgroundImage
                    : new LayerDrawable(new Drawable[] {background, params.actionBarBackgroundImage});
        if (background != null)
            actionBar.setBackgroundDrawable(background);
        if (params.displayNote != null)
            actionBar.setTitle(params.displayNote);
        if (params.remarks != null)
            actionBar.setSubtitle(params.remarks);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before matching, so the reported url is the page that matched.
                params.values.put("url", url);
                if (endUrls == null)
                    return;
                for (String endUrl : endUrls) {
                    // find matches anywhere in the URL, so an unanchored pattern such as x ends
                    // the payment on any URL containing x.
                    if (Pattern.compile(endUrl).matcher(url).find()) {
                        end(view);
                        return;
                    }
                }
            }
        });
        setContentView(webView);

        if (params.postData != null)
            webView.postUrl(params.url, params.postData.getBytes());
        else
            webView.loadUrl(params.url, params.customHeaders);
    }

    @Override
    public void onBackPressed() {
        end(null);
    }

    /**
     * Clearing the callback before reporting makes every later call, such as a second back press,
     * return without reporting or finishing.
     */
    private void end(WebView webView) {
        BrowserCallback done = callback;
        callback = null;
        if (done == null)
            return;
        if (webView != null)
            done.endUrlReached(webView, new JSONObject(params.values));
        else
            done.onTransactionAborted(new JSONObject(params.values));
        finish();
    }
}
