/*
 * Profile source keyed by the device id. getRecord returns a task whose DeviceIdStep looks the id
 * up, and the source counts as active only once that id is set; until then getKey returns null.
 */
package app.sync.device;

import app.profile.ProfileSource;
import app.task.Task;
import app.task.TaskQueue;

public final class DeviceRecord implements ProfileSource
{
    public  String deviceId;
    public  TaskQueue results;

    public DeviceRecord ()
    {
        results = new TaskQueue();
        deviceId = null;
    }

    public final Task getRecord ()
    {
        Task host = new Task ();

        // add the queue listener
        host.setListener(results);

        // resolve the device id
        host.setListener(new DeviceIdStep(this, true));

        return host;
    }

    public final boolean isActive ()
    {
        return deviceId != null;
    }

    public final String getKey ()
    {
        return isActive () ? deviceId : null;
    }
}
