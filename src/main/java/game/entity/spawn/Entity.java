package game.entity.spawn;

import app.collision.Rect2;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.geometry2.Point3D;

/**
 * Entity — base class for all spawned entities.
 * 
 * Each entity moves in depth toward the screen and is projected to a
 * screen position, alpha and scale each frame.
 */
public class Entity {

    // Minimum screen Y of an entity; halved once when ServiceConfig.paused is set
    protected static int horizonY = 318;

    /**
     * Guards a one-time halving: horizonY uses ServiceConfig.paused as it was at the first setup
     * in the process.
     */
    private static boolean initialized = false;

    // Projected screen position of the entity (updated each frame)
    protected Point2D position;
    
    // Lateral spawn offset; the start x is this value times 512
    protected int scale;
    
    protected Point3D stats;   // x=startX, y=startY, z=remaining depth
    protected boolean dead;
    // Entity type id
    protected int type;

    // Spawn sequence number
    protected int slot;
    protected int alpha;
    protected int delay;

    public final int getEnergy() {
        return stats.z;
    }
    
    public Point2D newPosition() {
        return new Point2D();
    }

    public Rect2 newVisual() {
        return new Rect2();
    }

    public void update() {
        
    }
    protected final void setup(int scale) {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                horizonY /= 2;
            }
        }
        this.scale = scale;
        // New entities start at depth 8448. Projected there, y is 196608/8448 = 23 + 288 = 311,
        // and scale 520 gives x = 266240/8448 = 31 + 640 = 671.
        stats = new Point3D(this.scale * 512, 196608, 8448);
        dead = false;
        this.position = new Point2D();
    }
    
    public void advance(int delta, int speedLevel) {
        // With delta 33 and speed 1 the depth drops by 2 per frame; speed 0 freezes every entity.
        stats.z -= (int) (delta / 33.0F * speedLevel * 2.0F);

        // A dying entity is still projected this frame.
        if (stats.z <= 256) {
            this.dead = true;
        }
        
        int persp = stats.z;
        int px = stats.x * 1 / persp + 640;
        int py = stats.y / persp + 288;
        
        this.position.x = px;    
        // Clamped so nothing is placed above horizonY.
        this.position.y = Math.max(Entity.horizonY, py);
        // Fades out over 8 pixels above the horizon. With horizon 318 and py 311, alpha is 255 -
        // 7*32 = 31.
        this.alpha = Math.max(0, Math.min(255, 255 - (Entity.horizonY - py) * 32));
        // Grows as depth shrinks: 3878 at depth 8448, 128000 at 256.
        this.delay = 32768000 / persp;
    }
    
    public void setActive(boolean active) {
            
    }
    
    public final boolean isDead() {
        return dead;
    }
    
    public final int getType() {
        return type;
    }

    public final void decay() {
        // Pulls the entity nearer by a random amount so pre-filled pools start at mixed depths.
        stats.z -= MersenneTwister.nextIntInRange(128, 3328);
    }

    public final void setType(int value) {
        type = value;
    }

    public void onEvent(int i, int i1) {
        
    }

    public final void setSlot(int id) {
        slot = id;
    }
}
