/*
 * Submits a new score for one page when its task runs. A stored score that beats the new one is
 * kept and the task succeeds at once; otherwise the page takes the new score, the loader task of
 * each enabled source is started and awaited, the profiles are saved, and the task succeeds.
 */
package app.loader;

import app.worker.CompletionListener;
import app.worker.Task;

public final class TimedLoadJob implements CompletionListener
  {
    long timestamp;
    SourceSlot[] sources;
    Highscore page;

    public TimedLoadJob(SourceSlot[] sources2, Highscore highscore, long value)
    {
      page = highscore;
      timestamp = value;
      sources = sources2;
    }

    @Override
    public final void onComplete(Task instance)
    {
      // A submitted score that is already better than the new one is kept
      boolean keepStored = page.submitted &&
                           ((page.status == 0 && timestamp < page.score) ||
                            (page.status == 1 && timestamp > page.score));
      // With status 0 and a stored 120, a new 90 keeps the stored value; with status 1 the same 90
      // replaces it. An unsubmitted page always takes the new score.
      if (keepStored)
      {
        instance.markRunning();
      }
      else
      {
        // Save scores to any source achievements
        page.setScore(timestamp);
        // Every save task is started before any is awaited, and a slot without an enabled loader
        // leaves its entry null so it is skipped in the wait loop.
        Task[] saveTasks = new Task[sources.length];
        for (int index = 0; index < sources.length; ++index)
        {
          if (sources[index].loader != null)
          {
            if (sources[index].source.isEnabled())
            {
              SpritePair loader = sources[index].loader;
              String key = page.id;
              long time = timestamp;
              Task task = loader.getFirst();
              saveTasks[index] = task;
              task.start5();
            }
          }
        }
        for (int index = 0; index < sources.length; ++index)
        {
          if (saveTasks[index] != null) // If we need to wait for the submission
          {
            saveTasks[index].awaitReady();
          }
        }
        TaskRunner.saveGroups();
        instance.markRunning();
      }
    }
  }
