/*
 * Builds tasks for calls to one SOAP service. Each method makes a fresh task of the result type
 * the call yields (BooleanTask, IntTask, LongTask, ObjectTask, ObjectArrayTask or StringTask) and
 * installs a request listener built from this factory's url and namespace plus the caller's
 * arguments. The only state is the three static defaults, read when a factory is constructed, and
 * the two instance fields passed to every listener. When a listener's onFinished runs with its
 * task, it posts the SOAP body and writes the outcome into that task, as SetEmailAllowedRequest
 * does for createToggleRequest.
 */
package app.game.soap;

import app.task.BooleanTask;
import app.task.IntTask;
import app.task.LongTask;
import app.task.ObjectArrayTask;
import app.task.ObjectTask;
import app.task.StringTask;

/**
 * SOAP request factory for the sbv1 service.
 * Each method creates a task and binds the matching SOAP request listener to it.
 */
public final class SbvRequestFactory {

    /**
     * File name joined to a prefix to form the endpoint. It is static and assignable, so a new
     * value reaches only factories built afterwards, because each constructor stores the joined
     * result in url.
     */
    public static String serviceFile = "sbv1.asmx";
    /**
     * Source of the namespace for every factory, whichever constructor is used; the no-arg
     * constructor does not use it for the url.
     */
    public static String baseUrl      = "http://service.example/";
    /**
     * Read only by the no-arg constructor, as the prefix placed before serviceFile.
     */
    public static String defaultNamespace = "http://service.example/";

    /**
     * Endpoint handed to each listener at the moment the listener is created; reassigning this
     * public field affects only tasks made later.
     */
    public String url;
    /**
     * Namespace handed to each listener; SetEmailAllowedRequest writes it as the xmlns of its
     * request element.
     */
    public String namespace;

    // ── Constructors ──────────────────────────────────────────────────────────

    public SbvRequestFactory() {
        // The url is defaultNamespace followed directly by serviceFile, with no separator
        // inserted, so a prefix p/ and file f.asmx give p/f.asmx.
        this.url       = defaultNamespace + serviceFile;
        this.namespace = baseUrl;
    }

    public SbvRequestFactory(String serviceFile, String urlPrefix) {
        // The serviceFile parameter hides the static field, so the caller's file name is used; for
        // example, prefix p/ with x.asmx gives p/x.asmx.
        this.url       = urlPrefix + serviceFile;
        // The namespace still comes from the static baseUrl, not from urlPrefix.
        this.namespace = baseUrl;
    }

    /** Attach CheckIfUserIsAllowedToBuyRequest to a BooleanTask. */
    public final BooleanTask createSessionRequest(String sessionId) {
        // The only method returning a BooleanTask. The listener is bound before the task is handed
        // out, so the caller needs no further setup.
        BooleanTask task = new BooleanTask();
        task.setListener(new CheckIfUserIsAllowedToBuyRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach GetSeasonValueRequest to an IntTask. */
    public final IntTask createDefaultRequest() {
        // The only call here built without any caller argument; the listener gets just url and
        // namespace.
        IntTask task = new IntTask();
        task.setListener(new GetSeasonValueRequest(url, namespace));
        return task;
    }

    /** Attach SapphiresBoughtTodayRequest to an IntTask. */
    public final IntTask createRequestByName(String sessionId) {
        // sessionId goes through unchanged; any escaping is left to the listener.
        IntTask task = new IntTask();
        task.setListener(new SapphiresBoughtTodayRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach FriendRequest to an IntTask. */
    public final IntTask createRequestWithInt(String sessionId, int index) {
        // index follows sessionId as the listener's fourth constructor argument.
        IntTask task = new IntTask();
        task.setListener(new FriendRequest(url, namespace, sessionId, index));
        return task;
    }

    /** Attach FoundBalloonRequest to an IntTask. */
    public final IntTask createRequestWithFlag(String sessionId, int value, boolean flag) {
        // value and then flag are forwarded in the order the listener's constructor takes them.
        IntTask task = new IntTask();
        task.setListener(new FoundBalloonRequest(url, namespace, sessionId, value, flag));
        return task;
    }

    /** Attach SetPlayerNameRequest to an IntTask. */
    public final IntTask createRequestWithTwoStrings(String sessionId, String v1) {
        // sessionId and v1 are both strings, so swapping them would still compile; they pass in
        // the order received.
        IntTask task = new IntTask();
        task.setListener(new SetPlayerNameRequest(url, namespace, sessionId, v1));
        return task;
    }

    /** Attach InviteEmailSendCall to an IntTask. */
    public final IntTask createRequestWithStringAndInt(String sessionId, String v1, int flag) {
        // The arguments keep the order sessionId, v1, flag.
        IntTask task = new IntTask();
        task.setListener(new InviteEmailSendCall(url, namespace, sessionId, v1, flag));
        return task;
    }

    /** Attach SetPlayerDataRequest to an IntTask. */
    public final IntTask createRequestWithThreeStrings(String sessionId, String v1, String v2) {
        // v1 and v2 share a type, so their order here must match SetPlayerDataRequest's
        // constructor.
        IntTask task = new IntTask();
        task.setListener(new SetPlayerDataRequest(url, namespace, sessionId, v1, v2));
        return task;
    }

    /** Attach CrossPromotionListRequest to a LongTask. */
    public final LongTask createTimedRequest(int timeout) {
        // The only method returning a LongTask; no session id is passed.
        LongTask task = new LongTask();
        task.setListener(new CrossPromotionListRequest(url, namespace, 30));
        return task;
    }

    /** Attach GetFriendsListSortedRequest to an ObjectTask. */
    public final ObjectTask createListRequest(String sessionId) {
        // A fresh ObjectTask is made on each call, so tasks from repeated calls never share a
        // listener.
        ObjectTask task = new ObjectTask();
        task.setListener(new GetFriendsListSortedRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach DismissGuestRequest to an ObjectTask. */
    public final ObjectTask createListRequestWithInt(String sessionId, int index) {
        // index is forwarded as given, with no range check here.
        ObjectTask task = new ObjectTask();
        task.setListener(new DismissGuestRequest(url, namespace, sessionId, index));
        return task;
    }

    /** Attach GetHighscoreSortedRequest to an ObjectTask. */
    public final ObjectTask createListRequestWithRange(String sessionId, int value, int flag) {
        // value and flag are both int, so the compiler cannot catch a swap; they pass in the order
        // received.
        ObjectTask task = new ObjectTask();
        task.setListener(new GetHighscoreSortedRequest(url, namespace, sessionId, value, flag));
        return task;
    }

    /** Attach LoadFriendworldRequest to an ObjectTask. */
    public final ObjectTask createListRequestWithFlags(String sessionId, int value, int flag, int flag2, boolean f1, boolean f2) {
        // Six caller values pass in order after url and namespace: sessionId, value, flag, flag2,
        // f1, f2.
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadFriendworldRequest(url, namespace, sessionId, value, flag, flag2, f1, f2));
        return task;
    }

    /** Attach AcceptRewardRequest to an ObjectTask. */
    public final ObjectTask createListRequestWithLong(String sessionId, int rewardId, long time) {
        // The long time is forwarded without narrowing, after rewardId.
        ObjectTask task = new ObjectTask();
        task.setListener(new AcceptRewardRequest(url, namespace, sessionId, rewardId, time));
        return task;
    }

    /** Attach OpenSafeRequest to an ObjectTask. */
    public final ObjectTask createListRequestWithStrings(String sessionId, String v1) {
        // v1 is the only value passed after sessionId.
        ObjectTask task = new ObjectTask();
        task.setListener(new OpenSafeRequest(url, namespace, sessionId, v1));
        return task;
    }

    /** Attach SetEmailAllowedRequest to an ObjectTask. */
    public final ObjectTask createToggleRequest(String sessionId, boolean flag) {
        // When onFinished runs with this ObjectTask, SetEmailAllowedRequest posts setEmailAllowed
        // with flag written as true or false. It stores the decoded setEmailAllowedResult as the
        // task value, or an error code and message on failure.
        ObjectTask task = new ObjectTask();
        task.setListener(new SetEmailAllowedRequest(url, namespace, sessionId, flag));
        return task;
    }

    /** Attach BuildShopItemRequestArray to an ObjectTask. */
    public final ObjectTask createIntArrayRequest(String sessionId, int[] ints) {
        // The int array goes to the listener as the single argument after sessionId.
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildShopItemRequestArray(url, namespace, sessionId, ints));
        return task;
    }

    /** Attach BuildShopItemRequestPair to an ObjectTask. */
    public final ObjectTask createIntArrayPairRequest(String sessionId, int[] ids, int[] amounts) {
        // ids and amounts travel as two separate arrays; this method does not compare their
        // lengths.
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildShopItemRequestPair(url, namespace, sessionId, ids, amounts));
        return task;
    }

    /** Attach LoadItemEntityArrayRequest to an ObjectArrayTask. */
    public final ObjectArrayTask createFetchRequest(String sessionId) {
        ObjectArrayTask task = new ObjectArrayTask();
        // Only a session id is needed for this fetch.
        task.setListener(new LoadItemEntityArrayRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach GetRewardListRequestInt to an ObjectArrayTask. */
    public final ObjectArrayTask createFetchRequestWithInt(String sessionId, int index) {
        ObjectArrayTask task = new ObjectArrayTask();
        // index is forwarded unchanged, with no bounds check here.
        task.setListener(new GetRewardListRequestInt(url, namespace, sessionId, index));
        return task;
    }

    /** Attach GetLikeesRequestRange to an ObjectArrayTask. */
    public final ObjectArrayTask createFetchRequestWithRange(String sessionId, int range, int page) {
        ObjectArrayTask task = new ObjectArrayTask();
        // range comes before page in both this signature and the listener call.
        task.setListener(new GetLikeesRequestRange(url, namespace, sessionId, range, page));
        return task;
    }

    /** Attach SearchUserSortedRequest to an ObjectArrayTask. */
    public final ObjectArrayTask createFetchRequestWithStrings(String sessionId, int flags, String query, String sort, String filter, int page) {
        ObjectArrayTask task = new ObjectArrayTask();
        // The arguments keep the order sessionId, flags, query, sort, filter, page; the three
        // strings share a type, so an order mistake would still compile.
        task.setListener(new SearchUserSortedRequest(url, namespace, sessionId, flags, query, sort, filter, page));
        return task;
    }

    /** Attach ZooRequestFactoryPlaceholder to a StringTask. */
    public final StringTask createFetchRequestWithThree(String sessionId, String v1, String v2) {
        // The only method in this factory returning a StringTask; v1 and v2 follow sessionId.
        StringTask task = new StringTask();
        task.setListener(new ZooRequestFactoryPlaceholder(url, namespace, sessionId, v1, v2));
        return task;
    }

    /** Attach RubiesBoughtTodayRequest to an IntTask. */
    public final IntTask createItemRequest(String sessionId) {
        IntTask task = new IntTask();
        task.setListener(new RubiesBoughtTodayRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach DeleteFriendRequest to an IntTask. */
    public final IntTask createItemRequestWithInt(String sessionId, int index) {
        IntTask task = new IntTask();
        // index is passed straight through after sessionId.
        task.setListener(new DeleteFriendRequest(url, namespace, sessionId, index));
        return task;
    }

    /** Attach GetResponseRequest to an ObjectTask. */
    public final ObjectTask createItemListRequest(String sessionId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new GetResponseRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach ItemListByIndexRequest to an ObjectTask. */
    public final ObjectTask createItemListRequestWithInt(String sessionId, int index) {
        ObjectTask task = new ObjectTask();
        task.setListener(new ItemListByIndexRequest(url, namespace, sessionId, index));
        return task;
    }

    /** Attach BuildItemRangeRequest to an ObjectTask. */
    public final ObjectTask createItemListRequestWithRange(String sessionId, int v1, int v2) {
        ObjectTask task = new ObjectTask();
        // v1 and v2 are forwarded in the order received.
        task.setListener(new BuildItemRangeRequest(url, namespace, sessionId, v1, v2));
        return task;
    }

    /** Attach GetLikeesRequest to an ObjectArrayTask. */
    public final ObjectArrayTask createItemFetchRequest(String sessionId) {
        ObjectArrayTask task = new ObjectArrayTask();
        task.setListener(new GetLikeesRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach CrossPromotionListRequestInt to an ObjectArrayTask. */
    public final ObjectArrayTask createItemFetchRequestWithInt(String sessionId, int index) {
        ObjectArrayTask task = new ObjectArrayTask();
        // index is passed unchanged to the listener.
        task.setListener(new CrossPromotionListRequestInt(url, namespace, sessionId, index));
        return task;
    }

    /** Attach CrownsBoughtTodayRequest to an IntTask. */
    public final IntTask createCountRequest(String sessionId) {
        IntTask task = new IntTask();
        task.setListener(new CrownsBoughtTodayRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach LikeUserRequest to an IntTask. */
    public final IntTask createCountRequestWithInt(String sessionId, int index) {
        IntTask task = new IntTask();
        // index follows sessionId, as in the other single-int calls.
        task.setListener(new LikeUserRequest(url, namespace, sessionId, index));
        return task;
    }

    /** Attach LoadWorldV6Request to an ObjectTask. */
    public final ObjectTask createCountListRequest(String sessionId, int index) {
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadWorldV6Request(url, namespace, sessionId, 30));
        return task;
    }

    /** Attach BuildGuestCommand to an ObjectTask. */
    public final ObjectTask createCountListRequestWithRange(String sessionId, int v1, int v2) {
        ObjectTask task = new ObjectTask();
        // v1 and v2 are forwarded in the order received.
        task.setListener(new BuildGuestCommand(url, namespace, sessionId, v1, v2));
        return task;
    }

    /** Attach GetFriendRequestsRequest to an ObjectArrayTask. */
    public final ObjectArrayTask createCountFetchRequest(String sessionId) {
        ObjectArrayTask task = new ObjectArrayTask();
        // Like the other fetches, only the session id is needed.
        task.setListener(new GetFriendRequestsRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach GetNofLoginsRequest to an IntTask. */
    public final IntTask createStatusRequest(String sessionId) {
        IntTask task = new IntTask();
        task.setListener(new GetNofLoginsRequest(url, namespace, sessionId));
        return task;
    }

    /** Attach LoadStaticData2Request to an ObjectTask. */
    public final ObjectTask createStatusListRequest(String sessionId, int index) {
        ObjectTask task = new ObjectTask();
        task.setListener(new LoadStaticData2Request(url, namespace, sessionId, 30));
        return task;
    }

    /** Attach UnlockMinigameRequest to an ObjectTask. */
    public final ObjectTask createStatusUpdateRequest(String sessionId, int index) {
        ObjectTask task = new ObjectTask();
        // index is passed through with no check here.
        task.setListener(new UnlockMinigameRequest(url, namespace, sessionId, index));
        return task;
    }

    /** Attach GetRewardListRequest to an ObjectTask. */
    public final ObjectTask createStatusCheckRequest(String sessionId, int flags) {
        ObjectTask task = new ObjectTask();
        // flags is forwarded unchanged to the listener.
        task.setListener(new GetRewardListRequest(url, namespace, sessionId, flags));
        return task;
    }

    /** Attach GetMessageListRequest to an ObjectTask. */
    public final ObjectTask createStatusQueryRequest(String sessionId, int flags) {
        ObjectTask task = new ObjectTask();
        task.setListener(new GetMessageListRequest(url, namespace, sessionId, flags));
        return task;
    }

    /** Attach SetLanguageIdRequest to an ObjectTask. */
    public final ObjectTask createStatusSyncRequest(String sessionId, int langId) {
        ObjectTask task = new ObjectTask();
        // langId is forwarded as an int, with no range check here.
        task.setListener(new SetLanguageIdRequest(url, namespace, sessionId, langId));
        return task;
    }
}
