package c.a.a.a.d;

import android.app.AlertDialog;
import android.widget.EditText;

import dk.torlatro.android.PMActivity;

/**
 * Builds the input dialog. It must run on the UI thread, which TextDialog.show arranges. The title
 * is set only when non-null and not empty.
 */
final class DialogTask implements Runnable {
   final String message;
   final String title;

   DialogTask(String message, String title) {
      this.message = message;
      this.title = title;
   }

   @Override
   final public void run() {
      EditText text = new EditText(PMActivity.instance);
      AlertDialog.Builder builder = (new AlertDialog.Builder(PMActivity.instance)).setMessage(this.message).setView(text);
      if(this.title != null && !this.title.isEmpty()) {
         builder.setTitle(this.title);
      }

      builder.setPositiveButton("Ok", new DialogOkListener(this, text)).setNegativeButton("Cancel", new DialogCancelListener(this)).show();
   }

}
