package ap.games.agent.timeline;

import ap.games.agent.AgentEngineObject;
import ap.games.agent.GameLevel;
import ap.games.agent.GameLevelPrefab;

/**
 * Event that creates a new prefab.
 * 
 */
public class CreatePrefabEvent extends Event
{
	private GameLevelPrefab _levelPrefab = null;
	
	public String resourceId = null;
	public String panelId = null;
	public String objectId = null;
	/**
	 * -100000000 marks a position axis as unset, so the prefab keeps its current value.
	 */
	public float posX = -100000000;
	public float posY = -100000000;
	public float posZ = -100000000;
	public boolean holdOnToPrefab = false;

	public CreatePrefabEvent() 
	{
		super( EVENT_CREATEPREFAB );
	}

	@Override
	protected void disposeInternals() 
	{
		try
		{
			// Only a held prefab is destructed on dispose. Errors are printed rather than thrown,
			// so dispose always completes.
			if ( holdOnToPrefab && _levelPrefab != null )
			{
				_levelPrefab.initDestruct();
				_levelPrefab = null;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	protected boolean doProcessing() throws Exception 
	{
		boolean ret = false;
			
		GameLevel gameLevel = getGameLevel();
		
		if ( _levelPrefab == null )
		{
			// Takes a prefab from the pool for resourceId instead of constructing one.
			_levelPrefab = gameLevel.prefabPoolCache.getPool( resourceId ).unlockPrefab();
			
			_levelPrefab.setId( objectId );
			
			if ( posX != -100000000 )
			{
				_levelPrefab.position.X = posX;
			}
			
			if ( posY != -100000000 )
			{
				_levelPrefab.position.Y = posY;
			}
			
			if ( posZ != -100000000 )
			{
				_levelPrefab.position.Z = posZ;
			}
			
			//
			// attach to the given panel and index it
			//
			if ( panelId != null )
			{
				AgentEngineObject panel = ( AgentEngineObject ) getGameLevel().objectIndex.findById( panelId );
				
				// If the panel cannot have children, the prefab is neither attached nor indexed.
				if ( panel.canHaveChildren )
				{
					panel.children.add( _levelPrefab );
					gameLevel.objectIndex.add( _levelPrefab );
				}
			}
		}
		else
		{ 
			// Holding: finish once the prefab is detached or destructed. Not holding: finish on
			// the pass after creation.
			if ( holdOnToPrefab && _levelPrefab.parent == null )
			{
				// once prefab is detached, our event is finished
				ret = true;
			}
			else if ( holdOnToPrefab && _levelPrefab.isDestructed )
			{
				// or, the prefab is finished
				ret = true;
			}
			else if ( ! holdOnToPrefab )
			{
				// or, not holding on to prefab; means it is our job to create, not hold on, and finish
				ret = true;
			}
		}
		
		return ret;
	}
}
