/*
 * Opens a URL in another app by posting an OpenUrlTask to the UI thread.
 */
package app.net.http;

import dk.torlatro.android.PMActivity;

public final class UrlLauncher {

	public static void openUrl(String url) {
		PMActivity.instance.runOnUiThread(new OpenUrlTask(url));
	}
}
