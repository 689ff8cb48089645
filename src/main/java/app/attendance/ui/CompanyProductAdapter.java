/*
 * Binds product JSON objects, from a list the product loader fills, into rows of title, summary
 * and thumbnail; each row opens its product on tap. An empty list still yields one row using
 * item_empty. This works because getItemCount reports at least one, and getItemViewType picks the
 * layout by whether the position has data.
 */
package app.attendance.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.AppUtilsKt;

import id.co.melleno.mone.R;

import java.util.List;

public class CompanyProductAdapter extends RecyclerView.Adapter<CompanyProductAdapter.ProductViewHolder> {
    public final Context context;
    /**
     * The same list instance the loader fills; the adapter only reads it.
     */
    public final List<JsonObject> products;

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public ProductViewHolder(View view) {
            super(view);
        }
    }

    public CompanyProductAdapter(Context context, List<JsonObject> products) {
        this.products = products;
        this.context = context;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id returned by getItemViewType, so it directly picks the
        // layout to inflate.
        View layout = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ProductViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        // Positions past the data are left as inflated. For example, with no products the count is
        // 1, position 0 gets item_empty, and this block is skipped.
        if (products.size() > position) {
            JsonObject product = products.get(position);
            TextView text_title = holder.itemView.findViewById(R.id.company_product_title);
            TextView text_summary = holder.itemView.findViewById(R.id.company_product_summary);
            ImageView image = holder.itemView.findViewById(R.id.company_product_image);

            // Holders are recycled, so the click listener, texts and image are reset first, and a
            // load still pending for the previous product is cancelled. Otherwise a reused row
            // would keep the previous product's target, texts and picture.
            holder.itemView.setOnClickListener(null);
            text_title.setText("");
            text_summary.setText("");
            Picasso.get().cancelRequest(image);

            image.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_login_wallpaper));

            try {
                // A missing or null title, summary or url skips the rest of this try, leaving the
                // placeholder image; the click listener is set in its own try below.
                text_title.setText(product.get("title").getAsString());
                text_summary.setText(product.get("summary").getAsString());
                String url = product.get("url").getAsString();

                if (!TextUtils.isEmpty(url)) {
                    // The url is passed through AppUtilsKt.getCroppedImageUrl with 200 and 200.
                    // The placeholder and error images are the same drawable set above.
                    RequestCreator request = Picasso.get().load(AppUtilsKt.getCroppedImageUrl(url, 200, 200));
                    request.placeholder(R.drawable.ic_login_wallpaper);
                    request.error(R.drawable.ic_login_wallpaper);
                    request.into(image, null);
                }
            } catch (Exception ignored) {
            }
            try {
                // An empty or missing id leaves the row with no click listener, because the
                // listener was cleared earlier in this bind.
                String id = product.get("id").getAsString();
                if(!TextUtils.isEmpty(id)) {
                    holder.itemView.setOnClickListener(new ProductClickListener(holder, id));
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the bound check in onBindViewHolder, so data rows get
        // item_company_product and only the padding row gets item_empty.
        if (products.size() > position) {
            return R.layout.item_company_product;
        }
        return R.layout.item_empty;
    }

    @Override
    public int getItemCount() {
        return products.size() == 0 ? 1 : products.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows shift.
        return position;
    }
}
