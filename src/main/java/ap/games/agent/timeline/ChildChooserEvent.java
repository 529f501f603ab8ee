/*
 * Timeline event that lets its children run and finishes as soon as one of them is gone, or at
 * once when it has no children. On its first pass it records how many children it started with,
 * and every pass after that compares the live count with that figure.
 */
package ap.games.agent.timeline;

import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ChildChooserEvent extends Event 
{
	private boolean _initialized = false;
	/**
	 * Child count seen on the first processing pass; it is never refreshed, so children added
	 * later do not move the threshold.
	 */
	private int _origNumChildren = 0;
	
	public ChildChooserEvent()
	{
		super( EVENT_CHILD_CHOOSER );
		processChildrenFirst = false;				// don't process children first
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
		if ( ! _initialized )
		{
			_initialized = true;
			// For example, with 3 children at start, the event reports finished on the first pass
			// that sees 2 or fewer.
			_origNumChildren = getChildren().size();
		}
		
		// finished once there are no children or any child has been removed
		return( getChildren().size() == 0 || getChildren().size() < _origNumChildren );
	}

}
