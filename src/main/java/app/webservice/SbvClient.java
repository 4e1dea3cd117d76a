/*
 * Builds request objects for one SOAP service endpoint. Each factory method creates a result of
 * the kind the call returns, attaches a listener holding the endpoint url, the namespace and the
 * call's arguments, and hands the result back. Nothing in these methods sends anything; the
 * network work lives in each listener's onComplete, which, as in SetEmailAllowedRequest, posts the
 * envelope and fills the result. The client keeps only the url and namespace, so one instance can
 * create any number of requests.
 */
package app.webservice;

import app.worker.BoolResult;
import app.worker.IntResult;
import app.worker.LongResult;
import app.worker.ObjectArrayResult;
import app.worker.ObjectResult;
import app.worker.StringResult;

public final class SbvClient
{
  /**
   * Full endpoint address, passed to every listener as the target of its post.
   */
  public String url;
  /**
   * XML namespace that listeners such as SetEmailAllowedRequest write into the request element's
   * xmlns attribute.
   */
  public String namespace;

  /**
   * These statics are public and not final, and the default constructor reads them when it runs,
   * so changing them affects only clients created afterwards.
   */
  public static String serviceFile = "sbv1.asmx";
  public static String baseNamespace = "http://service.example/";
  public static String defaultNamespace = "http://service.example/";

  public SbvClient()
  {
    // The url is the namespace string followed by the service file name, so the defaults give the
    // namespace with sbv1.asmx appended.
    this.url = (defaultNamespace + serviceFile);
    this.namespace = baseNamespace;
  }

  /**
   * The url joins the given namespace and service file, while the namespace field still comes from
   * baseNamespace and not from the argument.
   */
  public SbvClient(String serviceFile, String namespace)
  {
    this.url = (namespace + serviceFile);
    this.namespace = baseNamespace;
  }

  /**
   * The result type must match what the listener's onComplete casts its task to;
   * SetEmailAllowedRequest, for instance, casts to ObjectResult and would throw ClassCastException
   * on a BoolResult.
   */
  public final BoolResult createSessionRequest(String sessionID)
  {
    BoolResult result = new BoolResult();
    CheckIfUserIsAllowedToBuyRequest listener = new CheckIfUserIsAllowedToBuyRequest(this.url, this.namespace, sessionID);
    result.setListener(listener);
    return result;
  }

  public final IntResult createPingRequest()
  {
    IntResult result = new IntResult();
    // This listener takes no call arguments beyond url and namespace, so the method needs no
    // session ID.
    GetSeasonValueRequest listener = new GetSeasonValueRequest(this.url, this.namespace);
    result.setListener(listener);
    return result;
  }

  public final IntResult createLoginRequest(String sessionID)
  {
    // Each call builds a fresh result object, so two calls never share a result even when they use
    // the same listener type.
    IntResult result = new IntResult();
    SapphiresBoughtTodayCall listener = new SapphiresBoughtTodayCall(this.url, this.namespace, sessionID);
    result.setListener(listener);
    return result;
  }

  public final IntResult createUserRequest(String sessionId, int confId)
  {
    IntResult result = new IntResult();
    RequestFriendCall listener = new RequestFriendCall(this.url, this.namespace, sessionId, confId);
    result.setListener(listener);
    return result;
  }

  public final IntResult createUserFlagRequest(String sessionID, int confId, boolean flag)
  {
    IntResult result = new IntResult();
    // Putting an int and a boolean in the wrong order fails to compile, but two adjacent ints or
    // strings would not, so the order here must follow FriendResponseTask's constructor.
    FriendResponseTask listener = new FriendResponseTask(this.url, this.namespace, sessionID, confId, flag);
    result.setListener(listener);
    return result;
  }

  public final IntResult createNamedRequest(String sessionID, String deviceId)
  {
    IntResult result = new IntResult();
    SetPlayerNameCall listener = new SetPlayerNameCall(this.url, this.namespace, sessionID, deviceId);
    result.setListener(listener);
    return result;
  }

  public final IntResult createNamedIntRequest(String sessionID, String userName, int userID)
  {
    IntResult result = new IntResult();
    // sessionID and userName are both strings, so the compiler cannot catch them being swapped;
    // their order must match InviteEmailRequest's constructor.
    InviteEmailRequest listener = new InviteEmailRequest(this.url, this.namespace, sessionID, userName, userID);
    result.setListener(listener);
    return result;
  }

  public final IntResult createTripleRequest(String sessionID, String displayName, String email)
  {
    IntResult result = new IntResult();
    // The same unchecked-order caution applies to the three strings here.
    SetPlayerDataCall listener = new SetPlayerDataCall(this.url, this.namespace, sessionID, displayName, email);
    result.setListener(listener);
    return result;
  }

  public final LongResult createCountRequest(int languageID)
  {
    LongResult result = new LongResult();
    GetCacheHashTask listener = new GetCacheHashTask(this.url, this.namespace, 30);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createItemRequest(String sessionID)
  {
    ObjectResult result = new ObjectResult();
    LoadItemEntityArrayRequest listener = new LoadItemEntityArrayRequest(this.url, this.namespace, sessionID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createItemByIdRequest(String sessionID, int petID)
  {
    ObjectResult result = new ObjectResult();
    RemoveGuestCall listener = new RemoveGuestCall(this.url, this.namespace, sessionID, petID);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createItemRangeRequest(String sessionId, int confId, int boosterType)
  {
    ObjectResult result = new ObjectResult();
    LoadFriendworldRequest listener = new LoadFriendworldRequest(this.url, this.namespace, sessionId, confId, 30);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createItemDetailRequest(String sessionID, int itemID, int questID, int nrStars, boolean confId, boolean flag)
  {
    ObjectResult result = new ObjectResult();
    // Six arguments, including two booleans, pass straight through; the boolean named confId sits
    // before flag.
    PlayedMinigameRequest listener = new PlayedMinigameRequest(this.url, this.namespace, sessionID, itemID, questID, nrStars, confId, flag);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createTimedRequest(String sessionId, int confId, long boosterType)
  {
    ObjectResult result = new ObjectResult();
    // boosterType is a long here, unlike the int boosterType of other factories, and is passed
    // unchanged.
    AcceptRewardRequest listener = new AcceptRewardRequest(this.url, this.namespace, sessionId, confId, boosterType);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createPairRequest(String sessionID, String userId)
  {
    ObjectResult result = new ObjectResult();
    // sessionID and userId are both strings passed positionally, the same unchecked order as in
    // the other two-string factories.
    OpenSafeRequest listener = new OpenSafeRequest(this.url, this.namespace, sessionID, userId);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createToggleRequest(String sessionID, boolean isAllowed)
  {
    ObjectResult result = new ObjectResult();
    // The flag is stored in the listener now and is only written into the envelope, as true or
    // false, when onComplete runs.
    SetEmailAllowedRequest listener = new SetEmailAllowedRequest(this.url, this.namespace, sessionID, isAllowed);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createIdListRequest(String sessionId, int[] confIds)
  {
    ObjectResult result = new ObjectResult();
    // The int array is passed as given; this method makes no copy and checks neither its length
    // nor null.
    BundleDismissGuestRequest listener = new BundleDismissGuestRequest(this.url, this.namespace, sessionId, confIds);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createIdPairListRequest(String sessionId, int[] confIds, int[] petIds)
  {
    ObjectResult result = new ObjectResult();
    // Nothing here checks that confIds and petIds have equal length; both arrays go to the
    // listener as given.
    BundleBuildGuestsRequest listener = new BundleBuildGuestsRequest(this.url, this.namespace, sessionId, confIds, petIds);
    result.setListener(listener);
    return result;
  }

  public final ObjectArrayResult createTextRequest(String sessionID)
  {
    ObjectArrayResult result = new ObjectArrayResult();
    MinigamesRequest listener = new MinigamesRequest(this.url, this.namespace, sessionID);
    result.setListener(listener);
    return result;
  }

  public final ObjectArrayResult createTextIntRequest(String sessionID, int sortOrderID)
  {
    ObjectArrayResult result = new ObjectArrayResult();
    // sortOrderID is forwarded unchecked; this method accepts any int.
    GetFriendsListSortedTask listener = new GetFriendsListSortedTask(this.url, this.namespace, sessionID, sortOrderID);
    result.setListener(listener);
    return result;
  }

  public final ObjectArrayResult createTextRangeRequest(String sessionID, int arrayID, int nrStars)
  {
    ObjectArrayResult result = new ObjectArrayResult();
    // arrayID and nrStars are two ints passed in that order, so swapping them would still compile.
    GetHighscoreSortedTask listener = new GetHighscoreSortedTask(this.url, this.namespace, sessionID, arrayID, nrStars);
    result.setListener(listener);
    return result;
  }

  public final ObjectArrayResult createFullRequest(String sessionID, int minStars, String minigameID, String nrStars, String otherNamespace, int isFriend)
  {
    ObjectArrayResult result = new ObjectArrayResult();
    // Eight arguments, three of them strings in a row, are forwarded positionally, so their order
    // must stay in step with SearchUserSortedCall.
    SearchUserSortedCall listener = new SearchUserSortedCall(this.url, this.namespace, sessionID, minStars, minigameID, nrStars, otherNamespace, isFriend);
    result.setListener(listener);
    return result;
  }

  public final StringResult createTripleTextRequest(String firstName, String lastName, String displayName)
  {
    StringResult result = new StringResult();
    // Takes no session ID and yields a StringResult, the only factory here with that result type.
    SessionIdRequest listener = new SessionIdRequest(this.url, this.namespace, firstName, lastName, displayName);
    result.setListener(listener);
    return result;
  }

  public final IntResult createQueryRequest(String sessionID)
  {
    IntResult result = new IntResult();
    RubysBoughtTodayCall listener = new RubysBoughtTodayCall(this.url, this.namespace, sessionID);
    result.setListener(listener);
    return result;
  }

  public final IntResult createQueryIntRequest(String sessionId, int boosterType)
  {
    IntResult result = new IntResult();
    DeleteFriendRequest listener = new DeleteFriendRequest(this.url, this.namespace, sessionId, boosterType);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createListRequest(String sessionId)
  {
    ObjectResult result = new ObjectResult();
    GetResponseRequest listener = new GetResponseRequest(this.url, this.namespace, sessionId);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createListIntRequest(String sessionId, int filter)
  {
    ObjectResult result = new ObjectResult();
    DismissGuestTask listener = new DismissGuestTask(this.url, this.namespace, sessionId, filter);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createListRangeRequest(String sessionId, int filter, int battleType)
  {
    ObjectResult result = new ObjectResult();
    // filter and battleType are two ints passed positionally; swapping them would compile and send
    // the wrong values.
    BundleFoundGiftRequest listener = new BundleFoundGiftRequest(this.url, this.namespace, sessionId, filter, battleType);
    result.setListener(listener);
    return result;
  }

  public final ObjectArrayResult createLookupRequest(String sessionId)
  {
    ObjectArrayResult result = new ObjectArrayResult();
    GetLikeesTask listener = new GetLikeesTask(this.url, this.namespace, sessionId);
    result.setListener(listener);
    return result;
  }

  public final ObjectArrayResult createLookupIntRequest(String sessionId, int confId)
  {
    ObjectArrayResult result = new ObjectArrayResult();
    CrossPromotionRequest listener = new CrossPromotionRequest(this.url, this.namespace, sessionId, confId);
    result.setListener(listener);
    return result;
  }

  public final IntResult createFetchRequest(String sessionId)
  {
    IntResult result = new IntResult();
    CrownsBoughtTodayRequest listener = new CrownsBoughtTodayRequest(this.url, this.namespace, sessionId);
    result.setListener(listener);
    return result;
  }

  public final IntResult createFetchIntRequest(String sessionId, int filter)
  {
    IntResult result = new IntResult();
    LikeUserRequest listener = new LikeUserRequest(this.url, this.namespace, sessionId, filter);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createFetchTimedRequest(String sessionId, int boosterType)
  {
    ObjectResult result = new ObjectResult();
    LoadWorldRequest listener = new LoadWorldRequest(this.url, this.namespace, sessionId, 30);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createFetchRangeRequest(String sessionId, int filter, int battleType)
  {
    ObjectResult result = new ObjectResult();
    BuildGuestRequest listener = new BuildGuestRequest(this.url, this.namespace, sessionId, filter, battleType);
    result.setListener(listener);
    return result;
  }

  public final ObjectArrayResult createFetchTextRequest(String sessionId)
  {
    ObjectArrayResult result = new ObjectArrayResult();
    GetFriendRequestsTask listener = new GetFriendRequestsTask(this.url, this.namespace, sessionId);
    result.setListener(listener);
    return result;
  }

  public final IntResult createRemoveRequest(String sessionId)
  {
    IntResult result = new IntResult();
    GetNofLoginsRequest listener = new GetNofLoginsRequest(this.url, this.namespace, sessionId);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createRemoveIntRequest(String sessionId, int filter)
  {
    ObjectResult result = new ObjectResult();
    LoadStaticDataRequest listener = new LoadStaticDataRequest(this.url, this.namespace, sessionId, 30);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createUpdateRequest(String sessionId, int confId)
  {
    ObjectResult result = new ObjectResult();
    UnlockMinigameCall listener = new UnlockMinigameCall(this.url, this.namespace, sessionId, confId);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createSetRequest(String sessionId, int confId)
  {
    ObjectResult result = new ObjectResult();
    GetRewardListRequest listener = new GetRewardListRequest(this.url, this.namespace, sessionId, confId);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createAddRequest(String sessionId, int filter)
  {
    ObjectResult result = new ObjectResult();
    GetMessageListTask listener = new GetMessageListTask(this.url, this.namespace, sessionId, filter);
    result.setListener(listener);
    return result;
  }

  public final ObjectResult createCheckRequest(String sessionId, int filter)
  {
    ObjectResult result = new ObjectResult();
    // As in every factory, the listener is attached before the result is returned, so callers
    // receive a result that already holds the call it will make.
    SetLanguageIdCall listener = new SetLanguageIdCall(this.url, this.namespace, sessionId, filter);
    result.setListener(listener);
    return result;
  }
}
