/*
 * Timeline event that takes a sprite from the level's sprite factory, pairs it with the hit map
 * cached under the same resourceId, and overrides only the settings whose values differ from their
 * sentinels. After syncing the sprite with this event, it attaches the sprite to the panel named
 * by panelId and adds it to the object index, but only if that panel can have children. The first
 * pass always reports not finished. When holdOnToSprite is set, later passes finish once the
 * sprite is detached or destructed, and dispose destructs a sprite still held; otherwise the
 * second pass finishes at once.
 */
package ap.games.agent.timeline;

import ap.games.agent.AgentEngineObject;
import ap.games.agent.GameLevel;
import ap.games.agent.GameLevelSprite;

/**
 * Event that creates a new sprite.
 * 
 */
public class CreateSpriteEvent extends Event
{
	/**
	 * Null until the first pass; once set, doProcessing only checks whether the event is finished.
	 */
	private GameLevelSprite _levelSprite = null;
	
	public String panelId = null;
	public String spriteBlockExecutionDuringStates = null;
	public String spriteMoveBlockStateLeft;
	public String spriteMoveBlockStateLeftEnd;
	public String spriteMoveBlockStateRight;
	public String spriteMoveBlockStateRightEnd;
	public String resourceId = null;
	/**
	 * -999999 on any axis keeps the position the factory gave the sprite.
	 */
	public float posX = -999999;
	public float posY = -999999;
	public float posZ = -999999;
	public int spriteAttackPower = 0;
	public int spriteAttackInterval = 0;
	public int spriteAttackTime = 0;
	public int spriteAttackRate = 0;
	
	/**
	 * -10 keeps the sprite's own move direction; any other value, including 0 or a negative, is
	 * applied.
	 */
	public int spriteMoveDirection = -10;
	public int spriteProgressBarYOffset = 0;
	public boolean spriteImageFlip = false;
	
	/**
	 * When true, the event stays active for the whole life of the sprite and owns its teardown.
	 */
	public boolean holdOnToSprite = true;

	public CreateSpriteEvent() 
	{
		super( EVENT_CREATESPRITE );
	}

	@Override
	protected void disposeInternals() 
	{
		try
		{
			// Only a held sprite is destructed, so a sprite released with holdOnToSprite false
			// outlives the event.
			if ( holdOnToSprite && _levelSprite != null )
			{
				_levelSprite.initDestruct();
				_levelSprite = null;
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
		
		if ( _levelSprite == null )
		{
			_levelSprite = gameLevel.spriteFactory.get( resourceId );

			// The hit map comes from hitMapCache under the same resourceId as the sprite image.
			_levelSprite.hitMap = gameLevel.hitMapCache.get( resourceId );
			
			if ( posX != -999999 )
			{
				_levelSprite.position.X = posX;
			}
			
			if ( posY != -999999 )
			{
				_levelSprite.position.Y = posY;
			}
			
			if ( posZ != -999999 )
			{
				_levelSprite.position.Z = posZ;
			}
			
			// Attack and progress bar values are applied only when positive, so 0 means the sprite
			// keeps its own setting.
			if ( spriteAttackPower > 0 )
			{
				_levelSprite.attackPower = spriteAttackPower;
			}
			
			if ( spriteAttackInterval > 0 )
			{
				_levelSprite.attackInterval = spriteAttackInterval;
			}
			
			if ( spriteAttackRate > 0 )
			{
				_levelSprite.attackRate = spriteAttackRate;
			}
			
			if ( spriteAttackTime > 0 )
			{
				_levelSprite.attackTime = spriteAttackTime;
			}
			
			if ( spriteBlockExecutionDuringStates != null )
			{
				_levelSprite.setBlockedExecutionStates( spriteBlockExecutionDuringStates );
			}
			
			if ( spriteMoveDirection != -10 )
			{
				_levelSprite.moveDirection = spriteMoveDirection;
			}
			
			if ( spriteProgressBarYOffset > 0 )
			{
				_levelSprite.progressBarYOffset = spriteProgressBarYOffset;
			}
			
			// Copied on every pass that creates a sprite, so the default of false clears any flip
			// the factory sprite had.
			_levelSprite.imageFlipX = spriteImageFlip;
			
			if ( spriteMoveBlockStateLeft != null )
			{
				_levelSprite.setMoveBlockedStateLeft( spriteMoveBlockStateLeft );
			}
			
			if ( spriteMoveBlockStateLeftEnd != null )
			{
				_levelSprite.setMoveBlockedStateLeftEnd( spriteMoveBlockStateLeftEnd );
			}
			
			if ( spriteMoveBlockStateRight != null )
			{
				_levelSprite.setMoveBlockedStateRight( spriteMoveBlockStateRight );
			}
			
			if ( spriteMoveBlockStateRightEnd != null )
			{
				_levelSprite.setMoveBlockedStateRightEnd( spriteMoveBlockStateRightEnd );
			}
			
			// lifeSpan is inherited from Event; 0 or less leaves the sprite's maxLifespan
			// unchanged.
			if ( lifeSpan > 0 )
			{
				_levelSprite.maxLifespan = lifeSpan;
			}
			
			// Called after every override above has been applied to the sprite.
			_levelSprite.syncEvent( this );
			
			//
			// attach to the given panel and index it
			//
			if ( panelId != null )
			{
				AgentEngineObject panel = ( AgentEngineObject ) getGameLevel().objectIndex.findById( panelId );
				
				if ( panel.canHaveChildren )
				{
					panel.children.add( _levelSprite );
					gameLevel.objectIndex.add( _levelSprite );
				}
			}
		}
		else
		{ 
			// A detached sprite and a destructed sprite each finish a held event.
			if ( holdOnToSprite && _levelSprite.parent == null )
			{
				// once sprite is detached, our event is finished
				ret = true;
			}
			else if ( holdOnToSprite && _levelSprite.isDestructed )
			{
				// or, a sprite is finished
				ret = true;
			}
			else if ( ! holdOnToSprite )
			{
				// or, not holding on to sprite; means it is our job to create, not hold on, and finish
				ret = true;
			}
		}
		
		return ret;
	}
}
