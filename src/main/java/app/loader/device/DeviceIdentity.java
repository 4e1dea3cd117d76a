/*
 * Content source keyed by the device id: it counts as enabled only once an id is stored, and its
 * image task runs on the identity's own queue to fetch that id.
 */
package app.loader.device;

import app.loader.ContentItem;
import app.worker.Task;
import app.worker.TaskQueue;

public final class DeviceIdentity implements ContentItem
  {
    public TaskQueue tasks = new TaskQueue();
    public String deviceId = null;

    @Override
    public final Task getImage()
    {
      Task writeTask = new Task();
      writeTask.setScheduler(tasks);
      writeTask.setListener(new DeviceIdJob(this, true));
      return writeTask;
    }

    @Override
    public final String getLabel()
    {
      // Null while disabled, otherwise the id, which TaskRunner uses as the profile name.
      return !isEnabled() ? null : deviceId;
    }

    @Override
    public final boolean isEnabled()
    {
      return deviceId != null;
    }

  }
