/*
 * Places a timed item on a slot of a host FoodStock and draws it. The item has a main actor with
 * two frame sets, an overlay actor and a countdown label, plus extra level or progress widgets for
 * types 17 and 19. The constructor or reset picks frame ids from the two tables by type and
 * variant, sets the expiry in CurrencyTracker elapsed seconds, and positions both actors through
 * refreshPosition. render writes a camera-based visible area into hitArea, and update reuses that
 * area to decide whether to do anything, so render must run before update has an effect. The
 * finished flag, refreshed in update, is true while the expiry still lies ahead; it drives
 * opacity, overlay visibility and isActive.
 */
package app.game.battle;

import app.anim.curve.EasedValue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.EffectManager;
import app.game.world.view.HudLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.AnimalEntry;
import app.ellatec.soap.FoodStock;
import app.ellatec.soap.Item;
import app.render.ScreenRenderer;
import app.render.TextLayout;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.util.StringTable;
import app.view.camera.Viewport;

/**
 * Per-instance state sits beside static tables that map an item type to its slot number, its draw
 * height and two frame ids per variant.
 */
public final class ItemSprite
{
    /**
     * Created together with glowSprite and effectSprite on the first type-19 render; update steps
     * it only once effectSprite is non-null.
     */
    private EasedValue particleEmitter;
    /**
     * Valid range is 0..25, since every static table has 26 rows or entries indexed by this value.
     */
    private int type;
    /**
     * Indexes the inner arrays of both frame-id tables for the current type.
     */
    private int variant;
    /**
     * Taken from the constructor argument, or set in reset to the sum of the item's
     * availableActions.
     */
    private int count;
    /**
     * Taken from slotIndexByType for the current type; that table holds each of 0..25 exactly
     * once, so distinct types give distinct slot numbers.
     */
    public int slotIndex;
    private FoodStock host;
    /**
     * Floor number from the entry; together with flags it locates the slot through
     * HudLayout.getSlotPoint and selects the value EffectManager.getValue reads for type 19.
     */
    private int index;
    /**
     * Building id from the entry, used as the second key to HudLayout and EffectManager alongside
     * index.
     */
    private short flags;
    /**
     * Overlay actor that refreshPosition places at the item point shifted vertically; it is
     * visible only while the timer runs.
     */
    private AnimatedActor sprite;
    /**
     * Main item actor: frame set 0 uses the primary frame id and frame set 1 the secondary one.
     */
    private AnimatedActor animatedSprite;
    private boolean highlighted;
    /**
     * Offset that refreshPosition adds to the slot point on every call.
     */
    private Point position;
    private Point basePosition;
    private Viewport effectSprite;
    private int offsetX;
    private int offsetY;
    /**
     * Taken from heightByType; it also widens the visible area computed in render on every side.
     */
    private int height;
    private Viewport glowSprite;
    /**
     * Expiry in CurrencyTracker elapsed seconds; it is 0 after a reset with skipTimer.
     */
    private long expiryTime;
    /**
     * True while elapsed seconds are still below expiryTime; it is recomputed only inside the
     * visible branch of update.
     */
    private boolean finished;
    /**
     * Rectangle in world coordinates that render writes and update reads.
     */
    private Rect2 hitArea;

    private static int[] slotIndexByType;
    private static int[] heightByType;
    /**
     * Frame id for frame set 0, indexed [type][variant]; row lengths differ, so a variant must be
     * below the length of its type's row.
     */
    public static short[][] primaryFrameIds = {
        {13639, 13640, 13641, 13647, 13648, 13649, 13650, 13651, 13652, 13653, 13654, 13655, 13656, 13657, 13658, 13638,
         13660, 13664, 13665, 13643, 13646, 13667, 13642, 13636, 13661, 13662, 13663, 13666, 13644, 13645, 13659,
         13637, 13670, 13668, 13687, 13669, 13676, 13675, 13674, 13671, 13672, 13673, 13677, 13679, 13678, 13680,
         13681, 13685, 13682, 13683, 13684, 13686, 13688, 13689, 13690, 13691, 13692, 13693, 13694, 13695, 13697,
         13696, 13698, 13699, 13700, 13701, 13702, 13703, 13704, 13705, 13706},
        {13709, 13710, 13711, 13712, 13716, 13717, 13718, 13719, 13720, 13721, 13722, 13723, 13724, 13725, 13726, 13727,
         13708, 13729, 13730, 13713, 13715, 13714, 13707, 13728, 13734, 13732, 13731, 13733, 13735, 13736, 13737,
         13738, 13739, 13740, 13741, 13742, 13743, 13744, 13745, 13746, 13747, 13748, 13749, 13751, 13750, 13753,
         13754, 13755, 13756, 13752, 13757, 13758, 13759, 13760, 13761, 13762, 13763},
        {13767, 13788, 13789, 13768, 13765, 13766, 13775, 13776, 13777, 13779, 13780, 13781, 13782, 13783, 13784, 13774,
         13778, 13772, 13770, 13785, 13786, 13787, 13771, 13764, 13769, 13773, 13792, 13790, 13833, 13791, 13803,
         13804, 13802, 13801, 13793, 13794, 13795, 13796, 13797, 13798, 13799, 13800, 13805, 13806, 13807, 13808,
         13809, 13810, 13811, 13812, 13813, 13814, 13815, 13819, 13816, 13817, 13818, 13822, 13823, 13824, 13820,
         13821, 13825, 13826, 13827, 13828, 13829, 13830, 13832, 13831, 13837, 13836, 13834, 13835, 13838, 13839,
         13841, 13842, 13840, 13843, 13844, 13845, 13846, 13847, 13848, 13849, 13850, 13851, 13852, 13853, 13854,
         13855, 13856, 13857, 13858, 13859, 13860},
        {13863, 13870, 13871, 13872, 13873, 13862, 13866, 13865, 13867, 13868, 13864, 13861, 13869, 13877, 13875, 13874,
         13876, 13878, 13883, 13884, 13880, 13881, 13882, 13885, 13886, 13887, 13888, 13889, 13890, 13891, 13893,
         13892, 13895, 13894, 13896, 13897, 13898, 13900, 13899, 13901, 13902},
        {13919, 13920, 13922, 13918, 13931, 13923, 13924, 13932, 13929, 13927, 13921, 13926, 13925, 13930, 13928, 13933,
         13938, 13937, 13936, 13940, 13939, 13951, 13952, 13953, 13954, 13955, 13950, 13957, 13961, 13963, 13964,
         13968, 13965, 13970, 13972, 13974, 13976, 13978, 13979, 13982},
        {13986, 13987, 13992, 13993, 13994, 13995, 13996, 13997, 13998, 13999, 14000, 14001, 14002, 14003, 13985, 14006,
         13989, 14005, 13983, 13991, 13990, 13984, 14004, 13988, 14010, 14007, 14009, 14008, 14011, 14014, 14015,
         14016, 14012, 14013, 14017, 14018, 14019, 14020, 14021, 14022, 14023, 14025, 14024, 14026, 14027, 14028,
         14029, 14030, 14031},
        {14034, 14047, 14035, 14036, 14043, 14032, 14033, 14038, 14041, 14044, 14045, 14046, 14049, 14039, 14048, 14040,
         14050, 14051, 14037, 14042, 14055, 14052, 14054, 14053, 14056, 14057, 14059, 14060, 14061, 14064, 14065,
         14062, 14058, 14063, 14069, 14070, 14066, 14068, 14067, 14076, 14075, 14071, 14072, 14073, 14074, 14077,
         14079, 14078, 14080, 14081, 14082, 14083, 14084, 14085, 14086, 14087, 14088, 14089},
        {14091, 14092, 14094, 14095, 14097, 14096, 14090, 14098, 14099, 14093, 14103, 14101, 14100, 14102, 14104, 14105,
         14106, 14107, 14108, 14109, 14110, 14111, 14112, 14113, 14114, 14115, 14116, 14117, 14118, 14123, 14122,
         14120, 14121, 14119, 14135, 14124, 14126, 14125, 14128, 14127, 14129, 14130, 14132, 14131, 14134, 14133,
         14136, 14139, 14140, 14137, 14138, 14141, 14142, 14143, 14144, 14145, 14146, 14147, 14148, 14149, 14150,
         14151, 14152, 14153, 14154, 14155, 14156},
        {14161, 14162, 14163, 14164, 14159, 14160, 14171, 14166, 14170, 14168, 14165, 14167, 14157, 14158, 14169, 14175,
         14173, 14172, 14174, 14177, 14178, 14179, 14180, 14181, 14176, 14183, 14184, 14185, 14186, 14187, 14182,
         14188, 14189, 14190, 14191, 14192, 14193, 14195, 14194, 14197, 14198, 14196, 14203, 14204, 14205, 14206,
         14207, 14208, 14209, 14210, 14211, 14212, 14213, 14214, 14215, 14216, 14199, 14200, 14201, 14202, 14217,
         14221, 14220, 14219, 14218, 14222, 14223, 14225, 14226, 14227, 14228, 14229, 14230, 14231, 14232, 14233,
         14234, 14235, 14236, 14237, 14238},
        {14239, 14240, 14241, 14242, 14245, 14246, 14243, 14248, 14247, 14244, 14249, 14250, 14251, 14252, 14254, 14255,
         14256, 14257, 14253, 14258, 14259, 14260, 14261, 14262, 14263, 14264, 14266, 14265, 14267, 14268, 14269,
         14270, 14272, 14271, 14273, 14274, 14275, 14276, 14277, 14278, 14279, 14283, 14281, 14284, 14285, 14286,
         14287, 14288},
        {14304, 14305, 14306, 14307, 14309, 14303, 14311, 14312, 14313, 14308, 14310, 14314, 14315, 14317, 14316, 14318,
         14319, 14320, 14321, 14322, 14323, 14324, 14325, 14326, 14327, 14328, 14329, 14331, 14330, 14334, 14332,
         14333, 14335, 14336, 14337, 14338, 14339, 14340, 14341, 14342, 14343, 14344, 14345, 14346, 14347, 14348,
         14349, 14350, 14351},
        {14357, 14355, 14352, 14353, 14358, 14359, 14360, 14361, 14356, 14354, 14362, 14363, 14367, 14368, 14364, 14365,
         14366, 14369, 14370, 14371, 14372, 14373, 14374, 14375, 14376, 14377, 14378, 14379, 14380, 14381, 14382},
        {14383, 14387, 14388, 14389, 14386, 14390, 14384, 14385, 14391, 14394, 14395, 14392, 14393, 14396},
        {14400, 14409, 14401, 14402, 14403, 14398, 14399, 14411, 14405, 14408, 14406, 14407, 14397, 14404, 14410, 14414,
         14413, 14415, 14412, 14416, 14417, 14418, 14419, 14420, 14421, 14422, 14423, 14424, 14425, 14426, 14427,
         14428, 14429, 14431, 14430, 14433, 14432, 14436, 14435, 14434, 14437, 14438, 14439, 14440, 14441, 14442,
         14443, 14446, 14447, 14448, 14449, 14450, 14451, 14452},
        {14453, 14454, 14455, 14456, 14457, 14458, 14459, 14460},
        {14462},
        {14458},
        {14598},
        {14469, 14470, 14471, 14472, 14473, 14474, 14463, 14464, 14465, 14466, 14467, 14468, 14475, 14476, 14477, 14478,
         14479, 14480, 14481, 14482, 14483, 14484, 14485, 14486, 14487, 14488, 14489, 14490, 14491, 14492, 14493,
         14494, 14495, 14496, 14497, 14498, 14499, 14500, 14501, 14502, 14503, 14504, 14505, 14506, 14507, 14508,
         14509, 14510, 14511, 14512, 14513, 14514, 14515, 14516, 14517, 14518, 14519, 14522, 14523, 14520, 14521,
         14524, 14525, 14526, 14527, 14528, 14529, 14530},
        {15577},
        {15578, 15579, 15580, 15581, 15583, 15584, 15582, 15585},
        {14299, 14300, 14301, 14302},
        {16395},
        {14461},
        {14289, 14291, 14292, 14293, 14294},
        {14295, 14296, 14297, 14298}
    };
    /**
     * Frame id for frame set 1, indexed [type][variant] the same way as primaryFrameIds.
     */
    public static short[][] secondaryFrameIds = {
        {13639, 13640, 13641, 13647, 13648, 13649, 13650, 13651, 13652, 13653, 13654, 13655, 13656, 13657, 13658, 13638,
         13660, 13664, 13665, 13643, 13646, 13667, 13642, 13636, 13661, 13662, 13663, 13666, 13644, 13645, 13659,
         13637, 13670, 13668, 13687, 13669, 13676, 13675, 13674, 13671, 13672, 13673, 13677, 13679, 13678, 13680,
         13681, 13685, 13682, 13683, 13684, 13686, 13688, 13689, 13690, 13691, 13692, 13693, 13694, 13695, 13697,
         13696, 13698, 13699, 13700, 13701, 13702, 13703, 13704, 13705, 13706},
        {13709, 13710, 13711, 13712, 13716, 13717, 13718, 13719, 13720, 13721, 13722, 13723, 13724, 13725, 13726, 13727,
         13708, 13729, 13730, 13713, 13715, 13714, 13707, 13728, 13734, 13732, 13731, 13733, 13735, 13736, 13737,
         13738, 13739, 13740, 13741, 13742, 13743, 13744, 13745, 13746, 13747, 13748, 13749, 13751, 13750, 13753,
         13754, 13755, 13756, 13752, 13757, 13758, 13759, 13760, 13761, 13762, 13763},
        {13767, 13788, 13789, 13768, 13765, 13766, 13775, 13776, 13777, 13779, 13780, 13781, 13782, 13783, 13784, 13774,
         13778, 13772, 13770, 13785, 13786, 13787, 13771, 13764, 13769, 13773, 13792, 13790, 13833, 13791, 13803,
         13804, 13802, 13801, 13793, 13794, 13795, 13796, 13797, 13798, 13799, 13800, 13805, 13806, 13807, 13808,
         13809, 13810, 13811, 13812, 13813, 13814, 13815, 13819, 13816, 13817, 13818, 13822, 13823, 13824, 13820,
         13821, 13825, 13826, 13827, 13828, 13829, 13830, 13832, 13831, 13837, 13836, 13834, 13835, 13838, 13839,
         13841, 13842, 13840, 13843, 13844, 13845, 13846, 13847, 13848, 13849, 13850, 13851, 13852, 13853, 13854,
         13855, 13856, 13857, 13858, 13859, 13860},
        {13863, 13870, 13871, 13872, 13873, 13862, 13866, 13865, 13867, 13868, 13864, 13861, 13869, 13877, 13875, 13874,
         13876, 13878, 13883, 13884, 13880, 13881, 13882, 13885, 13886, 13887, 13888, 13889, 13890, 13891, 13893,
         13892, 13895, 13894, 13896, 13897, 13898, 13900, 13899, 13901, 13902},
        {13906, 13908, 13904, 13907, 13910, 13911, 13912, 13913, 13903, 13905, 13909, 13916, 13915, 13914, 13917, 13934,
         13943, 13944, 13935, 13941, 13942, 13945, 13946, 13947, 13948, 13949, 13956, 13958, 13960, 13962, 13959,
         13967, 13966, 13969, 13971, 13973, 13975, 13977, 13980, 13981},
        {13986, 13987, 13992, 13993, 13994, 13995, 13996, 13997, 13998, 13999, 14000, 14001, 14002, 14003, 13985, 14006,
         13989, 14005, 13983, 13991, 13990, 13984, 14004, 13988, 14010, 14007, 14009, 14008, 14011, 14014, 14015,
         14016, 14012, 14013, 14017, 14018, 14019, 14020, 14021, 14022, 14023, 14025, 14024, 14026, 14027, 14028,
         14029, 14030, 14031},
        {14034, 14047, 14035, 14036, 14043, 14032, 14033, 14038, 14041, 14044, 14045, 14046, 14049, 14039, 14048, 14040,
         14050, 14051, 14037, 14042, 14055, 14052, 14054, 14053, 14056, 14057, 14059, 14060, 14061, 14064, 14065,
         14062, 14058, 14063, 14069, 14070, 14066, 14068, 14067, 14076, 14075, 14071, 14072, 14073, 14074, 14077,
         14079, 14078, 14080, 14081, 14082, 14083, 14084, 14085, 14086, 14087, 14088, 14089},
        {14091, 14092, 14094, 14095, 14097, 14096, 14090, 14098, 14099, 14093, 14103, 14101, 14100, 14102, 14104, 14105,
         14106, 14107, 14108, 14109, 14110, 14111, 14112, 14113, 14114, 14115, 14116, 14117, 14118, 14123, 14122,
         14120, 14121, 14119, 14135, 14124, 14126, 14125, 14128, 14127, 14129, 14130, 14132, 14131, 14134, 14133,
         14136, 14139, 14140, 14137, 14138, 14141, 14142, 14143, 14144, 14145, 14146, 14147, 14148, 14149, 14150,
         14151, 14152, 14153, 14154, 14155, 14156},
        {14161, 14162, 14163, 14164, 14159, 14160, 14171, 14166, 14170, 14168, 14165, 14167, 14157, 14158, 14169, 14175,
         14173, 14172, 14174, 14177, 14178, 14179, 14180, 14181, 14176, 14183, 14184, 14185, 14186, 14187, 14182,
         14188, 14189, 14190, 14191, 14192, 14193, 14195, 14194, 14197, 14198, 14196, 14203, 14204, 14205, 14206,
         14207, 14208, 14209, 14210, 14211, 14212, 14213, 14214, 14215, 14216, 14199, 14200, 14201, 14202, 14217,
         14221, 14220, 14219, 14218, 14222, 14223, 14225, 14226, 14227, 14228, 14229, 14230, 14231, 14232, 14233,
         14234, 14235, 14236, 14237, 14238},
        {14239, 14240, 14241, 14242, 14245, 14246, 14243, 14248, 14247, 14244, 14249, 14250, 14251, 14252, 14254, 14255,
         14256, 14257, 14253, 14258, 14259, 14260, 14261, 14262, 14263, 14264, 14266, 14265, 14267, 14268, 14269,
         14270, 14272, 14271, 14273, 14274, 14275, 14276, 14277, 14278, 14279, 14283, 14282, 14284, 14285, 14286,
         14287, 14288},
        {14304, 14305, 14306, 14307, 14309, 14303, 14311, 14312, 14313, 14308, 14310, 14314, 14315, 14317, 14316, 14318,
         14319, 14320, 14321, 14322, 14323, 14324, 14325, 14326, 14327, 14328, 14329, 14331, 14330, 14334, 14332,
         14333, 14335, 14336, 14337, 14338, 14339, 14340, 14341, 14342, 14343, 14344, 14345, 14346, 14347, 14348,
         14349, 14350, 14351},
        {14357, 14355, 14352, 14353, 14358, 14359, 14360, 14361, 14356, 14354, 14362, 14363, 14367, 14368, 14364, 14365,
         14366, 14369, 14370, 14371, 14372, 14373, 14374, 14375, 14376, 14377, 14378, 14379, 14380, 14381, 14382},
        {14383, 14387, 14388, 14389, 14386, 14390, 14384, 14385, 14391, 14394, 14395, 14392, 14393, 14396},
        {14400, 14409, 14401, 14402, 14403, 14398, 14399, 14411, 14405, 14408, 14406, 14407, 14397, 14404, 14410, 14414,
         14413, 14415, 14412, 14416, 14417, 14418, 14419, 14420, 14421, 14422, 14423, 14424, 14425, 14426, 14427,
         14428, 14429, 14431, 14430, 14433, 14432, 14436, 14435, 14434, 14437, 14438, 14439, 14440, 14441, 14442,
         14443, 14446, 14447, 14448, 14449, 14450, 14451, 14452},
        {14453, 14454, 14455, 14456, 14457, 14458, 14459, 14460},
        {14462},
        {14458},
        {14598},
        {14469, 14470, 14471, 14472, 14473, 14474, 14463, 14464, 14465, 14466, 14467, 14468, 14475, 14476, 14477, 14478,
         14479, 14480, 14481, 14482, 14483, 14484, 14485, 14486, 14487, 14488, 14489, 14490, 14491, 14492, 14493,
         14494, 14495, 14496, 14497, 14498, 14499, 14500, 14501, 14502, 14503, 14504, 14505, 14506, 14507, 14508,
         14509, 14510, 14511, 14512, 14513, 14514, 14515, 14516, 14517, 14518, 14519, 14522, 14523, 14520, 14521,
         14524, 14525, 14526, 14527, 14528, 14529, 14530},
        {15577},
        {15578, 15579, 15580, 15581, 15583, 15584, 15582, 15585},
        {14299, 14300, 14301, 14302},
        {16395},
        {14461},
        {14289, 14290, 14292, 14293, 14294},
        {14295, 14296, 14297, 14298}
    };

    public final int getType()
    {
        return this.type;
    }

    /**
     * Clamps at zero: with expiryTime 1000 and 940 elapsed seconds it returns 60, and with 1100
     * elapsed it returns 0.
     */
    public final long getRemainingTime()
    {
        long remaining = this.expiryTime - CurrencyTracker.getElapsedSeconds();
        return remaining > 0L ? remaining : 0L;
    }

    public final Point getPosition()
    {
        return this.position;
    }

    public final Item getConfig()
    {
        // The lookup uses the current type and variant, so it follows any change made by reset.
        return ServiceConfig.findEntry(this.type, this.variant);
    }

    public final FoodStock getHost()
    {
        return this.host;
    }

    public final short getFlags()
    {
        return this.flags;
    }

    /**
     * Setting the expiry to the current elapsed time makes getRemainingTime return 0 at once; the
     * next visible update then sets finished to false, because elapsed is no longer below expiry.
     */
    public final void expireNow()
    {
        this.expiryTime = CurrencyTracker.getElapsedSeconds();
        int index = this.index;
        int buildingId = this.host.slotId;
        CurrencyTracker.onResume();
    }

    /**
     * entry.itemType must be a type in 0..25 and entry.itemId a valid variant for it, or the table
     * lookups throw. entry.timestamp becomes the expiry time.
     */
    public ItemSprite(AnimalEntry entry, int count, Point position, FoodStock host)
    {
        // Both per-type lookups index by entry.itemType, so an out-of-range type throws before any
        // field depends on it.
        this.slotIndex = slotIndexByType[entry.itemType];
        this.position = new Point(position);
        this.index = entry.floorNr;
        this.flags = entry.buildingId;
        this.basePosition = HudLayout.getSlotPoint(this.index, this.flags);
        this.type = entry.itemType;
        this.variant = entry.itemId;
        this.count = count;
        this.host = host;
        this.highlighted = false;
        this.height = heightByType[entry.itemType];
        this.expiryTime = entry.timestamp;
        // The overlay actor uses a fixed frame id and transform that do not depend on the item
        // type.
        this.sprite = new AnimatedActor((short) 14573);
        this.sprite.setTransform(4881);
        // Builds the two frame sets of the main actor: index 0 from the primary table and index 1
        // from the secondary table.
        short[] frameIds = new short[]{primaryFrameIds[this.type][this.variant], secondaryFrameIds[this.type][this.variant]};
        this.animatedSprite = new AnimatedActor(frameIds);
        this.animatedSprite.switchFrameSet(0);
        this.animatedSprite.smoothing = false;
        // The transform depends on the host's slotType, and its texture width and height become
        // offsetX and offsetY below.
        int transformId = 4492 + this.host.slotType;
        this.animatedSprite.setTransform(transformId);
        // Gives each instance its own random starting frame.
        this.animatedSprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        this.animatedSprite.drawRange = this.height;
        // offsetY must be set before refreshPosition runs, because that method shifts the overlay
        // by half of it.
        this.offsetX = TextureManager.getWidth(transformId);
        this.offsetY = TextureManager.getHeight(transformId);
        // Places both actors; it needs index, flags, position, type and offsetY, all set above.
        this.refreshPosition();
        // Stays unfilled until the first render call, which is what update tests against.
        this.hitArea = new Rect2();
        // Seconds left, cast to int; the value is zero or negative when the expiry has passed.
        int remaining = (int)(this.expiryTime - CurrencyTracker.getElapsedSeconds());
        // Runs only for a running timer outside demo mode.
        if (remaining > 0 && !EventLog.isDemoMode())
        {
            StringTable.getString(3670033);
            int index = this.index;
            int buildingId = this.host.slotId;
            CurrencyTracker.onResume();
        }
    }


    /**
     * Rebuilds the slot point on each call and adds position to it, giving the main actor's spot.
     * The same point is then shifted vertically for the overlay: down by offsetY/2 for type 2,
     * unchanged for types 6, 7, 8, 12 and 13, and up for every other type. For example, offsetY 41
     * gives a 20-pixel shift because of integer division.
     */
    private void refreshPosition()
    {
        Point slotPoint = HudLayout.getSlotPoint(this.index, this.flags);
        slotPoint.add(this.position);
        this.animatedSprite.setWorldPos(slotPoint);
        if (this.type != 6 && this.type != 7 && this.type != 8 && this.type != 12 && this.type != 13)
        {
            if (this.type == 2)
            {
                slotPoint.y += this.offsetY / 2;
            }
            else
            {
                slotPoint.y -= this.offsetY / 2;
            }
        }

        this.sprite.setWorldPos(slotPoint);
    }


    /**
     * Does nothing unless the main actor overlaps hitArea from the last render. Otherwise it
     * refreshes finished, opacity and positions, advances both actors, returns frame set 1 to 0
     * when it ends, and ticks the type-19 widgets once they exist.
     */
    public final void update(int delta)
    {
        if (this.animatedSprite.intersects(this.hitArea))
        {
            this.finished = CurrencyTracker.getElapsedSeconds() < this.expiryTime;
            this.refreshPosition();
            // While the timer runs, the item is drawn at 85 of 255 opacity; otherwise it is fully
            // opaque.
            int alpha = this.finished ? 85 : 255;
            this.animatedSprite.opacity = alpha;
            // Checked a second time because refreshPosition above may have moved the actor.
            if (this.animatedSprite.intersects(this.hitArea))
            {
                this.animatedSprite.advance(delta);
                this.sprite.visible = this.finished;
                this.sprite.advance(delta);
            }

            // Frame set 1, which pause selects, falls back to set 0 once it has finished playing.
            if (this.animatedSprite.frameSet.isFinished() && this.animatedSprite.frameSetIndex == 1)
            {
                this.animatedSprite.switchFrameSet(0);
            }

            // render creates all three objects together, so checking this one covers the other
            // two.
            if (this.effectSprite != null)
            {
                this.glowSprite.tick();
                this.effectSprite.tick();
                this.particleEmitter.step();
            }
        }

    }

    public final void render(Point camera)
    {
        // screen area widened by the sprite height on every side
        this.hitArea.left = camera.x - this.height;
        // Worked example: height 60 and camera (100, 50) give left 40, top -10, right 40+640+120 =
        // 800 and bottom -10+384+120 = 494.
        this.hitArea.top = camera.y - this.height;
        this.hitArea.right = this.hitArea.left + 640 + this.height * 2;
        this.hitArea.bottom = this.hitArea.top + 384 + this.height * 2;
        if (this.animatedSprite.intersects(this.hitArea))
        {
            this.animatedSprite.drawRotated(camera, 0);
            this.sprite.drawRotated(camera, 0);
            // Type 17 shows the level derived from playerScore, either as markers spread across a
            // 126-pixel bar or, from level 11 up, as a number.
            if (this.type == 17)
            {
                int level = CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.playerScore);
                int barWidth = 126;
                // Spaces the markers evenly: level 5 gives 126/6 = 21, so markers fall at startX
                // plus 21, 42, 63, 84 and 105; level 0 gives spacing 126 and draws no marker.
                int spacing = barWidth / (level + 1);
                int startX = this.animatedSprite.getWorldPos().x - camera.x - (barWidth >> 1);
                int baseY = this.animatedSprite.getWorldPos().y - camera.y;
                // Levels below 11 use one marker per level; higher levels switch to a single
                // background sprite with the level text over it.
                if (level < 11)
                {
                    for (int offset = spacing; level > 0; offset += spacing)
                    {
                        SpriteCache.drawSprite(4887, startX + offset, baseY);
                        --level;
                    }
                }
                else
                {
                    int centerX = this.animatedSprite.getWorldPos().x - camera.x;
                    int textY = baseY - 9;
                    SpriteCache.drawSprite(4886, centerX, baseY);
                    String levelText = level + "";
                    // The text box is the bar's 126 pixels wide and centered on the actor, sitting
                    // 9 pixels above baseY.
                    SpriteCache.drawText(centerX - (barWidth >> 1), textY, barWidth, 39, levelText, 1, 0, 99, true);
                }
            }
            else if (this.type == 19)
            {
                // Type 19 shows a coin level and a progress bar, both derived from the
                // EffectManager value for this slot.
                int value = EffectManager.getValue(this.index, this.flags);
                int coinLevel = CurrencyTracker.getLevelForCoins(value);
                int progress = CurrencyTracker.getProgressForCoins(value);
                // The label box is 78 pixels wide, centered on the actor, and 6 pixels above it.
                int textX = this.animatedSprite.getWorldPos().x - camera.x - (78 >> 1);
                int textY = this.animatedSprite.getWorldPos().y - camera.y - 6;
                String levelText = coinLevel + "";
                SpriteCache.drawText(textX, textY, 78, 13, levelText, 2, 0, 65536, true);
                Point barPos;
                (barPos = this.animatedSprite.getWorldPos()).y += 6;
                // Created lazily on the first type-19 draw; update ticks them only after this.
                if (this.glowSprite == null)
                {
                    this.glowSprite = new Viewport(5922, false);
                    this.effectSprite = new Viewport(5923, false);
                    this.particleEmitter = new EasedValue(0, 15);
                }

                this.glowSprite.setPosition(barPos);
                this.effectSprite.setPosition(barPos);
                this.effectSprite.render(camera, 0);
                ScreenRenderer.setColorRgb(15967045);
                // progress is scaled from 0..65536 to a bar of at most 23 pixels
                int barLength = Math.max(0, Math.min(23, progress * 23 / 65536));
                barPos.x -= camera.x;
                barPos.y -= camera.y;
                // Worked example: progress 32768 gives 32768*23/65536 = 11 pixels, drawn 3 pixels
                // tall starting 11 pixels left of the bar point.
                SpriteCache.drawRegion(barPos.x - 11, barPos.y - 1, barLength, 3);
                this.glowSprite.render(camera, 0);
            }

            // The countdown label is drawn only while time remains, for every type.
            int remaining = (int)this.getRemainingTime();
            if (remaining > 0)
            {
                int targetX = this.sprite.getTargetPos().x;
                int targetY = this.sprite.getTargetPos().y;
                int textX = this.sprite.getWorldPos().x - camera.x;
                // Places the label targetY plus 13 pixels above the overlay's world position, in
                // screen coordinates.
                int textY = this.sprite.getWorldPos().y - camera.y - targetY - 13;
                String timeText = CurrencyTracker.formatTime(remaining);
                // Centers the label by subtracting half its measured width from the overlay's x.
                SpriteCache.drawText(textX - TextLayout.measureWidth(timeText, 2) / 2, textY, TextLayout.measureWidth(timeText, 2), 65536, timeText, 2, 0, 65536, true);
            }
        }

    }

    /**
     * Switches this instance to another item while keeping index, flags, host, position and the
     * overlay. It rebuilds the main actor from the new type and variant. The new actor keeps its
     * default frame index and smoothing, since only the constructor changes those.
     */
    public final void reset(Item item, boolean skipTimer)
    {
        this.slotIndex = slotIndexByType[item.typeId];
        this.type = item.typeId;
        this.variant = item.itemIdRef;
        this.height = heightByType[this.type];
        int[] amounts = item.availableActions;
        int total = 0;

        // count becomes the sum of availableActions: for example {2, 3, 5} gives 10, and an empty
        // array gives 0.
        for (int i = 0; i < amounts.length; ++i)
        {
            total += amounts[i];
        }

        this.expiryTime = 0L;
        // With skipTimer the expiry stays 0, so the timer reads as done for any non-negative
        // elapsed time. Otherwise the timer runs buildTime seconds from now.
        if (!skipTimer)
        {
            this.expiryTime = CurrencyTracker.getElapsedSeconds() + item.buildTime;
        }

        this.count = total;
        short[] frameIds = new short[]{primaryFrameIds[this.type][this.variant], secondaryFrameIds[this.type][this.variant]};
        this.animatedSprite = new AnimatedActor(frameIds);
        this.animatedSprite.switchFrameSet(0);
        this.animatedSprite.drawRange = this.height;
        // Positions the new actor from the stored index, flags and position, and uses the new type
        // for the overlay shift.
        this.refreshPosition();
        // Transform and offsets are again derived from the host's slotType, as in the constructor.
        int transformId = 4492 + this.host.slotType;
        this.animatedSprite.setTransform(transformId);
        this.offsetX = TextureManager.getWidth(transformId);
        this.offsetY = TextureManager.getHeight(transformId);
        int remaining = (int)(this.expiryTime - CurrencyTracker.getElapsedSeconds());
        // Same condition as in the constructor: only a running timer outside demo mode.
        if (remaining > 0 && !EventLog.isDemoMode())
        {
            StringTable.getString(3670033);
            int index = this.index;
            int buildingId = this.host.slotId;
            CurrencyTracker.onResume();
        }

    }

    public final boolean isActive()
    {
        // True when the caller has highlighted the item, or while the timer runs as last computed
        // by update.
        return this.highlighted || this.finished;
    }

    public final boolean containsPoint(Point point)
    {
        // Hit testing uses only the main actor, not the overlay or the labels.
        return this.animatedSprite.containsPoint(point);
    }

    public final int getIndex()
    {
        return this.index;
    }

    public final void pause()
    {
        // Switches only when not already on set 1, so repeated calls leave a running set 1 alone.
        if (this.animatedSprite.frameSetIndex != 1)
        {
            this.animatedSprite.switchFrameSet(1);
        }

    }

    public final boolean isFinished()
    {
        // Reflects the last visible update, not the current clock; getRemainingTime reads the
        // clock directly.
        return this.finished;
    }

    public final int getCount()
    {
        return this.count;
    }

    public final void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    /**
     * Both tables have 26 entries indexed by type. slotIndexByType holds each of 0..25 once.
     * Heights are 60 except 80 for types 1, 3, 4 and 9, and 480 for type 7.
     */
    static
    {
        slotIndexByType = new int[] {6, 7, 25, 8, 1, 9, 14, 0, 10, 11, 12, 5, 4, 3, 15, 13, 16, 17, 19, 21, 20, 22, 2, 23, 24, 18};
        heightByType = new int[] {60, 80, 60, 80, 80, 60, 60, 480, 60, 80, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60};
    }
}
