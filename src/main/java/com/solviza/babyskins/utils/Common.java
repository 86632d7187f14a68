/*
 * Static helpers shared across screens: a non-cancelable offline dialog that can be opened and
 * closed repeatedly, the unlock-all notice, date checks for a limited offer, store and package
 * lookups, a plain OK dialog and a stream copy. The offer checks compare today's date as a
 * yyyy-MM-dd string with the two constants, which works because that format sorts in date order.
 */
package com.solviza.babyskins.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solviza.babyskins.DetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {

    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    // The free unlock offer (all skins for rating the app) ran between these two dates
    public static final String OFFER_START_DATE = "2020-06-01";
    public static final String OFFER_LAST_DATE = "2020-06-30";

    /**
     * Folders on external storage for downloaded skins and for the game's skin files, computed
     * once when the class loads.
     */
    public static String strDownloadFolder = Environment.getExternalStorageDirectory() + "/BabySkins/";
    public static String strMinecraftGameFolder = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftpe/";

    public static void openInternetDialog(Context context, Dialog dialog) {
        // Builds and shows the dialog only if it isn't already up, so repeated offline broadcasts
        // don't rebuild it. Because it is not cancelable, it stays up until closeInternetDialog
        // dismisses it.
        if (!dialog.isShowing()) {
            TextView textView = new TextView(context);
            textView.setText("No internet connection. Please check your network.");
            textView.setPadding(48, 48, 48, 48);
            dialog.setContentView(textView);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void closeInternetDialog(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Tells the user once that all skins are unlocked when the pref was set while the screen was away
    public static void checkUnlockMsg(DetailActivity activity) {
        // The activity's isUnlockAll flag makes the message show once; after it is set, later
        // calls do nothing even though the pref stays true.
        if (!activity.isUnlockAll && new SharedPref(activity).getBoolPref("isunlockall")) {
            activity.isUnlockAll = true;
            showMessageOK(activity, "Congratulations", "All skins are unlocked.", null);
        }
    }

    // True before the offer's first date
    public static boolean checkStartDate() {
        return today().compareTo(OFFER_START_DATE) < 0;
    }

    // True up to the offer's last date
    public static boolean checkLastDate() {
        return today().compareTo(OFFER_LAST_DATE) <= 0;
    }

    private static String today() {
        // Locale.US keeps ASCII digits, so the string compares correctly with the constants in any
        // device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static void goToMarketApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, and only
     * that exception is mapped to false.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showMessageOK(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .show();
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream. Only the bytes actually read are written, so a short
        // last chunk isn't padded. Neither stream is closed here.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
