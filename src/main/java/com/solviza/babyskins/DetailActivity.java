/*
 * Shows one skin, chosen by the "id" extra, either as a flat image or as a 3D preview rendered in
 * a WebView from an HTML asset template. The user can star the skin, save it to a download folder,
 * or write it into the game's skin folder. Pro skins stay locked until the "isunlockall"
 * preference is set, either by an in-app purchase handled through BillingProcessor or by the free
 * option in the unlock dialog. Storage access goes through PermissionHelper callbacks, whose
 * results this activity forwards. Interstitial ads show unless "isbuyads" is set, and a network
 * receiver toggles a no-internet dialog.
 */
package com.solviza.babyskins;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.solviza.babyskins.adapter.DatabaseAdapter;
import com.solviza.babyskins.custom.CustomDialog;
import com.solviza.babyskins.helper.PermissionHelper;
import com.solviza.babyskins.model.PermissionType;
import com.solviza.babyskins.model.Products;
import com.solviza.babyskins.utils.Common;
import com.solviza.babyskins.utils.CommonFun;
import com.solviza.babyskins.utils.SharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends AppCompatActivity implements NetworkChangeReceiver.OnNetworkChangeListener {

    /**
     * pid is the product id from the launching intent (0 when there are no extras); favorite
     * mirrors the stored flag as 0 or 1; hdnWidth and hdnHeight hold the 3D preview size in
     * density-independent pixels.
     */
    private int pid = 0, favorite = 0, hdnWidth, hdnHeight;
    private Products products;
    private ImageView imgBack, imgMy, imgFavorite;
    private TextView txtTitle, txt2d, txt3d, txtDownload, txtApply;
    private WebView webViewDetail;
    private LinearLayout llBody;
    private CommonFun commonFun;
    private DatabaseAdapter dbAdapter;
    private InterstitialAd mInterstitialAd;
    private Dialog dialogInternet;
    private CoordinatorLayout coordinateLayout;
    //check network is connected or not
    private NetworkChangeReceiver mReceiver;
    private BillingProcessor billingProcessor;
    /**
     * Both are reloaded from preferences by checkInAppBilling, so they follow the stored flags
     * after a purchase.
     */
    public boolean isBuyAD = false, isUnlockAll = false;
    /**
     * Set only by onBillingInitialized; until then every purchase path shows a "Billing not
     * initialized." snackbar instead of buying.
     */
    private boolean readyToPurchase = false;
    private SharedPref sharedPref;
    private DisplayMetrics displayMetrics;
    /**
     * Becomes "YES" once the favorite star is toggled, and commonFinish returns it as the
     * "SUCCESS" extra.
     */
    private String strType = "NO";

    /**
     * One helper is added for each save or apply tap, and every helper in the list receives each
     * permission result.
     */
    private List<PermissionHelper> mPermissionHelpers = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are passed to every helper registered by saveSkin; each helper decides what to
        // do with them.
        for (PermissionHelper permissionHelper : mPermissionHelpers) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, pid stays 0 and that id is the one looked up.
        if (getIntent().getExtras() != null) {
            pid = getIntent().getExtras().getInt("id");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialogInternet = new Dialog(this, R.style.DialogTheme);
        setContentView(R.layout.activity_detail);
        sharedPref = new SharedPref(this);
        commonFun = new CommonFun(this);
        // Order matters here: getDetail loads products before setView reads its name and favorite
        // flag, setView assigns coordinateLayout before setBilling may show a snackbar on it, and
        // checkInAppBilling sets isBuyAD before the ad check below.
        getDetail(pid);
        setView();
        initData();
        checkInAppBilling();
        setBilling();
        if (!isBuyAD) {
            adsDisplay();
        }
        mReceiver = new NetworkChangeReceiver();
        mReceiver.setOnNetworkChangeListener(this);
    }

    @Override
    public void onNetworkReceived(Boolean isConnected) {
        if (isConnected) {
            Common.closeInternetDialog(dialogInternet);
        } else {
            Common.openInternetDialog(this, dialogInternet);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView that holds the 3D preview page.
        webViewDetail.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Common.checkUnlockMsg(this);
        // Registered here and unregistered in onPause, so callbacks arrive only while the activity
        // is in the foreground; the two calls must stay paired.
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library consumes the result of its own purchase flow; any other result falls
        // through to the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the "SUCCESS" result before the default back handling closes the activity.
        commonFinish();
        super.onBackPressed();
    }

    private void getDetail(int pid) {
        // Uses a local adapter, separate from the dbAdapter field that the favorite toggle
        // reassigns.
        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.open();
        products = dbAdapter.getProductDetail(pid);
        dbAdapter.close();
    }

    private void setView() {
        coordinateLayout = findViewById(R.id.coordinateLayout);
        imgBack = findViewById(R.id.imgBack);
        txtTitle = findViewById(R.id.txtTitle);
        imgFavorite = findViewById(R.id.imgFavorite);
        txt2d = findViewById(R.id.txt2d);
        txt3d = findViewById(R.id.txt3d);
        llBody = findViewById(R.id.llBody);
        webViewDetail = findViewById(R.id.webViewDetail);
        imgMy = findViewById(R.id.imgMy);
        txtDownload = findViewById(R.id.txtDownload);
        txtApply = findViewById(R.id.txtApply);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonFinish();
            }
        });
        txtTitle.setText(products.name);
        favorite = products.favorite;
        // Any nonzero value is shown as a filled star.
        if (favorite == 0) {
            imgFavorite.setImageResource(R.drawable.star);
        } else {
            imgFavorite.setImageResource(R.drawable.star_filled);
        }
        webViewDetail.getSettings().setJavaScriptEnabled(true);
        webViewDetail.getSettings().setAllowUniversalAccessFromFileURLs(true);

        imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the favorite changed, so commonFinish reports "YES" to the caller.
                strType = "YES";
                if (favorite == 0) {
                    favorite = 1;
                    imgFavorite.setImageResource(R.drawable.star_filled);
                } else {
                    favorite = 0;
                    imgFavorite.setImageResource(R.drawable.star);
                }
                // The new flag is written straight to the database on each tap, opening and
                // closing an adapter every time.
                dbAdapter = new DatabaseAdapter(getApplicationContext());
                dbAdapter.open();
                dbAdapter.favoriteSkins(pid, favorite);
                dbAdapter.close();
            }
        });
        txt2d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 2D tab fills itself, outlines the 3D tab, and shows the flat image instead
                // of the WebView; the 3D handler below does the reverse.
                txt2d.setBackgroundResource(R.drawable.txt_fill);
                txt3d.setBackgroundResource(R.drawable.txt_border);
                txt2d.setTextColor(ContextCompat.getColor(DetailActivity.this, R.color.white));
                txt3d.setTextColor(ContextCompat.getColor(DetailActivity.this, R.color.darkgray));
                imgMy.setVisibility(View.VISIBLE);
                webViewDetail.setVisibility(View.GONE);
            }
        });

        txt3d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt2d.setBackgroundResource(R.drawable.txt_border);
                txt3d.setBackgroundResource(R.drawable.txt_fill);
                txt2d.setTextColor(ContextCompat.getColor(DetailActivity.this, R.color.darkgray));
                txt3d.setTextColor(ContextCompat.getColor(DetailActivity.this, R.color.white));
                imgMy.setVisibility(View.GONE);
                webViewDetail.setVisibility(View.VISIBLE);
            }
        });

        txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free skins (pro == 0) save at once with type 1 (download); pro skins need
                // isUnlockAll, otherwise the unlock flow opens.
                if (products.pro == 0) {
                    saveSkin(v, 1);
                } else {
                    if(isUnlockAll){
                        saveSkin(v, 1);
                    }else{
                        openDialog();
                    }
                }
            }
        });

        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same gate as download but with type 2 (apply); a locked pro skin also
                // requests an interstitial ad, unless ads were bought, before the unlock flow
                // opens.
                if (products.pro == 0) {
                    saveSkin(v, 2);
                } else {
                    if(isUnlockAll){
                        saveSkin(v, 2);
                    }else{
                        if (!isBuyAD) {
                            interstitialAds();
                        }
                        openDialog();
                    }
                }
            }
        });
    }

    private void initData() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        hdnHeight = displayMetrics.heightPixels;
        hdnWidth = displayMetrics.widthPixels;
        // Converts pixels to dp by dividing by densityDpi/160; for example, 1080 px at 480 dpi
        // gives 1080 / 3 = 360 dp.
        hdnWidth = (int) (hdnWidth / (displayMetrics.densityDpi / 160f));
        hdnHeight = (int) (hdnHeight / (displayMetrics.densityDpi / 160f));
        // In landscape the width is capped from the height: a 640 x 360 dp screen gives a width of
        // 360 - 100 = 260, then 210 after the margin below.
        if (hdnHeight < hdnWidth) {
            hdnWidth = hdnHeight - 100;
        }
        hdnWidth = hdnWidth - 50;

        // Posted so it runs after layout, when llBody has its measured height; reading the height
        // directly in onCreate would give 0.
        llBody.post(new Runnable() {
            @Override
            public void run() {

                commonFun.displayImageFromDrawable(products.src, imgMy);
                hdnHeight = llBody.getHeight();
                hdnHeight = (int) (hdnHeight / (displayMetrics.densityDpi / 160f));
                // For example, a 1500 px body at 480 dpi becomes 500 dp, then 450 after the 50 dp
                // margin.
                hdnHeight = hdnHeight - 50;
                String str = loadDataFromAsset();
                // The template's #hdnWidth#, #hdnHeight# and #skinName# markers are filled with
                // the computed sizes and with the skin path relative to the assets base URL.
                str = str.replaceAll("#hdnWidth#", String.valueOf(hdnWidth));
                str = str.replaceAll("#hdnHeight#", String.valueOf(hdnHeight));
                str = str.replaceAll("#skinName#", "skins/" + products.src2);
                webViewDetail.loadDataWithBaseURL("file:///android_asset/", str, "text/html", "utf-8", null);
                // The preview starts in 2D mode; tapping the 3D tab reveals the WebView.
                imgMy.setVisibility(View.VISIBLE);
                webViewDetail.setVisibility(View.GONE);
            }
        });
    }

    private void openDialog() {
        // Three paths depend on the date checks in Common: the first goes straight to purchase,
        // the second shows the unlock dialog, and the third purchases directly again.
        if (Common.checkStartDate()) {
            if (!readyToPurchase) {
                Snackbar.make(coordinateLayout, "Billing not initialized.", Snackbar.LENGTH_LONG).show();
            } else {
                billingProcessor.purchase(this, getString(R.string.inapp_unlockall_id));
            }
        } else {
            if (Common.checkLastDate()) {
                final CustomDialog cdd = new CustomDialog(this, products.src);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The dialog's current window attributes are copied, widened to fill the screen,
                // and applied after show().
                lp.copyFrom(cdd.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                cdd.show();
                cdd.getWindow().setAttributes(lp);
                cdd.findViewById(R.id.linPaid).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!readyToPurchase) {
                            Snackbar.make(v, "Billing not initialized.", Snackbar.LENGTH_LONG).show();
                        } else {
                            billingProcessor.purchase(DetailActivity.this, getString(R.string.inapp_unlockall_id));
                            cdd.dismiss();
                        }
                    }
                });
                // The free option opens the store listing and stores the unlock flag at once;
                // isUnlockAll in this activity updates only when checkInAppBilling runs again.
                cdd.findViewById(R.id.linFree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.goToMarketApp(DetailActivity.this);
                        sharedPref.saveBoolPref("isunlockall", true);
                        cdd.dismiss();
                    }
                });
                cdd.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cdd.dismiss();
                    }
                });
            } else {
                if (!readyToPurchase) {
                    Snackbar.make(coordinateLayout, "Billing not initialized.", Snackbar.LENGTH_LONG).show();
                } else {
                    billingProcessor.purchase(this, getString(R.string.inapp_unlockall_id));
                }

            }

        }
    }

    private void saveSkin(final View v, final int skinType) {
        // The work runs in the callback, only after storage permission is confirmed; the helper is
        // kept in the list so permission results can reach it.
        final PermissionHelper permissionHelper = PermissionHelper.permissionHelper(PermissionType.STORAGE, this, new PermissionHelper.PermissionAffirmativeCallback() {
            @Override
            public void onPermissionConfirmed() {
                if (!isBuyAD) {
                    interstitialAds();
                }
                if (skinType == 2) {
                    // Applying requires the game package to be installed; otherwise a message asks
                    // the user to install it and nothing is written.
                    if (Common.isPackageInstalled("com.mojang.minecraftpe", DetailActivity.this)) {
                        CopyAssets(v, skinType);
                    } else {
                        Common.showMessageOK(DetailActivity.this, "Oops", "Please install Minecraft game to apply this skin.", null);
                    }
                } else {
                    CopyAssets(v, skinType);
                }
            }
        });
        mPermissionHelpers.add(permissionHelper);
    }

    private void CopyAssets(View v, int skinType) {
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open("skins/" + products.src2);
            // Type 1 writes the asset under its own name into the download folder; type 2
            // overwrites custom.png in the game folder.
            if (skinType == 1) {
                File myDir = new File(Common.strDownloadFolder);
                if (!myDir.exists()) {
                    myDir.mkdir();
                }
                out = new FileOutputStream(Common.strDownloadFolder + products.src2);
            } else {
                if (skinType == 2) {
                    File myDir = new File(Common.strMinecraftGameFolder);
                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    }
                    out = new FileOutputStream(Common.strMinecraftGameFolder + "custom.png");
                }
            }
            // The success messages appear only after the copy completes and the output is flushed
            // and closed; any exception shows "Unable to save skin." instead.
            Common.copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            if (skinType == 1) {
                Snackbar.make(v, "Skin Saved at" + Common.strDownloadFolder + products.src2, Snackbar.LENGTH_LONG).show();
            } else {
                if (skinType == 2) {
                    Snackbar.make(v, getString(R.string.skinapply), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            Snackbar.make(v, "Unable to save skin.", Snackbar.LENGTH_LONG).show();
        } finally {
            // Closes the streams again in case the copy failed partway through.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    private void checkInAppBilling() {
        isBuyAD = sharedPref.getBoolPref("isbuyads");
        isUnlockAll = sharedPref.getBoolPref("isunlockall");
    }

    private void setBilling() {
        // The warning is shown, but setup continues either way.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Snackbar.make(coordinateLayout, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Snackbar.LENGTH_LONG).show();
        }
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
                // Enables the purchase paths in openDialog.
                readyToPurchase = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // On restore, every owned product goes through PurchasedProducts, so a restored
                // unlock purchase sets the flag too.
                for (String sku : billingProcessor.listOwnedProducts()) {
                    PurchasedProducts(sku);
                }
            }
        });
    }

    private void PurchasedProducts(String productId) {
        // Only the unlock-all product sets "isunlockall"; the flags are then reloaded so
        // isUnlockAll reflects it immediately.
        if (productId.equalsIgnoreCase(getString(R.string.inapp_unlockall_id))) {
            sharedPref.saveBoolPref("isunlockall", true);
            checkInAppBilling();
        }
    }


    //Show Interstitial Ad
    private void interstitialAds() {
        // A new InterstitialAd is built on each call, and its listener shows the ad as soon as it
        // loads.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
                super.onAdLoaded();
            }
        });
    }

    //Display Interstitial Ad
    private void showInterstitial() {
        // Rechecks isBuyAD, so a purchase recorded after the load still suppresses the ad.
        if (mInterstitialAd.isLoaded() && !isBuyAD) {
            mInterstitialAd.show();
        }
    }

    public void commonFinish() {
        Intent resultIntent = new Intent();
        // The caller receives RESULT_OK with "SUCCESS" set to "YES" if the favorite changed,
        // otherwise "NO".
        resultIntent.putExtra("SUCCESS", strType);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private String loadDataFromAsset() {
        String html = null;
        try {
            InputStream is = getAssets().open("index.html");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8; on an IOException the method returns null instead of
            // a page.
            html = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return html;
    }

    private void adsDisplay() {
        // Only the interstitial is set up here; this screen has no banner.
        MobileAds.initialize(this, getResources().getString(R.string.ad_unit_id));
        interstitialAds();
    }
}
