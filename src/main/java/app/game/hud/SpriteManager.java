/*
 * Keeps three sets of background objects: wandering particles held in ascending speed order, enemy
 * and missile AnimatedActors at random positions with random frames, and random spawn points. init
 * builds them all. update moves the particle anchor and ticks the actors. draw paints only the
 * particles. release nulls every array. enemies, missiles and spawnPoints are public statics, so
 * other classes can read them between init and release.
 */
package app.game.hud;

import app.currency.tracking.MersenneTwister;

public final class SpriteManager {
    private static int particleCount = 8;
    private static app.effects.WanderingSprite[] particles;
    private static app.geometry.Point pointer;
    private static app.geometry.Point offset;
    private static int hudOffset;
    private static app.geometry.Point hudAnchor;
    public static app.sprite.AnimatedActor[] enemies;
    public static app.sprite.AnimatedActor[] missiles;
    public static app.geometry.Point[] spawnPoints;
    public static int enemyCount = 8;
    public static int missileCount = 12;
    public static int spawnCount = 32;
    public static int alertThreshold = 100;
    public static int warningLevel = 95;

    /**
     * Particles must exist before sortParticles, which reads every speed.
     */
    public static void init() {
        // update subtracts hudOffset from the pointer's y. GameScreen passes (viewSize.x / 2,
        // viewSize.y / 2 + 384), so the anchor lands at (viewSize.x / 2, viewSize.y / 2).
        hudOffset = 384;
        particles = new app.effects.WanderingSprite[particleCount];
        for (int i = 0; i < particleCount; i++) {
            particles[i] = new app.effects.WanderingSprite();
        }
        // The spawnPoints array is allocated here but filled only at the end of init.
        spawnPoints = new app.geometry.Point[spawnCount];
        sortParticles();
        pointer = new app.geometry.Point();
        offset = new app.geometry.Point();
        hudAnchor = new app.geometry.Point();
        enemies = new app.sprite.AnimatedActor[enemyCount];
        missiles = new app.sprite.AnimatedActor[missileCount];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new app.sprite.AnimatedActor((short) 12905);
            // Positions and start frames come from MersenneTwister.nextRange with the bounds
            // given, so each restart of init gives a different layout.
            enemies[i].setWorldPos(MersenneTwister.nextRange(0, 960),
                MersenneTwister.nextRange(0, 960));
            enemies[i].setFrameIndex(MersenneTwister.nextRange(0, 7000));
        }
        for (int i = 0; i < missiles.length; i++) {
            missiles[i] = new app.sprite.AnimatedActor((short) 12906);
            missiles[i].setWorldPos(MersenneTwister.nextRange(0, 960),
                MersenneTwister.nextRange(0, 960));
            missiles[i].setFrameIndex(MersenneTwister.nextRange(0, 7000));
        }
        for (int i = 0; i < spawnPoints.length; i++)
            spawnPoints[i] = new app.geometry.Point(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
    }

    public static void update(int px, int py) {
        pointer.x = px;
        pointer.y = py;
        offset.x = px / 2;
        offset.y = py;
        hudAnchor.x = pointer.x;
        hudAnchor.y = pointer.y - hudOffset;
        boolean resort = false;
        for (int i = 0; i < particleCount; i++) {
            // Every particle tracks the same shared hudAnchor point, which is updated just above.
            particles[i].trackAnchor(hudAnchor);
            // A particle that leaves the screen is reset and the array is resorted after the loop,
            // keeping the ascending speed order that draw relies on.
            if (!particles[i].isOnScreen()) {
                particles[i].reset();
                resort = true;
            }
        }
        if (resort)
            sortParticles();
        for (int i = 0; i < enemies.length; i++)
            enemies[i].tick();
        for (int i = 0; i < missiles.length; i++)
            missiles[i].tick();
    }

    public static void release() {
        for (int i = 0; i < particles.length; i++)
            particles[i] = null;
        particles = null;
        pointer = null;
        offset = null;
        hudAnchor = null;
        for (int i = 0; i < enemies.length; i++)
            enemies[i] = null;
        enemies = null;
        for (int i = 0; i < missiles.length; i++)
            missiles[i] = null;
        missiles = null;
        for (int i = 0; i < spawnPoints.length; i++)
            spawnPoints[i] = null;
        spawnPoints = null;
    }

    public static void draw() {
        int px = pointer.x;
        int py = pointer.y;
        app.render.ScreenRenderer.resetTarget(-1);
        int dx = pointer.x;
        int dy = pointer.y;
        for (int i = 0; i < particleCount; i++)
            particles[i].draw();
    }

    // Bubble sort by speed, ascending.
    private static void sortParticles() {
        // Passes repeat until one makes no swap, so a list that is already sorted costs one pass
        // over the particles. The strict < leaves particles with equal speeds in their current
        // order. Every entry must be non-null, since each speed is read.
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int i = 1; i < particles.length; i++) {
                int prevSpeed = particles[i - 1].getSpeed();
                int curSpeed = particles[i].getSpeed();
                if (curSpeed < prevSpeed) {
                    app.effects.WanderingSprite tmp = particles[i - 1];
                    particles[i - 1] = particles[i];
                    particles[i] = tmp;
                    swapped = true;
                }
            }
        }
    }
}
