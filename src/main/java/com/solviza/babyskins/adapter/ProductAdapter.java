/*
 * Feeds skins to the product grid, showing the drawable named by src and the skin's name, and
 * opening the detail screen on tap. It keeps the hosting Activity instead of a plain Context
 * because the detail screen is started for a result, and the host's onActivityResult receives that
 * result.
 */
package com.solviza.babyskins.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solviza.babyskins.DetailActivity;
import com.solviza.babyskins.ProductActivity;
import com.solviza.babyskins.R;
import com.solviza.babyskins.model.Products;
import com.solviza.babyskins.utils.CommonFun;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<Products> productList;
    private CommonFun commonFun;

    public ProductAdapter(Activity activity, ArrayList<Products> productList) {
        this.mActivity = activity;
        this.productList = productList;
        this.commonFun = new CommonFun(activity);
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the skin ids.
        return productList.get(position).pid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are rebound in full, listener included, so a reused cell opens the skin
        // that is now at its position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_grid, parent, false);
        }
        final Products products = productList.get(position);
        commonFun.displayImageFromDrawable(products.src, convertView.findViewById(R.id.imgItem));
        ((TextView) convertView.findViewById(R.id.txtName)).setText(products.name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DetailActivity.class);
                intent.putExtra("id", products.pid);
                // REQUEST_DETAIL lets ProductActivity reload its grid when the detail screen
                // reports a change.
                mActivity.startActivityForResult(intent, ProductActivity.REQUEST_DETAIL);
            }
        });
        return convertView;
    }
}
