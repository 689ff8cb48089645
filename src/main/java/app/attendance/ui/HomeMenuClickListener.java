/*
 * Maps a home menu index to the screen to open and starts it with startActivityForResult on the
 * host activity. Indices 1, 2 and 4 share NewsActivity and differ only in the "type" extra.
 */
package app.attendance.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.AboutActivity;
import id.co.melleno.mone.AttendanceActivity;
import id.co.melleno.mone.CalendarActivity;
import id.co.melleno.mone.LeaveMenuActivity;
import id.co.melleno.mone.NewsActivity;

public class HomeMenuClickListener implements View.OnClickListener {

    public final int menuIndex;
    public final AppCompatActivity host;

    public HomeMenuClickListener(
        final HomeButtonAdapter.HomeButtonViewHolder holder,
        final int menuIndex, final AppCompatActivity host) {
        this.menuIndex = menuIndex;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Stays null for an index outside 0 to 6, so that tap starts nothing.
        Intent intent = null;
        // indices follow the titles of HomeButtonAdapter
        switch (this.menuIndex) {
            case 0:
                intent = new Intent(this.host, AttendanceActivity.class);
                break;
            case 1:
            case 2:
            case 4:
                intent = new Intent(this.host, NewsActivity.class);
                // The index decides the news type: 1 gives type 0, 2 gives type 1, and 4 gives
                // type 2.
                if (this.menuIndex == 2) {
                    intent.putExtra("type", 1);
                } else if (this.menuIndex == 4) {
                    intent.putExtra("type", 2);
                } else {
                    intent.putExtra("type", 0);
                }
                break;
            case 3:
                intent = new Intent(this.host, AboutActivity.class);
                break;
            case 5:
                intent = new Intent(this.host, CalendarActivity.class);
                break;
            case 6:
                intent = new Intent(this.host, LeaveMenuActivity.class);
                break;
        }
        if (intent != null) {
            // Every screen is started with request code 0, so the host receives all results under
            // that single code.
            this.host.startActivityForResult(intent, 0);
        }
    }
}
