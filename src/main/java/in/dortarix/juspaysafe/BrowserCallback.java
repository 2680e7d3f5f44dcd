package in.dortarix.juspaysafe;

import android.webkit.WebView;

import org.json.JSONObject;

/** How a payment in DortarixSafeBrowser ended: one of the two is called, once. */
public interface BrowserCallback {

    void endUrlReached(WebView webView, JSONObject jsonObject);

    void onTransactionAborted(JSONObject jsonObject);
}
