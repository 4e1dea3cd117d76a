/*
 * Shows a text-entry dialog on the UI thread and hands the answer back through volatile fields,
 * which another thread polls. A caller runs showPrompt, polls isPromptAnswered, then reads
 * getPromptResultCode and getPromptText. The result code is 1 for Ok, 0 for Cancel and -1 before
 * any answer. The caller then calls closePrompt to clear the answered flag before the next prompt.
 */
package app.input;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import dk.torlatro.android.PMActivity;

public final class TextPrompt {
	static volatile boolean promptAnswered;
	static volatile int promptResultCode = -1;

	static volatile String promptText;

	public static int getPromptResultCode() {
		return promptResultCode;
	}

	public static String getPromptText() {
		return promptText;
	}

	public static void showPrompt(final String title, final String text) {
		PMActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				final EditText input = new EditText(PMActivity.instance);
				final AlertDialog.Builder alert = new AlertDialog.Builder(PMActivity.instance).setMessage(text).setView(input);
				if (title != null && !title.isEmpty())
					alert.setTitle(title);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialog, final int which) {
						promptText = input.getText().toString();
						promptResultCode = 1;
						// Either button sets promptAnswered.
						promptAnswered = true;
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialog, final int which) {
						// Cancel leaves promptText unchanged, so it still holds the text from an
						// earlier Ok.
						promptResultCode = 0;
						promptAnswered = true;
					}
				}).show();
			}
		});
	}

	public static void closePrompt(final boolean result) {
		promptAnswered = false;
	}

	public static boolean isPromptAnswered() {
		return promptAnswered;
	}
}
