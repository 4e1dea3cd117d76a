/*
 * Records an elapsed-time result for a highscore and runs the grant tasks of the active provider
 * slots. A result is recorded only if it is no worse than the stored one. The first grant task of
 * each active slot is started, then each is waited on. Sessions are then saved and the triggering
 * task is marked ready.
 */
package app.model;

import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class ItemGrantAction implements TaskListener {
    Highscore session;

    long timestamp;

    ProviderSlot[] slots;

    public ItemGrantAction(ProviderSlot[] slots, Highscore session, long timestamp) {
        this.session    = session;
        this.timestamp  = timestamp;
        this.slots      = slots;
    }

    @Override
    public final void onDone(QueuedTask event) {
        final Highscore session  = this.session;
        final long      time     = this.timestamp;

        // Ignore worse scores.
        if (session.submitted && ((session.rank == 0 && time < session.time) || (session.rank == 1 && time > session.time))) {
            event.markReady();
            return;
        }

        session.recordTime(this.timestamp);

        // Indexed like slots; entries stay null for slots without grants or with an inactive
        // provider, so the wait loop below skips them.
        QueuedTask[] jobs = new QueuedTask[slots.length];

        for (int i = 0; i < slots.length; i++) {
            if (slots[i].grants != null && slots[i].provider.isActive()) {
                // Create a task to award the item
                jobs[i] = slots[i].grants.getFirst();
                // Every job is started in this loop before any is awaited, so waiting on one never
                // delays starting another.
                jobs[i].start();
            }
        }

        // Finalize all queues
        for (int i = 0; i < slots.length; i++) {
            if (jobs[i] != null) {
                jobs[i].awaitReady();
            }
        }

        // Save to user store the updated data.
        PurchaseManager.saveSessions();

        // Complete the operation successfully
        event.markReady();
    }
}
