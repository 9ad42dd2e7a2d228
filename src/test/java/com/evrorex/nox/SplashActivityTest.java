/*
 * Starts SplashActivity as the launcher would, takes the intent it fires, and builds the shop from
 * that intent to check the grid's contents.
 */
package com.evrorex.nox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    // The app starts as Android starts it: the launcher opens the shop of magazine 3612,
    // whose grid shows the server's special issues at their local prices.
    @Test
    public void launcherOpensShopWithSpecialIssuesAndLocalPrices() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, so the test takes the
        // intent and builds the shop itself.
        Intent shopIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(SpecialIssueActivity.class.getName(), shopIntent.getComponent().getClassName());
        assertEquals("3612", shopIntent.getStringExtra("magazineId"));

        SpecialIssueActivity shop = Robolectric.buildActivity(SpecialIssueActivity.class, shopIntent).setup().get();
        RecyclerView grid = shop.findViewById(R.id.activity_special_issue_recycler);
        // Prices come from a background load, so the test waits for the last item's local price
        // before reading the other items.
        waitFor(() -> "INR 249.17".equals(text(item(grid, 2, R.id.issue_price))));
        // Exactly three special issues come back for this magazine.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Spring Special", text(item(grid, 0, R.id.issue_name)));
        assertEquals("INR 249.17", text(item(grid, 0, R.id.issue_price)));
        assertEquals("INR 332.50", text(item(grid, 1, R.id.issue_price)));
        assertEquals("Winter Special", text(item(grid, 2, R.id.issue_name)));
    }
}
