/*
 * Edits the names of a spouse and up to three children, kept as relationship entries on the cached
 * user profile, then sends the whole employee record to the server. onCreate loads the profile
 * saved under "user_profile" and wires a live format check to each of the four name fields. It
 * then fills the fields from entries keyed "couple", "child1", "child2" and "child3", and appends
 * an empty entry for any of these that is absent. Choosing a menu item repeats the format check,
 * copies the field text into the matching entries and enqueues the update, whose reply goes to
 * InfoFamilyCallback.
 */
package id.co.melleno.mone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.InfoFamilyCallback;
import app.attendance.SimpleTextWatcher;
import app.network.TokenManager;
import app.network.api.ProfileApi;
import app.network.storage.DataStore;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class InfoFamilyEditActivity extends AppCompatActivity {

	// UI compoent
	public EditText coupleName, child1Name, child2Name, child3Name;
	public TextView coupleError, child1Error, child2Error, child3Error;

	/**
	 * Profile read from storage in onCreate; its employee record supplies the initial names and is
	 * the object sent on save.
	 */
	public UserProfile userProfile;
	public ProfileApi apiService;
	/**
	 * Shown while the update is being sent; whether it is showing also decides whether
	 * onOptionsItemSelected sends another request.
	 */
	public ProgressDialog loadingDialog;
	public TokenManager apiManager;
	public DataStore preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_family_edit);
		AppUtilsKt.setupToolbar(this, R.id.toolbar_info_family_edit, "Ubah informasi keluarga", false)
			.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		loadingDialog = new ProgressDialog(this);
		apiManager = new TokenManager(this);
		preferences = apiManager.prefs;
		// The preference store and the API client are both taken from the same TokenManager
		// instance.
		apiService = apiManager.retrofit.create(ProfileApi.class);
		userProfile = preferences.read("user_profile", UserProfile.class);
		// Without a stored profile or employee record there is nothing to edit, so the screen
		// closes before any view is looked up; the return keeps the rest of onCreate from running
		// after finish().
		if (userProfile == null || userProfile.getEmployee() == null) {
			finish();
			return;
		}
		coupleName = findViewById(R.id.form_info_couple);
		child1Name = findViewById(R.id.form_info_child1);
		child2Name = findViewById(R.id.form_info_child2);
		child3Name = findViewById(R.id.form_info_child3);
		coupleError = findViewById(R.id.form_info_error_couple);
		child1Error = findViewById(R.id.form_info_error_child1);
		child2Error = findViewById(R.id.form_info_error_child2);
		child3Error = findViewById(R.id.form_info_error_child3);
		// Each watcher re-validates on every edit. An empty field hides the error, and a non-empty
		// one must hold only ASCII letters, digits, horizontal whitespace, dots, apostrophes and
		// slashes. For example "J. O'Neil" passes, while "Ann-Marie" shows the error because of
		// the hyphen.
		coupleName.addTextChangedListener(new SimpleTextWatcher(coupleName) {
			@Override
			public void onTextEdited(TextView view, String text) {
				if (TextUtils.isEmpty(view.getText().toString())) {
					coupleError.setVisibility(View.GONE);
				}
				else if (!Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$").matcher(view.getText().toString()).matches()) {
					coupleError.setVisibility(View.VISIBLE);
					coupleError.setText("Nama pasangan sah hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
				}
				else {
					coupleError.setVisibility(View.GONE);
				}
			}
		});
		// Same check as the spouse field, reporting into the first child's error label.
		child1Name.addTextChangedListener(new SimpleTextWatcher(child1Name) {
			@Override
			public void onTextEdited(TextView view, String text) {
				if (TextUtils.isEmpty(view.getText().toString())) {
					child1Error.setVisibility(View.GONE);
				}
				else if (!Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$").matcher(view.getText().toString()).matches()) {
					child1Error.setVisibility(View.VISIBLE);
					child1Error.setText("Nama anak 1 hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
				}
				else {
					child1Error.setVisibility(View.GONE);
				}
			}
		});
		child2Name.addTextChangedListener(new SimpleTextWatcher(child2Name) {
			@Override
			public void onTextEdited(TextView view, String text) {
				if (TextUtils.isEmpty(view.getText().toString())) {
					child2Error.setVisibility(View.GONE);
				}
				else if (!Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$").matcher(view.getText().toString()).matches()) {
					child2Error.setVisibility(View.VISIBLE);
					child2Error.setText("Nama anak 2 hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
				}
				else {
					child2Error.setVisibility(View.GONE);
				}
			}
		});
		child3Name.addTextChangedListener(new SimpleTextWatcher(child3Name) {
			@Override
			public void onTextEdited(TextView view, String text) {
				if (TextUtils.isEmpty(view.getText().toString())) {
					child3Error.setVisibility(View.GONE);
				}
				else if (!Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$").matcher(view.getText().toString()).matches()) {
					child3Error.setVisibility(View.VISIBLE);
					child3Error.setText("Nama anak 3 hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
				}
				else {
					child3Error.setVisibility(View.GONE);
				}
			}
		});
		// initial data
		EmployeeData profile = userProfile.getEmployee();
		// Flags record which of the four family entries were found, so the code after the try
		// block knows which ones to append.
		boolean couple = false, child1 = false, child2 = false, child3 = false;
		try {
			List<Map<String, Object>> relationships = profile.getRelationships();
			// With no list at all, a default set of five entries is installed, each with an empty
			// name and phone number: urgent contact, spouse and three children. The loop below
			// then finds all four family keys and nothing is appended afterwards.
			if (relationships == null) {
				relationships = new ArrayList();
				Map<String, Object> rUrgent = new HashMap();
				Map<String, Object> rCouple = new HashMap();
				Map<String, Object> rChild1 = new HashMap();
				Map<String, Object> rChild2 = new HashMap();
				Map<String, Object> rChild3 = new HashMap();
				// urgent
				rUrgent.put("relationship", "urgent_contact");
				rUrgent.put("name", "");
				rUrgent.put("phone_number", "");
				// couple
				rCouple.put("relationship", "couple");
				rCouple.put("name", "");
				rCouple.put("phone_number", "");
				// child1
				rChild1.put("relationship", "child1");
				rChild1.put("name", "");
				rChild1.put("phone_number", "");
				// child2
				rChild2.put("relationship", "child2");
				rChild2.put("name", "");
				rChild2.put("phone_number", "");
				// child3
				rChild3.put("relationship", "child3");
				rChild3.put("name", "");
				rChild3.put("phone_number", "");
				relationships.add(rUrgent);
				relationships.add(rCouple);
				relationships.add(rChild1);
				relationships.add(rChild2);
				relationships.add(rChild3);
				profile.setRelationships(relationships);
			}
			for (Map<String, Object> relationship : profile.getRelationships()) {
				// Entries are matched by their "relationship" value; other kinds, such as the
				// urgent contact, are left untouched. A non-String value throws a
				// ClassCastException, which the empty catch absorbs, ending the scan at that
				// entry.
				String relation = (String) relationship.get("relationship");
				if ("couple".equals(relation)) {
					coupleName.setText((String) relationship.get("name"));
					couple = true;
				}
				else if ("child1".equals(relation)) {
					child1Name.setText((String) relationship.get("name"));
					child1 = true;
				}
				else if ("child2".equals(relation)) {
					child2Name.setText((String) relationship.get("name"));
					child2 = true;
				}
				else if ("child3".equals(relation)) {
					child3Name.setText((String) relationship.get("name"));
					child3 = true;
				}
			}
		}
		catch (Exception e) {}
		// add the entries that are still missing
		if (!couple) {
			HashMap<String, Object> relationship = new HashMap<>();
			relationship.put("relationship", "couple");
			relationship.put("name", "");
			profile.getRelationships().add(relationship);
		}
		if (!child1) {
			HashMap<String, Object> relationship = new HashMap<>();
			relationship.put("relationship", "child1");
			relationship.put("name", "");
			profile.getRelationships().add(relationship);
		}
		if (!child2) {
			HashMap<String, Object> relationship = new HashMap<>();
			relationship.put("relationship", "child2");
			relationship.put("name", "");
			profile.getRelationships().add(relationship);
		}
		if (!child3) {
			HashMap<String, Object> relationship = new HashMap<>();
			relationship.put("relationship", "child3");
			relationship.put("name", "");
			profile.getRelationships().add(relationship);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the save menu, whose selection is handled by onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item id is not checked, so any selected menu item runs this save. All errors are
		// hidden first so that only fields failing this pass show a message.
		coupleError.setVisibility(View.GONE);
		child1Error.setVisibility(View.GONE);
		child2Error.setVisibility(View.GONE);
		child3Error.setVisibility(View.GONE);
		// Every field is checked before deciding, so several errors can show at once instead of
		// stopping at the first.
		boolean success = true;
		if (!TextUtils.isEmpty(coupleName.getText().toString()) && !Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$").matcher(coupleName.getText().toString()).matches()) {
			coupleError.setVisibility(View.VISIBLE);
			coupleError.setText("Nama pasangan sah hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
			success = false;
		}
		if (!TextUtils.isEmpty(child1Name.getText().toString()) && !Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$").matcher(child1Name.getText().toString()).matches()) {
			child1Error.setVisibility(View.VISIBLE);
			child1Error.setText("Nama anak 1 hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
			success = false;
		}
		if (!TextUtils.isEmpty(child2Name.getText().toString()) && !Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$").matcher(child2Name.getText().toString()).matches()) {
			child2Error.setVisibility(View.VISIBLE);
			child2Error.setText("Nama anak 2 hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
			success = false;
		}
		if (!TextUtils.isEmpty(child3Name.getText().toString()) && !Pattern.compile("^[A-Za-z0-9\\h.\\'\\/]*$").matcher(child3Name.getText().toString()).matches()) {
			child3Error.setVisibility(View.VISIBLE);
			child3Error.setText("Nama anak 3 hanya boleh mengandung karakter petik satu ('), slash (/), titik (.), angka");
			success = false;
		}
		if (success) {
			// While the loading dialog is showing, the tap is ignored, so a second press during
			// sending does not enqueue another request.
			if (!loadingDialog.isShowing()) {
				EmployeeData profile = userProfile.getEmployee();
				try {
					List<Map<String, Object>> relationships = profile.getRelationships();
					// Repeats the onCreate default set in case the list is still null at save
					// time, so the loop below has entries to write into.
					if (relationships == null) {
						relationships = new ArrayList();
						Map<String, Object> rUrgent = new HashMap();
						Map<String, Object> rCouple = new HashMap();
						Map<String, Object> rChild1 = new HashMap();
						Map<String, Object> rChild2 = new HashMap();
						Map<String, Object> rChild3 = new HashMap();
						// urgent
						rUrgent.put("relationship", "urgent_contact");
						rUrgent.put("name", "");
						rUrgent.put("phone_number", "");
						// couple
						rCouple.put("relationship", "couple");
						rCouple.put("name", "");
						rCouple.put("phone_number", "");
						// child1
						rChild1.put("relationship", "child1");
						rChild1.put("name", "");
						rChild1.put("phone_number", "");
						// child2
						rChild2.put("relationship", "child2");
						rChild2.put("name", "");
						rChild2.put("phone_number", "");
						// child3
						rChild3.put("relationship", "child3");
						rChild3.put("name", "");
						rChild3.put("phone_number", "");
						relationships.add(rUrgent);
						relationships.add(rCouple);
						relationships.add(rChild1);
						relationships.add(rChild2);
						relationships.add(rChild3);
						profile.setRelationships(relationships);
					}
					// Writes the current field text, which may be empty, into each matching entry;
					// an empty field therefore clears the stored name instead of keeping the old
					// one.
					for (Map<String, Object> relationship : profile.getRelationships()) {
						String relation = (String) relationship.get("relationship");
						if ("couple".equals(relation)) {
							relationship.put("name", coupleName.getText().toString());
						}
						else if ("child1".equals(relation)) {
							relationship.put("name", child1Name.getText().toString());
						}
						else if ("child2".equals(relation)) {
							relationship.put("name", child2Name.getText().toString());
						}
						else if ("child3".equals(relation)) {
							relationship.put("name", child3Name.getText().toString());
						}
					}
				}
				catch (Exception e) {}
				// The dialog is shown before the call is enqueued; the whole employee record,
				// including every relationship entry, is sent for the employee's id.
				loadingDialog.showWithMessage("Mengirim data...");
				apiService.updateMember(profile.getId(), profile).enqueue(new InfoFamilyCallback(this));
			}
		}
		// Returns true so the menu event counts as handled even when validation failed or a
		// request is already in progress.
		return true;
	}
}
