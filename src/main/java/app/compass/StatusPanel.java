package app.compass;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.ease.Interpolator;
import app.economy.FloatingTextLayer;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

// StatusPanel -- top dashboard with two LED strips, a set of Camera
// sprites and two numeric labels.
//
// What it does:
// Owns two LED-strip sprites whose Y position follows a tween
// (rainbowBar) that switches target when the bottom mode flips, a top
// bar sprite, and several Camera sprites placed relative to the tile
// cache offset. The numeric label texts (speedText / rpmText) are
// rebuilt from the service table whenever the values change.
//
// Public surface (this class):
//   init()                       -- allocate sprites + tweens
//   setBottomMode(boolean)       -- swap rainbowBar target
//   update(int ms)               -- tweens, sprites, label text
//   dispose()                    -- release tile range + LED strips
//   setBrightness(int)           -- store the display mode value
public final class StatusPanel {
    // Widths halved once on the first init().
    private static int[] gaugeWidths = {
        64, 24, 148, 22
    };

    private static int[] sizes = {
        300, 500
    };

    // One-shot init latch so re-entered init() doesn't re-halve the
    // widths.
    private static boolean initialized = false;

    // Target Y positions of the LED strips (normal / bottom mode).
    private static int limitA;
    private static int limitB;

    private static SpritePlayer topBar;
    private static SpritePlayer sidePanel;
    private static SpritePlayer leftButton;
    private static Camera speedGauge;
    private static Camera rightSprite;
    private static Camera dialSprite;
    private static Camera lampA;
    private static Camera lampB;
    private static Camera lampC;
    private static Camera lampD;

    // Two LED-strip frame loops, one per strip.
    private static short[] ledFrames = {
        14602, 14602, 14602, 14602, 14602,
        14602, 14602, 14602, 14602, 14603
    };

    private static short[] ledFramesAlt = {
        14600, 14600, 14600, 14600, 14600,
        14600, 14600, 14600, 14600, 14601
    };

    // Numeric label texts.
    private static String speedText = "";
    private static String rpmText = "";

    // Last-seen values; speedText / rpmText are only rebuilt when the
    // service table value differs from these.
    private static String lastSpeedLabel = "";
    private static String lastRpmLabel = "";
    /**
     * The -1 sentinels make the first update() build both texts unless a value happens to be -1.
     */
    private static int lastSpeed = (int) -1;
    private static int lastRpm = (int) -1;
    private static int lastLimit = (int) -1;
    private static int lastIndex = (int) -1;

    private static int[] stepValues = {
        0, 1, 5, 10, 15, 20, 25, 30, 40, 50
    };

    private static int selectedIndex;
    private static int currentIndex;

    // Label anchor positions, computed in init().
    private static int labelX;
    private static int labelY;
    private static int labelEndX;
    private static int labelEndY;

    // Last value passed to setBrightness().
    private static int brightness;

    private static boolean bottomMode;

    private static app.ease.Interpolator rainbowBar;
    private static Interpolator meter;

    public static void init() {
        brightness = 0;

        if (initialized == false) {
            initialized = true;

            // limitA uses TileCache.offsetY as it stands at the first init(). Later offset changes
            // do not move it.
            limitA = 1011 - TileCache.offsetY;

            limitB = 768 - TileCache.offsetY;

            for (int i = 0; i < gaugeWidths.length; i++) {
                // Applied once regardless of mode, e.g. 148 becomes 74 and 22 becomes 11.
                gaugeWidths[i] /= 2;
            }
        }

        // Every init() locks this 45-entry range starting at 4599. dispose() unlocks the same
        // start and count.
        TileCache.lockRange(4599, 45);

        leftButton = new SpritePlayer(ledFrames);
        sidePanel = new SpritePlayer(ledFramesAlt);

        // The tween starts at limitA. setBottomMode(false) then retargets only if bottomMode was
        // still true from a previous run.
        rainbowBar = new app.ease.Interpolator(limitA, 10);

        setBottomMode(false);

        speedGauge = new Camera(4628);
        lampA = new Camera(4603);
        lampB = new Camera(4602);
        dialSprite = new Camera(4729);
        rightSprite = new Camera(4629);
        lampC = new Camera(4635);
        lampD = new Camera(4636);

        topBar = new SpritePlayer((short)14539);
        topBar.setFromPacked(4683);
        // topBar sits one hudSpacing left of hudX.
        topBar.setPosition(
            FloatingTextLayer.hudX - FloatingTextLayer.hudSpacing,
            FloatingTextLayer.hudY);

        int x = TileCache.offsetX;
        int y = TileCache.offsetY + 0;

        speedGauge.setFocusPosition(x, y);
        lampA.setFocusPosition(x + 43, y + 62);
        lampB.setFocusPosition(x + 43, y + 62 + 54 + 2);
        rightSprite.setFocusPosition(x + 172, y + 144);

        // The right sprite is disabled for guests.
        rightSprite.enabled = !ServiceConfig.guest;

        lampC.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
        lampD.setFocusPosition(TileCache.offsetX, TileCache.offsetY);

        int dialX = TileCache.offsetX + 1280;
        int dialY = TileCache.offsetY + 110;

        // x is shifted by 43 to lampA's column. labelY sits 13 above lampA, and labelEndY is one
        // lamp step (54 + 2 = 56) lower, matching lampB. With zero offsets this gives labelX 67,
        // labelY 49 and labelEndY 105.
        x += 43;
        labelX = x + 24;
        labelY = y + 62 - 13;
        labelEndX = labelX;
        labelEndY = labelY + 54 + 2;

        // The dial is pulled left by 0.75 of its frame width and pushed down by 0.8 of its height,
        // with both truncated. A 100x50 frame gives offsets of -75 and +40.
        dialSprite.setFocusPosition(
            dialX - (int)((float)dialSprite.getFrameSize().x * 0.75F),
            dialY + (int)((float)dialSprite.getFrameSize().y * 0.8F));

        meter = new Interpolator(0, 15);

        selectedIndex = -1;
        currentIndex = 0;
    }

    public static void setBottomMode(boolean enabled) {
        // The tween is retargeted only on a real change, so repeating the same mode does not
        // restart it.
        if (bottomMode != enabled) {
            if (enabled == true) {
                rainbowBar.setTarget(limitB);
            } else {
                rainbowBar.setTarget(limitA);
            }
        }

        bottomMode = enabled;
    }

    public static void update(int ms) {
        speedGauge.finishTransition();
        lampB.finishTransition();
        lampA.finishTransition();
        rightSprite.finishTransition();

        topBar.advance(ms);
        sidePanel.advance(ms);
        leftButton.advance(ms);
        lampC.finishTransition();
        lampD.finishTransition();
        rainbowBar.advance();
        meter.advance();

        // The two strips sit at opposite horizontal edges and share rainbowBar's y.
        sidePanel.setPosition(
            1280 - TileCache.offsetX, rainbowBar.value);
        leftButton.setPosition(
            TileCache.offsetX, rainbowBar.value);

        // Frames come from external flags on every tick. Both frame arrays have 10 entries.
        leftButton.setFrame(AnimationPlayer.flags[0]);
        sidePanel.setFrame(AnimationPlayer.flags[1]);

        // Text is rebuilt only on change, but the last-seen values below are stored on every call.
        if (lastSpeed != ServiceConfig.serviceTable.speed) {
            speedText = "" + ServiceConfig.serviceTable.speed;
        }

        if (lastRpm != ServiceConfig.serviceTable.rpm) {
            rpmText =  "" + ServiceConfig.serviceTable.rpm;
        }

        lastSpeed = ServiceConfig.serviceTable.speed;
        lastRpm = ServiceConfig.serviceTable.rpm;
        lastIndex = currentIndex;
    }

    // Release the locked tile range and drop the LED-strip sprites.
    public static void dispose() {
        Effects.unlockRange(4599, 45);

        leftButton = null;
        sidePanel = null;
    }

    public static void setBrightness(int n) {
        brightness = n;
    }
}
