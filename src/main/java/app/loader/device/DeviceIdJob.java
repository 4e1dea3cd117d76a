/*
 * Fills in or clears a DeviceIdentity's id when its task runs, which is what switches that source
 * on or off.
 */
package app.loader.device;

import app.loader.DeviceIds;
import app.worker.CompletionListener;
import app.worker.Task;

public final class DeviceIdJob implements CompletionListener
  {

    private DeviceIdentity identity;
    private boolean enabled;

    public DeviceIdJob(DeviceIdentity obj, boolean flag)
    {
      identity = obj;
      enabled = flag;
    }

    @Override
    public final void onComplete(Task instance)
    {
      if (enabled)
      {
        identity.deviceId = DeviceIds.getDeviceId();
        // A missing id fails the task with code 2 and leaves the identity disabled, since
        // isEnabled checks deviceId.
        if (identity.deviceId == null)
        {
          instance.setResult(2, "Device does not have a unique id");
          return;
        }
      }
      else
      {
        identity.deviceId = null;
      }
      instance.markRunning();
    }
  }
