/*
 * Runs a timed tapping stage and the hub around it as one static state machine: update advances it
 * each frame, onTap handles hub taps and onTouch handles taps during a stage. Startup loads the
 * player's saved entities, then a board, builds one actor per board slot and settles in hub state
 * 9, from which screens, tutorials and stage requests branch off. A stage plays one of nine fixed
 * timelines: at each listed time the board items whose member owns an instrument of the listed
 * type are cleared, and each tap that fills a ready slot counts as a match. At the end, matches
 * times the stage multiplier become the stage score, which is sent to the service and folded into
 * the level score. init allocates slotIds and must run before update, onTap or onTouch.
 */
package app.game.view.effect;

import app.collections.ObjectList;
import app.geometry.Point;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.SaveData;
import app.currency.tracking.ServiceConfig;
import app.display.handlers.MusicScene;
import app.game.view3.ActorList;
import app.game.view3.BoardScreen;
import app.game.view3.CellRegistry;
import app.game.view3.GameScreen;
import app.game.view3.WorldView;
import app.ellatec.soap.AccountMember;
import app.ellatec.soap.ConcertData;
import app.ellatec.soap.CostInfo;
import app.ellatec.soap.GameState;
import app.ellatec.soap.GameState2;
import app.ellatec.soap.MinigameResult;
import app.ellatec.soap.ScoreRecord3;
import app.minigame.MinigameManager;
import app.minigame.OwnHotelMinigame;
import app.bridalix.screen.BandResultScreen;
import app.bridalix.screen.ConcertCooldownScreen;
import app.bridalix.screen.ConcertPurchaseScreen;
import app.bridalix.screen.MemberBuildScreen;
import app.bridalix.screen.PartyScreen;
import app.bridalix.screen.SongListScreen;
import app.bridalix.screen.StageSelectScreen;
import app.bridalix.screen.UnitSelectScreen;
import app.tasks.QueuedObjectTask;
import app.ui.screen.ScreenManager;
import app.ui.screen2.LevelScreen2;
import app.ui.screen2.ShopScreen;

/**
 * Every member is static, so there is a single game whose fields persist between init calls; init
 * resets the flags, slotIds and state but leaves level, board, score and the loaders as they were.
 */
public final class BridalixGame {
   /**
    * The player's saved entities, nulled on entering state 1 and set when that request succeeds;
    * items, accounts, band and score are edited in place by the methods below.
    */
   public static GameState level;
   /**
    * Board from state 2, nulled on entering state 2; kept across a reload when the new level's
    * cacheNr equals savedLevelSeed.
    */
   public static GameState2 board;
   /**
    * Set on entering state 3; onTap ignores every tap while it is false.
    */
   public static boolean boardActive;
   /**
    * Makes entering the hub play track 19 at most once per init; init clears it.
    */
   public static boolean endingShown;
   /**
    * Set by the hub's left button; the next update sends event 9 with 0, asks MinigameManager to
    * finish and clears it, while every other update sends event 9 with -1.
    */
   public static boolean pendingReset;
   /**
    * Current state. setState runs the entry actions, update the per-frame ones: 3 passes straight
    * to 9, 9 is the idle hub, 4 to 8 are tutorials, 10 is the stage intro, 11 the running stage,
    * 12 and 13 the stage end, and 16 the failed load.
    */
   private static int state;
   /**
    * CurrencyTracker seconds at which the entities request last started; reset on each retry.
    */
   private static long stateStartTime;
   /**
    * One ActionQueue handle per instrument index (spawn type minus 7), or -1 when none is queued;
    * its length is slotCount.
    */
   private static int[] slotIds;
   /**
    * Milliseconds into the running stage in state 11, then reused in state 12 as the delay before
    * results; zeroed when a stage starts and on entering 12 and 13.
    */
   private static long elapsedMs;
   /**
    * Set when play starts to the current CurrencyTracker seconds plus the stage's limit in
    * seconds.
    */
   private static long deadline;
   /**
    * Debug log of stage taps as Points of type and elapsed milliseconds; each startStage call
    * makes a new list.
    */
   private static ObjectList eventQueue;
   /**
    * Stage being played; indexes the four nine-row tables below, so it must stay within 0 to 8.
    */
   private static int stageIndex;
   /**
    * Stage score from the latest settleScore, held as a short; the next settle compares against
    * it.
    */
   private static int score;
   /**
    * Whether the latest settled score rose above or fell below the one before; both are false when
    * the two are equal. Both go to StageSelectScreen.
    */
   private static boolean scoreIncreased;
   private static boolean scoreDecreased;
   /**
    * Fills since the last bonus sound; onTouch clears it after a bonus and entering state 10
    * clears it, but misses leave it unchanged.
    */
   private static int consecutiveClears;
   /**
    * Failed fills in the current stage, counted only outside debug mode; zeroed on entering state
    * 10.
    */
   private static int missCount;
   /**
    * Successful fills in the current stage; zeroed on entering state 10 and multiplied by the
    * stage multiplier for the score.
    */
   private static int matchCount;
   /**
    * Handle returned by ActionQueue.enqueueRange for resource 1318; cancelled when play begins and
    * by stopBoard, and requeued when play ends.
    */
   private static int soundId;
   /**
    * cacheNr of the level the board was last requested for.
    */
   private static long savedLevelSeed;
   /**
    * Entities request, created anew on each entry to state 1 and restarted by update when it
    * fails.
    */
   private static QueuedObjectTask levelLoader;
   /**
    * Board request created on entering state 2; update polls it and enters state 16 if it fails.
    */
   private static QueuedObjectTask stageLoader;
   /**
    * Passed with its length to MusicPlayer.startWithLoop in init.
    */
   private static short[] resourceIds = new short[]{16244, 16245, 16246, 16247, 16248, 16249, 16250, 16251, 16252, 16253, 16254, 16255, 16256, 16257, 16258, 16259, 16260, 16261, 16262, 16263, 16264, 16265, 16267, 16268, 16269, 16270, 16266, 13558};
   /**
    * Nine rows, one per stage, of five ActionQueue resource ids, one per instrument index;
    * startStage queues a row and releaseSlots deletes it.
    */
   private static int[][] slotEffectIds = new int[][]{{803, 804, 805, 802, 799}, {800, 801, 810, 811, 812}, {809, 806, 807, 808, 729}, {730, 731, 728, 725, 726}, {727, 736, 737, 738, 735}, {732, 733, 734, 724, 714}, {715, 716, 713, 710, 711}, {712, 721, 722, 723, 720}, {717, 718, 719, 739, 759}};
   /**
    * Width of slotIds and of each slotEffectIds row, so it must not exceed five.
    */
   private static int slotCount = 5;
   /**
    * Stage length in seconds by stageIndex. State 11 ends once elapsedMs exceeds the limit times
    * 1000, so stage 0 runs until elapsedMs passes 97000.
    */
   private static int[] stageTimeLimits = new int[]{97, 94, 94, 93, 108, 117, 109, 130, 120};
   /**
    * Points per match by stage; 20 matches on stage 4 give 20 * 8 = 160.
    */
   private static int[] stageMultipliers = new int[]{3, 4, 5, 6, 8, 6, 4, 4, 7};
   /**
    * Per stage, a list of {type, time} pairs: type is an instrument type from 7 to 11, time is in
    * stage milliseconds. An entry fires in the frame whose window [elapsedMs, elapsedMs + deltaMs)
    * holds its time, so negative times never fire because elapsedMs starts at 0. Each frame scans
    * the whole list, so entries need not be sorted.
    */
   private static int[][][] timedSpawnTables = new int[][][]{
      {
         { 7, 180 }, { 8, 1071 }, { 9, 2038 }, { 8, 2610 }, { 10, 3104 }, { 11, 3604 }, { 8, 3984 }, { 11, 4584 }, { 9, 5023 }, { 7, 5492 }, 
         { 11, 6073 }, { 10, 6773 }, { 8, 7658 }, { 7, 8209 }, { 8, 8995 }, { 9, 9519 }, { 9, 10424 }, { 8, 10856 }, { 11, 11256 }, { 10, 11713 }, 
         { 11, 12013 }, { 7, 12324 }, { 8, 13086 }, { 9, 13476 }, { 11, 13876 }, { 9, 14274 }, { 7, 14741 }, { 10, 15588 }, { 8, 16017 }, { 11, 16517 }, 
         { 9, 16746 }, { 7, 17280 }, { 8, 18075 }, { 11, 18527 }, { 10, 19027 }, { 11, 19577 }, { 7, 19877 }, { 9, 20713 }, { 9, 21639 }, { 7, 22258 }, 
         { 10, 22760 }, { 8, 23318 }, { 11, 23918 }, { 9, 24318 }, { 7, 24865 }, { 11, 25365 }, { 10, 25767 }, { 8, 26316 }, { 11, 26816 }, { 9, 27179 }, 
         { 7, 27701 }, { 11, 28001 }, { 7, 28512 }, { 8, 28969 }, { 11, 29336 }, { 10, 29836 }, { 7, 30534 }, { 9, 30931 }, { 11, 31331 }, { 8, 31915 }, 
         { 7, 32612 }, { 10, 33439 }, { 9, 34315 }, { 8, 34933 }, { 7, 35351 }, { 11, 35851 }, { 10, 36284 }, { 11, 36884 }, { 9, 37280 }, { 8, 37995 }, 
         { 7, 38650 }, { 9, 39250 }, { 10, 40346 }, { 11, 40846 }, { 8, 41176 }, { 8, 41911 }, { 7, 42633 }, { 9, 43303 }, { 10, 44086 }, { 8, 44799 }, 
         { 7, 45450 }, { 11, 45850 }, { 7, 46100 }, { 10, 46786 }, { 9, 47469 }, { 8, 48174 }, { 7, 48824 }, { 11, 49124 }, { 10, 49591 }, { 10, 50110 }, 
         { 7, 50706 }, { 11, 51219 }, { 9, 51853 }, { 9, 52523 }, { 7, 53184 }, { 8, 53783 }, { 10, 54502 }, { 11, 54002 }, { 10, 55077 }, { 7, 55897 }, 
         { 11, 56097 }, { 8, 56350 }, { 9, 56854 }, { 9, 57528 }, { 7, 58182 }, { 10, 58939 }, { 10, 59340 }, { 8, 59909 }, { 11, 60200 }, { 8, 60554 }, 
         { 7, 61186 }, { 9, 61844 }, { 7, 62535 }, { 11, 62935 }, { 10, 63352 }, { 8, 63950 }, { 11, 64350 }, { 9, 64706 }, { 7, 65312 }, { 10, 65996 }, 
         { 11, 66296 }, { 8, 66581 }, { 7, 67369 }, { 9, 67911 }, { 11, 68299 }, { 8, 68599 }, { 10, 69116 }, { 7, 69766 }, { 9, 70285 }, { 11, 70885 }, 
         { 8, 71057 }, { 7, 71533 }, { 10, 72171 }, { 7, 72684 }, { 11, 72984 }, { 8, 73168 }, { 9, 73665 }, { 9, 74616 }, { 11, 74916 }, { 7, 75307 }, 
         { 8, 75727 }, { 10, 76480 }, { 9, 76958 }, { 11, 77417 }, { 7, 77781 }, { 8, 78281 }, { 10, 78811 }, { 9, 79622 }, { 8, 80117 }, { 7, 80372 }, 
         { 10, 81402 }, { 8, 81682 }, { 9, 82303 }, { 7, 82819 }, { 11, 83267 }, { 7, 83867 }, { 8, 84544 }, { 7, 87557 }, { 8, 88181 }, { 9, 89021 }, 
         { 7, 89565 }, { 9, 89987 }, { 9, 91022 }, { 7, 92162 }, { 8, 92817 }, { 10, 93496 }
      },
      {
         { 7, 165 }, { 8, 1319 }, { 8, 3169 }, { 8, 4282 }, { 11, 5041 }, { 9, 5602 }, { 9, 6887 }, { 10, 8021 }, { 10, 8970 }, { 11, 9701 }, 
         { 8, 10227 }, { 10, 10899 }, { 10, 11408 }, { 9, 11958 }, { 11, 12857 }, { 8, 13550 }, { 10, 14211 }, { 7, 14811 }, { 9, 15374 }, { 11, 16022 }, 
         { 8, 16609 }, { 10, 17298 }, { 8, 17996 }, { 9, 18425 }, { 11, 19117 }, { 7, 19760 }, { 7, 20550 }, { 9, 20864 }, { 8, 21377 }, { 10, 21795 }, 
         { 11, 22934 }, { 9, 23508 }, { 8, 24107 }, { 7, 24542 }, { 10, 25147 }, { 11, 25880 }, { 9, 26603 }, { 8, 27174 }, { 10, 27608 }, { 7, 28251 }, 
         { 8, 28777 }, { 9, 29410 }, { 11, 30111 }, { 8, 30955 }, { 10, 31493 }, { 7, 32286 }, { 9, 32799 }, { 8, 33422 }, { 8, 34252 }, { 11, 34725 }, 
         { 11, 35477 }, { 11, 36247 }, { 11, 37358 }, { 11, 37928 }, { 8, 38618 }, { 10, 38997 }, { 7, 39552 }, { 11, 40375 }, { 8, 40942 }, { 10, 41452 }, 
         { 10, 41954 }, { 8, 42408 }, { 11, 43103 }, { 8, 43725 }, { 10, 44166 }, { 11, 45177 }, { 11, 45794 }, { 8, 46417 }, { 9, 46889 }, { 7, 47211 }, 
         { 10, 47644 }, { 10, 48195 }, { 8, 48700 }, { 11, 49380 }, { 11, 50018 }, { 10, 50669 }, { 11, 51314 }, { 10, 52162 }, { 11, 52915 }, { 8, 53600 }, 
         { 8, 54224 }, { 10, 54612 }, { 8, 55056 }, { 11, 55820 }, { 11, 56194 }, { 8, 56849 }, { 10, 57274 }, { 9, 57817 }, { 8, 58317 }, { 10, 58762 }, 
         { 8, 59129 }, { 7, 59679 }, { 9, 60196 }, { 7, 60838 }, { 7, 61373 }, { 10, 61768 }, { 8, 62161 }, { 7, 62624 }, { 8, 63018 }, { 7, 63433 }, 
         { 7, 64067 }, { 8, 64573 }, { 7, 65041 }, { 11, 65710 }, { 9, 66149 }, { 8, 66716 }, { 10, 67110 }, { 8, 67489 }, { 7, 67875 }, { 8, 68235 }, 
         { 10, 68629 }, { 8, 69004 }, { 7, 69391 }, { 9, 69826 }, { 7, 70252 }, { 8, 70687 }, { 7, 71030 }, { 9, 71661 }, { 7, 71896 }, { 8, 72339 }, 
         { 7, 72716 }, { 9, 73407 }, { 8, 74865 }, { 7, 75285 }, { 9, 75894 }, { 11, 76586 }, { 8, 77268 }, { 7, 77923 }, { 9, 78523 }, { 8, 79058 }, 
         { 7, 79590 }, { 10, 80285 }, { 8, 80811 }, { 9, 81229 }, { 7, 81715 }, { 10, 82767 }, { 7, 83471 }, { 10, 83975 }, { 11, 84906 }, { 11, 85534 }, 
         { 9, 86531 }, { 7, 87021 }, { 8, 87494 }, { 7, 88327 }, { 9, 88967 }, { 8, 89418 }, { 10, 89967 }, { 11, 90894 }, { 7, 91597 }
      },
      {
         { 7, 162 }, { 7, 774 }, { 9, 1400 }, { 11, 1900 }, { 9, 2288 }, { 9, 2848 }, { 9, 3481 }, { 7, 3849 }, { 9, 4431 }, { 9, 5011 }, 
         { 8, 5594 }, { 8, 6207 }, { 9, 6658 }, { 9, 7262 }, { 8, 7940 }, { 7, 8428 }, { 7, 9086 }, { 7, 9743 }, { 7, 10290 }, { 7, 10771 }, 
         { 10, 11261 }, { 8, 11623 }, { 7, 11892 }, { 7, 12472 }, { 9, 12776 }, { 11, 13086 }, { 7, 13586 }, { 7, 14080 }, { 9, 14456 }, { 7, 14744 }, 
         { 9, 15072 }, { 11, 15719 }, { 7, 16179 }, { 9, 16643 }, { 7, 17048 }, { 8, 17338 }, { 8, 18114 }, { 9, 18785 }, { 7, 19059 }, { 10, 19326 }, 
         { 10, 19968 }, { 10, 20504 }, { 10, 21099 }, { 10, 21601 }, { 11, 22021 }, { 10, 22321 }, { 10, 22878 }, { 11, 23047 }, { 8, 23347 }, { 10, 23975 }, 
         { 8, 24462 }, { 10, 25069 }, { 8, 25590 }, { 11, 25840 }, { 7, 26140 }, { 9, 26374 }, { 10, 26785 }, { 8, 27511 }, { 10, 28087 }, { 8, 28574 }, 
         { 11, 28874 }, { 10, 29114 }, { 8, 29601 }, { 9, 30025 }, { 8, 30390 }, { 10, 30699 }, { 11, 30999 }, { 9, 31309 }, { 10, 31959 }, { 8, 32193 }, 
         { 9, 32538 }, { 8, 33089 }, { 10, 33379 }, { 8, 33616 }, { 11, 33888 }, { 9, 34188 }, { 8, 34785 }, { 10, 34951 }, { 9, 35449 }, { 7, 35861 }, 
         { 9, 36218 }, { 7, 36497 }, { 7, 37042 }, { 11, 37732 }, { 7, 38303 }, { 7, 38693 }, { 8, 39043 }, { 7, 39224 }, { 11, 40052 }, { 7, 40554 }, 
         { 11, 40896 }, { 10, 41096 }, { 7, 41601 }, { 11, 42247 }, { 7, 42876 }, { 8, 43133 }, { 9, 43427 }, { 8, 43849 }, { 11, 44003 }, { 10, 44303 }, 
         { 7, 44546 }, { 8, 46034 }, { 10, 46255 }, { 7, 46452 }, { 8, 46806 }, { 9, 47091 }, { 11, 47758 }, { 7, 48461 }, { 8, 48821 }, { 10, 49147 }, 
         { 7, 49657 }, { 11, 50545 }, { 7, 51072 }, { 8, 51637 }, { 7, 52205 }, { 7, 52794 }, { 10, 53320 }, { 8, 53705 }, { 11, 54000 }, { 9, 54300 }, 
         { 8, 54802 }, { 8, 55366 }, { 10, 55870 }, { 11, 56010 }, { 7, 56510 }, { 8, 57179 }, { 8, 57850 }, { 8, 58172 }, { 10, 58843 }, { 11, 59110 }, 
         { 9, 59510 }, { 9, 60038 }, { 8, 60516 }, { 9, 61047 }, { 9, 61633 }, { 8, 62164 }, { 9, 62749 }, { 9, 63355 }, { 9, 64010 }, { 10, 64513 }, 
         { 8, 65043 }, { 10, 65638 }, { 7, 66176 }, { 7, 66769 }, { 8, 67317 }, { 7, 67998 }, { 7, 68558 }, { 10, 68944 }, { 10, 69514 }, { 10, 70006 }, 
         { 10, 70342 }, { 10, 70895 }, { 10, 71308 }, { 7, 71925 }, { 8, 72555 }, { 7, 73149 }, { 11, 74003 }, { 8, 74303 }, { 7, 74811 }, { 9, 75330 }, 
         { 10, 75947 }, { 10, 76500 }, { 8, 77243 }, { 11, 78006 }, { 9, 78406 }, { 7, 78831 }, { 10, 79924 }, { 8, 80500 }, { 7, 81001 }, { 8, 81630 }, 
         { 9, 82153 }, { 11, 82814 }, { 9, 83310 }, { 7, 83572 }, { 8, 83911 }, { 10, 84418 }, { 7, 85022 }, { 8, 85449 }, { 7, 85594 }, { 9, 85890 }, 
         { 8, 86494 }, { 7, 86734 }, { 11, 87423 }, { 9, 88079 }, { 8, 88631 }, { 7, 89040 }, { 11, 89240 }, { 10, 89548 }, { 8, 89971 }, { 10, 90187 }
      },
      {
         { 11, 556 }, { 7, 1056 }, { 10, 1256 }, { 9, 1561 }, { 9, 1963 }, { 8, 2525 }, { 9, 2926 }, { 8, 3431 }, { 8, 3950 }, { 9, 4377 }, 
         { 8, 4961 }, { 7, 5451 }, { 11, 5851 }, { 7, 6140 }, { 8, 6344 }, { 7, 6599 }, { 9, 7099 }, { 7, 7544 }, { 8, 7892 }, { 7, 8176 }, 
         { 8, 8411 }, { 8, 8670 }, { 10, 8944 }, { 8, 9209 }, { 7, 10699 }, { 8, 11037 }, { 11, 11627 }, { 8, 12063 }, { 7, 12421 }, { 7, 12858 }, 
         { 10, 13084 }, { 7, 13384 }, { 11, 13971 }, { 7, 14487 }, { 11, 14978 }, { 8, 16552 }, { 10, 17003 }, { 11, 17403 }, { 7, 18298 }, { 7, 18659 }, 
         { 9, 19120 }, { 7, 19586 }, { 11, 19886 }, { 9, 20179 }, { 7, 20736 }, { 11, 21092 }, { 7, 21392 }, { 9, 21721 }, { 7, 22212 }, { 9, 22850 }, 
         { 11, 23082 }, { 7, 23282 }, { 8, 23843 }, { 11, 24029 }, { 7, 24329 }, { 9, 24887 }, { 8, 25334 }, { 7, 25746 }, { 11, 26046 }, { 8, 26246 }, 
         { 9, 26725 }, { 7, 27217 }, { 11, 27829 }, { 7, 28252 }, { 8, 28689 }, { 7, 29189 }, { 10, 29606 }, { 8, 30012 }, { 7, 30542 }, { 11, 31135 }, 
         { 10, 31678 }, { 8, 32078 }, { 8, 32730 }, { 7, 33023 }, { 7, 33704 }, { 10, 34012 }, { 7, 34412 }, { 8, 34853 }, { 11, 35336 }, { 7, 35894 }, 
         { 8, 36536 }, { 9, 36934 }, { 9, 37357 }, { 7, 37919 }, { 8, 38384 }, { 7, 38831 }, { 11, 39070 }, { 7, 39470 }, { 7, 39953 }, { 7, 40504 }, 
         { 8, 40963 }, { 8, 41537 }, { 10, 42083 }, { 10, 42650 }, { 10, 43117 }, { 10, 43734 }, { 10, 44182 }, { 10, 44947 }, { 10, 45157 }, { 9, 45676 }, 
         { 9, 46169 }, { 10, 46745 }, { 11, 47866 }, { 10, 48891 }, { 8, 49341 }, { 10, 49922 }, { 10, 50441 }, { 10, 50994 }, { 8, 51625 }, { 10, 52089 }, 
         { 10, 52572 }, { 9, 53152 }, { 10, 53602 }, { 8, 53968 }, { 10, 54539 }, { 8, 55094 }, { 9, 55606 }, { 8, 56111 }, { 11, 56720 }, { 8, 57733 }, 
         { 10, 58279 }, { 8, 58771 }, { 10, 59295 }, { 8, 59789 }, { 11, 60329 }, { 8, 60995 }, { 10, 61394 }, { 8, 61860 }, { 11, 62065 }, { 8, 62465 }, 
         { 7, 62934 }, { 7, 63406 }, { 7, 63989 }, { 7, 64519 }, { 7, 65129 }, { 8, 65529 }, { 9, 66074 }, { 7, 66631 }, { 10, 67057 }, { 9, 67257 }, 
         { 7, 67626 }, { 7, 68116 }, { 9, 68605 }, { 7, 69129 }, { 8, 69621 }, { 9, 70243 }, { 7, 70700 }, { 8, 71252 }, { 7, 71818 }, { 9, 72317 }, 
         { 7, 72784 }, { 10, 73005 }, { 7, 73405 }, { 7, 73905 }, { 9, 74359 }, { 7, 74836 }, { 7, 75472 }, { 9, 75889 }, { 7, 76427 }, { 7, 77006 }, 
         { 9, 77474 }, { 7, 78059 }, { 8, 78501 }, { 8, 79071 }, { 7, 79591 }, { 9, 80144 }, { 7, 80638 }, { 7, 81211 }, { 8, 81674 }, { 7, 82244 }, 
         { 7, 82786 }, { 11, 83305 }, { 7, 83944 }, { 8, 84382 }, { 7, 84799 }, { 11, 85056 }, { 7, 85456 }, { 7, 86132 }, { 7, 86881 }, { 10, 87087 }, 
         { 9, 87287 }, { 7, 87820 }, { 8, 88279 }, { 7, 88924 }, { 9, 89694 }, { 7, 90186 }, { 10, 90598 }
      },
      {
         { 9, 10 }, { 9, 581 }, { 10, 1063 }, { 9, 1714 }, { 11, 2391 }, { 9, 2962 }, { 11, 3615 }, { 8, 4362 }, { 9, 5005 }, { 11, 5794 }, 
         { 8, 6358 }, { 9, 7012 }, { 11, 7645 }, { 9, 8342 }, { 8, 8947 }, { 11, 9633 }, { 9, 10389 }, { 10, 10955 }, { 10, 11723 }, { 8, 11950 }, 
         { 11, 13026 }, { 9, 13752 }, { 8, 14323 }, { 10, 15076 }, { 11, 15747 }, { 9, 16401 }, { 11, 17052 }, { 7, 17682 }, { 8, 18462 }, { 10, 18758 }, 
         { 10, 19751 }, { 10, 20769 }, { 7, 21216 }, { 8, 21781 }, { 10, 22316 }, { 11, 23097 }, { 9, 23753 }, { 8, 24095 }, { 10, 24683 }, { 7, 25384 }, 
         { 11, 26039 }, { 9, 26712 }, { 7, 27018 }, { 11, 27683 }, { 9, 28379 }, { 7, 28618 }, { 10, 29316 }, { 7, 29705 }, { 11, 30453 }, { 7, 31121 }, 
         { 9, 31354 }, { 7, 31620 }, { 11, 32524 }, { 7, 33062 }, { 9, 33404 }, { 7, 33756 }, { 11, 34419 }, { 9, 35060 }, { 10, 35626 }, { 10, 36312 }, 
         { 11, 37083 }, { 9, 37722 }, { 11, 38329 }, { 9, 39058 }, { 7, 39803 }, { 9, 40442 }, { 7, 41042 }, { 9, 41713 }, { 11, 42320 }, { 9, 42978 }, 
         { 7, 43706 }, { 10, 44351 }, { 7, 45020 }, { 9, 45705 }, { 11, 46326 }, { 9, 47051 }, { 7, 47673 }, { 10, 48368 }, { 8, 49013 }, { 7, 49356 }, 
         { 9, 49719 }, { 11, 50332 }, { 8, 50981 }, { 8, 51677 }, { 9, 52395 }, { 7, 52992 }, { 10, 53676 }, { 8, 54302 }, { 11, 55063 }, { 7, 55760 }, 
         { 8, 56344 }, { 9, 57029 }, { 7, 57742 }, { 11, 58346 }, { 8, 58982 }, { 10, 59644 }, { 7, 60247 }, { 9, 61046 }, { 8, 61646 }, { 11, 62405 }, 
         { 9, 62999 }, { 7, 63351 }, { 8, 63953 }, { 10, 64486 }, { 8, 65182 }, { 7, 65774 }, { 9, 66363 }, { 10, 66863 }, { 7, 67040 }, { 11, 67631 }, 
         { 10, 68083 }, { 9, 68383 }, { 7, 68982 }, { 8, 69712 }, { 10, 70012 }, { 9, 70384 }, { 8, 70978 }, { 7, 71714 }, { 11, 72396 }, { 9, 72971 }, 
         { 7, 73751 }, { 10, 74460 }, { 8, 75085 }, { 9, 75604 }, { 7, 76306 }, { 11, 77025 }, { 9, 77718 }, { 8, 78409 }, { 11, 79085 }, { 10, 79485 }, 
         { 11, 79773 }, { 11, 80410 }, { 11, 81028 }, { 11, 81627 }, { 11, 82338 }, { 10, 82928 }, { 10, 83628 }, { 10, 84647 }, { 7, 85077 }, { 8, 85607 }, 
         { 9, 85973 }, { 8, 86511 }, { 7, 87074 }, { 10, 87728 }, { 8, 88404 }, { 9, 88980 }, { 7, 89205 }, { 8, 89764 }, { 11, 90462 }, { 9, 91006 }, 
         { 8, 91743 }, { 10, 92458 }, { 7, 93015 }, { 8, 93296 }, { 9, 93675 }, { 10, 94075 }, { 11, 94425 }, { 9, 95086 }, { 8, 95785 }, { 7, 96331 }, 
         { 10, 96992 }, { 8, 97437 }, { 7, 97975 }, { 9, 98856 }, { 11, 99464 }, { 9, 100343 }, { 8, 100984 }, { 10, 101430 }, { 10, 101839 }, { 9, 102338 }, 
         { 8, 102784 }, { 7, 103100 }, { 9, 103666 }, { 10, 104066 }
      },
      {
         { 11, -1274 }, { 9, -218 }, { 10, 805 }, { 11, 1597 }, { 9, 2423 }, { 10, 3347 }, { 7, 4205 }, { 11, 5195 }, { 9, 5987 }, { 8, 6491 }, 
         { 10, 6845 }, { 7, 7802 }, { 8, 8236 }, { 11, 8660 }, { 11, 9584 }, { 9, 10410 }, { 8, 10943 }, { 10, 11367 }, { 11, 12656 }, { 7, 13581 }, 
         { 10, 14538 }, { 9, 15396 }, { 8, 15826 }, { 11, 16254 }, { 9, 17112 }, { 8, 17642 }, { 10, 18036 }, { 7, 19752 }, { 8, 20281 }, { 11, 20743 }, 
         { 11, 22393 }, { 9, 23350 }, { 10, 24208 }, { 8, 24772 }, { 7, 25099 }, { 11, 26188 }, { 10, 26980 }, { 9, 28003 }, { 11, 28729 }, { 7, 30247 }, 
         { 11, 31370 }, { 10, 32195 }, { 9, 33153 }, { 8, 33517 }, { 11, 33978 }, { 11, 34902 }, { 9, 35793 }, { 11, 36651 }, { 10, 37542 }, { 7, 38499 }, 
         { 8, 38835 }, { 7, 41205 }, { 10, 42096 }, { 9, 42921 }, { 11, 43812 }, { 8, 44248 }, { 11, 44736 }, { 10, 45694 }, { 9, 46421 }, { 11, 47345 }, 
         { 7, 48236 }, { 10, 49127 }, { 9, 50051 }, { 11, 50909 }, { 7, 51833 }, { 8, 52268 }, { 11, 52658 }, { 8, 52959 }, { 7, 53450 }, { 10, 54473 }, 
         { 9, 55331 }, { 11, 56256 }, { 9, 57147 }, { 10, 58038 }, { 11, 58863 }, { 7, 59820 }, { 11, 60744 }, { 10, 62493 }, { 9, 63351 }, { 11, 64176 }, 
         { 9, 65199 }, { 7, 65998 }, { 8, 66898 }, { 7, 67608 }, { 11, 68664 }, { 8, 69633 }, { 10, 70182 }, { 9, 71304 }, { 11, 72295 }, { 9, 73186 }, 
         { 10, 74044 }, { 8, 75045 }, { 7, 76717 }, { 10, 77609 }, { 9, 78368 }, { 11, 79391 }, { 8, 79724 }, { 11, 80249 }, { 10, 81239 }, { 9, 82064 }, 
         { 11, 82622 }, { 8, 83422 }, { 11, 83846 }, { 10, 84836 }, { 9, 85628 }, { 11, 86519 }, { 7, 87344 }, { 10, 88202 }, { 9, 89159 }, { 11, 90017 }, 
         { 8, 90450 }, { 9, 90908 }, { 11, 91832 }, { 10, 92691 }, { 7, 93483 }, { 11, 94374 }, { 7, 95694 }, { 11, 96684 }, { 10, 97575 }, { 9, 98532 }, 
         { 11, 99390 }, { 10, 100281 }, { 7, 101139 }, { 11, 102063 }, { 7, 102988 }, { 8, 103219 }, { 7, 103919 }, { 8, 104519 }, { 10, 105166 }, { 7, 106189 }, 
         { 11, 107411 }, { 9, 108205 }, { 8, 108768 }, { 11, 109162 }, { 9, 110119 }, { 10, 110944 }, { 11, 111562 }, { 7, 112130 }
      },
      {
         { 9, -944 }, { 8, 277 }, { 9, 1234 }, { 7, 2620 }, { 9, 3379 }, { 11, 3670 }, { 10, 4270 }, { 9, 5128 }, { 8, 6217 }, { 7, 7009 }, 
         { 11, 7768 }, { 9, 8858 }, { 10, 9458 }, { 8, 10079 }, { 7, 10806 }, { 11, 11928 }, { 10, 12720 }, { 9, 13413 }, { 8, 14007 }, { 9, 15228 }, 
         { 7, 16450 }, { 11, 17737 }, { 9, 18991 }, { 8, 20245 }, { 10, 21499 }, { 7, 22786 }, { 11, 23479 }, { 8, 24579 }, { 7, 25327 }, { 11, 25927 }, 
         { 9, 26515 }, { 8, 27571 }, { 10, 28462 }, { 7, 29287 }, { 11, 30145 }, { 8, 31071 }, { 10, 31630 }, { 7, 32230 }, { 9, 32917 }, { 11, 33538 }, 
         { 8, 34138 }, { 7, 35493 }, { 9, 36681 }, { 11, 37803 }, { 9, 38661 }, { 7, 39816 }, { 10, 41070 }, { 8, 41697 }, { 11, 42397 }, { 8, 43017 }, 
         { 9, 44173 }, { 10, 45526 }, { 7, 46747 }, { 11, 47647 }, { 9, 48101 }, { 8, 48695 }, { 11, 49949 }, { 10, 50609 }, { 8, 51896 }, { 11, 52517 }, 
         { 9, 53117 }, { 7, 54437 }, { 9, 55592 }, { 10, 56092 }, { 9, 56945 }, { 8, 57671 }, { 10, 58793 }, { 11, 59949 }, { 8, 60995 }, { 10, 61995 }, 
         { 9, 63051 }, { 7, 64503 }, { 11, 65691 }, { 9, 67012 }, { 8, 68299 }, { 7, 69099 }, { 8, 69619 }, { 10, 70873 }, { 11, 72061 }, { 7, 73348 }, 
         { 9, 74536 }, { 10, 75336 }, { 11, 76036 }, { 7, 77077 }, { 8, 78331 }, { 9, 79651 }, { 10, 80972 }, { 11, 82029 }, { 7, 83514 }, { 10, 84669 }, 
         { 7, 85989 }, { 9, 86748 }, { 8, 87837 }, { 8, 88837 }, { 9, 89851 }, { 11, 90451 }, { 10, 91040 }, { 8, 92294 }, { 9, 93548 }, { 10, 94901 }, 
         { 7, 96122 }, { 11, 97409 }, { 10, 98663 }, { 9, 99818 }, { 10, 101105 }, { 7, 102293 }, { 9, 103613 }, { 8, 104306 }
      },
      {
         { 10, -977 }, { 9, -20 }, { 8, 541 }, { 11, 1000 }, { 9, 1400 }, { 8, 2324 }, { 10, 3314 }, { 11, 3814 }, { 7, 4271 }, { 9, 5228 }, 
         { 8, 6185 }, { 11, 7175 }, { 9, 8132 }, { 8, 9056 }, { 10, 10013 }, { 7, 11004 }, { 11, 11994 }, { 9, 12853 }, { 8, 13876 }, { 10, 14866 }, 
         { 9, 15724 }, { 8, 16747 }, { 9, 17671 }, { 7, 18694 }, { 9, 19651 }, { 8, 20575 }, { 7, 21532 }, { 10, 22522 }, { 11, 23479 }, { 7, 24502 }, 
         { 10, 25327 }, { 9, 26383 }, { 10, 27340 }, { 9, 28232 }, { 8, 29156 }, { 10, 30707 }, { 11, 31532 }, { 7, 32456 }, { 9, 33578 }, { 8, 34535 }, 
         { 7, 35492 }, { 9, 36317 }, { 8, 37175 }, { 10, 38429 }, { 7, 39353 }, { 11, 40145 }, { 9, 41168 }, { 8, 42192 }, { 7, 42984 }, { 10, 44238 }, 
         { 11, 44964 }, { 9, 45988 }, { 10, 46879 }, { 8, 47836 }, { 7, 48925 }, { 10, 49783 }, { 11, 50839 }, { 9, 51763 }, { 8, 52753 }, { 10, 53710 }, 
         { 7, 54799 }, { 9, 55624 }, { 8, 56647 }, { 11, 57572 }, { 10, 58364 }, { 7, 59486 }, { 11, 60443 }, { 9, 61499 }, { 8, 62324 }, { 10, 63314 }, 
         { 7, 64106 }, { 11, 65327 }, { 9, 66086 }, { 8, 66878 }, { 7, 67533 }, { 9, 68033 }, { 10, 69122 }, { 11, 70178 }, { 7, 71003 }, { 9, 71795 }, 
         { 8, 72918 }, { 10, 73507 }, { 11, 74007 }, { 9, 74766 }, { 8, 75591 }, { 11, 76591 }, { 9, 77439 }, { 8, 78231 }, { 10, 79254 }, { 7, 80145 }, 
         { 11, 81135 }, { 7, 82059 }, { 9, 83082 }, { 8, 83808 }, { 7, 84468 }, { 10, 85392 }, { 10, 86384 }, { 7, 87374 }, { 9, 88265 }, { 8, 89189 }, 
         { 7, 90707 }, { 11, 91499 }, { 9, 92489 }, { 8, 93578 }, { 7, 94568 }, { 10, 95492 }, { 9, 96482 }, { 8, 97406 }, { 11, 98363 }, { 9, 99353 }, 
         { 8, 100244 }, { 11, 100844 }, { 10, 101267 }, { 9, 102191 }, { 8, 102983 }, { 10, 103583 }, { 7, 104039 }, { 11, 105128 }, { 9, 106019 }, { 8, 107042 }, 
         { 10, 108428 }, { 7, 109352 }, { 8, 110045 }, { 11, 111332 }, { 9, 112289 }, { 8, 113213 }, { 9, 114203 }, { 10, 115193 }, { 7, 116117 }, { 11, 117074 }, 
         { 9, 117933 }, { 11, 118933 }, { 10, 119847 }, { 8, 120969 }, { 7, 121794 }, { 9, 122817 }, { 8, 123774 }, { 10, 124274 }, { 11, 125094 }
      },
      {
         { 10, -1505 }, { 8, 112 }, { 7, 831 }, { 10, 1531 }, { 8, 2257 }, { 10, 2983 }, { 11, 3683 }, { 7, 4336 }, { 10, 5095 }, { 9, 5755 }, 
         { 8, 6448 }, { 11, 7504 }, { 10, 8593 }, { 9, 9319 }, { 8, 10012 }, { 10, 10738 }, { 7, 11398 }, { 11, 12454 }, { 10, 13147 }, { 9, 13840 }, 
         { 8, 14566 }, { 7, 15292 }, { 10, 15985 }, { 10, 17008 }, { 11, 17708 }, { 8, 18361 }, { 10, 19120 }, { 8, 19846 }, { 11, 20546 }, { 7, 21199 }, 
         { 10, 21925 }, { 9, 22618 }, { 11, 23476 }, { 7, 24169 }, { 10, 24796 }, { 7, 25357 }, { 9, 26116 }, { 8, 26941 }, { 10, 27569 }, { 9, 28263 }, 
         { 10, 29022 }, { 9, 29715 }, { 11, 30474 }, { 10, 31134 }, { 9, 31828 }, { 8, 32521 }, { 10, 33247 }, { 7, 34007 }, { 8, 34500 }, { 11, 35000 }, 
         { 7, 35558 }, { 8, 36185 }, { 7, 36977 }, { 9, 37637 }, { 7, 38924 }, { 10, 39650 }, { 8, 40277 }, { 11, 40677 }, { 9, 41136 }, { 8, 41763 }, 
         { 9, 42456 }, { 8, 43182 }, { 11, 43908 }, { 7, 44667 }, { 9, 45294 }, { 8, 45987 }, { 10, 46515 }, { 11, 47406 }, { 7, 48006 }, { 8, 48529 }, 
         { 9, 49189 }, { 10, 50212 }, { 11, 51235 }, { 10, 51994 }, { 9, 52654 }, { 8, 53314 }, { 9, 54040 }, { 8, 54799 }, { 9, 55492 }, { 8, 56218 }, 
         { 11, 56911 }, { 10, 57670 }, { 9, 58331 }, { 8, 59057 }, { 10, 59717 }, { 9, 60443 }, { 8, 61070 }, { 7, 61829 }, { 11, 62720 }, { 9, 63545 }, 
         { 8, 64304 }, { 9, 64965 }, { 8, 65691 }, { 10, 66450 }, { 11, 67004 }, { 7, 67804 }, { 11, 68556 }, { 8, 69256 }, { 9, 70643 }, { 10, 71402 }, 
         { 7, 72095 }, { 10, 72722 }, { 8, 73283 }, { 8, 74141 }, { 7, 74741 }, { 11, 75429 }, { 9, 76320 }, { 8, 77046 }, { 10, 77871 }, { 9, 78499 }, 
         { 8, 79126 }, { 7, 79786 }, { 11, 80545 }, { 7, 81337 }, { 10, 81997 }, { 9, 82657 }, { 8, 83416 }, { 10, 84704 }, { 11, 85504 }, { 8, 86189 }, 
         { 10, 87641 }, { 7, 88441 }, { 8, 89027 }, { 9, 89720 }, { 10, 90446 }, { 7, 91172 }, { 11, 91899 }, { 7, 93054 }, { 10, 94275 }, { 9, 95034 }, 
         { 8, 95727 }, { 9, 96420 }, { 8, 97113 }, { 7, 97773 }, { 11, 98664 }, { 10, 99588 }, { 7, 100347 }, { 9, 101007 }, { 8, 101700 }, { 10, 102492 }, 
         { 9, 103152 }, { 8, 103878 }, { 7, 104604 }, { 10, 105990 }, { 10, 107343 }, { 8, 108762 }, { 9, 109752 }, { 11, 110552 }, { 7, 111138 }, { 10, 112524 }
      }
   };

   /**
    * Same product settleScore stores, read mid-stage; 12 matches on stage 0 give 12 * 3 = 36.
    */
   public static int getStageScore() {
      return matchCount * stageMultipliers[stageIndex];
   }

   /**
    * Returns the type of the first account member whose memberId equals the given value and
    * whose board result is an instrument, or -1 if there is none. onTouch and the spawn scan compare this
    * result with spawn-table types 7 to 11.
    */
   private static int findSlotByType(int type) {
      int difficulty;
      for (int i = 0; i < level.accounts.length; i++) {
         AccountMember member = level.accounts[i];
         // accId indexes board.accounts, so every account's accId must lie inside that array.
         MinigameResult result = board.accounts[member.accId];
         // Accounts are scanned in array order, so when several match, the earliest wins;
         // activateCell appends new ones at the end.
         if (member.memberId == type && result.isInstrument) {
            difficulty = result.type;
            return difficulty;
         }
      }

      difficulty = -1;
      return difficulty;
   }

   /**
    * Converts spent currency into level score: each amount is divided by its per-score rate from
    * board settings and the truncated quotients are summed. With crownsPerScore 100, 250 crowns
    * give 2, and 50 crowns give 0, which the crowns rule lifts to 1. Rubies or sapphires below
    * their rate give 0 with no such floor. Each rate must be nonzero, or the integer division
    * throws ArithmeticException.
    */
   private static int scoreForResources(int crowns, int rubies, int sapphires) {
      int total = crowns / board.settings.crownsPerScore + rubies / board.settings.rubiesPerScore + sapphires / board.settings.sapphiresPerScore;
      return total == 0 && crowns > 0 ? 1 : total;
   }

   /**
    * Counts the player's unplaced records (slotId below 0) with the concert's featureId and type:
    * built copies that updateItemSlot would reuse instead of appending a new record.
    */
   public static int countMatchingSlots(ConcertData concert) {
      int x1 = concert.featureId;
      int id = concert.type;
      int count = 0;

      for (int i = 0; i < level.items.length; i++) {
         ScoreRecord3 record = level.items[i];
         if (record.itemId == x1 && record.itemType == id && record.slotId < 0) {
            count++;
         }
      }

      return count;
   }

   /**
    * Starts the looping music set, clears the session flags and every slotIds entry to -1, lowers
    * MusicScene to an eighth of defaultLimit, prepares WorldView and enters state 0.
    */
   public static void init() {
      MusicPlayer.startWithLoop(resourceIds.length, resourceIds, 27, 26, 3);
      endingShown = false;
      slotIds = new int[slotCount];
      // Integer division, so a defaultLimit of 100 gives 12; stopBoard restores the full value and
      // entering state 11 sets 0.
      MusicScene.setVolume(ServiceConfig.defaultLimit / 8);

      for (int i = 0; i < slotIds.length; i++) {
         slotIds[i] = -1;
      }

      WorldView.init();
      pendingReset = false;
      // State 0 has no entry action; update moves on once the CurrencyTracker queue is empty.
      setState(0);
   }

   /**
    * Advances the state machine by one frame of deltaMs milliseconds. Loading states poll their
    * requests, tutorial states wait for the screen stack to empty, state 10 waits for the intro
    * music, and states 11 to 13 run and close the stage. Each frame ends by telling GameScreen
    * whether music or background playback is running.
    */
   public static void update(int deltaMs) {
      boolean transition = false;
      if (pendingReset) {
         MinigameManager.handleEvent(9, 0);
         MinigameManager.requestFinish();
         pendingReset = false;
      } else {
         MinigameManager.handleEvent(9, -1);
      }

      switch (state) {
         case 0:
            MusicPlayer.initRandom();
            if (CurrencyTracker.isQueueEmpty()) {
               setState(1);
            }
            break;
         case 1:
            MusicPlayer.initRandom();
            // Nothing happens until isFinished reports true. Then the result is either taken, or
            // the request is started again with a fresh start time.
            if (levelLoader.isFinished()) {
               long now = CurrencyTracker.getElapsedSeconds();
               long lastStartTime = stateStartTime;
               if (levelLoader.isReady()) {
                  level = (GameState)levelLoader.value;
                  // A matching cacheNr with a board already in hand is taken as still valid, so
                  // the board request is skipped and state 3 builds actors at once.
                  if (savedLevelSeed == level.cacheNr && board != null) {
                     setState(3);
                  } else {
                     setState(2);
                  }
               } else {
                  levelLoader.start();
                  stateStartTime = CurrencyTracker.getElapsedSeconds();
               }
            }
            break;
         case 2:
            MusicPlayer.initRandom();
            if (stageLoader.isFinished()) {
               if (stageLoader.isReady()) {
                  board = (GameState2)stageLoader.value;
                  // Halving uses integer division and truncates, so a position of 15 becomes 7 and a
                  // position of 101 becomes 50. It runs only on a freshly fetched board. The reuse
                  // path from state 1 keeps the board as already adjusted.
                  if (ServiceConfig.pendingSync) {
                     for (int i = 0; i < board.slots.length; i++) {
                        board.slots[i].posX /= 2;
                        board.slots[i].posY /= 2;
                     }

                     for (int i = 0; i < board.members.length; i++) {
                        board.members[i].posX /= 2;
                        board.members[i].posY /= 2;
                     }
                  }

                  setState(3);
               } else {
                  // A failed board request ends in state 16, which isGameOver reports and in which
                  // update does nothing more.
                  setState(16);
               }
            }
            break;
         case 3:
         case 14:
         case 16:
         default:
            break;
         case 4:
         case 6:
         case 7:
         case 8:
            // States 4, 6, 7 and 8 each pushed one tutorial screen on entry; the hub returns once
            // that screen and any under it are closed.
            if (ScreenManager.isEmpty()) {
               setState(9);
            }
            break;
         case 5:
            // State 5 is the stage tutorial, so closing it continues into the stage intro rather
            // than the hub.
            if (ScreenManager.isEmpty()) {
               setState(10);
            }
            break;
         case 9:
            break;
         case 10:
            // The track started on entering state 10 must finish first; startStage then finds
            // state 10 already set and begins play.
            if (!MusicPlayer.isRunning()) {
               startStage(stageIndex);
            }
            break;
         case 11:
            MusicPlayer.initRandom();
            // Strictly greater, so with stage 0's limit of 97 the stage ends in the first frame
            // after elapsedMs passes 97000.
            if (elapsedMs > stageTimeLimits[stageIndex] * 1000) {
               setState(12);
            } else {
               for (int i = 0; i < timedSpawnTables[stageIndex].length; i++) {
                  int type = timedSpawnTables[stageIndex][i][0];
                  int time = timedSpawnTables[stageIndex][i][1];
                  // The window is half-open, so a time equal to elapsedMs + deltaMs fires in the
                  // next frame, not in both. Example: elapsedMs 160 and deltaMs 33 cover 160 to
                  // 192, so the stage 0 entry {7, 180} fires.
                  if (time >= elapsedMs && time < elapsedMs + deltaMs) {
                     // Checks board slots 0 to 3 and clears each one whose item's member owns an
                     // instrument of this entry's type.
                     for (int slot = 0; slot < 4; slot++) {
                        EffectLayer item = BoardScreen.getSlotItem(slot);
                        if (item != null && type == findSlotByType(item.kind)) {
                           BoardScreen.clearSlot(slot);
                        }
                     }
                     // Only the first entry in array order within this frame's window is handled;
                     // another entry in the same window never fires, since the window moves on
                     // next frame.
                     break;
                  }
               }

               // Time advances after the scan, so the first frame covers 0 up to deltaMs.
               elapsedMs += deltaMs;
            }
            break;
         case 12:
            // elapsedMs was zeroed on entering state 12, so this waits 2000 ms of frame time
            // before results.
            elapsedMs += deltaMs;
            if (elapsedMs >= 2000L) {
               setState(13);
            }
            break;
         case 13:
            // Waits for the stage's result track set on entering state 13, then shows
            // StageSelectScreen over the hub.
            if (!MusicPlayer.isRunning()) {
               WorldView.setMode(1);
               ScreenManager.push(new StageSelectScreen(stageIndex, score, scoreIncreased, scoreDecreased));
               setState(9);
            }
            break;
         case 15:
            // State 15 only forwards to the failed state.
            setState(16);
      }

      // The transition flag is true while music or background playback runs, otherwise false.
      GameScreen.setTransition(MusicPlayer.isRunning() || MusicPlayer.isBackgroundActive() ? true : transition);
   }

   /**
    * Handles a tap during a running stage (state 11); taps in any other state are ignored. The
    * tapped slot's item is mapped to its member's instrument type. A fill counts a match and plays
    * that instrument's queued effect at defaultHigh; outside debug mode a failed fill hides the
    * item, mutes that effect and counts a miss.
    */
   public static void onTouch(int x, int y) {
      if (state == 11) {
         // Debug mode logs a menu-button tap as type 11 at the current time, in the same Point
         // form settleScore reads.
         if (ServiceConfig.debugMode && GameScreen.hitsMenuButton(x, y)) {
            ActionQueue.scheduleWithDefault(1332);
            eventQueue.add(new Point(11, (int) elapsedMs));
         }

         int slot = BoardScreen.findReadySlot(x, y);
         if (slot >= 0) {
            EffectLayer item = BoardScreen.getSlotItem(slot);
            if (item != null) {
               int type = findSlotByType(item.kind);
               // Types 7 to 11 map to slotIds indexes 0 to 4; -1 from findSlotByType gives -8, so
               // the tap is dropped.
               int slotIndex = type - 7;
               if (slotIndex >= 0) {
                  if (ServiceConfig.debugMode) {
                     ActionQueue.scheduleWithDefault(1332);
                     // Debug mode records the tap's type and time before trying the fill.
                     eventQueue.add(new Point(type, (int) elapsedMs));
                  }

                  boolean filled = BoardScreen.tryFillSlot(slot);
                  if (filled) {
                     BoardScreen.markSlotReady(slot);
                     item.setVisible(true);
                     ActionQueue.enqueueTimed(slotIds[slotIndex], ActionQueue.defaultHigh);
                     matchCount++;
                     // Pre-increment, so the eighth fill since the last bonus is the first that
                     // can qualify; the bonus then plays when nextRange(0, 2) returns 0, and only
                     // then does the count restart.
                     if (++consecutiveClears >= 8 && MersenneTwister.nextRange(0, 2) == 0) {
                        ActionQueue.scheduleWithDefault(1338);
                        consecutiveClears = 0;
                     }
                  }

                  // In debug mode a failed fill leaves the item and its effect untouched and is
                  // not counted.
                  if (!filled && !ServiceConfig.debugMode) {
                     item.setVisible(false);
                     ActionQueue.enqueueTimed(slotIds[slotIndex], 0);
                     missCount++;
                  }
               }
            }
         }
      }
   }

   /**
    * Replaces what board slot `slot` holds with the item of type id and feature x1; x2 and y2 must
    * equal that item's ruby and sapphire costs. If the slot already holds that type and feature,
    * nothing happens. Otherwise the old record is unplaced, an unplaced record of the new kind is
    * reused or a new one is appended, a build request is queued, and the slot's actor is replaced.
    */
   public static void updateItemSlot(int slot, int id, int x1, int x2, int y2) {
      int oldIndex = 0;
      int index = 0;

      // Finds the first record placed in `slot`. State 3 gives every board slot a record, and
      // level.items[oldIndex] is read below, so the slot must already have one.
      while (true) {
         if (index < level.items.length) {
            ScoreRecord3 record = level.items[index];
            if (record.slotId != slot) {
               index++;
               continue;
            }

            if (record.itemType != id || record.itemId != x1) {
               oldIndex = index;
               break;
            }

            return;
         }

         oldIndex = -1;
         break;
      }

      short oldSlot = level.items[oldIndex].slotId;
      int slotIndex = 0;

      CostInfo placement;
      // Looks up the board placement with the old record's slotId, which equals `slot`; the actor
      // swap below is keyed by it.
      while (true) {
         if (slotIndex >= board.slots.length) {
            placement = null;
            break;
         }

         if (board.slots[slotIndex].slotId == oldSlot) {
            placement = board.slots[slotIndex];
            break;
         }

         slotIndex++;
      }

      ConcertData concert = null;

      int freeIndex;
      // The board entry must match type, feature and both costs; its buildTime is read only when a
      // new record is made.
      for (int i = 0; i < board.items.length; i++) {
         if (board.items[i].type == id
            && board.items[i].featureId == x1
            && board.items[i].rubyCost == x2
            && board.items[i].sapphireCost == y2) {
            concert = board.items[i];
            break;
         }
      }

      boolean reused = false;

      // Prefers an unplaced record of the same type and feature, the kind countMatchingSlots
      // counts, over appending a new one.
      for (freeIndex = 0; freeIndex < level.items.length; freeIndex++) {
         ScoreRecord3 free = level.items[freeIndex];
         if (free.slotId < 0 && free.itemType == id && free.itemId == x1) {
            reused = true;
            break;
         }
      }

      if (!reused) {
         freeIndex = -1;
      }

      // The old record stays in level.items with slotId -1, so it becomes a reusable copy for a
      // later swap.
      level.items[oldIndex].slotId = -1;
      ScoreRecord3 record;
      if (reused) {
         record = level.items[freeIndex];
         record.slotId = (short)slot;
      } else {
         ScoreRecord3[] items = level.items;
         record = new ScoreRecord3();
         record.itemId = (short)x1;
         record.itemType = (short)id;
         record.slotId = (short)slot;
         // A new copy completes buildTime seconds from now; finishBridalixItem sets the timestamp
         // to 0 to end the wait early.
         record.timestamp = CurrencyTracker.getElapsedSeconds() + concert.buildTime;
         appendCell(record);
      }

      // The request carries the same slot, type, feature, costs and reused flag that the local
      // change used.
      CurrencyTracker.
      enqueue(ServiceConfig.popstarsService.createBuildItemRequest(ServiceConfig.dataSet.sessionId, slot, id, x1, x2, y2, reused));
      int placementId = placement.slotId;

      // Removes the first actor on this placement, then inserts one for the new record, so the
      // slot keeps a single actor.
      for (int i = 0; i < ActorList.actorList.getSize(); i++) {
         EffectSprite actor = (EffectSprite)ActorList.actorList.get(i);
         if (placementId == actor.getPlacement().slotId) {
            ActorList.actorList.removeAt(i);
            break;
         }
      }

      ActorList.insertSortedActor(record, placement);
   }

   /**
    * Subtracts the three currencies from the session data, logs the ruby and sapphire amounts
    * under the reason, and adds the converted amount to level.score, so spending raises the score.
    * Crowns are deducted but not logged here.
    */
   public static void spendResources(int crowns, int rubies, int sapphires, String reason) {
      ServiceConfig.dataSet.currentCrowns -= crowns;
      ServiceConfig.dataSet.currentRubies -= rubies;
      ServiceConfig.dataSet.currentSapphires -= sapphires;
      CurrencyTracker.logRubiesSpend(rubies, reason);
      CurrencyTracker.logSapphiresSpend(sapphires, reason);
      int crownDivisor = board.settings.crownsPerScore;
      int rubyDivisor = board.settings.rubiesPerScore;
      int sapphireDivisor = board.settings.sapphiresPerScore;
      // Example: 30 rubies at rubiesPerScore 10 with no crowns adds 3; 5 rubies adds 0, since the
      // floor of 1 needs crowns.
      level.score += scoreForResources(crowns, rubies, sapphires);
   }

   /**
    * Ends a build early. The sprite's remaining time is read before restartTimer runs, the record
    * at the sprite's placement gets timestamp 0, and the player pays rubies computed by
    * CurrencyTracker.computeDailyReward from that remaining time and buildTimeCostsItems.
    */
   public static void finishBridalixItem(EffectSprite sprite) {
      int remaining = (int)sprite.getRemainingTime();
      sprite.restartTimer();
      ScoreRecord3[] items = level.items;

      for (int i = 0; i < items.length; i++) {
         ScoreRecord3 record = items[i];
         CostInfo placement = sprite.getPlacement();
         // Compares against the placement's slotId cut to short, the width records store; only the
         // first record in that slot is changed.
         if (record.slotId == (short)placement.slotId) {
            items[i].timestamp = 0L;
            break;
         }
      }

      spendResources(0, CurrencyTracker.computeDailyReward(remaining, board.settings.buildTimeCostsItems), 0, "Finish bridalix item");
   }

   /**
    * Grows level.items by one with the record last; each append copies the whole array, and
    * earlier indexes keep pointing at the same records.
    */
   private static void appendCell(ScoreRecord3 record) {
      ScoreRecord3[] grown = new ScoreRecord3[level.items.length + 1];

      for (int i = 0; i < level.items.length; i++) {
         grown[i] = level.items[i];
      }

      grown[grown.length - 1] = record;
      level.items = grown;
   }

   /**
    * Builds one account entry tying member memberId to board account accId, both cut to short, and
    * adds it to events.
    */
   private static void addPendingEvent(ObjectList events, int memberId, int accId) {
      AccountMember member = new AccountMember();
      member.memberId = (short)memberId;
      member.accId = (short)accId;
      events.add(member);
   }

   /**
    * True only in state 16, reached from a failed board request or from state 15.
    */
   public static boolean isGameOver() {
      return state == 16;
   }

   /**
    * Fills counted in the current or latest stage; zeroed on entering state 10.
    */
   public static int getMatchCount() {
      return matchCount;
   }

   /**
    * Tears the board down: cancels the sound at soundId, deletes resources 1318 and 1336, restores
    * full MusicScene volume, frees the stage's instrument effects, releases WorldView and
    * re-enables the minigame. stageIndex must still name the stage whose effects were queued.
    */
   public static void stopBoard() {
      ActionQueue.cancelSlot(soundId);
      ActionQueue.enqueueDelete(1318);
      ActionQueue.enqueueDelete(1336);
      MusicScene.setVolume(ServiceConfig.defaultLimit);
      releaseSlots();
      WorldView.release();
      OwnHotelMinigame.enabled = true;
   }

   /**
    * Queues the build-song request first, then sets the local bit.
    */
   public static void unlockFlag(int flag) {
      CurrencyTracker.
      enqueue(ServiceConfig.popstarsService.createBuildSongRequest(ServiceConfig.dataSet.sessionId, (int)(short)flag));
      // Sets bit `flag` in songId. Java masks an int shift count to 5 bits, so only flags 0
      // to 31 map to distinct bits. The request sends the value cut to 16 bits.
      level.band.songId = level.
      band.songId | 1 << flag;
   }

   /**
    * Routes taps once the board is built. During the intro or a stage, the right button quits to
    * the hub and settles the score; in the hub, buttons open a tutorial or the shop or request a
    * minigame finish, and other taps open a screen for the world element under the point.
    */
   public static void onTap(int x, int y) {
      if (boardActive) {
         if ((state == 11 || state == 10) && GameScreen.hitsRightButton(x, y)) {
            if (state == 11) {
               // Entering state 11 cancelled soundId and set volume 0, so quitting mid-stage
               // requeues the low sound and an eighth of full volume, as state 13 does.
               soundId = ActionQueue.enqueueRange(1318, ActionQueue.defaultLow, ServiceConfig.defaultDelay / 8);
               MusicScene.setVolume(ServiceConfig.defaultLimit / 8);
            }
            // Quitting still settles and sends a score; from the intro it is 0, because entering
            // state 10 zeroed matchCount.
            settleScore();
            MusicPlayer.playNext();
            WorldView.setMode(1);
            setState(9);
         } else if (state == 10) {
            // Any other tap during the intro calls playNext.
            MusicPlayer.playNext();
         } else if (state == 9) {
            // The menu button does not count as handled, so the same tap still goes through the
            // world checks below.
            if (GameScreen.hitsMenuButton(x, y)) {
               setState(4);
            }

            boolean playHit = GameScreen.hitsPlayButton(x, y);
            if (playHit) {
               ScreenManager.push(new ShopScreen());
            }

            // handled is true when the left or play button was hit; only then are the world checks
            // skipped.
            boolean handled = GameScreen.hitsLeftButton(x, y);
            if (handled) {
               pendingReset = true;
            } else {
               handled = playHit;
            }

            if (!handled) {
               // The first two checks exclude the rest: a visible element wins, then a solid one,
               // and only otherwise are cells and actors tested.
               if (WorldView.isVisibleAt(x, y)) {
                  ActionQueue.scheduleWithDefault(1332);
                  ScreenManager.push(new PartyScreen());
               } else if (WorldView.isSolidAt(x, y)) {
                  ActionQueue.scheduleWithDefault(1332);
                  ScreenManager.push(new SongListScreen());
                  // The first SongListScreen visit also enters tutorial state 6, which sets flag
                  // 12 so it shows once; the hub returns after both screens close.
                  if (!SaveData.getFlag(12)) {
                     setState(6);
                  }
               } else {
                  // A cell and an actor at the same point are tested separately, so one tap can
                  // push two screens.
                  EffectLayer cell = WorldView.findCellAt(x, y);
                  if (cell != null) {
                     int kind = cell.kind;
                     // Player-side cells open UnitSelectScreen, with tutorial state 7 the first
                     // time; other cells open MemberBuildScreen for that kind.
                     if (cell.renderer.isPlayerSide()) {
                        ActionQueue.scheduleWithDefault(1332);
                        ScreenManager.push(new UnitSelectScreen(kind));
                        if (!SaveData.getFlag(11)) {
                           setState(7);
                        }
                     } else {
                        ScreenManager.push(new MemberBuildScreen(kind));
                     }
                  }

                  EffectSprite actor = WorldView.findActorAt(x, y);
                  if (actor != null) {
                     // An actor whose isRunningLow is true opens the purchase screen; any other
                     // opens the result screen.
                     if (actor.isRunningLow()) {
                        ScreenManager.push(new ConcertPurchaseScreen(actor));
                     } else {
                        ScreenManager.push(new BandResultScreen(actor));
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * False only during the stage intro and the running stage.
    */
   public static boolean isMenuState() {
      return state != 11 && state != 10;
   }

   /**
    * Turns the stage's matches into the stored score. It frees the instrument effects, sets the
    * rise and fall flags against the previous score, raises highScore if beaten, queues the
    * finish-concert request, logs the score as spend and adds its converted value to level.score.
    */
   private static void settleScore() {
      boolean decreased = true;
      releaseSlots();
      if (ServiceConfig.debugMode) {
         String log = "";

         for (int i = 0; i < eventQueue.getSize(); i++) {
            Point event = (Point)eventQueue.get(i);
            log = log + "{ " + event.x + ", " + (event.y - 2000) + " }, ";
         }
      }

      // The product is cut to short, so it would wrap past 32767; at stage 8's multiplier of 7
      // that takes over 4681 matches.
      short newScore = (short)(matchCount * stageMultipliers[stageIndex]);
      // Compared with the score from the previous settle, whatever stage that was.
      scoreIncreased = newScore > score;
      if (newScore >= score) {
         decreased = false;
      }

      scoreDecreased = decreased;
      score = newScore;
      if (newScore > level.highScore) {
         level.highScore = score;
      }

      CurrencyTracker
         .enqueue(ServiceConfig.popstarsService.createFinishConcertRequest(ServiceConfig.dataSet.sessionId, newScore));
      CurrencyTracker.logSpend(newScore, 0, 0, "");
      GameState current = level;
      // The stage score is converted as if it were crowns: 160 at crownsPerScore 100 adds 1, and
      // 50 adds 0, which the crowns rule lifts to 1.
      current.score = current.score + scoreForResources(newScore, 0, 0);
   }

   /**
    * Adds band member cellKind, which must index board.members. It queues a build-member request,
    * appends one account entry per default part whose id is 0 or more, and swaps that kind's cell
    * in CellRegistry for a new one built with true.
    */
   public static void activateCell(int cellKind) {
      int cellIndex = 0;
      CurrencyTracker
         .enqueue(ServiceConfig.popstarsService.createBuildMemberRequest(ServiceConfig.dataSet.sessionId, (short)cellKind));
      ObjectList events = new ObjectList();
      // A negative default means the member has no such part, and no entry is added.
      if (board.members[cellKind].defaultHair >= 0) {
         addPendingEvent(events, cellKind, board.members[cellKind].defaultHair);
      }

      if (board.members[cellKind].defaultHead >= 0) {
         addPendingEvent(events, cellKind, board.members[cellKind].defaultHead);
      }

      if (board.members[cellKind].defaultAcc >= 0) {
         addPendingEvent(events, cellKind, board.members[cellKind].defaultAcc);
      }

      if (board.members[cellKind].defaultShirt >= 0) {
         addPendingEvent(events, cellKind, board.members[cellKind].defaultShirt);
      }

      if (board.members[cellKind].defaultPants >= 0) {
         addPendingEvent(events, cellKind, board.members[cellKind].defaultPants);
      }

      if (board.members[cellKind].defaultInstrument >= 0) {
         addPendingEvent(events, cellKind, board.members[cellKind].defaultInstrument);
      }

      // The new entries go after the old ones, so findSlotByType still prefers earlier accounts.
      AccountMember[] accounts = new AccountMember[level.accounts.length + events.getSize()];

      for (int i = 0; i < level.accounts.length; i++) {
         accounts[i] = level.accounts[i];
      }

      for (int i = 0; i < events.getSize(); i++) {
         accounts[i + level.accounts.length] = (AccountMember)events.get(i);
      }

      level.accounts = accounts;

      // Only the first cell of this kind is replaced, in place at the same index, and refreshCells
      // runs once for it.
      while (cellIndex < CellRegistry.cellList.getSize()) {
         EffectLayer cell = (EffectLayer)CellRegistry.cellList.get(cellIndex);
         if (cell != null && cell.kind == cellKind) {
            CellRegistry.cellList.removeAt(cellIndex);
            CellRegistry.cellList.insert(cellIndex, new EffectLayer(cellKind, true));
            CellRegistry.refreshCells(cellKind);
            break;
         }

         cellIndex++;
      }
   }

   /**
    * For each of the five instrument indexes holding a handle, cancels it and queues deletion of
    * that stage's effect, then marks it -1 and flushes ActionQueue. It reads
    * slotEffectIds[stageIndex], so it must run before stageIndex changes; a second call finds
    * every entry -1 and only flushes.
    */
   private static void releaseSlots() {
      for (int i = 0; i < slotCount; i++) {
         if (slotIds[i] >= 0) {
            ActionQueue.cancelSlot(slotIds[i]);
            ActionQueue.enqueueDelete(slotEffectIds[stageIndex][i]);
         }

         slotIds[i] = -1;
      }

      ActionQueue.update();
   }

   /**
    * A play costs one refill. When none are left and cooldownTime has passed, the stock is reset
    * instead.
    */
   public static void requestStage(int stage) {
      boolean allowed = true;
      if (level.band.retriesLeft > 0) {
         level.band.retriesLeft--;
      } else if (CurrencyTracker.getElapsedSeconds() >= level.band.cooldownTime) {
         // After a reset this play is not deducted: retriesLeft becomes concertRetries in full, so
         // with concertRetries 3 three plays remain.
         level.band.cooldownTime = CurrencyTracker.getElapsedSeconds() + board.settings.concertCooldownTime;
         level.band.retriesLeft = (short)board.settings.concertRetries;
      } else {
         allowed = false;
      }

      if (allowed) {
         CurrencyTracker
            .enqueue(ServiceConfig.popstarsService.createStartConcertRequest(ServiceConfig.dataSet.sessionId));

         // All screens are popped so the stage starts on an empty stack; tutorial state 5 then
         // returns as soon as its own screen closes.
         while (!ScreenManager.isEmpty()) {
            ScreenManager.pop();
         }

         startStage(stage);
      } else {
         // A refused request changes no state; the cooldown screen gets the stage number.
         ScreenManager.push(new ConcertCooldownScreen(stage));
      }
   }

   /**
    * Stores the new state and runs its entry actions; update runs the per-frame part. Some entries
    * chain at once: 3 ends by entering 9, and 9 may enter 8.
    */
   private static void setState(int newState) {
      state = newState;
      switch (newState) {
         case 0:
         default:
            break;
         case 1:
            level = null;
            // Each entry to state 1 builds a fresh request and records its start time.
            levelLoader = ServiceConfig.popstarsService.createLoadEntitiesRequest(ServiceConfig.dataSet.sessionId);
            levelLoader.start();
            stateStartTime = CurrencyTracker.getElapsedSeconds();
            break;
         case 2:
            board = null;
            // Records which level the board is loaded for, so a later reload with the same cacheNr
            // can skip this request.
            savedLevelSeed = level.cacheNr;
            stageLoader = ServiceConfig.popstarsService.createLoadCacheRequest(30);
            stageLoader.start();
            break;
         case 3:
            boardActive = true;
            ActionQueue.enqueueRemove(1318);
            soundId = ActionQueue.enqueueRange(1318, ActionQueue.defaultLow, ServiceConfig.defaultDelay / 8);

            // Walks every board slot, taking the first record placed there.
            for (int i = 0; i < board.slots.length; i++) {
               CostInfo slot = board.slots[i];
               int slotId = slot.slotId;
               ScoreRecord3 record = null;

               for (int j = 0; j < level.items.length; j++) {
                  ScoreRecord3 candidate = level.items[j];
                  if (candidate.slotId == slotId) {
                     record = level.items[j];
                     break;
                  }
               }

               // A board slot with no stored record gets a new record keyed by its slotId,
               // so every slot has an actor.
               if (record == null) {
                  record = new ScoreRecord3();
                  record.slotId = (short)slot.slotId;
                  record.itemId = (short)slot.defaultFeatureId;
                  record.itemType = (short)slot.defaultTypeId;
                  appendCell(record);
               }

               ActorList.insertSortedActor(record, slot);
            }

            // Cell 0 is always active; cells 1 to 3 follow the band's isMember flags.
            CellRegistry.addCell(0, true);
            CellRegistry.addCell(1, level.band.isMember1);
            CellRegistry.addCell(2, level.band.isMember2);
            CellRegistry.addCell(3, level.band.isMember3);
            WorldView.setMode(1);
            // State 3 never stays current; the hub is entered at once.
            setState(9);
            break;
         case 4:
            // State 4 pushes its screen on every entry with no save flag, whereas states 5 to 8
            // set their flag first so each shows once.
            ScreenManager.push(new LevelScreen2(5));
            break;
         case 5:
            SaveData.setFlag(13, true);
            ScreenManager.push(new LevelScreen2(9));
            break;
         case 6:
            SaveData.setFlag(12, true);
            ScreenManager.push(new LevelScreen2(8));
            break;
         case 7:
            SaveData.setFlag(11, true);
            ScreenManager.push(new LevelScreen2(7));
            break;
         case 8:
            SaveData.setFlag(10, true);
            ScreenManager.push(new LevelScreen2(6));
            break;
         case 9:
            OwnHotelMinigame.enabled = true;
            // The first hub visit with no level score and flag 10 unset opens tutorial 8;
            // otherwise track 19 plays once per init.
            if (!SaveData.getFlag(10) && level.score <= 0) {
               setState(8);
            } else if (!endingShown) {
               MusicPlayer.switchTrack(19, 0, true, true);
               MusicPlayer.stopAll();
               endingShown = true;
            }
            break;
         case 10:
            MusicPlayer.switchTrack(16, 0, true, true);
            MusicPlayer.stopAll();
            WorldView.setMode(2);
            // Stage counters are cleared here rather than in startStage, so they hold zero
            // throughout the intro.
            consecutiveClears = 0;
            matchCount = 0;
            missCount = 0;
            break;
         case 11:
            // Cancels the hub's low sound and silences MusicScene for play; quitting or state 13
            // restore both.
            ActionQueue.cancelSlot(soundId);
            MusicScene.setVolume(0);
            WorldView.setMode(3);
            OwnHotelMinigame.enabled = false;
            break;
         case 12:
            // Hands BoardScreen the final stage score, and elapsedMs is zeroed to time the 2000 ms
            // wait in update.
            ActionQueue.scheduleWithDefault(1338);
            WorldView.setMode(2);
            BoardScreen.playSound(matchCount * stageMultipliers[stageIndex]);
            elapsedMs = 0L;
            break;
         case 13:
            soundId = ActionQueue.enqueueRange(1318, ActionQueue.defaultLow, ServiceConfig.defaultDelay / 8);
            MusicScene.setVolume(ServiceConfig.defaultLimit / 8);
            elapsedMs = 0L;
            settleScore();
            // Reads score as settleScore just stored it, so the settle must come first.
            int scrollOffset = StageSelectScreen.computeScrollOffset(score);
            int wonCount = 0;

            for (int i = 0; i < level.accounts.length; i++) {
               // Only members with a memberId of 0 or more whose board account is an instrument are counted.
               if (level.accounts[i].memberId >= 0 && board.accounts[level.accounts[i].accId].isInstrument) {
                  wonCount++;
               }
            }

            // Stages 0 to 8 use tracks 21 to 29. The channel params pass the count of instrument members,
            // the matches and the scroll offset.
            MusicPlayer.switchTrack(stageIndex + 21, 0, true, true);
            MusicPlayer.setChannelParam(0, wonCount);
            MusicPlayer.setChannelParam(1, matchCount);
            MusicPlayer.setChannelParam(2, scrollOffset);
            MusicPlayer.stopAll();
            WorldView.setMode(2);
      }
   }

   /**
    * Normally runs twice per play. From requestStage it sets stageIndex and enters tutorial 5 if
    * flag 13 is unset, otherwise intro 10; after the tutorial, update enters 10 itself. When the
    * intro track ends, update calls this again, and only with state already 10 does play begin.
    * Example with flag 13 set: hub 9 goes to 10, then after the track to 11.
    */
   private static void startStage(int stage) {
      stageIndex = stage;
      eventQueue = new ObjectList();
      if (!SaveData.getFlag(13)) {
         setState(5);
      } else if (state != 10) {
         setState(10);
      } else {
         BoardScreen.resetSlots(stageIndex);
         elapsedMs = 0L;
         // Seconds, not milliseconds: stage 0 gives the current CurrencyTracker seconds plus 97.
         deadline = CurrencyTracker.getElapsedSeconds() + stageTimeLimits[stageIndex];
         setState(11);

         // Removes the stage's five effects, then queues each again and keeps the new handles in
         // slotIds for onTouch and releaseSlots.
         for (int i = 0; i < slotCount; i++) {
            ActionQueue.enqueueRemove(slotEffectIds[stage][i]);
         }

         for (int i = 0; i < slotCount; i++) {
            slotIds[i] = ActionQueue.enqueueDefault(slotEffectIds[stage][i]);
         }
      }
   }
}
