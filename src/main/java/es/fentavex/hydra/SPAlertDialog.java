/*
 * Shows a Yes/No alert dialog whose buttons hand off to native code: Yes calls sendCrash and No
 * calls deleteCrash. The title and message must be set through the setters before run builds the
 * dialog from them. As a Runnable it can be posted to the UI thread, where Android requires
 * dialogs to be shown.
 */
package es.fentavex.hydra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SPAlertDialog implements Runnable{
    
    private Context     _context;
    private String      _title;
    private String      _message;
    
    public SPAlertDialog(Context context){
        _context = context;
    }
    
    @Override
    public void run() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_context);
        alertBuilder.setTitle(_title);
        alertBuilder.setMessage(_message);

        alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                sendCrash();
            }
        });
        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                deleteCrash();
            }
        });

        AlertDialog alert = alertBuilder.create();
        // Touching outside cannot dismiss the dialog, but the back key still can, and that path
        // calls neither native method.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }
    
    public void setTitle(String title){
        _title = title;
    }
    
    public void setMessage(String message){
        _message = message;
    }
    
    /**
     * Implemented natively and called from the click listeners on the thread that delivers the
     * click.
     */
    private native void sendCrash();
    private native void deleteCrash();

}
