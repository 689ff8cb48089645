/*
 * Opens NewsDetailActivity for one news item, passing its id string as the "id" extra.
 */
package app.attendance.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.NewsDetailActivity;

public class NewsClickListener implements View.OnClickListener {

    public final Context context;
    public final String newsId;

    public NewsClickListener(NewsAdapter.NewsViewHolder holder, Context context, String newsId) {
        this.context = context;
        this.newsId = newsId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("id", newsId);

        context.startActivity(intent);
    }

}
