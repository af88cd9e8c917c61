/*
 * Robolectric tests for the native-facing dialogs. They cover AlertViewController alerts with
 * optional text input and cancellation by id, the crash report dialog, and DatePickerController's
 * round trip through DatePickerActivity, each checked by the calls that reach the game.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import es.fentavex.DragonCity.DragonCity;
import es.fentavex.hydra.util.DatePickerActivity;
import es.fentavex.hydra.util.DatePickerController;
import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ActivityController<DragonCity> game;

    @Before
    public void setUp() {
        NativeGame.reset();
        game = Robolectric.buildActivity(DragonCity.class).setup();
    }

    private static AlertDialog shownDialog() {
        // Idling the main looper runs the posted show before the latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // The click's callbacks may post work, so the looper is idled after the click as well.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertAnswersReachTheGameWithTheTypedText() {
        // The arguments are title, message, positive label, negative label, text input, an int
        // left at 0, and the request id that is echoed back.
        AlertViewController.instance.show("Name", "Name your dragon", "", "Cancel", true, 0, 11);
        AlertDialog dialog = shownDialog();
        // An empty positive label falls back to Ok.
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((EditText) shadowOf(dialog).getView()).setText("Sparky");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        AlertViewController.instance.show("Quit", "Leave?", "Yes", "No", false, 0, 12);
        // A negative answer reports false, an empty text and its own id.
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals("[AlertViewController.showFinish(true, Sparky, 11), AlertViewController.showFinish(false, , 12)]",
                NativeGame.calls("AlertViewController.showFinish").toString());
    }

    @Test
    public void alertWithoutNegativeHasOneButtonAndCancelClosesIt() {
        AlertViewController.instance.show("Info", "Saved", "Fine", "", false, 0, 13);
        AlertDialog dialog = shownDialog();
        // With an empty negative label the negative button is hidden.
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back does not close this alert; only cancel with its id does, and neither one sends
        // showFinish.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        AlertViewController.instance.cancel(13);
        assertTrue(!dialog.isShowing());
        assertTrue(NativeGame.calls("AlertViewController.showFinish").isEmpty());
    }

    @Test
    public void crashReportDialogSendsOrDeletes() {
        // A second reset removes the setup calls, because this test compares the full call list.
        NativeGame.reset();
        SPAlertDialog report = new SPAlertDialog(game.get());
        report.setTitle("Crash");
        report.setMessage("Send the report?");
        // run shows the dialog: the positive button sends the crash, the negative deletes it, and
        // a second run shows the dialog again.
        report.run();
        AlertDialog dialog = shownDialog();
        assertEquals("Send the report?", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        report.run();
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[SPAlertDialog.sendCrash(), SPAlertDialog.deleteCrash()]", NativeGame.calls().toString());
    }

    @Test
    public void pickedDateReachesTheGameAndCancelSendsNothing() {
        // Times travel as whole seconds since the epoch, in the default time zone that
        // GregorianCalendar uses.
        long start = new GregorianCalendar(2026, Calendar.JANUARY, 5, 10, 30).getTimeInMillis() / 1000;
        DatePickerController.show(start, 77);
        // show starts DatePickerActivity for a result from the game activity, and the same intent
        // is reused below to deliver that result.
        Intent request = shadowOf(game.get()).getNextStartedActivityForResult().intent;

        DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, request).setup().get();
        AlertDialog dialog = shownDialog();
        DatePicker date = dialog.findViewById(R.id.date_picker);
        // The picker opens on the day of the passed start time.
        assertEquals(5, date.getDayOfMonth());
        // Only the date and the hour change, so the expected result keeps the original 30 minutes.
        date.updateDate(2026, Calendar.JULY, 20);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(18);
        dialog.findViewById(R.id.date_time_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The game receives the picker's OK result and must report the picked seconds together
        // with request id 77.
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        long picked = new GregorianCalendar(2026, Calendar.JULY, 20, 18, 30).getTimeInMillis() / 1000;
        assertEquals("[DatePickerController.onDatePickerResult(" + picked + ", 77)]",
                NativeGame.calls("DatePickerController.onDatePickerResult").toString());

        // A cancelled result must add no call.
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, NativeGame.calls("DatePickerController.onDatePickerResult").size());
    }
}
