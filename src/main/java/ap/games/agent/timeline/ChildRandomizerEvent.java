/*
 * Timeline event that shuffles the order of its children once, on its first pass, and then stays
 * active until every child has been removed from it. The flag ensures that later passes never
 * shuffle the list again.
 */
package ap.games.agent.timeline;

import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;

import java.io.IOException;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParserException;

public class ChildRandomizerEvent extends Event 
{
	/**
	 * Set after the first attempt, even when there was nothing to shuffle, so the order is fixed
	 * from then on.
	 */
	private boolean _isShuffled = false;
	
	public ChildRandomizerEvent()
	{
		super( EVENT_CHILD_RANDOMIZER );
	}

	
	@Override
	protected void disposeInternals() 
	{
		
	}

	@Override
	protected boolean doProcessing() throws GameLevelSpriteFactory.SpriteCacheException,
			EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException,
			GameLevelTimeLine.EventParserException, XmlPullParserException, IOException,
			Exception 
	{
		// randomize children
		maybeShuffleChildren();
		
		return( getChildren().size() == 0 );
	}

	private void maybeShuffleChildren() throws EventCollection.EventCollectionException 
	{
		if ( ! _isShuffled )
		{
			if ( getChildren().size() > 1 )
			{
				// The backing list is shuffled in place, so whatever walks the children afterwards
				// sees the new random order.
				Collections.shuffle( getChildren()._list );
			}
			
			_isShuffled = true;
		}
	}
}
