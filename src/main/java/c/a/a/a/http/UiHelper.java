/*
 * Opens a URL in a viewer from any thread by posting OpenUrlTask to the UI thread.
 */
package c.a.a.a.http;

import dk.torlatro.android.PMActivity;

public final class UiHelper
{
    public static final void openUrlOnUiThread(String url)
    {
        PMActivity.instance.runOnUiThread(new OpenUrlTask(url));
    }
}
