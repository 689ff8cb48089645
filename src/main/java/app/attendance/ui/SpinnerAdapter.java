/*
 * Renders JSON items in a spinner. Each item supplies a "title" string and an optional "image"
 * drawable id, and both the closed view and the dropdown rows inflate item_spinner on every call.
 * The closed view always shows an expand arrow. In the dropdown, only the first row shows the
 * arrow.
 */
package app.attendance.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import id.co.melleno.mone.R;

@SuppressLint("SetTextI18n,ViewHolder")
public class SpinnerAdapter extends ArrayAdapter<JsonObject> {

    /**
     * Resource ids are held in fields and reused by both view methods.
     */
    public final int textViewId = R.id.spinner_item_text;
    public final int itemLayout = R.layout.item_spinner;

    public SpinnerAdapter(Context context) { super(context, R.layout.item_spinner); }

    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        // get item layout
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // get current item
        JsonObject item = getItem(pos);
        // if list item is exists
        TextView labelTxt = view.findViewById(textViewId);
        if (item != null && labelTxt != null) {
            // Only the first dropdown row gets the arrow on its right. Position 0 gets ic_expand,
            // and every other row gets 0, meaning no drawable.
            int indicator = pos == 0 ? R.drawable.ic_expand : 0;
            labelTxt.setText(item.get("title").getAsString());
            // The optional "image" is a drawable resource id shown on the left. 0 means no icon.
            int image = item.has("image") ? item.get("image").getAsInt() : 0;
            labelTxt.setText(item.get("title").getAsString());
            labelTxt.setCompoundDrawablesWithIntrinsicBounds(image, 0, indicator, 0);
        }
        return view;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get item layout
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.item_spinner, parent, false);
        // get current item
        JsonObject item = getItem(position);
        // if list item is exists
        TextView labelTxt = view.findViewById(textViewId);
        if (labelTxt != null) {
            int image = 0;
            // Shows "Pilih" when there is no item at this position.
            if (item != null) {
                labelTxt.setText(item.get("title").getAsString());
                if (item.has("image")) {
                    image = item.get("image").getAsInt();
                }
            } else {
                labelTxt.setText("Pilih");
            }
            // The arrow is drawn on the right in every case, with the item's icon, if any, on the
            // left.
            labelTxt.setCompoundDrawablesWithIntrinsicBounds(image, 0, R.drawable.ic_expand, 0);
        }
        return view;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
    }
}
