/*
 * Lists stored notifications, with one placeholder row when the list is empty. Binding picks the
 * icon and subtitle label from the type prefix, and gives unread rows a flat background and a
 * visible badge. It then attaches a listener chosen by type, which receives the host and the row
 * position. markNotificationRead is a separate static helper: on the main thread it loads the
 * saved notifications under a per-username key, sets the read flag at one position, writes them
 * back and flushes.
 */
package app.attendance.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.network.storage.DataStore;
import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.NotificationObject;

import java.util.Date;
import java.util.List;

    public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final List<NotificationObject> notifications;
        public final AppCompatActivity host;

        public NotificationAdapter(AppCompatActivity host, List<NotificationObject> notifications) {
            this.notifications = notifications;

            this.host = host;
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one row so the placeholder can show.
            return notifications.size() == 0 ? 1 : notifications.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the list end get the empty layout; the layout id is the view type.
            return notifications.size() > position ? R.layout.item_notification : R.layout.item_empty;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the host activity rather than the parent's context.
            View view = LayoutInflater.from(host).inflate(viewType, parent, false);

            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;

            if (notifications.size() > position) {
                NotificationObject item = notifications.get(position);

                TextView subtitle = notificationHolder.itemView.findViewById(R.id.item_notif_subtitle);
                TextView title = notificationHolder.itemView.findViewById(R.id.item_notif_title);
                TextView body = notificationHolder.itemView.findViewById(R.id.item_notif_content);
                ImageView badge = notificationHolder.itemView.findViewById(R.id.item_notif_badge);
                ImageView icon = notificationHolder.itemView.findViewById(R.id.item_notif_icon);

                // Cleared first, because the try below can stop partway and a recycled holder
                // would otherwise keep old text.
                subtitle.setText("");
                title.setText("");
                body.setText("");

                // Any exception, such as a null type, ends binding here and leaves only what was
                // set before it.
                try {
                    // Types matching no branch keep whatever icon the recycled view last had.
                    if (item.type.startsWith("attendance") || item.type.startsWith("leave")) {
                        Drawable drawable = ContextCompat.getDrawable(host, R.drawable.ic_notif_attendance);
                        icon.setImageDrawable(drawable);
                    } else if (item.type.equals("article_news")) {
                        Drawable drawable = ContextCompat.getDrawable(host, R.drawable.ic_notif_news);
                        icon.setImageDrawable(drawable);
                    } else if (item.type.equals("article_educations")) {
                        Drawable drawable = ContextCompat.getDrawable(host, R.drawable.ic_notif_educations);
                        icon.setImageDrawable(drawable);
                    }

                    // Unread rows get the flat selector and a visible badge; read rows get the
                    // card selector with the badge hidden.
                    if (!item.read) {
                        notificationHolder.itemView.setBackgroundResource(R.drawable.card_radius_flat_selector);
                        badge.setVisibility(View.VISIBLE);
                    } else {
                        notificationHolder.itemView.setBackgroundResource(R.drawable.card_radius_selector);
                        badge.setVisibility(View.GONE);
                    }

                    // Stays null for unmatched types, so the setOnClickListener call below removes
                    // a listener left from a recycled row.
                    View.OnClickListener listener = null;
                    String typeLabel = "";

                    // An attendance type without an attendanceId matches no branch and gets no
                    // listener and an empty label; a type like "leave_approved" gets "Cuti" and a
                    // LeaveClickListener.
                    if (item.type.startsWith("attendance") && !TextUtils.isEmpty(item.attendanceId)) {
                        typeLabel = "Kehadiran";

                        listener = new AttendanceClickListener(notificationHolder, host, position, item);
                    } else if (item.type.startsWith("leave")) {
                        typeLabel = "Cuti";

                        listener = new LeaveClickListener(notificationHolder, host, position, item);
                    } else if (item.type.equals("article_news") || item.type.equals("article_educations")) {
                        listener = new ArticleClickListener(notificationHolder, host, position, item);

                        if (item.type.equals("article_news")) {
                            typeLabel = "Berita";
                        } else {
                            typeLabel = "Edukasi";
                        }
                    }

                    // With an empty label, the subtitle starts with the " • " separator.
                    if (!TextUtils.isEmpty(item.date)) {
                        typeLabel += " • " + app.attendance.DateUtils.timeAgo(app.attendance.DateUtils.parseDate(item.date, "yyyy-MM-dd HH:mm:ss"), new Date());
                    }

                    subtitle.setText(typeLabel);
                    title.setText(item.title);
                    body.setText(item.message);

                    notificationHolder.itemView.setOnClickListener(listener);
                } catch (Exception e) {
                    // Ignore exception
                }
            }
        }

        /**
         * Changes only the stored copy, not this adapter's list, so the row's look changes only
         * after the list is reloaded and rebound. Runs later on the main thread even when called
         * there. A missing username falls back to the "xxx" key suffix.
         */
        public static void markNotificationRead(Context host, int position) {
            ContextCompat.getMainExecutor(host).execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        SharedPreferences prefs = host.getSharedPreferences("mone_datastore", Context.MODE_PRIVATE);
                        DataStore dataStore = new DataStore(host, "secure_data");

                        String prefsKey = "notification_" + prefs.getString("username", "xxx");
                        NotificationObject object = dataStore.read(prefsKey, NotificationObject.class);

                        // A missing record, missing items or an out-of-range position leaves
                        // storage untouched.
                        if (object != null && object.items != null && object.items.size() > position) {
                            object.items.get(position).read = true;

                            // The put alone is not followed by a write here; flush comes right
                            // after it.
                            dataStore.put(prefsKey, object);
                            dataStore.flush();
                        }
                    } catch (Exception ignore) {
                        // Ignore error
                    }
                }

            });
        }

        public static class NotificationViewHolder extends RecyclerView.ViewHolder {
            public NotificationViewHolder(View view) {
                super(view);
            }
        }

    }
