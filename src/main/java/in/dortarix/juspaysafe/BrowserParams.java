/*
 * Collects one payment's settings through setters for DortarixSafeBrowser to read. The identifying
 * values go into a map that is later turned into the JSON reported with the outcome. Page-loading
 * and action bar settings go only into fields and are never reported.
 */
package in.dortarix.juspaysafe;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/** One payment for DortarixSafeBrowser; values is reported back with its outcome. */
public class BrowserParams {

    /**
     * Keys here become the JSON keys of the outcome, and the browser overwrites url with each page
     * it starts.
     */
    final Map<String, Object> values = new HashMap<String, Object>();
    String url;
    String postData;
    /**
     * Sent with the first load only when postData is null.
     */
    Map<String, String> customHeaders = new HashMap<String, String>();
    Drawable actionBarIcon;
    Drawable actionBarBackgroundColor;
    Drawable actionBarBackgroundImage;
    String displayNote;
    String remarks;

    /**
     * url is kept twice: the field is what gets loaded, and the map entry is what gets reported.
     */
    public void setUrl(String url) { this.url = url; values.put("url", url); }
    public void setMerchantId(String merchantId) { values.put("merchantId", merchantId); }
    public void setClientId(String clientId) { values.put("clientId", clientId); }
    public void setTransactionId(String transactionId) { values.put("transactionId", transactionId); }
    public void setOrderId(String orderId) { values.put("orderId", orderId); }
    public void setAmount(String amount) { values.put("amount", amount); }
    public void setCustomerEmail(String customerEmail) { values.put("customerEmail", customerEmail); }
    public void setCustomerId(String customerId) { values.put("customerId", customerId); }
    public void setPostData(String postData) { this.postData = postData; }
    public void setCustomHeaders(Map<String, String> customHeaders) { this.customHeaders = customHeaders; }
    /**
     * The map itself is stored, so it appears as a nested object under customParameters.
     */
    public void setCustomParameters(Map<String, String> customParameters) { values.put("customParameters", customParameters); }
    public void setActionBarIcon(Drawable actionBarIcon) { this.actionBarIcon = actionBarIcon; }
    public void setActionBarBackgroundColor(Drawable actionBarBackgroundColor) { this.actionBarBackgroundColor = actionBarBackgroundColor; }
    public void setActionBarBackgroundImage(Drawable actionBarBackgroundImage) { this.actionBarBackgroundImage = actionBarBackgroundImage; }
    public void setDisplayNote(String displayNote) { this.displayNote = displayNote; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
}
