/*
 * Runs server requests through one FIFO queue, one at a time: dispatchRequest appends a
 * PendingRequest and starts it only when it is first in line, and processQueue, polled repeatedly,
 * checks the head, retries failures, pops finished sequence-0 requests and starts the next.
 * Requests from submitRequest carry a positive sequence; when one succeeds it is held for
 * takePendingRequest and stays at the head until onRequestFinished pops or restarts it. Points
 * from queueEvent are batched into one request that goes ahead of the next dispatched task. The
 * rest applies currency deltas, maps totals to levels and 16.16 progress over threshold tables,
 * logs analytics and formats or checks strings.
 */
package app.core.state;

import ItemList.ObjectList;
import app.cooking.view.BuffetManager;
import app.game.core.GameController;
import app.game.soap.PlayerStatus;
import app.game.soap.ServerConfig;
import app.geom2.Vector3i;
import app.bridalix.game.BridalixGame;
import app.profile.SyncManager;
import app.screen.ScreenManager;
import app.core.game.GameContext;
import app.graphics.TextRenderer;
import app.task.ObjectTask;
import app.task.Task;
import app.timing.FrameTimer;
import app.timing.SceneSwitcher;
import app.zoo.lot.Game;

import com.flurry.RFFlurryAnalytics;
import com.gameanalytics.RFGameAnalytics;

public final class CurrencyLedger {
    /**
     * startTime holds FrameTimer.getLastTime() and baseSeconds the server seconds from the last
     * setStartTime; both stay -1 until it first runs.
     */
    private static long startTime = -1L;
    private static long baseSeconds = -1L;
    /**
     * beginLoad sets needsLoad and pendingLoad together; processQueue keeps starting new sync
     * tasks while needsLoad holds and clears it once SyncManager.isReady().
     */
    private static boolean needsLoad = false;
    private static Task pendingLoad;
    /**
     * Attempts for the current head request. A new head starting, a success or a reset sets it
     * back to 0, and processQueue returns true once it reaches 3.
     */
    private static int retryCount;
    /**
     * Earliest FrameTimer.getElapsed() value at which processQueue may restart a failed non-silent
     * head; each retry pushes it 3000 further.
     */
    private static long nextRetryTime = 0;
    /**
     * PendingRequest entries in order, where only the task at index 0 runs. reset and the 32-entry
     * overflow set it to null, dispatchRequest and processQueue recreate it, and getQueueSize,
     * isQueueEmpty and hasRetryableRequest need it to exist.
     */
    private static ObjectList requestQueue;
	/**
	 * Last id handed out by submitRequest.
	 */
	private static int requestSequence;
    /**
     * Vector3i points waiting for buildBatchRequest.
     */
    private static ObjectList eventQueue = new ObjectList();
    /**
     * Crowns and rubies from the last sequence-0 status that processQueue applied.
     */
    private static int lastSapphires;
    private static int lastRubies;
    /**
     * When set, the next applied status overwrites st.gameData crowns and rubies; processQueue
     * clears it afterwards.
     */
    private static boolean gameDataChanged = false;

    /**
     * Characters that stripInvalidChars removes outright.
     */
    private static char[] forbiddenChars = { '%', '$', '&','<', '>' };
    
    public static int getQueueSize() {
        return CurrencyLedger.requestQueue.getSize();
    }

    /**
     * Level is the index of the first starTable entry above totalXp. At or past the last entry it
     * extrapolates with the last step width, capped at 99. With {10,30,60}, 20 gives 1, 60 gives
     * 3, and 120 gives 3 + 60/30 = 5. The table needs at least two entries, and its last two must
     * differ.
     */
    public static int getLevelForXp(final int totalXp) {
        final int[] starTable = st.gameData.starTable;
        final int lastIdx = starTable.length - 1;
        if (totalXp < starTable[lastIdx]) {
            for (int i = 0; i < lastIdx; ++i) {
                if (totalXp < starTable[i]) {
                    return i;
                }
            }
            return lastIdx;
        }
        return Math.min(99, (totalXp - starTable[lastIdx]) / (starTable[lastIdx] - starTable[lastIdx - 1]) + starTable.length);
    }

    /**
     * Charges dailyAmount per full day, pro rata, plus one, so any positive duration costs at least
     * 1 and secondsOverdue <= 0 costs 0. With dailyAmount = 10 and secondsOverdue = 3600 it gives
     * (int)0.42 + 1 = 1.
     */
    public static int getRewardForSeconds(final int secondsOverdue, final int dailyAmount) {
        return (secondsOverdue > 0) ? ((int)(dailyAmount / 86400.0f * secondsOverdue) + 1) : 0;
    }

    /**
     * Queues a non-silent request under a new positive id and returns that id. Math.max keeps ids
     * positive across overflow: after Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE and the
     * next id is 1. The id is what makes processQueue hold the finished task for
     * takePendingRequest instead of popping it, so the caller must end it with onRequestFinished.
     */
    public static int submitRequest(final Task task) {
    	requestSequence = Math.max(1, requestSequence+1);
    	dispatchRequest(task, false, requestSequence);
    	return requestSequence;
	}
    
    /**
     * Server seconds at the anchor plus whole seconds since: with baseSeconds = 1000, startTime =
     * 5000 and getLastTime() = 12500, it gives 7500 / 1000 + 1000 = 1007.
     */
    public static long getElapsedSeconds() {
        return (FrameTimer.getLastTime() - CurrencyLedger.startTime) / 1000L + CurrencyLedger.baseSeconds;
    }

    /**
     * Drains eventQueue into one task. The queue is cleared before createTask runs, so the same
     * points are not put into a second batch.
     */
    private static ObjectTask buildBatchRequest() {
        final int size = CurrencyLedger.eventQueue.getSize();
        // createTask receives the x, z, y columns in that order.
        final int[] xCoords = new int[size];
        final int[] zCoords = new int[size];
        final int[] yCoords = new int[size];
        for (int i = 0; i < size; ++i) {
            final Vector3i point = (Vector3i)CurrencyLedger.eventQueue.get(i);
            xCoords[i] = point.x;
            yCoords[i] = point.y;
            zCoords[i] = point.z;
        }
        CurrencyLedger.eventQueue.clear();
        return st.cafeService.createTask(st.gameData.sessionId, xCoords, zCoords, yCoords);
    }

	/**
	 * Sequence of the task held in retryRequest; takePendingRequest zeroes it after handing the
	 * task out.
	 */
	private static int retrySequence;
    /**
     * Successful task of a sequenced head request, set by processQueue; onRequestFinished clears
     * it on success and restarts it on failure.
     */
    private static Task retryRequest = null;
	/**
	 * Returns the finished task kept for a positive sequence when the given sequence matches. Zeroing
	 * retrySequence makes repeat calls with that id return null. The task itself stays until
	 * onRequestFinished succeeds or restarts it.
	 */
	public static Task takePendingRequest(int sequence) {
		if (retryRequest != null && retrySequence == sequence) {
			retrySequence = 0;
			return retryRequest;
		}
		return null;
	}
	
	/**
	 * Formats as H:MM:SS, M:SS or plain seconds, padding only the inner fields: 3725 gives
	 * 1:02:05, 65 gives 1:05, 7 gives 7.
	 */
	public static String formatDuration(final int totalSeconds) {
		final int hours = totalSeconds / 3600;
		final int minutes = (totalSeconds - hours * 60 * 60) / 60;
		final int seconds = totalSeconds - hours * 60 * 60 - minutes * 60;
		String result;
		if (hours > 0) {
			String hoursText = hours + ":";
			if (minutes < 10) {
				hoursText += "0";
			}
			result = hoursText + minutes + ":";
			if (seconds < 10) {
				result += "0";
			}
			result += seconds;
		}
		else if (minutes > 0) {
			String minutesText = minutes + ":";
			if (seconds < 10) {
				minutesText += "0";
			}
			result = minutesText + seconds;
		}
		else {
			result = "" + seconds;
		}
		return result;
	}
    
    
    /**
     * Replaces code units at or above 0x800 and control codes below 32 with spaces, then drops the
     * forbiddenChars set, so "a<b\n" gives "ab ". A NUL in the input is first turned into a space,
     * so the 0 marker only ever means a forbidden character.
     */
    public static String stripInvalidChars(String text) {
		String result = new String();
		char chr;
		for (int i = 0; i < text.length(); ++i) {
			chr = text.charAt(i);

			if (chr >= 0x800 || (chr >= 0 && chr < 32)) {
				chr = ' ';
			}

			for (int j = 0; j < forbiddenChars.length; ++j) {
				if (chr == forbiddenChars[j]) {
					chr = 0;
				}
			}

			if (chr > 0) {
				result = result + chr;
			}
		}
		return result;
	}
    
    /**
     * Forgets every queued request, pops every screen and sets SceneSwitcher state (0, 1).
     * eventQueue, retryRequest and the load flags are left as they are.
     */
    public static void reset()
    {
    	retryCount = 0;
    	requestQueue = null;
    	while(!ScreenManager.isEmpty())
    		ScreenManager.pop();
    	SceneSwitcher.setState(0, 1);
    }
    
    /**
     * Fills the 960 by 540 rectangle at the origin with clearColor.
     */
    public static void clearScreen(int clearColor)
    {
        TextRenderer.setColor(clearColor);
        TextRenderer.fillRect(0, 0, 960, 540);
    }

	/**
	 * The fifth pending point triggers a batch, since the check is size > 4; dispatchRequest also
	 * flushes any smaller batch before queuing another task.
	 */
	public static void queueEvent(final int x, final int y, final int z) {
        CurrencyLedger.eventQueue.add(new Vector3i(x, y, z));
        if (CurrencyLedger.eventQueue.getSize() > 4) {
            dispatchRequest(buildBatchRequest(), false, 0);
        }
    }
	
	/**
	 * Logs only positive amounts; zero or negative logs nothing.
	 */
	public static void logSapphireSpend(final int amount, final String description) {
        if (amount > 0) {
            RFFlurryAnalytics.LogEvent("Sapphires spend", new String[] { "Amount", "" + amount, "Used on", description });
        }
    }

    /**
     * Only the first positive delta, checked as sapphires, then rubies, then coins, registers a
     * quest default and logs: coinDelta 50 with rubyDelta 2 logs rubies earned and registers 1337
     * but not 1320. All three deltas, negative ones included, are added either way, to
     * backupGameData while BuffetManager.isActive(), otherwise to gameData.
     */
    public static void logCurrencyChange(final int coinDelta, final int rubyDelta, final int sapphireDelta, final String context) {
        if (sapphireDelta > 0) {
            QuestManager.registerDefault(1337);
            logSapphireEarned(sapphireDelta, context);
        }
        else if (rubyDelta > 0) {
            QuestManager.registerDefault(1337);
            logRubyEarned(rubyDelta, context);
        }
        else if (coinDelta > 0) {
            QuestManager.registerDefault(1320);
        }
        if (!BuffetManager.isActive()) {
            st.gameData.currentCrowns += coinDelta;
            st.gameData.currentRubies += rubyDelta;
            st.gameData.currentSapphires += sapphireDelta;
        }
        else {
            st.backupGameData.currentCrowns += coinDelta;
            st.backupGameData.currentRubies += rubyDelta;
            st.backupGameData.currentSapphires += sapphireDelta;
        }
    }

    public static void setStartTime(final long serverTime) {
        // Anchors getElapsedSeconds: serverTime is the server's seconds at this frame.
        CurrencyLedger.baseSeconds = serverTime;
        CurrencyLedger.startTime = FrameTimer.getLastTime();
    }
    
    /**
     * Queues a sequence-0, non-silent request; it still waits behind any earlier entries.
     */
    public static void submitImmediate(Task task) {
		dispatchRequest(task, false, 0);
	}
    
    /**
     * Queues a sequence-0 request marked silent, on whose failure processQueue resets instead of
     * retrying.
     */
    public static void submitRequestSilent(Task task,
            boolean manual)
    {
        dispatchRequest(task, true, 0);
    }
    
    /**
     * Pending points are flushed first so their batch sits ahead of this task. The recursive call
     * finds eventQueue already empty, since buildBatchRequest cleared it, so it recurses only
     * once.
     */
    private static void dispatchRequest(Task task, boolean isManual, int sequence) {
        if ((eventQueue.getSize() > 0))
        {
            dispatchRequest(buildBatchRequest(), false, 0);
        }

        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.task = task;
        pendingRequest.silent = isManual;
        pendingRequest.sequence = sequence;

        if (requestQueue == null)
        {
            requestQueue = new ObjectList();
        }

        requestQueue.add(pendingRequest);
        // A task behind others is not started here; processQueue or onRequestFinished starts it
        // when it reaches index 0.
        if (requestQueue.getSize() == 1)
        { // we are first in line
            CurrencyLedger.retryCount = 0;
            task.start3();
        }
        // At 32 entries the whole queue, this task included, is dropped and the scene state set,
        // without the screen popping that reset does.
        if (requestQueue.getSize() >= 32)
        { // Reset everything
        	CurrencyLedger.retryCount = 0;
        	requestQueue = null;
        	SceneSwitcher.setState(0, 1);
        }
    }
    
    
 // flurry
    public static void logEvent(String event) {
        RFFlurryAnalytics.LogEvent(event);
        RFGameAnalytics.LogEvent(event);
    }

    public static void logEventWithParam(String event, String paramName,
            String paramValue)
    {
        RFFlurryAnalytics.LogEvent(event, new String[] { paramName, paramValue });

    }

    public static void logEventWithParams(String event,
            String[] paramNamesValues)
    {
        RFFlurryAnalytics.LogEvent(event, paramNamesValues);
    }

    public static void onStart()
    {
    }

    public static void onStop()
    {
    }


    /**
     * Ends a sequenced head request. On success it pops the head and starts the next. On failure,
     * while retryCount is below 20, it restarts the held task and sets retrySequence so
     * takePendingRequest can return it again once processQueue re-holds it after it finishes; past
     * that it calls reset. A failure needs retryRequest still set, as it is after
     * takePendingRequest.
     */
    public static void onRequestFinished(final boolean success, final int sequence) {
        if (success) {
            CurrencyLedger.retryCount = 0;
            retryRequest = null;
            CurrencyLedger.requestQueue.removeAt(0);
            if (CurrencyLedger.requestQueue.getSize() > 0) {
                ((PendingRequest)CurrencyLedger.requestQueue.get(0)).task.start3();
            }
        }
        else {
            if (CurrencyLedger.retryCount < 20) {
                ++CurrencyLedger.retryCount;
                retrySequence = sequence;
                retryRequest.start3();
                // Cleared so processQueue, seeing a different task, re-holds it and re-arms
                // retrySequence when it finishes again.
                retryRequest = null;
            }
            else {
                reset();
            }
        }
    }
    
    /**
     * True when any queued entry came from submitRequest, the only caller here that gives a
     * positive sequence.
     */
    public static boolean hasRetryableRequest() {
        if (!CurrencyLedger.requestQueue.isEmpty()) {
            for (int i = 0; i < CurrencyLedger.requestQueue.getSize(); ++i) {
                if ((((PendingRequest)CurrencyLedger.requestQueue.get(i)).sequence) > 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * True while fewer floors of type floorType are built than floors[floorType].maxCount allows.
     */
    public static boolean hasAvailableSlot(final int floorType) {
        boolean available = false;
        final int maxCount = st.gameData.floors[floorType].maxCount;
        int builtCount = 0;
        for (int i = 0; i < st.gameData.floorsConstructed.length; ++i) {
            if (st.gameData.floorsConstructed[i].type == floorType) {
                ++builtCount;
            }
        }
        if (maxCount > builtCount) {
            available = true;
        }
        return available;
    }
    public static boolean isValidEmail(final String email) {
        boolean valid = true;
        boolean b2 = false;
        if (email == null) {
            return b2;
        }
        final int length = email.length();
        if (length >= 5) {
            int atCount = 0;
            int dotCount = 0;
            b2 = false;
            for (int i = 0; i < length; ++i) {
                final char c = email.charAt(i);
                if (c == '@') {
                    ++atCount;
                }
                if (c == '.') {
                    ++dotCount;
                }
                if (c == ';' || c == ':') {
                    b2 = true;
                    break;
                }
            }
            if (atCount != 1 || dotCount <= 0 || b2) {
                valid = false;
            }
            b2 = valid;
        }
        return b2;
    }
    
    /**
     * Progress toward the next level in 16.16 fixed point, where 65536 means complete. With
     * starTable {10,30,60} and totalXp = 20, level 1 spans 10..30, so the result is 10/20 * 65536 =
     * 32768.
     */
    public static int getLevelProgress(final int totalXp) {
        final int level = getLevelForXp(totalXp);
        final int lowerBound = getThresholdForLevel(level);
        final int upperBound = getThresholdForLevel(level + 1);
        return Math.min(65536, (int)((totalXp - lowerBound) / (float)(upperBound - lowerBound) * 65536.0f));
    }
    
    /**
     * Hours and zero-padded minutes, dropping seconds: 3725 gives 1:02.
     */
    public static String formatHoursMinutes(final int totalSeconds) {
        final int hours = totalSeconds / 3600;
        final int minutes = (totalSeconds - hours * 3600) / 60;
        if (minutes < 10) {
            return hours + ":0" + minutes;
        }
        return hours + ":" + minutes;
    }

    public static void logRubySpend(final int amount, final String description) {
        if (amount > 0) {
            RFFlurryAnalytics.LogEvent("Rubies spend", new String[] { "Amount", "" + amount, "Used on", description });
        }
    }
    
    public static boolean isQueueEmpty() {
        return CurrencyLedger.requestQueue.getSize() == 0;
    }
        
    /**
     * Null or under 5 characters is false; otherwise it needs a digit and no ';', ':' or '@', so
     * other characters pass: "12-34" and "+1 55" are true, "abcde" is false.
     */
    public static boolean isValidPhone(final String phone) {
        boolean hasInvalidChar = false;
        if (phone == null) {
            return hasInvalidChar;
        }
        final int length = phone.length();
        if (length < 5) {
            return hasInvalidChar;
        }
        int digitCount = 0;
        hasInvalidChar = false;
        for (int i = 0; i < length; ++i) {
            final char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                ++digitCount;
            }
            if (c == ';' || c == ':' || c == '@') {
                hasInvalidChar = true;
                break;
            }
        }
        return digitCount > 0 && !hasInvalidChar;
    }


    /**
     * Same rule as getLevelForXp over cafeLevelTable; getRubyThreshold is its inverse.
     */
    public static int getLevelForRubies(final int totalRubies) {
        final int[] cafeLevelTable = st.gameData.cafeLevelTable;
        final int lastIdx = cafeLevelTable.length - 1;
        if (totalRubies < cafeLevelTable[lastIdx]) {
            for (int i = 0; i < lastIdx; ++i) {
                if (totalRubies < cafeLevelTable[i]) {
                    return i;
                }
            }
            return lastIdx;
        }
        return Math.min(99, (totalRubies - cafeLevelTable[lastIdx]) / (cafeLevelTable[lastIdx] - cafeLevelTable[lastIdx - 1]) + cafeLevelTable.length);
    }

    public static void logRubyEarned(final int amount, final String description) {
        if (amount > 0) {
            RFFlurryAnalytics.LogEvent("Rubies earned", new String[] { "Amount", "" + amount, "Earned on", description });
        }
    }
    
    /**
     * Each call examines only the head entry, and it returns true once the head has used 3 or more
     * attempts.
     */
    public static boolean processQueue() {
        boolean resetNeeded = false;

        if (requestQueue == null) {
            requestQueue = new ObjectList();
        }
        if (requestQueue.getSize() > 0) {
            // Check result of first request by far and finish it if possible

            PendingRequest pendingRequest = (PendingRequest) requestQueue.get(0);
            Task task2 = pendingRequest.task;

            // An unfinished head is left running and nothing else in the queue moves.
            if (task2.isFinished()) {
                boolean isSucceeded = task2.isSucceeded();
                if (isSucceeded) {
                    if (pendingRequest.sequence != 0) {
                        // The identity check arms retrySequence once per finished task; without it
                        // each later poll would restore the id that takePendingRequest zeroed and
                        // hand the task out again. The head is not popped here.
                        if (retryRequest != task2) {
                            retryRequest = task2;
                            retrySequence = pendingRequest.sequence;
                        }
                    } else if (((PlayerStatus) ((ObjectTask) task2).value).status < 0) {
                        isSucceeded = false;
                    }
                }
                if (!isSucceeded) {
                    // Silent failures are not retried; the reset runs at the end of this call.
                    if (pendingRequest.silent) {
                        resetNeeded = true;
                    } else if (FrameTimer.getElapsed() > nextRetryTime) {

                    	// Only sequence-0 failures with a status object set
                    	// GameController.currentMessage.
                    	if(pendingRequest.sequence == 0 && task2 != null) {
	                    	PlayerStatus playerStatus = (PlayerStatus) ((ObjectTask) task2).value;
	                    	if(playerStatus != null)
	                    		GameController.currentMessage = "Server returned error code: " + playerStatus.status + " Error message: " + task2.getMessage();
                    	}

                        if (retryCount < 3) {
                            task2.start3();
                            ++retryCount;
                        } else if (retryCount < 20) {
                            task2.start3();
                            ++retryCount;
                        } else {
                            //We can only fix state by restarting
                            resetNeeded = true;
                        }
                        nextRetryTime = FrameTimer.getElapsed() + 3000;
                    }
                } else {
                    // A sequence-0 success is popped here and the next entry started; sequenced
                    // ones wait for onRequestFinished.
                    if (pendingRequest.sequence == 0) {
                        // The reply is applied only when nothing else is queued behind it.
                        if ((requestQueue.getSize() == 1)
                                && (pendingRequest.sequence == 0)) {

                            PlayerStatus playerStatus = (PlayerStatus) ((ObjectTask) task2).value;

                            boolean isBuffet = BuffetManager.isActive();

                            // Re-anchors getElapsedSeconds to the server time in this reply.
                            CurrencyLedger.setStartTime(playerStatus.serverTime);

                            ServerConfig gameData = null;
                            // Likes and high score go into backupGameData while a buffet is
                            // active, else gameData, and only ever rise: a server value below the
                            // local one is ignored.
                            if (isBuffet) {
                                gameData = st.backupGameData;
                            } else {
                                gameData = st.gameData;
                            }

                            if (playerStatus.currentCrowns == lastSapphires) {
                                // values are only read here, the local value is kept
                                int localCrowns = gameData.currentCrowns;
                                int serverCrowns = playerStatus.currentCrowns;
                            }

                            if (playerStatus.currentRubies == lastRubies) {
                                // values are only read here, the local value is kept
                                int localRubies = gameData.currentRubies;
                                int serverRubies = playerStatus.currentRubies;
                            }

                            if (playerStatus.currentNumLikes >= gameData.numLikes) {
                                // Server update increases the number of likes;
                                // we always use the highest value (local or
                                // server)
                                gameData.numLikes = playerStatus.currentNumLikes;
                            }

                            if (playerStatus.currentScore >= gameData.user.highScore) {
                                // We can only increase high score, so take the
                                // higher value
                                gameData.user.highScore = playerStatus.currentScore;
                            }
                            // Unlike the merge above, this writes gameData even during a buffet
                            // and can lower the values.
                            if (gameDataChanged) {
                                st.gameData.currentCrowns = playerStatus.currentCrowns;
                                st.gameData.currentRubies = playerStatus.currentRubies;
                                gameDataChanged = false;
                            }

                            CurrencyLedger.lastSapphires = playerStatus.currentCrowns;
                            CurrencyLedger.lastRubies = playerStatus.currentRubies;
                        }

                        CurrencyLedger.requestQueue.removeAt(0);
                        if (CurrencyLedger.requestQueue.getSize() > 0) {
                            ((PendingRequest) CurrencyLedger.requestQueue
                                    .get(0)).task.start3();
                        }

                        CurrencyLedger.retryCount = 0;
                    }
                }
            }
        }
        // pendingLoad is dereferenced only while needsLoad is set, and beginLoad sets both. A
        // finished sync that is not ready yet is replaced by a fresh one.
        if (needsLoad && pendingLoad.isFinished()){
            if (SyncManager.isReady()){
                needsLoad = false;
            }else{
                pendingLoad = SyncManager.createSyncTask();
                pendingLoad.start3();
            }
        }

        // The reset waits until here so the load check above still runs on this call.
        if(resetNeeded){
        	reset();
        }

        return CurrencyLedger.retryCount >= 3;
    }
    
    /**
     * Same as getLevelProgress, over cafeLevelTable.
     */
    public static int getRubyProgress(final int totalRubies) {
        final int level = getLevelForRubies(totalRubies);
        final int lowerBound = getRubyThreshold(level);
        final int upperBound = getRubyThreshold(level + 1);
        return Math.min(65536, (int)((totalRubies - lowerBound) / (float)(upperBound - lowerBound) * 65536.0f));
    }

    /**
     * Starts the first sync task; processQueue takes over from there.
     */
    public static void beginLoad(){
        pendingLoad = SyncManager.createSyncTask();
        pendingLoad.start3();
        needsLoad = true;
    }

    public static void logSapphireEarned(final int amount, final String description) {
        if (amount > 0) {
            RFFlurryAnalytics.LogEvent("Sapphires earned", new String[] { "Amount", "" + amount, "Earned on", description });
        }
    }

    /**
     * Counts entries strictly below totalSapphires, unlike getLevelForXp: with {10,30,60}, 30 gives
     * 1 where getLevelForXp gives 2. Past the last entry it adds (totalSapphires minus the last
     * entry) divided by the last step, capped at 99, so 120 gives 3 + 2 = 5.
     */
    public static int getLevelForSapphires(final int totalSapphires) {
        final int[] petTrophyLevel = st.gameData.petTrophyLevel;
        int level = 0;
        for (int i = 0; i < petTrophyLevel.length; ++i) {
            if (petTrophyLevel[i] < totalSapphires) {
                level += 1;
            }
        }
        return Math.min(99, (totalSapphires > petTrophyLevel[petTrophyLevel.length - 1]) ? (level + (totalSapphires - petTrophyLevel[petTrophyLevel.length - 1]) / (petTrophyLevel[petTrophyLevel.length - 1] - petTrophyLevel[petTrophyLevel.length - 2])) : level);
    }
    
    /**
     * Same rule as getLevelForXp over Game.level.thresholds, and 0 with no level. getScoreProgress
     * still needs Game.level set, since getScoreThreshold reads it for level + 1.
     */
    public static int getLevelForScore(final int score) {
        if (Game.level == null) {
            return 0;
        }
        final int[] thresholds = Game.level.thresholds;
        final int lastIdx = thresholds.length - 1;
        if (score < thresholds[lastIdx]) {
            for (int i = 0; i < lastIdx; ++i) {
                if (score < thresholds[i]) {
                    return i;
                }
            }
            return lastIdx;
        }
        return Math.min(99, (score - thresholds[lastIdx]) / (thresholds[lastIdx] - thresholds[lastIdx - 1]) + thresholds.length);
    }

    public static int getScoreProgress(final int score) {
        final int level = getLevelForScore(score);
        final int lowerBound = getScoreThreshold(level);
        final int upperBound = getScoreThreshold(level + 1);
        return Math.min(65536, (int)((score - lowerBound) / (float)(upperBound - lowerBound) * 65536.0f));
    }
    
    /**
     * Same as getLevelForScore, over GameContext.level.
     */
    public static int getLevelForDistance(final int distance) {
        if (GameContext.level == null) {
            return 0;
        }
        final int[] thresholds = GameContext.level.thresholds;
        final int lastIdx = thresholds.length - 1;
        if (distance < thresholds[lastIdx]) {
            for (int i = 0; i < lastIdx; ++i) {
                if (distance < thresholds[i]) {
                    return i;
                }
            }
            return lastIdx;
        }
        return Math.min(99, (distance - thresholds[lastIdx]) / (thresholds[lastIdx] - thresholds[lastIdx - 1]) + thresholds.length);
    }

    public static int getDistanceProgress(final int distance) {
        final int level = getLevelForDistance(distance);
        final int lowerBound = getDistanceThreshold(level);
        final int upperBound = getDistanceThreshold(level + 1);
        return Math.min(65536, (int)((distance - lowerBound) / (float)(upperBound - lowerBound) * 65536.0f));
    }
    
    /**
     * Same as getLevelForScore, over BridalixGame.level, which the progress and threshold methods
     * also need set.
     */
    public static int getLevelForTime(final int time) {
        if (BridalixGame.level == null) {
            return 0;
        }
        final int[] thresholds = BridalixGame.level.thresholds;
        final int lastIdx = thresholds.length - 1;
        if (time < thresholds[lastIdx]) {
            for (int i = 0; i < lastIdx; ++i) {
                if (time < thresholds[i]) {
                    return i;
                }
            }
            return lastIdx;
        }
        return Math.min(99, (time - thresholds[lastIdx]) / (thresholds[lastIdx] - thresholds[lastIdx - 1]) + thresholds.length);
    }

    public static int getTimeProgress(final int time) {
        final int level = getLevelForTime(time);
        final int lowerBound = getTimeThreshold(level);
        final int upperBound = getTimeThreshold(level + 1);
        return Math.min(65536, (int)((time - lowerBound) / (float)(upperBound - lowerBound) * 65536.0f));
    }
    
    /**
     * Like getRewardForSeconds with dailyAmount set to priceToSkip24hBuildTimeItems: a price of 24
     * and 43200 seconds gives (int)12.0 + 1 = 13.
     */
    public static int getRewardForTime(final int secondsOverdue) {
        final float perSecond = st.gameData.priceToSkip24hBuildTimeItems / 86400.0f;
        return (secondsOverdue > 0) ? ((int)(perSecond * secondsOverdue) + 1) : 0;
    }
   
    /**
     * Lower bound of a level, the inverse of getLevelForXp. Level 0 starts at 0, and a level
     * within the table starts at starTable[level - 1]. Later levels are spaced by the last step. With
     * {10,30,60}, level 3 gives 60 and level 5 gives 60 + 2 * 30 = 120.
     */
    private static int getThresholdForLevel(final int level) {
        if (level <= 0) {
            return 0;
        }
        final int[] starTable = st.gameData.starTable;
        if (level <= starTable.length) {
            return starTable[level - 1];
        }
        return starTable[starTable.length - 1] + (level - starTable.length) * (starTable[starTable.length - 1] - starTable[starTable.length - 2]);
    }

    /**
     * Inverse of getLevelForRubies, following the rule of getThresholdForLevel over
     * cafeLevelTable.
     */
    private static int getRubyThreshold(final int level) {
        if (level <= 0) {
            return 0;
        }
        final int[] cafeLevelTable = st.gameData.cafeLevelTable;
        if (level <= cafeLevelTable.length) {
            return cafeLevelTable[level - 1];
        }
        return cafeLevelTable[cafeLevelTable.length - 1] + (level - cafeLevelTable.length) * (cafeLevelTable[cafeLevelTable.length - 1] - cafeLevelTable[cafeLevelTable.length - 2]);
    }

    /**
     * Inverse of getLevelForScore; needs Game.level set for any level above 0.
     */
    private static int getScoreThreshold(final int level) {
        if (level <= 0) {
            return 0;
        }
        final int[] thresholds = Game.level.thresholds;
        if (level <= thresholds.length) {
            return thresholds[level - 1];
        }
        return thresholds[thresholds.length - 1] + (level - thresholds.length) * (thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2]);
    }

    /**
     * Inverse of getLevelForDistance; needs GameContext.level set for levels above 0.
     */
    private static int getDistanceThreshold(final int level) {
        if (level <= 0) {
            return 0;
        }
        final int[] thresholds = GameContext.level.thresholds;
        if (level <= thresholds.length) {
            return thresholds[level - 1];
        }
        return thresholds[thresholds.length - 1] + (level - thresholds.length) * (thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2]);
    }

    /**
     * Inverse of getLevelForTime; needs BridalixGame.level set for levels above 0.
     */
    private static int getTimeThreshold(final int level) {
        if (level <= 0) {
            return 0;
        }
        final int[] thresholds = BridalixGame.level.thresholds;
        if (level <= thresholds.length) {
            return thresholds[level - 1];
        }
        return thresholds[thresholds.length - 1] + (level - thresholds.length) * (thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2]);
    }
    
}
