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

/**
 * Static state for server requests: a queue where only the head task runs, batched gameplay
 * events, a server-time anchor, currency totals and level-table lookups.
 */
public final class CurrencyLedger {
    private static long startTime = -1L;
    private static long baseSeconds = -1L;
    private static boolean needsLoad = false;
    private static Task pendingLoad;
    private static int retryCount;
    private static long nextRetryTime = 0;
    private static ObjectList requestQueue;
	private static int requestSequence;
    private static ObjectList eventQueue = new ObjectList();
    private static int lastSapphires;
    private static int lastRubies;
    private static boolean gameDataChanged = false;

    private static char[] forbiddenChars = { '%', '$', '&','<', '>' };
    
    public static int getQueueSize() {
        return CurrencyLedger.requestQueue.getSize();
    }

    /**
     * Level is the index of the first starTable entry above n. At or past the last entry it
     * extrapolates with the last step width, capped at 99. With {10,30,60}, 20 gives 1, 60 gives
     * 3, and 120 gives 3 + 60/30 = 5. The table needs at least two entries, and its last two must
     * differ.
     */
    public static int getLevelForXp(final int n) {
        final int[] starTable = st.gameData.starTable;
        final int n2 = starTable.length - 1;
        if (n < starTable[n2]) {
            for (int i = 0; i < n2; ++i) {
                if (n < starTable[i]) {
                    return i;
                }
            }
            return n2;
        }
        return Math.min(99, (n - starTable[n2]) / (starTable[n2] - starTable[n2 - 1]) + starTable.length);
    }

    /**
     * Charges n2 per full day, pro rata, plus one, so any positive duration costs at least 1 and n
     * <= 0 costs 0. With n2 = 10 and n = 3600 it gives (int)0.42 + 1 = 1.
     */
    public static int getRewardForSeconds(final int n, final int n2) {
        return (n > 0) ? ((int)(n2 / 86400.0f * n) + 1) : 0;
    }

    public static int submitRequest(final Task task) {
    	// The sequence stays positive even after int wraparound. 0 marks requests nobody waits
    	// for, and processQueue treats 0 and positive values differently.
    	requestSequence = Math.max(1, requestSequence+1);
    	dispatchRequest(task, false, requestSequence);
    	return requestSequence;
	}
    
    public static long getElapsedSeconds() {
        // Server seconds from setStartTime, plus whole seconds of local time since then.
        return (FrameTimer.getLastTime() - CurrencyLedger.startTime) / 1000L + CurrencyLedger.baseSeconds;
    }

    private static ObjectTask buildBatchRequest() {
        final int size = CurrencyLedger.eventQueue.getSize();
        // array2 takes z and array3 takes y, so createTask receives the x, z, y columns in that
        // order.
        final int[] array = new int[size];
        final int[] array2 = new int[size];
        final int[] array3 = new int[size];
        for (int i = 0; i < size; ++i) {
            final Vector3i vector3i = (Vector3i)CurrencyLedger.eventQueue.get(i);
            array[i] = vector3i.x;
            array3[i] = vector3i.y;
            array2[i] = vector3i.z;
        }
        // Cleared after copying so each event is sent exactly once.
        CurrencyLedger.eventQueue.clear();
        return st.cafeService.createTask(st.gameData.sessionId, array, array2, array3);
    }

	private static int retryRequestType;
    private static Task retryRequest = null;
	/**
	 * Returns the finished task kept for a positive sequence when it matches requestType. Zeroing
	 * the type makes repeat calls with that id return null. The task itself stays until
	 * onRequestFinished succeeds or restarts it.
	 */
	public static Task takePendingRequest(int requestType) {
		if (retryRequest != null && retryRequestType == requestType) {
			retryRequestType = 0;
			return retryRequest;
		}
		return null;
	}
	
	/**
	 * Seconds to H:MM:SS, M:SS or plain S: 3725 gives "1:02:05", 65 gives "1:05" and 7 gives "7".
	 */
	public static String formatDuration(final int n) {
		final int n2 = n / 3600;
		final int n3 = (n - n2 * 60 * 60) / 60;
		final int n4 = n - n2 * 60 * 60 - n3 * 60;
		String s;
		if (n2 > 0) {
			String s2 = n2 + ":";
			if (n3 < 10) {
				s2 += "0";
			}
			s = s2 + n3 + ":";
			if (n4 < 10) {
				s += "0";
			}
			s += n4;
		}
		else if (n3 > 0) {
			String s3 = n3 + ":";
			if (n4 < 10) {
				s3 += "0";
			}
			s = s3 + n4;
		}
		else {
			s = "" + n4;
		}
		return s;
	}
    
    
    /**
     * Characters at 0x800 or above and control characters become spaces. The forbiddenChars are
     * dropped outright.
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

			// A zero here only comes from a forbidden character, since control characters,
			// including 0, were already turned into spaces.
			if (chr > 0) {
				result = result + chr;
			}
		}
		return result;
	}
    
    /**
     * Drops the whole request queue, including the running task, then empties the screen stack and
     * switches scene state.
     */
    public static void reset()
    {
    	retryCount = 0;
    	requestQueue = null;
    	while(!ScreenManager.isEmpty())
    		ScreenManager.pop();
    	SceneSwitcher.setState(0, 1);
    }
    
    public static void clearScreen(int clearColor)
    {
        TextRenderer.setColor(clearColor);
        // Fills a fixed 960×540 area.
        TextRenderer.fillRect(0, 0, 960, 540);
    }

	public static void queueEvent(final int n, final int n2, final int n3) {
        CurrencyLedger.eventQueue.add(new Vector3i(n, n2, n3));
        // Sends a batch on the fifth queued event. Any other dispatched request also flushes
        // pending events first.
        if (CurrencyLedger.eventQueue.getSize() > 4) {
            dispatchRequest(buildBatchRequest(), false, 0);
        }
    }
	
	public static void logSapphireSpend(final int n, final String s) {
        if (n > 0) {
            RFFlurryAnalytics.LogEvent("Sapphires spend", new String[] { "Amount", "" + n, "Used on", s });
        }
    }

    /**
     * Only the first positive delta, checked in sapphire, ruby, coin order, registers a quest and
     * logs. All three deltas, negative ones too, are always added. While a buffet is active the
     * totals go to backupGameData.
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

    public static void setStartTime(final long n) {
        // Anchors getElapsedSeconds: n is the server's seconds at this frame.
        CurrencyLedger.baseSeconds = n;
        CurrencyLedger.startTime = FrameTimer.getLastTime();
    }
    
    public static void submitImmediate(Task task) {
		dispatchRequest(task, false, 0);
	}
    
    public static void submitRequestSilent(Task task,
            boolean manual)
    {
        // Silent requests are not retried when they fail; processQueue calls reset instead.
        dispatchRequest(task, true, 0);
    }
    
    private static void dispatchRequest(Task task, boolean isManual, int requestType) {
        if ((eventQueue.getSize() > 0))
        {
            dispatchRequest(buildBatchRequest(), false, 0);
        }

        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.task = task;
        pendingRequest.silent = isManual;
        pendingRequest.sequence = requestType;

        if (requestQueue == null)
        {
            requestQueue = new ObjectList();
        }

        requestQueue.add(pendingRequest);
        // Only the head task runs; the others start as each head completes.
        if (requestQueue.getSize() == 1)
        { // we are first in line
            CurrencyLedger.retryCount = 0;
            task.start3();
        }
        // At 32 queued requests everything queued is discarded and the scene state switched, as in
        // reset but without clearing screens.
        if (requestQueue.getSize() >= 32)
        { // Reset everything
        	CurrencyLedger.retryCount = 0;
        	requestQueue = null;
        	SceneSwitcher.setState(0, 1);
        }
    }
    
    
 // flurry
    public static void logEvent(String event) {
        // Only this method logs to both analytics services; the param variants log to Flurry
        // alone.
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
     * Success removes the head and starts the next one. Failure restarts retryRequest up to 20
     * times, then resets.
     */
    public static void onRequestFinished(final boolean b, final int pendingIndex) {
        if (b) {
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
                retryRequestType = pendingIndex;
                retryRequest.start3();
                retryRequest = null;
            }
            else {
                reset();
            }
        }
    }
    
    /**
     * True when any queued entry carries a positive sequence. requestQueue must not be null, which
     * it is after reset until the next dispatch or processQueue.
     */
    public static boolean hasRetryableRequest() {
        boolean b = false;
        if (!CurrencyLedger.requestQueue.isEmpty()) {
            for (int i = 0; i < CurrencyLedger.requestQueue.getSize(); ++i) {
                if ((((PendingRequest)CurrencyLedger.requestQueue.get(i)).sequence) > 0) {
                    return true;
                }
            }
            return b;
        }
        return b;
    }
    
    /**
     * True while fewer floors of type n are built than floors[n].maxCount allows.
     */
    public static boolean hasAvailableSlot(final int n) {
        boolean b = false;
        final int maxCount = st.gameData.floors[n].maxCount;
        int n2 = 0;
        for (int i = 0; i < st.gameData.floorsConstructed.length; ++i) {
            if (st.gameData.floorsConstructed[i].type == n) {
                ++n2;
            }
        }
        if (maxCount > n2) {
            b = true;
        }
        return b;
    }
    public static boolean isValidEmail(final String s) {
        boolean b = true;
        boolean b2 = false;
        if (s == null) {
            return b2;
        }
        final int length = s.length();
        if (length >= 5) {
            int n = 0;
            int n2 = 0;
            b2 = false;
            for (int n3 = 0; n3 < length; ++n3) {
                final char char1 = s.charAt(n3);
                if (char1 == '@') {
                    ++n;
                }
                if (char1 == '.') {
                    ++n2;
                }
                if (char1 == ';' || char1 == ':') {
                    b2 = true;
                    break;
                }
            }
            if (n != 1 || n2 <= 0 || b2) {
                b = false;
            }
            b2 = b;
        }
        return b2;
    }
    
    /**
     * Progress toward the next level in 16.16 fixed point, where 65536 means complete. With
     * starTable {10,30,60} and n = 20, level 1 spans 10..30, so the result is 10/20 * 65536 =
     * 32768.
     */
    public static int getLevelProgress(final int n) {
        final int[] starTable = st.gameData.starTable;
        final int levelForXp = getLevelForXp(n);
        final int thresholdForLevel = getThresholdForLevel(levelForXp);
        final int thresholdForLevel2 = getThresholdForLevel(levelForXp + 1);
        return Math.min(65536, (int)((n - thresholdForLevel) / (float)(thresholdForLevel2 - thresholdForLevel) * 65536.0f));
    }
    
    /**
     * Seconds to H:MM, dropping leftover seconds: 3725 gives "1:02".
     */
    public static String formatHoursMinutes(final int n) {
        final int n2 = n / 3600;
        final int n3 = (n - n2 * 3600) / 60;
        if (n3 < 10) {
            return n2 + ":0" + n3;
        }
        return n2 + ":" + n3;
    }

    public static void logRubySpend(final int n, final String s) {
        if (n > 0) {
            RFFlurryAnalytics.LogEvent("Rubies spend", new String[] { "Amount", "" + n, "Used on", s });
        }
    }
    
    public static boolean isQueueEmpty() {
        return CurrencyLedger.requestQueue.getSize() == 0;
    }
        
    /**
     * Needs at least 5 characters, at least one digit, and no ';', ':' or '@'. Other characters
     * are allowed.
     */
    public static boolean isValidPhone(final String s) {
        boolean b = false;
        if (s == null) {
            return b;
        }
        final int length = s.length();
        if (length < 5) {
            return b;
        }
        int n = 0;
        b = false;
        for (int n2 = 0; n2 < length; ++n2) {
            final char char1 = s.charAt(n2);
            if (char1 >= '0' && char1 <= '9') {
                ++n;
            }
            if (char1 == ';' || char1 == ':' || char1 == '@') {
                b = true;
                break;
            }
        }
        return n > 0 && !b;
    }


    /**
     * Same lookup and extrapolation as getLevelForXp, over cafeLevelTable.
     */
    public static int getLevelForRubies(final int n) {
        final int[] cafeLevelTable = st.gameData.cafeLevelTable;
        final int n2 = cafeLevelTable.length - 1;
        if (n < cafeLevelTable[n2]) {
            for (int i = 0; i < n2; ++i) {
                if (n < cafeLevelTable[i]) {
                    return i;
                }
            }
            return n2;
        }
        return Math.min(99, (n - cafeLevelTable[n2]) / (cafeLevelTable[n2] - cafeLevelTable[n2 - 1]) + cafeLevelTable.length);
    }

    public static void logRubyEarned(final int n, final String s) {
        if (n > 0) {
            RFFlurryAnalytics.LogEvent("Rubies earned", new String[] { "Amount", "" + n, "Earned on", s });
        }
    }
    
    /**
     * Called every frame; only the head request is inspected. Returns true once three or more
     * retries have run in a row.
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

            if (task2.isFinished()) {
                boolean isSucceeded = task2.isSucceeded();
                if (isSucceeded) {
                    // With a positive sequence, the finished task is kept for takePendingRequest
                    // and the entry stays queued until onRequestFinished removes it.
                    if (pendingRequest.sequence != 0) {
                        if (retryRequest != task2) {
                            retryRequest = task2;
                            retryRequestType = pendingRequest.sequence;
                        }
                    } else if (((PlayerStatus) ((ObjectTask) task2).value).status < 0) {
                        isSucceeded = false;
                    }
                }
                if (!isSucceeded) {
                    if (pendingRequest.silent) {
                        resetNeeded = true;
                    } else if (FrameTimer.getElapsed() > nextRetryTime) {

                    	if(pendingRequest.sequence == 0 && task2 != null) {
	                    	PlayerStatus playerStatus = (PlayerStatus) ((ObjectTask) task2).value;
	                    	if(playerStatus != null)
	                    		GameController.currentMessage = "Server returned error code: " + playerStatus.status + " Error message: " + task2.getMessage();
                    	}

                        // Both branches retry; after 20 retries the only way out is a reset.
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
                    if (pendingRequest.sequence == 0) {
                        // Server state is merged only when no other request waits behind this one.
                        if ((requestQueue.getSize() == 1)
                                && (pendingRequest.sequence == 0)) {

                            PlayerStatus playerStatus = (PlayerStatus) ((ObjectTask) task2).value;

                            boolean isBuffet = BuffetManager.isActive();

                            // Every merged response re-anchors the clock.
                            CurrencyLedger.setStartTime(playerStatus.serverTime);

                            ServerConfig gameData = null;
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
                            // When set, server crowns and rubies overwrite the local ones in
                            // gameData, not in backupGameData.
                            if (gameDataChanged) {
                                st.gameData.currentCrowns = playerStatus.currentCrowns;
                                st.gameData.currentRubies = playerStatus.currentRubies;
                                gameDataChanged = false;
                            }

                            // The server totals are kept for comparison with the next response.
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
        // needsLoad is checked first, so pendingLoad is never read before beginLoad sets it. While
        // SyncManager is not ready, a new sync task starts each time one finishes, with no limit.
        if (needsLoad && pendingLoad.isFinished()){
            if (SyncManager.isReady()){
                needsLoad = false;
            }else{
                pendingLoad = SyncManager.createSyncTask();
                pendingLoad.start3();
            }
        }

        // The reset waits until the load check has run this frame.
        if(resetNeeded){
        	reset();
        }

        return CurrencyLedger.retryCount >= 3;
    }
    
    public static int getRubyProgress(final int n) {
        final int[] cafeLevelTable = st.gameData.cafeLevelTable;
        final int levelForRubies = getLevelForRubies(n);
        final int rubyThreshold = getRubyThreshold(levelForRubies);
        final int rubyThreshold2 = getRubyThreshold(levelForRubies + 1);
        return Math.min(65536, (int)((n - rubyThreshold) / (float)(rubyThreshold2 - rubyThreshold) * 65536.0f));
    }

    public static void beginLoad(){
        pendingLoad = SyncManager.createSyncTask();
        pendingLoad.start3();
        needsLoad = true;
    }

    public static void logSapphireEarned(final int n, final String s) {
        if (n > 0) {
            RFFlurryAnalytics.LogEvent("Sapphires earned", new String[] { "Amount", "" + n, "Earned on", s });
        }
    }

    /**
     * Counts entries strictly below n, unlike getLevelForXp: with {10,30,60}, n = 30 gives 1 where
     * getLevelForXp gives 2. Past the last entry it adds (n minus the last entry) divided by the
     * last step, capped at 99, so 120 gives 3 + 2 = 5.
     */
    public static int getLevelForSapphires(final int n) {
        final int[] petTrophyLevel = st.gameData.petTrophyLevel;
        int n2 = 0;
        for (int i = 0; i < petTrophyLevel.length; ++i) {
            if (petTrophyLevel[i] < n) {
                n2 += 1;
            }
        }
        return Math.min(99, (n > petTrophyLevel[petTrophyLevel.length - 1]) ? (n2 + (n - petTrophyLevel[petTrophyLevel.length - 1]) / (petTrophyLevel[petTrophyLevel.length - 1] - petTrophyLevel[petTrophyLevel.length - 2])) : n2);
    }
    
    /**
     * Returns 0 when no level is loaded. getScoreProgress and getScoreThreshold do not check, so
     * they need Game.level set.
     */
    public static int getLevelForScore(final int n) {
        if (Game.level == null) {
            return 0;
        }
        final int[] thresholds = Game.level.thresholds;
        final int n2 = thresholds.length - 1;
        if (n < thresholds[n2]) {
            for (int i = 0; i < n2; ++i) {
                if (n < thresholds[i]) {
                    return i;
                }
            }
            return n2;
        }
        return Math.min(99, (n - thresholds[n2]) / (thresholds[n2] - thresholds[n2 - 1]) + thresholds.length);
    }

    public static int getScoreProgress(final int n) {
        final int[] thresholds = Game.level.thresholds;
        final int levelForScore = getLevelForScore(n);
        final int scoreThreshold = getScoreThreshold(levelForScore);
        final int scoreThreshold2 = getScoreThreshold(levelForScore + 1);
        return Math.min(65536, (int)((n - scoreThreshold) / (float)(scoreThreshold2 - scoreThreshold) * 65536.0f));
    }
    
    /**
     * Same as getLevelForScore, over GameContext.level, which the progress and threshold methods
     * also need set.
     */
    public static int getLevelForDistance(final int n) {
        if (GameContext.level == null) {
            return 0;
        }
        final int[] thresholds = GameContext.level.thresholds;
        final int n2 = thresholds.length - 1;
        if (n < thresholds[n2]) {
            for (int i = 0; i < n2; ++i) {
                if (n < thresholds[i]) {
                    return i;
                }
            }
            return n2;
        }
        return Math.min(99, (n - thresholds[n2]) / (thresholds[n2] - thresholds[n2 - 1]) + thresholds.length);
    }

    public static int getDistanceProgress(final int n) {
        final int[] thresholds = GameContext.level.thresholds;
        final int levelForDistance = getLevelForDistance(n);
        final int distanceThreshold = getDistanceThreshold(levelForDistance);
        final int distanceThreshold2 = getDistanceThreshold(levelForDistance + 1);
        return Math.min(65536, (int)((n - distanceThreshold) / (float)(distanceThreshold2 - distanceThreshold) * 65536.0f));
    }
    
    /**
     * Same as getLevelForScore, over BridalixGame.level, which the progress and threshold methods
     * also need set.
     */
    public static int getLevelForTime(final int n) {
        if (BridalixGame.level == null) {
            return 0;
        }
        final int[] thresholds = BridalixGame.level.thresholds;
        final int n2 = thresholds.length - 1;
        if (n < thresholds[n2]) {
            for (int i = 0; i < n2; ++i) {
                if (n < thresholds[i]) {
                    return i;
                }
            }
            return n2;
        }
        return Math.min(99, (n - thresholds[n2]) / (thresholds[n2] - thresholds[n2 - 1]) + thresholds.length);
    }

    public static int getTimeProgress(final int n) {
        final int[] thresholds = BridalixGame.level.thresholds;
        final int levelForTime = getLevelForTime(n);
        final int timeThreshold = getTimeThreshold(levelForTime);
        final int timeThreshold2 = getTimeThreshold(levelForTime + 1);
        return Math.min(65536, (int)((n - timeThreshold) / (float)(timeThreshold2 - timeThreshold) * 65536.0f));
    }
    
    /**
     * Same pricing as getRewardForSeconds, with priceToSkip24hBuildTimeItems as the daily rate.
     */
    public static int getRewardForTime(final int n) {
        final float n2 = st.gameData.priceToSkip24hBuildTimeItems / 86400.0f;
        return (n > 0) ? ((int)(n2 * n) + 1) : 0;
    }
   
    /**
     * Lower bound of level n, the inverse of getLevelForXp. Level 0 starts at 0, and level n
     * within the table starts at starTable[n - 1]. Later levels are spaced by the last step. With
     * {10,30,60}, level 3 gives 60 and level 5 gives 60 + 2 * 30 = 120.
     */
    private static int getThresholdForLevel(final int n) {
        if (n <= 0) {
            return 0;
        }
        final int[] starTable = st.gameData.starTable;
        if (n <= starTable.length) {
            return starTable[n - 1];
        }
        return starTable[starTable.length - 1] + (n - starTable.length) * (starTable[starTable.length - 1] - starTable[starTable.length - 2]);
    }

    /**
     * Same rule as getThresholdForLevel, over cafeLevelTable. The score, distance and time
     * variants below follow it too.
     */
    private static int getRubyThreshold(final int n) {
        if (n <= 0) {
            return 0;
        }
        final int[] cafeLevelTable = st.gameData.cafeLevelTable;
        if (n <= cafeLevelTable.length) {
            return cafeLevelTable[n - 1];
        }
        return cafeLevelTable[cafeLevelTable.length - 1] + (n - cafeLevelTable.length) * (cafeLevelTable[cafeLevelTable.length - 1] - cafeLevelTable[cafeLevelTable.length - 2]);
    }

    private static int getScoreThreshold(final int n) {
        if (n <= 0) {
            return 0;
        }
        final int[] thresholds = Game.level.thresholds;
        if (n <= thresholds.length) {
            return thresholds[n - 1];
        }
        return thresholds[thresholds.length - 1] + (n - thresholds.length) * (thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2]);
    }

    private static int getDistanceThreshold(final int n) {
        if (n <= 0) {
            return 0;
        }
        final int[] thresholds = GameContext.level.thresholds;
        if (n <= thresholds.length) {
            return thresholds[n - 1];
        }
        return thresholds[thresholds.length - 1] + (n - thresholds.length) * (thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2]);
    }

    private static int getTimeThreshold(final int n) {
        if (n <= 0) {
            return 0;
        }
        final int[] thresholds = BridalixGame.level.thresholds;
        if (n <= thresholds.length) {
            return thresholds[n - 1];
        }
        return thresholds[thresholds.length - 1] + (n - thresholds.length) * (thresholds[thresholds.length - 1] - thresholds[thresholds.length - 2]);
    }
    
}
