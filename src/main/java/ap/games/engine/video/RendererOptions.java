package ap.games.engine.video;

import android.graphics.Shader;

/**
 * Options that a caller passes along with one bitmap draw.
 */
public class RendererOptions
{
	/**
	 * Mirrors the bitmap horizontally about the centre of its destination.
	 */
	public boolean flipX = false;
	/**
	 * Mirrors the bitmap vertically about the centre of its destination.
	 */
	public boolean flipY = false;
	/**
	 * Trims the bitmap to the logical screen before it is drawn.
	 */
	public boolean clip = true;
	/**
	 * The scale of a tiled (REPEAT) draw; 1.0 draws the tiles at their own size.
	 */
	public float scale = 1.0f;
	/**
	 * How the bitmap fills its destination; REPEAT tiles it.
	 */
	public Shader.TileMode tileMode = Shader.TileMode.CLAMP;
	/**
	 * The rotation of the drawn object, in degrees.
	 */
	public float rotation = 0;
	/**
	 * Marks the options of a counter panel.
	 */
	public boolean isCounter = false;
	
	/**
	 * Initialize a new instance of the <code>RendererOptions</code> class with the defaults.
	 */
	public RendererOptions()
	{
	}
	/**
	 * Initialize a new instance of the <code>RendererOptions</code> class as a copy of another.
	 * @param options The options to copy.
	 */
	public RendererOptions(RendererOptions options)
	{
		this.flipX = options.flipX;
		this.flipY = options.flipY;
		this.clip = options.clip;
		this.scale = options.scale;
		this.tileMode = options.tileMode;
		this.rotation = options.rotation;
		this.isCounter = options.isCounter;
	}
}
