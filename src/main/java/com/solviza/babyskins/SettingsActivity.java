/*
 * Offers a one-time in-app purchase that removes ads and reports the outcome to the screen that
 * opened it. The billing processor is built in onCreate, and purchases can start only after its
 * initialized callback sets readyToPurchase. A bought or restored removal product saves the
 * isbuyads pref and sets strType to YES. commonFinish then returns that string as the SUCCESS
 * extra.
 */
package com.solviza.babyskins;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solviza.babyskins.utils.Common;
import com.solviza.babyskins.utils.SharedPref;

public class SettingsActivity extends AppCompatActivity {

    private BillingProcessor billingProcessor;
    private boolean readyToPurchase = false;
    private SharedPref sharedPref;
    /**
     * Sent back as the SUCCESS extra. It stays NO unless the removal product is bought or restored
     * while this screen is open.
     */
    private String strType = "NO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sharedPref = new SharedPref(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("Settings");

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonFinish();
            }
        });
        findViewById(R.id.txtRemoveAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the billing service reports ready, a tap only shows a snackbar and starts
                // no purchase.
                if (!readyToPurchase) {
                    Snackbar.make(v, "Billing not initialized.", Snackbar.LENGTH_LONG).show();
                } else {
                    billingProcessor.purchase(SettingsActivity.this, getString(R.string.inapp_removeads_id));
                }
            }
        });
        billingProcessor = new BillingProcessor(this, "YOUR_BASE64_LICENSE_KEY", Common.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                PurchasedProducts(productId);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Restoring history replays every owned product through the same handler, so a
                // removal bought earlier also sets the pref and the YES result.
                for (String sku : billingProcessor.listOwnedProducts()) {
                    PurchasedProducts(sku);
                }
            }
        });
    }

    private void PurchasedProducts(String productId) {
        if (productId.equalsIgnoreCase(getString(R.string.inapp_removeads_id))) {
            sharedPref.saveBoolPref("isbuyads", true);
            strType = "YES";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library takes the results of its own purchase flow; any other result goes to
        // the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        commonFinish();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK, so the caller can tell a purchase apart only by SUCCESS being YES.
     */
    public void commonFinish() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SUCCESS", strType);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
