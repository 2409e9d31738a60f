// Stand-in for the Zendesk SDK's com.zendesk.sdk.support.SupportActivity, which no registry here
// serves. Only the members the app calls. The real one is the Zendesk help centre; this plain
// activity shows which help centre categories it was asked to show. It must be declared in the
// manifest (the real SDK's manifest declared it).
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SupportActivity extends Activity {

    static final String EXTRA_CATEGORY_IDS = "extra_category_ids";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long[] categoryIds = getIntent().getLongArrayExtra(EXTRA_CATEGORY_IDS);
        StringBuilder categories = new StringBuilder();
        if (categoryIds != null) {
            for (long categoryId : categoryIds) {
                categories.append("Categorie ").append(categoryId).append('\n');
            }
        }
        setContentView(textPage(this, "Helpcentrum", categories.toString()));
    }

    /**
     * A page with a title and a text below it, built without resources.
     */
    static LinearLayout textPage(Context context, String title, String text) {
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setText(title);
        page.addView(titleView);

        TextView textView = new TextView(context);
        textView.setPadding(0, padding, 0, 0);
        textView.setText(text);
        page.addView(textView);
        return page;
    }

    public static class Builder {

        private long[] categoryIds;

        public Builder withArticlesForCategoryIds(long... categoryIds) {
            this.categoryIds = categoryIds;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, SupportActivity.class);
            intent.putExtra(EXTRA_CATEGORY_IDS, categoryIds);
            context.startActivity(intent);
        }
    }
}
