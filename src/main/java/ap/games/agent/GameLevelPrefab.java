/*
 * A level object that serves as a reusable template instance: it has no update, drawing or
 * resources of its own and carries children copied from its source on clone. When destroyed it
 * goes back to its pool if it has one, and is disposed otherwise.
 */
package ap.games.agent;

import android.content.res.Resources;

import ap.games.engine.GameContextException;
import ap.games.engine.Message;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class GameLevelPrefab extends AgentEngineObject
{
	public final String prefabName;
	public boolean isPooled = true;
	public GameLevelPrefabPoolCache.LevelPrefabPool prefabPool = null;
	public boolean isDestructed = false;
	
	public GameLevelPrefab(String prefabName, Resources resources, GameLevel level)
	{
		super(resources, level, true, true);
		this.prefabName = prefabName;
	}
	
	/**
	 * With a pool, uptime is reset and the prefab is marked destructed before being handed to
	 * returnToPool; without a pool it is disposed.
	 */
	public void initDestruct() throws Exception
	{
		if(this.prefabPool != null)
		{
			//Reset any monitored values.
			this.uptime = 0;
			
			isDestructed = true;
			this.prefabPool.returnToPool(this);
		}
		else
		{
			this.dispose();
		}
	}
	
	@Override
	protected void mAllocResources(Resources res) throws Exception {	}
	
	@Override
	protected void mDeallocResources() { }
	
	@Override
	protected void processNextInstruction(long millisSinceLastTick) throws GameContextException { }
	
	@Override
	protected void renderObject(Renderer renderer) throws RendererException { }
	
	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}
	
	@Override
	public AgentEngineObject cloneObject() throws Exception
	{
		//Allocate a new object.
		GameLevelPrefab prefab = new GameLevelPrefab(this.prefabName, resources, level);
		
		this.copyObject(prefab);
		
		//Return the cloned object.
		return prefab;
	}
	
	@Override
	protected void mCopyObject(AgentEngineObject copyTo) throws Exception
	{
		mCopyObject((GameLevelPrefab)copyTo);
	}
	
	/**
	 * Only the children are copied here, so a clone starts with isPooled true, no pool and
	 * isDestructed false, whatever the source holds.
	 */
	protected void mCopyObject(GameLevelPrefab copyTo) throws Exception
	{
	  	AgentEngineObject.copyChildren(copyTo.children, this.children, true, true);
	}
}
