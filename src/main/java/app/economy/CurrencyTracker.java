/*
 * Static helpers for a game's server request queue, its currency and score bookkeeping, analytics
 * events, level threshold math, and text formatting and validation. Requests enter a first-in,
 * first-out pendingQueue through enqueueRequest, and only the head entry ever runs.
 * processResponses polls that head on each call. It retries failures at least 3 seconds apart,
 * applies the returned player state on success and starts the next entry. Too many failures or a
 * full queue end in reset. Purchase records are buffered in purchaseLog and sent as one request
 * ahead of any later request. The level functions map a value onto threshold tables, which are
 * expected to ascend, and extend past the last entry using its final gap; the matching ForLevel
 * helpers map back to give 16.16 progress fractions.
 */
package app.economy;

import app.collections2.ObjectList;
import app.cooking.NetworkUtils;
import app.farm.ranch.GameState;
import app.font.Screen;
import app.zenrivel.FrameTimer;
import app.zenrivel.ModeSwitcher;
import app.game2.GameMain;
import app.geometry2.Point3D;
import app.hud.BridalixGame;
import app.loader.TaskRunner;
import app.ui.SceneManager;
import app.webservice.PlayerState;
import app.webservice.ValueParser;
import app.worker.ObjectResult;
import app.worker.Task;
import app.zoo.attraction.GameWorld;

import com.flurry.RFFlurryAnalytics;
import com.gameanalytics.RFGameAnalytics;

public final class CurrencyTracker
{
    /**
     * Needs pendingQueue to exist: it is null until enqueueRequest or processResponses creates it,
     * and reset sets it back to null.
     */
    public static int pendingCount()
    {
        return pendingQueue.getSize();
    }

    /**
     * Level L covers table[L-1] <= experience < table[L]. Past the last threshold, the final gap
     * repeats as the step and the result is capped at 99. With the table {100, 300, 600}: 50 gives
     * 0, 450 gives 2, 600 gives 3, and 1250 gives (1250 - 600) / 300 + 3 = 5.
     */
    public static int levelForExperience(int experience)
    {
        int[] table = ServiceConfig.serviceTable.starTable;
        int last = table.length - 1;

        // Below the last threshold, the first entry greater than the value gives the level, and
        // values at or above table[last - 1] fall through to last.
        if (experience < table[last])
        {
            for (int level = 0; level < last; ++level)
            {
                if (experience < table[level])
                {
                    return level;
                }
            }

            return last;
        }
        else
        {
            // Extrapolation reads table[last - 1], so the table needs at least two entries on this
            // path.
            int step = table[last] - table[last - 1];
            return Math.min(99, (experience - table[last]) / step + table.length);
        }
    }

    /**
     * Charges pricePerDay pro rata over an 86400-second day, truncates, and adds one, so any
     * positive time costs at least 1 and zero or negative time costs 0. For example, price 10 for
     * 30000 seconds gives 3.47, which truncates to 3, plus 1 makes 4.
     */
    public static int sapphiresForMinutes(int seconds, int pricePerDay)
    {
        return seconds > 0 ? (int)((float)pricePerDay / 86400.0F * (float)seconds) + 1 : 0;
    }

    /**
     * Each call gets a fresh nonzero sequence, and Math.max turns the wrap to Integer.MIN_VALUE
     * back into 1. Because the sequence is nonzero, processResponses parks the finished task as
     * retryRequest under that token instead of reading it as player state, and handleResponse
     * removes it from the queue.
     */
    public static int submitRequest(Task request)
    {
        requestSequence = Math.max(1, requestSequence + 1);
        enqueueRequest(request, false, requestSequence);
        return requestSequence;
    }

    /**
     * Adds the saved base seconds to the whole seconds elapsed since setPlayTimeBase took its
     * FrameTimer sample; both values are -1 until that call.
     */
    public static long playTimeSeconds()
    {
        return (FrameTimer.getLastSample() - sessionStartMillis) / 1000L + savedPlaySeconds;
    }

    /**
     * Copies each buffered Point3D into parallel x, y and z arrays, empties the log, and returns
     * the request built from them. The arrays reach sendPurchases in x, z, y order.
     */
    private static ObjectResult flushSpendRecords()
    {
        int count = purchaseLog.getSize();
        int[] xValues = new int[count];
        int[] zValues = new int[count];
        int[] yValues = new int[count];

        for (int index = 0; index < count; ++index)
        {
            Point3D record = (Point3D)purchaseLog.get(index);
            xValues[index] = record.x;
            yValues[index] = record.y;
            zValues[index] = record.z;
        }

        // Clearing the log before the request is queued stops the nested enqueueRequest call from
        // flushing the same records again.
        purchaseLog.clear();
        return ServiceConfig.cafeService.sendPurchases(ServiceConfig.serviceTable.sessionId, xValues, zValues, yValues);
    }

    /**
     * Hands out the task that processResponses parked for a successful sequenced request, but only
     * when the token matches the sequence it was parked under. Because retryToken is cleared, a
     * second call with the same nonzero token returns null.
     */
    public static Task takeRetryRequest(int token)
    {
        Task result;

        if (retryRequest != null && retryToken == token)
        {
            retryToken = 0;
            result = retryRequest;
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * Formats as h:mm:ss, m:ss or s, depending on the largest nonzero unit, and zero-pads only the
     * units after the leading one. For example, 3725 gives "1:02:05", 125 gives "2:05", and 7
     * gives "7".
     */
    public static String formatDuration(int seconds)
    {
        int hours = seconds / 3600;
        int minutes = (seconds - hours * 60 * 60) / 60;
        int secs = seconds - hours * 60 * 60 - minutes * 60;
        String text;

        if (hours > 0)
        {
            text = hours + ":";

            if (minutes < 10)
            {
                text = text + "0";
            }

            text = text + minutes + ":";

            if (secs < 10)
            {
                text = text + "0";
            }

            text = text + secs;
        }
        else if (minutes > 0)
        {
            text = minutes + ":";

            if (secs < 10)
            {
                text = text + "0";
            }

            text = text + secs;
        }
        else
        {
            text = "" + secs;
        }

        return text;
    }

    /**
     * Replaces characters at or above 2048 and control characters below 32 with a space, then
     * drops any character listed in forbiddenChars. A NUL in the input becomes a space, so only
     * forbidden characters make the result shorter than the input.
     */
    public static String sanitize(String text)
    {
        String result = new String();
        int length = text.length();

        for (int index = 0; index < length; ++index)
        {
            char c = text.charAt(index);

            if (c >= 2048 || c >= 0 && c < 32)
            {
                c = 32;
            }

            for (int k = 0; k < forbiddenChars.length; ++k)
            {
                if (c == forbiddenChars[k])
                {
                    c = 0;
                }
            }

            if (c > 0)
            {
                result = result + c;
            }
        }

        return result;
    }

    /**
     * Discards every queued request and the retry count, pops all scenes off SceneManager, and
     * requests mode 0, 1 from ModeSwitcher. processResponses and handleResponse call it when a
     * failure becomes fatal.
     */
    public static void reset()
    {
        retryCount = 0;
        pendingQueue = null;

        while (!SceneManager.isEmpty())
        {
            SceneManager.pop();
        }

        ModeSwitcher.request(0, 1);
    }

    /**
     * Fills a 1280 by 752 rectangle at the origin with the given RGB colour.
     */
    public static void applyViewport(int color)
    {
        Screen.setColorRgb(color);
        Screen.fillRect(0, 0, 1280, 752);
    }

    /**
     * Buffers one purchase. When the fifth record arrives, the whole buffer goes out as one
     * non-immediate, sequence-0 request. A smaller buffer still goes out, just ahead of the next
     * request passed through enqueueRequest.
     */
    public static void recordPurchase(int x, int y, int z)
    {
        Point3D record = new Point3D(x, y, z);
        purchaseLog.add(record);

        if (purchaseLog.getSize() > 4)
        {
            Task flushRequest = flushSpendRecords();
            enqueueRequest(flushRequest, false, 0);
        }
    }

    /**
     * The first positive amount, checked in sapphire, ruby, crown order, chooses which slot is
     * released and which earned event is logged; crowns log no analytics event. All three deltas,
     * negative ones included, are then added to serviceTable when online or to serviceDefinition
     * when offline.
     */
    public static void logCurrencyChange(int crowns, int rubies, int sapphires, String source)
    {
        if (sapphires > 0)
        {
            CommandQueue.releaseSlot(1337);
            logSapphiresEarned(sapphires, source);
        }
        else if (rubies > 0)
        {
            CommandQueue.releaseSlot(1337);
            logRubiesEarned(rubies, source);
        }
        else if (crowns > 0)
        {
            CommandQueue.releaseSlot(1320);
        }

        if (!NetworkUtils.isOffline())
        {
            ServiceConfig.serviceTable.currentCrowns += crowns;
            ServiceConfig.serviceTable.currentRubies += rubies;
            ServiceConfig.serviceTable.currentSapphires += sapphires;
        }
        else
        {
            ServiceConfig.serviceDefinition.currentCrowns += crowns;
            ServiceConfig.serviceDefinition.currentRubies += rubies;
            ServiceConfig.serviceDefinition.currentSapphires += sapphires;
        }
    }

    /**
     * Zero or negative amounts log nothing, as in the other spend and earn loggers.
     */
    public static void logSapphiresSpent(int amount, String usage)
    {
        if (amount > 0)
        {
            RFFlurryAnalytics.LogEvent("Sapphires spend", new String[] {"Amount", "" + amount, "Used on", usage});
        }
    }

    /**
     * Starts a new play-time baseline: later calls to playTimeSeconds add the time since this
     * sample to the given seconds. processResponses calls it with the server time from each player
     * state it applies.
     */
    public static void setPlayTimeBase(long seconds)
    {
        savedPlaySeconds = seconds;
        sessionStartMillis = FrameTimer.getLastSample();
    }

    /**
     * Queues the request with sequence 0 and immediate set to false, so its result is read as
     * player state and a failure is retried rather than fatal.
     */
    public static void submitUrgentRequest(Task request)
    {
        enqueueRequest(request, false, 0);
    }

    /**
     * Marks the entry immediate, so a single failed attempt makes processResponses call reset
     * instead of retrying.
     */
    public static void submitRequestOnce(Task request, boolean flag)
    {
        enqueueRequest(request, true, 0);
    }

    /**
     * Appends a request to the queue. Pending purchase records are flushed first, so they are
     * queued and sent before this request; the nested call finds the log empty and goes no deeper.
     */
    private static void enqueueRequest(Task request, boolean immediate, int sequence)
    {
        if (purchaseLog.getSize() > 0)
        {
            Task flushRequest = flushSpendRecords();
            enqueueRequest(flushRequest, false, 0);
        }

        PendingRequest entry = new PendingRequest();
        entry.task = request;
        entry.immediate = immediate;
        entry.sequence = sequence;

        if (pendingQueue == null)
        {
            pendingQueue = new ObjectList();
        }

        pendingQueue.add(entry);

        // A size of one means the queue was idle, so this task becomes the head and starts now.
        // Later entries start when the head is removed in processResponses or handleResponse.
        if (pendingQueue.getSize() == 1)
        {
            retryCount = 0;
            request.start();
        }

        // Reaching 32 entries drops the whole queue, including the request just added, and
        // switches mode as reset does, but without popping scenes.
        if (pendingQueue.getSize() >= 32)
        {
            retryCount = 0;
            pendingQueue = null;
            ModeSwitcher.request(0, 1);
        }
    }

    /**
     * This is the only variant that also reports to GameAnalytics; the variants with parameters go
     * to Flurry alone.
     */
    public static void logEvent(String name)
    {
        RFFlurryAnalytics.LogEvent(name);
        RFGameAnalytics.LogEvent(name);
    }

    public static void logEventWithParam(String name, String key, String value)
    {
        RFFlurryAnalytics.LogEvent(name, new String[] {key, value});
    }

    public static void logEventWithParams(String name, String[] params)
    {
        RFFlurryAnalytics.LogEvent(name, params);
    }

    /**
     * Completes the head entry of a sequenced request. On success it clears the retry state,
     * removes the head and starts the next entry. On failure it restarts the parked retryRequest
     * under the new token, up to 20 times in a row, and then calls reset. Expects the queue to be
     * non-empty on success and retryRequest to be set on failure.
     */
    public static void handleResponse(boolean success, int token)
    {
        if (success)
        {
            retryCount = 0;
            retryRequest = null;
            pendingQueue.removeAt(0);

            if (pendingQueue.getSize() > 0)
            {
                PendingRequest next = (PendingRequest)pendingQueue.get(0);
                next.task.start();
            }
        }
        else if (retryCount < 20)
        {
            ++retryCount;
            retryToken = token;
            retryRequest.start();
        }
        else
        {
            reset();
        }
    }

    /**
     * Returns true when any queued entry came from submitRequest, which is the only path that
     * gives a positive sequence.
     */
    public static boolean hasRetryableRequest()
    {
        boolean found = false;

        if (!pendingQueue.isEmpty())
        {
            for (int index = 0; index < pendingQueue.getSize(); ++index)
            {
                PendingRequest entry = (PendingRequest)pendingQueue.get(index);

                if (entry.sequence > 0)
                {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Counts constructed floors whose typeId equals floorType and allows another only while that
     * count is below the capacity of that floor type. A capacity of zero always gives false.
     */
    public static boolean isLevelUnlockable(int floorType)
    {
        boolean unlockable = false;
        int capacity = ServiceConfig.serviceTable.floors[floorType].capacity;
        int built = 0;

        for (int index = 0; index < ServiceConfig.serviceTable.floorsConstructed.length; ++index)
        {
            if (ServiceConfig.serviceTable.floorsConstructed[index].typeId == floorType)
            {
                ++built;
            }
        }

        if (capacity > built)
        {
            unlockable = true;
        }

        return unlockable;
    }

    public static boolean isValidEmail(String text)
    {
        boolean valid = false;

        if (text != null)
        {
            int length = text.length();

            if (length >= 5)
            {
                int atCount = 0;
                int dotCount = 0;
                boolean hasSeparator = false;

                for (int index = 0; index < length; ++index)
                {
                    char c = text.charAt(index);

                    if (c == 64)
                    {
                        ++atCount;
                    }

                    if (c == 46)
                    {
                        ++dotCount;
                    }

                    // A separator ends the scan at once, because it makes the result false
                    // whatever follows.
                    if (c == 59 || c == 58)
                    {
                        hasSeparator = true;
                        break;
                    }
                }

                if (atCount == 1 && dotCount > 0 && !hasSeparator)
                {
                    valid = true;
                }
            }
        }

        return valid;
    }

    /**
     * Returns how far the experience is through its current level as a 16.16 fraction, where 65536
     * means complete, taking both bounds from xpForLevel. With {100, 300, 600} and 450, level 2
     * spans 300 to 600, so (150 / 300) * 65536 = 32768. The cap matters at level 99, where
     * experience can run past the next bound.
     */
    public static int levelProgress(int experience)
    {
        int[] table = ServiceConfig.serviceTable.starTable;
        int level = levelForExperience(experience);
        int levelStart = xpForLevel(level);
        int levelEnd = xpForLevel(level + 1);
        int progress = (int)((float)(experience - levelStart) / (float)(levelEnd - levelStart) * 65536.0F);
        return Math.min(65536, progress);
    }

    /**
     * Gives hours and zero-padded minutes and drops the seconds, so 3725 gives "1:02"; hours are
     * never padded.
     */
    public static String formatClock(int seconds)
    {
        int hours = seconds / 3600;
        int minutes = (seconds - hours * 3600) / 60;
        return minutes < 10 ? hours + ":0" + minutes : hours + ":" + minutes;
    }

    public static void onStart()
    {
    }

    public static void logRubiesSpent(int amount, String usage)
    {
        if (amount > 0)
        {
            RFFlurryAnalytics.LogEvent("Rubies spend", new String[] {"Amount", "" + amount, "Used on", usage});
        }
    }

    public static boolean isQueueEmpty()
    {
        return pendingQueue.getSize() == 0;
    }

    /**
     * Accepts five or more characters with at least one digit 0 to 9 and none of ';', ':' or '@'.
     * Any other characters, such as spaces or '+', are allowed.
     */
    public static boolean isValidPhoneNumber(String text)
    {
        boolean valid = false;

        if (text != null)
        {
            int length = text.length();

            if (length >= 5)
            {
                int digitCount = 0;
                boolean hasInvalid = false;

                for (int index = 0; index < length; ++index)
                {
                    char c = text.charAt(index);

                    if (c >= 48 && c <= 57)
                    {
                        ++digitCount;
                    }

                    if (c == 59 || c == 58 || c == 64)
                    {
                        hasInvalid = true;
                        break;
                    }
                }

                if (digitCount > 0 && !hasInvalid)
                {
                    valid = true;
                }
            }
        }

        return valid;
    }

    /**
     * Uses the same threshold lookup and extrapolation as levelForExperience, but over
     * cafeLevelTable.
     */
    public static int levelForScore(int score)
    {
        int[] table = ServiceConfig.serviceTable.cafeLevelTable;
        int last = table.length - 1;

        if (score < table[last])
        {
            for (int level = 0; level < last; ++level)
            {
                if (score < table[level])
                {
                    return level;
                }
            }

            return last;
        }
        else
        {
            int step = table[last] - table[last - 1];
            return Math.min(99, (score - table[last]) / step + table.length);
        }
    }

    public static void onStop()
    {
    }

    public static void logRubiesEarned(int amount, String source)
    {
        if (amount > 0)
        {
            RFFlurryAnalytics.LogEvent("Rubies earned", new String[] {"Amount", "" + amount, "Earned on", source});
        }
    }

    /**
     * Moves the request queue forward by at most one step per call and also polls the provider
     * load task. Returns true once the head has been retried three or more times in a row, before
     * the limit of 20 retries triggers reset.
     */
    public static boolean processResponses()
    {
        boolean retrying = false;

        // Creating the queue here lets polling work before any request has been enqueued.
        if (pendingQueue == null)
        {
            pendingQueue = new ObjectList();
        }

        boolean fatal;

        if (pendingQueue.getSize() > 0)
        {
            PendingRequest entry = (PendingRequest)pendingQueue.get(0);
            Task request = entry.task;

            if (request.isReady())
            {
                // A ready task counts as succeeded when isRunning() returns true. Sequence-0
                // results are then checked as PlayerState, where a negative status turns them into
                // a failure.
                boolean succeeded = request.isRunning();

                if (succeeded)
                {
                    if (entry.sequence == 0)
                    {
                        PlayerState state = (PlayerState)((ObjectResult)request).value;

                        if (state.status < 0)
                        {
                            succeeded = false;
                        }
                    }
                    else
                    {
                        // Successful sequenced tasks are parked for takeRetryRequest and stay at
                        // the head of the queue until handleResponse removes them.
                        retryRequest = request;
                        retryToken = entry.sequence;
                    }
                }

                if (!succeeded)
                {
                    // Immediate entries get no retries, so one failure is fatal.
                    if (entry.immediate)
                    {
                        fatal = true;
                    }
                    else if (FrameTimer.getActiveTime() > nextRetryMillis)
                    {
                        if (entry.sequence == 0 && request != null)
                        {
                            PlayerState errorState = (PlayerState)((ObjectResult)request).value;

                            if (errorState != null)
                            {
                                GameMain.emptyString = "Server returned error code: " + errorState.status + " Error message: " + request.getMessage();
                            }
                        }

                        // Both branches restart the task, so it gets up to 20 retries before the
                        // failure becomes fatal. A retryCount of 3 or more also makes this method
                        // return true.
                        if (retryCount < 3)
                        {
                            request.start();
                            ++retryCount;
                            fatal = false;
                        }
                        else if (retryCount < 20)
                        {
                            request.start();
                            ++retryCount;
                            fatal = false;
                        }
                        else
                        {
                            fatal = true;
                        }

                        nextRetryMillis = FrameTimer.getActiveTime() + 3000L;
                    }
                    else
                    {
                        fatal = false;
                    }
                }
                else
                {
                    fatal = false;

                    // Only sequence-0 results are applied and dequeued here; sequenced entries
                    // stay in the queue.
                    if (entry.sequence == 0)
                    {
                        // Server state is applied only when no other request is queued behind this
                        // one; otherwise the entry is just dequeued.
                        if (pendingQueue.getSize() == 1 && entry.sequence == 0)
                        {
                            PlayerState serverState = (PlayerState)((ObjectResult)request).value;
                            boolean offline = NetworkUtils.isOffline();
                            setPlayTimeBase(serverState.serverTime);
                            ValueParser target;

                            // Offline play keeps its values in serviceDefinition and online play
                            // in serviceTable, matching logCurrencyChange.
                            if (offline)
                            {
                                target = ServiceConfig.serviceDefinition;
                            }
                            else
                            {
                                target = ServiceConfig.serviceTable;
                            }

                            if (serverState.currentCrowns == lastSapphires)
                            {
                                int localCrowns = target.currentCrowns;
                                int serverCrowns = serverState.currentCrowns;
                            }

                            if (serverState.currentRubies == lastRubies)
                            {
                                int localRubies = target.currentRubies;
                                int serverRubies = serverState.currentRubies;
                            }

                            // Likes and score only move up from the server, so a lower server
                            // value leaves the local one unchanged.
                            if (serverState.currentNumLikes >= target.numLikes)
                            {
                                target.numLikes = serverState.currentNumLikes;
                            }

                            if (serverState.currentScore >= target.user.score)
                            {
                                target.user.score = serverState.currentScore;
                            }

                            // While resetRubiesPending is set, crowns and rubies in serviceTable
                            // are overwritten with the server values, whichever target the offline
                            // flag chose, and the flag is then cleared.
                            if (resetRubiesPending)
                            {
                                ServiceConfig.serviceTable.currentCrowns = serverState.currentCrowns;
                                ServiceConfig.serviceTable.currentRubies = serverState.currentRubies;
                                resetRubiesPending = false;
                            }

                            // lastSapphires keeps the server crown count and lastRubies the server
                            // ruby count, for comparison on the next applied response.
                            lastSapphires = serverState.currentCrowns;
                            lastRubies = serverState.currentRubies;
                        }

                        pendingQueue.removeAt(0);

                        if (pendingQueue.getSize() > 0)
                        {
                            PendingRequest next = (PendingRequest)pendingQueue.get(0);
                            next.task.start();
                        }
                    }

                    // Any success, sequenced or not, clears the count of consecutive retries.
                    retryCount = 0;
                }
            }
            else
            {
                fatal = false;
            }
        }
        else
        {
            fatal = false;
        }

        // This runs apart from the queue. Once the load task from beginRequest finishes, waiting
        // ends if TaskRunner reports ready; otherwise a new load task starts and is checked again
        // on the next call.
        if (waitingForProvider && pendingRequest.isReady())
        {
            if (TaskRunner.isReady())
            {
                waitingForProvider = false;
            }
            else
            {
                pendingRequest = TaskRunner.createLoadTask();
                pendingRequest.start();
            }
        }

        if (fatal)
        {
            reset();
        }

        if (retryCount >= 3)
        {
            retrying = true;
        }

        return retrying;
    }

    /**
     * Gives progress within the cafe level for a score as a 16.16 fraction capped at 65536,
     * computed as in levelProgress.
     */
    public static int progressForScore(int score)
    {
        int[] table = ServiceConfig.serviceTable.cafeLevelTable;
        int level = levelForScore(score);
        int levelStart = scoreForLevel(level);
        int levelEnd = scoreForLevel(level + 1);
        int progress = (int)((float)(score - levelStart) / (float)(levelEnd - levelStart) * 65536.0F);
        return Math.min(65536, progress);
    }

    /**
     * Starts the provider load task, which processResponses keeps replacing until TaskRunner is
     * ready.
     */
    public static void beginRequest()
    {
        pendingRequest = TaskRunner.createLoadTask();
        pendingRequest.start();
        waitingForProvider = true;
    }

    public static void logSapphiresEarned(int amount, String source)
    {
        if (amount > 0)
        {
            RFFlurryAnalytics.LogEvent("Sapphires earned", new String[] {"Amount", "" + amount, "Earned on", source});
        }
    }

    /**
     * Counts the thresholds strictly below value, then adds one for each full final-gap step
     * beyond the last threshold, capped at 99. Unlike levelForExperience, a value equal to a
     * threshold does not count that threshold. With {100, 300, 600}: 600 gives 2, 601 gives 3, and
     * 1300 gives 3 + 700 / 300 = 5. The step is always computed, so the table needs at least two
     * entries.
     */
    public static int countCompletedLevels(int value)
    {
        int count = 0;
        int[] table = ServiceConfig.serviceTable.petTrophyLevel;

        for (int index = 0; index < table.length; ++index)
        {
            if (table[index] < value)
            {
                ++count;
            }
        }

        int last = table.length - 1;
        int step = table[last] - table[last - 1];

        if (value > table[table.length - 1])
        {
            count += (value - table[table.length - 1]) / step;
        }

        return Math.min(99, count);
    }

    /**
     * Uses the same threshold lookup as levelForExperience over GameWorld.levelTable.thresholds,
     * and returns 0 while that table is null.
     */
    public static int levelForTime(int time)
    {
        int level = 0;

        if (GameWorld.levelTable != null)
        {
            int[] table = GameWorld.levelTable.thresholds;
            int last = table.length - 1;

            if (time < table[last])
            {
                for (level = 0; level < last; ++level)
                {
                    if (time < table[level])
                    {
                        return level;
                    }
                }

                return last;
            }
            else
            {
                int step = table[last] - table[last - 1];
                level = Math.min(99, (time - table[last]) / step + table.length);
            }
        }

        return level;
    }

    /**
     * Unlike levelForTime, this reads GameWorld.levelTable without a null check, so the table must
     * be loaded first.
     */
    public static int progressForTime(int time)
    {
        int[] table = GameWorld.levelTable.thresholds;
        int level = levelForTime(time);
        int levelStart = timeForLevel(level);
        int levelEnd = timeForLevel(level + 1);
        int progress = (int)((float)(time - levelStart) / (float)(levelEnd - levelStart) * 65536.0F);
        return Math.min(65536, progress);
    }

    /**
     * Uses the same threshold lookup over GameState.rankTable.thresholds, and returns 0 while
     * rankTable is null.
     */
    public static int levelForRank(int rank)
    {
        int level = 0;

        if (GameState.rankTable != null)
        {
            int[] table = GameState.rankTable.thresholds;
            int last = table.length - 1;

            if (rank < table[last])
            {
                for (level = 0; level < last; ++level)
                {
                    if (rank < table[level])
                    {
                        return level;
                    }
                }

                return last;
            }
            else
            {
                int step = table[last] - table[last - 1];
                level = Math.min(99, (rank - table[last]) / step + table.length);
            }
        }

        return level;
    }

    /**
     * Reads GameState.rankTable directly, so it must be non-null here.
     */
    public static int progressForRank(int rank)
    {
        int[] table = GameState.rankTable.thresholds;
        int level = levelForRank(rank);
        int levelStart = rankForLevel(level);
        int levelEnd = rankForLevel(level + 1);
        int progress = (int)((float)(rank - levelStart) / (float)(levelEnd - levelStart) * 65536.0F);
        return Math.min(65536, progress);
    }

    /**
     * Uses the same stepping over BridalixGame.board thresholds, and returns 0 while board is null.
     */
    public static int levelForDistance(int distance)
    {
        int level = 0;

        if (BridalixGame.board != null)
        {
            int[] table = BridalixGame.board.thresholds;
            int last = table.length - 1;

            if (distance < table[last])
            {
                for (level = 0; level < last; ++level)
                {
                    if (distance < table[level])
                    {
                        return level;
                    }
                }

                return last;
            }
            else
            {
                int step = table[last] - table[last - 1];
                level = Math.min(99, (distance - table[last]) / step + table.length);
            }
        }

        return level;
    }

    /**
     * Reads BridalixGame.board directly, so it must be set before calling.
     */
    public static int progressForDistance(int distance)
    {
        int[] table = BridalixGame.board.thresholds;
        int level = levelForDistance(distance);
        int levelStart = distanceForLevel(level);
        int levelEnd = distanceForLevel(level + 1);
        int progress = (int)((float)(distance - levelStart) / (float)(levelEnd - levelStart) * 65536.0F);
        return Math.min(65536, progress);
    }

    /**
     * Uses the same pro rata formula as sapphiresForMinutes, with priceToSkip24hBuildTimeItems as
     * the price per 86400 seconds.
     */
    public static int rewardForSeconds(int seconds)
    {
        int reward = 0;
        float rate = (float)ServiceConfig.serviceTable.priceToSkip24hBuildTimeItems / 86400.0F;

        if (seconds > 0)
        {
            reward = (int)(rate * (float)seconds) + 1;
        }

        return reward;
    }

    /**
     * Reverses levelForExperience by giving the lowest experience of a level. Level 0 and below
     * start at 0, levels up to the table length read table[level - 1], and higher levels extend
     * the last threshold by the final gap. With {100, 300, 600}: level 2 gives 300, level 3 gives
     * 600, and level 5 gives 600 + 2 * 300 = 1200.
     */
    private static int xpForLevel(int level)
    {
        int threshold = 0;

        if (level > 0)
        {
            int[] table = ServiceConfig.serviceTable.starTable;

            if (level <= table.length)
            {
                threshold = table[level - 1];
            }
            else
            {
                int last = table.length - 1;
                int step = table[last] - table[last - 1];
                threshold = table[table.length - 1] + (level - table.length) * step;
            }
        }

        return threshold;
    }

    /**
     * Reverses levelForScore over cafeLevelTable, built the same way as xpForLevel.
     */
    private static int scoreForLevel(int level)
    {
        int threshold = 0;

        if (level > 0)
        {
            int[] table = ServiceConfig.serviceTable.cafeLevelTable;

            if (level <= table.length)
            {
                threshold = table[level - 1];
            }
            else
            {
                int last = table.length - 1;
                int step = table[last] - table[last - 1];
                threshold = table[table.length - 1] + (level - table.length) * step;
            }
        }

        return threshold;
    }

    /**
     * Reverses levelForTime, built the same way as xpForLevel; GameWorld.levelTable must be set
     * for any level above 0.
     */
    private static int timeForLevel(int level)
    {
        int threshold = 0;

        if (level > 0)
        {
            int[] table = GameWorld.levelTable.thresholds;

            if (level <= table.length)
            {
                threshold = table[level - 1];
            }
            else
            {
                int last = table.length - 1;
                int step = table[last] - table[last - 1];
                threshold = table[table.length - 1] + (level - table.length) * step;
            }
        }

        return threshold;
    }

    /**
     * Reverses levelForRank, built the same way as xpForLevel; GameState.rankTable must be set for
     * any level above 0.
     */
    private static int rankForLevel(int level)
    {
        int threshold = 0;

        if (level > 0)
        {
            int[] table = GameState.rankTable.thresholds;

            if (level <= table.length)
            {
                threshold = table[level - 1];
            }
            else
            {
                int last = table.length - 1;
                int step = table[last] - table[last - 1];
                threshold = table[table.length - 1] + (level - table.length) * step;
            }
        }

        return threshold;
    }

    /**
     * Reverses levelForDistance, built the same way as xpForLevel; BridalixGame.board must be set
     * for any level above 0.
     */
    private static int distanceForLevel(int level)
    {
        int threshold = 0;

        if (level > 0)
        {
            int[] table = BridalixGame.board.thresholds;

            if (level <= table.length)
            {
                threshold = table[level - 1];
            }
            else
            {
                int last = table.length - 1;
                int step = table[last] - table[last - 1];
                threshold = table[table.length - 1] + (level - table.length) * step;
            }
        }

        return threshold;
    }

    /**
     * Counts consecutive failed attempts of the current head and goes back to 0 when a new head
     * starts or any attempt succeeds.
     */
    private static int retryCount = 0;
    /**
     * Holds the provider load task that processResponses polls while waitingForProvider is true.
     */
    private static Task pendingRequest;
    /**
     * Holds PendingRequest entries in arrival order, of which only the one at index 0 has been
     * started. It is null until first use and again after reset or overflow.
     */
    private static ObjectList pendingQueue;
    /**
     * Holds the server crown count from the last applied player state.
     */
    private static int lastSapphires;
    private static int lastRubies;
    /**
     * Holds the sequence that retryRequest was parked under; takeRetryRequest clears it to 0 when
     * it hands the task out.
     */
    private static int retryToken;
    /**
     * Holds the last sequence given out by submitRequest.
     */
    private static int requestSequence;
    /**
     * Holds the earliest FrameTimer active time at which a failed head may be retried.
     */
    private static long nextRetryMillis = 0L;
    private static long sessionStartMillis = -1L;
    private static long savedPlaySeconds = -1L;
    private static boolean waitingForProvider = false;
    /**
     * Holds buffered purchase records as Point3D values, sent in batches by flushSpendRecords.
     */
    private static ObjectList purchaseLog = new ObjectList();
    /**
     * Lists the characters that sanitize removes outright.
     */
    private static char[] forbiddenChars = new char[] {37, 36, 38, 60, 62};
    private static boolean resetRubiesPending = false;
    /**
     * Holds the last successful sequenced task, which takeRetryRequest hands out and
     * handleResponse restarts on failure.
     */
    private static Task retryRequest;

    static
    {
        retryRequest = null;
    }
}
