package ap.games.engine.video;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Loads the engine's bitmaps from the application resources.
 */
public final class BitmapFactory
{
	private BitmapFactory(){}
	
	/**
	 * Decodes a new bitmap from a resource with <code>Renderer.bitmapOptions</code>, on every call.
	 * @param resources The resources holding the bitmap.
	 * @param resourceId The resource id of the bitmap.
	 * @return The bitmap, or null if the resource could not be decoded.
	 */
	public static Bitmap getBitmap(Resources resources, int resourceId)
	{
		return android.graphics.BitmapFactory.decodeResource(resources, resourceId, Renderer.bitmapOptions);
	}
}
