package app.profile;

import app.sync.device.DeviceRecord;
import app.task.ObjectArrayTask;
import app.task.Task;

public final class SyncManager
{
    // list of currently active slots
    public static SyncSlot slots[] = new SyncSlot[0];

    // currently selected profile source
    public static ProfileSource activeSource;

    private static BaseStateController collectedItems[] = new BaseStateController[0];
    
    // for internal handling
    private static Profile activeProfile;   // current profile
    private static ProfileStore store;   // loads and saves the profiles
    private static Profile cachedProfiles[] = new Profile[0]; // list of all cached profiles
    private static boolean ready;        // set after the first setup

    // both must be true before SyncManager is kosher
    public static boolean isReady ()
    {
        return (activeProfile != null && activeSource.isActive());
    }

    // fetch the devices of the current profile
    public static Trophy[] getDevices ()
    {
        return activeProfile.getTrophies ();
    }

    // write all cached profiles to the store
    public static void runScheduler ()
    {
        store.saveProfiles (cachedProfiles);
    }

    // set up the main tasks and return them
    public static Task createSyncTask ()
    {
        if (!ready)
        {
            TrophyData.load ();
            LeaderboardData.load ();

            SyncSlot newslots[] = new SyncSlot[1];

            if (ProfileHolder.profiles != null)
            {
                newslots[0] = ProfileHolder.profiles;
            }
            else
            {
                ProfileHolder.profiles = new SyncSlot ();
                ProfileHolder.profiles.source = new DeviceRecord ();
                
                newslots[0] = ProfileHolder.profiles;
            }
            slots = newslots;

            // set default source
            if (newslots.length > 0)
            {
                activeSource = slots[0].source;
            }

            // precache all profiles
            store = new ProfileStore ();
            cachedProfiles = store.loadProfiles ();

            ready = true;
        }

        Task task = new Task ();
        task.setListener (new SyncFlushStep (slots));

        return task;
    }

    // set up steps for a pull
    public static Task createPullTask (String key, long value)
    {
        Score rule = activeProfile.findScore (key);

        Task task = new Task ();

        SyncPullStep step = new SyncPullStep (slots, rule, value);
        task.setListener (step);

        return task;
    }

    // find a device in the current profile
    public static Trophy lookupDevice (String id)
    {
        return activeProfile.findTrophy (id);
    }

    public static void completeDevice (String id)
    {
        // set in profile and store it
        if (isReady ())
        {
            Trophy device = activeProfile.findTrophy (id);

            if (device != null)
            {
                device.progress = 100;

                // persist right away
                runScheduler ();

                // report for all active local states
                for (int i = 0; i < slots.length; i++)
                {
                    if (slots[i].primary != null)
                    {
                        if (slots[i].source.isActive())
                        {
                            slots[i].primary.getLocal ().start();
                        }
                    }
                }
            }
        }
    }

    // bind the active source to its cached profile and gather
    // the items of all slots
    public static void collectItems (SyncSlot newslots[])
    {
        Task task;
        ProfileSlots results;
        
        // 1. buffer for the merged items
        results = new ProfileSlots ();

        // 2. associate the active slots with local cached
        int c = 0;

        for (int i = 0; i < newslots.length; i++)
        {
            SyncSlot slot = newslots[i];

            if (slot.source == activeSource)
            {
                String key = activeSource.getKey ();

                for ( c = 0; c < cachedProfiles.length; c++)
                {
                    if (cachedProfiles[c].getName ().equals (key))
                    {
                        activeProfile = cachedProfiles[c];
                        break;
                    }
                }

                if (c >= cachedProfiles.length)
                {
                    Profile cache[] = new Profile[cachedProfiles.length + 1];

                    for ( c = 0; c < cachedProfiles.length; c++)
                    {
                        cache[c] = cachedProfiles[c];
                    }

                    activeProfile = new Profile (key);
                    cache[cachedProfiles.length] = activeProfile;
                    cachedProfiles = cache;
                }
                
                flushSlot (slot);
            }
            else
            {
                flushSlot (slot);
            }

            BaseStateController list[] = new BaseStateController[0];

            if (slot.metadata != null)
            {
                task = slot.metadata.getTrophy();
                task.cancel();
                
                if (task.isSucceeded())
                {
                    ObjectArrayTask results_task = (ObjectArrayTask) task;
                    list = (BaseStateController[])results_task.value;

                    if (list == null)
                    {
                        list = new BaseStateController[0];
                    }
                }
            }

            // merge and grow the buffer by doubling as needed
            int f = results.slots.length;

            while (f < results.slotCount + list.length)
            {
                f *= 2;
            }

            if (f != results.slots.length)
            {
                BaseStateController bigger[] = new BaseStateController[f];

                for ( f = 0; f < results.slotCount; f++)
                {
                    bigger[f] = results.slots[f];
                }
                results.slots = bigger;
            }

            for (int a = 0; a < list.length; a++)
            {
                results.slots[results.slotCount + a] = list[a];
            }
            results.slotCount += list.length;
        }
        BaseStateController collected[] = new BaseStateController[results.slotCount];

        for ( c = 0; c < results.slotCount; c++)
        {
            collected[c] = results.slots[c];
        }
        collectedItems = collected;

        // persist the profiles
        runScheduler ();
    }

    // commit in-progress data to the users profile
    private static void flushSlot (SyncSlot slot)
    {
        if (activeProfile != null && slot.source.isActive ())
        {
            if (slot.primary != null)
            {
                slot.primary.getGlobal().cancel();
            }

            if (slot.stream != null)
            {
                slot.stream.getGlobalRating().cancel();
            }
        }
    }    
}
