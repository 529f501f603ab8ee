/*
 * Draws one background bitmap for a level panel and manages that bitmap's place in the game's
 * shared texture cache. mAllocResources loads or looks up the texture once per alloc/dealloc
 * cycle, guarded by isConfigured, and fills in width and height from the bitmap when they are
 * unset. renderObject draws only once configured, mapping the whole source area onto a destination
 * rectangle scaled by the current zoom factor. When clipChildren is set, each render pushes the
 * panel's scaled left and right edges down to nested panel children as their minPositionX and
 * maxPositionX.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import ap.common.Util;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;
import ap.games.engine.video.BitmapFactory;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;
import ap.games.engine.video.RendererOptions;
import ap.games.engine.video.TextureCache;

public class GameLevelChunkPanel extends AgentEngineObject {

	/**
	 * backgroundTileMode is turned into a Shader mode in renderObject: 0 gives REPEAT, and any
	 * other value gives CLAMP.
	 */
	public static final int TILEMODE_TILE = 0;
	public static final int TILEMODE_STRETCH = 1;

	public static final int MATERIAL_TYPE_NONE = 0;
	public static final int MATERIAL_TYPE_STONE = 1;
	public static final int MATERIAL_TYPE_METAL = 2;
	public static final int MATERIAL_TYPE_WOOD = 3;
	public static final int MATERIAL_TYPE_EARTH = 4;
	
	/**
	 * These are scratch rectangles. They are created on first use and overwritten on every render,
	 * so any caller holding one sees it change on the next frame.
	 */
	public Rect _rectSrc = null;
	public RectF _rectDest = null;
	
	/**
	 * Set by mAllocResources and cleared by mDeallocResources. renderObject draws nothing while it
	 * is false, so allocation has to happen before the panel becomes visible.
	 */
	private boolean isConfigured = false;
	
	public boolean clipChildren = false;
	/**
	 * Written by an ancestor panel with clipChildren set, using that ancestor's zoom-scaled
	 * destination left and right. The defaults span from 0 to the screen width.
	 */
	public float minPositionX = 0;
	public float maxPositionX = Renderer.screensizeX;
	
	public RendererOptions _rOptions = new RendererOptions();
	public boolean isWater = false;
	public int backgroundImage = 0;
	public TextureCache.BitmapHolder bitmapHolder = null;
	public boolean backgroundFlip = false;
	public int backgroundTileMode = TILEMODE_TILE;
	public int materialType = MATERIAL_TYPE_NONE;
	public boolean isCounter = false;
	
	/**
	 * Assigned once per instance. mCopyObject does not copy it, so a clone gets its own value.
	 */
	public final int uniqueid = Util.getRandom(Integer.MAX_VALUE);
	
	public GameLevelChunkPanel(Resources res, GameLevel lvl) {
		super(res, lvl, true, true);
	}

	@Override
	protected void renderObject(Renderer renderer) throws RendererException {
	
		float oX = position.calcOffsetPosX();
		float oY = position.calcOffsetPosY();

		// Both checks are needed: a panel with no image, or one that has not been allocated yet,
		// has no bitmapHolder to draw.
		if (isConfigured && backgroundImage > 0)
		{
			_rOptions.flipX = backgroundFlip;
			_rOptions.tileMode = backgroundTileMode == TILEMODE_TILE ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
			// Only tiled textures take the zoom factor as scale. In CLAMP mode the reused options
			// object keeps whatever scale it already held.
			if (_rOptions.tileMode == Shader.TileMode.REPEAT) _rOptions.scale = AgentConstants.currentZoomFactor;
			_rOptions.isCounter = isCounter;
			renderer.drawBitmap(bitmapHolder, this.getSrcTempCoordinates((int)oX,(int)oY), this.getDestTempCoordinates(oX,oY), _rOptions);
		}
	}

	@Override
	protected void mAllocResources(Resources res) throws Exception {
		// The flag is set before loading, so repeated alloc calls do nothing until a dealloc
		// clears it.
		if (backgroundImage > 0 && !isConfigured)
		{
			isConfigured = true;

			if (!_gameContext.textures.contains(backgroundImage))
			{
				Bitmap b = BitmapFactory.getBitmap(res, backgroundImage);
				
				//set calc width if not set
				if (this.dimensions.width <= 0) this.dimensions.width = b.getWidth();
				// A width or height of 0 or less counts as unset and is taken from the bitmap. For
				// example, width 0 with a 512-pixel-wide bitmap becomes 512.
				if (this.dimensions.height <= 0) this.dimensions.height = b.getHeight();
				
				bitmapHolder = _gameContext.textures.put(b, backgroundImage, isWater);
			}
			else 
			{
				// On this path the texture is already cached, so the size comes from the cached
				// holder and nothing is decoded.
				TextureCache.BitmapHolder holder = _gameContext.textures.get(backgroundImage);
				
				//set calc width if not set
				if (this.dimensions.width <= 0) this.dimensions.width = holder.width;
				if (this.dimensions.height <= 0) this.dimensions.height = holder.height;
				
				bitmapHolder = holder;
			}
		}
	}

	@Override
	protected void mDeallocResources() {
		
		if (isConfigured && backgroundImage != 0)
		{
			// Clearing the flag lets the next mAllocResources call load the texture again.
			isConfigured = false;
			
			getGameContext().textures.remove(bitmapHolder);
			bitmapHolder = null;
		}
	}
	
	@Override
	protected void processNextInstruction(long msSinceLast) throws GameContextException {}
	
	@Override
	protected boolean recieveMessage(Message msg) {
		return false;
	}
	
	protected Rect getSrcTempCoordinates(int oX, int oY)
	{
		if (_rectSrc == null) _rectSrc = new Rect();
		_rectSrc.left = 0;
		_rectSrc.top = 0;
		// The source area always starts at the bitmap origin and covers dimensions.width by
		// dimensions.height, whatever the panel's position.
		_rectSrc.right = (int) (_rectSrc.left + dimensions.width);
		_rectSrc.bottom = (int) (_rectSrc.top + dimensions.height);
		
		return _rectSrc;
	}

	protected RectF getDestTempCoordinates(float oX, float oY)
	{
		if (_rectDest == null) _rectDest = new RectF();
		// Offset and size are both multiplied by the zoom. For example, oX 100, zoom 1.5 and
		// calculated width 200 give left 150 and right 450.
		_rectDest.left = oX * AgentConstants.currentZoomFactor;
		_rectDest.top = oY * AgentConstants.currentZoomFactor;
		_rectDest.right = _rectDest.left + dimensions.getCalcWidth() * AgentConstants.currentZoomFactor;
		_rectDest.bottom = _rectDest.top + dimensions.getCalcHeight() * AgentConstants.currentZoomFactor;
		
		//windows style clipping
		if (clipChildren) pushMaxPositionToChildren(this, _rectDest.left, _rectDest.right);
		
		return _rectDest;
	}
	
	/**
	 * Only GameLevelChunkPanel children receive the bounds and are descended into. Every panel in
	 * the subtree gets the same top-level edges.
	 */
	private void pushMaxPositionToChildren(GameLevelChunkPanel obj, float minPositionX, float maxPositionX)
	{
		int c = obj.children.size();
		for (int i=0; i < c; i++)
		{
			AgentEngineObject child = (AgentEngineObject) obj.children.get(i);
			if (child instanceof GameLevelChunkPanel)
			{
				GameLevelChunkPanel childConvert = (GameLevelChunkPanel) child;
				childConvert.maxPositionX = maxPositionX;
				childConvert.minPositionX = minPositionX;
				
				//recusively enable clipping on all children
				pushMaxPositionToChildren(childConvert, minPositionX, maxPositionX);					
			}
		}
	}
	
	@Override
	protected void disposeInternals()
	{
		_rectDest = null;
		_rectSrc = null;
		bitmapHolder = null;
		_rOptions = null;
	}
	
	@Override
	public String getObjectTypeToString()
	{
		return "GameLevelChunkPanel";
	}
	
	@Override
	public AgentEngineObject cloneObject() throws Exception {
		AgentEngineObject cloned = new GameLevelChunkPanel(this.resources, this.level);
		copyObject(cloned);
		return cloned;
	}
	
	@Override
	protected void mCopyObject(AgentEngineObject copyTo) {
		mCopyObject((GameLevelChunkPanel) copyTo);
	}
	
	protected void mCopyObject(GameLevelChunkPanel copyTo)
	{
		// The rectangles and options are copied into new objects, so the clone does not share
		// scratch state. bitmapHolder and isConfigured are carried over, so the clone can draw
		// with the same cached texture without allocating.
		if (_rectSrc != null) copyTo._rectSrc = new Rect(_rectSrc);
		if (_rectDest != null) copyTo._rectDest = new RectF(_rectDest);
		copyTo.isConfigured = isConfigured;
		copyTo.clipChildren = clipChildren;
		copyTo.minPositionX = minPositionX;
		copyTo.maxPositionX = maxPositionX;
		copyTo._rOptions = new RendererOptions(_rOptions);
		copyTo.isWater = isWater;
		copyTo.bitmapHolder = bitmapHolder;
		copyTo.backgroundFlip = backgroundFlip;
		copyTo.backgroundImage = backgroundImage;
		copyTo.backgroundTileMode = backgroundTileMode;
		copyTo.materialType = materialType;
		copyTo.isCounter = isCounter;
	}
}
