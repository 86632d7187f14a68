/*
 * Shows a dialog built from the custom_dialog layout, whose single image is loaded by CommonFun
 * from the drawable named by sName.
 */
package com.solviza.babyskins.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.solviza.babyskins.R;
import com.solviza.babyskins.utils.CommonFun;

public class CustomDialog extends AlertDialog {

    private Context mContext;
    private String sName;
    private CommonFun commonFun;
    private ImageView imgSkin;

    public CustomDialog(Context context, String sName) {
        super(context);
        this.mContext = context;
        this.sName = sName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        commonFun = new CommonFun(mContext);

        imgSkin = findViewById(R.id.imgSkin);

        // sName is fixed at construction and used only here, so showing a different skin means
        // creating a new dialog.
        commonFun.displayImageFromDrawable(sName, imgSkin);
    }
}
