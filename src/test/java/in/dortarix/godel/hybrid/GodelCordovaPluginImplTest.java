/*
 * Drives the GodelCordovaPlugin inside a Robolectric Cordova host and checks what it sends back.
 * Each test passes one JSON argument to execute and captures every PluginResult in a list instead
 * of sending it. It then builds the browser activity the plugin launched and steers its WebView
 * client by hand. Results are read as JSON with a _method name and a data object.
 */
package in.dortarix.godel.hybrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import in.dortarix.juspaysafe.DortarixSafeBrowser;

import java.util.*;

import org.apache.cordova.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GodelCordovaPluginImplTest {

    /**
     * Shared browserParams fields in lenient unquoted JSON; customerEmail is left out so each test
     * can add or omit it.
     */
    private static final String PAYMENT = "url:u,merchantId:m,clientId:c,transactionId:T1,orderId:O,amount:9";

    private final List<PluginResult> results = new ArrayList<>();
    private CordovaActivity activity;
    private CordovaPlugin plugin;
    private CallbackContext callbackContext;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        activity.loadUrl("about:blank");
        // The host keeps its web view in a private field, so it is read by reflection to reach the
        // plugin manager.
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        plugin = appView.getPluginManager().getPlugin("GodelCordovaPlugin");
        callbackContext = new CallbackContext("1", appView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
    }

    private boolean execute(String action, String argument) throws JSONException {
        return plugin.execute(action, new JSONArray().put(new JSONObject(argument)), callbackContext);
    }

    private DortarixSafeBrowser startedBrowser() {
        // Builds the browser from the intent the plugin started, running its onCreate.
        return Robolectric.buildActivity(DortarixSafeBrowser.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private JSONObject onlyResult(String method) throws JSONException {
        // Exactly one result must have been sent, and its message holds _method and a data object.
        assertEquals(1, results.size());
        JSONObject result = new JSONObject(results.get(0).getMessage());
        assertEquals(method, result.getString("_method"));
        return result.getJSONObject("data");
    }

    @Test
    public void unknownActionOrMissingCustomerEmailStartsNothing() throws JSONException {
        assertFalse(execute("DortarixRefund", "{}"));
        // A start without customerEmail throws rather than returning false, and neither case
        // launches an activity or sends a result.
        assertThrows(JSONException.class, () -> execute("DortarixStartPayment", "{browserParams:{" + PAYMENT + "}}"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    @Test
    public void paymentEndsOnThePageThatMatchesAnEndUrl() throws JSONException {
        // The second pattern arrives as y followed by an escaped question mark, so it matches a
        // literal y? in the URL.
        execute("DortarixStartPayment", "{endUrlRegexes:[x,'y\\\\?'],browserParams:{" + PAYMENT + ",customerEmail:e,customHeaders:{H:h},"
                + "customParams:{u:v}},actionBar:{icon:'android:drawable/ic_menu_add',backgroundColor:'#1E88E5',displayNote:Pay,remarks:O}}");
        DortarixSafeBrowser browser = startedBrowser();
        assertEquals("Pay", browser.getActionBar().getTitle());
        assertEquals("O", browser.getActionBar().getSubtitle());
        WebView webView = (WebView) shadowOf(browser).getContentView();
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("u", shadowWebView.getLastLoadedUrl());
        assertEquals("h", shadowWebView.getLastAdditionalHttpHeaders().get("H"));
        // b matches neither pattern, so nothing is reported yet.
        shadowWebView.getWebViewClient().onPageStarted(webView, "b", null);
        assertTrue(results.isEmpty());
        // y?ok contains y?, so it ends the payment with url updated to y?ok and customParams
        // reported as customParameters.
        shadowWebView.getWebViewClient().onPageStarted(webView, "y?ok", null);
        JSONObject data = onlyResult("endUrlReached");
        assertEquals("y?ok", data.getString("url"));
        assertEquals("v", data.getJSONObject("customParameters").getString("u"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void backKeyAbortsThePaymentOnce() throws JSONException {
        execute("DortarixStartPayment", "{browserParams:{" + PAYMENT + ",customerEmail:e,postData:'a=1'}}");
        DortarixSafeBrowser browser = startedBrowser();
        browser.onBackPressed();
        // The second press finds the callback cleared, so only one abort result exists; url is
        // still u because no page start was simulated.
        browser.onBackPressed();
        assertEquals("u", onlyResult("onTransactionAborted").getString("url"));
    }

    @Test
    public void trackStatusLogsOnlyACompleteStatus() throws JSONException {
        // A status call without status throws, and a complete one logs exactly one line.
        assertThrows(JSONException.class, () -> execute("DortarixTrackStatus", "{txnId:T1}"));
        assertTrue(execute("DortarixTrackStatus", "{txnId:T1,status:CHARGED}"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GodelTracker");
        assertEquals(1, logs.size());
        assertEquals("payment_status txnId=T1 status=CHARGED", logs.get(0).msg);
    }
}
