/*
 * Shows the product categories read from the bundled database in a grid, with a banner ad and an
 * interstitial ad unless the stored "isbuyads" preference is set. On create it prepares the
 * database, reads the ad flag, wires the toolbar and the settings button, then fills the grid
 * through CategoryAdapter. A NetworkChangeReceiver, registered in onResume and unregistered in
 * onPause, reports connectivity changes so the banner and a no-internet dialog can be toggled.
 * Settings opens for a result, and a "YES" reply from it hides the banner for the rest of this
 * activity's life.
 */
package com.solviza.babyskins;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.solviza.babyskins.adapter.CategoryAdapter;
import com.solviza.babyskins.adapter.DatabaseAdapter;
import com.solviza.babyskins.model.Category;
import com.solviza.babyskins.utils.Common;
import com.solviza.babyskins.utils.SharedPref;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity implements NetworkChangeReceiver.OnNetworkChangeListener {

    private Toolbar toolbar;

    private ArrayList<Category> productCategoryDetailList;
    private CategoryAdapter categoryAdapter;
    private GridView gridViewCat;
    private DatabaseAdapter dbAdapter;
    private AdView adView;
    private ImageView settings;
    private SharedPref sharedPref;
    private DatabaseAdapter databaseAdapter;
    /**
     * True once ad removal has been bought, either from the stored preference at creation or from
     * a settings result; it gates both the banner and the interstitial.
     */
    private boolean isBuyAD = false;
    private InterstitialAd mInterstitialAd;
    private Dialog dialogInternet;
    //check network is connected or not
    private NetworkChangeReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        //Copy Database
        databaseAdapter = new DatabaseAdapter(getApplicationContext());
        // The database is prepared through its own adapter and closed before the second adapter
        // below opens it for the category query.
        databaseAdapter.createDatabase();
        databaseAdapter.close();
        sharedPref = new SharedPref(this);
        isBuyAD = sharedPref.getBoolPref("isbuyads");

        dialogInternet = new Dialog(this, R.style.DialogTheme);
        // Must run before the ad branch below, because it assigns adView.
        setView();
        if (isBuyAD) {
            adView.setVisibility(View.GONE);
        } else {
            adsDisplay();
        }

        gridViewCat = findViewById(R.id.gridViewCat);

        dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.open();
        // The adapter is closed right after this query, so the returned list must already hold
        // every row the grid shows.
        productCategoryDetailList = dbAdapter.getProductsCategory();

        categoryAdapter = new CategoryAdapter(this, productCategoryDetailList);

        gridViewCat.setAdapter(categoryAdapter);

        //db close
        dbAdapter.close();

        mReceiver = new NetworkChangeReceiver();
        mReceiver.setOnNetworkChangeListener(this);
    }

    @Override
    public void onNetworkReceived(Boolean isConnected) {
        // When connected, the banner reappears only if ads were not bought; when disconnected, the
        // banner is hidden regardless and the dialog opens.
        if (isConnected) {
            if (!isBuyAD) {
                adView.setVisibility(View.VISIBLE);
            }
            Common.closeInternetDialog(dialogInternet);
        } else {
            adView.setVisibility(View.GONE);
            Common.openInternetDialog(this, dialogInternet);
        }
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {

        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 109:
                    // Request code 109 matches the one used when starting SettingsActivity in
                    // setView; only a "SUCCESS" value of "YES", compared without case, hides the
                    // banner.
                    if (data != null && data.getStringExtra("SUCCESS").equalsIgnoreCase("YES")) {
                        isBuyAD = true;
                        adView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    private void setView() {
        toolbar = findViewById(R.id.toolbar);
        settings = findViewById(R.id.imgSetting);
        adView = findViewById(R.id.adView);

        setSupportActionBar(toolbar);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryActivity.this, SettingsActivity.class);
                startActivityForResult(intent, 109);
            }
        });
    }

    //Helper method to Show Ads
    private void adsDisplay() {
        MobileAds.initialize(this, getResources().getString(R.string.ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAds();
    }

    //Show Interstitial Ad
    private void interstitialAds(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Shows the ad as soon as it finishes loading; showInterstitial checks isBuyAD
                // again in case a purchase was recorded in the meantime.
                showInterstitial();
                super.onAdLoaded();
            }
        });
    }
    //Display Interstitial Ad
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded() && !isBuyAD) {
            mInterstitialAd.show();
        }
    }
}
