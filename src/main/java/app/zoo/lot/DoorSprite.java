/*
 * Builds one visitor's sprite data when it is constructed. It picks one of four three-frame sprite
 * sets at random, a side of 0 or 1, and a random speed with a lower bound of 200. It halves its
 * two sizes when ServerConfig.tutorialDone is set. The class has no methods, so other code reads
 * its public fields.
 */
package app.zoo.lot;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.scene.layers.ZooLayoutManager;

/**
 * Visitor sprite data: a random body sprite type, a side (0 or 1)
 * and a random speed are picked at creation.
 */
public final class DoorSprite {
    public static int margin;
    public int[] sizes;

    private short[][] frameSets;
    short[][] pairFrames;

    public Rect2 hitArea;
    public Sprite sprite;
    public byte variant;
    public Vector2i position;
    public int speed;

    public DoorSprite() {
        this.sizes = new int[]{608, 1126};
        this.frameSets = new short[][]{
                {15931, 15929, 15925},
                {15932, 15930, 15926},
                {15933, 15928, 15927},
                {15936, 15935, 15934}
        };

        this.pairFrames = new short[][]{
            {1292, 1293, 1291, 1289, 1290, 1275},
            {1286, 1287, 1285, 1283, 1284, 1288}
        };
        // margin is static, so every construction writes 320 into one shared value.
        margin = 320;
        int typeIndex = MersenneRandom.nextRange(0, this.frameSets.length - 1);
        this.sprite = new Sprite(this.frameSets[typeIndex]);
        this.sprite.setFrame(0);
        this.sprite.setTransform(7325);
        this.variant = (byte)MersenneRandom.nextRange(0, 1);
        this.speed = MersenneRandom.nextRange(200, ZooLayoutManager.getStartPos());
        this.sprite.setZoom(65536);
        this.hitArea = new Rect2();
        this.position = new Vector2i();

        // Each instance gets a fresh sizes array, so the halving happens once per object: 608 and
        // 1126 become 304 and 563.
        if (ServerConfig.tutorialDone) {
            this.sizes[0] /= 2;
            this.sizes[1] /= 2;
        }
    }
}
