/*
 * Shows news items as pages of a ViewPager2. The adapter hands out prebuilt fragments, and each
 * CarouselFragment reads its item from a JSON string in its arguments. It fills the title,
 * category, author and relative date, then loads the image with Picasso and opens
 * NewsDetailActivity with the item's id when the page is tapped.
 */
package app.attendance.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.api.ApiConfig;
import app.attendance.DateUtils;
import app.util.AppUtilsKt;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import id.co.melleno.mone.NewsDetailActivity;
import id.co.melleno.mone.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CarouselAdapter extends FragmentStateAdapter {

    /**
     * The list's order and size decide which pages exist and in what order.
     */
    public final List<Fragment> fragments;

    public CarouselAdapter(FragmentActivity activity, List<Fragment> items) {
        super(activity);
        fragments = items;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the prebuilt instance held at this position, not a new fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * A single carousel page. Its item comes from the "data" argument, which is parsed in onCreate
     * and bound in onViewCreated.
     */
    public static class CarouselFragment extends Fragment {

        /**
         * Stays null when there are no arguments, the string is empty, or the JSON does not parse.
         * The page then keeps its placeholders and gets no click listener.
         */
        public JsonObject data;

        @Override
        public void onCreate(@Nullable Bundle sis) {
            super.onCreate(sis);
            Bundle bundle = getArguments();
            if (bundle != null) {
                try {
                    String itemData = bundle.getString("data", "");
                    // Malformed JSON throws here and is swallowed, which leaves data null.
                    if (!TextUtils.isEmpty(itemData))
                        data = new Gson().fromJson(itemData, JsonObject.class);
                } catch (Exception ignored) {}
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle sis) {
            return inflater.inflate(R.layout.carousel_pager, container, false);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ApiConfig config = ApiConfig.create();
            TextView titleTxt = view.findViewById(R.id.carousel_pager_title);
            TextView categoryTxt = view.findViewById(R.id.carousel_pager_tag);
            TextView authorTxt = view.findViewById(R.id.carousel_pager_desc);
            final ImageView imageImg = view.findViewById(R.id.carousel_pager_image);
            // set placeholder text
            titleTxt.setText("...");
            categoryTxt.setText("...");
            authorTxt.setText("...");
            imageImg.setVisibility(View.GONE);
            if (data != null) {
                // set category
                try {
                    categoryTxt.setText(data.get("category").getAsString());
                } catch (Exception ignored) {}
                // set title
                try {
                    titleTxt.setText(data.get("title").getAsString());
                } catch (Exception ignored) {}
                // set author and date
                try {
                    Date currentDate = new Date();
                    // The timestamp must match the pattern exactly, with no zone suffix. A parse
                    // failure falls to the catch below, and the author line stays "...".
                    Date parsedDate = DateUtils.parseDate(data.get("created_at").getAsString(), "yyyy-MM-dd'T'HH:mm:ss");
                    String formattedDate = DateUtils.timeAgo(parsedDate, currentDate);
                    // a year or older: show the full date instead
                    if (formattedDate.contains("tahun")) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(parsedDate);
                        // Calendar.MONTH is zero-based, so monthNames must start with January. For
                        // example, day 5 of the third month gives "5 " + monthNames[2] + " " + the
                        // year.
                        formattedDate = cal.get(Calendar.DAY_OF_MONTH) + " " +
                                DateUtils.monthNames[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
                    }
                    // Builds the line as author, a bullet, then the date, for example "Name • 3
                    // hari" or "Name • 5 <month> <year>".
                    authorTxt.setText(data.get("author").getAsString() + " \u2022 " + formattedDate);
                } catch (Exception exc) {
                    Log.e("http_error", "onViewCreated: " + exc.getMessage());
                }
                // set image
                final Context context = getContext();
                if (context != null) {
                    try {
                        String baseUrl = config.getBaseUrl();
                        String imageUrl = data.get("url").getAsString();
                        String finalUrl = null;
                        // A leading slash marks a path relative to the API base. The slash is
                        // dropped before joining, so the result is correct only if baseUrl ends
                        // with "/". For example, "/img/a.jpg" becomes baseUrl + "img/a.jpg".
                        if (imageUrl != null && !"".equals(imageUrl)) {
                            if (imageUrl.startsWith("/")) {
                                finalUrl = baseUrl + imageUrl.substring(1);
                            } else {
                                finalUrl = imageUrl;
                            }
                        }
                        // request a resized image when it comes from the base url
                        if (finalUrl != null && finalUrl.startsWith(baseUrl)) {
                            // Absolute URLs on other hosts are loaded as they are, without the
                            // resize request.
                            finalUrl = AppUtilsKt.getResizedImageUrl(finalUrl, 500, 500, "ar");
                        }
                        // finalUrl is non-null exactly when imageUrl is non-empty, so this check
                        // also covers finalUrl.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // show the image once loaded
                            Picasso.get().load(finalUrl).into(imageImg, new Callback() {
                                @Override
                                public void onError(Exception e) {}

                                @Override
                                public void onSuccess() {
                                    // A failed load never reaches this line, so the image stays
                                    // GONE and leaves no empty box.
                                    imageImg.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (Exception ignored) {}
                }
                // set detail listener
                if (context != null) {
                    try {
                        // A missing id throws here and leaves the page without a click listener.
                        final String id = data.get("id").getAsString();
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Starts the activity with the Context captured when the view was
                                // created.
                                Intent intent = new Intent(context, NewsDetailActivity.class);
                                intent.putExtra("id", id);
                                context.startActivity(intent);
                            }
                        });
                    } catch (Exception ignored) {}
                }
            }
        }
    }
}
