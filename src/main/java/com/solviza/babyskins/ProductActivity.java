/*
 * Lists the skins of one category in a grid and switches between all of them and only favourites
 * with two tab labels. The category id and title arrive as intent extras. Each tab click sets
 * isFavorite, restyles both tabs and reloads the grid from the database. Skin screens opened from
 * the grid report back through onActivityResult, which reloads the grid so a changed favourite
 * shows up at once.
 */
package com.solviza.babyskins;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solviza.babyskins.adapter.DatabaseAdapter;
import com.solviza.babyskins.adapter.ProductAdapter;
import com.solviza.babyskins.model.Products;

import java.util.ArrayList;

public class ProductActivity extends AppCompatActivity {

    /**
     * Request code that ProductAdapter passes when it opens a skin's screen; onActivityResult
     * reloads only for this code.
     */
    public static final int REQUEST_DETAIL = 110;

    private int catid = 0;
    private boolean isFavorite = false;
    private GridView gridViewProduct;
    private TextView txtAll, txtFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // Without a catid extra the id stays 0.
        catid = getIntent().getIntExtra("catid", 0);

        gridViewProduct = findViewById(R.id.gridViewProduct);
        txtAll = findViewById(R.id.txtAll);
        txtFavorite = findViewById(R.id.txtFavorite);
        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("name"));

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFavorite = false;
                selectTab(txtAll, txtFavorite);
                loadProducts();
            }
        });
        txtFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFavorite = true;
                selectTab(txtFavorite, txtAll);
                loadProducts();
            }
        });
        loadProducts();
    }

    private void loadProducts() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.open();
        // Opens, queries and closes the database on every call, so each tab switch or returned
        // result reads fresh rows. The grid then gets a new adapter instead of an updated one.
        ArrayList<Products> productList = isFavorite ? dbAdapter.getFavoriteProducts(catid) : dbAdapter.getProducts(catid);
        dbAdapter.close();
        gridViewProduct.setAdapter(new ProductAdapter(this, productList));
    }

    /**
     * Fills the tab passed first and outlines the other, so exactly one looks selected; callers
     * must pass the chosen tab first.
     */
    private void selectTab(TextView selected, TextView other) {
        selected.setBackgroundResource(R.drawable.txt_fill);
        other.setBackgroundResource(R.drawable.txt_border);
        selected.setTextColor(ContextCompat.getColor(this, R.color.white));
        other.setTextColor(ContextCompat.getColor(this, R.color.darkgray));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A favourite changed on the skin's screen
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && data != null && "YES".equalsIgnoreCase(data.getStringExtra("SUCCESS"))) {
            loadProducts();
        }
    }
}
