/*
 * Exercises the skin detail screen under Robolectric: the preview and favourite star, the 2D/3D
 * switch, saving and applying skin files, the storage permission prompts, and pro skins locked
 * behind the unlock-all purchase. The helpers idle the main looper after each step so that posted
 * work has run before assertions. They read snackbars from the view tree and messages from the
 * latest dialog.
 */
package com.solviza.babyskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviza.babyskins.adapter.DatabaseAdapter;
import com.solviza.babyskins.helper.PermissionHelper;
import com.solviza.babyskins.model.PermissionType;
import com.solviza.babyskins.utils.Common;
import com.solviza.babyskins.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // no store app here: the billing library can't bind
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // the database is copied where the app starts
        Robolectric.buildActivity(CategoryActivity.class).setup();
    }

    /**
     * Opens the detail screen for one skin id through the id extra, as the product grid does, and
     * idles so work posted during setup has finished.
     */
    private ActivityController<DetailActivity> open(int id) {
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("id", id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no snackbar is on screen, so a missing message fails an equality check
     * instead of throwing.
     */
    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Assumes some dialog has been shown and reads the message of the most recent one.
     */
    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * Registers the game's package with the shadow package manager so the install check passes.
     */
    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    /**
     * Reads the stored favourite through a separate adapter, so assertions see what reached the
     * database and not the screen's state.
     */
    private int favoriteInDatabase(int id) {
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        int favorite = db.getProductDetail(id).favorite;
        db.close();
        return favorite;
    }

    @Test
    public void showsSkinAndTogglesFavourite() {
        DetailActivity activity = open(1).get();
        assertEquals("Blue Boy", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        ImageView preview = activity.findViewById(R.id.imgMy);
        // Skin 1 is drawn from its drawable and starts as a favourite in the shipped data.
        assertEquals(R.drawable.skin_blue_boy, shadowOf(preview.getDrawable()).getCreatedFromResId());
        ImageView star = activity.findViewById(R.id.imgFavorite);
        assertEquals(R.drawable.star_filled, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Each tap flips the star and writes the flag at once, so two taps restore the stored 1.
        click(activity, R.id.imgFavorite);
        assertEquals(R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(0, favoriteInDatabase(1));
        click(activity, R.id.imgFavorite);
        assertEquals(1, favoriteInDatabase(1));

        // Leaving returns RESULT_OK with SUCCESS YES, the pair ProductActivity waits for before it
        // reloads its grid.
        click(activity, R.id.imgBack);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("YES", shadowOf(activity).getResultIntent().getStringExtra("SUCCESS"));
    }

    @Test
    public void switchesBetween2dAnd3d() {
        DetailActivity activity = open(3).get();
        WebView webView = activity.findViewById(R.id.webViewDetail);
        // The 3D page is built once on load. It must reference the skin's file and have both size
        // markers replaced, while it stays hidden until 3D is chosen.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("url(skins/pink_girl.png)"));
        assertFalse(page.contains("#hdnWidth#") || page.contains("#hdnHeight#"));
        assertEquals(View.GONE, webView.getVisibility());

        // The 2D and 3D taps toggle between the image and the web view, and only one of them is
        // visible at a time.
        click(activity, R.id.txt3d);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgMy).getVisibility());
        click(activity, R.id.txt2d);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgMy).getVisibility());
    }

    @Test
    public void downloadSavesFreeSkinAfterPermission() {
        // Granting storage up front skips the permission prompt, so a single tap saves the file.
        shadowOf(app).grantPermissions(STORAGE);
        DetailActivity activity = open(3).get();
        click(activity, R.id.txtDownload);
        File saved = new File(Common.strDownloadFolder + "pink_girl.png");
        assertTrue(saved.length() > 0);
        // The message has no space between the text and the path.
        assertEquals("Skin Saved at" + saved.getPath(), snackbar(activity));
    }

    @Test
    public void applyNeedsTheGame() {
        shadowOf(app).grantPermissions(STORAGE);
        DetailActivity activity = open(5).get();
        // The file that applying a skin writes.
        File custom = new File(Common.strMinecraftGameFolder + "custom.png");
        click(activity, R.id.txtApply);
        // Without the game's package installed, applying only shows a dialog and writes nothing.
        assertEquals("Please install Minecraft game to apply this skin.", dialogMessage());
        assertFalse(custom.exists());

        // Once the package is present, the same tap writes the file.
        installGame();
        click(activity, R.id.txtApply);
        assertTrue(custom.length() > 0);
        assertEquals(activity.getString(R.string.skinapply), snackbar(activity));
    }

    @Test
    public void permissionPromptsAskAgainThenSendToSettings() {
        DetailActivity activity = open(3).get();
        File saved = new File(Common.strDownloadFolder + "pink_girl.png");
        // Removed first so that the final check proves the granted result itself saved the file.
        saved.delete();
        click(activity, R.id.txtDownload);
        // With no permission granted, the tap only asks for storage.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // denied: the rationale dialog's RE-TRY asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // Results are fed straight to onRequestPermissionsResult with the code the activity used,
        // in place of the system dialog.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Denied", ((TextView) denied.findViewById(R.id.alertTitle)).getText().toString());
        // Kept to prove that RE-TRY issues a new request instead of leaving the old one as the
        // latest.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());

        // denied for good: the settings prompt opens the app's details
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        activity.onRequestPermissionsResult(code, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Cleared so the next started activity can only be the one the settings button launches.
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.solviza.babyskins", settings.getDataString());
        // Sending the user to settings saves nothing by itself.
        assertFalse(saved.exists());

        // granted at last: the skin is saved
        activity.onRequestPermissionsResult(code, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(saved.exists());

        // another type is still asked for the first time
        PermissionHelper.permissionHelper(PermissionType.CALL, activity, null);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void proSkinGoesToPurchaseUntilAllAreUnlocked() {
        shadowOf(app).grantPermissions(STORAGE);
        installGame();
        File saved = new File(Common.strDownloadFolder + "red_boy.png");
        File custom = new File(Common.strMinecraftGameFolder + "custom.png");
        // Both files are deleted first so their absence after the taps proves the skin was
        // blocked.
        saved.delete();
        custom.delete();
        ActivityController<DetailActivity> controller = open(2);
        DetailActivity activity = controller.get();

        // For skin 2, with billing never ready, download ends in the not-ready message and saves
        // nothing.
        click(activity, R.id.txtDownload);
        // Waits for the snackbar to be attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Billing not initialized.", snackbar(activity));
        click(activity, R.id.txtApply);
        assertFalse(saved.exists());
        assertFalse(custom.exists());

        // a bought unlock sets the pref; the screen learns it on resume
        new SharedPref(app).saveBoolPref("isunlockall", true);
        // The activity isn't recreated, so the running instance must pick up the unlock.
        controller.pause().resume();
        assertEquals("All skins are unlocked.", dialogMessage());
        // After the unlock, the same download saves the file, since permission and game are
        // already in place.
        click(activity, R.id.txtDownload);
        assertTrue(saved.exists());
    }
}
