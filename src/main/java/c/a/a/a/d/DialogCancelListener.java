/*
 * Negative-button handler of the input dialog: it sets TextDialog.result to 0 and marks the dialog
 * answered, leaving resultText as it was.
 */
package c.a.a.a.d;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
   final DialogTask owner;

   DialogCancelListener(DialogTask task) {
      this.owner = task;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      TextDialog.result = 0;
      TextDialog.dialogAnswered = true;
   }
}
