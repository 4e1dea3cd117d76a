/*
 * Animates a scrolling backdrop. init builds 96 drifting sprites that share one atlas vector and
 * ground offset, plus randomly placed effect and bullet sprites, star points and two
 * interpolators. update turns the hudLayer value into a drift vector, moves and recycles the
 * drifters, advances sprite animations and gives groundLayer a new random target. render then
 * draws the background, particles, drifters and an alternating frame image. init must run before
 * update and render, and release drops the references.
 */
package app.core.state;

import app.game.hud.panel2.HudLayout;
import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.motion.Drifter;
import game.fog.FogGrid;

/** In-world scene state and rendering. */
public final class SceneRenderer {

    /**
     * One instance is passed to every Drifter built in init.
     */
    public static Vector2i textureAtlas;
    private static Drifter[] sprites;
    public static boolean frameToggle;

    public static Sprite effects[];
    public static Sprite bullets[];

    public static Vector2i[] stars;

    public static void init() {
        groundOffset = 2304;
        textureAtlas = new Vector2i(64, 8);
        // spriteCount is fixed at 96, while the other arrays take their sizes from effectCount,
        // bulletCount and starCount at init time, so changing those counts later does not resize
        // them.
        sprites = new Drifter[spriteCount];
        for (int i = 0; i < spriteCount; i++) {
            sprites[i] = new Drifter(textureAtlas, groundOffset);
        }

        stars = new Vector2i[starCount];
        // Sorted once so drifters are drawn in ascending speed order from the first frame.
        sortSprites();

        // VECTOR2Is
        mapMouse = new Vector2i();
        mapCenter = new Vector2i();
        mapTarget = new Vector2i();

        effects = new Sprite[effectCount];
        bullets = new Sprite[bulletCount];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Sprite((short) 12905);
            // Positions and animation speeds come from MersenneRandom, so it must be seeded before
            // init.
            effects[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            effects[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Sprite((short) 12906);
            bullets[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            bullets[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new Vector2i(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
        }

        // hudLayer starts at 3072 with groundOffset (2304) as its target; update turns its value
        // into the drift vector.
        groundLayer = new Interpolator(768, 15);
        hudLayer = new Interpolator(3072, 120, 3);
        hudLayer.setTarget(groundOffset);
    }

    public static void release() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        sprites = null;
            mapMouse = null;
            mapCenter = null;
            mapTarget = null;
            for (int i = 0; i < effects.length; i++) {
                effects[i] = null;
            }
            effects = null;
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = null;
            }
            bullets = null;
            for (int i = 0; i < stars.length; i++) {
                stars[i] = null;
            }
            stars = null;
    }

    /** Advances the scene by one frame. */
    public static void update() {
        mapMouse.x = 0;
        // Worked example: with hudLayer.value at 3072, mapTarget becomes (0, 768) and mapCenter
        // (0, 1536); once the value equals 2304 the drift vector is (0, 0).
        mapMouse.y = hudLayer.value;

        mapCenter.x = mapMouse.x / 2;
        mapCenter.y = mapMouse.y / 2;

        mapTarget.x = mapMouse.x;
        mapTarget.y = mapMouse.y - groundOffset;

        boolean resetAny = false;
        for (int i = 0; i < spriteCount; i++) { // MOVE
            sprites[i].moveBy(mapTarget);

            // A sprite that leaves the screen is reset, and after the loop the array is re-sorted
            // to keep speed order.
            if(sprites[i].isOnScreen() == false) {
                sprites[i].reset();
                resetAny = true;
            }
        }
        if (resetAny) {
            sortSprites();
        }

        for (int i = 0; i < effects.length; i++) {
            effects[i].updateTime();
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i].updateTime();
        }

        // A new random target each frame moves the y position at which render draws the
        // alternating frame.
        groundLayer.setTarget(MersenneRandom.nextRange(-135 - 0, 135 + 0));
        groundLayer.advance();
        hudLayer.advance();
    }

    /**
     * Renders the scene: background strip, particles, drifting sprites and one
     * of two alternating frames (438 and 439) that switch on every call.
     */
    public static void render() {
        // Each 3 units of mapMouse.y beyond screenHeight - barOffset raise the background by 1
        // pixel from a base of -1024.
        int yCull = -((mapMouse.y - ((HudLayout.screenHeight) - HudLayout.barOffset)) / 3) - 1024;

        TextRenderer.setColor(0x1A195A);
        TextRenderer.clearFrame();
        TextRenderer.setColor(0xDDF4F7);
        FogGrid.drawOverlay(0, 1024 + yCull, 1280, 1024);
        for (int x = 0; x < 1280; x += 128) {
            // Tile 2908 is repeated every 128 pixels, ten times across the 1280-wide frame.
            FogGrid.drawAt(2908, x, yCull);
        }

        // PARTICLES
        for (int i = 0; i < effects.length; i++) {
            effects[i].drawLayers(mapCenter, 0);
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i].drawLayers(mapCenter, 0);
        }

        for (int i = 0; i < spriteCount; i++) {
            sprites[i].draw();
        }

        // The frame image is drawn at x 640, 384 below the groundLayer value.
        int yDraw = groundLayer.value + 384;
        if(frameToggle == true) {
            FogGrid.drawAtFixedX(438, 640, yDraw, true, 0);
        } else {
            FogGrid.drawAtFixedX(439, 640, yDraw, true, 0);
        }

        // Flipped after every render, so images 438 and 439 alternate call by call.
        frameToggle = (frameToggle) ? false : true;
    }

    /** Bubble-sorts the sprites by speed, ascending. */
    private static void sortSprites() {
        // The comparison is strict, so equal speeds are never swapped and ties keep their order; a
        // full pass without a swap ends the loop.
        boolean modified = true;
        while (modified == true) {
            modified = false;
            for (int i = 1; i < sprites.length; i++) {
                if (sprites[i].getSpeed() < sprites[i - 1].getSpeed()) {
                    Drifter t = sprites[i - 1]; //  SWAP POINTERS
                    sprites[i - 1] = sprites[i];
                    sprites[i] = t;
                    modified = true;
                }
            }
        }    //  IF NO POINTERS ARE SWAPPED, STOP.
    }
    private static Interpolator groundLayer;
    private static Interpolator hudLayer;
    private static int spriteCount = 96;
    public static int effectCount = 32;
    public static int bulletCount = 12;
    public static int starCount = 32;
    private static Vector2i mapMouse;
    private static Vector2i mapCenter;
    private static Vector2i mapTarget;
    private static int groundOffset;
    public static int capacity = 100;
    public static int lowerLimit = 95;
}
