/*
 * Timeline event that creates one text effect from its settings, with lifeSpan taken from the
 * inherited Event field. It attaches the effect to the panel named by panelId, or to the level
 * itself when no panel is given, and indexes it. The event never reports finished, and its dispose
 * only drops the reference.
 */
package ap.games.agent.timeline;

import ap.games.agent.AgentConstants;
import ap.games.agent.GameLevel;
import ap.games.agent.GameLevelTextEffect;
import ap.games.engine.EngineObject;

/**
 * Event that creates a text effect.
 *
 */
public class CreateTextEffectEvent extends Event
{
	private GameLevelTextEffect _textEffect = null;
	public String panelId = null;
	public String text = "";
	public int gravity = 0;
	public int color = AgentConstants.colorWhite;
	public int expandRate = 0;
	/**
	 * Pixel coordinates copied straight to the effect's position, with no scaling.
	 */
	public int posX = 0;
	public int posY = 0;
	
	public CreateTextEffectEvent() 
	{
		super( EVENT_CREATETEXTEFFECT );
	}

	@Override
	protected void disposeInternals() 
	{
		// The text effect is left in the level to end on its own lifeSpan.
		_textEffect = null;				// do not destruct
	}

	@Override
	protected boolean doProcessing() throws Exception 
	{
		GameLevel gameLevel = getGameLevel();
		
		// Creation happens only once per event, since the reference is never cleared until
		// dispose.
		if ( _textEffect == null )
		{
			_textEffect = new GameLevelTextEffect( this.getRootTimeLine().resources, getGameLevel() );
			_textEffect.text = text;
			_textEffect.gravity = gravity;
			_textEffect.color = color;
			_textEffect.expandRate = expandRate;
			_textEffect.lifeSpan = lifeSpan;
			
			_textEffect.position.X = posX;
			_textEffect.position.Y = posY;
			
			EngineObject panel;
			
			//
			// default to adding to level if panel is not specified
			if ( panelId == null )
			{
				panel = gameLevel;
			}
			else
			{
				panel = gameLevel.objectIndex.findById( panelId );
			}
			
			// If the panel cannot hold children, the effect is neither attached nor indexed, and
			// since the reference is already set, later passes never try again.
			if ( panel.canHaveChildren )
			{
				panel.children.add( _textEffect );
				gameLevel.objectIndex.add( _textEffect );
			}
		}
		
		// never reports completion
		return false;
	}
}
