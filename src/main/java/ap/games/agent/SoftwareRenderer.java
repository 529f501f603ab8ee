/*
 * Draws each game frame on the CPU. draw() locks the SurfaceView canvas, renders the level into an
 * off-screen RGB_565 bitmap sized to the logical screen, then postCanvas scales that bitmap onto
 * the surface and can blend in a trail of downscaled earlier frames. The HUD, debug text and pause
 * or skip messages are drawn straight onto the surface canvas: _canvas is swapped with _mainCanvas
 * and ignorePixelMultipliers is set so coordinates scale by the real density. The mDraw*
 * primitives all share one _paint, which doPaintSetup fills from the style fields. getView must
 * run before setOnSurfaceReadyHandler or setViewGameContext, because both dereference view.
 */
package ap.games.agent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;

import ap.common.Util;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.GameContext;
import ap.games.engine.GameOptions;
import ap.games.engine.GamePlayActivity;
import ap.games.engine.video.OnSurfaceReadyHandler;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;
import ap.games.engine.video.RendererOptions;
import ap.games.engine.video.SWGameView;
import ap.games.engine.video.TextureCache;

public class SoftwareRenderer extends Renderer
{
	/**
	 * Number of quarter-size earlier frames kept for the blur trail; postCanvas blends each one
	 * back at alpha 30.
	 */
	public static final int MAX_RENDER_BITMAPS = 3;
	public static final String PAUSE_MESSAGE = "PAUSED, TOUCH TO RESUME";

	/**
	 * Created lazily by getView and released in dispose.
	 */
	public SWGameView view = null;
	public GamePlayActivity context = null;
	
	/**
	 * most of the time, the mainCanvas is what the user sees and the canvas is the bitmap to which
	 * things are actually rendered into.
	 * 
	 * in some cases, the two are switched around.  in particular, that is done when rendering the
	 * HUD, the debug metrics and the on-screen messages, which are drawn straight onto the
	 * _mainCanvas.
	 */
	private Canvas _mainCanvas = null;
	/**
	 * Target of every primitive draw. It normally wraps _renderBitmap, is created on the first
	 * lockCanvas and is kept across frames, and is swapped for _mainCanvas only while overlays are
	 * drawn.
	 */
	private Canvas _canvas = null;
	/**
	 * Logical-size frame buffer (screensizeX by screensizeY at the time of the first lock).
	 * RGB_565 has no alpha channel, so it is cleared to opaque black after each post.
	 */
	private Bitmap _renderBitmap = null;
	/**
	 * Ring of downscaled earlier frames; allocated only once a blur is first needed.
	 */
	private Bitmap[] _renderBitmaps = null;
	/**
	 * Shared by the flip in mDrawBitmap and the polyToPoly in mDrawBitmapQuad, so no Matrix is
	 * allocated per draw.
	 */
	private final Matrix _matrix = new Matrix();
	/**
	 * Scratch rectangles reused each frame. _rectSrc and _rectDest hold copies of the caller's
	 * rectangles so clipping and scaling never change them.
	 */
	private Rect _screenSrc = new Rect();
	private RectF _rectDest = new RectF();
	private Rect _rectSrc = new Rect();
	/**
	 * Counts the frames drawn since the last clear().
	 */
	private int _viewsDrawn = 0;
	private Paint _blurPaint = new Paint();
	private Rect _blurCanvasSrc = new Rect();
	private RectF _blurCanvasDest = new RectF();
	private Canvas _blurCanvas = new Canvas();
	
	public SoftwareRenderer(GamePlayActivity context) throws RendererException
	{
		super(1);
		this.context = context;
	}

	@Override
	public void clear()
	{
		// Resets the shared static canvas rotation and the frame counter.
		Renderer.canvasRotation = 0;
		_viewsDrawn = 0;
	}
	
	
	@Override
	public void configureIterationConstants()
	{
		// Resets the style fields to their defaults: full opacity, 15-unit text that is neither
		// stretched nor skewed, and global alpha applied.
		alpha = 1.0f;
		textScaleX = 1.0f;
		textSize = 15.f;
		ignoreGlobalAlpha = false;
		textSkewX = 0;
	}
	
	
	@Override
	public void dispose()
	{
		// Unhooks the double-tap handler before the view reference is dropped. Nulling _canvas
		// makes the next lockCanvas build a new render bitmap.
		super.dispose();
		context = null;
		if (view != null)
		{
			view.setOnDoubleTapEventHandler(null); //ensure
			view = null;
		}
		_canvas = null;
	}
	@Override
	public AgentGameContext getGameContext()
	{
		return (AgentGameContext) super.getGameContext();
	}
	
	@Override
	public void getScreenSize()
	{
		// Logical height is fixed at 320. With one view the width follows the real aspect ratio,
		// capped at 570: 16:9 gives 320*1.78 ≈ 569, while 2:1 would give 640 and is cut to 570.
		// Two views get 480, and other view counts leave screensizeX as it was.
		Renderer.screensizeY = 320.0f;
		if (Renderer.numberOfViews == 1)
		{
			Renderer.screensizeX = Math.min(570.0f, Renderer.screensizeY * Renderer.getRealAspectRatio());
		}
		else if (Renderer.numberOfViews == 2)
		{
			Renderer.screensizeX = Renderer.screensizeY * 1.5f;
		}
	}

	@Override
	public SurfaceView getView()
	{
		if (this.view == null)
			this.view = new SWGameView(this.context.getApplicationContext(), this.context);
		return this.view;
	}	

	@Override
	public void setOnSurfaceReadyHandler(OnSurfaceReadyHandler handler)
	{
		this.view.setOnSurfaceReadyHandler(handler);
	}
	
	@Override
	public void setViewGameContext(GameContext gameContext)
	{
		// The parameter is not used; the view receives this renderer's own context, cast to
		// AgentGameContext.
		this.view.setGameContext(this.getGameContext());
	}
	
	/**
	 * drawable.draw uses the drawable's own paint, so the flags and alpha chosen in doPaintSetup
	 * are copied across to make tiled draws match plain bitmap draws.
	 */
	private void combinePaintAndDrawable(BitmapDrawable drawable)
	{
		//we'll keep the flags from the paint passed in by the caller.
		drawable.setAntiAlias(_paint.isAntiAlias());
		drawable.setDither(_paint.isDither());
		drawable.setFilterBitmap(_paint.isFilterBitmap());
		drawable.setAlpha(_paint.getAlpha());
	}
	
	
	/**
	 * Trims the destination to the logical screen and trims the source by the same amount divided
	 * by the zoom factor, so the part that stays visible keeps its texture alignment. Example:
	 * dest.left = -20 at zoom 2 gives src.left += 10 and dest.left = 0. Source shaves are
	 * truncated to whole pixels.
	 */
	private void correctRectangles(Rect rectSrc, RectF rectDest)
	{
		float leftShave = 0;
		float rightShave = 0;
		float topShave = 0;
		float bottomShave = 0;
		if (rectDest.left < 0)
		{
			leftShave = Math.abs(rectDest.left);
		}
		if (rectDest.right > Renderer.screensizeX)
		{
			rightShave = rectDest.right - Renderer.screensizeX;
		}
		if (rectDest.top < 0)
		{
			topShave = Math.abs(rectDest.top);
		}
		if (rectDest.bottom > Renderer.screensizeY)
		{
			bottomShave = rectDest.bottom - Renderer.screensizeY;
		}
		rectSrc.left   += (int) (leftShave   / AgentConstants.currentZoomFactor);
		rectSrc.right  -= (int) (rightShave  / AgentConstants.currentZoomFactor);
		rectSrc.top    += (int) (topShave    / AgentConstants.currentZoomFactor);
		rectSrc.bottom -= (int) (bottomShave / AgentConstants.currentZoomFactor);
		rectDest.left   += leftShave;
		rectDest.right  -= rightShave;
		rectDest.top    += topShave;
		rectDest.bottom -= bottomShave;
	}
	
	
	/**
	 * Scales the source rectangle in place by pixelMultiplier, truncating each edge to an int, and
	 * returns the same object.
	 */
	private Rect getMultipliedRect(Rect r)
	{
		float multiplier = Renderer.pixelMultiplier;
		r.left = (int) (r.left * multiplier);
		r.top = (int) (r.top * multiplier);
		r.right = (int) (r.right * multiplier);
		r.bottom = (int) (r.bottom * multiplier);
		return r;
	}
	
	
	/**
	 * Scales the destination in place. Frame-buffer draws use pixelMultiplier times pixelScale;
	 * overlay draws on the surface use the real calculated density.
	 */
	private RectF getMultipliedRect(RectF rectDest)
	{
		float calculatedDensity;
		if (ignorePixelMultipliers)
			calculatedDensity = Renderer.getCalculatedDensity();
		else
			calculatedDensity = Renderer.pixelMultiplier * Renderer.pixelScale;
		rectDest.left   *= calculatedDensity;
		rectDest.top    *= calculatedDensity;
		rectDest.right  *= calculatedDensity;
		rectDest.bottom *= calculatedDensity;
		return rectDest;
	}
	
	
	/**
	 * Posts the surface canvas and drops the reference. This ends the frame that lockCanvas
	 * began, so draw() calls it last.
	 */
	private void unlockAndPostCanvas()
	{
		// Nulling _mainCanvas lets the catch block in draw tell whether a frame is still locked.
		view.getHolder().unlockCanvasAndPost(_mainCanvas);
		_mainCanvas = null;
	}
	
	
	private void postCanvas()
	{
		// Source region of the render bitmap, sized as the bitmap's width and height multiplied by
		// pixelMultiplier.
		_screenSrc.set(0, 0, (int)(_renderBitmap.getWidth() * Renderer.pixelMultiplier), (int)(_renderBitmap.getHeight() * Renderer.pixelMultiplier));
			
		if (Renderer.numberOfViews == 2)
		{
			/* each half of the split screen is drawn rotated, so its width is taken from the real screen height */
			Renderer.screenDst.set(0, 0, Renderer.realScreensizeY, Renderer.realScreensizeY / Renderer.screensizeX * 320.0f);
		}
		else
			Renderer.screenDst.set(0, 0, Renderer.realScreensizeX, Renderer.realScreensizeY);
		
		// Each frame the current image is downscaled into slot 0, the slots rotate, and then all
		// three slots are stretched 4x and laid over the frame buffer at alpha 30 before it is
		// posted.
		if (Renderer.globalBlur != 1.0f) // if no blur is configured, the blur has a power of "1.0f" and is thus not shown.
		{
			//a blur effect made of the last few downscaled frames
			maybeInitializeRenderBitmaps();
			// Quarter-size region: with a 480x320 logical screen that is 120x80.
			_blurCanvasSrc.set(0, 0, (int)(Renderer.screensizeX/4.0f), (int)(Renderer.screensizeY/4.0f));
			_blurCanvasDest.set(0, 0, Renderer.screensizeX/4.0f, Renderer.screensizeY/4.0f);
			_blurCanvas.setBitmap(_renderBitmaps[0]);
			_blurCanvas.drawBitmap(_renderBitmap, _screenSrc, _blurCanvasDest, null);
			shiftBitmaps();
			_blurCanvasDest.set(0, 0, Renderer.screensizeX, Renderer.screensizeY);
			for (int i = 0; i < MAX_RENDER_BITMAPS; i++)
			{
				_blurPaint.setAlpha(30);
				_canvas.drawBitmap(_renderBitmaps[i], _blurCanvasSrc, _blurCanvasDest, _blurPaint);
			}
		}
		// Stretches the frame buffer onto the surface through whatever translate and rotate
		// _mainCanvas currently holds.
		_mainCanvas.drawBitmap(_renderBitmap, _screenSrc, Renderer.screenDst, null);
		// Clearing here lets split screen reuse the same buffer for its second player and gives
		// the next frame a black start.
		_canvas.drawColor(AgentConstants.colorBlack);
	}
	
	
	/**
	 * Renders each player into the shared frame buffer and posts it onto one half of the surface,
	 * rotated 90 degrees one way for player 0 and the other way for player 1. Each half is as wide
	 * as the rotated view's scaled height. Example: on a 1280x720 surface with a 480x320 logical
	 * view, 720/480*320*2 = 960 pixels are used, the difference is 320, and so offset = 6.
	 */
	private void renderSplitScreen(AgentGameContext gameContext, OnscreenHUD hud)
		throws RendererException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException
	{
		/* when part of the screen is left unused, each viewable area is moved 6 pixels
		 * away from the middle and framed with lines */
		float screenWidthUsed = Renderer.realScreensizeY / Renderer.screensizeX * Renderer.screensizeY * 2;
		float screenWidthDiff = Renderer.realScreensizeX - screenWidthUsed;
		float offset = screenWidthDiff > 12 ? 6 : 0;	
		
		_mainCanvas.save();
		// After this rotate(90), logical x runs down the screen and logical y runs leftwards, so
		// player 0's image fills the area left of the centre line.
		_mainCanvas.translate((Renderer.realScreensizeX / 2.0f) + -1 * Renderer.getCalculatedDensity() * offset, 0);
		
		_mainCanvas.rotate(90);
		
		// Unlike the single view, the HUD is drawn into the frame buffer here, so it is rotated
		// and scaled together with the level.
		gameContext.getPlayer(0).level.render(this);
		if (hud != null)
			hud.draw(this, getGameContext(), gameContext.getPlayer(0));

		// Two-pixel frame lines along the top and bottom logical rows (dark outside, bright
		// inside), drawn only when enough width is spare.
		if (screenWidthDiff >= 12)
		{
			color = AgentConstants.colorRedDark;
			drawLine(0, 0, Renderer.screensizeX, 0);
			color = AgentConstants.colorRed;
			drawLine(0, 1, Renderer.screensizeX, 1);
			color = AgentConstants.colorRed;
			drawLine(0, Renderer.screensizeY - 2, Renderer.screensizeX, Renderer.screensizeY - 2);
			color = AgentConstants.colorRedDark;
			drawLine(0, Renderer.screensizeY - 1, Renderer.screensizeX, Renderer.screensizeY - 1);
		}
		
		
		// Posting also clears the buffer, so player 1 starts from black.
		postCanvas();
		_mainCanvas.restore();
		_mainCanvas.save();
		
		// Origin at the bottom centre with rotate(-90): logical x runs up the screen and logical y
		// runs rightwards, so player 1 fills the right half.
		_mainCanvas.translate((Renderer.realScreensizeX / 2.0f) + 1 * Renderer.getCalculatedDensity() * offset, Renderer.realScreensizeY);
		
		_mainCanvas.rotate(-90);
		
		gameContext.getPlayer(1).level.render(this);
		if (hud != null)
			hud.draw(this, getGameContext(), gameContext.getPlayer(1));
		
		if (screenWidthDiff >= 12)
		{
			color = AgentConstants.colorRedDark;
			drawLine(0, 0, Renderer.screensizeX, 0);
			color = AgentConstants.colorRed;
			drawLine(0, 1, Renderer.screensizeX, 1);
			color = AgentConstants.colorRed;
			drawLine(0, Renderer.screensizeY - 2, Renderer.screensizeX, Renderer.screensizeY - 2);
			color = AgentConstants.colorRedDark;
			drawLine(0, Renderer.screensizeY - 1, Renderer.screensizeX, Renderer.screensizeY - 1);
		}
		
		postCanvas();
		_mainCanvas.restore();
	}
	
	
	/**
	 * Begins the frame. The surface is cleared to black, the frame buffer is created on the first
	 * call only, and the paint is reset to full opacity.
	 */
	private void lockCanvas()
	{
		_mainCanvas = view.getHolder().lockCanvas();
		_mainCanvas.drawColor(AgentConstants.colorBlack);
	
		if (_canvas == null)
		{
			_renderBitmap = Bitmap.createBitmap((int)Renderer.screensizeX, (int)Renderer.screensizeY, Bitmap.Config.RGB_565);
			_canvas = new Canvas(_renderBitmap);
			// DENSITY_NONE keeps the canvas from applying any density scaling of its own; all
			// scaling is done explicitly by the callers.
			_canvas.setDensity(Bitmap.DENSITY_NONE);
		}
		
		setAlpha(255.0f);
	}
	
	
	/**
	 * Allocates the three quarter-size bitmaps once, on the first blurred frame.
	 */
	private final void maybeInitializeRenderBitmaps()
	{
		if (_renderBitmaps == null)
		{
			_renderBitmaps = new Bitmap[MAX_RENDER_BITMAPS];
			for (int i = 0; i < MAX_RENDER_BITMAPS; i++)
				if (_renderBitmaps[i] == null)
					_renderBitmaps[i] = Bitmap.createBitmap((int)(Renderer.screensizeX/4.0f), (int)(Renderer.screensizeY/4.0f), Bitmap.Config.RGB_565);
		}
	}
	
	
	/**
	 * Rotates the ring left by one: [A,B,C] becomes [B,C,A]. The frame just written into slot 0
	 * moves to the end, and slot 0 then holds the oldest frame, which the next frame overwrites.
	 */
	private final void shiftBitmaps()
	{
		Bitmap prevBitmap = _renderBitmaps[0];
		for (int i = MAX_RENDER_BITMAPS - 1; i >=0; --i)
		{
			Bitmap thisBitmap = _renderBitmaps[i];
			_renderBitmaps[i] = prevBitmap;
			prevBitmap = thisBitmap;
		}
	}
	
	
	@Override
	protected void doPaintSetup()
	{
		// Copies the style fields into the shared paint before a primitive is drawn. Opacity is
		// alpha times globalAlpha unless ignoreGlobalAlpha is set: alpha 0.5 with globalAlpha 0.4
		// gives 0.2.
		_paint.setColor(color);
		_paint.setTextSize(textSize);
		_paint.setTextScaleX(textScaleX);
		_paint.setTextSkewX(textSkewX);
		if (ignoreGlobalAlpha)
			setAlpha(alpha);
		else
			setAlpha(alpha * Renderer.globalAlpha);
		// Bitmap filtering, anti-aliasing and dither all follow the single graphicsAntiAliasing
		// option.
		_paint.setFilterBitmap(GameOptions.options.graphicsAntiAliasing); //TODO: what are the performance costs? is it worth it??
		_paint.setAntiAlias(GameOptions.options.graphicsAntiAliasing);
		_paint.setDither(GameOptions.options.graphicsAntiAliasing);
	}
	
	
	/**
	 * Chooses the layout from the view, level and player counts, draws the overlays, then posts
	 * the surface. Any exception posts the locked frame and is rethrown as a RendererException.
	 */
	@Override
	protected void draw() throws RendererException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException
	{
		try
		{
			lockCanvas();
		
			AgentGameContext gameContext = getGameContext();
			OnscreenHUD hud = gameContext.HUD;
			// Keeps the frame-buffer canvas so it can be put back after each overlay swap.
			Canvas canvas = _canvas;
			
			final int numLevels = gameContext.numGameLevel();
			final int numPlayers = gameContext.numPlayers();
			
			// when there's only one view, show it
			if ((Renderer.numberOfViews == 1) && (numLevels == 1) && (numPlayers <= 4))
			{
				// Rotates the frame-buffer canvas by spinCanvas degrees around the logical screen
				// centre.
				if (spinCanvas != 0)
					_canvas.rotate(spinCanvas, Renderer.screensizeX / 2.0f, Renderer.screensizeY / 2.0f);
				// While waiting or starting, the level is neither rendered nor posted, so the
				// surface shows only black plus the overlays.
				if (gameContext.gameState != GameContext.GAME_STATE_WAITING && gameContext.gameState != GameContext.GAME_STATE_STARTING)
				{
					gameContext.getPlayer(0).level.render(this);
					postCanvas();
				}	
				if (hud != null)
				{
					// The HUD goes straight onto the surface with density scaling, so it is drawn
					// at full screen resolution rather than stretched from the logical buffer.
					_canvas = _mainCanvas;
					_canvas.save();
					ignorePixelMultipliers = true;
					hud.draw(this, getGameContext(), gameContext.getPlayer(0));
					ignorePixelMultipliers = false;
					_canvas.restore();
					_canvas = canvas;
				}
			}
		
			// when there are two views and two levels and two players, show split screen
			else if ((Renderer.numberOfViews == 2) && (numLevels == 2) && (numPlayers == 2))
			{	
				renderSplitScreen(gameContext, hud);
			}
		
			else if ((Renderer.numberOfViews == 4) && (numLevels == 2) && (numPlayers == 4))
			{
				/* 4 screens, two levels, four players: nothing is drawn */
			}
		
			else if ((Renderer.numberOfViews == 4) && (numLevels == 4) && (numPlayers == 4))
			{
				/* 4 screens, four levels, four players: nothing is drawn */
			}
		
			else
			{
				// Every other combination of views, levels and players is reported with error code
				// 4807.
				RendererException.throwError(4807);
			}
		
			if (GameOptions.options.showDebug)
			{
				_canvas = _mainCanvas;
				ignorePixelMultipliers = true;
				getGameContext().drawDebug(this);
				ignorePixelMultipliers = false;
				_canvas = canvas;
			}	
		
			_viewsDrawn++;
		
			// The centred message appears only when the game reports paused and the state is
			// paused, starting or waiting.
			if ((_mainCanvas != null) && 
					getGameContext().paused() && 
					((getGameContext().gameState == GameContext.GAME_STATE_PAUSED) ||
							(getGameContext().gameState == GameContext.GAME_STATE_STARTING) ||
							(getGameContext().gameState == GameContext.GAME_STATE_WAITING)))
				{
					int gameState = getGameContext().gameState;
					_canvas = _mainCanvas;
					_canvas.save();
					_canvas.rotate(0);
						
					ignorePixelMultipliers = true;
					textSize = 32.0f;
					ignoreGlobalAlpha = true;
							
					if (getGameContext().gameState == GameContext.GAME_STATE_STARTING)
					{
						// In the starting state a black rectangle covering the whole logical
						// screen is drawn first.
						RectF rect = new RectF(0, 0, Renderer.screensizeX, Renderer.screensizeY);
						color = AgentConstants.colorBlack;
						drawRect(rect);
					}
						
					float width = getTextWidth(PAUSE_MESSAGE);
						
					// The state is set to RUNNING only while the message is drawn and is restored
					// afterwards, so callers never see the change.
					getGameContext().gameState = GameContext.GAME_STATE_RUNNING;
					alpha = 1.0f;
					color = AgentConstants.colorGray;
					// Gray copy one unit right and one unit up of the red copy, giving a
					// drop-shadow effect around the horizontally centred text.
					drawText(PAUSE_MESSAGE, Renderer.screensizeX/2.0f - width/2 + 1, Renderer.screensizeY / 2.0f - 16);
					color = AgentConstants.colorRed;
					drawText(PAUSE_MESSAGE, Renderer.screensizeX/2.0f - width/2, Renderer.screensizeY / 2.0f - 15);
						
					getGameContext().gameState = gameState; // reset the state back...
					ignorePixelMultipliers = false;
					ignoreGlobalAlpha = false;
					_canvas.restore();
					_canvas = canvas;
				}
				else if (getGameContext().gameState == GameContext.GAME_STATE_ENDING && Renderer.globalAlpha <= 0.0f)
				{
					_canvas = _mainCanvas;
					_canvas.save();
					_canvas.rotate(0);
					getGameContext().gameState = GameContext.GAME_STATE_RUNNING;
					color = AgentConstants.colorBlue;
					textSize = 20.0f;
					ignorePixelMultipliers = true;
					ignoreGlobalAlpha = true;
					
					String skipMessage = "DOUBLE TAP TO SKIP";
					float width = getTextWidth(skipMessage);

					drawText(skipMessage, Renderer.screensizeX - (8.0f + width), Renderer.screensizeY - 24);
					
					ignoreGlobalAlpha = false;
					ignorePixelMultipliers = false;
					getGameContext().gameState = GameContext.GAME_STATE_ENDING;
					_canvas.restore();
					_canvas = canvas;
				}
			unlockAndPostCanvas();		
			}
		catch (Exception e)
		{
			e.printStackTrace();
			// Posts the frame that the failure left locked, so the next frame can lock the surface.
			if (_mainCanvas != null) unlockAndPostCanvas();
			RendererException.throwError(e);
		}
	}
	
	
	/**
	 * Only the position is scaled; the bitmap is drawn at its own pixel size, and options are not
	 * used.
	 */
	@Override
	protected void mDrawBitmap(TextureCache.BitmapHolder textureHolder, float left, float top, RendererOptions options) throws RendererException
	{
		float calculatedDensity;
		if (ignorePixelMultipliers)
			calculatedDensity = Renderer.getCalculatedDensity();
		else
			calculatedDensity = Renderer.pixelMultiplier;
		_canvas.drawBitmap(textureHolder.getBitmap(), left * calculatedDensity, top * calculatedDensity, _paint);			
	}
	
	
	@Override
	protected void mDrawBitmap(TextureCache.BitmapHolder textureHolder, Rect rectSrc, RectF rectDest, RendererOptions options) throws RendererException
	{
		// Culls draws that miss the screen horizontally: left=-50, right=-10 is skipped. The
		// vertical extent is not tested.
		boolean draw = false;
		float screenX = Renderer.screensizeX;
		if (Util.isBetweenTwoNumbers(rectDest.left, 0, screenX) ||
			Util.isBetweenTwoNumbers(rectDest.right, 0, screenX) ||
			(rectDest.left <= 0 && rectDest.right >= screenX))
			draw = true;
		if (!draw)
			return;		
		
		_canvas.save();
		
		boolean clip = true;
		Shader.TileMode tileMode = Shader.TileMode.CLAMP; //default
		boolean doMatrixChanges = false;
		if (options != null)
		{
			if (options.flipX || options.flipY)
			{
				// Mirrors about the centre of the destination rectangle, measured in
				// pixelMultiplier-scaled coordinates.
				_matrix.setScale(options.flipX ? -1 : 1, options.flipY ? -1 : 1, 
						(rectDest.left + (rectDest.width() / 2.0f)) * Renderer.pixelMultiplier 
						, (rectDest.top + (rectDest.height() / 2.0f)) * Renderer.pixelMultiplier);
				doMatrixChanges = true;
			}
			if (doMatrixChanges)
				_canvas.concat(_matrix);
			tileMode = options.tileMode;
			clip = options.clip;
		}
		
		// work on copies so the caller's rectangles stay untouched
		_rectDest.left = rectDest.left;
		_rectDest.right = rectDest.right;
		_rectDest.top = rectDest.top;
		_rectDest.bottom = rectDest.bottom;
		_rectSrc.left = rectSrc.left;
		_rectSrc.right = rectSrc.right;
		_rectSrc.top = rectSrc.top;
		_rectSrc.bottom = rectSrc.bottom;
		
		if (clip)
		{
			//clip the drawn bitmap so that it doesn't go outside the drawable region
			correctRectangles(_rectSrc, _rectDest);
		}
		
		// Clipping runs first in logical units; both rectangles are scaled to pixels only
		// afterwards.
		getMultipliedRect(_rectSrc);
		getMultipliedRect(_rectDest);
		
		// Tiled draw: the drawable's bounds are the scaled source, and the translate moves the
		// source origin onto the destination origin, exactly so at zoom factor 1. The optional
		// scale applies from that translated origin.
		if (tileMode == Shader.TileMode.REPEAT)
		{						
			BitmapDrawable drawable = textureHolder.drawable;
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			combinePaintAndDrawable(drawable);
			drawable.setBounds(_rectSrc);
			_canvas.translate(_rectDest.left + _rectSrc.left * AgentConstants.currentZoomFactor * -1, _rectDest.top + _rectSrc.top * AgentConstants.currentZoomFactor * -1);
			if (options != null)
				if (options.scale != 1.0f)
					_canvas.scale(options.scale, options.scale);
			drawable.draw(_canvas);
		}
		else
			_canvas.drawBitmap(textureHolder.getBitmap(), _rectSrc, _rectDest, _paint);
		
		_canvas.restore();
	}
	
	
	@Override
	protected void mDrawBitmap(int resourceid, float left, float top, RendererOptions options) throws RendererException
	{
		mDrawBitmap(this.getGameContext().textures.get(resourceid), left, top, options);
	}
	
	
	@Override
	protected void mDrawBitmap(int resourceid, Rect rectSrc, RectF rectDest, RendererOptions options) throws RendererException
	{
		mDrawBitmap(this.getGameContext().textures.get(resourceid), rectSrc, rectDest, options);
	}
	
	
	/**
	 * Maps the src corner points onto the dst points (src.length/2 points, e.g. 8 floats give 4
	 * corners) after moving the origin to the offset. The tiled drawable's bounds use (src[4],
	 * src[5]) as the bottom-right corner, scaled by pixelMultiplier.
	 */
	@Override
	protected void mDrawBitmapQuad(int resourceid, float offsetx, float offsety, float[] src, float[] dst, Shader.TileMode tileMode) throws RendererException
	 {
		_canvas.save();
		_canvas.translate(offsetx, offsety);
		 
		_canvas.save();
		_matrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
		Bitmap bitmap = this.getGameContext().textures.get(resourceid).getBitmap();
		_canvas.concat(_matrix);
		
		BitmapDrawable drawable = new BitmapDrawable(this.getGameContext().resources, bitmap);
		drawable.setTileModeXY(tileMode, tileMode);
		drawable.setBounds(getMultipliedRect(new Rect(0, 0, (int)src[4], (int)src[5])));
		drawable.setDither(true);
		drawable.setAntiAlias(true);
		drawable.draw(_canvas);
		_canvas.restore();
		_canvas.restore();
	 }
	
	
	/**
	 * Debug lines stack 15 units apart below a 10-unit margin: debugCount 2 puts the baseline at
	 * 40 units. The 14-point text size is not density-scaled.
	 */
	@Override
	protected void mDrawDebugText(String text) throws RendererException
	{
		float calculatedDensity;
		if (ignorePixelMultipliers)
			calculatedDensity = Renderer.getCalculatedDensity();
		else
			calculatedDensity = Renderer.pixelMultiplier;
		_paint.setTextSize(14.0f);
		_paint.setColor(AgentConstants.colorWhite);			
		_canvas.drawText(text, 0, text.length(), 10.0f * calculatedDensity, (10.0f + (debugCount * 15.0f)) * calculatedDensity, _paint);		
	}
	
	
	/**
	 * Only the endpoints are scaled; the stroke width comes from the paint as it is.
	 */
	@Override
	protected void mDrawLine(float x, float y, float x2, float y2) throws RendererException
	{
		float calculatedDensity;
		if (ignorePixelMultipliers)
			calculatedDensity = Renderer.getCalculatedDensity();
		else
			calculatedDensity = Renderer.pixelMultiplier;
		_canvas.drawLine(x * calculatedDensity, y * calculatedDensity, x2 * calculatedDensity, y2 * calculatedDensity, _paint);
	}
	
	
	/**
	 * Scales all four edges by the same density so the rectangle keeps its proportions.
	 */
	@Override
	protected void mDrawRect(float left, float top, float right, float bottom) throws RendererException
	{
		float calculatedDensity;
		if (ignorePixelMultipliers)
			calculatedDensity = Renderer.getCalculatedDensity();
		else
			calculatedDensity = Renderer.pixelMultiplier;			
		_canvas.drawRect(left * calculatedDensity, top * calculatedDensity, right * calculatedDensity, bottom * calculatedDensity, _paint);
	}
	
	
	/**
	 * Text size scales with the density as well, so 15-unit text at density 2 is 30 pixels.
	 * Anti-aliasing is forced on for the draw and then set back to the option.
	 */
	@Override
	protected void mDrawText(char[] text, float x, float y) throws RendererException
	{
		float calculatedDensity;
		if (ignorePixelMultipliers)
			calculatedDensity = Renderer.getCalculatedDensity();
		else
			calculatedDensity = Renderer.pixelMultiplier;			
		_paint.setAntiAlias(true); //we're dealing with text than needs to be crisp...or non-pixelated.
		_paint.setTextSize(textSize * calculatedDensity);
		_canvas.drawText(text, 0, text.length, x * calculatedDensity, y * calculatedDensity, _paint);
		_paint.setAntiAlias(GameOptions.options.graphicsAntiAliasing);
	}
	
	
	/**
	 * Same scaling and anti-aliasing handling as the char[] overload.
	 */
	@Override
	protected void mDrawText(CharSequence text, float x, float y) throws RendererException
	{
		float calculatedDensity;
		if (ignorePixelMultipliers)
			calculatedDensity = Renderer.getCalculatedDensity();
		else
			calculatedDensity = Renderer.pixelMultiplier;			
		_paint.setAntiAlias(true); //we're dealing with text than needs to be crisp...or non-pixelated.
		_paint.setTextSize(textSize * calculatedDensity);
		_canvas.drawText(text, 0, text.length(), x * calculatedDensity, y * calculatedDensity, _paint);
		_paint.setAntiAlias(GameOptions.options.graphicsAntiAliasing);
	}
	
	
	/**
	 * Same scaling and anti-aliasing handling as the char[] overload.
	 */
	@Override
	protected void mDrawText(String text, float x, float y) throws RendererException
	{
		float calculatedDensity;
		if (ignorePixelMultipliers)
			calculatedDensity = Renderer.getCalculatedDensity();
		else
			calculatedDensity = Renderer.pixelMultiplier;			
		_paint.setAntiAlias(true); //we're dealing with text than needs to be crisp...or non-pixelated.
		_paint.setTextSize(textSize * calculatedDensity);
		_canvas.drawText(text, 0, text.length(), x * calculatedDensity, y * calculatedDensity, _paint);
		_paint.setAntiAlias(GameOptions.options.graphicsAntiAliasing);
	}
}
