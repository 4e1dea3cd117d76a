/*
 * Draws one of two layers by index: layer 0 draws the first sprite and both labels, layer 1 draws
 * only the second sprite, and any other value draws nothing.
 */
package app.game.scene3;

import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class LayerSwitcher
{
	public static int selectedLayer;
	public static AnimatedActor layerOneSprite;
	public static Viewport layerOneLabel;
	public static int secondLayer;
	public static AnimatedActor layerTwoSprite;
	public static Viewport layerTwoLabel;
	
	public static void showLayer(int layer)
	{
		switch(layer)
		{
		case 0:
			layerOneSprite.drawAtOrigin();
			layerOneLabel.renderHome();
			layerTwoLabel.renderHome();
			break;
		case 1:
			layerTwoSprite.drawAtOrigin();
			break;
		default:
			break;
		}
	}
}
