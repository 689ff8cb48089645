/*
 * Shows the phone number, address and first urgent contact from the cached user profile, and opens
 * the contact editor from the menu. loadData reads the profile saved under "user_profile" each
 * time it runs. It is called on creation and again when the editor returns result code 333, which
 * is then passed on to this screen's own caller.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.TokenManager;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import java.util.List;
import java.util.Map;

public class InfoPersonalContactActivity extends AppCompatActivity {

	// data storage
	public DataStore preferences;

	// ui component
	public TextView phoneText, addressText, urgentNameText, urgentPhoneText;
	public CardView completeAlert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_personal_contact);
		AppUtilsKt.setupToolbar(this, R.id.toolbar_info_personal_contact, "Informasi kontak", false)
			.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		TokenManager apiManager = new TokenManager(this);
		preferences = apiManager.prefs;
		phoneText = findViewById(R.id.personal_info_phone);
		addressText = findViewById(R.id.personal_info_address);
		urgentNameText = findViewById(R.id.personal_info_urgent_name);
		urgentPhoneText = findViewById(R.id.personal_info_urgent_phone);
		completeAlert = findViewById(R.id.alert_complete);
		loadData();
	}

	public final void loadData() {
		UserProfile userProfile = preferences.read("user_profile", UserProfile.class);
		// A missing profile or employee record closes the screen instead of showing empty fields.
		if (userProfile == null || userProfile.getEmployee() == null) {
			finish();
			return;
		}
		EmployeeData employee = userProfile.getEmployee();
		phoneText.setText(employee.getPhoneNumber());
		addressText.setText(employee.getAddress());
		// The alert is shown when the record reports complete contact information and hidden
		// otherwise.
		completeAlert.setVisibility(employee.isCompleteContactInformation() ? View.VISIBLE : View.GONE);
		List<Map<String, Object>> relationships = employee.getRelationships();
		// With no relationship list, the urgent-contact fields keep whatever they held before.
		if (relationships == null) {
			return;
		}
		// stop at the first urgent contact
		boolean urgent = false;
		// An error from a single entry, such as a non-String value, is logged and the scan moves
		// on to the next entry.
		for (Map<String, Object> relationship : relationships) {
			try {
				if ("urgent_contact".equals((String) relationship.get("relationship"))) {
					urgentNameText.setText((String) relationship.get("name"));
					urgentPhoneText.setText((String) relationship.get("phone_number"));
					urgent = true;
				}
			}
			catch (Exception e) {
				Log.e("HTTP_PERSONAL_CONTACT", "loadData: " + e.getMessage());
			}
			if (urgent) {
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the editor started with request code 0 that ends with 333 triggers a
		// reload; the same data is set as this screen's result so the change reaches its caller
		// too.
		if (requestCode == 0 && resultCode == 333) {
			loadData();
			setResult(333, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item opens the contact editor under request code 0.
		startActivityForResult(new Intent(this, InfoContactEditActivity.class), 0);
		return true;
	}
}
