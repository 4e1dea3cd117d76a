/*
 * Positive-button handler: it copies the text of the dialog's EditText into TextDialog.resultText
 * and reports result 1.
 */
package c.a.a.a.d;

import android.content.DialogInterface;
import android.widget.EditText;

final class DialogOkListener implements DialogInterface.OnClickListener {
   final DialogTask owner;
   final EditText text;

   DialogOkListener(DialogTask task, EditText input) {
      this.owner = task;
      this.text = input;
   }

   @Override
   final public void onClick(DialogInterface dialog, int which) {
      // The text is stored before dialogAnswered turns true, so a poller that sees the volatile
      // flag also sees the text.
      TextDialog.resultText = this.text.getText().toString();
      TextDialog.result = 1;
      TextDialog.dialogAnswered = true;
   }

}
