/*
 * Marks its task ready as soon as it runs, doing nothing else.
 */
package app.purchase.store;

import app.tasks.QueuedTask;
import app.tasks.TaskListener;

final class CompleteFlowListener implements TaskListener {
    @Override
    public final void onDone(QueuedTask event) {
        event.markReady();
    }
}
