package ap.games.agent;

import android.content.res.Resources;

import ap.games.engine.GameContextException;
import ap.games.engine.Message;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * Container chunk that gates its children's update and render by its horizontal screen position.
 * It draws nothing itself.
 */
public class GameLevelChunk extends AgentEngineObject {

	private boolean _updated = false;
	
	public GameLevelChunk(Resources res, GameLevel lvl) {
		super(res, lvl, true, true);
	}
	
	@Override
	public void handleUpdate(long msSinceTick) throws GameContextException
	{
		//skip updates while the chunk is off-screen to the right
		if (position.calcOffsetPosX() > Renderer.screensizeX) return;
		//update chunk height to screen height
		else if (!_updated)
		{
			// Height is taken from the screen once, the first time the chunk is updated on screen.
			// A later change to Renderer.screensizeY is not picked up, because _updated stays
			// true.
			dimensions.set(dimensions.getCalcWidth(), Renderer.screensizeY, 0);
			_updated = true;
		}
		
		bubbleEvents = true;
		isSolid = false;
		
		super.handleUpdate(msSinceTick);
	}
	
	@Override
	public void render(Renderer renderer) throws RendererException
	{
		float currentX = position.calcOffsetPosX();
		// Pre-allocation band just past the right edge. With screensizeX 800, children are loaded
		// asynchronously while x is in (800, 1000].
		if (currentX > Renderer.screensizeX && currentX <= Renderer.screensizeX * 1.25)
		{
			//allocate resources of objects when within a quarter screen width
			//adds a bit to make sure that objects are allocated if velocity is high enough
			try 
			{
				allocResourcesAsync();
			}
			catch (Exception e)
			{
				getGameContext().activity.onGameContextError(e, true);
			}
		}
		else if (currentX > Renderer.screensizeX)
		{	//ignore
		}
		else if (currentX + dimensions.getCalcWidth() < 0)
		{
			//scrolled past, release resources
			deallocResources();
		}
		else
		{	
			try 
			{
				//allocate resources of visible objects
				allocResources(resources);
				//render
				super.render(renderer);
			} 
			catch (Exception e)
			{
				getGameContext().activity.onGameContextError(e, true);
			}
		}
	}

	//this method should have no content
	@Override
	public void renderObject(Renderer renderer) throws RendererException {}

	@Override
	protected void mAllocResources(Resources res) throws Exception {}

	@Override
	protected void mDeallocResources() {}
	
	@Override
	protected void processNextInstruction(long msSinceLast) throws GameContextException {}
	
	@Override
	protected boolean recieveMessage(Message msg) {
		return false;
	}

	@Override
	public AgentEngineObject cloneObject() throws Exception {
		AgentEngineObject cloned = new GameLevelChunk(this.resources, this.level);
		copyObject(cloned);
		return cloned;
	}

	@Override
	protected void mCopyObject(AgentEngineObject copyTo) {
		mCopyObject((GameLevelChunk) copyTo);
	}
	
	private void mCopyObject(GameLevelChunk copyTo) {}
}
