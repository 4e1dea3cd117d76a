/*
 * Forwards sprite image bytes to TextureManager.storeSpriteData, always passing true for
 * mipmapped.
 */
package app.render;

public final class TextureLoader {
	
	public static void storeSprite(int spriteIndex, byte[] data)
	{
		TextureManager.storeSpriteData(spriteIndex, data, true);
	}

}
