package ap.games.engine.video;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.SurfaceView;

import ap.games.engine.EngineComponent;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.GameContext;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;

/**
 * Draws the game onto its view. It holds the screen metrics shared by the whole engine and the
 * pen state that callers set before each draw. The public draw methods set up the paint from
 * the pen state and hand over to the <code>mDraw</code> methods of the implementation.
 */
public abstract class Renderer extends EngineComponent
{
	/**
	 * The logical width of the screen, in the units that game objects and the HUD use.
	 */
	public static float screensizeX = 0;
	/**
	 * The logical height of the screen, in the units that game objects and the HUD use.
	 */
	public static float screensizeY = 0;
	/**
	 * The width of the display, in real pixels.
	 */
	public static float realScreensizeX = 0;
	/**
	 * The height of the display, in real pixels.
	 */
	public static float realScreensizeY = 0;
	/**
	 * The render quality from 0.25 to 1.0: logical units are multiplied by it to give the pixels
	 * of the off-screen frame and of the textures.
	 */
	public static float pixelMultiplier = 1.0f;
	/**
	 * An extra scale of the off-screen frame, used in split screen.
	 */
	public static float pixelScale = 1.0f;
	/**
	 * The number of views the screen is split into: 1, or 2 for split screen.
	 */
	public static int numberOfViews = 1;
	/**
	 * The fade of everything drawn, from 0 (invisible) to 1 (opaque).
	 */
	public static float globalAlpha = 1.0f;
	/**
	 * The power of the blur effect; 1.0 means no blur.
	 */
	public static float globalBlur = 1.0f;
	/**
	 * The display density reported by Android.
	 */
	public static float androidDensity = 1.0f;
	/**
	 * The rotation of the canvas, in degrees.
	 */
	public static float canvasRotation = 0;
	/**
	 * The rectangle, in real pixels, that a finished frame is posted to.
	 */
	public static final RectF screenDst = new RectF();
	/**
	 * The options that <code>BitmapFactory.getBitmap</code> decodes with.
	 */
	public static final android.graphics.BitmapFactory.Options bitmapOptions = new android.graphics.BitmapFactory.Options();
	
	/**
	 * The paint that the draws use. The public draw methods set it up from the pen state.
	 */
	protected final Paint _paint = new Paint();
	/**
	 * The pen colour, as ARGB.
	 */
	public int color = 0;
	/**
	 * The pen alpha, from 0 to 1. Larger values draw opaque.
	 */
	public float alpha = 1.0f;
	/**
	 * The text size, in logical units.
	 */
	public float textSize = 15.0f;
	/**
	 * The horizontal scale of text.
	 */
	public float textScaleX = 1.0f;
	/**
	 * The horizontal skew of text.
	 */
	public float textSkewX = 0;
	/**
	 * Draws at the pen alpha alone, without the fade of <code>globalAlpha</code>.
	 */
	public boolean ignoreGlobalAlpha = false;
	/**
	 * Draws straight on the surface, scaling logical units by <code>getCalculatedDensity()</code>
	 * instead of <code>pixelMultiplier</code>.
	 */
	protected boolean ignorePixelMultipliers = false;
	/**
	 * Turns the frame about the centre of the screen, in degrees.
	 */
	protected float spinCanvas = 0;
	/**
	 * The line of the next debug text; it starts at 0 for every frame.
	 */
	protected int debugCount = 0;
	/**
	 * The graphics mode of the renderer (1 = canvas, 2 = OpenGL).
	 */
	protected final int graphicsMode;
	
	private boolean _viewPaused = false;
	
	/**
	 * Initialize a new instance of the <code>Renderer</code> class. The logical screen size is
	 * worked out here, so it is known before the game is set up; getScreenSize() must therefore
	 * use the static metrics only.
	 * @param graphicsMode The graphics mode (1 = canvas, 2 = OpenGL).
	 */
	public Renderer(int graphicsMode)
	{
		this.graphicsMode = graphicsMode;
		getScreenSize();
	}
	
	/**
	 * The scale from logical units to real pixels of the surface. In split screen each half
	 * maps the logical width onto the real height.
	 * @return The number of real pixels per logical unit.
	 */
	public static float getCalculatedDensity()
	{
		if (numberOfViews == 2)
			return realScreensizeY / screensizeX;
		return realScreensizeY / screensizeY;
	}
	/**
	 * The aspect ratio of the display, width over height.
	 */
	public static float getRealAspectRatio()
	{
		return realScreensizeX / realScreensizeY;
	}
	/**
	 * The aspect ratio of the logical screen, width over height.
	 */
	public static float getCalcAspectRatio()
	{
		return screensizeX / screensizeY;
	}
	
	/**
	 * Clears the per-frame state before a frame is rendered.
	 */
	public abstract void clear();
	/**
	 * Resets the pen state before an object or HUD item is drawn.
	 */
	public abstract void configureIterationConstants();
	/**
	 * Sets the logical screen size from the display size and the number of views.
	 */
	public abstract void getScreenSize();
	/**
	 * The view that the game is drawn on, created on first use.
	 */
	public abstract SurfaceView getView();
	/**
	 * Sets the handler that the view tells when its surface is ready or changed.
	 */
	public abstract void setOnSurfaceReadyHandler(OnSurfaceReadyHandler handler);
	/**
	 * Hands the game context to the view, which passes its touches on to it.
	 */
	public abstract void setViewGameContext(GameContext gameContext);
	/**
	 * Copies the pen state into <code>_paint</code>.
	 */
	protected abstract void doPaintSetup();
	/**
	 * Draws one frame onto the view.
	 */
	protected abstract void draw() throws RendererException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException;
	
	/**
	 * Draws a cached texture at its own size with its top left corner at a point.
	 */
	protected abstract void mDrawBitmap(TextureCache.BitmapHolder textureHolder, float left, float top, RendererOptions options) throws RendererException;
	/**
	 * Draws part of a cached texture into a rectangle.
	 */
	protected abstract void mDrawBitmap(TextureCache.BitmapHolder textureHolder, Rect rectSrc, RectF rectDest, RendererOptions options) throws RendererException;
	/**
	 * Draws a bitmap resource at its own size with its top left corner at a point.
	 */
	protected abstract void mDrawBitmap(int resourceid, float left, float top, RendererOptions options) throws RendererException;
	/**
	 * Draws part of a bitmap resource into a rectangle.
	 */
	protected abstract void mDrawBitmap(int resourceid, Rect rectSrc, RectF rectDest, RendererOptions options) throws RendererException;
	/**
	 * Draws a bitmap resource mapped from the points of src onto the points of dst.
	 */
	protected abstract void mDrawBitmapQuad(int resourceid, float offsetx, float offsety, float[] src, float[] dst, Shader.TileMode tileMode) throws RendererException;
	/**
	 * Draws the debug text line numbered <code>debugCount</code>.
	 */
	protected abstract void mDrawDebugText(String text) throws RendererException;
	/**
	 * Draws a line.
	 */
	protected abstract void mDrawLine(float x, float y, float x2, float y2) throws RendererException;
	/**
	 * Draws a rectangle.
	 */
	protected abstract void mDrawRect(float left, float top, float right, float bottom) throws RendererException;
	/**
	 * Draws a text at the pen's text size.
	 */
	protected abstract void mDrawText(char[] text, float x, float y) throws RendererException;
	/**
	 * Draws a text at the pen's text size.
	 */
	protected abstract void mDrawText(CharSequence text, float x, float y) throws RendererException;
	/**
	 * Draws a text at the pen's text size.
	 */
	protected abstract void mDrawText(String text, float x, float y) throws RendererException;
	
	/**
	 * Renders one frame, unless the view is paused. It is called from the game loop and, while
	 * the game is paused, from the UI thread, so one frame is drawn at a time.
	 */
	public final synchronized void render() throws RendererException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException
	{
		if (_viewPaused)
			return;
		debugCount = 0;
		draw();
	}
	/**
	 * Stops rendering while the activity is in the background and its surface may be gone.
	 */
	public void pauseView()
	{
		_viewPaused = true;
	}
	/**
	 * Lets rendering go on after <code>pauseView()</code>.
	 */
	public void resumeView() throws RendererException
	{
		_viewPaused = false;
	}
	
	/**
	 * Sets the paint alpha from a fraction: 1.0 is opaque, and anything above it saturates.
	 * @param alpha The alpha from 0 to 1.
	 */
	protected void setAlpha(float alpha)
	{
		_paint.setAlpha(Math.max(0, Math.min(255, Math.round(alpha * 255))));
	}
	
	/**
	 * The width of a text at the current pen state, in logical units.
	 */
	public float getTextWidth(String text)
	{
		doPaintSetup();
		return _paint.measureText(text);
	}
	/**
	 * The width of a text at the current pen state, in logical units.
	 */
	public float getTextWidth(CharSequence text)
	{
		doPaintSetup();
		return _paint.measureText(text, 0, text.length());
	}
	/**
	 * The width of a text at the current pen state, in logical units.
	 */
	public float getTextWidth(char[] text)
	{
		doPaintSetup();
		return _paint.measureText(text, 0, text.length);
	}
	
	/**
	 * Draws a bitmap resource at its own size with its top left corner at a point. A resource
	 * id of 0 or less is no bitmap and draws nothing.
	 */
	public final void drawBitmap(int resourceid, float left, float top) throws RendererException
	{
		if (resourceid <= 0)
			return;
		doPaintSetup();
		mDrawBitmap(resourceid, left, top, null);
	}
	/**
	 * Draws part of a bitmap resource into a rectangle. A resource id of 0 or less is no bitmap
	 * and draws nothing.
	 */
	public final void drawBitmap(int resourceid, Rect rectSrc, RectF rectDest) throws RendererException
	{
		drawBitmap(resourceid, rectSrc, rectDest, null);
	}
	/**
	 * Draws part of a bitmap resource into a rectangle with options. A resource id of 0 or less
	 * is no bitmap and draws nothing.
	 */
	public final void drawBitmap(int resourceid, Rect rectSrc, RectF rectDest, RendererOptions options) throws RendererException
	{
		if (resourceid <= 0)
			return;
		doPaintSetup();
		mDrawBitmap(resourceid, rectSrc, rectDest, options);
	}
	/**
	 * Draws part of a cached texture into a rectangle with options.
	 */
	public final void drawBitmap(TextureCache.BitmapHolder textureHolder, Rect rectSrc, RectF rectDest, RendererOptions options) throws RendererException
	{
		doPaintSetup();
		mDrawBitmap(textureHolder, rectSrc, rectDest, options);
	}
	/**
	 * Draws a bitmap resource mapped from the points of src onto the points of dst, after
	 * moving by an offset. A resource id of 0 or less is no bitmap and draws nothing.
	 */
	public final void drawBitmapQuad(int resourceid, float offsetx, float offsety, float[] src, float[] dst, Shader.TileMode tileMode) throws RendererException
	{
		if (resourceid <= 0)
			return;
		doPaintSetup();
		mDrawBitmapQuad(resourceid, offsetx, offsety, src, dst, tileMode);
	}
	/**
	 * Draws a line of debug text below the previous one.
	 */
	public final void drawDebugText(String text) throws RendererException
	{
		doPaintSetup();
		mDrawDebugText(text);
		debugCount++;
	}
	/**
	 * Draws a line in the pen colour.
	 */
	public final void drawLine(float x, float y, float x2, float y2) throws RendererException
	{
		doPaintSetup();
		mDrawLine(x, y, x2, y2);
	}
	/**
	 * Draws a rectangle in the pen colour.
	 */
	public final void drawRect(RectF rect) throws RendererException
	{
		drawRect(rect.left, rect.top, rect.right, rect.bottom);
	}
	/**
	 * Draws a rectangle in the pen colour.
	 */
	public final void drawRect(float left, float top, float right, float bottom) throws RendererException
	{
		doPaintSetup();
		mDrawRect(left, top, right, bottom);
	}
	/**
	 * Draws a text in the pen colour and text size, with its baseline starting at a point.
	 */
	public final void drawText(String text, float x, float y) throws RendererException
	{
		doPaintSetup();
		mDrawText(text, x, y);
	}
	/**
	 * Draws a text in the pen colour and text size, with its baseline starting at a point.
	 */
	public final void drawText(CharSequence text, float x, float y) throws RendererException
	{
		doPaintSetup();
		mDrawText(text, x, y);
	}
	/**
	 * Draws a text in the pen colour and text size, with its baseline starting at a point.
	 */
	public final void drawText(char[] text, float x, float y) throws RendererException
	{
		doPaintSetup();
		mDrawText(text, x, y);
	}
	
	@Override
	protected int getMessageHandlerId()
	{
		return EngineComponent.COMPONENT_ID_RENDERER;
	}
	/**
	 * The renderer has no work of its own per tick; it draws when the game loop renders.
	 */
	@Override
	protected void handleUpdate(long millisSinceLastTick) throws GameContextException
	{
	}
	/**
	 * The renderer takes no messages.
	 */
	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}
}
