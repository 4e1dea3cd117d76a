/*
 * Stores the device's primary id on the owning provider when enabled, which makes that provider
 * active. The task fails with code 2 when no id is available. When disabled, the id is cleared.
 */
package app.purchase.flow.local;

import app.model.DeviceIdentifier;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class DeviceIdStep implements TaskListener {
    private DeviceProvider owner;

    private boolean enabled;

    public DeviceIdStep(DeviceProvider owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void onDone(QueuedTask event) {
        if (enabled) {
            owner.deviceId = DeviceIdentifier.getPrimaryDeviceId();

            if (owner.deviceId == null) {
                event.setError(2, "Device does not have a unique id");
                // Returning here skips markReady, so the task ends with only the error set.
                return;
            }
        } else {
            owner.deviceId = null;
        }

        event.markReady();
    }
}
