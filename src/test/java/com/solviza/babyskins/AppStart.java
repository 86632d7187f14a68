/*
 * Starts the category screen under Robolectric and prints its title followed by each category
 * name. It binds every grid position to a fresh cell and reads that cell's name label. It asserts
 * nothing; it only shows what the start screen lists.
 */
package com.solviza.babyskins;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's start, with Robolectric as its host: mvn -q test -Dtest=AppStart
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridViewCat);
        System.out.println(activity.getTitle() + " - categories:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtName);
            System.out.println("  " + name.getText());
        }
    }
}
