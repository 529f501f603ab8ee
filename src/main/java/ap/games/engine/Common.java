package ap.games.engine;

import android.graphics.PointF;

import ap.games.engine.video.Renderer;

/**
 * Contains common methods/functions used through the engine.
 */
public class Common
{


	/**
	 * Converts a scaled value to a pixel value and returns it as a float.
	 */
	public static float scaleToPixel(double value)
    {
        // Narrowed to float and passed to the float overload, which returns the value unchanged.
        return scaleToPixel((float) value);
    }

    public static float scaleToPixel(int value)
    {
        return value;
    }

    /**
	 * Converts a scaled value to a pixel value and returns it as a float.
	 */
	public static float scaleToPixel(float value)
    {
        return value;
    }


    /**
	 * Converts a pixel value to a scaled value.
	 */
	public static float scaleFromPixel(int pixel)
    {
        return scaleFromPixel((float)pixel);
    }

	/**
	 * Converts a pixel value to a scaled value.
	 */
	public static float scaleFromPixel(float pixel)
    {
		// Divides by the density and rounds to the nearest whole unit. For example, 300 px at
		// density 2.0 gives 150.
		return (int)(pixel/Renderer.androidDensity + 0.5f);
	}//scaleFromPixel


	/**
	 * Converts a pixel value to a scaled value.
	 */
	public static float scaleFromPixel(double pixel)
    {
        return scaleFromPixel((float) pixel);
    }

    /**
     * Writes into vertice the point at the given angle around the centre (x, y). 0 degrees lies on
     * +x, so radius 10 at 90 degrees gives about (x, y + 10).
     */
    public static void getPointOnCircle(PointF vertice, float radius, float angleInDegrees, float x, float y)
    {

        float newX = (float)(x + radius*Math.cos(angleInDegrees*3.1415927f/180f));
        float newY = (float)(y + radius*Math.sin(angleInDegrees*3.1415927f/180f));
        vertice.x = newX;
        vertice.y = newY;

    }//getPointOnCircle


}//Common
