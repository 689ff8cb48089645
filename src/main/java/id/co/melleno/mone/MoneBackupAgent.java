package id.co.melleno.mone;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the shared preferences file "secure_data", the name DataStore is given in MainActivity.
 * Rename both together.
 */
public class MoneBackupAgent extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "mone_prefs";

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                "secure_data");
        addHelper(PREFS_BACKUP_KEY, helper);
    }

}
