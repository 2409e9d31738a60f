// Stand-in for the Zendesk SDK's com.zendesk.sdk.support.ViewArticleActivity, which no registry
// here serves. Only the members the app calls. The real one shows a help centre article; this
// plain activity shows which article it was asked to show. It must be declared in the manifest
// (the real SDK's manifest declared it).
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendesk.sdk.model.helpcenter.SimpleArticle;

public class ViewArticleActivity extends Activity {

    private static final String EXTRA_ARTICLE_ID = "extra_article_id";
    private static final String EXTRA_ARTICLE_TITLE = "extra_article_title";

    public static void startActivity(Context context, SimpleArticle article) {
        Intent intent = new Intent(context, ViewArticleActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, article.getId());
        intent.putExtra(EXTRA_ARTICLE_TITLE, article.getTitle());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(EXTRA_ARTICLE_TITLE);
        long articleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, 0L);
        setContentView(SupportActivity.textPage(this, title != null ? title : "Helpartikel", "Artikel " + articleId));
    }
}
