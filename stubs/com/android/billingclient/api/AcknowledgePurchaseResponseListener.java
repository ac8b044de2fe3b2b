/* Stand-in for Google Play Billing (not served here). The store is empty and nothing is paid
 * unless a test's own call adds a product or a purchase. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
