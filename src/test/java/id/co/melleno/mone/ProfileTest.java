/*
 * UI tests for the profile area, run against the AppRun test server: viewing and refreshing the
 * profile, editing personal, contact, family and document data, changing the avatar, and the
 * fingerprint, PIN and password settings. Most tests begin with profile(), which signs the test
 * user in and waits for Profile to show the fetched record, so later screens can read the cached
 * profile. An edit goes through the real activities: save() fires the menu item, the test waits
 * for the edit screen to finish, checks the server's JSON collections through row() and
 * relation(), then back() hands the result to the calling screen, whose display is checked.
 * Gallery and camera steps catch the intent the app starts and answer it with receiveResult.
 * Validation tests check an error text and that no PUT reached the server.
 */
package id.co.melleno.mone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

import app.network.TokenManager;
import app.util.AppUtilsKt;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Lets the app's calls end within the test, so no late reply reaches the next one. */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Sign-in address of the user whose member row is E1 and user row is U1 in the server data.
     */
    private static final String BUDI = "budi.santoso@mone.example";

    /**
     * Linear scan of a server collection that skips rows without the key and returns null when
     * nothing matches. It returns the live JsonObject, so a property the test sets on it changes
     * the server's data directly.
     */
    private static JsonObject row(String collection, String key, String value) {
        for (JsonElement e : AppRun.server.data(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /**
     * Searches member E1's "relationships" array for the entry whose "relationship" equals kind,
     * for example "child2", and returns its name, or null if there is none.
     */
    private static String relation(String kind) {
        for (JsonElement e : row("members", "id", "E1").getAsJsonArray("relationships")) {
            if (kind.equals(e.getAsJsonObject().get("relationship").getAsString())) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** Signs Budi in and opens his profile, which fetches and caches it. */
    private static ProfileActivity profile() {
        AppRun.server();
        AppRun.signIn(BUDI);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The NIK text reaching "MN-0101" is the sign the fetched profile is on screen.
        AppRun.waitUntil("the profile", () -> "MN-0101".equals(profile.nikText.getText().toString()));
        return profile;
    }

    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a real 40x30 JPEG so the app can decode it; the file is far below the 10 MB
        // limit.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Waits until the app starts an activity with the action, as the device's camera or gallery would receive it. */
    private static Intent device(String action) {
        // A one-slot array lets the lambda hand out the match. getNextStartedActivity removes each
        // intent it returns, so started activities with other actions are dropped while polling.
        final Intent[] found = new Intent[1];
        AppRun.waitUntil(action, () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && action.equals(started.getAction())) {
                found[0] = started;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks the file in the gallery the activity opened. */
    private static void pick(Activity activity, File file) {
        Intent request = device(Intent.ACTION_GET_CONTENT);
        // Answers the gallery request with RESULT_OK and a file Uri pointing at the chosen file.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Idling the main looper after the click runs the button's handler and any work it posts
     * before the next step begins.
     */
    private static void press(int which) {
        ((AlertDialog) AppRun.dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void says(Activity activity, String text) {
        // After the text appears, any open dialog is dismissed so it cannot cover the dialog of
        // the next step.
        AppRun.waitUntil(text + " in " + AppRun.screen(activity), () -> AppRun.screen(activity).contains(text));
        if (AppRun.dialog() != null) {
            AppRun.dialog().dismiss();
        }
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void back(Activity caller, Activity finished) {
        // Plays finish() returning to the caller: the finished screen's own intent stands as the
        // request, with the result code and data it set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void save(Activity activity) {
        // Calls the save item's handler directly, the same path a toolbar tap takes.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_icon));
    }

    /** J22: the profile is fetched, cached and shown; pull to refresh fetches it again. */
    @Test
    public void viewAndRefreshProfile() {
        ProfileActivity profile = profile();
        assertEquals("Budi Santoso", profile.nameText.getText().toString());
        assertEquals("Kantor Pusat Jakarta", profile.companyText.getText().toString());
        assertEquals("Staf Administrasi", profile.designationText.getText().toString());
        // The bio changes only on the server, so seeing it on screen proves the refresh fetched
        // anew instead of reading the cache.
        row("members", "id", "E1").addProperty("bio", "Staf baru");
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // starts the reload without a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(profile.refreshLayout, "mListener").onRefresh();
        AppRun.waitUntil("the fresh bio", () -> "Staf baru".equals(profile.bioText.getText().toString()));
    }

    /** J23: a gallery pick over 10 MB is refused; a gallery pick and then a camera photo become the avatar. */
    @Test
    public void changeAvatar() throws Exception {
        ProfileActivity profile = profile();
        profile.findViewById(R.id.profile_edit).performClick();
        PersonalInfoActivity info = AppRun.next(PersonalInfoActivity.class);

        // setLength makes a 12 × 1024 × 1024 = 12,582,912-byte file, above the 10 MB limit; its
        // contents do not matter because the size alone is refused.
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(12L * 1024 * 1024);
        }
        info.findViewById(R.id.personal_info_avatar_card).performClick();
        // In the avatar chooser the positive button opens the gallery and the negative one the
        // camera.
        press(AlertDialog.BUTTON_POSITIVE);
        pick(info, big);
        says(info, "Ukuran maksimal file adalah 10MB!");
        AppRun.settle();
        // After settling, no request reached the storage upload path, so the oversized file was
        // refused before any upload.
        assertFalse(AppRun.server.requests.toString().contains("storage/files"));

        info.findViewById(R.id.personal_info_avatar_card).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        File galeri = image("galeri.jpg");
        pick(info, galeri);
        // Result code 1 marks the avatar update as done; the upload's stored size must then equal
        // the file's length, so the bytes went up unchanged.
        AppRun.waitUntil("the picked avatar", () -> shadowOf(info).getResultCode() == 1);
        String picked = row("users", "id", "U1").get("avatar").getAsString();
        assertEquals(galeri.length(), row("uploads", "url", picked).get("size").getAsLong());

        info.findViewById(R.id.personal_info_avatar_card).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        // The camera path asks for a permission first, and the capture intent is started only
        // after it is granted.
        AppRun.allowPermissions(info);
        Intent capture = device(MediaStore.ACTION_IMAGE_CAPTURE);
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes the photo into the activity's photoFile, the file it expects the camera to fill.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", info.photoFile);
        // The capture result carries no data, so the app must read the photo from its own file.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The avatar differs from the gallery one only once the camera photo has been uploaded and
        // saved.
        AppRun.waitUntil("the photo avatar", () -> !picked.equals(row("users", "id", "U1").get("avatar").getAsString()));
        String avatar = row("users", "id", "U1").get("avatar").getAsString();
        // Handing the result back makes Profile show the success text and reload, after which it
        // holds the new avatar.
        back(profile, info);
        says(profile, "Data pribadi berhasil diperbarui.");
        AppRun.waitUntil("the new avatar", () -> profile.profile != null && avatar.equals(profile.profile.getAvatar()));
    }

    /** J24: personal details are edited, sent and shown after the reload. */
    @Test
    public void editPersonalDetails() {
        profile();
        InfoPersonalDetailActivity detail = Robolectric.buildActivity(InfoPersonalDetailActivity.class).setup().get();
        assertEquals("3174011203940001", detail.identityText.getText().toString());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon));
        InfoDetailEditActivity edit = AppRun.next(InfoDetailEditActivity.class);
        edit.ktpInput.setText("3174011203940099");
        edit.taxNumberInput.setText("123456789012000");
        edit.bioInput.setText("Staf keuangan");
        save(edit);
        // The screen finishes once the save completes; only then are the server's member values
        // checked.
        AppRun.waitUntil("the saved details", () -> edit.isFinishing());
        assertEquals("3174011203940099", row("members", "id", "E1").get("identity_number").getAsString());
        assertEquals("123456789012000", row("members", "id", "E1").get("tax_number").getAsString());
        // After the result returns, the detail screen reloads and shows both the new KTP number
        // and the bio, which is checked here only.
        back(detail, edit);
        assertEquals("3174011203940099", detail.identityText.getText().toString());
        assertEquals("Staf keuangan", detail.bioText.getText().toString());
    }

    /** The KTP and NPWP digit counts and the tax name. */
    @Test
    public void personalDetailRules() {
        profile();
        // Opens the edit screen directly with "editable" set, without passing through the detail
        // screen.
        Intent intent = new Intent().putExtra("editable", true);
        InfoDetailEditActivity edit = Robolectric.buildActivity(InfoDetailEditActivity.class, intent).setup().get();
        // An empty KTP gives the required-field message; the next inputs walk the checks in turn:
        // 15 KTP digits, then 14 NPWP digits, then an empty tax name.
        edit.ktpInput.setText("");
        save(edit);
        assertEquals("Nomor KTP wajib diisi", edit.ktpError.getText().toString());
        edit.ktpInput.setText("317401120394000");
        save(edit);
        assertEquals("Nomor KTP harus 16 digit", edit.ktpError.getText().toString());
        edit.ktpInput.setText("3174011203940001");
        edit.taxNumberInput.setText("12345678901200");
        save(edit);
        assertEquals("Nomor Wajib Pajak harus 15 digit", edit.taxNumberError.getText().toString());
        edit.taxNameInput.setText("");
        save(edit);
        assertEquals("Nama Wajib Pajak masih kosong", edit.taxNameError.getText().toString());
        // Once the KTP holds 16 digits its error is hidden, even while other fields still fail.
        assertEquals(View.GONE, edit.ktpError.getVisibility());
        AppRun.settle();
        // None of the refused saves sent a PUT to the server.
        assertFalse(AppRun.server.requests.toString().contains("PUT"));
    }

    /** J25: work information and shift come from the cached profile. */
    @Test
    public void viewWork() {
        profile();
        InfoPersonalWorkActivity work = Robolectric.buildActivity(InfoPersonalWorkActivity.class).setup().get();
        String screen = AppRun.screen(work);
        // Every value must come from the cached profile: email, NIK, job title, a person's name,
        // shift name and the shift's start and end times.
        for (String text : new String[] {BUDI, "MN-0101", "Staf Administrasi", "Sari Wulandari", "Reguler (9 jam)", "08:00", "17:00"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }
    }

    /** J26: contact and emergency contact are edited, sent and shown after the reload. */
    @Test
    public void editContact() {
        profile();
        InfoPersonalContactActivity contact = Robolectric.buildActivity(InfoPersonalContactActivity.class).setup().get();
        assertEquals("Siti Aminah", contact.urgentNameText.getText().toString());
        contact.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon));
        InfoContactEditActivity edit = AppRun.next(InfoContactEditActivity.class);
        edit.phoneInput.setText("0811112222");
        // A name with a dot, a space and an apostrophe is accepted, while the underscore tried in
        // contactRules is refused.
        edit.urgentNameInput.setText("Ahmad S. O'Neil");
        edit.urgentPhoneInput.setText("0813334444");
        save(edit);
        AppRun.waitUntil("the saved contact", () -> edit.isFinishing());
        assertEquals("0811112222", row("members", "id", "E1").get("phone_number").getAsString());
        assertEquals("Ahmad S. O'Neil", relation("urgent_contact"));
        back(contact, edit);
        assertEquals("0811112222", contact.phoneText.getText().toString());
        assertEquals("0813334444", contact.urgentPhoneText.getText().toString());
    }

    /** The phone prefix and length, the emergency number equal to the main one, the name characters. */
    @Test
    public void contactRules() {
        profile();
        InfoContactEditActivity edit = Robolectric.buildActivity(InfoContactEditActivity.class).setup().get();
        // The phone error updates as text is set, with no save: the prefix "07" is invalid and
        // "0812345" has 7 digits, below the minimum of 9.
        edit.phoneInput.setText("0712345678");
        assertEquals("Nomor Telepon tidak valid", edit.phoneError.getText().toString());
        edit.phoneInput.setText("0812345");
        assertEquals("Nomor Telepon minimal 9 digit dan maksimal 13 digit", edit.phoneError.getText().toString());
        // A 14-digit number is over the maximum of 13 and is refused on save.
        edit.phoneInput.setText("08123456789012");
        save(edit);
        assertEquals("Nomor Telepon minimal 9 digit dan maksimal 13 digit", edit.phoneError.getText().toString());
        // This number equals the stored emergency number, so the emergency field reports the clash
        // instead of the phone field.
        edit.phoneInput.setText("081298765432");
        save(edit);
        assertEquals("Nomor Kontak Darurat tidak boleh sama dengan nomor telepon utama", edit.urgentPhoneError.getText().toString());
        edit.urgentNameInput.setText("Siti_Aminah");
        save(edit);
        assertTrue(edit.urgentNameError.getText().toString().startsWith("Nama Kontak Darurat hanya boleh"));
        assertEquals(View.VISIBLE, edit.urgentNameError.getVisibility());
        AppRun.settle();
        assertFalse(AppRun.server.requests.toString().contains("PUT"));
    }

    /** J27: family names are edited, checked, sent and shown after the reload. */
    @Test
    public void editFamily() {
        profile();
        InfoPersonalFamilyActivity family = Robolectric.buildActivity(InfoPersonalFamilyActivity.class).setup().get();
        family.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon));
        InfoFamilyEditActivity edit = AppRun.next(InfoFamilyEditActivity.class);
        // The "#" makes the save fail before any request; after settling, the server has seen no
        // PUT.
        edit.child2Name.setText("Dewi #2");
        save(edit);
        assertTrue(edit.child2Error.getText().toString().startsWith("Nama anak 2 hanya boleh"));
        AppRun.settle();
        assertFalse(AppRun.server.requests.toString().contains("PUT"));
        edit.child2Name.setText("Dewi Santoso");
        save(edit);
        AppRun.waitUntil("the saved family", () -> edit.isFinishing());
        assertEquals("Dewi Santoso", relation("child2"));
        // The first child's name is unchanged, so only the edited relation was rewritten.
        assertEquals("Raka Santoso", relation("child1"));
        back(family, edit);
        assertTrue(AppRun.screen(family).contains("Dewi Santoso"));
    }

    /** J28: a new Buku Nikah is uploaded, the KTP replaced and the NPWP removed; the view shows the result and Profile learns of it. */
    @Test
    public void editDocuments() throws Exception {
        ProfileActivity profile = profile();
        profile.findViewById(R.id.profile_edit).performClick();
        PersonalInfoActivity info = AppRun.next(PersonalInfoActivity.class);
        info.findViewById(R.id.personal_info_doc_btn).performClick();
        InfoPersonalDocumentActivity view = AppRun.next(InfoPersonalDocumentActivity.class);
        // Waits until the documents have loaded, judged by the photo; the marriage book starts
        // absent.
        AppRun.waitUntil("the documents", () -> view.photoDocument != null);
        assertNull(view.marriageDocument);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon));
        InfoDocumentEditActivity edit = AppRun.next(InfoDocumentEditActivity.class);
        AppRun.waitUntil("the documents to edit", () -> !edit.loadingDialog.isShowing());

        // With no document there yet, the layout opens the chooser directly; in this chooser the
        // negative button leads to the gallery, the reverse of the avatar chooser.
        edit.marriageEditLayout.performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        pick(edit, image("nikah.jpg"));

        // An existing KTP opens a preview screen first; its edit item leads to the chooser, and
        // back() returns the new file to the edit screen.
        edit.ktpEditLayout.performClick();
        ImagePreviewActivity ktp = AppRun.next(ImagePreviewActivity.class);
        ktp.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon_white));
        press(AlertDialog.BUTTON_NEGATIVE);
        pick(ktp, image("ktp-baru.jpg"));
        back(edit, ktp);

        edit.npwpEditLayout.performClick();
        ImagePreviewActivity npwp = AppRun.next(ImagePreviewActivity.class);
        // The delete item asks for confirmation, and the negative button, labelled "Hapus",
        // deletes; afterwards the edit screen's NPWP data is null.
        npwp.onOptionsItemSelected(new RoboMenuItem(R.id.delete_icon_white));
        assertEquals("Hapus", ((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        back(edit, npwp);
        assertNull(edit.npwpData);

        save(edit);
        AppRun.waitUntil("the uploads", () -> edit.isFinishing());
        // Result code 555 tells the document view that something changed. The server now has a
        // marriage-book attachment, no NPWP one, and a KTP URL other than the old ktp.png.
        assertEquals(555, shadowOf(edit).getResultCode());
        assertNotNull(row("attachments", "tag", "E1_buku_nikah"));
        assertNull(AppRun.server.requests.toString(), row("attachments", "tag", "E1_npwp"));
        assertFalse(row("attachments", "tag", "E1_ktp").get("url").getAsString().endsWith("ktp.png"));
        // Results travel back step by step through view, info and profile, each reloading, until
        // Profile shows the success text.
        back(view, edit);
        AppRun.waitUntil("the new document shown", () -> view.marriageDocument != null && view.npwpDocument == null);
        back(info, view);
        back(profile, info);
        says(profile, "Data pribadi berhasil diperbarui.");
    }

    /** A photo upload that the server refuses still ends the save; with the server gone, each loading dialog closes. */
    @Test
    public void failedCallsCloseTheLoadingDialogs() throws Exception {
        profile();
        InfoDocumentEditActivity edit = Robolectric.buildActivity(InfoDocumentEditActivity.class).setup().get();
        AppRun.waitUntil("the documents to edit", () -> !edit.loadingDialog.isShowing());
        edit.photoEditLayout.performClick();
        ImagePreviewActivity photo = AppRun.next(ImagePreviewActivity.class);
        photo.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon_white));
        press(AlertDialog.BUTTON_NEGATIVE);
        pick(photo, image("foto-baru.jpg"));
        back(edit, photo);
        // With expired tokens the server refuses the upload, yet the save must still finish and
        // close its loading dialog.
        AppRun.server.expireTokens();
        save(edit);
        AppRun.waitUntil("the end of the save", () -> edit.isFinishing() && !edit.loadingDialog.isShowing());

        // With the server stopped, each screen's load or upload fails, and each one's dialog must
        // still close.
        AppRun.server.stop();
        InfoDocumentEditActivity offline = Robolectric.buildActivity(InfoDocumentEditActivity.class).setup().get();
        AppRun.waitUntil("the edit screen's dialog to close", () -> !offline.loadingDialog.isShowing());
        InfoPersonalDocumentActivity view = Robolectric.buildActivity(InfoPersonalDocumentActivity.class).setup().get();
        AppRun.waitUntil("the view's dialog to close", () -> !view.progressDialog.isShowing());
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.personal_info_avatar_card).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        pick(info, image("avatar.jpg"));
        AppRun.waitUntil("the avatar dialog to close", () -> !info.loadingDialog.isShowing());
    }

    /** J29: the fingerprint switch is stored. */
    @Test
    public void fingerprintSwitch() {
        AppRun.server();
        AppRun.signIn(BUDI);
        TokenManager tokens = new TokenManager(RuntimeEnvironment.getApplication());
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        assertEquals(View.VISIBLE, security.fingerWrap.getVisibility());
        assertTrue(security.fingerSwitch.isChecked());
        security.fingerSwitch.performClick();
        // Each read uses the opposite value as its default, so a missing key fails the check
        // instead of passing it.
        assertFalse(tokens.prefs.prefs.getBoolean("fingerprint", true));
        security.fingerSwitch.performClick();
        assertTrue(tokens.prefs.prefs.getBoolean("fingerprint", false));
    }

    /** J30: a PIN created from Security is the one attendance reads; changing it needs the old one. */
    @Test
    public void createAndChangePin() {
        // Starts from the attendance tests' setup so the same user can clock in later in this
        // test.
        AttendanceTest.start(AttendanceTest.soon());
        TokenManager tokens = new TokenManager(RuntimeEnvironment.getApplication());
        // Removes the stored PIN and turns the fingerprint option off.
        tokens.prefs.prefs.edit().remove("pin").putBoolean("fingerprint", false).commit();
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(R.id.security_pin_button).performClick();
        PinSetupActivity pin = AppRun.next(PinSetupActivity.class);
        assertTrue(AppRun.screen(pin).contains("Buat PIN Baru"));
        type(pin, R.id.new_pin, "123456");
        type(pin, R.id.new_pin2, "123456");
        pin.saveButton.performClick();
        // Result code 241 is what PinSetup returns after creating a PIN.
        assertEquals(241, shadowOf(pin).getResultCode());
        back(security, pin);
        says(security, "PIN telah berhasil diperbarui.");
        // The default contains the digits, so a missing key also fails; a stored value passes only
        // if it does not hold the PIN in plain text.
        assertFalse(tokens.prefs.prefs.getString("pin", "123456").contains("123456"));
        // Clocking in at the B1 location asks for the PIN, and the newly created one is accepted.
        AttendanceActivity attendance = AttendanceTest.open(AttendanceTest.B1[0], AttendanceTest.B1[1], false);
        attendance.clockInButton.performClick();
        AttendanceTest.locate(attendance, AttendanceTest.B1[0], AttendanceTest.B1[1], false);
        AttendanceTest.typePin(attendance, "123456");
        says(attendance, "Input PIN sukses.");
        assertFalse(attendance.pinDialog.isShowing());

        // A PIN that an older version kept in plain text is still the old PIN, and is kept hashed from then on.
        tokens.prefs.prefs.edit().putString("pin", "123456").commit();
        PinSetupActivity change = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
        // Just opening the PIN screen has already rewritten the plain PIN into its hashed form.
        assertFalse(tokens.prefs.prefs.getString("pin", "123456").contains("123456"));
        assertTrue(AppRun.screen(change).contains("Ganti PIN"));
        // Each press meets the first failing check in turn: old PIN empty, old PIN of 5 digits,
        // wrong old PIN, new PIN empty, confirmation empty, 5-digit new PIN, confirmation
        // different.
        change.saveButton.performClick();
        says(change, "Silahkan isi PIN lama");
        type(change, R.id.old_pin, "12345");
        change.saveButton.performClick();
        says(change, "PIN Harus terdiri dari 6 digit");
        type(change, R.id.old_pin, "654321");
        change.saveButton.performClick();
        says(change, "PIN lama salah silahkan hubungi admin");
        type(change, R.id.old_pin, "123456");
        change.saveButton.performClick();
        says(change, "Silahkan isi PIN baru");
        type(change, R.id.new_pin, "11111");
        change.saveButton.performClick();
        says(change, "Konfirmasi PIN baru masih kosong");
        type(change, R.id.new_pin2, "11111");
        change.saveButton.performClick();
        says(change, "PIN Harus terdiri dari 6 digit");
        type(change, R.id.new_pin, "111111");
        type(change, R.id.new_pin2, "111112");
        change.saveButton.performClick();
        says(change, "Konformasi PIN Baru tidak sama");
        type(change, R.id.new_pin2, "111111");
        change.saveButton.performClick();
        String stored = tokens.prefs.prefs.getString("pin", "111111");
        assertFalse(stored.contains("111111"));
        // pinMatches checks the stored hash against the plain PIN, proving the new PIN was saved.
        assertTrue(AppUtilsKt.pinMatches(stored, "111111"));
    }

    /** J31: the password rules, a wrong old password, and a change the server takes. */
    @Test
    public void changePassword() {
        profile();
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(R.id.security_password_button).performClick();
        PasswordChangeActivity change = AppRun.next(PasswordChangeActivity.class);
        // Each row holds old, new and repeated password and the expected message; the checks fire
        // in this order, and none of them sends a PUT.
        String[][] cases = {
            {"Budi12345", "", "", "Kata sandi baru tidak boleh kosong"},
            {"Budi12345", "Baru1234", "", "Ulangi kata sandi baru"},
            {"Budi12345", "Baru123", "Baru123", "Kata sandi minimal 8 karakter terdiri dari alfa numerik"},
            {"Budi12345", "Baru1234", "Baru4321", "Pengulangan Kata sandi baru tidak sama"},
            {"Budi12345", "Budi12345", "Budi12345", "Kata sandi baru tidak boleh sama dengan kata sandi lama"},
        };
        for (String[] c : cases) {
            type(change, R.id.change_old_password, c[0]);
            type(change, R.id.change_new_password, c[1]);
            type(change, R.id.change_repeat_password, c[2]);
            change.submitButton.performClick();
            says(change, c[3]);
        }
        assertFalse(AppRun.server.requests.toString().contains("PUT"));

        // A wrong old password passes the local checks and reaches the server, which refuses it;
        // the submit button is enabled again once the reply arrives.
        type(change, R.id.change_old_password, "Salah12345");
        type(change, R.id.change_new_password, "Baru1234");
        type(change, R.id.change_repeat_password, "Baru1234");
        change.submitButton.performClick();
        AppRun.waitUntil("the refusal", () -> change.submitButton.isEnabled());
        says(change, "Kata sandi lama salah");
        assertEquals("Budi12345", row("users", "id", "U1").get("password").getAsString());

        // Only the old password changes; the new and repeated fields keep their values from the
        // refused attempt.
        type(change, R.id.change_old_password, "Budi12345");
        change.submitButton.performClick();
        AppRun.waitUntil("the change", () -> change.isFinishing());
        assertEquals("Baru1234", row("users", "id", "U1").get("password").getAsString());
        back(security, change);
        says(security, "Kata sandi berhasil diperbarui.");
    }
}
