/*
 * Runs the image task of every source that is not yet enabled, then either fails with the first
 * slot's error or lets TaskRunner collect items and reports success.
 */
package app.loader;

import app.worker.CompletionListener;
import app.worker.Task;

public final class TaskChainJob implements CompletionListener
  {
    SourceSlot[] sources;

    public TaskChainJob(SourceSlot[] sources2)
    {
      sources = sources2;
    }

    @Override
    public final void onComplete(Task instance)
    {
      Task firstSourceTask = null;
      for (int i = 0; i < sources.length; ++i)
      {
        // Only sources that are disabled and not done get their image task run; for a device
        // identity, that task fetches the id that enables it.
        if (!sources[i].source.isEnabled())
        {
          if (!sources[i].done)
          {
            Task previous = sources[i].source.getImage();
            if (i == 0)
            {
              firstSourceTask = previous;
            }
            previous.complete();
          }
        }
      }
      // Only a failure of the first slot stops the chain, carrying its code and message; failures
      // in later slots do not.
      if (firstSourceTask != null && !firstSourceTask.isRunning())
      {
        instance.setResult(firstSourceTask.getCode(), firstSourceTask.getMessage());
        return;
      }
      TaskRunner.collectItems(sources);
      instance.markRunning();
    }
  }
