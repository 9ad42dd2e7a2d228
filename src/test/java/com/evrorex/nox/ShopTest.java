/*
 * Runs the special-issue shop of magazine 3612 end to end against the per-test server. It covers
 * grid prices, the description dialog, sign-in, web and in-app payments, and reading an issue's
 * PDF. Activities do not hand results to each other here, so each test starts every screen from
 * the intent the shop launched and feeds its result back with receiveResult. Which items show Read
 * depends on the account that signs in. The two shadows at the end replace PdfRenderer so that the
 * reader can run.
 */
package com.evrorex.nox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dci.evrorex.pdf.PDFActivity;
import com.dci.evrorex.retrofit.EvrorexService;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.PurchaseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Both PDF shadows apply to every test in the class, not only the reading test.
 */
@Config(shadows = {ShopTest.ShadowPdfRenderer.class, ShopTest.ShadowPage.class})
public class ShopTest extends AppTestBase {
    private SpecialIssueActivity shop;
    private RecyclerView grid;

    private void openShop() throws Exception {
        shop = Robolectric.buildActivity(SpecialIssueActivity.class,
                new Intent().putExtra("magazineId", "3612")).setup().get();
        grid = shop.findViewById(R.id.activity_special_issue_recycler);
        // Prices arrive after a background load, so the third item's local price is the sign that
        // the grid is filled.
        waitFor(() -> "INR 249.17".equals(price(2)));
    }

    private String price(int position) {
        return text(item(grid, position, R.id.issue_price));
    }

    // taps the issue's price (Buy or Read) and answers the activity that it starts
    private Intent tap(int position, Class<? extends Activity> expected) {
        // item lays out the grid first, so the price view exists before the click.
        item(grid, position, R.id.issue_price).performClick();
        // The shop's next started activity must be the expected one; it is returned so that the
        // test can launch it.
        Intent started = shadowOf(shop).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private LoginNewActivity login(Intent intent, String email, String password) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click validates the fields: with a blank one the screen stays open and marks that
        // field with an error.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    // buys while signed out, signs in at the server and hands the result back to the shop
    private void signIn(String email) throws Exception {
        Intent intent = tap(2, LoginNewActivity.class);
        LoginNewActivity login = login(intent, email, "secret");
        // Sign-in talks to the server in the background, and the login screen finishing is the
        // sign that it succeeded.
        waitFor(login::isFinishing);
        assertEquals(SpecialIssueActivity.LOGIN_RESULT_CODE, shadowOf(login).getResultCode());
        // Tapping item 2 while signed out opens login; handing the result back makes the shop
        // reload for the signed-in user.
        shadowOf(shop).receiveResult(intent, SpecialIssueActivity.LOGIN_RESULT_CODE, null);
    }

    @Test
    public void descriptionOpensTheIssueDescription() throws Exception {
        openShop();
        item(grid, 0, R.id.issue_description).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is the issue name, a space, a blank line and then the description.
        assertEquals("Spring Special \n\nGardens of the north.", text(dialog.findViewById(R.id.mag_description_value)));
        dialog.findViewById(R.id.dummyBtnLayout).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signInChecksTheFieldsThenShowsTheSubscribedIssuesAsRead() throws Exception {
        openShop();
        Intent intent = tap(0, LoginNewActivity.class);
        // A tap while signed out opens login in register mode.
        assertTrue(intent.getBooleanExtra("isRegister", false));
        LoginNewActivity login = login(intent, "", "secret");
        assertNotNull(((EditText) login.findViewById(R.id.login_email)).getError());
        login = login(intent, "reader@example.com", "");
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        // Each login call builds a new screen from the same intent. Both blank-field attempts left
        // their screen open.
        assertFalse(login.isFinishing());

        signIn("reader@example.com");
        // Sign-in stores the user in the local database, which is where the purchase sync reads
        // the id.
        assertNotNull(new DbHelper(shop).open().getUserDetails().getUserID());
        waitFor(() -> "Read".equals(price(0)));
        // This account's subscription covers items 0 and 1 but not item 2, which keeps its price.
        assertEquals("Read", price(1));
        assertEquals("INR 249.17", price(2));
    }

    @Test
    public void webPaymentReturnsItsResultAndThePurchaseShowsRead() throws Exception {
        openShop();
        signIn("buyer@example.com");
        Intent payment = tap(2, PaymentActivity.class);
        // The intent carries both the edition's USD price and the local amount without a currency.
        assertEquals("USD 2.99", payment.getStringExtra("editionPrice"));
        assertEquals("249.17", payment.getStringExtra("local_price"));

        PaymentActivity cancelled = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        WebView web = cancelled.findViewById(R.id.payment_webview);
        // The payment page url carries issue 103, the USD price, its currency and an empty
        // duration.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&issue_id=103&duration=&price=2.99&is_newstand=1&currency=USD"));
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://pay.example/cancel", null);
        // A page starting at the cancel address ends the payment with result code 102 and closes
        // the screen.
        assertEquals(102, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        PurchaseData bought = new PurchaseData();  // the payment provider records the purchase
        bought.setUserId(payment.getStringExtra("userId"));
        bought.setIssueId("103");
        // The purchase is recorded at the server before the success page, which is what lets item
        // 2 turn readable after the shop resyncs.
        EvrorexService.getDetailedArticleServices().insertSingleIssuePurchase(bought).execute();
        PaymentActivity paid = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        web = paid.findViewById(R.id.payment_webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://pay.example/success", null);
        assertEquals(SpecialIssueActivity.SINGLE_ISSUE_PAYMENT_RESULT_CODE, shadowOf(paid).getResultCode());
        assertTrue(paid.isFinishing());
        // Feeding the success result back makes the shop fetch purchases again, and item 2 then
        // shows Read.
        shadowOf(shop).receiveResult(payment, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        waitFor(() -> "Read".equals(price(2)));
    }

    @Test
    public void playPurchaseIsRecordedAtTheServerOrReportedAsFailed() throws Exception {
        openShop();
        signIn("player@example.com");
        tap(0, PaymentActivity.class);
        // Purchase data arriving under request code 10001 makes the shop record the purchase at
        // the server. Item 0 turns Read once the purchase is stored.
        shop.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\"}"));
        waitFor(() -> "Read".equals(price(0)));

        // No sign-in step is needed because the user stays in the local database.
        openShop();  // nothing bought here: the server answers flag 0
        shop.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
        // The failure is shown in a snackbar, so the test waits for its text view to appear.
        waitFor(() -> shop.findViewById(R.id.snackbar_text) != null);
        assertEquals("Your purchase could not be completed.", text(shop.findViewById(R.id.snackbar_text)));
    }

    @Test
    public void readDownloadsTheIssueAndShowsItsPage() throws Exception {
        openShop();
        signIn("reader@example.com");
        waitFor(() -> "Read".equals(price(0)));
        Intent read = tap(0, PDFActivity.class);
        // Read on item 0 opens the PDF reader for edition 101.
        assertEquals("101", read.getStringExtra("editionId"));
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, read).setup().get();
        // The reader downloads the file before opening it, so page 0 opening is the sign that the
        // download finished.
        waitFor(() -> ShadowPdfRenderer.openedPage == 0);
        assertNotNull(((ImageView) reader.findViewById(R.id.pdf_page)).getDrawable());
        // Downloads are kept under the app's files directory as pdf, then the magazine id, then
        // the edition id with a .pdf suffix.
        assertTrue(new File(reader.getFilesDir(), "pdf/3612/101.pdf").isFile());

        // A bookmark launch opens the page given in the string extra instead of page 0.
        Robolectric.buildActivity(PDFActivity.class, new Intent(read).putExtra("user_selected", "bookmark")
                .putExtra("page", "1")).setup();
        waitFor(() -> ShadowPdfRenderer.openedPage == 1);

        // No toast is showing yet, so the toast awaited below can only come from the refused open.
        assertNull(ShadowToast.getTextOfLatestToast());
        // neither bought nor subscribed: the server refuses the PDF
        Robolectric.buildActivity(PDFActivity.class, new Intent(read).putExtra("magazineId", "3613")).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This issue could not be opened.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadClosesTheProgressAndAsksForARetry() throws Exception {
        // Magazine id 404 makes the shop's load fail.
        shop = Robolectric.buildActivity(SpecialIssueActivity.class,
                new Intent().putExtra("magazineId", "404")).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper's clock by a second lets delayed work run, after which the
        // progress wheel must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, shop.findViewById(R.id.special_issue_activity_progress_wheel).getVisibility());
    }

    @Test
    public void backArrowClosesTheShop() throws Exception {
        openShop();
        shop.findViewById(R.id.top_bar_back_arrow_button).performClick();
        assertTrue(shop.isFinishing());
    }

    // PdfRenderer has no shadow in Robolectric: this one checks that the file is a PDF and
    // records the page opened.
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        /**
         * Static so the tests can read it without the shadow instance. It holds the most recent
         * index passed to openPage, and the tests wait on it changing.
         */
        static int openedPage = -1;
        @RealObject
        PdfRenderer realRenderer;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // Reads the first five bytes and requires the %PDF- header; any other header, or a
            // shorter file, throws IOException.
            byte[] head = new byte[5];
            new FileInputStream(input.getFileDescriptor()).read(head);
            if (!new String(head).equals("%PDF-")) {
                throw new IOException("not a PDF");
            }
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            openedPage = index;
            // Builds a real Page through its constructor by reflection. ShadowPage turns that
            // constructor into a no-op.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        /**
         * Skips the real constructor so pages can be built without an open document.
         */
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // Gives every page a fixed size of 200 by 300 for the reader's bitmap.
            return 200;
        }

        @Implementation
        protected int getHeight() {
            return 300;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
