/*
 * Opens a URL by posting an OpenUrlTask to the activity's UI thread.
 */
package app.net;

import dk.torlatro.android.PMActivity;

public final class UrlLauncher
{
    public static void openUrl(String url) {
        PMActivity.instance.runOnUiThread(new OpenUrlTask(url));
    }
}
