/*
 * Opens NewsDetailActivity for one product when its row is tapped, passing the product id stored
 * at bind time.
 */
package app.attendance.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.NewsDetailActivity;

public class ProductClickListener implements View.OnClickListener {
    public final String id;

    public ProductClickListener(CompanyProductAdapter.ProductViewHolder holder, String id) {
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown while starting the screen is swallowed, so a failed launch leaves
        // the list showing.
        try {
            Context context = v.getContext();
            Intent intent = new Intent(context, NewsDetailActivity.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
