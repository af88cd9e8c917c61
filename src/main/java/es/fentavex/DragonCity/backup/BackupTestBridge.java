/*
 * Static helpers that let callers ask the platform backup service for a backup or restore, and
 * read back the markers kept in the package-named preferences file. setContext must run first,
 * because every other method uses sContext or sBackupManager. requestBackup stores the request
 * time. The agent's onBackup later stores the done flag and time. Comparing getBackupRequestTime
 * with getBackupDoneTime therefore shows whether a requested backup has run yet.
 */
package es.fentavex.DragonCity.backup;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class BackupTestBridge {

    private static Context sContext;
    private static BackupManager sBackupManager;

    public static void setContext(Context c) {
        sContext = c;

        sBackupManager = new BackupManager(sContext);
    }

    public static int requestRestore() {
        RestoreObserver observer = new RestoreObserver() {
            @Override
            public void restoreStarting(int numPackages) {
                super.restoreStarting(numPackages);
                Log.d("Backup", "Starting restore");
            }

            @Override
            public void restoreFinished(int error) {
                super.restoreFinished(error);
                Log.d("Backup", "Restore finished " + error);
            }
        };

        // The returned status comes straight from the platform; the observer only logs progress.
        int result = sBackupManager.requestRestore(observer);
        Log.d("Backup", "Restore request " + result);
        return result;
    }

    public static int requestBackup() {
        // This only schedules a backup for later, so the method cannot report its outcome and
        // always returns 1.
        sBackupManager.dataChanged();

        final SharedPreferences prefs = sContext.getSharedPreferences(sContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("AndroidBackupRequestTime", System.currentTimeMillis());
        editor.commit();

        return 1;
    }

    public static boolean isbackupActiveChecked() {
        final SharedPreferences prefs = sContext.getSharedPreferences(sContext.getPackageName(), Context.MODE_PRIVATE);

        return prefs.getBoolean("AndroidBackupActive", false);
    }

    public static long getBackupDoneTime() {
        final SharedPreferences prefs = sContext.getSharedPreferences(sContext.getPackageName(), Context.MODE_PRIVATE);
        // A result of 0 means onBackup has never recorded a backup.
        return prefs.getLong("AndroidBackupDoneTime", 0);
    }

    public static long getBackupRequestTime() {
        final SharedPreferences prefs = sContext.getSharedPreferences(sContext.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong("AndroidBackupRequestTime", 0);
    }
}
