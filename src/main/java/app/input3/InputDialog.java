/*
 * Shows a text-entry dialog on the UI thread and lets another thread poll for the answer through
 * volatile statics. A caller starts it with showInputDialog, waits until isDialogAnswered is true,
 * reads getResult (1 for Ok, 0 for Cancel) and getInputText, then calls closeDialog to clear the
 * answered flag before the next dialog.
 */
package app.input3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import dk.torlatro.android.PMActivity;

public final class InputDialog {
    /**
     * Starts at -1 and is not reset by closeDialog, so it keeps the last answer.
     */
    static volatile int result = -1;
    static volatile String inputText;
    static volatile boolean dialogAnswered;

    public static int getResult() {
        return result;
    }

    public static String getInputText() {
        return inputText;
    }

    public static void showInputDialog(final String dialogTitle, final String dialogMessage) {
        PMActivity.instance.runOnUiThread(new Runnable() {
            public final void run() {
                final EditText inputView = new EditText(PMActivity.instance);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PMActivity.instance)
                        .setMessage(dialogMessage)
                        .setView(inputView);

                // A null or empty title leaves the dialog without a title.
                if ((dialogTitle != null) && !dialogTitle.equals("")) {
                    dialogBuilder.setTitle(dialogTitle);
                }

                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int whichButton) {
                        InputDialog.inputText = inputView.getText().toString();
                        InputDialog.result = 1;
                        // Set last: all three fields are volatile, so a thread that sees this flag
                        // true also sees the text and result written above.
                        InputDialog.dialogAnswered = true;
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel leaves inputText as it was after any earlier answer.
                        InputDialog.result = 0;
                        InputDialog.dialogAnswered = true;
                    }
                }).show();
            }
        });
    }

    public static void closeDialog(boolean reset) {
        dialogAnswered = false;
    }

    public static boolean isDialogAnswered() {
        return dialogAnswered;
    }
}
