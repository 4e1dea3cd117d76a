/*
 * Builds one walker sprite from a random row of frameTable, with a random direction of 0 or 1 and
 * an idle time between 100 and ZooLayout.getFirstX().
 */
package app.zoo.building;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.scene.layers.ZooLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class Entity
{ 
    private short[][] frameTable =
    { 
        {
            15931, 15929, 15925
        }, {
            15932, 15930, 15926
        }, {
            15933, 15928, 15927
        }, {
            15936, 15935, 15934
        }
    };

    short[][] frames =
    { 
        {
            1292, 1293, 1291, 1289, 1290, 1275
        }, {
            1286, 1287, 1285, 1283, 1284, 1288
        }
    };

    public int idleTime;

    public AnimatedActor sprite;

    public Point position;

    public Rect2 bounds;

    public byte direction;

    /**
     * An instance field, so the pendingSync halving in the constructor applies once per object,
     * unlike the shared statics in Effect.
     */
    public int offsets[] = { 608, 1126 };
  
    /**
     * Shared across instances and reset to 160 by each constructor.
     */
    public static int baseSize;

    public Entity() {
        baseSize = 160;
    	int variant = MersenneTwister.nextRange(0, frameTable.length - 1);
        sprite = new AnimatedActor(frameTable[variant]);
        sprite.switchFrameSet(0);
        sprite.setTransform(7325);
        direction = (byte)MersenneTwister.nextRange(0, 1);
        idleTime = MersenneTwister.nextRange(100, ZooLayout.getFirstX());
        sprite.setScale(0x10000);
        bounds = new Rect2();
        position = new Point();
        if(ServiceConfig.pendingSync)
        {
            offsets[0] /= 2;
            offsets[1] /= 2;
        }
    }
}
