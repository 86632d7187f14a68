/*
 * Robolectric tests that run DatabaseAdapter against the app's bundled data and check Common's two
 * date checks; each database test opens its own adapter and closes it before finishing.
 */
package com.solviza.babyskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solviza.babyskins.adapter.DatabaseAdapter;
import com.solviza.babyskins.model.Products;
import com.solviza.babyskins.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copiesTheShippedDatabaseOnlyOnce() {
        DatabaseAdapter db = new DatabaseAdapter(context).createDatabase().open();
        db.favoriteSkins(3, 1);
        db.close();
        // A second createDatabase call must keep the row written before close, so the list holds
        // exactly one item; copying the shipped file again would leave it empty.
        db = new DatabaseAdapter(context).createDatabase().open();
        assertEquals(1, db.getFavoriteProducts(2).size());
        db.close();
    }

    @Test
    public void unknownSkinGivesAnEmptyProduct() {
        DatabaseAdapter db = new DatabaseAdapter(context).createDatabase().open();
        Products products = db.getProductDetail(99);
        db.close();
        // The test expects a Products object with default fields rather than null.
        assertEquals(0, products.pid);
        assertNull(products.name);
    }

    @Test
    public void theFreeUnlockOfferIsOver() {
        // Both checks must return false.
        assertFalse(Common.checkStartDate());
        assertFalse(Common.checkLastDate());
    }
}
