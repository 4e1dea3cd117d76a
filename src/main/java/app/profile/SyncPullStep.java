package app.profile;

import app.task.Task;
import app.task.TaskListener;

// synchronise a single rule
public final class SyncPullStep implements TaskListener
{
    long value;
    Score rule;
    SyncSlot slots[];
    
    public SyncPullStep (SyncSlot slots[], Score rule, long value)
    {
        this.rule = rule;
        this.value = value;
        this.slots = slots;
    }
    
    public final void onFinished (Task job)
    {
        // skip values that do not beat the stored one
        if ((rule.submitted) &&
            (((rule.visibility == 0) && (value < rule.value)) ||
            ((rule.visibility == 1) && (value > rule.value))))
        {
            // nothing to submit
            job.markSucceeded ();
            return;
        }

        rule.setValue (value);
            
        // schedule jobs
        Task tasks[] = new Task[slots.length];

        // write this to every possible source
        for (int i = 0; i < slots.length; i++)
        {
            if ((slots[i].stream != null) && (slots[i].source.isActive()))
            {
                tasks[i] = slots[i].stream.getLocalRating ();

                // start the rating task of each stream
                tasks[i].start();
            }
        }
        // wait for all of them to finish
        for (int i = 0; i < slots.length; i++)
        {
            if (tasks[i] != null)
            {
                tasks[i].await ();
            }
        }
        
        // update locally cached profile    
        SyncManager.runScheduler ();

        job.markSucceeded();
      }
}
