/*
 * Runnable that asks Android to open a URL with a VIEW intent started from the shared PMActivity
 * instance.
 */
package app.net.http;

import android.content.Intent;
import android.net.Uri;

import dk.torlatro.android.PMActivity;

final class OpenUrlTask implements Runnable {
    private String url;

    OpenUrlTask(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        PMActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }
}
