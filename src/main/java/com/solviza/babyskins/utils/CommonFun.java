/*
 * Resolves a drawable from its name at run time and shows it in an ImageView, using the Context
 * given at construction for the resources and the package name.
 */
package com.solviza.babyskins.utils;

import android.content.Context;
import android.widget.ImageView;

public class CommonFun {

    private Context mContext;

    public CommonFun(Context context) {
        this.mContext = context;
    }

    // Shows the drawable whose name is given (without extension)
    public void displayImageFromDrawable(String name, ImageView imageView) {
        imageView.setImageResource(mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName()));
    }
}
