/* Stand-in for Google Play Billing (not served here). The store is empty and nothing is paid
 * unless a test's own call adds a product or a purchase. */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    /**
     * Holds only the code; the real result also carries a debug message.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
