/*
 * Logs one info line per payment status under the GodelTracker tag, through one shared instance.
 */
package in.dortarix.godel.analytics;

import android.util.Log;

/** Writes payment analytics events to the Android log. */
public class GodelTracker {

    private static final GodelTracker INSTANCE = new GodelTracker();

    public static GodelTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Neither value is checked, so a null prints as null.
     */
    public void trackPaymentStatus(String txnId, String status) {
        Log.i("GodelTracker", "payment_status txnId=" + txnId + " status=" + status);
    }
}
