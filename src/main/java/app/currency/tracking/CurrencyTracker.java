/*
 * Runs the client's queue of server requests and keeps currency, level and formatting helpers, all
 * as static state. Requests enter through enqueue, enqueueUrgent or enqueueWithSequence.
 * recordEvent buffers points in eventQueue and turns them into one batched request, and any
 * buffered points are queued ahead of the next request added. Only the head of requestQueue runs:
 * processQueue is polled to inspect it, retry it after a 3000 ms wait, reset the queue when
 * retries run out, apply a returned PlayerStatus and start the next entry, while onRequestFinished
 * advances sequenced requests. Level helpers map a total onto a threshold table that is extended
 * linearly past its end, and the matching progress helpers give a 16.16 fraction within that
 * level.
 */
package app.currency.tracking;

import app.collections.ObjectList;
import app.frame.FrameTimer;
import app.frame.StateController;
import app.game.battle.EventLog;
import app.game.ranch.GameData;
import app.game.view.effect.BridalixGame;
import app.geometry.Point3;
import app.ellatec.soap.PlayerStatus;
import app.ellatec.soap.ServerResponse;
import app.model.PurchaseManager;
import app.render.ScreenRenderer;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedTask;
import app.ui.screen.ScreenManager;
import app.zoo.building.Config;

import com.flurry.RFFlurryAnalytics;
import com.gameanalytics.RFGameAnalytics;

public final class CurrencyTracker {

    /**
     * Last id handed out by enqueueWithSequence; an id of 0 marks an unsequenced request
     * everywhere else in this class.
     */
    private static int sequence = 0;
    /**
     * Consecutive restarts of the head request; processQueue reports true from 3 on, and past 20
     * the queue is reset.
     */
    private static int retryCount;
    /**
     * FrameTimer active time before which processQueue will not restart a failed, non-immediate
     * head request.
     */
    private static long nextRetryTime = 0L;
    /**
     * Timer reading and server seconds, captured together by setStartTime; both stay -1 until it
     * is first called.
     */
    private static long sessionStartMillis = -1L;
    private static long baseSeconds = -1L;
    /**
     * Purchase task polled by processQueue while needsRefresh is set; startTracking sets both.
     */
    private static QueuedTask currentRequest;
    private static boolean needsRefresh = false;
    /**
     * Buffered Point3 values, turned into one request by flushQueue once more than four are held
     * or another request is queued.
     */
    private static ObjectList eventQueue = new ObjectList();
    /**
     * Pending entries in arrival order, with index 0 as the running request. It is null after
     * reset until addToQueue or processQueue creates a new list.
     */
    private static ObjectList requestQueue;
    /**
     * Characters that sanitize removes outright rather than replacing with a space.
     */
    private static char[] forbiddenChars = new char[]{
            '%', '$', '&', '<', '>'
    };
    /**
     * When set, the next applied status overwrites dataSet's crown and ruby balances, and the flag
     * is then cleared.
     */
    private static boolean resetBalances = false;
    /**
     * Crown and ruby counts taken from the last applied status request.
     */
    private static int lastCrowns;
    private static int lastRubies;
    /**
     * Last finished sequenced task and its id; takeCachedRequest hands it out once per id, and
     * onRequestFinished restarts it after a failure.
     */
    private static QueuedTask cachedRequest = null;
    private static int pendingRetryId;

    /**
     * Expects requestQueue to exist already, as created by addToQueue or processQueue.
     */
    public static int getQueueSize() {
        return requestQueue.getSize();
    }

    // Levels beyond the table grow linearly by the last step, capped at 99.
    public static int getLevelForXp(int totalXp) {
        int[] starTable = ServiceConfig.dataSet.starTable;
        int lastIdx = starTable.length - 1;

        // Example with starTable {10, 100, 300}: 5 XP returns 0, and 150 XP returns 2 because
        // neither 10 nor 100 exceeds it and the loop stops before the last index.
        if (totalXp < starTable[lastIdx]) {
            for (int i = 0; i < lastIdx; i++)
                if (totalXp < starTable[i])
                    return i;
            return lastIdx;
        }

        // Past the table, each level costs the final step; with the same table, 700 XP gives (700
        // - 300) / 200 + 3 = 5. The table needs at least two entries.
        int delta = starTable[lastIdx] - starTable[lastIdx - 1];
        return Math.min(99,
                (totalXp - starTable[starTable.length - 1]) / delta + starTable.length);
    }

    /**
     * Prorates dailyAmount per 86400 seconds, truncates, then adds one, so any positive time gives
     * at least 1 and zero or negative time gives 0; with a dailyAmount of 86400, 1000 seconds
     * yields 1001.
     */
    public static int computeDailyReward(int secondsOverdue, int dailyAmount) {
        int reward = 0;

        if (secondsOverdue > 0) {
            float perSecond = dailyAmount / 86400.0F;
            reward = (int) (perSecond * secondsOverdue) + 1;
        }

        return reward;
    }

    public static int enqueueWithSequence(QueuedTask request) {
        // Math.max keeps the id at 1 or above even after sequence + 1 overflows to a negative
        // value, since processQueue treats 0 as unsequenced and hasPendingRewards counts only ids
        // above 0.
        sequence = Math.max(1, sequence + 1);
        addToQueue(request, false, sequence);
        return sequence;
    }

    public static long getElapsedSeconds() {
        // Whole seconds since setStartTime are added to the server base; a base of 1000 set at
        // 5000 ms and a timer at 12500 ms gives 7 + 1000 = 1007, with the half second dropped.
        return (FrameTimer.getLastTime() - sessionStartMillis) / 1000L + baseSeconds;
    }

    private static QueuedObjectTask flushQueue() {
        // Splits the buffer into parallel coordinate arrays, which are passed to sellFood in x, z,
        // y order.
        int size = eventQueue.getSize();
        int[] xCoords = new int[size];
        int[] zCoords = new int[size];
        int[] yCoords = new int[size];

        for (int i = 0; i < size; i++) {
            Point3 pt = (Point3) eventQueue.get(i);
            xCoords[i] = pt.x;
            yCoords[i] = pt.y;
            zCoords[i] = pt.z;
        }

        // The buffer is cleared before the request is queued, so these points are not sent twice
        // and addToQueue finds nothing left to flush.
        eventQueue.clear();
        return ServiceConfig.cafeService.sellFood(
                ServiceConfig.dataSet.sessionId, xCoords, zCoords, yCoords);
    }

    public static QueuedTask takeCachedRequest(int sequenceId) {
        // The cached task is returned only once per id: pendingRetryId is cleared, so a second
        // call with the same id gets null, while cachedRequest itself stays until a success clears
        // it.
        if (cachedRequest != null && pendingRetryId == sequenceId) {
            pendingRetryId = 0;
            return cachedRequest;
        }

        return null;
    }

    public static String formatTime(int totalSeconds) {
        // 3725 seconds splits into 1, 2 and 5 and is formatted as "1:02:05"; 125 gives "2:05"; 9
        // gives "9" with no padding.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 60 * 60) / 60;
        int seconds = totalSeconds - hours * 60 * 60 - minutes * 60;
        String result;

        if (hours > 0) {
            result = hours + ":";
            if (minutes < 10)
                result += "0";
            result += minutes + ":";
            if (seconds < 10)
                result += "0";
            result += seconds;
        } else if (minutes > 0) {
            result = minutes + ":";
            if (seconds < 10)
                result += "0";
            result += seconds;
        } else {
            result = seconds + "";
        }

        return result;
    }

    // Control and non-BMP-low characters become spaces; forbidden characters are dropped.
    public static String sanitize(String input) {
        String result = new String();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            // Characters at 2048 and above, or below 32, become spaces; the c >= 0 test always
            // holds for a char.
            if (c >= 2048 || c >= 0 && c < 32)
                c = 32;

            // Forbidden characters are set to 0 and dropped below; since an input NUL has already
            // become a space, a 0 here can only come from this list. For example, "a<b" followed
            // by a tab gives "ab ".
            for (int j = 0; j < forbiddenChars.length; j++)
                if (c == forbiddenChars[j])
                    c = 0;

            if (c > 0)
                result += c;
        }

        return result;
    }

    public static void reset() {
        // Drops every queued request without finishing it and clears all screens; processQueue
        // recreates an empty queue on its next poll.
        retryCount = 0;
        requestQueue = null;

        while (!ScreenManager.isEmpty())
            ScreenManager.pop();

        StateController.setTarget(0, 1);
    }

    public static void setupViewport(int color) {
        ScreenRenderer.setColorRgb(color);
        // Fills a fixed 480 by 320 area with the given color.
        ScreenRenderer.fillRect(0, 0, 480, 320);
    }

    public static void recordEvent(int x, int y, int z) {
        eventQueue.add(new Point3(x, y, z));

        // The fifth buffered point triggers one batched request that holds all five.
        if (eventQueue.getSize() > 4)
            addToQueue(flushQueue(), false, 0);
    }

    public static void logSpend(int coins, int rubies, int sapphires, String description) {
        // The first positive amount, checked as sapphires, then rubies, then coins, picks the
        // ActionQueue entry and, for gems, the earned event that is logged; the balance updates
        // below add all three amounts, negative ones included.
        if (sapphires > 0) {
            ActionQueue.scheduleWithDefault(1337);
            logSapphiresEarned(sapphires, description);
        } else if (rubies > 0) {
            ActionQueue.scheduleWithDefault(1337);
            logRubiesEarned(rubies, description);
        } else if (coins > 0) {
            ActionQueue.scheduleWithDefault(1320);
        }

        // While visiting a friend's hotel the amounts go to the player's own data, kept in
        // fallbackDataSet; otherwise to dataSet.
        if (!EventLog.isDemoMode()) {
            ServiceConfig.dataSet.currentCrowns += coins;
            ServiceConfig.dataSet.currentRubies += rubies;
            ServiceConfig.dataSet.currentSapphires += sapphires;
        } else {
            ServiceConfig.fallbackDataSet.currentCrowns += coins;
            ServiceConfig.fallbackDataSet.currentRubies += rubies;
            ServiceConfig.fallbackDataSet.currentSapphires += sapphires;
        }
    }

    public static void logSapphiresSpend(int amount, String description) {
        // Amounts of 0 or below are not logged; the same holds for the other spend and earned
        // loggers.
        if (amount > 0)
            RFFlurryAnalytics.LogEvent("Sapphires spend",
                    new String[]{"Amount", amount + "", "Used on", description});
    }

    public static void setStartTime(long serverTime) {
        // Stores the server time together with the current timer reading, which getElapsedSeconds
        // needs as a pair.
        baseSeconds = serverTime;
        sessionStartMillis = FrameTimer.getLastTime();
    }

    public static void enqueue(QueuedTask request) {
        addToQueue(request, false, 0);
    }

    public static void enqueueUrgent(QueuedTask request, boolean urgent) {
        // Marks the request immediate, so processQueue resets the queue on its first failure
        // instead of retrying it.
        addToQueue(request, true, 0);
    }

    private static void addToQueue(QueuedTask request, boolean urgent, int sequenceId) {
        // Buffered points are queued first, so they stay ahead of this request.
        if (eventQueue.getSize() > 0)
            addToQueue(flushQueue(), false, 0);

        PendingRequest pending = new PendingRequest();
        pending.task = request;
        pending.immediate = urgent;
        pending.sequenceId = sequenceId;

        if (requestQueue == null)
            requestQueue = new ObjectList();

        requestQueue.add(pending);

        // A request starts here only when it becomes the head; later ones are started by
        // processQueue or onRequestFinished when their turn comes.
        if (requestQueue.getSize() == 1) {
            retryCount = 0;
            request.start();
        }

        // At 32 entries the whole queue, this request included, is discarded and the state target
        // is set as in reset, but screens are left in place.
        if (requestQueue.getSize() >= 32) {
            retryCount = 0;
            requestQueue = null;
            StateController.setTarget(0, 1);
        }
    }

    public static void logEvent(String eventName) {
        // Only this logger reports to both analytics libraries; the others send to Flurry alone.
        RFFlurryAnalytics.LogEvent(eventName);
        RFGameAnalytics.LogEvent(eventName);
    }

    public static void logEventWithParams(String eventName, String key, String value) {
        RFFlurryAnalytics.LogEvent(eventName, new String[]{key, value});
    }

    public static void logEventArray(String eventName, String[] params) {
        RFFlurryAnalytics.LogEvent(eventName, params);
    }

    /**
     * Advances sequenced requests, which processQueue leaves at the head; the success path needs a
     * non-empty queue.
     */
    public static void onRequestFinished(boolean success, int sequenceId) {
        if (success) {
            retryCount = 0;
            cachedRequest = null;
            requestQueue.removeAt(0);

            if (requestQueue.getSize() > 0) {
                PendingRequest next = (PendingRequest) requestQueue.get(0);
                next.task.start();
            }
        } else if (retryCount < 20) {
            // A failure restarts the cached task up to 20 times, then resets the whole queue.
            ++retryCount;
            pendingRetryId = sequenceId;
            cachedRequest.start();
        } else {
            reset();
        }
    }

    public static boolean hasPendingRewards() {
        // True when any queued entry came from enqueueWithSequence; requestQueue must not be null.
        if (!requestQueue.isEmpty()) {
            for (int i = 0; i < requestQueue.getSize(); i++) {
                PendingRequest pr = (PendingRequest) requestQueue.get(i);

                if (pr.sequenceId > 0)
                    return true;
            }
        }

        return false;
    }

    public static boolean hasUnclaimedLevel(int levelIndex) {
        // Counts constructed floors of this type and returns true while fewer than FreeFloors
        // exist (freeFloors). A FreeFloors of 0 always gives false.
        int maxSlots = ServiceConfig.dataSet.floors[levelIndex].freeFloors;
        int claimed = 0;

        for (int i = 0; i < ServiceConfig.dataSet.floorsConstructed.length; i++) {
            if (ServiceConfig.dataSet.floorsConstructed[i].floorType == levelIndex) {
                ++claimed;
            }
        }

        return maxSlots > claimed;
    }

    public static boolean isValidEmail(String email) {
        boolean valid = false;

        if (email != null) {
            int length = email.length();
            int dotCount = 0;
            int atCount = 0;
            boolean hasInvalidChar = false;

            if (length >= 5) {
                valid = true;

                for (int i = 0; i < length; i++) {
                    char c = email.charAt(i);

                    if (c == '@')
                        ++atCount;

                    if (c == '.')
                        ++dotCount;

                    if (c == ';' || c == ':') {
                        hasInvalidChar = true;
                        break;
                    }
                }

                if (atCount != 1 || dotCount <= 0 || hasInvalidChar)
                    valid = false;
            }
        }

        return valid;
    }

    // Progress within the current level as a 16.16 fixed-point fraction.
    public static int getLevelProgress(int totalXp) {
        int[] starTable = ServiceConfig.dataSet.starTable;
        int level = getLevelForXp(totalXp);
        // Level L spans from threshold L to threshold L + 1; with starTable {10, 100, 300}, 150 XP
        // is level 2, between 100 and 300, giving 50 / 200 * 65536 = 16384.
        int lowerBound = getLevelThreshold(level);
        int upperBound = getLevelThreshold(level + 1);
        int progress = (int) ((float) (totalXp - lowerBound) / (upperBound - lowerBound) * 65536.0F);
        // Capped at 65536, one full level.
        return Math.min(65536, progress);
    }

    public static String formatClock(int totalSeconds) {
        // Shows hours and zero-padded minutes, with seconds dropped: 3725 gives "1:02" and 125
        // gives "0:02".
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 3600) / 60;
        return minutes < 10 ? hours + ":0" + minutes : hours + ":" + minutes;
    }

    public static void onResume() {
    }

    public static void logRubiesSpend(int amount, String description) {
        if (amount > 0)
            RFFlurryAnalytics.LogEvent("Rubies spend",
                    new String[]{"Amount", amount + "", "Used on", description});
    }

    public static boolean isQueueEmpty() {
        // Expects requestQueue to exist.
        return requestQueue.getSize() == 0;
    }

    public static boolean isValidCode(String code) {
        // Requires at least 5 characters, at least one digit, and none of ';', ':' or '@'; "ab12c"
        // passes.
        boolean valid = false;

        if (code != null) {
            int length = code.length();
            int digitCount = 0;
            boolean hasInvalidChar = false;

            if (length >= 5) {
                valid = true;

                for (int i = 0; i < length; i++) {
                    char c = code.charAt(i);

                    if (c >= '0' && c <= '9')
                        ++digitCount;

                    if (c == ';' || c == ':' || c == '@') {
                        hasInvalidChar = true;
                        break;
                    }
                }

                if (digitCount <= 0 || hasInvalidChar)
                    valid = false;
            }
        }

        return valid;
    }

    /**
     * Same scheme as getLevelForXp, over cafeLevelTable.
     */
    public static int getLevelForCoins(int totalCoins) {
        int[] levelTable = ServiceConfig.dataSet.cafeLevelTable;
        int lastIdx = levelTable.length - 1;

        if (totalCoins < levelTable[lastIdx]) {
            for (int i = 0; i < lastIdx; i++)
                if (totalCoins < levelTable[i])
                    return i;
            return lastIdx;
        }

        int delta = levelTable[lastIdx] - levelTable[lastIdx - 1];
        return Math.min(99,
                (totalCoins - levelTable[levelTable.length - 1]) / delta + levelTable.length);
    }

    public static void onPause() {
    }

    public static void logRubiesEarned(int amount, String description) {
        if (amount > 0)
            RFFlurryAnalytics.LogEvent("Rubies earned",
                    new String[]{"Amount", amount + "", "Earned on", description});
    }

    // Polls the head request, retrying on failure and applying the server status on success.
    public static boolean processQueue() {
        // Set when the head must be abandoned; the reset waits until the purchase polling below
        // has run.
        boolean shouldRetry = false;

        if (requestQueue == null)
            requestQueue = new ObjectList();

        if (requestQueue.getSize() > 0) {
            PendingRequest current = (PendingRequest) requestQueue.get(0);
            QueuedTask task = current.task;

            // Nothing happens until the head task reports isFinished.
            if (task.isFinished()) {
                // isReady is read only after isFinished, and a ready status task can still be
                // treated as failed below.
                boolean requestComplete = task.isReady();

                if (requestComplete) {
                    // Status requests (id 0) carry a PlayerStatus, and a negative status counts as
                    // a failure. A finished sequenced request is cached with its id for
                    // takeCachedRequest. It stays at the head until onRequestFinished removes it.
                    if (current.sequenceId == 0) {
                        PlayerStatus status = (PlayerStatus) ((QueuedObjectTask) task).value;

                        if (status.status < 0)
                            requestComplete = false;
                    } else {
                        cachedRequest = task;
                        pendingRetryId = current.sequenceId;
                    }
                }

                if (!requestComplete) {
                    // Immediate requests are never retried, so their first failure leads to reset.
                    // Other requests are restarted only once the 3000 ms window after the last
                    // attempt has passed; until then, later polls leave them alone.
                    if (current.immediate) {
                        shouldRetry = true;
                    } else if (FrameTimer.getActiveTime() <= nextRetryTime) {
                    } else {
                        if (current.sequenceId == 0) {
                            // The error text is shown only for status requests that carry a
                            // PlayerStatus.
                            PlayerStatus failedStatus = task != null ? (PlayerStatus)((QueuedObjectTask)task).value : null;

                            if (failedStatus != null) {
                                app.display.GameState.statusText =
                                        "Server returned error code: " + failedStatus.status +
                                                " Error message: " + task.getMessage();
                            }
                        }

                        // Both ranges restart the task and count the attempt; only the count of 3
                        // matters to the return value, and past 20 the queue is reset.
                        if (retryCount < 3) {
                            task.start();
                            ++retryCount;
                        } else if (retryCount < 20) {
                            task.start();
                            ++retryCount;
                        } else {
                            shouldRetry = true;
                        }

                        // Each attempt pushes the next one 3000 ms past the current active time.
                        nextRetryTime = FrameTimer.getActiveTime() + 3000L;
                    }
                } else {
                    // Only status requests leave the queue here; sequenced ones wait for
                    // onRequestFinished.
                    if (current.sequenceId == 0) {
                        // Server values are applied only when no other request is queued behind
                        // this one. Score is never lowered here. The crown and ruby balances in
                        // dataSet are overwritten only when resetBalances is set.
                        if (requestQueue.getSize() == 1 && current.sequenceId == 0) {
                            PlayerStatus status = (PlayerStatus) ((QueuedObjectTask) task).value;
                            boolean ranchMode = EventLog.isDemoMode();
                            // Resynchronises getElapsedSeconds to the server clock.
                            setStartTime(status.serverTime);
                            // The ledger follows the same demo-mode rule as logSpend.
                            ServerResponse ledger = ranchMode ? ServiceConfig.fallbackDataSet : ServiceConfig.dataSet;

                            if (status.crowns == lastCrowns) {
                                int localCrowns = ledger.currentCrowns;
                                int serverCrowns = status.crowns;
                            }

                            if (status.rubies == lastRubies) {
                                int localRubies = ledger.currentRubies;
                                int serverRubies = status.rubies;
                            }

                            // The like count, like the score, only moves upward.
                            if (status.numLikes >= ledger.numLikes)
                                ledger.numLikes = status.numLikes;

                            if (status.score >= ledger.user.score)
                                ledger.user.score = status.score;

                            if (resetBalances) {
                                ServiceConfig.dataSet.currentCrowns = status.crowns;
                                ServiceConfig.dataSet.currentRubies = status.rubies;
                                resetBalances = false;
                            }

                            // Remembered even when the balances were not overwritten.
                            lastCrowns = status.crowns;
                            lastRubies = status.rubies;
                        }

                        // Removing the head and starting the new head lets the next entry run.
                        requestQueue.removeAt(0);

                        if (requestQueue.getSize() > 0) {
                            PendingRequest next = (PendingRequest) requestQueue.get(0);
                            next.task.start();
                        }
                    }

                    // Any successful finish clears the failure count.
                    retryCount = 0;
                }
            }
        }

        // currentRequest must be non-null while needsRefresh is set; startTracking sets both. A
        // new purchase request is started whenever the current one reports isFinished while
        // PurchaseManager is not ready.
        if (needsRefresh && currentRequest.isFinished()) {
            // Polling stops once PurchaseManager reports ready; otherwise a fresh purchase request
            // replaces the finished one.
            if (PurchaseManager.isReady()) {
                needsRefresh = false;
            } else {
                currentRequest = PurchaseManager.start();
                currentRequest.start();
            }
        }

        if (shouldRetry)
            reset();

        // True while the head has failed three or more times in a row; a success or a reset makes
        // it false again.
        return retryCount >= 3;
    }

    /**
     * Same as getLevelProgress, over cafeLevelTable and getCoinThreshold.
     */
    public static int getProgressForCoins(int totalCoins) {
        int[] levelTable = ServiceConfig.dataSet.cafeLevelTable;
        int level = getLevelForCoins(totalCoins);
        int lowerBound = getCoinThreshold(level);
        int upperBound = getCoinThreshold(level + 1);
        int progress = (int) ((float) (totalCoins - lowerBound) / (upperBound - lowerBound) * 65536.0F);
        return Math.min(65536, progress);
    }

    public static void startTracking() {
        currentRequest = PurchaseManager.start();
        currentRequest.start();
        needsRefresh = true;
    }

    public static void logSapphiresEarned(int amount, String description) {
        if (amount > 0)
            RFFlurryAnalytics.LogEvent("Sapphires earned",
                    new String[]{"Amount", amount + "", "Earned on", description});
    }

    /**
     * Counts table entries strictly below the score, then adds one level per full final step past
     * the last entry. With {10, 100, 300}: 100 gives 1, 300 gives 2, and 700 gives 3 + 400 / 200 =
     * 5. A score equal to a threshold does not count, whereas getLevelForXp(100) on the same table
     * is 2.
     */
    public static int getLevelForScore(int score) {
        int[] trophyLevels = ServiceConfig.dataSet.petTrophyLevel;
        int level = 0;

        for (int i = 0; i < trophyLevels.length; i++)
            if (trophyLevels[i] < score)
                ++level;

        int delta = trophyLevels[trophyLevels.length - 1] - trophyLevels[trophyLevels.length - 2];

        if (score > trophyLevels[trophyLevels.length - 1])
            level += (score - trophyLevels[trophyLevels.length - 1]) / delta;

        return Math.min(99, level);
    }

    /**
     * Same scheme as getLevelForXp, over Config.zooTemplate.levels; returns 0 when there is no
     * template.
     */
    public static int getLevelForStat(int value) {
        int level = 0;

        if (Config.zooTemplate != null) {
            int[] thresholds = Config.zooTemplate.levels;
            int lastIdx = thresholds.length - 1;

            if (value < thresholds[lastIdx]) {
                for (int i = 0; i < lastIdx; i++) {
                    if (value < thresholds[i])
                        return i;
                }

                return lastIdx;
            }

            int delta = thresholds[lastIdx] - thresholds[lastIdx - 1];
            return Math.min(99, (value - thresholds[thresholds.length - 1]) / delta + thresholds.length);
        }

        return level;
    }

    public static int getStatProgress(int value) {
        // Unlike getLevelForStat, this reads Config.zooTemplate without a null check.
        int[] thresholds = Config.zooTemplate.levels;
        int level = getLevelForStat(value);
        int lowerBound = getStatThreshold(level);
        int upperBound = getStatThreshold(level + 1);
        // Same 16.16 computation as getLevelProgress, using getStatThreshold.
        int progress = (int) ((float) (value - lowerBound) / (upperBound - lowerBound) * 65536.0F);
        return Math.min(65536, progress);
    }

    public static int getTimeLevel(int value) {
        int level = 0;

        // Same as getLevelForStat, over GameData.template.
        if (GameData.template != null) {
            int[] thresholds = GameData.template.levels;
            int lastIdx = thresholds.length - 1;

            if (value < thresholds[lastIdx]) {
                for (int i = 0; i < lastIdx; i++) {
                    if (value < thresholds[i])
                        return i;
                }

                return lastIdx;
            }

            int delta = thresholds[lastIdx] - thresholds[lastIdx - 1];
            return Math.min(99, (value - thresholds[thresholds.length - 1]) / delta + thresholds.length);
        }

        return level;
    }

    public static int getTimeProgress(int value) {
        // Reads GameData.template without a null check.
        int[] thresholds = GameData.template.levels;
        int level = getTimeLevel(value);
        int lowerBound = getTimeThreshold(level);
        int upperBound = getTimeThreshold(level + 1);
        // Same 16.16 computation, using getTimeThreshold.
        int progress = (int) ((float) (value - lowerBound) / (upperBound - lowerBound) * 65536.0F);
        return Math.min(65536, progress);
    }

    public static int getBonusLevel(int value) {
        int level = 0;

        // Same as getLevelForStat, over BridalixGame.board.
        if (BridalixGame.board != null) {
            int[] thresholds = BridalixGame.board.levels;
            int lastIdx = thresholds.length - 1;

            if (value < thresholds[lastIdx]) {
                for (int i = 0; i < lastIdx; i++) {
                    if (value < thresholds[i])
                        return i;
                }

                return lastIdx;
            }

            int delta = thresholds[lastIdx] - thresholds[lastIdx - 1];
            return Math.min(99,
                    (value - thresholds[thresholds.length - 1]) / delta + thresholds.length);
        }

        return level;
    }

    public static int getBonusProgress(int value) {
        // Reads BridalixGame.board without a null check.
        int[] thresholds = BridalixGame.board.levels;
        int level = getBonusLevel(value);
        int lowerBound = getBonusThreshold(level);
        int upperBound = getBonusThreshold(level + 1);
        // Same 16.16 computation, using getBonusThreshold.
        int progress = (int) ((float) (value - lowerBound) / (upperBound - lowerBound) * 65536.0F);
        return Math.min(65536, progress);
    }

    /**
     * Same formula as computeDailyReward, with priceToSkip24hBuildTimeItems as the amount per
     * 86400 seconds.
     */
    public static int getDailyPayout(int secondsOverdue) {
        float perSecond = ServiceConfig.dataSet.priceToSkip24hBuildTimeItems / 86400.0F;
        return secondsOverdue > 0 ? (int) (perSecond * secondsOverdue) + 1 : 0;
    }

    /**
     * Gives the XP at which a level starts, matching getLevelForXp: 0 for level 0 or below,
     * starTable[level - 1] within the table, then the last entry plus one final step per further
     * level. Level 5 with {10, 100, 300} gives 300 + 2 * 200 = 700, and getLevelForXp(700) is 5.
     */
    private static int getLevelThreshold(int level) {
        if (level <= 0)
            return 0;

        int[] starTable = ServiceConfig.dataSet.starTable;

        if (level <= starTable.length)
            return starTable[level - 1];

        int delta = starTable[starTable.length - 1] - starTable[starTable.length - 2];
        int basePoints = starTable[starTable.length - 1];
        return basePoints + (level - starTable.length) * delta;
    }

    /**
     * Same as getLevelThreshold, over cafeLevelTable.
     */
    private static int getCoinThreshold(int level) {
        if (level <= 0)
            return 0;

        int[] levelTable = ServiceConfig.dataSet.cafeLevelTable;

        if (level <= levelTable.length)
            return levelTable[level - 1];

        int delta = levelTable[levelTable.length - 1] - levelTable[levelTable.length - 2];
        int basePoints = levelTable[levelTable.length - 1];
        return basePoints + (level - levelTable.length) * delta;
    }

    /**
     * Same as getLevelThreshold, over Config.zooTemplate.levels, which must not be null here.
     */
    private static int getStatThreshold(int level) {
        if (level <= 0)
            return 0;

        int[] thresholds = Config.zooTemplate.levels;

        if (level <= thresholds.length)
            return thresholds[level - 1];

        int delta = thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2];
        int basePoints = thresholds[thresholds.length - 1];
        return basePoints + (level - thresholds.length) * delta;
    }

    /**
     * Same as getLevelThreshold, over GameData.template.levels.
     */
    private static int getTimeThreshold(int level) {
        if (level <= 0)
            return 0;

        int[] thresholds = GameData.template.levels;

        if (level <= thresholds.length)
            return thresholds[level - 1];

        int delta = thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2];
        int basePoints = thresholds[thresholds.length - 1];
        return basePoints + (level - thresholds.length) * delta;
    }

    /**
     * Same as getLevelThreshold, over BridalixGame.board.levels.
     */
    private static int getBonusThreshold(int level) {
        if (level <= 0)
            return 0;

        int[] thresholds = BridalixGame.board.levels;

        if (level <= thresholds.length)
            return thresholds[level - 1];

        int delta = thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2];
        int basePoints = thresholds[thresholds.length - 1];
        return basePoints + (level - thresholds.length) * delta;
    }
}
