/*
 * Builds the home menu grid from a fixed list of titles. Each position gets its own background
 * drawable and a HomeMenuClickListener, which maps the same position to an activity. Taps on the
 * title are forwarded to the image view, so both parts of a cell act as one button.
 */
package app.attendance.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import id.co.melleno.mone.R;

import java.util.Arrays;
import java.util.List;

public class HomeButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class HomeButtonViewHolder extends RecyclerView.ViewHolder {
        public HomeButtonViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The activity that menu taps start screens from, for result.
     */
    public final AppCompatActivity host;
    /**
     * The order here must match the indices in HomeMenuClickListener. For example, position 1
     * "Berita" and position 2 "Edukasi" both open NewsActivity, with types 0 and 1.
     */
    public List<String> titles = Arrays.asList("Kehadiran", "Berita", "Edukasi", "Tentang", "Bantuan", "Kalender", "Cuti");

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeButtonViewHolder viewHolder = (HomeButtonViewHolder) holder;
        // get current title
        String title = titles.get(position);
        // adjust background for current position
        View imageImg = viewHolder.itemView.findViewById(R.id.home_button_image);
        View badgeImg = viewHolder.itemView.findViewById(R.id.home_button_badge);
        int background = 0;
        // The badge is hidden for every position.
        badgeImg.setVisibility(View.GONE);
        // The default branch covers position 6 and any position added past it.
        switch (position) {
            case 0:
                background = R.drawable.button_selector_attendance;
                break;
            case 1:
                background = R.drawable.button_selector_news;
                break;
            case 2:
                background = R.drawable.button_selector_education;
                break;
            case 3:
                background = R.drawable.button_selector_about;
                badgeImg.setVisibility(View.GONE);
                break;
            case 4:
                background = R.drawable.button_selector_help;
                break;
            case 5:
                background = R.drawable.button_selector_calendar;
                break;
            default:
                background = R.drawable.button_selector_cuti;
                break;
        }
        // The drawable is set as a background, not as an image source, so the selector's pressed
        // states apply to it.
        imageImg.setBackgroundResource(background);
        // view title
        TextView titleTxt = viewHolder.itemView.findViewById(R.id.home_button_text);
        titleTxt.setText(title);
        // set listener
        imageImg.setOnClickListener(new HomeMenuClickListener(viewHolder, position, host));
        // forward the listener into the title
        titleTxt.setOnClickListener(new ButtonClickForwarder(viewHolder, imageImg));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context, not from host.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_button_home, parent, false);
        return new HomeButtonViewHolder(view);
    }

    public HomeButtonAdapter(AppCompatActivity host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Adding a title adds a cell. Its background falls to the default, and
        // HomeMenuClickListener starts nothing for an index above 6.
        return this.titles.size();
    }
}
