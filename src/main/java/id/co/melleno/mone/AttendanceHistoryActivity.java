/*
 * Shows attendance history in tabs: a ViewPager filled by AttendanceHistoryPagerAdapter is linked
 * to a TabLayout. The filter menu item opens a sort dialog whose radio buttons set sortOrder;
 * applying it writes the order into the adapter and rebuilds each tab fragment with new arguments.
 * Activity results are handed to every tab fragment, and result code 104 is passed on as this
 * activity's result.
 */
package id.co.melleno.mone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtilsKt;
import app.attendance.ui.AttendanceHistoryPagerAdapter;

public class AttendanceHistoryActivity extends AppCompatActivity {
    public AttendanceHistoryPagerAdapter pagerAdapter;
    /**
     * Empty until a radio button is picked; being a field, it keeps the last choice across dialog
     * openings.
     */
    public String sortOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_history);

        Toolbar toolbar = AppUtilsKt.setupToolbar(this, R.id.toolbar_attendance_history, "Riwayat Kehadiran", false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pagerAdapter = new AttendanceHistoryPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.history_view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.history_tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_icon) {
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_sort, null);
            RadioGroup sortGroup = dialogView.findViewById(R.id.dialog_sort_group);

            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // Not cancelable, so the dialog closes only through its apply or cancel button.
            dialog.setCancelable(false);
            // 16-pixel side spacing around the view; the transparent window background lets the
            // layout's own background show.
            dialog.setView(dialogView, 16, 0, 16, 0);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

            View.OnClickListener applyClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // With no order picked, applying only closes the dialog.
                    if (!TextUtils.isEmpty(sortOrder)) {
                        pagerAdapter.sortBy = sortOrder;
                        FragmentManager fragmentManager = pagerAdapter.fragmentManager;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Detach and re-attach every tab so it reloads with the new sort order
                        for (int position = 0; position < fragmentManager.getFragments().size(); position++) {
                            // Each fragment gets fresh arguments with its index and the new sort
                            // order, replacing the ones it had, and is then detached and attached
                            // again.
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            bundle.putString("sort_by", pagerAdapter.sortBy);
                            Fragment fragment = pagerAdapter.fragments[position];
                            fragment.setArguments(bundle);
                            transaction.detach(fragment);
                            transaction.commitNow();
                            transaction.attach(fragment);
                            transaction.commitNow();
                        }
                    }
                }
            };
            View applyButton = dialogView.findViewById(R.id.history_sort_apply);
            dialogView.findViewById(R.id.history_sort_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            applyButton.setOnClickListener(applyClick);

            // Only the two sort ids change sortOrder; any other checked id leaves it as it was.
            sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.dialog_sort_desc) {
                        sortOrder = "DESC";
                    } else if (checkedId == R.id.dialog_sort_asc) {
                        sortOrder = "ASC";
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every tab fragment gets the result; the loop runs over TAB_TITLES, so the fragments
        // array must hold at least that many entries.
        for (int i = 0; i < pagerAdapter.TAB_TITLES.length; i++) {
            pagerAdapter.fragments[i].onActivityResult(requestCode, resultCode, data);
        }

        // Result code 104 is passed on as this activity's own result for the screen that opened
        // it.
        if (resultCode == 104) {
            setResult(resultCode);
        }
    }
}
