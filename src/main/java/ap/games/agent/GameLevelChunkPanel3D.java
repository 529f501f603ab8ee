/*
 * Draws a texture warped onto a four-corner quad. Each corner is projected with
 * calcParallaxScrollPosition using its own depth, around the centre of the screen. mAllocResources
 * decodes the bitmap, caches it if it is absent, and fills width and height when they are 0.
 * renderObject fills _src with the full texture rectangle and _dst with the projected corners,
 * then hands both to drawBitmapQuad. renderWireframe outlines the _dst left over from the last
 * render. Cloning is not supported.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;

import ap.games.engine.EngineObject;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;
import ap.games.engine.video.BitmapFactory;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class GameLevelChunkPanel3D 
	extends AgentEngineObject {

	/**
	 * Each array holds four interleaved x,y corner pairs. renderObject writes _dst and
	 * renderWireframe reads it, so the wireframe shows the last rendered frame.
	 */
	private float[] _dst = new float[8];
	private float[] _src = new float[8];
	
	/**
	 * Corner i is read from index i of all three arrays. Corners pair in order with _src: (0,0),
	 * (w,0), (w,h), (0,h).
	 */
	public float[] verticesX = new float[4];
	public float[] verticesY = new float[4];
	public float[] verticesZ = new float[4];
	
	public int backgroundImage = 0;
	//0 tiles the texture, anything else stretches it
	public int backgroundTileMode = GameLevelChunkPanel.TILEMODE_STRETCH;
	
	public GameLevelChunkPanel3D(Resources res, GameLevel lvl) {
		super(res, lvl, false, true);
	}

	@Override
	protected void mAllocResources(Resources res) throws Exception {
		
		if (backgroundImage > 0)
		{
			// The bitmap is decoded before the cache check so its size is available either way.
			Bitmap b = BitmapFactory.getBitmap(resources, backgroundImage);
			if (!getGameContext().textures.contains(backgroundImage))
				getGameContext().textures.put(b, backgroundImage, false);
			
			//set calc width if not set
			if (this.dimensions.width == 0) this.dimensions.width = b.getWidth();
			if (this.dimensions.height == 0) this.dimensions.height = b.getHeight();
		}
	}

	@Override
	protected void mDeallocResources() {
		
		// A RendererException from the removal is swallowed, so deallocation never throws.
		if (getGameContext().textures.contains(backgroundImage)) {
			try {
				getGameContext().textures.remove(backgroundImage);
			}
			catch (RendererException e) {
			}
		}
	}

	@Override
	protected void processNextInstruction(long msSinceLast) throws GameContextException {}
	
	@Override
	protected void renderObject(Renderer renderer) throws RendererException {
		
		float offsetX = this.position.calcOffsetPosX();
		float offsetY = this.position.calcOffsetPosY(); 
		
		// Half the screen size is passed as the point that parallax projection is measured from.
		float difX = Renderer.screensizeX / 2.0F;
		float difY = Renderer.screensizeY / 2.0F;
		
		_src[0] = 0;
		_src[1] = 0;
		_src[2] = this.dimensions.width;
		_src[3] = 0;
		_src[4] = this.dimensions.width;
		_src[5] = this.dimensions.height;
		_src[6] = 0;
		_src[7] = this.dimensions.height;
		
		// Each corner is made absolute by adding the offset, projected at its own depth, then made
		// relative again, because drawBitmapQuad takes the offset separately.
		_dst[0] = calcParallaxScrollPosition(verticesX[0] + offsetX,verticesZ[0], difX) - offsetX; 
		_dst[1] = calcParallaxScrollPosition(verticesY[0] + offsetY,verticesZ[0], difY) - offsetY;
		_dst[2] = calcParallaxScrollPosition(verticesX[1] + offsetX,verticesZ[1], difX) - offsetX;
		_dst[3] = calcParallaxScrollPosition(verticesY[1] + offsetY,verticesZ[1], difY) - offsetY;
		_dst[4] = calcParallaxScrollPosition(verticesX[2] + offsetX,verticesZ[2], difX) - offsetX;
		_dst[5] = calcParallaxScrollPosition(verticesY[2] + offsetY,verticesZ[2], difY) - offsetY;
		_dst[6] = calcParallaxScrollPosition(verticesX[3] + offsetX,verticesZ[3], difX) - offsetX;
		_dst[7] = calcParallaxScrollPosition(verticesY[3] + offsetY,verticesZ[3], difY) - offsetY;
		
		renderer.drawBitmapQuad(backgroundImage, offsetX,offsetY, _src,_dst, this.backgroundTileMode == GameLevelChunkPanel.TILEMODE_TILE ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP);
	}
	
	@Override
	protected void renderWireframe(Renderer renderer) throws RendererException {
		
		float offsetX = this.position.calcOffsetPosX();
		float offsetY = this.position.calcOffsetPosY(); 
		
		// Sets the renderer's shared colour, which every following drawLine uses.
		renderer.color = AgentConstants.colorGreenLighter;
		
		// The four edges close the loop from corner 0 to 1 to 2 to 3 and back to 0.
		renderer.drawLine(_dst[0] + offsetX, _dst[1] + offsetY, _dst[2] + offsetX , _dst[3] + offsetY);
		renderer.drawLine(_dst[2] + offsetX, _dst[3] + offsetY, _dst[4] + offsetX , _dst[5] + offsetY);
		renderer.drawLine(_dst[4] + offsetX, _dst[5] + offsetY, _dst[6] + offsetX , _dst[7] + offsetY);
		renderer.drawLine(_dst[6] + offsetX, _dst[7] + offsetY, _dst[0] + offsetX , _dst[1] + offsetY);
	}
	
	@Override
	protected boolean recieveMessage(Message msg) {
		return false;
	}
	
	@Override
	public AgentEngineObject cloneObject() throws Exception {
		throw new EngineObject.NotSupportedException("Not implemented.");
	}
	
	@Override
	protected void mCopyObject(AgentEngineObject copyTo) {}
	
}
