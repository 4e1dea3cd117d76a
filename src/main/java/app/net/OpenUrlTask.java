/*
 * Runnable that asks the activity instance to open a URL through an ACTION_VIEW intent.
 */
package app.net;

import android.content.Intent;
import android.net.Uri;

import dk.torlatro.android.PMActivity;

final class OpenUrlTask implements Runnable
{
    private String url;

    OpenUrlTask(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        PMActivity.instance.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

    }
}
