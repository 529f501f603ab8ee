package ap.games.agent;

import android.content.res.Resources;

import ap.common.Util;
import ap.games.agent.timeline.Event;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * This class provides a way to generate more complex sprite patterns,
 * configured by such settings as "density" and "snapDirection".
 */
public class GameLevelSpriteGenerator extends AgentEngineObject
{
	/**
	 * Use a psuedo-random pattern for sprite generation.
	 */
	public static final int PATTERN_RANDOM = 0;

	/**
	 * Use XWave pattern for sprite generation.
	 */
	public static final int PATTERN_WAVE = 1;

	/**
	 * Use FullHouse pattern for sprite generation.
	 */
	public static final int PATTERN_FULLHOUSE = 2;

	/**
	 * Use Mirror pattern for sprite generation.
	 */
	public static final int PATTERN_MIRROR = 3;

	/**
	 * Use EvensOdds pattern for sprite generation.
	 */
	public static final int PATTERN_EVENS_ODDS = 4;

	/**
	 * Use ReleaseAtOrigin pattern for sprite generation.
	 */
	public static final int PATTERN_RELEASE_AT_ORIGIN = 5;

	/**
	 * Used to signal sprite position is relative.
	 */
	public static final float POSITION_RELATIVE = 0f;

	/**
	 * Used to signal sprite position is absolute.
	 */
	public static final float POSITION_ABSOLUTE = 1f;

	/**
	 * The size is whatever the parent size is.
	 */
	public static final float SIZE_FILL_PARENT= -99999f;

	/**
	 * The size is the screen size.
	 */
	public static final float SIZE_FILL_SCREEN = -999999f;

	/**
	 * To align the position being set to the center.
	 */
	public static final int SNAP_CENTER = 0;

	/**
	 * To align the position being set to the left.
	 */
	public static final int SNAP_LEFT = 1;

	/**
	 * To align the position being set to the right.
	 */
	public static final int SNAP_RIGHT = -1;

	/**
	 * To align the position being displayed vertically.
	 */
	public static final int ORIENTATION_VERTICAL = 2;

	/**
	 * To align the position being displayed horizontally.
	 */
	public static final int ORIENTATION_HORIZONTAL = 1;

	/**
	 * Whether or not this object has been properly configured yet.
	 */
	private boolean _isConfigured = false;

	/**
	 * Whether or not this object is being destroyed or has been destroyed.
	 */
	private boolean _isDestructed = false;

	/**
	 * Whether or not the object is finished.
	 */
	private boolean _isFinished = false;

	/**
	 * How many objects have been generated from this generator.
	 */
	private int _generatedSprites = 0;

	/**
	 * The number of ticks since last generation.
	 */
	private long _ticksSinceLastGeneration = 0;

	/**
	 * To identify agent that created this object.
	 */
	private Event _parentEvent = null;

	/**
	 * This indicates if ticksBetweenGenerations is decremented
	 * from the calculated maxlifespan.
	 */
	public boolean subtractTicksBetweenGenerations = true;

	/**
	 * Type of pattern to use for generating objects.
	 */
	public int patternType = PATTERN_RANDOM;

	/**
	 * The density of how objects are generated, on scale of 0-100.
	 */
	public int density = 100;

	/**
	 * The max distance between objects when generatinging objects,
	 * on scale of 0-100.
	 */
	public int generationDistance = 100;

	/**
	 * Where to put a new sprite in relation to previous sprite
	 * when generating.
	 */
	public int snapDirection = SNAP_LEFT;

	/**
	 * Maximum number of generations to produce for this object.
	 */
	public int maxGenerations = 1;

	/**
	 * The maximum number of generated objects allowed to be
	 * alive at any given time for this particular generator.
	 * Once the current number of objects reaches this value, it
	 * will pause generation of new objects until the previous
	 * objects are no longer alive.
	 */
	public int generationMaxAlive = 3;

	/**
	 * The maximum number of ticks generated objects can be alive.
	 */
	public int spriteMaxLifeSpan = 1000;

	/**
	 * The maximum number of ticks this generator will continue to
	 * generate objects.
	 */
	public long maxGenerationTicks = 5000;

	/**
	 * The number of ticks to wait between allowed generations.
	 * Can be a positive number, meaning all ticks are filled,
	 * Can also be a negative number, meaning use the variable
	 * in randomized range below.
	 */
	public long ticksBetweenGenerations = 100;

	/**
	 * When positive, the lower bound of the ticks between
	 * generations, including any randomized value.
	 */
	public long ticksBetweenGenerationsMin = 0L;

	/**
	 * The orientation of how the positioning is calculated.
	 */
	public int orientation = ORIENTATION_HORIZONTAL;

	/**
	 * For setting the spriteAttackPower during any concrete init.
	 */
	public int spriteAttackPower = 0;

	/**
	 * For setting the spriteAttackInterval during any concrete init.
	 */
	public int spriteAttackInterval = 0;

	/**
	 * For setting the spriteAttackTime during any concrete init.
	 */
	public int spriteAttackTime = 0;

	/**
	 * For setting the spriteAttackRate during any concrete init.
	 */
	public int spriteAttackRate = 0;

	/**
	 * For setting the spriteMoveSpeed during any concrete init.
	 */
	public int spriteMoveSpeed = 0;

	/**
	 * For setting the spriteImageRotate during any concrete init.
	 */
	public float spriteImageRotate = 0f;

	/**
	 * An offset added to the posX of the sprite, unless it is
	 * SIZE_FILL_PARENT.
	 */
	public float spritePosX = SIZE_FILL_PARENT;

	/**
	 * An offset added to the posY of the sprite, unless it is
	 * SIZE_FILL_PARENT.
	 */
	public float spritePosY = SIZE_FILL_PARENT;

	/**
	 * An offset added to the posZ of the sprite, unless it is
	 * SIZE_FILL_PARENT.
	 */
	public float spritePosZ = SIZE_FILL_PARENT;

	/**
	 * For setting the spriteImageFlipx during any concrete init.
	 */
	public boolean spriteImageFlipX = false;

	/**
	 * For setting the spriteImageFlipy during any concrete init.
	 */
	public boolean spriteImageFlipY = false;

	/**
	 * For setting the "useAdjustedSize" during any concrete init.
	 */
	public boolean useAdjustedSize = false;

	/**
	 * To set the panel during any concrete init.
	 */
	public String inPanel = null;

	/**
	 * The type of sprite to produce when generating sprites.
	 */
	public String spriteName = null;

	/**
	 * This indicates that the sprites generated have their
	 * blocking actions blocking their executing actions when
	 * set to true.
	 */
	public boolean spriteBlockExecution = false;

	/**
	 * The randomlized form of the ticks between generations.
	 * The minimum (ticksBetweenGenerationsMin) isn't considered here,
	 * because it is applied each time ticks between generation is
	 * requested.
	 */
	private long _ticksBetweenGenerations = 0L;




	/**
	 * Creates a new sprite generator for the level.
	 * @param resources Android resources object.
	 * @param level The level this generator is for.
	 * @throws EngineObjectCollection.HierarchyCollectionException If there
	 * is an issue setting up the collection of attributes for this object.
	 */
	public GameLevelSpriteGenerator(Resources resources, GameLevel level)
	throws EngineObjectCollection.HierarchyCollectionException
	{
		super(resources, level, true, true);

		// The generator draws nothing itself (renderObject is empty) and only parents the sprites
		// it generates, so it is kept out of parallax and is never solid.
		noParallaxEffect = true;
		isSolid = false;
		super.bubbleEvents = true;
	}

	/**
	 * Gets the ticks between generations.
	 * @return Ticks between generation.
	 */
	public long getTicksBetweenGenerations()
	{
		// A negative setting means a random interval up to its absolute value. The first call
		// draws a value and caches it in _ticksBetweenGenerations, and later calls reuse it until
		// processNextInstruction clears it after a generation attempt. A draw of 0 is not cached,
		// so that call returns the negative setting itself (unless the minimum applies) and the
		// next call draws again.
		long ret = ticksBetweenGenerations;

		if (ticksBetweenGenerations < 0 && _ticksBetweenGenerations == 0L)
		{
			_ticksBetweenGenerations = Util.getRandom(
				(int)Math.abs(ticksBetweenGenerations));
		}


		if (_ticksBetweenGenerations > 0L) { ret = _ticksBetweenGenerations; }

		// The minimum applies to fixed and random intervals alike; e.g. an interval of 30 with a
		// minimum of 50 gives 50.
		if (ticksBetweenGenerationsMin > 0L)
		{
			ret = Math.max(ret, ticksBetweenGenerationsMin);
		}

		return ret;
	}

	/**
	 * Performs any configuration needed by this object that must wait until
	 * the object is seated into the game tree.
	 */
	private void doConfiguration()
	{
		// Runs once, on the first update. Moving the timestamp back by one interval makes the wait
		// check pass at uptime 0: with interval 100 it becomes -100, and 0 >= -100 + 100. A random
		// interval drawn here stays cached, so the check on the same tick sees the same value.
		if (!_isConfigured)
		{
			_isConfigured = true;

			// Allows sprite to generate on first update.
			_ticksSinceLastGeneration -= getTicksBetweenGenerations();
		}
	}

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject
	 *   #processNextInstruction(long)
	 */
	@Override
	protected void processNextInstruction(long millisSinceLastTick)
	throws GameContextException
	{
		boolean ret = false;

		// Reset on every tick, so values set elsewhere last at most until the next update.
		isSolid = false;
		super.bubbleEvents = true;

		if (!isDestructed())
		{
			doConfiguration();

			try
			{
				// Reaching maxGenerations finishes the generator even if no pattern runs; with
				// maxGenerations 0 it finishes on the first update without generating.
				ret = _generatedSprites >= maxGenerations;

				// Generation pauses while generationMaxAlive children exist and resumes once the
				// child count drops; the time check must still pass.
				if (ret == false && !_isFinished
				&& _generatedSprites < maxGenerations
				&& this.children.size() < generationMaxAlive)
				{
					// The wait is measured from the last generation, since each pattern sets
					// _ticksSinceLastGeneration to uptime when it adds a sprite.
					if (uptime >= (_ticksSinceLastGeneration
						+ getTicksBetweenGenerations()))
					{
						switch (patternType)
						{
							// Wave, mirror and evens-odds have no layout of their own and
							// generate as random.
							case PATTERN_WAVE:
							case PATTERN_MIRROR:
							case PATTERN_EVENS_ODDS:
							case PATTERN_RANDOM:
								ret = flowInstrPatternRandom();
								break;
							case PATTERN_FULLHOUSE:
								ret = flowInstrPatternFullHouse();
								break;
							case PATTERN_RELEASE_AT_ORIGIN:
								ret = flowInstrPatternReleaseAtOrigin();
								break;
						}

						// Reset to make sure randomlized is reset.
						_ticksBetweenGenerations = 0L;
					}
				}

				isSolid = false;

				// Finishing is one-way: later updates never generate again and only wait for the
				// remaining children to leave before destructing.
				if (ret) { _isFinished = true; }

				// When finished, and we have confirmed generated children
				// have expired, destruct this object.
				if (_isFinished && this.children.size() == 0)
				{
					this.initDestruct();
				}

			}
			catch (Exception e)  { GameContextException.throwError(e); }
		}
	}

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject
	 *   #renderObject(ap.games.engine.video.Renderer)
	 */
	@Override
	protected void renderObject(Renderer renderer)
	throws RendererException
	{
		// Nothing to do here.
	}


	/**
	 * Fills in the positions of the generated sprites by aligning new sprites
	 * into every left to right pattern.
	 * @throws GameLevelSpriteFactory.SpriteCacheException If issue grabbing
	 * sprite from cache.
	 */
	@SuppressWarnings("boxing")
	private boolean flowInstrPatternFullHouse()
	throws GameLevelSpriteFactory.SpriteCacheException, Exception
	{
		// The position of this generated object.
		float posx = 0f;

		// The previous generated sprite.
		GameLevelSprite prevSprite = (GameLevelSprite)this.children.getLastChild();

		GameLevelSprite sprite = this.level.spriteFactory.get(spriteName);

		// This will only be set if this sprite will generate off screen.
		boolean ret = false;

		// The width of the sprite.
		float width;

		// Counted before configureSprite, so its lifespan reduction uses this sprite's 1-based
		// count.
		_generatedSprites++;

		this.configureSprite(sprite);

		this.level.objectIndex.add(sprite);
		this.children.add(sprite);

		_ticksSinceLastGeneration = uptime;

		// Calculate width.
		if (prevSprite != null)
		{
			// Spacing follows the previous sprite's width; only the first sprite measures itself.
			width = prevSprite.dimensions.getCalcWidth();
		} else {
			width = sprite.dimensions.getCalcWidth();
		}


		// Calculate position.
		switch (this.snapDirection)
		{
			case SNAP_LEFT:

				if (prevSprite != null)
				{
					// Example with sprites 50 wide in a 400 wide generator: a previous sprite at
					// 250 gives 250 + 150 = 400, not over, so this one goes to 300. From 300 the
					// test is 450 > 400, so the sprite at 350 (ending at 400) is the last. The
					// sprite that triggers finishing is still placed.
					float posXPrev = prevSprite.position.X;

					// Stop generating once the next sprites would cross
					// the width of this generator.
					if ((posXPrev + (width * 3)) > this.dimensions.getCalcWidth())
					{
						ret = true;
					}

					posx = posXPrev + width;

				} else { posx = 0f; }

				break;

			// Mirrors SNAP_LEFT from the right edge: 50 wide in 400 starts at 350 and steps left;
			// from 50 the test is 50 - 100 < 0, so the sprite at 0 is the last. Any other snap
			// direction, including SNAP_CENTER, leaves every sprite at 0.
			case SNAP_RIGHT:

				if (prevSprite != null)
				{
					float posXPrev = prevSprite.position.X;

					// Stop generating once the next sprites would cross
					// the left edge of this generator.
					if ((posXPrev - (2 * width)) < 0)
					{
						ret = true;
					}

					posx = posXPrev - width;

				} else {
					posx = this.dimensions.getCalcWidth()
						- sprite.dimensions.getCalcWidth();
				}

				break;
		}

		sprite.position.X = posx;

		return ret;
	}

	/**
	 * Places a generated sprite at a random position along the orientation
	 * axis which doesn't overlap any existing child sprite.  Everything is
	 * relative to the parent.  The orientation is settable.
	 * @throws GameLevelSpriteFactory.SpriteCacheException If some exception
	 * occurred during fetching the sprite from factory.
	 */
	@SuppressWarnings("boxing")
	private boolean flowInstrPatternRandom()
	throws GameLevelSpriteFactory.SpriteCacheException, Exception
	{
		// The position of this generated object.
		float posx = -1f;

		// The size of a sprite along the orientation axis.
		float width = 0f;

		// The previous generated sprite in the set.
		GameLevelSprite prevSprite = (GameLevelSprite)this.children.getLastChild();

		GameLevelSprite sprite = null;

		GameLevel level = this.level;

		boolean ret = false;

		boolean isAdded = false;

		if (this._generatedSprites < this.maxGenerations)
		{
			int segments = 0;
			int loops = 0;

			// Measure the previous sprite, or create a concrete sprite.
			if (prevSprite != null)
			{
				if (this.orientation == ORIENTATION_HORIZONTAL)
				{
					width = prevSprite.dimensions.getCalcWidth();
				} else {
					width = prevSprite.dimensions.getCalcHeight();
				}

			} else {
				// With no previous sprite there is nothing to measure, so the first sprite is
				// created, counted and added before a slot is chosen.
				sprite = level.spriteFactory.get(spriteName);

				if (this.orientation == ORIENTATION_HORIZONTAL)
				{
					width = sprite.dimensions.getCalcWidth();
				} else {
					width = sprite.dimensions.getCalcHeight();
				}

				this._generatedSprites++;

				this.configureSprite(sprite);

				// Replaces the reduced lifespan configureSprite just set, so sprites from this
				// pattern always live spriteMaxLifeSpan.
				sprite.maxLifespan = this.spriteMaxLifeSpan;

				this.level.objectIndex.add(sprite);
				this.children.add(sprite);

				_ticksSinceLastGeneration = uptime;

				isAdded = true;
			}

			while (posx < 0f)
			{
				posx = 0f;

				try
				{
					// The axis is cut into whole slots of the sprite's size; e.g. 400 across with
					// sprites 50 wide gives 8 slots, and a pick of 3 places the sprite at 150. An
					// exception here leaves posx at 0, which is then tested like any other pick.
					segments = (int)Math.floor((orientation ==
						ORIENTATION_HORIZONTAL
							? this.dimensions.getCalcWidth()
							: this.dimensions.getCalcHeight()) / width);

					posx = Util.getRandom(segments) * width;
				}
				catch (Exception e) { /* Ignore. */ }

				int c = this.children.size();

				// Reject the position if it overlaps any existing child.
				for (int i = 0; i < c; i++)
				{
					GameLevelSprite child = (GameLevelSprite)this.children.get(i);

					float start = 0;

					if (this.orientation == ORIENTATION_HORIZONTAL)
					{
						start = child.position.X;
					} else {
						start = child.position.Y;
					}

					float end = start + (this.orientation == ORIENTATION_HORIZONTAL
						? child.dimensions.getCalcWidth()
						: child.dimensions.getCalcHeight());

					if (Util.isBetweenTwoNumbers(posx, start, end)
					|| Util.isBetweenTwoNumbers(posx + width, start, end))
					{
						posx = -1;
						
						break;
					}
				}
				
				// At most four picks are tried. If all overlap, posx stays -1 and no new sprite is
				// fetched. When no sprite was added this tick, the generation timestamp is
				// unchanged, so the next update tries again.
				loops++;
				
				if (posx >= 0)
				{
					// The sprite is fetched only once a free slot is found, so nothing is taken
					// from the factory when the axis is full.
					if (sprite == null && !isAdded)
					{
						sprite = level.spriteFactory.get(spriteName);
					}
				} else {
					if (loops > 3) { break; }
				}
			}
		} else {
			ret = true;
		}


		if (!isAdded && sprite != null)
		{
			this._generatedSprites++;

			this.configureSprite(sprite);

			// As above, this replaces configureSprite's reduced lifespan with the full
			// spriteMaxLifeSpan.
			sprite.maxLifespan = this.spriteMaxLifeSpan;

			if (this.orientation == ORIENTATION_HORIZONTAL)
			{
				sprite.position.X = posx;
			} else {
				sprite.position.Y = posx;
			}

			this.level.objectIndex.add(sprite);
			this.children.add(sprite);

			_ticksSinceLastGeneration = uptime;

		} else if (sprite != null) {
			// The first sprite was already added above and only needs its position.
			if (this.orientation == ORIENTATION_HORIZONTAL)
			{
				sprite.position.X = posx;
			} else {
				sprite.position.Y = posx;
			}
		}

		if (sprite != null)
		{
			// Offsets are added after placement; SIZE_FILL_PARENT in a field means no offset on
			// that axis.
			if (spritePosX != SIZE_FILL_PARENT)
			{
				sprite.position.X += spritePosX;
			}

			if (spritePosY != SIZE_FILL_PARENT)
			{
				sprite.position.Y += spritePosY;
			}

			if (spritePosZ != SIZE_FILL_PARENT)
			{
				sprite.position.Z += spritePosZ;
			}
		}

		return ret;
	}

	/**
	 * This pattern will release all available sprites at the same time,
	 * all at the same position.
	 */
	@SuppressWarnings("boxing")
	private boolean flowInstrPatternReleaseAtOrigin()
	throws GameLevelSpriteFactory.SpriteCacheException, Exception
	{
		// True if it is time to quit this generator.
		boolean ret = false;

		// The position of this generated object.
		float posx = 0;

		GameLevelSprite sprite = null;

		// Each call releases a single sprite; the interval and alive limit in
		// processNextInstruction pace the rest.
		if (this._generatedSprites >= this.maxGenerations)
		{
			ret = true;
		} else {
			sprite = this.level.spriteFactory.get(spriteName);

			if (orientation == ORIENTATION_HORIZONTAL)
			{
				// Horizontal output starts at the generator's own X (left) or at X plus its width
				// (right), and SNAP_CENTER leaves 0. Vertical output always starts at Y 0.
				if (snapDirection == SNAP_LEFT)
				{
					posx = position.X;
				}

				else if (snapDirection == SNAP_RIGHT)
				{
					posx = position.X + dimensions.getCalcWidth();
				}

			} else {
				posx = 0;
			}
		}

		if (sprite != null)
		{
			_generatedSprites++;

			// Set before configureSprite, so here configureSprite's reduced lifespan is the one
			// kept, unlike in the random pattern.
			sprite.maxLifespan = spriteMaxLifeSpan;

			this.configureSprite(sprite);

			if (orientation == ORIENTATION_HORIZONTAL)
			{
				sprite.position.X = posx;
				sprite.noParallaxEffect = true;
			} else {
				sprite.position.Y = posx;
			}

			level.objectIndex.add(sprite);
			children.add(sprite);

			_ticksSinceLastGeneration = uptime;
		}

		return ret;
	}


	/**
	 * A method to configure a sprite.
	 * @param sprite The sprite to configure.
	 */
	private void configureSprite(GameLevelSprite sprite)
	{
		// With subtractTicksBetweenGenerations, each later sprite lives one interval less. With
		// spriteMaxLifeSpan 1000 and interval 100, the first sprite gets 900 and the second 800;
		// the tenth gets 0 and the eleventh -100.
		sprite.maxLifespan = this.spriteMaxLifeSpan - (subtractTicksBetweenGenerations
			? (this._generatedSprites * (int)this.getTicksBetweenGenerations())
			: 0);

		// Only positive settings and true flips are applied. Zero, negative or false keep the
		// sprite's own value, so a negative rotation is never passed on.
		if (this.spriteAttackPower > 0)
		{
			sprite.attackPower = this.spriteAttackPower;
		}

		if (this.spriteAttackInterval > 0)
		{
			sprite.attackInterval = this.spriteAttackInterval;
		}

		if (this.spriteAttackRate > 0)
		{
			sprite.attackRate = this.spriteAttackRate;
		}

		if (this.spriteAttackTime > 0)
		{
			sprite.attackTime = this.spriteAttackTime;
		}

		if (this.spriteImageRotate > 0f)
		{
			sprite.imageRotate = this.spriteImageRotate;
		}

		if (this.spriteMoveSpeed > 0)
		{
			sprite.moveSpeed = this.spriteMoveSpeed;
		}

		if (this.spriteImageFlipX == true)
		{
			sprite.imageFlipX = true;
		}

		if (this.spriteImageFlipY == true)
		{
			sprite.imageFlipY = true;
		}
	}

	/**
	 * Called by the parent's "dispose" method.
	 */
	@Override
	protected void disposeInternals()
	{
		_parentEvent = null;
	}

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject#mAllocResources()
	 */
	@Override
	protected void mAllocResources(Resources res) throws Exception
	{

	}


	/**
	 * Destroys this object, freeing resources as needed.
	 * @throws EngineObject.HierarchyException If hierarchy error occurs when
	 * trying to get child.
	 * @throws EngineObjectCollection.HierarchyCollectionException If detach
	 * function is used with incompatible collection types.
	 */
	public void initDestruct()
	throws EngineObject.HierarchyException,
		EngineObjectCollection.HierarchyCollectionException
	{
		// Detached from the parent first; once _isDestructed is set, processNextInstruction does
		// nothing.
		if (parent != null) { parent.children.remove(this); }

		_isDestructed = true;

		// If a parent event was specified, then that parent agent will
		// determine when to destroy this object.
		if (_parentEvent == null) { this.dispose(); }
	}

	/**
	 * If this object has been destructed.
	 * @return True if destructed, false otherwise.
	 */
	public boolean isDestructed() { return _isDestructed; }

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject#mDeallocResources()
	 */
	@Override
	protected void mDeallocResources() {}

	/**
	 * Synchronizes the event object with this generator.
	 * @param event The agent event to get attached to this generator.
	 */
	protected void syncEvent(Event event)
	{
		// A synced event defers disposal in initDestruct; disposeInternals clears it.
		this._parentEvent = event;
	}

	/**
	 * Returns the event set using syncEvent
	 */
	public Event getEvent()
	{
		return this._parentEvent;
	}

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject#recieveMessage(ap.games.engine.Message)
	 */
	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}

	@Override
	public AgentEngineObject cloneObject()
	throws Exception
	{
		return null;
	}

	@Override
	protected void mCopyObject(AgentEngineObject copyTo)
	throws Exception
	{

	}
}
