/*
 * Robolectric test of the backup flow: a request made through BackupTestBridge is timestamped, and
 * the flags it exposes change only after BackupTestAgent runs its backup.
 */
package es.fentavex.DragonCity.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.fentavex.DragonCity.DragonCity;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Test
    public void requestedBackupIsRecordedByTheAgent() {
        Robolectric.buildActivity(DragonCity.class).setup();
        long before = System.currentTimeMillis();
        // Before the agent runs, the active check is unset and the done time stays zero.
        assertEquals(1, BackupTestBridge.requestBackup());
        assertTrue(BackupTestBridge.getBackupRequestTime() >= before);
        assertFalse(BackupTestBridge.isbackupActiveChecked());
        assertEquals(0, BackupTestBridge.getBackupDoneTime());

        // Running onBackup with null arguments is enough to set the active check and to record a
        // done time no earlier than the request.
        Robolectric.buildBackupAgent(BackupTestAgent.class).create().get().onBackup(null, null, null);

        assertTrue(BackupTestBridge.isbackupActiveChecked());
        assertTrue(BackupTestBridge.getBackupDoneTime() >= BackupTestBridge.getBackupRequestTime());
    }
}
