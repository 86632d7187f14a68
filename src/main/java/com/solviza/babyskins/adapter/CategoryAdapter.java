/*
 * Feeds category rows to a grid. Each cell shows the category's drawable and name, and tapping it
 * opens the product list for that category. The list is used as given, so getCount and positions
 * follow it directly.
 */
package com.solviza.babyskins.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solviza.babyskins.ProductActivity;
import com.solviza.babyskins.R;
import com.solviza.babyskins.model.Category;
import com.solviza.babyskins.utils.CommonFun;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Category> categoryList;
    private CommonFun commonFun;

    public CategoryAdapter(Context context, ArrayList<Category> categoryList) {
        this.mContext = context;
        this.categoryList = categoryList;
        this.commonFun = new CommonFun(context);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the category ids, not positions.
        return categoryList.get(position).cid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one and inflates a new one only otherwise.
        // The click listener is set again on each bind, so a reused cell opens its current
        // category.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false);
        }
        final Category category = categoryList.get(position);
        commonFun.displayImageFromDrawable(category.img, convertView.findViewById(R.id.imgItem));
        ((TextView) convertView.findViewById(R.id.txtName)).setText(category.name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductActivity.class);
                // ProductActivity reads these two extras as its category id and title.
                intent.putExtra("catid", category.cid);
                intent.putExtra("name", category.name);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
