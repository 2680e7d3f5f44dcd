/*
 * Handles two Cordova actions sent from JavaScript: starting a payment in the Dortarix browser and
 * reporting a payment status. For a payment, the first argument's JSON object is turned into
 * browser parameters, and the browser is started with a callback that returns each outcome through
 * the same callback context. End-URL regexes are passed to a static setter on the browser class
 * before the browser starts. A status report passes a transaction id and a status to the shared
 * tracker instance. Any other action makes execute return false.
 */
package in.dortarix.godel.hybrid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.BrowserParams;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge with two actions: start a payment in the Dortarix browser, or report a payment
 * status.
 */
public class GodelCordovaPluginImpl extends CordovaPlugin {

    /**
     * These strings must match the action names the JavaScript side passes to Cordova.
     */
    private static final String PAYMENT = "DortarixStartPayment";
    private static final String TRACK_STATUS = "DortarixTrackStatus";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        try {

            if (action.equals(PAYMENT)) {
                doPayment(args.optJSONObject(0), callbackContext);
                return true;
            }

            if (action.equals(TRACK_STATUS)) {
                trackStatus(args.optJSONObject(0));
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        return false;
    }

    /**
     * Every key's value is stored as a string, because optString converts numbers and booleans to
     * their text form.
     */
    private static Map<String, String> copyJSONObjectToMap(JSONObject jobj) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> iter = jobj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = jobj.optString(key);
            map.put(key, value);
        }
        return map;
    }

    private void doPayment(JSONObject paymentData, final CallbackContext callbackContext) throws JSONException {
        JSONArray jsonEndUrls = paymentData.optJSONArray("endUrlRegexes");
        // When the key is absent, endUrls stays null and that null is passed to the setter.
        String[] endUrls = null;
        if (jsonEndUrls != null) {
            endUrls = new String[jsonEndUrls.length()];
            for (int i = 0; i < jsonEndUrls.length(); ++i) {
                endUrls[i] = jsonEndUrls.getString(i);
            }
        }
        DortarixSafeBrowser.setEndUrls(endUrls);

        BrowserParams bp = new BrowserParams();

        JSONObject browserParams = paymentData.optJSONObject("browserParams");
        // These seven keys are required: getString throws JSONException when one is missing, so
        // execute fails before the browser starts.
        bp.setUrl(browserParams.getString("url"));
        bp.setMerchantId(browserParams.getString("merchantId"));
        bp.setClientId(browserParams.getString("clientId"));
        bp.setTransactionId(browserParams.getString("transactionId"));
        bp.setOrderId(browserParams.getString("orderId"));
        bp.setAmount(browserParams.getString("amount"));
        bp.setCustomerEmail(browserParams.getString("customerEmail"));

        // Optional keys are copied only when present, so the parameters keep their defaults
        // otherwise.
        if (browserParams.has("customerId")) {
            bp.setCustomerId(browserParams.getString("customerId"));
        }

        if (browserParams.has("postData")) {
            bp.setPostData(browserParams.getString("postData"));
        }

        if (browserParams.has("customHeaders")) {
            bp.setCustomHeaders(copyJSONObjectToMap(browserParams.getJSONObject("customHeaders")));
        }

        if (browserParams.has("customParams")) {
            bp.setCustomParameters(copyJSONObjectToMap(browserParams.getJSONObject("customParams")));
        }

        JSONObject abObject = paymentData.optJSONObject("actionBar");
        if (abObject != null) {
            // The null fallback makes absent keys come back as null, so the checks below skip
            // them.
            String icon = abObject.optString("icon", null);
            String backgroundColor = abObject.optString("backgroundColor", null);
            String backgroundImage = abObject.optString("backgroundImage", null);
            String displayNote = abObject.optString("displayNote", null);
            String remarks = abObject.optString("remarks", null);

            Activity activity = cordova.getActivity();

            if (icon != null)
                bp.setActionBarIcon(getDrawableForName(icon, activity));
            if (backgroundColor != null)
                bp.setActionBarBackgroundColor(new ColorDrawable(Color.parseColor(backgroundColor)));
            if (backgroundImage != null)
                bp.setActionBarBackgroundImage(getDrawableForName(backgroundImage, activity));
            if (displayNote != null)
                bp.setDisplayNote(displayNote);
            if (remarks != null)
                bp.setRemarks(remarks);
        }

        // Both outcomes are reported through success, told apart by _method; for example, an abort
        // sends {"_method":"onTransactionAborted","data":{...}}. A failure while building that
        // reply is sent through error with the exception message.
        DortarixSafeBrowser.start(cordova.getActivity(), bp, new BrowserCallback() {
            @Override
            public void endUrlReached(WebView webView, JSONObject jsonObject) {
                try {
                    JSONObject fromCallback = new JSONObject();
                    fromCallback.put("_method", "endUrlReached");
                    fromCallback.put("data", jsonObject);
                    callbackContext.success(fromCallback);
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }

            @Override
            public void onTransactionAborted(JSONObject jsonObject) {
                try {
                    JSONObject fromCallback = new JSONObject();
                    fromCallback.put("_method", "onTransactionAborted");
                    fromCallback.put("data", jsonObject);
                    callbackContext.success(fromCallback);
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    private static Drawable getDrawableForName(String resource, Activity activity) {
        // The name is looked up as a drawable in the app's own package; getIdentifier returns 0
        // when no such drawable exists, and getDrawable then throws Resources.NotFoundException.
        int resourceId = activity.getResources().getIdentifier(resource, "drawable", activity.getPackageName());
        return activity.getResources().getDrawable(resourceId);
    }

    private void trackStatus(JSONObject params) throws JSONException {
        // Both txnId and status are required; a missing key throws JSONException, which propagates
        // out of execute.
        GodelTracker.getInstance().trackPaymentStatus(params.getString("txnId"), params.getString("status"));
    }
}
