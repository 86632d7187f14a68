/*
 * Drives the category screen through Robolectric: the shipped categories and banner, the settings
 * round trip, and how connectivity broadcasts toggle the offline dialog and the ad banner.
 * Connectivity is faked by swapping the shadow manager's active network between the one present at
 * start and null. The change is then broadcast and the main looper drained, so the receiver's
 * callback has run before any assertion.
 */
package com.solviza.babyskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solviza.babyskins.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network that is active when the test instance is built, kept so connectivityChanged can
     * restore it after setting null.
     */
    private final NetworkInfo online = manager.getActiveNetworkInfo();

    private void connectivityChanged(boolean connected) {
        shadowOf(manager).setActiveNetworkInfo(connected ? online : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, and idling runs it before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsShippedCategoriesAndOpensSettings() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridViewCat);
        // Expected in grid order, matching the rows the shipped database returns.
        String[] names = {"Boys", "Girls", "Animals"};
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtName);
            assertEquals(names[i], name.getText().toString());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        activity.findViewById(R.id.imgSetting).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings must be started for a result so that its SUCCESS extra can decide the banner.
        assertEquals(109, settings.requestCode);
    }

    @Test
    public void removeAdsEndsUnpaidAndOnlyABoughtResultHidesTheBanner() {
        // With the billing service unbindable, readyToPurchase stays false and the remove-ads tap
        // takes its not-ready path.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        activity.findViewById(R.id.imgSetting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        settings.findViewById(R.id.txtRemoveAds).performClick();
        // Gives the snackbar time to be added to the view tree before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView snackbar = settings.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Billing not initialized.", snackbar.getText().toString());
        settings.onBackPressed();
        // Leaving without paying stores no purchase flag.
        assertFalse(new SharedPref(app).getBoolPref("isbuyads"));
        // Hands the NO result back to the category screen directly; the banner must stay visible.
        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // a bought removal comes back as YES: the banner goes, and coming online doesn't bring it back
        shadowOf(activity).receiveResult(intent, SettingsActivity.RESULT_OK, new Intent().putExtra("SUCCESS", "YES"));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        connectivityChanged(true);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void offlineShowsDialogAndOnlineClosesIt() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Going offline shows the blocking dialog and hides the banner, and coming back online
        // reverses both.
        connectivityChanged(false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        connectivityChanged(true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
