/*
 * Listener that either fills a DeviceRecord's device id from DeviceIds or clears it, depending on
 * the reserve flag given at construction. A missing id fails the job with code 2, and since the id
 * stays null the record remains inactive.
 */
package app.sync.device;

import app.profile.DeviceIds;
import app.task.Task;
import app.task.TaskListener;

public final class DeviceIdStep implements TaskListener
{
    private DeviceRecord record;
    private boolean reserve;

    public DeviceIdStep (DeviceRecord record, boolean reserve)
    {
        this.record = record;
        this.reserve = reserve;
    }

    // fetch or clear the device id of the record
    public final void onFinished (Task job)
    {
        if (reserve)
        {
            record.deviceId = DeviceIds.getDeviceId();

            if (record.deviceId == null)
            {
                job.setResult (2, "Device does not have a unique id");
                return;
            }
        }
        else
        {
            record.deviceId = null;
        }
        job.markSucceeded();
    }
}
