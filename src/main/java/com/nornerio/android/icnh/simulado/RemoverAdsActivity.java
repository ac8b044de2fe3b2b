/*
 * Lets the user buy any of three one-time in-app products and, once a purchase is both completed
 * and acknowledged, switch the persisted "IsAdsOn" preference on or off. onCreate wires the views,
 * shows the stored preference on a disabled switch and builds the BillingClient, whose purchase
 * listener feeds handlePurchase. Each onResume connects to billing, fetches product details to
 * label and cache the buttons, then queries owned purchases into verifyAndGrantAccessToPurchases.
 * That method sets the ownership flags shared with updateUi, which redraws the screen. Completed
 * purchases are acknowledged and then re-queried, so access is granted through the same verify
 * path.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoverAdsActivity extends AppCompatActivity implements AlertDialog.OnCancelListener {

    /**
     * Every read and write of the "IsAdsOn" key goes through this preferences file. A missing key
     * reads as true, so ads count as on until the switch is changed.
     */
    private final String PREFS = "MySimuladoPrefs";

    /**
     * Reused by the switch listener for the restart dialog. onCreate registers this activity as
     * its cancel listener, so cancelling that dialog runs onCancel.
     */
    private AlertDialog.Builder alertDialogBuilder;
    private BillingClient billingClient;
    /**
     * Filled by the product details response and keyed by product ID. It stays empty until then,
     * so a button click that comes earlier finds no details and does nothing.
     */
    private Map<String, ProductDetails> skuListDetails = new HashMap<>();

    private Group mContribuicaoInfo;
    private SwitchCompat mSwitchAdsOnOff;
    private TextView mTextLigDesl;
    private AppCompatButton mNormalButton;
    private AppCompatButton mPremiumButton;
    private AppCompatButton mDeluxeButton;

    /**
     * mIsPurchased gates the switch and is reset to false whenever no valid purchase is found. The
     * three tier flags below are only ever set to true in this class and are never cleared while
     * the activity lives.
     */
    private boolean mIsPurchased;
    private boolean mIsPremium;
    private boolean mIsNormal;
    private boolean mIsDeluxe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remover_ads);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        mNormalButton = findViewById(R.id.btnNormal);
        mPremiumButton = findViewById(R.id.btnPremium);
        mDeluxeButton = findViewById(R.id.btnDeluxe);
        mContribuicaoInfo = findViewById(R.id.contribuicao_info);
        mSwitchAdsOnOff = findViewById(R.id.switchRemoverAds);
        mTextLigDesl = findViewById(R.id.txtRemoverAds);
        final View v = findViewById(R.id.activity_remover_ads);

        // The buttons stay hidden until updateUi reveals the tiers not yet owned, which happens
        // only after purchases have been queried.
        mNormalButton.setVisibility(View.GONE);
        mPremiumButton.setVisibility(View.GONE);
        mDeluxeButton.setVisibility(View.GONE);
        mNormalButton.setOnClickListener(this::onBuyAppButtonClicked);
        mPremiumButton.setOnClickListener(this::onBuyAppButtonClicked);
        mDeluxeButton.setOnClickListener(this::onBuyAppButtonClicked);

        mContribuicaoInfo.setVisibility(View.GONE);
        alertDialogBuilder = new AlertDialog.Builder(v.getContext());
        alertDialogBuilder.setOnCancelListener(this);

        mIsPurchased = false;
        final SharedPreferences settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean isAdsOn = settings.getBoolean("IsAdsOn", true);
        // The switch starts disabled and shows the stored value. The listener is attached after
        // setChecked, so this first setChecked neither writes the preference nor opens the restart
        // dialog.
        mSwitchAdsOnOff.setEnabled(false);
        mSwitchAdsOnOff.setChecked(isAdsOn);
        mSwitchAdsOnOff.setOnCheckedChangeListener(getIsAdsOnCheckedChangeListener());

        // A purchase result with OK and a non-null list goes to handlePurchase. Anything else goes
        // to isShowedError: OK with a null list shows nothing, USER_CANCELED is silent, and every
        // other code opens a dialog.
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        handlePurchase(purchases);
                    } else {
                        isShowedError(billingResult.getResponseCode());
                    }
                }).enablePendingPurchases().build();
    }

    /**
     * No access is granted here. A PURCHASED entry is only acknowledged, and the flags change
     * later through the re-query in acknowledgePurchase. PENDING shows a waiting dialog, and
     * UNSPECIFIED_STATE is ignored.
     */
    private void handlePurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    break;
                case Purchase.PurchaseState.PURCHASED:
                    acknowledgePurchase(purchase);
                    break;
                case Purchase.PurchaseState.PENDING:
                    showMessageDialog(R.string.remover_ads_waiting_confirmation);
                    break;
            }
        }
    }

    /**
     * A null list only redraws the screen with the current flags. Otherwise each purchase marks
     * its tier as owned, and the list is then checked for a valid purchase. For example, one
     * premium purchase that is PURCHASED and acknowledged sets mIsPremium and mIsPurchased, hides
     * the premium button and enables the switch.
     */
    private void verifyAndGrantAccessToPurchases(List<Purchase> purchases, boolean showSuccessMessage) {
        if (purchases == null) {
            updateUi();
            return;
        }

        for (Purchase p : purchases) {
            // Only the first product ID of each purchase is read, and IDs outside the three known
            // products are skipped.
            String productId = p.getProducts().get(0);
            switch (productId) {
                case "com.nornerio.android.icnh.simulado.pr.normal":
                    mIsNormal = true;
                    break;
                case "com.nornerio.android.icnh.simulado.pr.premium":
                    mIsPremium = true;
                    break;
                case "com.nornerio.android.icnh.simulado.pr.deluxe":
                    mIsDeluxe = true;
                    break;
            }
        }

        // The tier flags above are set whatever the purchase state is. mIsPurchased, however,
        // needs at least one purchase that is both PURCHASED and acknowledged.
        if (hasAtLeastOneValidPurchase(purchases)) {
            mIsPurchased = true;
            if (showSuccessMessage) {
                showMessageDialog(R.string.remover_ads_purchase_success);
            }
        } else {
            // Without a valid purchase the stored preference is forced back to true, so ads cannot
            // stay off. updateUi then also forces the switch to checked.
            mIsPurchased = false;
            final SharedPreferences settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            final boolean isAdsOn = settings.getBoolean("IsAdsOn", true);
            if (!isAdsOn) {
               SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("IsAdsOn", true);
                editor.apply();
            }
        }
        updateUi();
    }

    /**
     * Callers pass a non-null list. It returns true at the first purchase that is both PURCHASED
     * and acknowledged.
     */
    private boolean hasAtLeastOneValidPurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Purchases already acknowledged are skipped. After a successful acknowledgement, all INAPP
     * purchases are queried again and verified with the success message. A non-OK acknowledgement
     * result is dropped without any message.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                                    verifyAndGrantAccessToPurchases(list, true);
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Each toggle stores the new value, updates the label and reopens the shared builder with the
     * restart message. The positive button starts the package's launch intent with CLEAR_TOP and
     * NEW_TASK, then ends the current process with System.exit(0).
     */
    private CompoundButton.OnCheckedChangeListener getIsAdsOnCheckedChangeListener() {
        return (buttonView, isChecked) -> {
            final SharedPreferences settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("IsAdsOn", isChecked);
            editor.apply();
            mTextLigDesl.setText(isChecked ? getResources().getString(R.string.remover_ads_ligadas) : getResources().getString(R.string.remover_ads_desligadas));
            alertDialogBuilder.setMessage(getResources().getString(R.string.remover_ads_restart_msg)).setPositiveButton(getResources().getString(R.string.remover_ads_restart),
                    (dialog, id) -> {
                        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        if (mStartActivity != null) {
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(mStartActivity);
                        System.exit(0);
                    }).show();
        };
    }

    /**
     * Returns whether the caller should stop processing. It returns false only for OK, returns
     * true silently for USER_CANCELED, and shows a dialog before returning true for every other
     * code, with unknown codes falling to the default message.
     */
    private boolean isShowedError(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                return false;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return true;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                showMessageDialog(R.string.remover_ads_fail_query_inventory);
                return true;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                showMessageDialog("BILLING_UNAVAILABLE");
                return true;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                showMessageDialog("ITEM_UNAVAILABLE");
                return true;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                showMessageDialog("DEVELOPER_ERROR");
                return true;
            case BillingClient.BillingResponseCode.ERROR:
                showMessageDialog("Requer conexão com a Internet");
                return true;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                showMessageDialog("ITEM_ALREADY_OWNED");
                return true;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                showMessageDialog("ITEM_NOT_OWNED");
                return true;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                showMessageDialog("FEATURE_NOT_SUPPORTED");
                return true;
            default:
                showMessageDialog("ERROR_UNMANAGED");
                return true;
        }
    }

    /**
     * Show a dialog with the given message
     * @param msg message to be shown
     */
    private void showMessageDialog(String msg) {
        // This builder has no cancel listener, so dismissing these message dialogs never reaches
        // onCancel. The show is skipped while the activity is finishing, so no dialog is attached
        // to an activity that is going away.
        AlertDialog.Builder builder = new AlertDialog.Builder(RemoverAdsActivity.this);
        builder.setMessage(msg).setPositiveButton(R.string.remover_ads_ok, (dialog, id) -> dialog.cancel()).create();
        if (!this.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Resolves the string resource and passes the text to the String overload.
     */
    private void showMessageDialog(int resourceId) {
        showMessageDialog(getResources().getString(resourceId));
    }

    /**
     * Wrapped in runOnUiThread so billing callbacks can call it. The Runnable runs at once when
     * the caller is already on the UI thread.
     */
    void updateUi() {
        runOnUiThread(new Runnable() {
            public void run() {
                mSwitchAdsOnOff.setEnabled(mIsPurchased);
                // When nothing is purchased the switch is forced to checked. When something is
                // purchased it keeps its current state. Forcing an unchecked switch to checked
                // fires the listener, which writes true and opens the restart dialog.
                mSwitchAdsOnOff.setChecked(!mIsPurchased || mSwitchAdsOnOff.isChecked());

                // The contribution info is hidden only when all three tiers are owned. Each button
                // below is shown only while its own tier is not owned.
                mContribuicaoInfo.setVisibility(mIsNormal && mIsPremium && mIsDeluxe ? View.GONE : View.VISIBLE);

                mNormalButton.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
                mPremiumButton.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
                mDeluxeButton.setVisibility(mIsDeluxe ? View.GONE : View.VISIBLE);

                // The label follows the switch's final state, not the stored preference.
                mTextLigDesl.setText(mSwitchAdsOnOff.isChecked() ? getResources().getString(R.string.remover_ads_ligadas) : getResources().getString(R.string.remover_ads_desligadas));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        if(billingClient != null) {
            // The connection is started on every resume. A disconnect is ignored, and nothing
            // reconnects until the next onResume.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {

                        List<String> skuArray = new ArrayList<>();
                        skuArray.add("com.nornerio.android.icnh.simulado.pr.normal");
                        skuArray.add("com.nornerio.android.icnh.simulado.pr.premium");
                        skuArray.add("com.nornerio.android.icnh.simulado.pr.deluxe");
                        // All three products are requested as INAPP in a single details query.
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(new ArrayList<QueryProductDetailsParams.Product>() {{
                                            add(QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("com.nornerio.android.icnh.simulado.pr.normal")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build());
                                            add(QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("com.nornerio.android.icnh.simulado.pr.premium")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build());
                                            add(QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("com.nornerio.android.icnh.simulado.pr.deluxe")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build());
                                        }})
                                        .build();

                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult br, List<ProductDetails> productDetailsList) {
                                // On any error the chain stops here, so no purchases are queried
                                // and the buttons stay hidden.
                                if (isShowedError(br.getResponseCode())) {
                                    return;
                                }

                                if (productDetailsList != null) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        // Stays empty when a product has no one-time offer, and is
                                        // still formatted into the donate text.
                                        String priceFormatted = "";
                                        if(productDetails.getOneTimePurchaseOfferDetails() != null) {
                                            priceFormatted = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        }
                                        switch (productDetails.getProductId()) {
                                            case "com.nornerio.android.icnh.simulado.pr.normal":
                                                mNormalButton.setText(String.format(getResources().getString(R.string.remover_ads_donate),priceFormatted));
                                                break;
                                            case "com.nornerio.android.icnh.simulado.pr.premium":
                                                mPremiumButton.setText(String.format(getResources().getString(R.string.remover_ads_donate),priceFormatted));
                                                break;
                                            case "com.nornerio.android.icnh.simulado.pr.deluxe":
                                                mDeluxeButton.setText(String.format(getResources().getString(R.string.remover_ads_donate),priceFormatted));
                                                break;
                                        }
                                        // Caches the details so onBuyAppButtonClicked can look
                                        // them up by product ID.
                                        skuListDetails.put(productDetails.getProductId(), productDetails);
                                    }

                                    // Purchases are queried only after the details have arrived
                                    // and only for a non-null list. The buttons that updateUi
                                    // reveals therefore already carry prices, and their clicks
                                    // find cached details.
                                    billingClient.queryPurchasesAsync(
                                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                            new PurchasesResponseListener() {
                                                @Override
                                                public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                                                    verifyAndGrantAccessToPurchases(list, false);
                                                }
                                            }
                                    );
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Verifica qual o item foi clicado e inicia a compra correspondente
     * @param v the button that was clicked
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBuyAppButtonClicked(View v) {
        // The clicked view's ID chooses which cached product to buy. When the details are not
        // cached yet, nothing is launched.
        try {
            ProductDetails prodDetails = null;
            if(v.getId() == mNormalButton.getId()) {
                prodDetails = skuListDetails.get("com.nornerio.android.icnh.simulado.pr.normal");
            }
            if(v.getId() == mPremiumButton.getId()) {
                prodDetails = skuListDetails.get("com.nornerio.android.icnh.simulado.pr.premium");
            }
            if(v.getId() == mDeluxeButton.getId()) {
                prodDetails = skuListDetails.get("com.nornerio.android.icnh.simulado.pr.deluxe");
            }
            if (prodDetails != null) {
                List productDetailsParamsList = new ArrayList();
                productDetailsParamsList.add(0,
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(prodDetails)
                                .build()
                );
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                // The outcome of the purchase arrives later through the listener set in onCreate,
                // not through this return value.
                BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);
                int teste = responseCode.getResponseCode();
        }
        } catch (Exception e) {
            // Any exception raised while building or launching the flow is only logged.
            Log.w("RemoverAds", "Unsuccessful query for type: " + BillingClient.ProductType.INAPP + ". Error code: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes this screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the restart dialog from alertDialogBuilder is cancelled, for example with back
        // or a tap outside it. It starts the launch intent with CLEAR_TOP only and does not end
        // the process.
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(mStartActivity);
    }

}
