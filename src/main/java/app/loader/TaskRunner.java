/*
 * Keeps global state for content sources and saved profiles, and hands out the tasks that load,
 * score and finish items. createLoadTask has to run first: it sets up the single system source and
 * loads profiles, and its task leads to collectItems, which picks the current profile by the
 * source's label and gathers the reader records into poolItems. Most other calls use currentGroup
 * and so depend on that step having run. Each change to a profile is followed by saveGroups.
 */
package app.loader;

import app.loader.device.DeviceIdentity;
import app.worker.ObjectArrayResult;
import app.worker.Task;

public final class TaskRunner
{

  private static Profile currentGroup;
  private static boolean initialized = false;

  private static Slot[] poolItems = new Slot[0];

  private static ProfileStore registry;
  public static SourceSlot[] sources = new SourceSlot[0];
  private static Profile[] groups = new Profile[0];

  public static ContentItem source;

  /**
   * The page is looked up in the current profile, so collectItems must have chosen a profile
   * before this is called.
   */
  public static Task createPageTask(String page, long value)
  {
    Highscore highscore = currentGroup.findHighscore(page);

    Task pageTask = new Task();
    pageTask.setListener(new TimedLoadJob(sources, highscore, value));
    return pageTask;
  }

  /**
   * The first call sets up the data tables, a system slot kept in StateHolder.state for reuse, and
   * the profile registry; every call returns a fresh task chained over the current sources.
   */
  public static Task createLoadTask()
  {
    if (!initialized)
    {
      AchievementData.init();
      HighscoreData.init();

      // Set up the system source, creating it on first use
      SourceSlot systemSlot;
      if (StateHolder.state != null)
      {
        systemSlot = StateHolder.state;
      }
      else
      {
        StateHolder.state = new SourceSlot();
        StateHolder.state.source = new DeviceIdentity();
        systemSlot = StateHolder.state;
      }
      sources = new SourceSlot[]{systemSlot};
      if (sources.length > 0)
      {
        source = sources[0].source;
      }

      // Load existing groups
      registry = new ProfileStore();
      groups = registry.loadProfiles();

      initialized = true;
    }

    Task loadTask = new Task();
    loadTask.setListener(new TaskChainJob(sources));
    return loadTask;
  }

  public static void saveGroups()
  {
    registry.saveProfiles(groups);
  }

  public static Achievement findGroup(String name)
  {
    return currentGroup.findAchievement(name);
  }

  /**
   * Sets the named achievement's progress to 100, saves, and starts the first cache task of each
   * enabled source that has a cache; it does nothing before isReady or for an unknown name.
   */
  public static void finishGroup(String groupName)
  {
    if (isReady()) // If TaskRunner has been initialized
    {
      Achievement result = currentGroup.findAchievement(groupName);
      if (result != null)
      {
        result.progress = 100;
        saveGroups();

        for (int i = 0; i < sources.length; ++i)
        {
          if (sources[i].cache != null)
          {
            if (sources[i].source.isEnabled())
            {
              sources[i].cache.getFirst().start5();
            }
          }
        }
      }
    }
  }

  /**
   * Only the slot holding the primary source picks currentGroup; every slot then runs its pending
   * actions and appends its reader records, and the profiles are saved at the end.
   */
  public static void collectItems(SourceSlot[] slots)
  {
    SaveSlots itemContainer = new SaveSlots();
    for (int i = 0; i < slots.length; ++i)
    {
      SourceSlot current = slots[i];
      boolean isSource = current.source == source;
      if (isSource)
        {
        String sourceName = TaskRunner.source.getLabel();
        for (int group = 0; ; ++group) // Find group
        {
          if (group >= groups.length)
          {
            // We did not find a matching saved group, create a new one
            Profile[] newGroups = new Profile[groups.length + 1];
            for (int j = 0; j < groups.length; ++j)
            {
              newGroups[j] = groups[j];
            }
            currentGroup = new Profile(sourceName);
            newGroups[groups.length] = currentGroup;
            groups = newGroups;
            break;
          }
          // Profiles are matched by exact name; when none matches, a new profile is appended to a
          // copy of the array one element longer.
          if (groups[group].getName().equals(sourceName)) // If we have objectives saved for the current source
          {
            currentGroup = groups[group];
            break;
          }
        }
        runSourceActions(current);
      }
      else // For other sources, just try to complete anything running
      {
        runSourceActions(current);
      }

      Slot[] newItems = null;
      if (current.reader != null)
      {
        ObjectArrayResult records = current.reader.getShape();
        records.complete();
        // A reader whose task did not succeed, or that produced null, contributes no records.
        if (records.isRunning())
        {
          newItems = (Slot[]) records.value;
          if (newItems == null)
          {
            newItems = new Slot[0];
          }
        }
        else newItems = new Slot[0];
      }
      else newItems = new Slot[0];

      {
        // Copy to our shapes collection, doubling its capacity as needed
        int newCount = newItems.length;
        {
          int newCapacity;
          // Doubles the capacity until it fits: with capacity 4, 3 records stored and 6 new, it
          // goes 4, 8, 16 and stops at 16, the first value of at least 9.
          for (newCapacity = itemContainer.slots.length; newCapacity < itemContainer.index + newCount; newCapacity *= 2)
          {
          }
          if (newCapacity != itemContainer.slots.length)
          {
            Slot[] temp = new Slot[newCapacity];
            for (int j = 0; j < itemContainer.index; ++j)
            {
              temp[j] = itemContainer.slots[j];
            }
            itemContainer.slots = temp;
          }
        }
        for (int j = 0; j < newItems.length; ++j)
        {
          itemContainer.slots[itemContainer.index + j] = newItems[j];
        }
        itemContainer.index += newItems.length;
      }
    }

    // Compile results in one array
    Slot[] shapesMap = new Slot[itemContainer.index];
    for (int shapeIndex = 0; shapeIndex < itemContainer.index; ++shapeIndex)
    {
      shapesMap[shapeIndex] = itemContainer.slots[shapeIndex];
    }
    // The pool is replaced by an exact-length copy of the gathered records.
    poolItems = shapesMap;

    saveGroups();
  }

  /**
   * Does nothing until a profile is chosen; for an enabled source it runs the second task of its
   * cache pair and of its loader pair.
   */
  private static void runSourceActions(SourceSlot current)
  {
    if (currentGroup != null)
    {
      // Execute any pending tasks
      if (current.source.isEnabled())
      {
        if (current.cache != null)
        {
          TexturePair obj = current.cache;
          Profile group = currentGroup;
          Task task2 = obj.getSecond();
          task2.complete();
        }
        if (current.loader != null)
        {
          SpritePair obj = current.loader;
          Profile group = currentGroup;
          Task task2 = obj.getSecond();
          task2.complete();
        }
      }
    }
  }

  /**
   * True only after collectItems has chosen a profile and while the primary source is enabled.
   */
  public static boolean isReady()
  {
    return currentGroup != null && source.isEnabled();
  }

  public static Achievement[] getGroups()
  {
    return currentGroup.getAchievements();
  }
}
