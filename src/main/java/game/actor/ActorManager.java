package game.actor;

import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import app.render.TextureManager;

/**
 * Holds up to 32 actors of several types, kept in depth order, and moves,
 * draws and hit-tests them.
 */
public final class ActorManager
{
  
    /** All live actors in the scene, ordered back-to-front by Z-depth. */
    private static Actor[]           actors;
    /**
     * Clips indexed by spawn type. Index 2 holds the 136 frames that updateAll releases starting
     * from id 2697.
     */
    public static AnimationClip[]          spriteTypes;
    /** Parallel array tracking whether an actor has already been hit. */
    private static boolean[]                actorDone;

    /** World width used for horizontal spawn positions. */
    private static int width;
    private static int height;

    /** Speed passed to every actor's move() each frame. */
    private static int                      scrollSpeed;
    /**
     * Counts successful spawns; each new actor gets the current count as its slot.
     */
    private static int                      spawnCount;
    /** Sprite ids for type-4 actors, chosen by horizontal zone. */
    private static int[]             enemyIds = { 2143, 2142, 2144 };
    /** Hard cap on simultaneous active actors (32 slots). */
    private static final int               capacity = 32;

    /**
     * Initialises the state.  Must be called once before use.
     */
    public static void init ()
    {
        // With this width, spawn x spans -260..259.
        ActorManager.width       = 520;
        ActorManager.height      = 640;

        ActorManager.actors     = new Actor[capacity];
        // Both arrays share indices, so swap() must move their entries together.
        ActorManager.actorDone  = new boolean[capacity];

        ActorManager.spriteTypes = new AnimationClip[8];
        ActorManager.spriteTypes[0] = new AnimationClip(2691, 6, 12, true);
        ActorManager.spriteTypes[1] = new AnimationClip(2685, 6, 12, true);
        ActorManager.spriteTypes[2] = new AnimationClip(2697, 136, 12, true);
        ActorManager.spriteTypes[3] = new AnimationClip(2682, 3, 12, true);
        ActorManager.spriteTypes[4] = new AnimationClip(2676, 3, 12, true);
        ActorManager.spriteTypes[5] = new AnimationClip(2679, 3, 12, true);
        ActorManager.spriteTypes[6] = new AnimationClip(2843, 8, 12, true);
        ActorManager.spriteTypes[7] = new AnimationClip(2886, 8, 12, true);

        ActorManager.scrollSpeed = 0;
        ActorManager.spawnCount = 0;
    }

    /** Releases actor references and animation clips. */
    public static void clear ()
    {
        for (int i = 0; i < ActorManager.actors.length; i++)
        {
            // Only references are dropped. init() must run again before spawn(), because the clips
            // are nulled too.
            ActorManager.actors[i] = null;
        }
        for (int i = 0; i < ActorManager.spriteTypes.length; i++)
        {
            ActorManager.spriteTypes[i] = null;
        }
    }

    /**
     * Moves every active actor one frame closer to the camera.
     * Each tick also checks for dead actors and triggers cleanup:
     * - Type 4 actors release three sprites, type 2 actors release 136.
     *
     * @param frameMs elapsed frame time in milliseconds
     */
    public static void updateAll (int frameMs)
    {
        for (int i = 0; i < ActorManager.actors.length; i++)
        {
            if (ActorManager.actors[i] != null)
            {
                // Every actor gets the same frameMs and scrollSpeed, so all depths drop by the
                // same amount and the back-to-front order holds without re-sorting.
                ActorManager.actors[i].move(frameMs, ActorManager.scrollSpeed);
                boolean isDead = ActorManager.actors[i].isDead();

                if (isDead)
                {
                    int entityType = ActorManager.actors[i].getLayer();

                    // These are the three ids in enemyIds used by type-4 actors.
                    if (entityType == 4)
                    {
                        // Release the 3 sprites used by type 4.
                        TextureManager.releaseSprite(2143);
                        TextureManager.releaseSprite(2142);
                        TextureManager.releaseSprite(2144);
                    }
                    else if (entityType == 2)
                    {
                        // Release all 136 frame sprites of clip 2.
                        for (int s = 0; s < 136; s++)
                        {
                            // Ids 2697..2832, the frames of spriteTypes[2].
                            TextureManager.releaseSprite(2697 + s);
                        }
                    }

                    // Actor slot is now free — mark both the actor and its
                    // done-flag as reusable.
                    ActorManager.actors[i] = null;
                    ActorManager.actorDone[i] = false;
                }
            }
        }
    }

    /**
     * Spawns a new actor of the given type.
     * After insertion, the array is reordered so that the furthest actors
     * (highest Z) come first.
     *
     * @param horizontalNoise horizontal position in [0..65536) across the world width
     * @param spawnType       actor type constant (1-9)
     */
    public static void spawn (int horizontalNoise, int spawnType)
    {
        // Convert the position to a world-space X coordinate centred on 0.
        int spawnX = -ActorManager.width / 2 + horizontalNoise * ActorManager.width / 65536;

        // Which horizontal zone does this spawn belong to?
        // Used to pick the sprite for types 3 and 4.
        int zoneIndex = 0;
        // Zones: below 16384 is 0, 16384..49152 is 1, above 49152 is 2, so 49152 itself is zone 1.
        // Example: noise 32768 gives spawnX 0 and zone 1.
        if (horizontalNoise >= 16384) zoneIndex = 1;
        if (horizontalNoise >  49152) zoneIndex = 2;

        // Find a free actor slot.  If all 32 are occupied, this
        // spawn is silently dropped.
        for (int i = 0; i < ActorManager.actors.length; i++)
        {
            // Only the first free slot is used; the loop breaks after one spawn.
            if (ActorManager.actors[i] != null) continue;

            switch (spawnType)
            {
                case 1:
                    SpriteAnimator hazard = new SpriteAnimator(ActorManager.spriteTypes[1], false);
                    ActorManager.actors[i] = new BitmapActor(hazard, spawnX);
                    break;

                case 2:
                    SpriteAnimator debris = new SpriteAnimator(ActorManager.spriteTypes[2], true);
                    ActorManager.actors[i] = new BitmapActor(debris, spawnX);
                    break;

                case 3:
                    // Zones 0..2 select clips 3..5.
                    AnimationClip enemyClip = ActorManager.spriteTypes[3 + zoneIndex];
                    SpriteAnimator small = new SpriteAnimator(enemyClip, false);
                    ActorManager.actors[i] = new BitmapActor(small, spawnX);
                    break;

                case 4:
                    // Zones 0..2 select ids 2143, 2142 and 2144.
                    ActorManager.actors[i] = new PlainActor(ActorManager.enemyIds[zoneIndex], spawnX);
                    break;

                case 6:
                    ActorManager.actors[i] = new PlainActor(2139, spawnX);
                    break;

                case 7:
                    ActorManager.actors[i] = new PlainActor(2140, spawnX);
                    break;

                case 8:
                    ActorManager.actors[i] = new SpriteActor((short) 13570, spawnX);
                    break;

                case 9:
                    // Uses animation clip 7.
                    SpriteAnimator fx = new SpriteAnimator(ActorManager.spriteTypes[7], false);
                    ActorManager.actors[i] = new BitmapActor(fx, spawnX);
                    // Placed at (640, 16) before its first move().
                    ActorManager.actors[i].resize(640, 16);
                    break;

                default:
                    // Case 5 and any other type use animation clip 6.
                    SpriteAnimator wake = new SpriteAnimator(ActorManager.spriteTypes[6], false);
                    ActorManager.actors[i] = new BitmapActor(wake, spawnX);
                    break;
            }

            // A reused slot must start as not hit, or tryHit would skip the new actor.
            ActorManager.actorDone[i] = false;
            ActorManager.actors[i].setSlot(ActorManager.spawnCount);
            // The layer holds the spawn type; updateAll, tryHit and the draw loops all select
            // actors by it.
            ActorManager.actors[i].setLayer(spawnType);
            ActorManager.spawnCount++;

            // Bubble sort from the back of the array: move live actors in
            // front of empty slots and swap whenever actors[j] is deeper than
            // actors[j-1].  This keeps the array ordered from furthest
            // (highest Z) to closest (lowest Z).
            for (int j = ActorManager.actors.length - 1; j > 0; j--)
            {
                // The actor with the larger depth z moves towards index 0.
                boolean swapNeeded = false;

                // Empty slot before a live actor — swap the live one forward.
                if (ActorManager.actors[j - 1] == null && ActorManager.actors[j] != null)
                {
                    swapNeeded = true;
                }
                // Z-depth inversion — this slot has a deeper actor than the
                // one in front.  Swap so they keep depth order.
                else if (ActorManager.actors[j] != null
                        && ActorManager.actors[j-1] != null
                        && ActorManager.actors[j].getDepth() > ActorManager.actors[j-1].getDepth())
                {
                    swapNeeded = true;
                }

                if (swapNeeded)
                {
                    swap(j, j - 1);
                    j = ActorManager.actors.length; // restart the sort
                }
            }

            break; // spawn successful
        }
    }

    /** Exchanges two entries in the parallel arrays (actors + actorDone). */
    private static void swap (int a, int b)
    {
        Actor tmp = ActorManager.actors[a];
        ActorManager.actors[a] = ActorManager.actors[b];
        ActorManager.actors[b] = tmp;

        boolean tmpDone = ActorManager.actorDone[a];
        ActorManager.actorDone[a] = ActorManager.actorDone[b];
        ActorManager.actorDone[b] = tmpDone;
    }

    /**
     * Counts how many actors of a given type are currently alive.
     */
    public static int countType (int spawnType)
    {
        int count = 0;
        for (int i = 0; i < ActorManager.actors.length; i++)
        {
            if (ActorManager.actors[i] != null && ActorManager.actors[i].getLayer() == spawnType)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Calls update() on every actor except those of type 5.
     */
    public static void updateActors ()
    {
        for (int i = 0; i < ActorManager.actors.length; i++)
        {
            if (ActorManager.actors[i] != null && ActorManager.actors[i].getLayer() != 5)
            {
                // The array is ordered furthest first, so actors draw back to front.
                ActorManager.actors[i].update();
            }
        }
    }

    /**
     * Triggers a visual update for all actors of a specific type.
     * 
     * @param actorType the layer/type ID to update
     */
    public static void notifyType (int actorType)
    {
        for (int i = 0; i < ActorManager.actors.length; i++)
        {
            if (ActorManager.actors[i] != null && ActorManager.actors[i].getLayer() == actorType)
            {
                ActorManager.actors[i].update();
            }
        }
    }

    /**
     * Tests whether {@code hitbox} intersects any not yet hit actor of type
     * {@code targetType}; types 0 and 5 are never hit.
     *
     * @param hitbox     spatial bounds check (player hitbox)
     * @param targetType actor type constant to test against
     * @return true if a matching actor was hit
     */
    public static boolean tryHit (Rect2 hitbox, int targetType)
    {
        boolean hitFound = false;

        for (int i = 0; i < ActorManager.actors.length; i++)
        {
            // Rect2 intersection is checked last, only for actors that
            // are not yet hit and match the type.
            if (!ActorManager.actorDone[i]
                    && ActorManager.actors[i] != null
                    && targetType == ActorManager.actors[i].getLayer()
                    && hitbox.intersects(ActorManager.actors[i].createBounds()))
            {
                int hitType = ActorManager.actors[i].getLayer();
                // Only reached when targetType is 0 or 5, so those types never report a hit and
                // are never marked.
                if (hitType == 0 || hitType == 5) continue;

                // Type-4 actors stay visible after being hit; all other types are hidden.
                if (ActorManager.actors[i].getLayer() != 4)
                {
                    ActorManager.actors[i].deactivate(false);
                }

                Point actorPos = ActorManager.actors[i].createSprite();

                if (ActorManager.actors[i].getLayer() == 1)
                {
                    AudioController.playAt(2, actorPos);
                }

                if (ActorManager.actors[i].getLayer() == 8)
                {
                    // For type 8 the effect shows 82 pixels above the actor position.
                    actorPos.y -= 82;
                    AudioController.playAt(2, actorPos);
                }

                // Marks the actor so later calls skip it; at most one actor is hit per call.
                ActorManager.actorDone[i] = true;
                return true;
            }
        }

        return hitFound;
    }

    /**
     * Sets the speed passed to every actor's move().
     * @param speed speed used for each actor's movement per frame
     */
    public static void setScrollSpeed (int speed)
    {
        // In Actor.move, z drops by frameMs / 33 * speed * 2 per frame.
        ActorManager.scrollSpeed = speed;
    }
}
