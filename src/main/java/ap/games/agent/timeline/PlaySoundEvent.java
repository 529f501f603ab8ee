/*
 * Starts a sound through the game context's sound buffer with the given resource id and loop
 * count, then finishes.
 */
package ap.games.agent.timeline;

import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class PlaySoundEvent extends Event {
	
	public int resourceId = 0;
	public int loopCount = 0;

	public PlaySoundEvent() {
		super(EVENT_PLAYSOUND);
	}

	@Override
	protected void disposeInternals() {}
	
	@Override
	protected boolean doProcessing() throws GameLevelSpriteFactory.SpriteCacheException,
			EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException,
			GameLevelTimeLine.EventParserException, XmlPullParserException, IOException,
			Exception {
		
		getGameContext().soundBuffer.start(resourceId, loopCount);
		
		// Returning true on the first tick means the sound starts once, and the owning collection
		// then disposes the event.
		return true;
	}

	
}
