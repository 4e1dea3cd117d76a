/*
 * Hands out one queued task per remote operation of a SOAP service, each paired with a request
 * listener that carries the endpoint URL, the namespace and the call's arguments. The endpoint is
 * fixed when the client is built, by joining a base URL and a service file name, and every factory
 * method reuses it. The task type follows the kind of result the operation yields: boolean, int,
 * long, string, object or object array. Each method returns the task with its listener attached,
 * and the network exchange happens in the listener, as SetEmailAllowedRequest shows.
 */
package app.ellatec.soap;

import app.tasks.QueuedBooleanTask;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedLongTask;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;

public final class SbvServiceClient 
{

    /**
     * These statics are public and mutable. Changing serviceFile, baseUrl or defaultNamespace
     * affects only clients constructed afterwards, because each instance copies the values once.
     */
    public static String serviceFile = "sbv1.asmx";
    public static String defaultNamespace = "http://service.example/";
    
    /**
     * Full endpoint that every request of this instance receives. It is public, so a single client
     * can be pointed elsewhere without touching the statics.
     */
    public String url;
    public String soapNamespace;
    
    public static String baseUrl = "http://service.example/";

    public SbvServiceClient() 
    {
        // Plain concatenation adds no separator, so a baseUrl without a trailing slash runs
        // straight into the file name.
        url = baseUrl + serviceFile;
        soapNamespace = defaultNamespace;
    }

    /**
     * Both parameters shadow the statics of the same name. The URL comes first in the result
     * despite the parameter order, so arguments a.asmx and root/ produce root/a.asmx.
     */
    public SbvServiceClient(String serviceFile, String url) 
    {
        this.url = url + serviceFile;
        // The namespace still comes from the static default; assign soapNamespace afterwards to
        // use a different one.
        soapNamespace = defaultNamespace;
    }

    /**
     * The task type has to match what the listener expects. A listener that casts, as
     * SetEmailAllowedRequest casts to QueuedObjectTask, fails with ClassCastException if it is
     * given another task type.
     */
    public final QueuedBooleanTask checkIfUserIsAllowedToBuy(String sessionId) {
        QueuedBooleanTask task = new QueuedBooleanTask();
        task.setListener(new CheckIfUserIsAllowedToBuyRequest(url, soapNamespace, sessionId));
        return task;
    }

    /**
     * One of only three operations that take no session ID; it passes just the endpoint and
     * namespace.
     */
    public final QueuedIntTask getSeasonValue() {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new GetSeasonValueRequest(url, soapNamespace));
        return task;
    }

    /**
     * Counts, such as the purchase totals here and in getRubysBoughtToday and
     * getCrownsBoughtToday, come back in a QueuedIntTask.
     */
    public final QueuedIntTask getSapphiresBoughtToday(String sessionId) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new SapphiresBoughtTodayRequest(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedIntTask requestFriend(String sessionId, int friendUserId) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new RequestFriendRequest(url, soapNamespace, sessionId, friendUserId));
        return task;
    }
    
    /**
     * The accept flag and the friend's user ID are passed through unchanged; nothing is checked on
     * this side.
     */
    public final QueuedIntTask friendResponse(String sessionId, int friendUserId, boolean accept) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new FriendResponseRequest(url, soapNamespace, sessionId, friendUserId, accept));
        return task;
    }

    public final QueuedIntTask setPlayerName(String sessionId, String playerName) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new SetPlayerNameRequest(url, soapNamespace, sessionId, playerName));
        return task;
    }

    /**
     * inviteList is handed on as one string, and languageId is passed as given.
     */
    public final QueuedIntTask inviteEmail(String sessionId, String inviteList, int languageId) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new InviteEmailRequest(url, soapNamespace, sessionId, inviteList, languageId));
        return task;
    }

    public final QueuedIntTask setPlayerData(String sessionId, String email, String phoneNr) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new SetPlayerDataRequest(url, soapNamespace, sessionId, email, phoneNr));
        return task;
    }

    /**
     * getCacheHash is the only operation in this client that yields a QueuedLongTask.
     */
    public final QueuedLongTask getCacheHash(int languageId) {
        QueuedLongTask task = new QueuedLongTask();
        task.setListener(new GetCacheHashRequest(url, soapNamespace, 30));
        return task;
    }

    public final QueuedObjectTask loadItemEntityArray(String sessionId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new LoadItemEntityArrayRequest(url, soapNamespace, sessionId));
        return task;
    }

    /**
     * Guest and world operations return object-valued tasks, whose content is whatever their
     * listener stores as the value.
     */
    public final QueuedObjectTask removeGuest(String sessionId, int friendUserId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new RemoveGuestRequest(url, soapNamespace, sessionId, friendUserId));
        return task;
    }

    public final QueuedObjectTask loadFriendworld(String sessionId, int friendUserId, int languageId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new LoadFriendworldRequest(url, soapNamespace, sessionId, friendUserId, 30));
        return task;
    }

    public final QueuedObjectTask playedMinigame(String sessionId, int score, int minigameLevel, int breed, boolean difficulty, boolean wasPlayedOnFriendworld) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new PlayedMinigameRequest(url, soapNamespace, sessionId, score, minigameLevel, breed, difficulty, wasPlayedOnFriendworld));
        return task;
    }

    public final QueuedObjectTask acceptReward(String sessionId, int type, long signature) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new AcceptRewardRequest(url, soapNamespace, sessionId, type, signature));
        return task;
    }

    public final QueuedObjectTask openSafe(String sessionId, String combination) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new OpenSafeRequest(url, soapNamespace, sessionId, combination));
        return task;
    }

    /**
     * The listener here is shown: it posts the setEmailAllowed envelope, stores the decoded result
     * child in the task, or records an error with code -500 when the result element is missing.
     */
    public final QueuedObjectTask setEmailAllowed(String sessionId, boolean allowed) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new SetEmailAllowedRequest(url, soapNamespace, sessionId, allowed));
        return task;
    }

    /**
     * bundleDismissGuest and bundleBuildGuests pass the caller's int arrays to the request as they
     * are, with no length check or copy in this method.
     */
    public final QueuedObjectTask bundleDismissGuest(String sessionId, int[] batchId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BundleDismissGuestRequest(url, soapNamespace, sessionId, batchId));
        return task;
    }

    public final QueuedObjectTask bundleBuildGuests(String sessionId, int[] guestIds, int[] isSilent) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BundleBuildGuestsRequest(url, soapNamespace, sessionId, guestIds, isSilent));
        return task;
    }

    /**
     * List-style results use QueuedObjectArrayTask.
     */
    public final QueuedObjectArrayTask getMinigamesUnlocked(String sessionId) {
        QueuedObjectArrayTask task = new QueuedObjectArrayTask();
        task.setListener(new MinigamesUnlockedRequest(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedObjectArrayTask getFriendsListSorted(String sessionId, int sorting) {
        QueuedObjectArrayTask task = new QueuedObjectArrayTask();
        task.setListener(new GetFriendsListSortedRequest(url, soapNamespace, sessionId, sorting));
        return task;
    }

    public final QueuedObjectArrayTask getHighscoreSorted(String sessionId, int sorting, int rangeOffset) {
        QueuedObjectArrayTask task = new QueuedObjectArrayTask();
        task.setListener(new GetHighscoreSortedRequest(url, soapNamespace, sessionId, sorting, rangeOffset));
        return task;
    }

    /**
     * All search fields and the sorting and rangeOffset ints go to the request together; no value
     * is checked or trimmed here.
     */
    public final QueuedObjectArrayTask searchUserSorted(String sessionId, int sorting, String searchText, String searchPhone, String searchEmail, int rangeOffset) {
        QueuedObjectArrayTask task = new QueuedObjectArrayTask();
        task.setListener(new SearchUserSortedRequest(url, soapNamespace, sessionId, sorting, searchText, searchPhone, searchEmail, rangeOffset));
        return task;
    }

    /**
     * getSessionId is the only operation that returns a string, and the only one that takes
     * playerId, authCode and udid instead of a session ID.
     */
    public final QueuedStringTask getSessionId(String playerId, String authCode, String udid) {
        QueuedStringTask task = new QueuedStringTask();
        task.setListener(new SessionIdRequest(url, soapNamespace, playerId, authCode, udid));
        return task;
    }

    public final QueuedIntTask getRubysBoughtToday(String sessionId) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new RubysBoughtTodayRequest(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedIntTask deleteFriend(String sessionId, int friendUserId) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new DeleteFriendRequest(url, soapNamespace, sessionId, friendUserId));
        return task;
    }

    public final QueuedObjectTask getResponse(String sessionId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new GetResponseRequest(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedObjectTask dismissGuest(String sessionId, int friendUserId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new DismissGuestRequest(url, soapNamespace, sessionId, friendUserId));
        return task;
    }

    /**
     * signature and userId are plain ints forwarded in the order given.
     */
    public final QueuedObjectTask bundleFoundGift(String sessionId, int signature, int userId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BundleFoundGiftRequest(url, soapNamespace, sessionId, signature, userId));
        return task;
    }

    public final QueuedObjectArrayTask getLikees(String sessionId) {
        QueuedObjectArrayTask task = new QueuedObjectArrayTask();
        task.setListener(new GetLikeesRequest(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedObjectArrayTask getCrossPromotionList(String sessionId, int languageId) {
        QueuedObjectArrayTask task = new QueuedObjectArrayTask();
        task.setListener(new CrossPromotionListRequest(url, soapNamespace, sessionId, languageId));
        return task;
    }

    public final QueuedIntTask getCrownsBoughtToday(String sessionId) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new CrownsBoughtTodayRequest(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedIntTask likeUser(String sessionId, int friendUserId) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new LikeUserRequest(url, soapNamespace, sessionId, friendUserId));
        return task;
    }

    public final QueuedObjectTask loadWorld(String sessionId, int languageId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new LoadWorldRequest(url, soapNamespace, sessionId, 30));
        return task;
    }

    /**
     * itemType and diamondToBuffer are forwarded as given; the request builds the call from them.
     */
    public final QueuedObjectTask buildGuest(String sessionId, int itemType, int diamondToBuffer) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new BuildGuestRequest(url, soapNamespace, sessionId, itemType, diamondToBuffer));
        return task;
    }

    public final QueuedObjectArrayTask getFriendRequests(String sessionId) {
        QueuedObjectArrayTask task = new QueuedObjectArrayTask();
        task.setListener(new GetFriendRequestsRequest(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedIntTask getNofLogins(String sessionId) {
        QueuedIntTask task = new QueuedIntTask();
        task.setListener(new GetNofLoginsRequest(url, soapNamespace, sessionId));
        return task;
    }

    public final QueuedObjectTask loadStaticData2(String sessionId, int languageId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new LoadStaticData2Request(url, soapNamespace, sessionId, 30));
        return task;
    }

    /**
     * layerValue goes straight to the unlock request.
     */
    public final QueuedObjectTask unlockMinigame(String sessionId, int layerValue) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new UnlockMinigameRequest(url, soapNamespace, sessionId, layerValue));
        return task;
    }

    public final QueuedObjectTask getRewardList(String sessionId, int locationInput) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new GetRewardListRequest(url, soapNamespace, sessionId, locationInput));
        return task;
    }

    public final QueuedObjectTask getMessageList(String sessionId, int languageId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new GetMessageListRequest(url, soapNamespace, sessionId, languageId));
        return task;
    }

    /**
     * Even this setter yields a QueuedObjectTask rather than an int or boolean task.
     */
    public final QueuedObjectTask setLanguageId(String sessionId, int languageId) {
        QueuedObjectTask task = new QueuedObjectTask();
        task.setListener(new SetLanguageIdRequest(url, soapNamespace, sessionId, languageId));
        return task;
    }
}
