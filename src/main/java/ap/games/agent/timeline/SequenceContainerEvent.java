/*
 * Groups child events and finishes once all of them have finished and been removed from its child
 * collection.
 */
package ap.games.agent.timeline;

import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SequenceContainerEvent extends Event {
	
	public SequenceContainerEvent() { super(EVENT_SEQUENCE_CONTAINER); }
	
	protected void disposeInternals() { }
	
	protected boolean doProcessing() throws GameLevelSpriteFactory.SpriteCacheException,
			EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException,
			GameLevelTimeLine.EventParserException, XmlPullParserException, IOException,
			Exception {
		
		// When processChildrenFirst is false, this check runs before the children do in each tick.
		// The container therefore ends one tick after its last child, or on its first tick if it
		// has no children.
		return getChildren().size() == 0;
	}
}
