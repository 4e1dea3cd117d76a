/*
 * Runs an animated backdrop: a fixed-size bank of particle emitters that all start from one shared
 * origin, plus orb sprites, aux sprites and tile points placed at random coordinates. initialize
 * must run before update or draw, because those two read the arrays and points it creates, and
 * release sets them all back to null. update scales the incoming point to two thirds and keeps two
 * derived copies. draw uses the halved copy to offset the sprites and the center tile.
 */
package app.game.board3;

public final class MinimapPanel {
    /**
     * Every emitter is built with this same point as its origin.
     */
    public static app.geometry2.Point2D originPoint;

    public static app.animation.SpritePlayer[] orbSprites;

    private static effects.ParticleEmitter[] particles;

    /**
     * Holds random coordinates in the range 0 to 1920, filled by initialize.
     */
    public static app.geometry2.Point2D[] tilePoints;

    private static app.geometry2.Point2D viewportSize;
    public static app.animation.SpritePlayer[] auxSprites;
    private static app.geometry2.Point2D centerOffset;
    private static app.geometry2.Point2D mapPosition;

    /**
     * update and draw loop up to this count, while sortParticles and release use particles.length.
     * The two agree only because initialize sizes the array from this value, so it must not change
     * after initialize.
     */
    private static int particleCount = 32;

    /**
     * orbCount, auxCount and tilePointCount are read only by initialize, when it sizes the arrays.
     */
    public static int orbCount = 8;
    public static int auxCount = 12;
    public static int tilePointCount = 32;
    public static int renderDistance = 100;
    public static int zoomLimit = 95;

    public static void initialize() {
        originPoint = new app.geometry2.Point2D(51, 17);
        particles = new effects.ParticleEmitter[particleCount];
        for (int i = 0; i < particleCount; i++) {
            particles[i] = new effects.ParticleEmitter(originPoint, -7680);
        }
        tilePoints = new app.geometry2.Point2D[tilePointCount];
        // Sorting here needs every emitter slot filled, so it comes after the loop above.
        sortParticles();
        viewportSize = new app.geometry2.Point2D();
        centerOffset = new app.geometry2.Point2D();
        mapPosition = new app.geometry2.Point2D();
        orbSprites = new app.animation.SpritePlayer[orbCount];
        auxSprites = new app.animation.SpritePlayer[auxCount];
        for (int i = 0; i < orbSprites.length; i++) {
            orbSprites[i] = new app.animation.SpritePlayer((short) 12905);
            // Each sprite gets its own random x and y plus a random opacity, so repeated runs
            // scatter the sprites differently.
            orbSprites[i].setPosition(app.economy.MersenneTwister.nextIntInRange(0, 1920), app.economy.MersenneTwister.nextIntInRange(0, 1920));
            orbSprites[i].setOpacity(app.economy.MersenneTwister.nextIntInRange(0, 7000));
        }
        for (int i = 0; i < auxSprites.length; i++) {
            auxSprites[i] = new app.animation.SpritePlayer((short) 12906);
            auxSprites[i].setPosition(app.economy.MersenneTwister.nextIntInRange(0, 1920), app.economy.MersenneTwister.nextIntInRange(0, 1920));
            auxSprites[i].setOpacity(app.economy.MersenneTwister.nextIntInRange(0, 7000));
        }
        for (int i = 0; i < tilePoints.length; i++) {
            tilePoints[i] = new app.geometry2.Point2D(app.economy.MersenneTwister.nextIntInRange(0, 1920), app.economy.MersenneTwister.nextIntInRange(0, 1920));
        }
    }

    public static void update(app.geometry2.Point2D warpPoint) {
        // The multiplication comes before the division. For example, x = 1000 gives 2000 / 3 =
        // 666, and centerOffset.x then becomes 333.
        viewportSize.x = warpPoint.x * 2 / 3;
        viewportSize.y = warpPoint.y * 2 / 3;
        centerOffset.x = viewportSize.x / 2;
        centerOffset.y = viewportSize.y / 2;
        // The emitters get the full scaled size, not the halved centerOffset.
        mapPosition.copyFrom(viewportSize);
        boolean restarted = false;
        for (int i = 0; i < particleCount; i++) {
            particles[i].applyOffset(mapPosition);
            // Dead emitters are restarted in place rather than replaced, so the array length stays
            // fixed.
            if (!particles[i].isAlive()) {
                particles[i].restart();
                restarted = true;
            }
        }
        // Sorting again after a restart keeps the array ordered by life span. The sort runs once
        // the loop is done, so every emitter is visited exactly once.
        if (restarted) {
            sortParticles();
        }
        for (int i = 0; i < orbSprites.length; i++) {
            orbSprites[i].update();
        }
        for (int i = 0; i < auxSprites.length; i++) {
            auxSprites[i].update();
        }
    }

    public static void release() {
        for (int i = 0; i < particles.length; i++) {
            particles[i] = null;
        }
        particles = null;
        viewportSize = null;
        centerOffset = null;
        mapPosition = null;
        for (int i = 0; i < orbSprites.length; i++) {
            orbSprites[i] = null;
        }
        orbSprites = null;
        for (int i = 0; i < auxSprites.length; i++) {
            auxSprites[i] = null;
        }
        auxSprites = null;
        for (int i = 0; i < tilePoints.length; i++) {
            tilePoints[i] = null;
        }
        tilePoints = null;
    }

    public static void draw() {
        // centered maps
        int _mapRenderY = -(viewportSize.y - (app.game.board3.HudLayout.screenHeight - app.game.board3.HudLayout.panelHeight)) / 6 - app.game.board3.HudLayout.panelHeight;

        // Background color
        app.font.Screen.setColorRgb(0x1A195A);
        app.font.Screen.clear();

        // Draw tiles
        app.font.Screen.setColorRgb(0xDDF4F7);
        // This overlay starts 1024 pixels below the tile row drawn next.
        app.render.tiles.TileCache.drawOverlay(0, _mapRenderY + 1024, 1280, 1024);
        // one tile every 128 pixels across the width
        for (int j = 0; j < 1280; j += 128) {
            // With j stepping by 128 below 1280, this draws ten tiles, at x = 0 through 1152.
            app.render.tiles.TileCache.drawAt(2908, j, _mapRenderY);
        }

        // Draw orb sprites
        for (int i = 0; i < orbSprites.length; i++) {
            // Sprites are shifted by the halved viewport, so they move with the size passed to
            // update.
            orbSprites[i].draw(centerOffset, 0);
        }

        // Draw aux sprites
        for (int i = 0; i < auxSprites.length; i++) {
            auxSprites[i].draw(centerOffset, 0);
        }

        // draw the center tile
        app.render.tiles.TileCache.drawAt(2909, app.game.board3.HudLayout.panelWidth * 2 / 3-centerOffset.x, 512-centerOffset.y);
    
        // draw particles
        for (int i = 0; i < particleCount; i++) {
            // Particles are drawn last, on top, in life-span order from the latest sort.
            particles[i].draw();
        }
    }

    // Bubble-sorts the particles by life span, shortest first.
    private static void sortParticles() {
        boolean unsorted = true;
        while (unsorted) {
            unsorted = false;
            // Each pass swaps neighbours that are out of order. The strict less-than leaves equal
            // life spans in place, and the outer loop stops after the first pass with no swap.
            for (int i = 1; i < particles.length; i++) {
                if (particles[i].getLifeSpan() < particles[i - 1].getLifeSpan()) {
                    effects.ParticleEmitter temp = particles[i - 1];
                    particles[i - 1] = particles[i];
                    particles[i] = temp;
                    unsorted = true;
                }
            }
        }
    }

}
