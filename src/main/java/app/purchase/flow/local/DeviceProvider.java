/*
 * Record backed by the device id: getRecordData returns a task that runs DeviceIdStep on
 * resultQueue. The provider reports itself active, and has a non-null label, only once that step
 * has set deviceId.
 */
package app.purchase.flow.local;

import app.model.Record;
import app.tasks.QueuedTask;
import app.tasks.TaskQueue;

public final class DeviceProvider implements Record {
    public TaskQueue resultQueue    = new TaskQueue();

    public String deviceId = null;

    @Override
	public final QueuedTask getRecordData() {
        QueuedTask task = new QueuedTask();
        task.setExecutor(resultQueue);
        task.setListener(new DeviceIdStep(this, true));
        return task;
    }

    @Override
    public final String getLabel() {
        return isActive() ? deviceId : null;
    }

    @Override
    public final boolean isActive() {
        return deviceId != null;
    }
}
