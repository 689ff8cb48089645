/*
 * Displays personal details from the cached user profile: name, identity and tax numbers, gender,
 * bio, and a birth date rewritten as day, month name and year. loadData reads the profile saved
 * under "user_profile" and closes the screen if it or its employee record is missing. It runs on
 * creation and again when the editor returns result code 111, which is then forwarded to this
 * screen's caller.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;

import app.attendance.DateUtils;
import app.network.TokenManager;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

public class InfoPersonalDetailActivity extends AppCompatActivity {

	// data storage
	public TokenManager appComponent;
	public DataStore preferences;

	// user data
	public UserProfile userProfile;

	// ui component
	public TextView nameText, birthDateText, genderText;
	public TextView taxNameText, taxNumberText, bioText, identityText;
	public CardView completeAlert;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_personal_detail);
    AppUtilsKt.setupToolbar(this, R.id.toolbar_info_personal_detail, "Informasi pribadi", false)
			.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		appComponent = new TokenManager(this);
		preferences = appComponent.prefs;
		nameText = findViewById(R.id.info_personal_name);
		identityText = findViewById(R.id.info_personal_ktp);
		birthDateText = findViewById(R.id.info_personal_birth_date);
		genderText = findViewById(R.id.info_personal_gender);
		taxNameText = findViewById(R.id.info_personal_tax_name);
		taxNumberText = findViewById(R.id.info_personal_tax_number);
		bioText = findViewById(R.id.info_personal_bio);
		completeAlert = findViewById(R.id.alert_complete);
		loadData();
  }

	public final void loadData() {
		userProfile = preferences.read("user_profile", UserProfile.class);
		if (userProfile == null || userProfile.getEmployee() == null) {
			finish();
			return;
		}
		EmployeeData userData = userProfile.getEmployee();
		// birth date arrives as year-month-day
		String birthDate = "";
		try {
			// For "1990-05-07" the parts are "1990", "05" and "07". One leading zero is stripped,
			// giving "5" and "7", and month 5 picks DateUtils.monthNames[4], so the text is 7,
			// that name, then 1990. An empty or malformed string, or a month outside the array,
			// throws and is caught.
			String[] yearMonthDay = TextUtils.split(userData.getBirthDate(), "-");
			String year = yearMonthDay[0];
			String month = yearMonthDay[1].replaceAll("^0", "");
			String date = yearMonthDay[2].replaceAll("^0", "");
			birthDate = date + " " + DateUtils.monthNames[Integer.parseInt(month) - 1] + " " + year;
		} catch (Exception e) {}
		nameText.setText(userProfile.getFullName());
		birthDateText.setText(birthDate);
		taxNameText.setText(userData.getTaxName());
		taxNumberText.setText(userData.getTaxNumber());
		genderText.setText(userData.getGender());
		bioText.setText(userData.getBio());
		identityText.setText(userData.getIdentityNumber());
		// The alert is shown when the record reports complete personal information and hidden
		// otherwise.
		completeAlert.setVisibility(userData.isCompletePersonalInformation() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the edit launch below; result 111 means reload and pass the same
		// data back to this screen's caller.
		if (requestCode == 0 && resultCode == 111) {
			loadData();
			setResult(111, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item opens the detail editor with the "editable" extra set to true.
		Intent intent = new Intent(this, InfoDetailEditActivity.class);
		intent.putExtra("editable", true);
		startActivityForResult(intent, 0);
		return true;
	}
}
