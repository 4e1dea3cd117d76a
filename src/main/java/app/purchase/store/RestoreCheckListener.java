/*
 * Requests a transaction restore unless the preference flag written after a successful restore is
 * already set. It does not mark its own task ready.
 */
package app.purchase.store;

import android.content.Context;

import app.tasks.QueuedTask;
import app.tasks.TaskListener;

import dk.torlatro.android.PMActivity;

final class RestoreCheckListener implements TaskListener {
    @Override
    public final void onDone(QueuedTask event) {
        if (!PMActivity.instance.getPreferences(Context.MODE_PRIVATE).getBoolean("PMInAppStore.transActionsRestored", false)) {
            InAppStore.restoreTransactions();
        }
    }
}
