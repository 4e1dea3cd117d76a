package app.profile;

import app.task.Task;
import app.task.TaskListener;

// ===================================================================
// task that fetches the records of all sources that are not active
// yet and then collects the items of all slots.
// ===================================================================

public final class SyncFlushStep implements TaskListener
{
    SyncSlot slots[];
    
    public SyncFlushStep (SyncSlot slots[])
    {
        this.slots = slots;
    }
    
    // ===============================================================
    // task callback
    // ===============================================================

    public final void onFinished (Task job)
    {
        Task error = null;

        // fetch the records of sources that are neither active nor done
        for (int i = 0; i < slots.length; i++)
        {
            if ((slots[i].source.isActive ()) || (slots[i].done))
            {
                continue;
            }
            Task task = slots[i].source.getRecord();

            if (i == 0)
            {
                error = task;
            }
            task.cancel();
        }

        // a failure of the first slot fails the whole job

        if ((error != null) && (!error.isSucceeded ()))
        {
            job.setResult (error.getResultCode (), error.getMessage ());
        }
        else
        {
           SyncManager.collectItems (slots);
           job.markSucceeded();
        }
    }
}
