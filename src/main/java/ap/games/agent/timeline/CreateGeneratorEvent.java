/*
 * Timeline event that builds a sprite generator once from its public settings and hangs it under
 * the object named by inPanel. On that first pass it checks that the parent can hold children,
 * works out position and size from the parent or the screen, copies the settings across, then adds
 * the generator to the parent's children and to the level's object index. On later passes it
 * reports finished once the generator is destructed, and dispose tears the generator down.
 */
package ap.games.agent.timeline;

import ap.common.Util;
import ap.games.agent.AgentEngineObject;
import ap.games.agent.GameLevel;
import ap.games.agent.GameLevelSpriteGenerator;
import ap.games.engine.video.Renderer;

public class CreateGeneratorEvent extends Event 
{
	/**
	 * Null until the first pass; after that, its presence switches doProcessing to polling for
	 * destruction.
	 */
	private GameLevelSpriteGenerator _generator = null;
	
	// defaults
	public int patternType = 0;
	public int snapDirection = 1;
	public int orientation = 1;
	public int density = 100;
	public int generationDistance = 100;
	public int maxGenerations = 1;
	public int generationMaxAlive = 1;
	public int spriteMaxLifeSpan = 0;
	public long maxGenerationTicks = 5000;				// 5000 ticks worth
	public long ticksBetweenGenerations = 100;			// 100 ticks between
	public long ticksBetweenGenerationsMin = 0;			// minimum set of ticks between
	
	public String spriteName = null;
	public String inPanel = null;
	public boolean spriteBlockExecution = false;
	public boolean subtractTicksBetweenGenerations = true;
	public boolean useAdjustedSize = false;
	public boolean spriteImageFlipX = false;
	public boolean spriteImageFlipY = false;
	public int spriteAttackPower = 0;
	public int spriteAttackInterval = 0;
	public int spriteAttackTime = 0;
	public int spriteAttackRate = 0;
	public int spriteMoveSpeed = 0;
	public float spriteImageRotate = 0;
	/**
	 * -99999 means the generator keeps its own sprite position for this axis; any other value is
	 * copied across.
	 */
	public float spritePosX = -99999;
	public float spritePosY =  -99999;
	public float spritePosZ =  -99999;
	/**
	 * -99999 takes the parent's calculated size and -999999 takes the screen size, so by default
	 * the width follows the screen and the height follows the parent.
	 */
	public float width = -999999;
	public float height = -99999;
	
	// a value of 1 places the generator relative to the parent position
	public float posX = 1;
	/**
	 * Only the value 1 copies the parent's Y; the default 0 leaves the generator's own Y in place.
	 */
	public float posY = 0;
	
	
	public CreateGeneratorEvent() 
	{
		super( EVENT_CREATEGENERATOR );
	}

	@Override
	protected void disposeInternals() 
	{
		if ( _generator != null )
		{
			// The generator is disposed here as well as dropped, unlike the particle emitter
			// events, which leave their objects in the level.
			_generator.dispose();
			_generator = null;
		}
	}

	@Override
	protected boolean doProcessing() throws Exception 
	{
		boolean ret = false;
		GameLevel gameLevel = getGameLevel();
		
		if ( _generator == null )
		{
			AgentEngineObject parent = ( AgentEngineObject ) gameLevel.objectIndex.findById( inPanel );
			
			//
			// must have a valid parent
			if ( parent == null || ( parent != null & ! parent.canHaveChildren ) )
			{
				throw( new Exception( "Must have a valid parent." ) );
			}
			
			_generator = new GameLevelSpriteGenerator( getRootTimeLine().resources, getGameLevel() );
			
			// position is relative to parent position in level
			if ( posX == 1 )
			{
				// The parent's offset position has the level offset subtracted and the result is
				// made positive; for example, calcOffsetPosX 300 with levelOffsetX -100 gives 300
				// + 100 = 400.
				_generator.position.X = Math.abs( ( parent.position.calcOffsetPosX() + ( parent.level.levelOffsetX * -1 ) ) );
			}
			
			if ( posY == 1 )
			{
				_generator.position.Y = Math.abs( ( parent.position.calcOffsetPosY() + ( parent.level.levelOffsetY * -1 ) ) );
			}
			
			float w = 0;
			if ( width == -99999 )
			{
				w = parent.dimensions.getCalcWidth();
			}
			else if ( width == -999999 )
			{
				w = Renderer.screensizeX;
			}
			else
			{
				w = width;
			}

			float h = 0;
			if ( height == -99999 )
			{
				h = parent.dimensions.getCalcHeight();
			}
			else if ( height == -999999 )
			{
				h = Renderer.screensizeY;
			}
			else
			{
				h = height;
			}
			
			_generator.dimensions.set( w, h, 0 );
			_generator.density = density;
			_generator.generationDistance = generationDistance;
			_generator.generationMaxAlive = generationMaxAlive;
			_generator.orientation = orientation;
			_generator.maxGenerations = maxGenerations;
			_generator.maxGenerationTicks = maxGenerationTicks;
			_generator.patternType = patternType;
			_generator.snapDirection = snapDirection;
			_generator.spriteMaxLifeSpan = spriteMaxLifeSpan;
			_generator.spriteBlockExecution = spriteBlockExecution;
			_generator.spriteName = spriteName;
			_generator.spriteImageFlipX = spriteImageFlipX;
			_generator.spriteImageFlipY = spriteImageFlipY;
			
			// A negative speed asks for a random speed, for example -7 passes 7 to Util.getRandom,
			// while 0 leaves the generator's own speed.
			if ( spriteMoveSpeed < 0 )
			{
				_generator.spriteMoveSpeed = Util.getRandom( Math.abs( spriteMoveSpeed ) );
			}
			else if ( spriteMoveSpeed > 0 )
			{
				_generator.spriteMoveSpeed = spriteMoveSpeed;
			}
			
			_generator.ticksBetweenGenerations = ticksBetweenGenerations;
			_generator.ticksBetweenGenerationsMin = ticksBetweenGenerationsMin;
			_generator.subtractTicksBetweenGenerations = subtractTicksBetweenGenerations;
			_generator.inPanel = inPanel;
			_generator.spriteImageRotate = spriteImageRotate;
			
			// Attack settings are copied only when positive, so the default of 0 keeps the
			// generator's own values.
			if ( spriteAttackPower > 0 )
			{
				_generator.spriteAttackPower = spriteAttackPower;
			}
			
			if ( spriteAttackInterval > 0 )
			{
				_generator.spriteAttackInterval = spriteAttackInterval;
			}
			
			if ( spriteAttackRate > 0 )
			{
				_generator.spriteAttackRate = spriteAttackRate;
			}
			
			if ( spriteAttackTime > 0 )
			{
				_generator.spriteAttackTime = spriteAttackTime;
			}
			
			if ( spritePosX != -99999 )
			{
				_generator.spritePosX = spritePosX;
			}

			if ( spritePosY != -99999 )
			{
				_generator.spritePosY = spritePosY;
			}

			if ( spritePosZ != -99999 )
			{
				_generator.spritePosZ = spritePosZ;
			}
			
			// add into level object index and tree
			parent.children.add( _generator );
			gameLevel.objectIndex.add( _generator );
		}
		else if ( _generator.isDestructed() )
		{
			// event is finished
			ret = true;
		}
		
		return ret;
	}
}
