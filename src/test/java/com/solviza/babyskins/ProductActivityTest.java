/*
 * Drives the app's category and product screens under Robolectric and checks what the product grid
 * lists. openCategory builds a fresh CategoryActivity, clicks one category cell, then starts
 * ProductActivity from the intent that click produced. shown reads the names back from the grid's
 * adapter. The tests check the favourite and all filters, and that a favourite changed on the
 * detail screen reloads the filtered list.
 */
package com.solviza.babyskins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    /**
     * Each position's view is built with no recycled view and its txtName read, so the list
     * follows the adapter's current data rather than what the layout has drawn.
     */
    private static List<String> shown(ProductActivity activity) {
        GridView grid = activity.findViewById(R.id.gridViewProduct);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    private static ProductActivity openCategory(int position) {
        CategoryActivity start = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        GridView categories = start.findViewById(R.id.gridViewCat);
        categories.getAdapter().getView(position, null, categories).performClick();
        // The click must start an activity, or getNextStartedActivity has no intent to pass on.
        return Robolectric.buildActivity(ProductActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void categoryShowsItsSkinsAndFavourites() {
        ProductActivity boys = openCategory(0);
        assertEquals("Boys", ((TextView) boys.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(Arrays.asList("Blue Boy", "Red Boy"), shown(boys));
        // In the Boys category only Blue Boy is a favourite, so the favourite filter keeps one
        // name.
        boys.findViewById(R.id.txtFavorite).performClick();
        assertEquals(Arrays.asList("Blue Boy"), shown(boys));
        boys.findViewById(R.id.txtAll).performClick();
        assertEquals(2, shown(boys).size());

        ProductActivity girls = openCategory(1);
        assertEquals(Arrays.asList("Pink Girl", "Purple Girl"), shown(girls));
        girls.findViewById(R.id.txtFavorite).performClick();
        // No Girls skin is a favourite, so this filter leaves the grid empty.
        assertEquals(0, shown(girls).size());
    }

    @Test
    public void skinOpensDetailAndAChangedFavouriteReloads() {
        ProductActivity boys = openCategory(0);
        // Filtering first makes position 0 Blue Boy, the only favourite.
        boys.findViewById(R.id.txtFavorite).performClick();
        GridView grid = boys.findViewById(R.id.gridViewProduct);
        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(boys).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The default of 0 keeps a missing id extra from passing as Blue Boy's id of 1.
        assertEquals(1, opened.intent.getIntExtra("id", 0));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, opened.intent).setup().get();
        // Clicking imgFavorite clears Blue Boy's favourite mark, and going back sets the result
        // that the next line hands to the product screen, so the reloaded favourite list holds
        // nothing.
        detail.findViewById(R.id.imgFavorite).performClick();
        detail.onBackPressed();
        shadowOf(boys).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, shown(boys).size());
    }
}
