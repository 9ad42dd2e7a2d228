/*
 * Shows one article passed in as the serialised "article" extra, turning its HTML title and body
 * into styled text for two TextViews.
 */
package com.evrorex.nox;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.newstand.model.GetArticle;

@SuppressWarnings("deprecation")
public class DetailedArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_article);
        GetArticle article = (GetArticle) getIntent().getSerializableExtra("article");
        TextView title = findViewById(R.id.article_title);
        TextView body = findViewById(R.id.article_body);
        // The one-argument Html.fromHtml used here is deprecated on newer Android versions, which
        // the class-level suppression covers.
        title.setText(Html.fromHtml(article.getTitle()));
        body.setText(Html.fromHtml(article.getBody()));
    }
}
