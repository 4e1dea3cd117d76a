/*
 * Runnable that starts an ACTION_VIEW intent for a stored URL through the shared activity
 * instance, so the system picks a viewer.
 */
package c.a.a.a.http;

import android.content.Intent;
import android.net.Uri;

import dk.torlatro.android.PMActivity;

final class OpenUrlTask implements Runnable
{
    private String url_;
    OpenUrlTask( String url )
    {
        url_= url;
    }

    @Override
    public final void run()
    {
        PMActivity.instance.startActivity(new android.content.Intent(Intent.ACTION_VIEW, Uri.parse(url_)));
    }
}
