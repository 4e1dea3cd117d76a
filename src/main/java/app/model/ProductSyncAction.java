/*
 * Fetches record data for each slot whose provider is not yet active and not cancelled, blocking
 * on each fetch. The item list is then rebuilt if slot 0's fetch succeeded or was not needed.
 * Otherwise that fetch's error code and message are copied to the event.
 */
package app.model;

import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class ProductSyncAction implements TaskListener {
    ProviderSlot[] slots;

    public ProductSyncAction(final ProviderSlot[] slots) {
        this.slots = slots;
    }

    @Override
    public final void onDone(QueuedTask event) {
        QueuedTask primary = null;

        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].provider.isActive() && !slots[i].cancelled) {
                QueuedTask verify = slots[i].provider.getRecordData();

                // Only slot 0's outcome decides success; failed fetches in later slots do not stop
                // the rebuild.
                if (i == 0) {
                    primary = verify;
                }

                verify.finish();
            }
        }

        boolean success = true;

        if (primary == null || primary.isReady()) {
            // Rebuild items
            PurchaseManager.rebuildItems(slots);
        } else {
            event.setError(primary.getCode(), primary.getMessage());
            success = false;
        }

        // On failure the event is left with the error set instead of being marked ready.
        if (success) {
            event.markReady();
        }
    }
}
