/*
 * Shows the names of the employee's spouse and up to three children from the relationships in the
 * cached user profile. loadFamily fills the text fields and runs again when the family edit
 * screen, opened from the menu with request code 0, returns 444. It then passes 444 on to this
 * screen's caller.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.TokenManager;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;

import id.co.melleno.mone.api.model.UserProfile;

import java.util.List;
import java.util.Map;

public class InfoPersonalFamilyActivity extends AppCompatActivity {
    /**
     * Kept as a field so loadFamily can read the profile again on each reload.
     */
    public DataStore session;

    public TextView coupleNameText,
             child1NameText,
             child2NameText,
             child3NameText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_personal_family);


        AppUtilsKt.setupToolbar(this, R.id.toolbar_info_personal_family, "Informasi keluarga", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TokenManager apiManager = new TokenManager(this);
        session = apiManager.prefs;


        coupleNameText = findViewById(R.id.personal_info_couple);
        child1NameText = findViewById(R.id.personal_info_child1);
        child2NameText = findViewById(R.id.personal_info_child2);
        child3NameText = findViewById(R.id.personal_info_child3);


        loadFamily();
    }


    public final void loadFamily() {
        // The profile is read from the session on every call, so a reload shows whatever is stored
        // at that moment.
        UserProfile profile = session.read("user_profile", UserProfile.class);
        if (profile == null || profile.getEmployee() == null) {
            this.finish();
            return;
        }

        List<Map<String, Object>> familiesList = profile.getEmployee().getRelationships();
        if (familiesList != null) {
            // Entries are matched on their "relationship" value: "couple", "child1", "child2" or
            // "child3". Other values are ignored, and a later entry with the same value overwrites
            // an earlier one. A field with no matching entry keeps its current text, even after a
            // reload.
            for (Map<String, Object> fam : familiesList) {
                // A "name" that is not a String throws ClassCastException here; the catch skips
                // only that entry and the loop goes on.
                try {
                    if ("couple".equals(fam.get("relationship"))) {
                        coupleNameText.setText((String)fam.get("name"));
                    }
                    else if ("child1".equals(fam.get("relationship"))) {
                        child1NameText.setText((String)fam.get("name"));
                    }
                    else if ("child2".equals(fam.get("relationship"))) {
                        child2NameText.setText((String)fam.get("name"));
                    }
                    else if ("child3".equals(fam.get("relationship"))) {
                        child3NameText.setText((String)fam.get("name"));
                    }
                } catch (Exception e) {
                    ;
                }
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the family edit screen's result 444 triggers a reload, and the same code is passed
        // on as this screen's result.
        if (requestCode == 0 && resultCode == 444) {
            loadFamily();
            setResult(444, data);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item opens the family edit screen with request code 0, whatever its
        // id.
        Intent intent = new Intent(this, InfoFamilyEditActivity.class);
        this.startActivityForResult(intent, 0);

        return true;
    }
}
