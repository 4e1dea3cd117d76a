/*
 * Runs a timed tap minigame and its home screen as one static state machine. setState does the
 * entry work of each numbered state, and update, called every frame with the elapsed milliseconds,
 * moves between states when loaders finish, screens close or the sequencer stops. Home data
 * (stage) and game data (level) come from ObjectTask loaders, and level is reused while the home's
 * cacheNr still equals lastStageSeed. In state 9 handleTap routes taps to shop, inventory, band
 * and item screens, and placeItem, activateItem, unlockBandSlot and spendResources edit stage and
 * report each change to the server. A play runs requestLevel, then startLevel into state 10, then
 * startLevel again into state 11, where onTouch scores tray captures against spawnSchedule until
 * the time limit; states 12 and 13 then settle the score and show results. init must run before
 * anything else, and shutdown releases what init and play set up.
 */
package app.bridalix.game;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.SaveStorage;
import app.core.state.ServerConfig;
import ItemList.ObjectList;
import app.game.screen2.LevelThemeScreen;
import app.game.soap.AccountMember;
import app.game.soap.ConcertItem;
import app.game.soap.GameData;
import app.game.soap.HomeData;
import app.game.soap.LevelStats;
import app.game.soap.ProgressData;
import app.game.soap.TimeRecord;
import app.game.tray.GameScreen;
import app.game.tray.HandTray;
import app.game.tray.SpriteSorter;
import app.game.tray.ViewRegistry;
import app.game.tray.WorldView;
import app.minigame2.ChallengeMinigame;
import app.minigame2.MinigameManager;
import app.bridalix.screen2.BandMemberScreen;
import app.bridalix.screen2.InventoryScreen;
import app.bridalix.screen2.ItemGridScreen;
import app.bridalix.screen2.LevelSelectScreen;
import app.bridalix.screen2.BridalixConcertScene;
import app.bridalix.screen2.BridalixCooldownScene;
import app.bridalix.screen2.BridalixShopScreen;
import app.bridalix.screen2.BridalixSongListScene;
import app.screen.ScreenManager;
import app.task.ObjectTask;
import app.ui.screen4.ShopScreen;
import app.ui.screen4.TutorialScreen;

/**
 * All fields are static, so only one game exists at a time and every method reads and writes the
 * same state. Most methods use stage and level, which are set only after states 1 to 3 have run.
 */
public final class BridalixGame {
	/**
	 * Current state: 0 waits for the ledger queue, 1 and 2 load home and game data, 3 builds the
	 * home view, 4 to 8 show tutorial screens, 9 is the idle home, 10 the pre-play wait, 11 play,
	 * 12 a 2000 ms pause, 13 results, and 15 leads to 16, the end that isFinished reports. Only
	 * setState writes it.
	 */
	private static int state;
	/**
	 * Ledger seconds at which stageLoader was last started; refreshed on every retry.
	 */
	private static long stateStartTime;
	/**
	 * Task fetching GameData in state 2; its value is cast to GameData once it succeeds.
	 */
	private static ObjectTask levelLoader;
	/**
	 * Player's home data from loadHome. It is replaced on every entry to state 1 and edited in
	 * place by the item, band and score methods.
	 */
	public static HomeData stage;
	/**
	 * Game data, kept across home reloads while the home's cacheNr still equals lastStageSeed.
	 * Because of this, the tutorialDone halving in state 2 runs only on freshly loaded objects.
	 */
	public static GameData level;
	/**
	 * Debug-mode list of Offset records (item type, elapsed ms) added by onTouch; every startLevel
	 * call replaces it with a new list.
	 */
	private static ObjectList pendingEvents;
	/**
	 * Set by the close button in state 9 and consumed by the next update, which then sends event 9
	 * with 0 instead of -1 and marks the score pending.
	 */
	public static boolean hasPendingClear;
	/**
	 * Handles from ActionQueue.scheduleAction, one per column of the current levelSoundIds row; -1
	 * means no handle is held. onTouch uses index j for item type 7 + j.
	 */
	private static int[] soundIds;
	/**
	 * Last settled score. It is shared by all levels, so the increased and decreased flags compare
	 * against the previous play, whichever level it was.
	 */
	private static int levelScore;
	/**
	 * cacheNr of the home data that level was loaded for.
	 */
	private static long lastStageSeed;
	/**
	 * Task fetching HomeData, created and started on every entry to state 1.
	 */
	private static ObjectTask stageLoader;
	/**
	 * Set when state 3 has built the home view; handleTap ignores taps until then.
	 */
	public static boolean inGame;
	/**
	 * Milliseconds since play began in state 11. It is reset to 0 on entering states 12 and 13,
	 * and state 12 reuses it as its pause timer.
	 */
	private static long elapsedTime;
	/**
	 * Makes state 9 switch to track 19 only on its first entry after init.
	 */
	public static boolean musicStarted;
	/**
	 * Row index into levelSoundIds, levelTimeLimits, scoreMultipliers and spawnSchedule, each of
	 * which has nine rows, so valid values are 0 to 8.
	 */
	private static int levelIndex;
	/**
	 * Ledger seconds at play start plus the level's time limit, set by startLevel.
	 */
	private static long timeDeadline;
	/**
	 * True when the last settled score was above the one before it.
	 */
	private static boolean scoreIncreased;
	/**
	 * Successful captures in the current play. It is zeroed on entering state 10, and multiplied
	 * by the level's scoreMultipliers entry it gives the score.
	 */
	private static int clearedCount;
	/**
	 * True when the last settled score was below the one before it.
	 */
	private static boolean scoreDecreased;
	/**
	 * Captures since the last combo action; zeroed in state 10 and after each combo action.
	 */
	private static int comboCount;
	/**
	 * Failed captures outside debug mode; zeroed in state 10.
	 */
	private static int missCount;
	/**
	 * Handle of action 1318, scheduled in states 3 and 13 and when a play is skipped. It is
	 * released on entering state 11 and in shutdown.
	 */
	private static int soundHandle;
	/**
	 * Passed with its length to MusicSequencer.startSequence in init.
	 */
	private static short[] packedTable = {16244, 16245, 16246, 16247, 16248, 16249, 16250, 16251, 16252, 16253, 16254, 16255,
			16256, 16257, 16258, 16259, 16260, 16261, 16262, 16263, 16264, 16265, 16267, 16268, 16269, 16270, 16266,
			13558};
	/**
	 * Nine rows of five action ids. startLevel disposes and schedules the row for levelIndex and
	 * releaseSlots deletes it; column j pairs with soundIds[j].
	 */
	private static int[][] levelSoundIds = {{803, 804, 805, 802, 799}, {800, 801, 810, 811, 812}, {809, 806, 807, 808, 729},
			{730, 731, 728, 725, 726}, {727, 736, 737, 738, 735}, {732, 733, 734, 724, 714}, {715, 716, 713, 710, 711},
			{712, 721, 722, 723, 720}, {717, 718, 719, 739, 759}};
	/**
	 * Length of soundIds and of each levelSoundIds row. Because onTouch indexes soundIds with item
	 * type minus 7, item types must stay below 7 + slotCount.
	 */
	private static int slotCount = 5;
	/**
	 * Play length per level in seconds. update compares the value times 1000 with elapsedTime, so
	 * level 0 ends once elapsedTime exceeds 97000 ms.
	 */
	private static int[] levelTimeLimits = {97, 94, 94, 93, 108, 117, 109, 130, 120};
	/**
	 * Points per capture for each level; on level 4, 12 captures score 12 * 8 = 96.
	 */
	private static int[] scoreMultipliers = {3, 4, 5, 6, 8, 6, 4, 4, 7};
	// Per level: { item type, spawn time in ms }
	private static int[][][] spawnSchedule = {{{7, 180}, {8, 1071}, {9, 2038}, {8, 2610}, {10, 3104}, {11, 3604}, {8, 3984},
			{11, 4584}, {9, 5023}, {7, 5492}, {11, 6073}, {10, 6773}, {8, 7658}, {7, 8209}, {8, 8995}, {9, 9519},
			{9, 10424}, {8, 10856}, {11, 11256}, {10, 11713}, {11, 12013}, {7, 12324}, {8, 13086}, {9, 13476},
			{11, 13876}, {9, 14274}, {7, 14741}, {10, 15588}, {8, 16017}, {11, 16517}, {9, 16746}, {7, 17280},
			{8, 18075}, {11, 18527}, {10, 19027}, {11, 19577}, {7, 19877}, {9, 20713}, {9, 21639}, {7, 22258},
			{10, 22760}, {8, 23318}, {11, 23918}, {9, 24318}, {7, 24865}, {11, 25365}, {10, 25767}, {8, 26316},
			{11, 26816}, {9, 27179}, {7, 27701}, {11, 28001}, {7, 28512}, {8, 28969}, {11, 29336}, {10, 29836},
			{7, 30534}, {9, 30931}, {11, 31331}, {8, 31915}, {7, 32612}, {10, 33439}, {9, 34315}, {8, 34933},
			{7, 35351}, {11, 35851}, {10, 36284}, {11, 36884}, {9, 37280}, {8, 37995}, {7, 38650}, {9, 39250},
			{10, 40346}, {11, 40846}, {8, 41176}, {8, 41911}, {7, 42633}, {9, 43303}, {10, 44086}, {8, 44799},
			{7, 45450}, {11, 45850}, {7, 46100}, {10, 46786}, {9, 47469}, {8, 48174}, {7, 48824}, {11, 49124},
			{10, 49591}, {10, 50110}, {7, 50706}, {11, 51219}, {9, 51853}, {9, 52523}, {7, 53184}, {8, 53783},
			{10, 54502}, {11, 54002}, {10, 55077}, {7, 55897}, {11, 56097}, {8, 56350}, {9, 56854}, {9, 57528},
			{7, 58182}, {10, 58939}, {10, 59340}, {8, 59909}, {11, 60200}, {8, 60554}, {7, 61186}, {9, 61844},
			{7, 62535}, {11, 62935}, {10, 63352}, {8, 63950}, {11, 64350}, {9, 64706}, {7, 65312}, {10, 65996},
			{11, 66296}, {8, 66581}, {7, 67369}, {9, 67911}, {11, 68299}, {8, 68599}, {10, 69116}, {7, 69766},
			{9, 70285}, {11, 70885}, {8, 71057}, {7, 71533}, {10, 72171}, {7, 72684}, {11, 72984}, {8, 73168},
			{9, 73665}, {9, 74616}, {11, 74916}, {7, 75307}, {8, 75727}, {10, 76480}, {9, 76958}, {11, 77417},
			{7, 77781}, {8, 78281}, {10, 78811}, {9, 79622}, {8, 80117}, {7, 80372}, {10, 81402}, {8, 81682},
			{9, 82303}, {7, 82819}, {11, 83267}, {7, 83867}, {8, 84544}, {7, 87557}, {8, 88181}, {9, 89021}, {7, 89565},
			{9, 89987}, {9, 91022}, {7, 92162}, {8, 92817}, {10, 93496}},
			{{7, 165}, {8, 1319}, {8, 3169}, {8, 4282}, {11, 5041}, {9, 5602}, {9, 6887}, {10, 8021}, {10, 8970},
			{11, 9701}, {8, 10227}, {10, 10899}, {10, 11408}, {9, 11958}, {11, 12857}, {8, 13550}, {10, 14211},
			{7, 14811}, {9, 15374}, {11, 16022}, {8, 16609}, {10, 17298}, {8, 17996}, {9, 18425}, {11, 19117},
			{7, 19760}, {7, 20550}, {9, 20864}, {8, 21377}, {10, 21795}, {11, 22934}, {9, 23508}, {8, 24107},
			{7, 24542}, {10, 25147}, {11, 25880}, {9, 26603}, {8, 27174}, {10, 27608}, {7, 28251}, {8, 28777},
			{9, 29410}, {11, 30111}, {8, 30955}, {10, 31493}, {7, 32286}, {9, 32799}, {8, 33422}, {8, 34252},
			{11, 34725}, {11, 35477}, {11, 36247}, {11, 37358}, {11, 37928}, {8, 38618}, {10, 38997}, {7, 39552},
			{11, 40375}, {8, 40942}, {10, 41452}, {10, 41954}, {8, 42408}, {11, 43103}, {8, 43725}, {10, 44166},
			{11, 45177}, {11, 45794}, {8, 46417}, {9, 46889}, {7, 47211}, {10, 47644}, {10, 48195}, {8, 48700},
			{11, 49380}, {11, 50018}, {10, 50669}, {11, 51314}, {10, 52162}, {11, 52915}, {8, 53600}, {8, 54224},
			{10, 54612}, {8, 55056}, {11, 55820}, {11, 56194}, {8, 56849}, {10, 57274}, {9, 57817}, {8, 58317},
			{10, 58762}, {8, 59129}, {7, 59679}, {9, 60196}, {7, 60838}, {7, 61373}, {10, 61768}, {8, 62161},
			{7, 62624}, {8, 63018}, {7, 63433}, {7, 64067}, {8, 64573}, {7, 65041}, {11, 65710}, {9, 66149}, {8, 66716},
			{10, 67110}, {8, 67489}, {7, 67875}, {8, 68235}, {10, 68629}, {8, 69004}, {7, 69391}, {9, 69826},
			{7, 70252}, {8, 70687}, {7, 71030}, {9, 71661}, {7, 71896}, {8, 72339}, {7, 72716}, {9, 73407}, {8, 74865},
			{7, 75285}, {9, 75894}, {11, 76586}, {8, 77268}, {7, 77923}, {9, 78523}, {8, 79058}, {7, 79590},
			{10, 80285}, {8, 80811}, {9, 81229}, {7, 81715}, {10, 82767}, {7, 83471}, {10, 83975}, {11, 84906},
			{11, 85534}, {9, 86531}, {7, 87021}, {8, 87494}, {7, 88327}, {9, 88967}, {8, 89418}, {10, 89967},
			{11, 90894}, {7, 91597}},
			{{7, 162}, {7, 774}, {9, 1400}, {11, 1900}, {9, 2288}, {9, 2848}, {9, 3481}, {7, 3849}, {9, 4431},
			{9, 5011}, {8, 5594}, {8, 6207}, {9, 6658}, {9, 7262}, {8, 7940}, {7, 8428}, {7, 9086}, {7, 9743},
			{7, 10290}, {7, 10771}, {10, 11261}, {8, 11623}, {7, 11892}, {7, 12472}, {9, 12776}, {11, 13086},
			{7, 13586}, {7, 14080}, {9, 14456}, {7, 14744}, {9, 15072}, {11, 15719}, {7, 16179}, {9, 16643}, {7, 17048},
			{8, 17338}, {8, 18114}, {9, 18785}, {7, 19059}, {10, 19326}, {10, 19968}, {10, 20504}, {10, 21099},
			{10, 21601}, {11, 22021}, {10, 22321}, {10, 22878}, {11, 23047}, {8, 23347}, {10, 23975}, {8, 24462},
			{10, 25069}, {8, 25590}, {11, 25840}, {7, 26140}, {9, 26374}, {10, 26785}, {8, 27511}, {10, 28087},
			{8, 28574}, {11, 28874}, {10, 29114}, {8, 29601}, {9, 30025}, {8, 30390}, {10, 30699}, {11, 30999},
			{9, 31309}, {10, 31959}, {8, 32193}, {9, 32538}, {8, 33089}, {10, 33379}, {8, 33616}, {11, 33888},
			{9, 34188}, {8, 34785}, {10, 34951}, {9, 35449}, {7, 35861}, {9, 36218}, {7, 36497}, {7, 37042},
			{11, 37732}, {7, 38303}, {7, 38693}, {8, 39043}, {7, 39224}, {11, 40052}, {7, 40554}, {11, 40896},
			{10, 41096}, {7, 41601}, {11, 42247}, {7, 42876}, {8, 43133}, {9, 43427}, {8, 43849}, {11, 44003},
			{10, 44303}, {7, 44546}, {8, 46034}, {10, 46255}, {7, 46452}, {8, 46806}, {9, 47091}, {11, 47758},
			{7, 48461}, {8, 48821}, {10, 49147}, {7, 49657}, {11, 50545}, {7, 51072}, {8, 51637}, {7, 52205},
			{7, 52794}, {10, 53320}, {8, 53705}, {11, 54000}, {9, 54300}, {8, 54802}, {8, 55366}, {10, 55870},
			{11, 56010}, {7, 56510}, {8, 57179}, {8, 57850}, {8, 58172}, {10, 58843}, {11, 59110}, {9, 59510},
			{9, 60038}, {8, 60516}, {9, 61047}, {9, 61633}, {8, 62164}, {9, 62749}, {9, 63355}, {9, 64010}, {10, 64513},
			{8, 65043}, {10, 65638}, {7, 66176}, {7, 66769}, {8, 67317}, {7, 67998}, {7, 68558}, {10, 68944},
			{10, 69514}, {10, 70006}, {10, 70342}, {10, 70895}, {10, 71308}, {7, 71925}, {8, 72555}, {7, 73149},
			{11, 74003}, {8, 74303}, {7, 74811}, {9, 75330}, {10, 75947}, {10, 76500}, {8, 77243}, {11, 78006},
			{9, 78406}, {7, 78831}, {10, 79924}, {8, 80500}, {7, 81001}, {8, 81630}, {9, 82153}, {11, 82814},
			{9, 83310}, {7, 83572}, {8, 83911}, {10, 84418}, {7, 85022}, {8, 85449}, {7, 85594}, {9, 85890}, {8, 86494},
			{7, 86734}, {11, 87423}, {9, 88079}, {8, 88631}, {7, 89040}, {11, 89240}, {10, 89548}, {8, 89971},
			{10, 90187}},
			{{11, 556}, {7, 1056}, {10, 1256}, {9, 1561}, {9, 1963}, {8, 2525}, {9, 2926}, {8, 3431}, {8, 3950},
			{9, 4377}, {8, 4961}, {7, 5451}, {11, 5851}, {7, 6140}, {8, 6344}, {7, 6599}, {9, 7099}, {7, 7544},
			{8, 7892}, {7, 8176}, {8, 8411}, {8, 8670}, {10, 8944}, {8, 9209}, {7, 10699}, {8, 11037}, {11, 11627},
			{8, 12063}, {7, 12421}, {7, 12858}, {10, 13084}, {7, 13384}, {11, 13971}, {7, 14487}, {11, 14978},
			{8, 16552}, {10, 17003}, {11, 17403}, {7, 18298}, {7, 18659}, {9, 19120}, {7, 19586}, {11, 19886},
			{9, 20179}, {7, 20736}, {11, 21092}, {7, 21392}, {9, 21721}, {7, 22212}, {9, 22850}, {11, 23082},
			{7, 23282}, {8, 23843}, {11, 24029}, {7, 24329}, {9, 24887}, {8, 25334}, {7, 25746}, {11, 26046},
			{8, 26246}, {9, 26725}, {7, 27217}, {11, 27829}, {7, 28252}, {8, 28689}, {7, 29189}, {10, 29606},
			{8, 30012}, {7, 30542}, {11, 31135}, {10, 31678}, {8, 32078}, {8, 32730}, {7, 33023}, {7, 33704},
			{10, 34012}, {7, 34412}, {8, 34853}, {11, 35336}, {7, 35894}, {8, 36536}, {9, 36934}, {9, 37357},
			{7, 37919}, {8, 38384}, {7, 38831}, {11, 39070}, {7, 39470}, {7, 39953}, {7, 40504}, {8, 40963}, {8, 41537},
			{10, 42083}, {10, 42650}, {10, 43117}, {10, 43734}, {10, 44182}, {10, 44947}, {10, 45157}, {9, 45676},
			{9, 46169}, {10, 46745}, {11, 47866}, {10, 48891}, {8, 49341}, {10, 49922}, {10, 50441}, {10, 50994},
			{8, 51625}, {10, 52089}, {10, 52572}, {9, 53152}, {10, 53602}, {8, 53968}, {10, 54539}, {8, 55094},
			{9, 55606}, {8, 56111}, {11, 56720}, {8, 57733}, {10, 58279}, {8, 58771}, {10, 59295}, {8, 59789},
			{11, 60329}, {8, 60995}, {10, 61394}, {8, 61860}, {11, 62065}, {8, 62465}, {7, 62934}, {7, 63406},
			{7, 63989}, {7, 64519}, {7, 65129}, {8, 65529}, {9, 66074}, {7, 66631}, {10, 67057}, {9, 67257}, {7, 67626},
			{7, 68116}, {9, 68605}, {7, 69129}, {8, 69621}, {9, 70243}, {7, 70700}, {8, 71252}, {7, 71818}, {9, 72317},
			{7, 72784}, {10, 73005}, {7, 73405}, {7, 73905}, {9, 74359}, {7, 74836}, {7, 75472}, {9, 75889}, {7, 76427},
			{7, 77006}, {9, 77474}, {7, 78059}, {8, 78501}, {8, 79071}, {7, 79591}, {9, 80144}, {7, 80638}, {7, 81211},
			{8, 81674}, {7, 82244}, {7, 82786}, {11, 83305}, {7, 83944}, {8, 84382}, {7, 84799}, {11, 85056},
			{7, 85456}, {7, 86132}, {7, 86881}, {10, 87087}, {9, 87287}, {7, 87820}, {8, 88279}, {7, 88924}, {9, 89694},
			{7, 90186}, {10, 90598}},
			{{9, 10}, {9, 581}, {10, 1063}, {9, 1714}, {11, 2391}, {9, 2962}, {11, 3615}, {8, 4362}, {9, 5005},
			{11, 5794}, {8, 6358}, {9, 7012}, {11, 7645}, {9, 8342}, {8, 8947}, {11, 9633}, {9, 10389}, {10, 10955},
			{10, 11723}, {8, 11950}, {11, 13026}, {9, 13752}, {8, 14323}, {10, 15076}, {11, 15747}, {9, 16401},
			{11, 17052}, {7, 17682}, {8, 18462}, {10, 18758}, {10, 19751}, {10, 20769}, {7, 21216}, {8, 21781},
			{10, 22316}, {11, 23097}, {9, 23753}, {8, 24095}, {10, 24683}, {7, 25384}, {11, 26039}, {9, 26712},
			{7, 27018}, {11, 27683}, {9, 28379}, {7, 28618}, {10, 29316}, {7, 29705}, {11, 30453}, {7, 31121},
			{9, 31354}, {7, 31620}, {11, 32524}, {7, 33062}, {9, 33404}, {7, 33756}, {11, 34419}, {9, 35060},
			{10, 35626}, {10, 36312}, {11, 37083}, {9, 37722}, {11, 38329}, {9, 39058}, {7, 39803}, {9, 40442},
			{7, 41042}, {9, 41713}, {11, 42320}, {9, 42978}, {7, 43706}, {10, 44351}, {7, 45020}, {9, 45705},
			{11, 46326}, {9, 47051}, {7, 47673}, {10, 48368}, {8, 49013}, {7, 49356}, {9, 49719}, {11, 50332},
			{8, 50981}, {8, 51677}, {9, 52395}, {7, 52992}, {10, 53676}, {8, 54302}, {11, 55063}, {7, 55760},
			{8, 56344}, {9, 57029}, {7, 57742}, {11, 58346}, {8, 58982}, {10, 59644}, {7, 60247}, {9, 61046},
			{8, 61646}, {11, 62405}, {9, 62999}, {7, 63351}, {8, 63953}, {10, 64486}, {8, 65182}, {7, 65774},
			{9, 66363}, {10, 66863}, {7, 67040}, {11, 67631}, {10, 68083}, {9, 68383}, {7, 68982}, {8, 69712},
			{10, 70012}, {9, 70384}, {8, 70978}, {7, 71714}, {11, 72396}, {9, 72971}, {7, 73751}, {10, 74460},
			{8, 75085}, {9, 75604}, {7, 76306}, {11, 77025}, {9, 77718}, {8, 78409}, {11, 79085}, {10, 79485},
			{11, 79773}, {11, 80410}, {11, 81028}, {11, 81627}, {11, 82338}, {10, 82928}, {10, 83628}, {10, 84647},
			{7, 85077}, {8, 85607}, {9, 85973}, {8, 86511}, {7, 87074}, {10, 87728}, {8, 88404}, {9, 88980}, {7, 89205},
			{8, 89764}, {11, 90462}, {9, 91006}, {8, 91743}, {10, 92458}, {7, 93015}, {8, 93296}, {9, 93675},
			{10, 94075}, {11, 94425}, {9, 95086}, {8, 95785}, {7, 96331}, {10, 96992}, {8, 97437}, {7, 97975},
			{9, 98856}, {11, 99464}, {9, 100343}, {8, 100984}, {10, 101430}, {10, 101839}, {9, 102338}, {8, 102784},
			{7, 103100}, {9, 103666}, {10, 104066}},
			{{11, -1274}, {9, -218}, {10, 805}, {11, 1597}, {9, 2423}, {10, 3347}, {7, 4205}, {11, 5195}, {9, 5987},
			{8, 6491}, {10, 6845}, {7, 7802}, {8, 8236}, {11, 8660}, {11, 9584}, {9, 10410}, {8, 10943}, {10, 11367},
			{11, 12656}, {7, 13581}, {10, 14538}, {9, 15396}, {8, 15826}, {11, 16254}, {9, 17112}, {8, 17642},
			{10, 18036}, {7, 19752}, {8, 20281}, {11, 20743}, {11, 22393}, {9, 23350}, {10, 24208}, {8, 24772},
			{7, 25099}, {11, 26188}, {10, 26980}, {9, 28003}, {11, 28729}, {7, 30247}, {11, 31370}, {10, 32195},
			{9, 33153}, {8, 33517}, {11, 33978}, {11, 34902}, {9, 35793}, {11, 36651}, {10, 37542}, {7, 38499},
			{8, 38835}, {7, 41205}, {10, 42096}, {9, 42921}, {11, 43812}, {8, 44248}, {11, 44736}, {10, 45694},
			{9, 46421}, {11, 47345}, {7, 48236}, {10, 49127}, {9, 50051}, {11, 50909}, {7, 51833}, {8, 52268},
			{11, 52658}, {8, 52959}, {7, 53450}, {10, 54473}, {9, 55331}, {11, 56256}, {9, 57147}, {10, 58038},
			{11, 58863}, {7, 59820}, {11, 60744}, {10, 62493}, {9, 63351}, {11, 64176}, {9, 65199}, {7, 65998},
			{8, 66898}, {7, 67608}, {11, 68664}, {8, 69633}, {10, 70182}, {9, 71304}, {11, 72295}, {9, 73186},
			{10, 74044}, {8, 75045}, {7, 76717}, {10, 77609}, {9, 78368}, {11, 79391}, {8, 79724}, {11, 80249},
			{10, 81239}, {9, 82064}, {11, 82622}, {8, 83422}, {11, 83846}, {10, 84836}, {9, 85628}, {11, 86519},
			{7, 87344}, {10, 88202}, {9, 89159}, {11, 90017}, {8, 90450}, {9, 90908}, {11, 91832}, {10, 92691},
			{7, 93483}, {11, 94374}, {7, 95694}, {11, 96684}, {10, 97575}, {9, 98532}, {11, 99390}, {10, 100281},
			{7, 101139}, {11, 102063}, {7, 102988}, {8, 103219}, {7, 103919}, {8, 104519}, {10, 105166}, {7, 106189},
			{11, 107411}, {9, 108205}, {8, 108768}, {11, 109162}, {9, 110119}, {10, 110944}, {11, 111562}, {7, 112130}},
			{{9, -944}, {8, 277}, {9, 1234}, {7, 2620}, {9, 3379}, {11, 3670}, {10, 4270}, {9, 5128}, {8, 6217},
			{7, 7009}, {11, 7768}, {9, 8858}, {10, 9458}, {8, 10079}, {7, 10806}, {11, 11928}, {10, 12720}, {9, 13413},
			{8, 14007}, {9, 15228}, {7, 16450}, {11, 17737}, {9, 18991}, {8, 20245}, {10, 21499}, {7, 22786},
			{11, 23479}, {8, 24579}, {7, 25327}, {11, 25927}, {9, 26515}, {8, 27571}, {10, 28462}, {7, 29287},
			{11, 30145}, {8, 31071}, {10, 31630}, {7, 32230}, {9, 32917}, {11, 33538}, {8, 34138}, {7, 35493},
			{9, 36681}, {11, 37803}, {9, 38661}, {7, 39816}, {10, 41070}, {8, 41697}, {11, 42397}, {8, 43017},
			{9, 44173}, {10, 45526}, {7, 46747}, {11, 47647}, {9, 48101}, {8, 48695}, {11, 49949}, {10, 50609},
			{8, 51896}, {11, 52517}, {9, 53117}, {7, 54437}, {9, 55592}, {10, 56092}, {9, 56945}, {8, 57671},
			{10, 58793}, {11, 59949}, {8, 60995}, {10, 61995}, {9, 63051}, {7, 64503}, {11, 65691}, {9, 67012},
			{8, 68299}, {7, 69099}, {8, 69619}, {10, 70873}, {11, 72061}, {7, 73348}, {9, 74536}, {10, 75336},
			{11, 76036}, {7, 77077}, {8, 78331}, {9, 79651}, {10, 80972}, {11, 82029}, {7, 83514}, {10, 84669},
			{7, 85989}, {9, 86748}, {8, 87837}, {8, 88837}, {9, 89851}, {11, 90451}, {10, 91040}, {8, 92294},
			{9, 93548}, {10, 94901}, {7, 96122}, {11, 97409}, {10, 98663}, {9, 99818}, {10, 101105}, {7, 102293},
			{9, 103613}, {8, 104306}},
			{{10, -977}, {9, -20}, {8, 541}, {11, 1000}, {9, 1400}, {8, 2324}, {10, 3314}, {11, 3814}, {7, 4271},
			{9, 5228}, {8, 6185}, {11, 7175}, {9, 8132}, {8, 9056}, {10, 10013}, {7, 11004}, {11, 11994}, {9, 12853},
			{8, 13876}, {10, 14866}, {9, 15724}, {8, 16747}, {9, 17671}, {7, 18694}, {9, 19651}, {8, 20575}, {7, 21532},
			{10, 22522}, {11, 23479}, {7, 24502}, {10, 25327}, {9, 26383}, {10, 27340}, {9, 28232}, {8, 29156},
			{10, 30707}, {11, 31532}, {7, 32456}, {9, 33578}, {8, 34535}, {7, 35492}, {9, 36317}, {8, 37175},
			{10, 38429}, {7, 39353}, {11, 40145}, {9, 41168}, {8, 42192}, {7, 42984}, {10, 44238}, {11, 44964},
			{9, 45988}, {10, 46879}, {8, 47836}, {7, 48925}, {10, 49783}, {11, 50839}, {9, 51763}, {8, 52753},
			{10, 53710}, {7, 54799}, {9, 55624}, {8, 56647}, {11, 57572}, {10, 58364}, {7, 59486}, {11, 60443},
			{9, 61499}, {8, 62324}, {10, 63314}, {7, 64106}, {11, 65327}, {9, 66086}, {8, 66878}, {7, 67533},
			{9, 68033}, {10, 69122}, {11, 70178}, {7, 71003}, {9, 71795}, {8, 72918}, {10, 73507}, {11, 74007},
			{9, 74766}, {8, 75591}, {11, 76591}, {9, 77439}, {8, 78231}, {10, 79254}, {7, 80145}, {11, 81135},
			{7, 82059}, {9, 83082}, {8, 83808}, {7, 84468}, {10, 85392}, {10, 86384}, {7, 87374}, {9, 88265},
			{8, 89189}, {7, 90707}, {11, 91499}, {9, 92489}, {8, 93578}, {7, 94568}, {10, 95492}, {9, 96482},
			{8, 97406}, {11, 98363}, {9, 99353}, {8, 100244}, {11, 100844}, {10, 101267}, {9, 102191}, {8, 102983},
			{10, 103583}, {7, 104039}, {11, 105128}, {9, 106019}, {8, 107042}, {10, 108428}, {7, 109352}, {8, 110045},
			{11, 111332}, {9, 112289}, {8, 113213}, {9, 114203}, {10, 115193}, {7, 116117}, {11, 117074}, {9, 117933},
			{11, 118933}, {10, 119847}, {8, 120969}, {7, 121794}, {9, 122817}, {8, 123774}, {10, 124274}, {11, 125094}},
			{{10, -1505}, {8, 112}, {7, 831}, {10, 1531}, {8, 2257}, {10, 2983}, {11, 3683}, {7, 4336}, {10, 5095},
			{9, 5755}, {8, 6448}, {11, 7504}, {10, 8593}, {9, 9319}, {8, 10012}, {10, 10738}, {7, 11398}, {11, 12454},
			{10, 13147}, {9, 13840}, {8, 14566}, {7, 15292}, {10, 15985}, {10, 17008}, {11, 17708}, {8, 18361},
			{10, 19120}, {8, 19846}, {11, 20546}, {7, 21199}, {10, 21925}, {9, 22618}, {11, 23476}, {7, 24169},
			{10, 24796}, {7, 25357}, {9, 26116}, {8, 26941}, {10, 27569}, {9, 28263}, {10, 29022}, {9, 29715},
			{11, 30474}, {10, 31134}, {9, 31828}, {8, 32521}, {10, 33247}, {7, 34007}, {8, 34500}, {11, 35000},
			{7, 35558}, {8, 36185}, {7, 36977}, {9, 37637}, {7, 38924}, {10, 39650}, {8, 40277}, {11, 40677},
			{9, 41136}, {8, 41763}, {9, 42456}, {8, 43182}, {11, 43908}, {7, 44667}, {9, 45294}, {8, 45987},
			{10, 46515}, {11, 47406}, {7, 48006}, {8, 48529}, {9, 49189}, {10, 50212}, {11, 51235}, {10, 51994},
			{9, 52654}, {8, 53314}, {9, 54040}, {8, 54799}, {9, 55492}, {8, 56218}, {11, 56911}, {10, 57670},
			{9, 58331}, {8, 59057}, {10, 59717}, {9, 60443}, {8, 61070}, {7, 61829}, {11, 62720}, {9, 63545},
			{8, 64304}, {9, 64965}, {8, 65691}, {10, 66450}, {11, 67004}, {7, 67804}, {11, 68556}, {8, 69256},
			{9, 70643}, {10, 71402}, {7, 72095}, {10, 72722}, {8, 73283}, {8, 74141}, {7, 74741}, {11, 75429},
			{9, 76320}, {8, 77046}, {10, 77871}, {9, 78499}, {8, 79126}, {7, 79786}, {11, 80545}, {7, 81337},
			{10, 81997}, {9, 82657}, {8, 83416}, {10, 84704}, {11, 85504}, {8, 86189}, {10, 87641}, {7, 88441},
			{8, 89027}, {9, 89720}, {10, 90446}, {7, 91172}, {11, 91899}, {7, 93054}, {10, 94275}, {9, 95034},
			{8, 95727}, {9, 96420}, {8, 97113}, {7, 97773}, {11, 98664}, {10, 99588}, {7, 100347}, {9, 101007},
			{8, 101700}, {10, 102492}, {9, 103152}, {8, 103878}, {7, 104604}, {10, 105990}, {10, 107343}, {8, 108762},
			{9, 109752}, {11, 110552}, {7, 111138}, {10, 112524}}};

	/**
	 * Uses the same formula that settleScore stores, so during play it gives the running score: 20
	 * captures on level 1 give 20 * 4 = 80.
	 */
	public static int getScore() {
		return BridalixGame.clearedCount * BridalixGame.scoreMultipliers[BridalixGame.levelIndex];
	}

	/**
	 * Returns progressB of the first accArray entry for member_id whose accessory has flagA set,
	 * or -1 if there is none. level.accessories is indexed by accId before memberId is checked, so
	 * every accArray entry needs a valid accId.
	 */
	private static int findItemType(final int member_id) {
		for (int n = 0; n < BridalixGame.stage.accArray.length; ++n) {
			final AccountMember account_member = BridalixGame.stage.accArray[n];
			final ProgressData progress_data = BridalixGame.level.accessories[account_member.accId];
			if (account_member.memberId == member_id && progress_data.flagA) {
				return progress_data.progressB;
			}
		}
		return -1;
	}

	/**
	 * Converts spent amounts into home score points by dividing each by its per-point setting with
	 * integer division and summing the results. With coinsPerPoint 100, n = 250 gives 2, and n =
	 * 50 gives 0, which the rule below raises to 1. Rubies or sapphires alone below their divisor
	 * still give 0. Each divisor must be nonzero.
	 */
	private static int calcScoreDelta(final int n, final int n2, final int n3) {
		final int n4 = n / BridalixGame.level.settings.coinsPerPoint + n2 / BridalixGame.level.settings.rubiesPerPoint + n3 / BridalixGame.level.settings.sapphiresPerPoint;
		if (n4 == 0 && n > 0) {
			return 1;
		}
		return n4;
	}

	/**
	 * Counts home records with this item's type and id whose slotId is negative. A negative
	 * slotId marks a record that is not placed in any slot, as placeItem leaves it.
	 */
	public static int countAvailableSlots(final ConcertItem concert_item) {
		// featureId is matched against itemId and type against itemType, the same pairing
		// placeItem uses when it searches level.items.
		final int level = concert_item.featureId;
		final int item_id = concert_item.type;
		int n = 0;
		for (int n2 = 0; n2 < BridalixGame.stage.itemArray.length; ++n2) {
			final TimeRecord item = BridalixGame.stage.itemArray[n2];
			if (item.itemId == level && item.itemType == item_id && item.slotId < 0) {
				++n;
			}
		}
		return n;
	}

	/**
	 * Must run before the first update. It gives soundIds its length, marks every handle empty,
	 * sets the LevelThemeScreen volume to thumbWidth / 8 and enters state 0.
	 */
	public static void init() {
		MusicSequencer.startSequence(BridalixGame.packedTable.length, BridalixGame.packedTable, 27, 26, 3);
		BridalixGame.musicStarted = false;
		BridalixGame.soundIds = new int[BridalixGame.slotCount];
		LevelThemeScreen.setVolume(ServerConfig.thumbWidth / 8);
		for (int n = 0; n < BridalixGame.soundIds.length; ++n) {
			BridalixGame.soundIds[n] = -1;
		}
		WorldView.init();
		BridalixGame.hasPendingClear = false;
		setState(0);
	}

	/**
	 * n is the frame time in milliseconds and is added to elapsedTime in states 11 and 12. The
	 * pending-clear event is sent before the state switch on every frame, whatever the state.
	 */
	public static void update(final int n) {
		boolean inputPaused = false;
		if (BridalixGame.hasPendingClear) {
			MinigameManager.handleEvent(9, 0);
			MinigameManager.markScorePending();
			BridalixGame.hasPendingClear = false;
		} else {
			MinigameManager.handleEvent(9, -1);
		}
		switch (BridalixGame.state) {
		case 0:
			MusicSequencer.resetTiming();
			// Home loading starts only after the ledger queue has drained.
			if (CurrencyLedger.isQueueEmpty()) {
				setState(1);
				break;
			}
			break;
		case 1:
			MusicSequencer.resetTiming();
			// A failed load restarts the same task and resets stateStartTime, so state 1 retries
			// until it succeeds. On success the code goes to state 2 when level is missing or was
			// loaded for another cacheNr, and otherwise straight to state 3.
			if (BridalixGame.stageLoader.isFinished()) {
				CurrencyLedger.getElapsedSeconds();
				final long startTime = BridalixGame.stateStartTime;
				if (BridalixGame.stageLoader.isSucceeded()) {
					BridalixGame.stage = (HomeData) BridalixGame.stageLoader.value;
					if (BridalixGame.lastStageSeed != BridalixGame.stage.cacheNr || BridalixGame.level == null) {
						setState(2);
						break;
					}
					setState(3);
					break;
				} else {
					BridalixGame.stageLoader.start();
					BridalixGame.stateStartTime = CurrencyLedger.getElapsedSeconds();
					break;
				}
			}
			break;
		case 2:
			MusicSequencer.resetTiming();
			// A failed game-data load, unlike a failed home load, ends the mode in state 16.
			if (BridalixGame.levelLoader.isFinished()) {
				if (BridalixGame.levelLoader.isSucceeded()) {
					BridalixGame.level = (GameData) BridalixGame.levelLoader.value;
					// With tutorialDone set, every slot position and member price is halved by
					// integer division: posX 301 becomes 150 and a coinPrice of 5 becomes 2. A
					// level reused from state 1 skips this step and keeps the values it already
					// has.
					if (ServerConfig.tutorialDone) {
						for (int slot_idx = 0; slot_idx < BridalixGame.level.slots.length; ++slot_idx) {
							final LevelStats slot = BridalixGame.level.slots[slot_idx];
							slot.posX /= 2;
							final LevelStats levelStats = BridalixGame.level.slots[slot_idx];
							levelStats.posY /= 2;
						}
						for (int n2 = 0; n2 < BridalixGame.level.members.length; ++n2) {
							BridalixGame.level.members[n2].coinPrice /= 2;
							BridalixGame.level.members[n2].crownPrice /= 2;
						}
					}
					setState(3);
					break;
				} else {
					setState(16);
					break;
				}
			} else {
				break;
			}
		// Tutorial screens pushed by setState; the idle home resumes once every screen has closed.
		case 4:
		case 6:
		case 7:
		case 8:
			if (ScreenManager.isEmpty()) {
				setState(9);
			}
			break;
		// The first-play tutorial leads into the pre-play state instead of back to the home.
		case 5:
			if (ScreenManager.isEmpty()) {
				setState(10);
			}
			break;
		// Waits for the sequencer to stop. startLevel, called while state is 10, then sets up the
		// play and enters state 11.
		case 10:
			if (!MusicSequencer.isActive()) {
				startLevel(BridalixGame.levelIndex);
				break;
			}
			break;
		case 11:
			MusicSequencer.resetTiming();
			if (BridalixGame.elapsedTime > BridalixGame.levelTimeLimits[BridalixGame.levelIndex] * 1000) {
				setState(12);
			} else {
				// Finds the first schedule entry whose time lies in [elapsedTime, elapsedTime + n)
				// and resets every one of the four tray slots whose card maps to that entry's item
				// type. The break means only one entry is handled per frame. On level 0 with
				// elapsedTime 1000 and n 100, the entry {8, 1071} is chosen and cards of type 8
				// are reset.
				for (int spawn_idx = 0; spawn_idx < BridalixGame.spawnSchedule[BridalixGame.levelIndex].length; ++spawn_idx) {
					final int spawn_slot = BridalixGame.spawnSchedule[BridalixGame.levelIndex][spawn_idx][0];
					final int spawn_time = BridalixGame.spawnSchedule[BridalixGame.levelIndex][spawn_idx][1];
					if (spawn_time >= BridalixGame.elapsedTime && spawn_time < BridalixGame.elapsedTime + n) {
						for (int tray_slot = 0; tray_slot < 4; ++tray_slot) {
							final IconWidget card = HandTray.cardAt(tray_slot);
							if (card != null && spawn_slot == findItemType(card.index)) {
								HandTray.resetSlot(tray_slot);
							}
						}
						break;
					}
				}
				// elapsedTime advances after the scan, so each window starts where the previous
				// frame's ended, with no gap or overlap.
				BridalixGame.elapsedTime += n;
				break;
			}
			break;
		case 12:
			BridalixGame.elapsedTime += n;
			// The play has ended, and this pause lasts 2000 ms before results are prepared.
			if (BridalixGame.elapsedTime >= 2000L) {
				setState(13);
				break;
			}
			break;
		case 13:
			// The results screen is pushed once the track chosen in state 13 is no longer active.
			// It gets the settled score and the flags saying whether it rose or fell.
			if (!MusicSequencer.isActive()) {
				WorldView.setMode(1);
				ScreenManager.push(new LevelSelectScreen(BridalixGame.levelIndex, BridalixGame.levelScore, BridalixGame.scoreIncreased, BridalixGame.scoreDecreased));
				setState(9);
				break;
			}
			break;
		// State 15 only forwards to the end state.
		case 15:
			setState(16);
			break;
		}
		// Game-screen sound is muted while the sequencer is active or its fade track is current.
		GameScreen.setSoundMuted(MusicSequencer.isActive() || MusicSequencer.isFadeTrackCurrent() || inputPaused);
	}

	/**
	 * Acts only during play. The card's item type minus 7 selects its soundIds handle, so a type
	 * below 7 or no type (-1) is ignored. A capture counts toward the score and updates the handle
	 * with defaultHigh; a failed capture outside debug mode hides the card, updates the handle
	 * with 0 and counts a miss.
	 */
	public static void onTouch(final int n, final int n2) {
		if (BridalixGame.state == 11) {
			// Debug mode records touches on the help button as type 11 events at the current play
			// time.
			if (ServerConfig.debugMode && GameScreen.isOverHelpButton(n, n2)) {
				ActionQueue.registerDefault(1332);
				BridalixGame.pendingEvents.add(new Offset(11, (int) BridalixGame.elapsedTime));
			}
			final int card_idx = HandTray.findSlot(n, n2);
			if (card_idx >= 0) {
				final IconWidget card = HandTray.cardAt(card_idx);
				if (card != null) {
					final int item_id = findItemType(card.index);
					final int n3 = item_id - 7;
					if (n3 >= 0) {
						boolean captured;
						// Debug mode also records every attempt, and a failed capture there is not
						// counted as a miss.
						if (ServerConfig.debugMode) {
							ActionQueue.registerDefault(1332);
							BridalixGame.pendingEvents.add(new Offset(item_id, (int) BridalixGame.elapsedTime));
							captured = HandTray.tryCapture(card_idx);
						} else {
							captured = HandTray.tryCapture(card_idx);
						}
						if (captured) {
							HandTray.unlockSlot(card_idx);
							card.setVisible(true);
							ActionQueue.scheduleUpdate(BridalixGame.soundIds[n3], ActionQueue.defaultHigh);
							++BridalixGame.clearedCount;
							// Once comboCount reaches 8, each capture registers action 1338 and
							// resets the combo when nextRange(0, 2) returns 0. Misses leave
							// comboCount unchanged.
							if (++BridalixGame.comboCount >= 8 && MersenneRandom.nextRange(0, 2) == 0) {
								ActionQueue.registerDefault(1338);
								BridalixGame.comboCount = 0;
							}
						}
						if (!captured && !ServerConfig.debugMode) {
							card.setVisible(false);
							ActionQueue.scheduleUpdate(BridalixGame.soundIds[n3], 0);
							++BridalixGame.missCount;
						}
					}
				}
			}
		}
	}

	/**
	 * Moves a build of item type n2 and item id n3 into slot n. If slot n already holds that type
	 * and id, nothing changes. Otherwise the slot's current record is marked unplaced (slotId -1).
	 * An unplaced record with the same type and id is reused if one exists. If not, a new
	 * record is created that finishes buildTime seconds from now. A record with slotId == n, a
	 * slot with that slotId, and (for a new record) a matching entry in level.items
	 * must all exist.
	 */
	public static void placeItem(final int n, final int n2, final int n3, final int n4, final int n5) {
		// b becomes true when an unplaced record is reused, and it is passed to moveItem so the
		// server sees which case applied.
		boolean b = false;
		ConcertItem item = null;
		int accessory_id = -1;
		// Finds the record now placed in slot n. If that record already holds the requested build,
		// nothing is changed or sent.
		for (int n6 = 0; n6 < BridalixGame.stage.itemArray.length; ++n6) {
			if (BridalixGame.stage.itemArray[n6].slotId == n) {
				if (BridalixGame.stage.itemArray[n6].itemType == n2 && BridalixGame.stage.itemArray[n6].itemId == n3) {
					return;
				}
				accessory_id = n6;
				break;
			}
		}
		// accessory_id is still -1 here if no record sits in slot n, and indexing with it throws
		// ArrayIndexOutOfBoundsException. item_flags is that record's slotId, which equals n.
		final short item_flags = BridalixGame.stage.itemArray[accessory_id].slotId;
		LevelStats slot = null;
		for (int n7 = 0; n7 < BridalixGame.level.slots.length; ++n7) {
			if (BridalixGame.level.slots[n7].slotId == item_flags) {
				slot = BridalixGame.level.slots[n7];
				break;
			}
		}
		// Matched by type, feature id and both costs. item is used only when a new record is
		// created, for its buildTime.
		for (int n8 = 0; n8 < BridalixGame.level.items.length; ++n8) {
			if (BridalixGame.level.items[n8].type == n2 && BridalixGame.level.items[n8].featureId == n3 && BridalixGame.level.items[n8].rubyCost == n4 && BridalixGame.level.items[n8].sapphireCost == n5) {
				item = BridalixGame.level.items[n8];
				break;
			}
		}
		int n9 = -1;
		// Takes the first unplaced record holding the same build, if there is one.
		for (int n10 = 0; n10 < BridalixGame.stage.itemArray.length; ++n10) {
			if (BridalixGame.stage.itemArray[n10].slotId < 0) {
				if (BridalixGame.stage.itemArray[n10].itemType == n2 && BridalixGame.stage.itemArray[n10].itemId == n3) {
					n9 = n10;
					break;
				}
			}
		}
		// The displaced record stays in itemArray as unplaced, so countAvailableSlots and later
		// placeItem calls can find it.
		BridalixGame.stage.itemArray[accessory_id].slotId = -1;
		TimeRecord timeRecord = null;
		if (n9 >= 0) {
			b = true;
		}
		if (b) {
			timeRecord = BridalixGame.stage.itemArray[n9];
			timeRecord.slotId = (short) n;
		} else {
			final TimeRecord[] itemArray = BridalixGame.stage.itemArray;
			final TimeRecord time_record = new TimeRecord();
			timeRecord = time_record;
			time_record.itemId = (short) n3;
			timeRecord.itemType = (short) n2;
			timeRecord.slotId = (short) n;
			// A new build finishes buildTime seconds after the current ledger time: a buildTime of
			// 600 at time 1000 gives finishTime 1600.
			timeRecord.finishTime = CurrencyLedger.getElapsedSeconds() + item.buildTime;
			addItem(timeRecord);
		}
		// Reports the move with the same arguments plus whether a stored record was reused.
		CurrencyLedger.submitImmediate(ServerConfig.popstarsService.moveItem(ServerConfig.gameData.accountId, n, n2, n3, n4, n5, b));
		// slot is still null if no level slot has this slotId, and this line then throws.
		final int slotId = slot.slotId;
		// Replaces the slot's sprite: the first sprite whose record has this slotId is removed,
		// then a sprite for the record now in the slot is added.
		for (int n11 = 0; n11 < SpriteSorter.sprites.getSize(); ++n11) {
			if (slotId == ((ProgressButton) SpriteSorter.sprites.get(n11)).getItem().slotId) {
				SpriteSorter.sprites.removeAt(n11);
				break;
			}
		}
		SpriteSorter.addSprite(timeRecord, slot);
	}

	/**
	 * Deducts the three amounts from the account, logs the ruby and sapphire parts under reason s,
	 * and adds calcScoreDelta of the amounts to stage.score. Spending 250 coins with coinsPerPoint
	 * 100 adds 2 points.
	 */
	public static void spendResources(final int b, final int c, final int d, final String s) {
		ServerConfig.gameData.coins -= b;
		ServerConfig.gameData.rubies -= c;
		ServerConfig.gameData.sapphires -= d;
		CurrencyLedger.logRubySpend(c, s);
		CurrencyLedger.logSapphireSpend(d, s);
		final int b2 = BridalixGame.level.settings.coinsPerPoint;
		final int c2 = BridalixGame.level.settings.rubiesPerPoint;
		final int d2 = BridalixGame.level.settings.sapphiresPerPoint;
		final HomeData stage = BridalixGame.stage;
		stage.score += calcScoreDelta(b, c, d);
	}

	/**
	 * Completes a build early. The record in the button's slot gets finishTime 0, and the
	 * remaining time, cast to int, is priced by getRewardForSeconds at finishTimeRate and charged
	 * as rubies through spendResources. Only the first record with that slotId is changed.
	 */
	public static void finishItem(final ProgressButton progress_button) {
		// Read before reset is called, so the charge uses the time that was left.
		final int n = (int) progress_button.getRemainingTime();
		progress_button.reset();
		final TimeRecord[] itemArray = BridalixGame.stage.itemArray;
		for (int n2 = 0; n2 < itemArray.length; ++n2) {
			if (itemArray[n2].slotId == (short) progress_button.getItem().slotId) {
				itemArray[n2].finishTime = 0L;
				break;
			}
		}
		spendResources(0, CurrencyLedger.getRewardForSeconds(n, BridalixGame.level.settings.finishTimeRate), 0, "Finish bridalix item");
	}

	/**
	 * Appends by copying into an array one element longer and storing it as stage.itemArray. A
	 * local reference to the old array does not see this or any later addition.
	 */
	private static void addItem(final TimeRecord time_record) {
		final TimeRecord[] time_records = new TimeRecord[BridalixGame.stage.itemArray.length + 1];
		for (int n = 0; n < BridalixGame.stage.itemArray.length; ++n) {
			time_records[n] = BridalixGame.stage.itemArray[n];
		}
		time_records[time_records.length - 1] = time_record;
		BridalixGame.stage.itemArray = time_records;
	}

	/**
	 * Adds a link from member n to accessory n2 to list, for activateItem.
	 */
	private static void addEntry(final ObjectList list, final int n, final int n2) {
		final AccountMember account_member = new AccountMember();
		account_member.memberId = (short) n;
		account_member.accId = (short) n2;
		list.add(account_member);
	}

	/**
	 * True only in state 16, reached after a failed game-data load or from state 15.
	 */
	public static boolean isFinished() {
		return BridalixGame.state == 16;
	}

	public static int getClearedCount() {
		return BridalixGame.clearedCount;
	}

	/**
	 * Releases the action 1318 handle, schedules deletion of actions 1318 and 1336, restores the
	 * LevelThemeScreen volume to the full thumbWidth, releases the level actions, disposes
	 * WorldView and re-enables the minigame overlay. releaseSlots deletes the row of the current
	 * levelIndex.
	 */
	public static void shutdown() {
		ActionQueue.releaseSlot(BridalixGame.soundHandle);
		ActionQueue.scheduleDelete(1318);
		ActionQueue.scheduleDelete(1336);
		LevelThemeScreen.setVolume(ServerConfig.thumbWidth);
		releaseSlots();
		WorldView.dispose();
		ChallengeMinigame.overlayEnabled = true;
	}

	/**
	 * Tells the server, then sets bit n of unlockedMask locally; n = 2 ORs in 4. Java uses only
	 * the low five bits of the shift count, so n must stay below 32 to name a distinct bit.
	 */
	public static void unlockBandSlot(final int n) {
		CurrencyLedger.submitImmediate(ServerConfig.popstarsService.unlockBandSlot(ServerConfig.gameData.accountId, (short) n));
		BridalixGame.stage.band.unlockedMask |= 1 << n;
	}

	/**
	 * Ignores taps until state 3 has run. A tap on the next button during state 10 or 11 skips the
	 * play, and every other tap goes to the state-specific handling.
	 */
	public static void handleTap(final int n, final int n2) {
		if (BridalixGame.inGame) {
			if ((BridalixGame.state != 11 && BridalixGame.state != 10) || !GameScreen.isOverNextButton(n, n2)) {
				// Any other tap in the pre-play state returns the sequencer to its main track.
				if (BridalixGame.state == 10) {
					MusicSequencer.returnToMain();
					return;
				}
				// In the idle home a tap on the help button opens tutorial state 4. It does not
				// set handled, so the same tap also reaches the world checks below.
				if (BridalixGame.state == 9) {
					if (GameScreen.isOverHelpButton(n, n2)) {
						setState(4);
					}
					boolean handled = false;
					if (GameScreen.isOverOkButton(n, n2)) {
						ScreenManager.push(new ShopScreen());
						handled = true;
					}
					// The close request is only flagged here, and update sends it on the next
					// frame.
					if (GameScreen.isOverCloseButton(n, n2)) {
						BridalixGame.hasPendingClear = true;
						handled = true;
					}
					if (!handled) {
						// The world checks run in order: empty ground opens the shop, a sprite hit
						// opens the song list (with a tutorial on first use), and otherwise a band
						// view and a build sprite at the point are both checked, so one tap can
						// push two screens.
						if (WorldView.isPointClear(n, n2)) {
							ActionQueue.registerDefault(1332);
							ScreenManager.push(new BridalixShopScreen());
						} else if (WorldView.isSpriteHit(n, n2)) {
							ActionQueue.registerDefault(1332);
							ScreenManager.push(new BridalixSongListScene());
							if (!SaveStorage.getFlag(12)) {
								setState(6);
							}
						} else {
							final IconWidget icon_widget = WorldView.findViewAt(n, n2);
							if (icon_widget != null) {
								final int icon_index = icon_widget.index;
								// A view for which isInFront is true opens that member's
								// inventory, with a tutorial the first time; otherwise the band
								// member screen opens.
								if (icon_widget.view.isInFront()) {
									ActionQueue.registerDefault(1332);
									ScreenManager.push(new InventoryScreen(icon_index));
									if (!SaveStorage.getFlag(11)) {
										setState(7);
									}
								} else {
									ScreenManager.push(new BandMemberScreen(icon_index));
								}
							}
							final ProgressButton progress_button = WorldView.findSpriteAt(n, n2);
							if (progress_button != null) {
								// When isHovered is true the concert scene opens for the build,
								// otherwise its item grid.
								if (progress_button.isHovered()) {
									ScreenManager.push(new BridalixConcertScene(progress_button));
								} else {
									ScreenManager.push(new ItemGridScreen(progress_button));
								}
							}
						}
					}
				}
			} else {
				// Skipping during play restores the action 1318 handle and the volume that
				// entering state 11 removed.
				if (BridalixGame.state == 11) {
					BridalixGame.soundHandle = ActionQueue.scheduleWithParam(1318, ActionQueue.defaultLow, ServerConfig.defaultDuration / 8);
					LevelThemeScreen.setVolume(ServerConfig.thumbWidth / 8);
				}
				// The score is settled even on a skip. From state 10 clearedCount has just been
				// zeroed, so the settled score there is 0.
				settleScore();
				MusicSequencer.returnToMain();
				WorldView.setMode(1);
				setState(9);
			}
		}
	}

	/**
	 * False during the pre-play state and during play.
	 */
	public static boolean isInteractive() {
		return BridalixGame.state != 11 && BridalixGame.state != 10;
	}

	/**
	 * Releases the level actions, then stores clearedCount times the level multiplier as
	 * levelScore, and comparing it with the previous value sets the flags: 40 followed by 48 sets
	 * scoreIncreased. The high score is raised if beaten, the score is submitted and logged, and
	 * stage.score gains calcScoreDelta of it, at least 1 for any positive score.
	 */
	private static void settleScore() {
		releaseSlots();
		if (ServerConfig.debugMode) {
			String events_text = "";
			for (int n = 0; n < BridalixGame.pendingEvents.getSize(); ++n) {
				final Offset offset = (Offset) BridalixGame.pendingEvents.get(n);
				events_text = events_text + "{ " + offset.dx + ", " + (offset.dy - 2000) + " }, ";
			}
		}
		// The cast to short keeps only the low 16 bits, so products above 32767 wrap.
		final short new_score = (short) (BridalixGame.clearedCount * BridalixGame.scoreMultipliers[BridalixGame.levelIndex]);
		BridalixGame.scoreIncreased = new_score > BridalixGame.levelScore;
		BridalixGame.scoreDecreased = new_score < BridalixGame.levelScore;
		BridalixGame.levelScore = new_score;
		if (BridalixGame.levelScore > BridalixGame.stage.highScore) {
			BridalixGame.stage.highScore = BridalixGame.levelScore;
		}
		CurrencyLedger.submitImmediate(ServerConfig.popstarsService.submitScore(ServerConfig.gameData.accountId, new_score));
		CurrencyLedger.logCurrencyChange(new_score, 0, 0, "");
		final HomeData stage = BridalixGame.stage;
		stage.score += calcScoreDelta(new_score, 0, 0);
	}

	/**
	 * Tells the server, then appends to stage.accArray one AccountMember for each of member n's
	 * six accessory ids that is not negative. A member with only accessoryId1 = 4 adds one entry
	 * (n, 4). A second call for the same member appends the entries again.
	 */
	public static void activateItem(final int n) {
		CurrencyLedger.submitImmediate(ServerConfig.popstarsService.activateMember(ServerConfig.gameData.accountId, (short) n));
		final ObjectList list = new ObjectList();
		if (BridalixGame.level.members[n].accessoryId1 >= 0) {
			addEntry(list, n, BridalixGame.level.members[n].accessoryId1);
		}
		if (BridalixGame.level.members[n].accessoryId2 >= 0) {
			addEntry(list, n, BridalixGame.level.members[n].accessoryId2);
		}
		if (BridalixGame.level.members[n].accessoryId3 >= 0) {
			addEntry(list, n, BridalixGame.level.members[n].accessoryId3);
		}
		if (BridalixGame.level.members[n].accessoryId4 >= 0) {
			addEntry(list, n, BridalixGame.level.members[n].accessoryId4);
		}
		if (BridalixGame.level.members[n].accessoryId5 >= 0) {
			addEntry(list, n, BridalixGame.level.members[n].accessoryId5);
		}
		if (BridalixGame.level.members[n].accessoryId6 >= 0) {
			addEntry(list, n, BridalixGame.level.members[n].accessoryId6);
		}
		// Existing entries keep their positions, and new ones follow in accessory order.
		final AccountMember[] acc_array = new AccountMember[BridalixGame.stage.accArray.length + list.getSize()];
		for (int i = 0; i < BridalixGame.stage.accArray.length; ++i) {
			acc_array[i] = BridalixGame.stage.accArray[i];
		}
		for (int j = 0; j < list.getSize(); ++j) {
			acc_array[j + BridalixGame.stage.accArray.length] = (AccountMember) list.get(j);
		}
		BridalixGame.stage.accArray = acc_array;
		// Only the first view with index n is replaced by a new IconWidget(n, true) at the same
		// position, and clearView(n) runs only when such a view is found.
		for (int k = 0; k < ViewRegistry.views.getSize(); ++k) {
			final IconWidget icon_widget = (IconWidget) ViewRegistry.views.get(k);
			if (icon_widget != null && icon_widget.index == n) {
				ViewRegistry.views.removeAt(k);
				ViewRegistry.views.insert(k, new IconWidget(n, true));
				ViewRegistry.clearView(n);
				break;
			}
		}
	}

	/**
	 * For each held handle, releases it and schedules deletion of the matching action in the
	 * current level's row, then sets every slot to -1 and processes the queue. It depends on
	 * levelIndex still naming the level whose actions were scheduled. A second call finds no
	 * handles and only processes the queue.
	 */
	private static void releaseSlots() {
		for (int n = 0; n < BridalixGame.slotCount; ++n) {
			if (BridalixGame.soundIds[n] >= 0) {
				ActionQueue.releaseSlot(BridalixGame.soundIds[n]);
				ActionQueue.scheduleDelete(BridalixGame.levelSoundIds[BridalixGame.levelIndex][n]);
			}
			BridalixGame.soundIds[n] = -1;
		}
		ActionQueue.processQueue();
	}

	/**
	 * A remaining free play is consumed first. Otherwise, once nextFreeTime has passed, the
	 * cooldown restarts and freePlays is refilled to playsPerCooldown without taking one for this
	 * play, so with playsPerCooldown 3 three more plays follow before the next check. When
	 * allowed, the server is told, every screen is popped and startLevel runs; when denied, the
	 * cooldown scene opens for level n.
	 */
	public static void requestLevel(final int n) {
		boolean b = true;
		if (BridalixGame.stage.band.freePlays > 0) {
			--BridalixGame.stage.band.freePlays;
		} else if (CurrencyLedger.getElapsedSeconds() >= BridalixGame.stage.band.nextFreeTime) {
			BridalixGame.stage.band.nextFreeTime = CurrencyLedger.getElapsedSeconds() + BridalixGame.level.settings.cooldownTime;
			BridalixGame.stage.band.freePlays = (short) BridalixGame.level.settings.playsPerCooldown;
		} else {
			b = false;
		}
		if (b) {
			CurrencyLedger.submitImmediate(ServerConfig.popstarsService.startConcert(ServerConfig.gameData.accountId));
			// Clearing the stack means a tutorial that startLevel pushes is the only screen, so
			// state 5 waits just for it.
			while (!ScreenManager.isEmpty()) {
				ScreenManager.pop();
			}
			startLevel(n);
		} else {
			ScreenManager.push(new BridalixCooldownScene(n));
		}
	}

	/**
	 * Stores the state and runs its entry work. Entry to states 3 and 9 can call setState again,
	 * so the final state may differ from n.
	 */
	private static void setState(final int n) {
		BridalixGame.state = n;
		switch (BridalixGame.state) {
		case 1: {
			// stage is cleared before the reload, so no code works on stale home data while state
			// 1 waits.
			BridalixGame.stage = null;
			BridalixGame.stageLoader = ServerConfig.popstarsService.loadHome(ServerConfig.gameData.accountId);
			BridalixGame.stageLoader.start();
			BridalixGame.stateStartTime = CurrencyLedger.getElapsedSeconds();
			break;
		}
		case 2: {
			BridalixGame.level = null;
			// Storing cacheNr lets later home reloads skip this fetch while it is unchanged.
			BridalixGame.lastStageSeed = BridalixGame.stage.cacheNr;
			BridalixGame.levelLoader = ServerConfig.popstarsService.loadGameData(30);
			BridalixGame.levelLoader.start();
			break;
		}
		case 3: {
			// Marks the home as built, schedules action 1318 and then moves straight to state 9,
			// so update never runs with state 3.
			BridalixGame.inGame = true;
			ActionQueue.scheduleDispose(1318);
			BridalixGame.soundHandle = ActionQueue.scheduleWithParam(1318, ActionQueue.defaultLow, ServerConfig.defaultDuration / 8);
			// Every level slot needs a home record whose flags equal its slotId. Missing ones are
			// created from the slot's defaultFeatureId and defaultTypeId, then each gets a sprite.
			for (int n2 = 0; n2 < BridalixGame.level.slots.length; ++n2) {
				final LevelStats levelStats = BridalixGame.level.slots[n2];
				final int slotId = levelStats.slotId;
				TimeRecord timeRecord = null;
				for (int n3 = 0; n3 < BridalixGame.stage.itemArray.length; ++n3) {
					if (BridalixGame.stage.itemArray[n3].slotId == slotId) {
						timeRecord = BridalixGame.stage.itemArray[n3];
						break;
					}
				}
				if (timeRecord == null) {
					timeRecord = new TimeRecord();
					timeRecord.slotId = (short) levelStats.slotId;
					timeRecord.itemId = (short) levelStats.defaultFeatureId;
					timeRecord.itemType = (short) levelStats.defaultTypeId;
					addItem(timeRecord);
				}
				// Every slot gets a sprite, whether its record already existed or was just
				// created.
				SpriteSorter.addSprite(timeRecord, levelStats);
			}
			// View 0 is always unlocked, and views 1 to 3 follow the band's unlock flags.
			ViewRegistry.addView(0, true);
			ViewRegistry.addView(1, BridalixGame.stage.band.secondMemberUnlocked);
			ViewRegistry.addView(2, BridalixGame.stage.band.thirdMemberUnlocked);
			ViewRegistry.addView(3, BridalixGame.stage.band.fourthMemberUnlocked);
			WorldView.setMode(1);
			setState(9);
			break;
		}
		case 4: {
			ScreenManager.push(new TutorialScreen(5));
			break;
		}
		case 5: {
			// Each tutorial state sets its save flag on entry, so every tutorial is shown once
			// even if the game stops while it is open.
			SaveStorage.setFlag(13, true);
			ScreenManager.push(new TutorialScreen(9));
			break;
		}
		case 6: {
			SaveStorage.setFlag(12, true);
			ScreenManager.push(new TutorialScreen(8));
			break;
		}
		case 7: {
			SaveStorage.setFlag(11, true);
			ScreenManager.push(new TutorialScreen(7));
			break;
		}
		case 8: {
			SaveStorage.setFlag(10, true);
			ScreenManager.push(new TutorialScreen(6));
			break;
		}
		case 9: {
			ChallengeMinigame.overlayEnabled = true;
			// Until flag 10 is set, a home with no score goes to tutorial state 8 instead of
			// idling; state 8 sets the flag, so this redirect happens once.
			if (!SaveStorage.getFlag(10) && BridalixGame.stage.score <= 0) {
				setState(8);
				break;
			}
			// Track 19 starts only on the first idle entry after init.
			if (!BridalixGame.musicStarted) {
				MusicSequencer.switchTrack(19, 0, true, true);
				MusicSequencer.stopMusic();
				BridalixGame.musicStarted = true;
				break;
			}
			break;
		}
		case 10: {
			// Pre-play entry: switches to track 16, sets WorldView mode 2 and clears the play
			// counters before startLevel runs again.
			MusicSequencer.switchTrack(16, 0, true, true);
			MusicSequencer.stopMusic();
			WorldView.setMode(2);
			BridalixGame.comboCount = 0;
			BridalixGame.clearedCount = 0;
			BridalixGame.missCount = 0;
			break;
		}
		case 11: {
			// Play entry: releases the action 1318 handle and mutes the LevelThemeScreen volume.
			// The skip path, state 13 and shutdown restore them.
			ActionQueue.releaseSlot(BridalixGame.soundHandle);
			LevelThemeScreen.setVolume(0);
			WorldView.setMode(3);
			ChallengeMinigame.overlayEnabled = false;
			break;
		}
		case 12: {
			ActionQueue.registerDefault(1338);
			WorldView.setMode(2);
			// Plays the end effect with the final score, and elapsedTime restarts for the 2000 ms
			// pause.
			HandTray.playEffect(BridalixGame.clearedCount * BridalixGame.scoreMultipliers[BridalixGame.levelIndex]);
			BridalixGame.elapsedTime = 0L;
			break;
		}
		case 13: {
			// Results entry: restores action 1318 and the volume, and settles the score. It then
			// selects track levelIndex + 21 and sets its three volumes to the number of accArray
			// entries with a member and an accessory whose flagA is set, the capture count, and
			// the stage index computed from the score.
			BridalixGame.soundHandle = ActionQueue.scheduleWithParam(1318, ActionQueue.defaultLow, ServerConfig.defaultDuration / 8);
			LevelThemeScreen.setVolume(ServerConfig.thumbWidth / 8);
			BridalixGame.elapsedTime = 0L;
			settleScore();
			final int computeStageIndex = LevelSelectScreen.computeStageIndex(BridalixGame.levelScore);
			int n4 = 0;
			for (int n5 = 0; n5 < BridalixGame.stage.accArray.length; ++n5) {
				if (BridalixGame.stage.accArray[n5].memberId >= 0 && BridalixGame.level.accessories[BridalixGame.stage.accArray[n5].accId].flagA) {
					++n4;
				}
			}
			MusicSequencer.switchTrack(BridalixGame.levelIndex + 21, 0, true, true);
			MusicSequencer.setCurrentVolume(0, n4);
			MusicSequencer.setCurrentVolume(1, BridalixGame.clearedCount);
			MusicSequencer.setCurrentVolume(2, computeStageIndex);
			MusicSequencer.stopMusic();
			WorldView.setMode(2);
			break;
		}
		}
	}

	/**
	 * Runs twice per play. The call from requestLevel leads to state 10, or to tutorial state 5 if
	 * that has not been seen. update calls it again from state 10 once the sequencer stops, and
	 * that call sets up the tray, clears elapsedTime and enters state 11. Both calls set
	 * levelIndex and replace pendingEvents.
	 */
	private static void startLevel(final int level_idx) {
		BridalixGame.levelIndex = level_idx;
		BridalixGame.pendingEvents = new ObjectList();
		if (!SaveStorage.getFlag(13)) {
			setState(5);
		} else if (BridalixGame.state != 10) {
			setState(10);
		} else {
			HandTray.setupCards(BridalixGame.levelIndex);
			BridalixGame.elapsedTime = 0L;
			BridalixGame.timeDeadline = CurrencyLedger.getElapsedSeconds() + BridalixGame.levelTimeLimits[BridalixGame.levelIndex];
			setState(11);
			// Each of the level's five actions is disposed before being scheduled, and the
			// returned handles fill soundIds in column order, so soundIds[j] serves item type 7 +
			// j.
			for (int slot = 0; slot < BridalixGame.slotCount; ++slot) {
				ActionQueue.scheduleDispose(BridalixGame.levelSoundIds[level_idx][slot]);
			}
			for (int slot2 = 0; slot2 < BridalixGame.slotCount; ++slot2) {
				BridalixGame.soundIds[slot2] = ActionQueue.scheduleAction(BridalixGame.levelSoundIds[level_idx][slot2]);
			}
		}
	}
}
