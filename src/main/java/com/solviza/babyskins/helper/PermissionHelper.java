/*
 * Asks for one runtime permission, picked from a PermissionType, and runs a callback once the app
 * holds it. The constructor fills in the permission, request code and dialog texts for the type,
 * then calls checkPermission immediately, so creating the helper starts the flow. If the
 * permission is missing, the system request dialog is shown. The owning Activity must forward its
 * onRequestPermissionsResult here so the answer reaches the callback or the denial dialogs. A
 * per-permission flag in SharedPref tells a permission never asked for apart from one refused with
 * "never ask again", and the second case leads to a dialog pointing at the app settings page.
 */
package com.solviza.babyskins.helper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.solviza.babyskins.model.PermissionType;
import com.solviza.babyskins.utils.SharedPref;

public class PermissionHelper {

    private int mRequestCode;
    private String mDeniedMsg;
    private String mDeniedNeverAskTitle;
    private String mDeniedNeverAskMsg;
    private String mManifestPersmission;

    private Activity mActivity;
    private PermissionAffirmativeCallback mAffirmativeCallback;

    /**
     * The codes 200, 201 and 202 are distinct, so onRequestPermissionsResult can ignore results
     * meant for a helper of another type.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 200;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 201;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 202;
    private SharedPref sharedPref;

    /**
     * Same as calling the constructor. The returned helper must be kept so the Activity can
     * forward results to it.
     */
    public static PermissionHelper permissionHelper(PermissionType permissionType, Activity activity, PermissionAffirmativeCallback mAffirmativeCallback) {
        return new PermissionHelper(permissionType, activity, mAffirmativeCallback);
    }

    public PermissionHelper(PermissionType permissionType, Activity activity, PermissionAffirmativeCallback mAffirmativeCallback) {

        // A type other than these three leaves the permission, request code and messages unset.
        if(permissionType == PermissionType.LOCATION){
            this.mManifestPersmission = Manifest.permission.ACCESS_FINE_LOCATION;
            this.mRequestCode = PERMISSIONS_REQUEST_LOCATION;
            this.mDeniedMsg = "Without this permission the app is unable to find your location." +
                    "Are you sure you want to deny this permission?";
            this.mDeniedNeverAskTitle = "Unable to locate your position";
            this.mDeniedNeverAskMsg = "You have denied the permission for location access. Please go to app " +
                    "settings and allow permission";
        }else if(permissionType == PermissionType.CALL){
            this.mManifestPersmission = Manifest.permission.CALL_PHONE;
            this.mRequestCode = PERMISSIONS_REQUEST_CALL_PHONE;
            this.mDeniedMsg = "Without this permission the app is unable to make call." +
                    "Are you sure you want to deny this permission?";
            this.mDeniedNeverAskTitle = "Unable to make call";
            this.mDeniedNeverAskMsg = "You have denied the permission for calling. Please go to app " +
                    "settings and allow permission";
        }else if(permissionType == PermissionType.STORAGE){
            this.mManifestPersmission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            this.mRequestCode = PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
            this.mDeniedMsg = "Without this permission the app is unable to save skins." +
                    "Are you sure you want to deny this permission?";
            this.mDeniedNeverAskTitle = "Unable to save skin";
            this.mDeniedNeverAskMsg = "You have denied the permission for external storage. Please go to app " +
                    "settings and allow permission";
        }

        this.mActivity = activity;
        this.mAffirmativeCallback = mAffirmativeCallback;

        this.sharedPref = new SharedPref(mActivity);

        // Runs last, after mActivity, the callback and sharedPref are set, because checkPermission
        // reads all of them.
        checkPermission();
    }

    private void checkPermission() {
        // Below API 23 permissions are granted at install time, so this block is skipped and the
        // callback fires at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permerssion = ActivityCompat.checkSelfPermission(mActivity, mManifestPersmission);
            Log.i("PermissionHelper",mManifestPersmission);
            Log.d("PermissionHelper", "permission: %d" + permerssion);

            boolean should = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mManifestPersmission);
            Log.d("PermissionHelper", "shouldShowRequestPermissionRationale: %s" + should);

            if(permerssion != PackageManager.PERMISSION_GRANTED){
                // A true rationale flag means the user refused before without choosing "never ask
                // again", so the system dialog can still be shown.
                if(should){
                    Log.d("PermissionHelper", "should show raltionale, but here now, just promopt ask again");
                    requestPermission();
                }else {
                    // Each permission has its own "firsttime" key, so a type that was never
                    // requested is asked for even after another type was.
                    if(!sharedPref.getBoolPref("firsttime" + mManifestPersmission)){
                        // The flag is saved before the request. For STORAGE, the key
                        // "firsttimeandroid.permission.WRITE_EXTERNAL_STORAGE" becomes true now.
                        // If the user later picks "never ask again", the rationale flag is false
                        // while this key is true, so the next check goes to promptSettings.
                        sharedPref.saveBoolPref("firsttime" + mManifestPersmission, true);
                        Log.d("PermissionHelper", "rationale flase, but first time, so we request window");
                        requestPermission();
                    }else {
                        Log.d("PermissionHelper", "user denied with never ask again, need show settings choose");
                        promptSettings();
                    }

                }

                // Returns without calling the callback; on the request paths it may fire later
                // from onRequestPermissionsResult.
                return;
            }
        }
        if(mAffirmativeCallback != null)
            mAffirmativeCallback.onPermissionConfirmed();
    }

    private void requestPermission() {
        // The answer arrives later in the Activity's onRequestPermissionsResult, tagged with
        // mRequestCode.
        ActivityCompat.requestPermissions(mActivity, new String[]{mManifestPersmission}, mRequestCode);
    }

    public interface PermissionAffirmativeCallback {
        void onPermissionConfirmed();
    }

    /**
     * Only grantResults[0] is read, matching the single-permission request. An empty array, which
     * the platform delivers when the request is cancelled, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == mRequestCode) {
            Log.i("PermissionHelper",mManifestPersmission);
            if(grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermissionHelper", "Permission granted");
                    if(mAffirmativeCallback != null){
                        mAffirmativeCallback.onPermissionConfirmed();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Asked again after the denial. True means the user declined but may still be
                    // asked. False right after a denial means "never ask again" was checked, which
                    // sends the user straight to the settings prompt.
                    boolean should = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mManifestPersmission);
                    Log.d("PermissionHelper", "onRequestPermissionsResult - shouldShowRequestPermissionRationale: %s" + should);

                    if (should) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("Permission Denied");
                        builder.setMessage(mDeniedMsg);
                        // "I'M SURE" only dismisses, so the callback never runs and nothing more
                        // happens until a new helper checks again.
                        builder.setPositiveButton("I'M SURE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Requests again with the same code, so the new answer comes back
                                // through this method.
                                requestPermission();
                            }
                        });
                        builder.show();
                    } else {

                        promptSettings();

                    }
                }


            }
        }
    }

    private void promptSettings(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mDeniedNeverAskTitle);
        builder.setMessage(mDeniedNeverAskMsg);
        builder.setPositiveButton("go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToSettings();
            }
        });
        // A null listener makes Cancel just dismiss the dialog, leaving the permission denied.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void goToSettings() {
        // The package: URI opens this app's own details page in the system settings, where the
        // user can turn the permission on.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + mActivity.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task. The app gets no
        // result back and must check again after the user returns, for example by creating a new
        // helper.
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(myAppSettings);
    }
}
