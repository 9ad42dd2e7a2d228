/*
 * Opens a PDF reader screen for one edition. onCreate reads the magazine, edition and page extras,
 * fixes the local path pdf/<magazineId>/<editionId>.pdf under the app's files directory and loads
 * the stored user. A background task then either finds that file or downloads it from the server.
 * Its result reaches onPostExecute on the main thread, which renders the chosen page through
 * showPage or shows the pdf_failed toast.
 */
package com.dci.evrorex.pdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.nox.R;
import com.newstand.db.DbHelper;
import com.newstand.model.UserDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

// Downloads an issue's PDF once for the signed-in user and shows its first or bookmarked page
public class PDFActivity extends AppCompatActivity {
    private ImageView pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pageView = findViewById(R.id.pdf_page);
        Intent intent = getIntent();
        final String magazineId = intent.getStringExtra("magazineId");
        final String editionId = intent.getStringExtra("editionId");
        // A page is taken from the "page" extra only when "user_selected" is "bookmark"; any other
        // value opens index 0. The number goes unchanged to PdfRenderer.openPage, which counts
        // from 0.
        final int page = "bookmark".equals(intent.getStringExtra("user_selected"))
                ? Integer.parseInt(intent.getStringExtra("page")) : 0;
        final File file = new File(getFilesDir(), "pdf/" + magazineId + "/" + editionId + ".pdf");
        // Read once on the main thread before the task starts. When no user row exists this is
        // null, so getUserID throws inside the try below and the task reports failure.
        final UserDetails user = new DbHelper(this).open().getUserDetails();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (file.exists()) {
                    return true;
                }
                // The body is written to a sibling name ending in .part and renamed only after the
                // copy completes. An interrupted download therefore never leaves a file at the
                // final path that the exists check would accept next time.
                File part = new File(file.getPath() + ".part");
                try {
                    Response<ResponseBody> response = EvrorexService.getDetailedArticleServices()
                            .getIssuePdf(magazineId, editionId, user.getUserID()).execute();
                    if (!response.isSuccessful()) {
                        return false;
                    }
                    file.getParentFile().mkdirs();
                    // Both streams are closed by try-with-resources before the rename runs, so the
                    // .part file is complete when it is moved.
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                        }
                    }
                    return part.renameTo(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean downloaded) {
                if (downloaded) {
                    showPage(file, page);
                } else {
                    Toast.makeText(PDFActivity.this, R.string.pdf_failed, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showPage(File file, int index) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page page = renderer.openPage(index)) {
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            // Pages are drawn over the bitmap's existing pixels, so it is filled white first; a
            // page without its own background would otherwise show through as transparent.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.pdf_failed, Toast.LENGTH_LONG).show();
        }
    }
}
