package ap.games.agent;

import android.content.res.Resources;

import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.GameContext;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * A text effect allows the game controller to display user messages to the
 * player.  This may be triggered indirectly from movements and other type
 * of interactions as well.
 *
 */
public class GameLevelTextEffect extends AgentEngineObject
{
	/**
	 * The text value for this phrase.
	 */
	public String text = null;

	/**
	 * The phase value for this phrase... as a list of char primtives at index.
	 */
	public char[] chars = null;

	/**
	 * Indicates the traction applied against this text.
	 * A positive number indicates it will move down.  A
	 * negative number will indicate it will move up.
	 */
	public float gravity = 0f;

	/**
	 * The color to use when drawing the desired text.
	 */
	public int color = AgentConstants.colorWhite;

	/**
	 * The expansion rate of the text in millis per second.
	 */
	public int expandRate = 0;

	/**
	 * The lifespan of this text in millis.
	 */
	public long lifeSpan = 0L;

	/**
	 * The maximum distance allowed to travel in pixels.
	 */
	public float maxDistanceTravel = 0;

	/**
	 * The velocity for this text.
	 */
	private float _distancePerMillis = 0f;

	/**
	 * The number of pixels this letter has traveled.
	 */
	private float _distanceTraveled = 0;

	/**
	 * The rate at which to multiple duration by, in relation
	 * to the expansionRate.
	 */
	private float _expandMultiplier = 1f;

	/**
	 * How many ticks the animation has been active
	 * during its lifespan.
	 */
	private long _durationTraveled = 0L;

	/**
	 * The last millis this movement was applied to the sprite.
	 */
	private long _lastTicks = 0L;

	/**
	 * If this object has been configured or not.
	 */
	private boolean _isConfigured = false;

	/**
	 * The transparency of the text.
	 */
	private float _transparency = 0f;

	/**
	 * If this object is a part of a pool.
	 */
	private boolean _isPooled = true;


	/**
	 * Constructor.
	 * @param resources The resources for this object for android.
	 * @param level The level this text effect is for.
	 */
	public GameLevelTextEffect(Resources resources, GameLevel level)
	{
		super(resources, level, false, false);
	}

	/**
	 * Destroys this object, returning it to the pool.
	 * @throws EngineObject.HierarchyException If hierarchy error occurs when
	 * trying to get child.
	 * @throws EngineObjectCollection.HierarchyCollectionException If detach
	 * function is used with incompatible collection types.
	 */
	public void initDestruct()
	throws EngineObject.HierarchyException,
		EngineObjectCollection.HierarchyCollectionException
	{
		// Remove self from display list.
		this.parent.children.remove(this);

		// Remove from component collection so updates stop from this sprite.
		this.getGameContext().components.unregisterComponent(this);

		// Returns the object to the pool so it can be used later to spawn
		// more objects.
		this.returnToPool();
	}

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject
	 *   #processNextInstruction(long)
	 */
	@Override
	protected void processNextInstruction(long millisSinceLastTick)
	throws GameContextException
	{
		// A lifeSpan of 0 never expires here and stays opaque. Otherwise, at lifeSpan 2000 and
		// uptime 500, transparency is 1 - 500/2000 = 0.75, reaching 0 at expiry.
		try
		{
			// If lifespan has been expired, release from
			// agent to free up resources.
			if (this.lifeSpan > 0 & uptime > this.lifeSpan)
			{
				this.initDestruct();

			} else {
				this.maybeDoConfigure();

				// _lastTicks starts at 0 after release, so the first step covers all uptime so
				// far.
				long duration = uptime - this._lastTicks;

				// Gravity and expandRate are both per 1000 uptime units. Over a 16-unit step,
				// gravity 200 moves the text 3.2 down (positive Y), and expandRate 500 adds 8 to
				// the multiplier.
				float moveDistance = this._distancePerMillis * duration;

				// Set transparency.
				this._transparency = this.lifeSpan > 0 ? 1f - ((float)uptime / (float)this.lifeSpan) : 1f;

				// Set animation ratio.
				this._expandMultiplier += (float)duration * (float)(this.expandRate / 1000f);

				// Increment distance traveled.
				this._distanceTraveled += moveDistance;

				// Increment duration traveled.
				this._durationTraveled += duration;

				this.position.Y += moveDistance;

				// Update time tracker to current.
				this._lastTicks = uptime;
			}

		} catch (Exception e) { GameContextException.throwError(e); }
	}

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject#renderObject
	 *  (ap.games.engine.video.Renderer)
	 */
	@Override
	public void renderObject(Renderer renderer)
	throws RendererException
	{
		// Drawn only while there is text; text wins over chars when both are set.
		if ((this.text != null || this.chars != null)
		&& this.getGameContext().gameState == GameContext.GAME_STATE_RUNNING)
		{
			// Gotta take the animation into account.
			renderer.alpha = this._transparency;
			// e.g. multiplier 1 and zoom 2 give scale 2 and size 8.
			renderer.textScaleX = this._expandMultiplier * AgentConstants.currentZoomFactor;
			renderer.textSize = (4f * _expandMultiplier
				* AgentConstants.currentZoomFactor);
			renderer.color = this.color;

			if (this.text == null)
			{
				float width = renderer.getTextWidth(this.chars);

				// Centered on the zoomed X and then clamped: X 100, zoom 1 and width 60 give 70.
				// The right clamp runs last, so text wider than the screen starts left of 0. Y is
				// not zoomed.
				float xPos = Math.max((position.X * AgentConstants.currentZoomFactor) - (width / 2), 0) ;
				xPos = Math.min(xPos, Renderer.screensizeX - width);

				renderer.drawText(this.chars, xPos, position.Y);

			} else {

				float width = renderer.getTextWidth(this.text);

				float xPos = Math.max((position.X * AgentConstants.currentZoomFactor) - (width / 2), 0) ;
				xPos = Math.min(xPos, Renderer.screensizeX - width);

				renderer.drawText(this.text, xPos, position.Y);
			}

			// Only textScaleX is restored; alpha, size and color stay as set here until the next
			// draw sets them.
			renderer.textScaleX = 1f;
		}
	}

	/**
	 * Determines if this object is pooled or not.
	 * @return True if pooled, false if not pooled.
	 */
	public boolean isPooled() { return this._isPooled; }

	/**
	 * Gets this instance from a pool so the object can be used
	 * for displays.
	 */
	public void releaseFromPool()
	{
		// Resets per-use state only. Color and position are kept, and chars keeps its length but
		// is zero-filled in place.
		this._isPooled = false;

		this.uptime = 0L;
		this.lifeSpan = 0L;
		this.gravity = 0f;
		this.text = null;
		this.maxDistanceTravel = 0f;
		this.maxLifespan = 0;
		this.expandRate = 0;
		this._distancePerMillis = 0f;
		this._distanceTraveled = 0f;
		this._durationTraveled = 0L;
		this._expandMultiplier = 1f;
		this._isConfigured = false;
		this._transparency = 0f;

		this._lastTicks = 0L;

		if (this.chars != null)
		{
			int c = this.chars.length;

			for (int i = 0; i < c; i++) { this.chars[i] = 0; }
		}
	}

	/**
	 * Marks this object as pooled.  This method should be called
	 * as the object is removed from the display list.
	 */
	private void returnToPool()
	{
		this._isPooled = true;
	}

	/**
	 * Configures any primitives on this object before update processsing
	 * is allowed to be performed.  This can be used to account for users
	 * changing types of attributes so the effect can be applied without
	 * having to resort to using a time-critical operations during update
	 * processing time.
	 */
	private void maybeDoConfigure()
	{
		if (!this._isConfigured)
		{
			// Gravity is read once per use; changing it later has no effect until releaseFromPool
			// clears _isConfigured.
			this._isConfigured = true;

			// Convert gravity to distance per millisecond.
			this._distancePerMillis = (this.gravity / 1000f);
		}
	}

	/**
	 * Generates an exact copy of this object given the current field settings.
	 * The value should be an "instanceof" this type.
	 * This must be used when adding this object to another
	 * to be sure that resources are duplicated.
	 * @return A clone of this object.
	 * @throws Exception If a scenario occurs where the CLONE method throws
	 * an exception. Could be a lot of things.
	 */
	@Override
	public AgentEngineObject cloneObject()
	throws Exception
	{
		// A new instance starts pooled. mCopyObject copies neither chars nor the pooled flag, so
		// the clone has no chars.
		GameLevelTextEffect clone = new GameLevelTextEffect(this.resources, this.level);

		this.copyObject(clone);

		return clone;
	}

	/**
	 * Performs the actual copying of the allocated resources
	 * to the EngineObject that was generated by the CLONE method.
	 * @param copyTo The object to copy data to.
	 */
	@Override
	protected void mCopyObject(AgentEngineObject copyTo)
	{
		this.mCopyObject((GameLevelTextEffect)copyTo);
	}

	/**
	 * Copies the fields of this instance to the given text effect.
	 */
	protected void mCopyObject(GameLevelTextEffect copyTo)
	{
		copyTo.text = this.text;
		copyTo.gravity = this.gravity;
		copyTo.color = this.color;
		copyTo.expandRate = this.expandRate;
		copyTo.lifeSpan = this.lifeSpan;
		copyTo.maxDistanceTravel = this.maxDistanceTravel;
		copyTo._distancePerMillis = this._distancePerMillis;
		copyTo._distanceTraveled = this._distanceTraveled;
		copyTo._expandMultiplier = this._expandMultiplier;
		copyTo._durationTraveled = this._durationTraveled;
		copyTo._lastTicks = this._lastTicks;
		copyTo._isConfigured = this._isConfigured;
		copyTo._transparency = this._transparency;
	}

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject#mAllocResources()
	 */
	@Override
	protected void mAllocResources(Resources res) throws Exception { }

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject#mDeallocResources()
	 */
	@Override
	protected void mDeallocResources() { }

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineObject#recieveMessage(ap.games.engine.Message)
	 */
	@Override
	protected boolean recieveMessage(Message message) { return false; }
}
