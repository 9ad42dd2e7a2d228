package com.evrorex.nox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.NewsstandServer;

// Each test runs the app against its own newsstand stand-in server on stubs/data.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected NewsstandServer server;
    protected String api;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port, so servers from different tests never collide; getPort gives
        // the port actually used.
        server = new NewsstandServer(0, Paths.get("stubs/data"));
        api = "http://127.0.0.1:" + server.getPort() + "/";
        // Set before each test, so the app's service calls go to this test's server.
        System.setProperty("evrorex.api", api);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // runs the main looper until the background work shows its result
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, each round running the tasks posted back
        // to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked again after the loop, so success in the final round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    // lets the background work run a while, for checking that it showed nothing
    protected static void settle() throws InterruptedException {
        // A fixed 50 rounds of 20 ms, about one second, because there is no result to wait for.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // a view of the grid's item at position, laid out so that every item is bound
    protected static <T extends View> T item(RecyclerView grid, int position, int id) {
        // Exact 1000 x 10000 px, so the grid lays out every item; a position outside the laid-out
        // area has no holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 10000);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // Null when no holder is bound at that position.
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    protected static String text(View view) {
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
