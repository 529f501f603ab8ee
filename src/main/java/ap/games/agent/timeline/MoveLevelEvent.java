/*
 * Scrolls the game level along X at a constant moveSpeed per second until maxDistanceTravel or
 * lifeSpan is reached.
 */
package ap.games.agent.timeline;

import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;

public class MoveLevelEvent extends Event {
	
	public int moveSpeed = 0;
	public int moveDirection = 0;//positive for left, negative for right
	public float maxDistanceTravel = 0;
	public float moveToPosition = -1000000000;
	
	private float _distanceTraveled = 0;
	private long _durationTraveled = 0;
	private float _distancePerMillis = 0;
	private boolean _isConfigured = false;
	
	public MoveLevelEvent() {
		super(EVENT_MOVELEVEL);
	}
	
	public float getDistanceTraveled() {
		return _distanceTraveled;
	}
	
	protected void disposeInternals() {}
	
	protected boolean doProcessing() throws GameLevelSpriteFactory.SpriteCacheException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException, GameLevelTimeLine.EventParserException {
		
		maybeDoConfigure();
		
		long ticks = getMillisSinceLastTick();
		// Example: moveSpeed 300 over a 16 ms tick gives 0.3 * 16 = 4.8 units. The level's X then
		// drops by 4.8 for moveDirection 1 and rises by 4.8 for -1.
		float distance = _distancePerMillis * ticks;
		boolean terminateThis = false;
		
		_distanceTraveled += distance;
		_durationTraveled += ticks;
		
		getGameLevel().position.X -= distance * moveDirection;
		
		
		// With the default maxDistanceTravel of 0 this condition holds on the first tick, so the
		// event ends after one step.
		if(_distanceTraveled >= maxDistanceTravel || (lifeSpan > 0 && _durationTraveled >= lifeSpan))
			terminateThis = true;
		
		return terminateThis;
	}
	
	private void maybeDoConfigure() {
		if(!_isConfigured)
		{
			_isConfigured = true;
			
			// Computed only once, so changing moveSpeed after the first tick has no effect.
			_distancePerMillis = (moveSpeed / 1000f);
		}
	}
}
