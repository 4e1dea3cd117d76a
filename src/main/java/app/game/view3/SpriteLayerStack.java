package app.game.view3;

import app.effects.WanderingSprite;
import app.geometry.Point;

/**
 * Six wandering background layers, kept in ascending speed order for drawing.
 */
public final class SpriteLayerStack {

    private static WanderingSprite[] layers;
    private static int layerCount = 6;
    private static Point camera;
    private static Point layerSize;

    public static void init() {
        layers = new WanderingSprite[layerCount];
        layerSize = new Point(102, 341);
        for (int i = 0; i < layerCount; i++) {
            layers[i] = new WanderingSprite(layerSize, 0);
        }
        sortLayers();
        camera = new Point();
    }

    public static void render(Point engineCamera) {
        // A quarter-speed camera gives these layers parallax; update reads the value left by the
        // last render.
        camera.set(engineCamera.x / 4, engineCamera.y / 4);
        for (int i = 0; i < layerCount; i++) {
            layers[i].draw();
        }
    }

    public static void update() {
        boolean resorted = false;
        for (int i = 0; i < layerCount; i++) {
            layers[i].trackAnchor(camera);
            if (!layers[i].isOnScreen()) {
                layers[i].reset();
                resorted = true;
            }
        }
        // The order is restored once after the pass, so no entry is moved while the loop runs.
        if (resorted) sortLayers();
    }

    /**
     * Bubble sort; the strict comparison leaves layers with equal speeds in their current
     * order.
     */
    private static void sortLayers() {
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int i = 1; i < layers.length; i++) {
                if (layers[i].getSpeed() < layers[i - 1].getSpeed()) {
                    WanderingSprite temp = layers[i - 1];
                    layers[i - 1] = layers[i];
                    layers[i]     = temp;
                    swapped = true;
                }
            }
        }
    }

}
