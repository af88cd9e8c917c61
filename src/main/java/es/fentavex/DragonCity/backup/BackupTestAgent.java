/*
 * Records that the platform backup service really called this agent, by saving a flag and the
 * current time in the preferences file named after the package. The backup data stream and restore
 * are left untouched.
 */
package es.fentavex.DragonCity.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

public class BackupTestAgent extends BackupAgent{

    public BackupTestAgent(){
        super();
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) {
        // This is the same package-named file BackupTestBridge reads, so the values set here show
        // up in its getters.
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("AndroidBackupActive", true);
        editor.putLong("AndroidBackupDoneTime", System.currentTimeMillis());
        // commit writes synchronously, so the markers are stored before onBackup returns.
        editor.commit();
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) {
        // It does nothing for now
    }

}
