/*
 * Base class for game objects placed in a level, giving each one four jobs. It computes its
 * on-screen X, Y and Z position from its parent, the level scroll offset and a depth-based
 * parallax scale. It finds which object in a hierarchy a touch point hits, deepest child first. It
 * copies or clones itself and its children, taking sprites and prefabs from their pools. It writes
 * its state as XML. The position methods feed calcOffsetPos*, which the hit test, visibility
 * checks, wireframe and parent/child layout all read, so a change to any override moves all of
 * these together.
 */
package ap.games.agent;

import android.content.res.Resources;

import ap.common.Util;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.GameOptions;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public abstract class AgentEngineObject extends EngineObject{

	/** The level this engine object belongs to */
	public GameLevel level = null;
	/** Whether hit detection is passed down to the children */
	public boolean bubbleEvents = true;
	/** Whether we should clip the children graphic objects to just to our 'calc-bounds' */
	public boolean clipChildren = false;
	/** Gravity direction (GRAVITY_TOP or GRAVITY_BOTTOM) */
	public int gravity = GRAVITY_BOTTOM;
	/** Whether this object takes part in hit detection */
	public boolean isSolid = true;
	public static final int GRAVITY_TOP = 1;
	public static final int GRAVITY_BOTTOM = -1;
	/** Max life-span BEFORE diposing-game-object */
	public int maxLifespan = -1;
	/** Whether the drag offset (position.offsetY) is ignored */
	public boolean noDragOffset = false;
	/** Whether this object ignores the parallax effect */
	public boolean noParallaxEffect = false;
	/**
	 * With PLACEMENT_ABSOLUTE, position.X is left out of the parallax-scaled part and added
	 * afterwards, so it acts as a fixed screen offset; PLACEMENT_RELATIVE scales it along with the
	 * parent and level offset.
	 */
	public int placement = PLACEMENT_RELATIVE;
	public static final int PLACEMENT_RELATIVE = 0;
	public static final int PLACEMENT_ABSOLUTE = 1;

	/**
	 * Parameter names written by saveState, each as the name attribute of a parameter element.
	 */
	private static final String XML_PARAMETER_ALLOCATIONSTATUS = "allocation-status";
	private static final String XML_PARAMETER_BUBBLEEVENTS = "bubble-events";
	private static final String XML_PARAMETER_GRAVITY = "gravity";
	private static final String XML_PARAMETER_ISSOLID = "is-solid";
	private static final String XML_PARAMETER_MAXLIFESPAN = "max-lifespan";
	private static final String XML_PARAMETER_NODRAGOFFSET = "no-drag-offset";
	private static final String XML_PARAMETER_NOPARALLAXEFFECT = "no-parallax-effect";
	private static final String XML_PARAMETER_UPTIME = "uptime";
	
	/**
	 * The level is kept so that disposeInternals can remove this object from level.objectIndex and
	 * so the X offset can follow level.levelOffsetX.
	 */
	public AgentEngineObject(Resources resources, GameLevel level, boolean canHaveChildren, boolean disableOffsetCalculations){
		super(resources, canHaveChildren, disableOffsetCalculations);
		this.level = level;
	}
	
	/**
	 * Returns the deepest hit object under (x, y), or null. Children are searched only when the
	 * point is inside this object's own bounds, so a child lying outside its parent's rectangle
	 * can never be hit. Every child must be an AgentEngineObject, or the cast throws.
	 */
	public AgentEngineObject compareBoundingRect(float x, float y) throws EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException{
		AgentEngineObject colliding = null;
		float left, top, right, bottom;
		
		//Properties of this object
		left = position.calcOffsetPosX();
		top = position.calcOffsetPosY();
		right = left+dimensions.getCalcWidth();
		bottom = top+dimensions.getCalcHeight();
		// The bounds are cut to int before the check, so a right edge of 99.8 is tested as 99.
		if (Util.isBetweenTwoNumbers(x, (int)left, (int)right) && Util.isBetweenTwoNumbers(y, (int)top, (int)bottom)){
			//Recursive hit-detection through the children to see any child who collides with input point
			if (bubbleEvents && hasChildren()){
				// The first child to report a hit wins. reverseParse walks from index 0 upward;
				// otherwise the walk runs from the last child down to the first.
				if (reverseParse){
					for(int i=0, c=children.size(); i<c; i++){
						colliding = ((AgentEngineObject)children.get(i)).compareBoundingRect(x, y);
						if (colliding != null)	break;
					}
				}else{
					for(int i=children.size()-1; i>=0; i--){
						colliding = ((AgentEngineObject)children.get(i)).compareBoundingRect(x, y);
						if (colliding != null)	break;
					}
				}
			}
			//If we still don't have a colliding object and we're solid, then check if this is the case!
			if ((colliding == null) && isSolid){
				if (this instanceof GameLevelSprite){
					final GameLevelSprite sprite = (GameLevelSprite)this;

					final int state = sprite.stateManager.getCurrentState();
					final float percent = sprite.stateManager.getPercentComplete();
					//Skip sprites in states where they can't be hit
					if (	state != StateInformation.STATE_DESTRUCT
							&& state != StateInformation.STATE_DESTRUCTED
							&& (state != StateInformation.STATE_LEAVE || percent <= 0.5f)
							&& state != StateInformation.STATE_LEAVE_DAMAGED
							&& state != StateInformation.STATE_LEAVE_DESTRUCTED
							&& (state != StateInformation.STATE_ARRIVE || percent >= 0.5f || sprite.powerUp != GameLevelSprite.POWERUP_NONE)
					){
						// The point is turned into sprite-local coordinates for the hit map. For
						// example, a sprite at (100, 50) and a touch at (130, 70) give local (30,
						// 20).
						float tmpLPX = x - sprite.position.calcOffsetPosX();
						float tmpLPY = y - sprite.position.calcOffsetPosY();
						// Power-up sprites count as hit anywhere inside their bounds. Other
						// sprites need a hit map that contains the point, so a sprite with no hit
						// map is never returned.
						if (sprite.powerUp != GameLevelSprite.POWERUP_NONE || (sprite.hitMap != null && sprite.hitMap.pointInHitMap(tmpLPX, tmpLPY, sprite.getScaleFactor(), sprite.imageFlipX, sprite.imageFlipY, sprite.dimensions.getCalcWidth(), sprite.dimensions.getCalcHeight())))	colliding = this;
					}
				}else{
					//If colliding point is withing BOUNDS then we take object!!!
					colliding = this;
				}
			}
		}
		return colliding;
	}
	
	/**
	 * Both Z values are cut to int before subtracting, and the result is clamped to -1, 0 or 1.
	 * For example, Z 2.7 against 2.2 gives 2 - 2 = 0, so the two sort as equal.
	 */
	public int compareTo(AgentEngineObject e){
		return Math.min(1, Math.max(-1, (int)position.Z-(int)e.position.Z));
	}

	@Override
	protected void disposeInternals(){
		// level is cleared after removal, so a second dispose call does nothing here.
		if (level != null){
			level.objectIndex.remove(this);
			level = null;
		}
	}
	
	@Override
	public AgentGameContext getGameContext(){
		return (AgentGameContext)super.getGameContext();
	}
	
	@Override
	protected int getMessageHandlerId(){
		return 47291938;
	}
	
	@Override
	public String getObjectTypeToString() {
		return "AgentEngineObject";
	}
	
	/**
	 * Depends on AgentConstants.spriteFalloff. For left falloff it tests the right edge; otherwise
	 * it tests the left edge against the screen width. Only the size of levelOffsetX is used,
	 * never its sign. For example, x -150, width 100 and levelOffsetX -20 give -150 + 20 + 100 =
	 * -30 <= 0, so the object has fallen off. Requires level to be set.
	 */
	public boolean hasFallenOffScreen(){
		boolean fallenOff = false;
        if (AgentConstants.spriteFalloff == AgentConstants.FALLOFF_DIRECTION_LEFT){
	        if (position.calcOffsetPosX()+Math.abs(level.levelOffsetX) + dimensions.getCalcWidth() <= 0){
	        	fallenOff = true;
	        }
        }else{
	        if (position.calcOffsetPosX()+Math.abs(level.levelOffsetX) >= Renderer.screensizeX){
	        	fallenOff = true;
	        }
        }
        return fallenOff;
	}
	
	public boolean isHangingOffScreen(){
		final float complement = dimensions.getCalcWidth();
		// True when the left edge is at or left of 0, or when the right edge passes the screen by
		// at least half the object's width. For example, with width 100 and screen 800, x 760
		// gives 860 >= 850, which is true, while x 740 gives 840, which is false.
		return (position.calcOffsetPosX() <= 0) || (position.calcOffsetPosX()+complement >= Renderer.screensizeX+(complement/2));
	}

	/**
	 * Returns whether the left or the right edge of the object lies on screen
	 */
	public boolean isVisible() {
        final float posX = position.calcOffsetPosX();
        final float posXW = posX + dimensions.getCalcWidth();
        final float levelWidth = Renderer.screensizeX;
        // Only the two edges are tested, so an object wider than the screen with posX < 0 and
        // posXW > screen width returns false.
        return (posX >= 0 && posX < levelWidth) || (posXW >= 0 && posXW <= levelWidth);
	}
	
	@Override
	protected float overrideOffsetX() {
		// The order here matters. Start from the local X, add the parent's computed X or snap to
		// its right edge, apply parallax around the screen centre with the level scroll taken out,
		// and then add the absolute offset.
		float tmpGameOffsetX = position.X;
		float absPlacementOffset = 0f;
		if (placement == PLACEMENT_ABSOLUTE){
			tmpGameOffsetX = 0;
		}
		
		if (parent != null){
			// With snapX 1, X is measured inward from the parent's right edge. For example, a
			// parent ending at 500, a width of 40 and X 10 give 500 - 50 = 450.
			if (position.snapX == 1){
				tmpGameOffsetX = ((parent.position.calcOffsetPosX()+parent.dimensions.getCalcWidth()) - (dimensions.getCalcWidth()+tmpGameOffsetX));
			}else{
				tmpGameOffsetX += parent.position.calcOffsetPosX();
			}
		}
		
		float levelParallaxOffsetX = 0;
		// The level's own scroll is not applied to itself.
		if (level!= null && level != this){
			levelParallaxOffsetX = level.levelOffsetX;
		}
		
		if (!noParallaxEffect){
			// Removing the level offset before scaling and adding it back afterwards keeps the
			// scroll itself unscaled, so only the object's position relative to the level gets the
			// depth effect.
			tmpGameOffsetX = calcParallaxScrollPosition(tmpGameOffsetX-levelParallaxOffsetX, position.calcOffsetPosZ(), Renderer.screensizeX/2f) + levelParallaxOffsetX;
		}
		
		//We bind the absolute placement custom offset here so it isn't effected by screen parallax scrolling (therefore has the effect of always being in the same place regardless of screen movement)
		if (placement == PLACEMENT_ABSOLUTE){
			absPlacementOffset = position.X;
		}
		
		return tmpGameOffsetX + absPlacementOffset;
	}

	@Override
	protected float overrideOffsetY() {
		// Y gets no parallax and no level scroll, only the parent's offset and the drag offset.
		float tmpGameOffsetY = position.Y;
		
		if (parent != null){
			// Mirrors snapX. With snapY 1, Y is measured upward from the parent's bottom edge.
			if (position.snapY == 1){  //Snap to the far edge of the parent
				tmpGameOffsetY = ((parent.position.calcOffsetPosY()+parent.dimensions.getCalcHeight()) - (dimensions.getCalcHeight()+tmpGameOffsetY));
			}else{
				tmpGameOffsetY = tmpGameOffsetY+parent.position.calcOffsetPosY();
			}
		}
		// The drag offset is added after snapping, so it shifts snapped objects too, unless
		// noDragOffset is set.
		float tmpOffsetY = position.offsetY;
		if (noDragOffset){
			tmpOffsetY = 0;
		}
		tmpGameOffsetY = tmpGameOffsetY+tmpOffsetY;
		return tmpGameOffsetY;
	}

	@Override	
	protected float overrideOffsetZ() {
		// Depth adds up through the hierarchy, so a child sits deeper whenever its parent does,
		// and overrideOffsetX reads this total for its parallax.
		float tmpGameOffsetZ = position.Z+position.offsetZ;
		  
		if (parent != null){
			tmpGameOffsetZ += parent.position.calcOffsetPosZ();
		}

		return tmpGameOffsetZ;
	}

	/** Calculate parallax position */
	public static final float calcParallaxScrollPosition(float x, float z, float originX){
		// Without 3D perspective the scale is applied around 0 instead of the screen centre.
		if (!AgentConstants.usePerspective3D) originX = 0;
		 // The scale 1 - z/horizonDist is clamped to [-4, 4] and applied to the distance from
		 // originX. For example, with horizonDist 1000 and z 500 the scale is 0.5, so x 600 around
		 // origin 400 becomes 200 * 0.5 + 400 = 500. At z 0 the position is unchanged.
		 return (x-originX)*(Util.floatToMaxMin(1f-(z/AgentConstants.horizonDist), 4f, -4f))+originX;
	}
	
	@Override
	protected void renderWireframe(Renderer renderer) throws RendererException {
		if (GameOptions.options.showWireframe){
			// The outline is drawn in zoomed screen space: every coordinate is multiplied by
			// currentZoomFactor.
			float posx = (position.calcOffsetPosX()*AgentConstants.currentZoomFactor);
			float posy = (position.calcOffsetPosY()*AgentConstants.currentZoomFactor);
			float posxw = posx + (dimensions.getCalcWidth()*AgentConstants.currentZoomFactor);
			float posyh = posy + (dimensions.getCalcHeight()*AgentConstants.currentZoomFactor);
			renderer.color = AgentConstants.colorBlueLighter;
			renderer.drawLine(posx, posy, posxw, posy);
			renderer.drawLine(posxw, posy, posxw, posyh);
			renderer.drawLine(posxw, posyh, posx, posyh);
			renderer.drawLine(posx, posyh, posx, posy);
			// Solid objects, the ones the hit test can return, also get a translucent yellow fill
			// set 1 pixel inside the outline.
			if (isSolid){
				renderer.color = AgentConstants.colorYellow;
				renderer.alpha = 0.25f;
				renderer.drawRect(posx+1, posy+1, posxw-1, posyh-1);
			}
		}
	}

	/** Copies the children of "copy from" into "copy to"; with clearCopyTo the existing contents of "copy to" are destroyed first. */
	public static void copyChildren(final EngineObjectCollection copyTo, final EngineObjectCollection copyFrom, boolean clearCopyTo, boolean deep) throws Exception{
		int i, c;
		AgentEngineObject bufferObject;
		AgentEngineObject newObject;
		GameLevelSprite cloneSprite = null;
		GameLevelPrefab clonePrefab = null;
		
		// Sprites and prefabs in the target are ended with initDestruct, and all other objects are
		// disposed. The list is then emptied, so no old entries stay next to the copies.
		if (clearCopyTo){
			for(i=0, c=copyTo.size(); i<c; i++){
				if ((bufferObject = (AgentEngineObject)copyTo.get(i)) != null){
					if (bufferObject instanceof GameLevelSprite){
						cloneSprite = (GameLevelSprite)bufferObject;
						cloneSprite.initDestruct();
					}else if (bufferObject instanceof GameLevelPrefab){
						clonePrefab = (GameLevelPrefab)bufferObject;
						clonePrefab.initDestruct();
					}else{
						bufferObject.dispose();
					}
				}
			}
			copyTo.clear();
		}
		
		// Null entries in the source are skipped, and the copies are added in source order.
		for(i=0, c=copyFrom.size(); i<c; i++){
			if ((bufferObject = (AgentEngineObject)copyFrom.get(i)) != null){
				if (bufferObject instanceof GameLevelSprite){
					// A sprite copy is taken from the source sprite's own pool and then filled by
					// copyObject. Prefabs below follow the same pattern with their pool.
					cloneSprite = ((GameLevelSprite)bufferObject).spritePool.unlockSprite();
					((GameLevelSprite)bufferObject).copyObject(cloneSprite);
					copyTo.add(cloneSprite);
					if (deep && bufferObject.children.size() > 0){
						// The recursion passes clearCopyTo on, so a fresh copy's children are also
						// cleared before its copied children are added.
						copyChildren(cloneSprite.children, bufferObject.children, clearCopyTo, deep);
					}
				}else if (bufferObject instanceof GameLevelPrefab){
					clonePrefab = ((GameLevelPrefab)bufferObject).prefabPool.unlockPrefab();
					((GameLevelPrefab)bufferObject).copyObject(clonePrefab);
					copyTo.add(clonePrefab);
					if (deep && bufferObject.children.size() > 0){
						copyChildren(clonePrefab.children, bufferObject.children, clearCopyTo, deep);
					}
				}else{
					newObject = bufferObject.cloneObject();
					copyTo.add(newObject);
					if (deep && bufferObject.children.size() > 0){
						copyChildren(newObject.children, bufferObject.children, clearCopyTo, deep);
					}
				}
			}
		}
	}
	
	/**
	 * Copies the shared flags, position and dimensions, then calls mCopyObject for subclass
	 * fields. Neither the level reference nor the children are copied here.
	 */
	public void copyObject(final AgentEngineObject copyTo) throws Exception{
		copyTo.bubbleEvents = bubbleEvents;
		copyTo.gravity = gravity;
		copyTo.isSolid = isSolid;
		copyTo.maxLifespan = maxLifespan;
		copyTo.noDragOffset = noDragOffset;
		copyTo.noParallaxEffect = noParallaxEffect;
		copyTo.reverseParse = reverseParse;
		copyTo.reverseRender = reverseRender;
		copyTo.placement = placement;
		copyTo.clipChildren = clipChildren;
		copyTo.position.set(position);
		copyTo.dimensions.set(dimensions);
		mCopyObject(copyTo);
	}
	
	protected abstract void mCopyObject(final AgentEngineObject copyTo) throws Exception;
	
	/** Creates a new copy of this object without its children */
	public abstract AgentEngineObject cloneObject() throws Exception;
	/**
	 * With deep set, the clone's children are cleared first and then rebuilt from this object's
	 * children, recursively.
	 */
	public AgentEngineObject cloneObject(boolean deep) throws Exception{
		AgentEngineObject clone = cloneObject();
		if (deep){
			copyChildren(clone.children, children, true, deep);
		}
		return clone;
	}

	private static final String XML_ATTRIBUTE_END = "\"";
	private static final String XML_ATTRIBUTE_SPACER = " ";
	private static final String XML_ATTRIBUTE_START = "=\"";
	private static final String XML_CLOSED_TAG_END = " />";
	private static final String XML_CLOSED_TAG_START = "</";
	private static final String XML_DIMENSIONS_DEPTH_ATT = "depth";
	private static final String XML_DIMENSIONS_HEIGHT_ATT = "height";
	private static final String XML_DIMENSIONS_TAG = "dimensions";
	private static final String XML_DIMENSIONS_WIDTH_ATT = "width";
	private static final String XML_ENGINEOBJECT_PARAMETER = "parameter";
	private static final String XML_ENGINEOBJECT_PARAMETER_NAME_ATT = "name";
	private static final String XML_ENGINEOBJECT_TAG = "engine-object";
	private static final String XML_ENGINEOBJECT_TYPE_ATT = "type";
	private static final String XML_OPEN_TAG_END = ">";
	private static final String XML_POSITION_OFFSET_X_ATT = "offset-x";
	private static final String XML_POSITION_OFFSET_Y_ATT = "offset-y";
	private static final String XML_POSITION_OFFSET_Z_ATT = "offset-z";
	private static final String XML_POSITION_POS_X_ATT = "pos-x";
	private static final String XML_POSITION_POS_Y_ATT = "pos-y";
	private static final String XML_POSITION_POS_Z_ATT = "pos-z";
	private static final String XML_POSITION_SNAP_X_ATT = "snap-x";
	private static final String XML_POSITION_SNAP_Y_ATT = "snap-y";
	private static final String XML_POSITION_TAG = "position";
	private static final String XML_TAG_START = "<";
	
	/************************** XML SAVE STATE ****************/
	
	/** Saves the state of this EngineObject to XML (wrapper tag is to be added externally!) */
	public final void saveState(final StringBuilder builder){
		// The type attribute is always written as 0.
		builder.append(XML_TAG_START).append(XML_ENGINEOBJECT_TAG).append(XML_ATTRIBUTE_SPACER).append(XML_ENGINEOBJECT_TYPE_ATT).append(XML_ATTRIBUTE_START).append(0).append(XML_ATTRIBUTE_END).append(XML_OPEN_TAG_END);
		
		// Position and dimensions are written as self-closing elements inside the engine-object
		// element, with raw values and no escaping.
		builder.append(XML_TAG_START).append(XML_POSITION_TAG);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_POSITION_POS_X_ATT).append(XML_ATTRIBUTE_START).append(position.X).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_POSITION_POS_Y_ATT).append(XML_ATTRIBUTE_START).append(position.Y).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_POSITION_POS_Z_ATT).append(XML_ATTRIBUTE_START).append(position.Z).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_POSITION_OFFSET_X_ATT).append(XML_ATTRIBUTE_START).append(position.offsetX).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_POSITION_OFFSET_Y_ATT).append(XML_ATTRIBUTE_START).append(position.offsetY).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_POSITION_OFFSET_Z_ATT).append(XML_ATTRIBUTE_START).append(position.offsetZ).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_POSITION_SNAP_X_ATT).append(XML_ATTRIBUTE_START).append(position.snapX).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_POSITION_SNAP_Y_ATT).append(XML_ATTRIBUTE_START).append(position.snapY).append(XML_ATTRIBUTE_END);
		builder.append(XML_CLOSED_TAG_END);
		
		builder.append(XML_TAG_START).append(XML_DIMENSIONS_TAG);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_DIMENSIONS_WIDTH_ATT).append(XML_ATTRIBUTE_START).append(dimensions.width).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_DIMENSIONS_HEIGHT_ATT).append(XML_ATTRIBUTE_START).append(dimensions.height).append(XML_ATTRIBUTE_END);
		builder.append(XML_ATTRIBUTE_SPACER).append(XML_DIMENSIONS_DEPTH_ATT).append(XML_ATTRIBUTE_START).append(dimensions.depth).append(XML_ATTRIBUTE_END);
		builder.append(XML_CLOSED_TAG_END);
	
		// The parameters are written in a fixed order. The inherited type of uptime and
		// allocationStatus decides which addParameter overload formats them.
		addParameter(builder, XML_PARAMETER_UPTIME, uptime);
		addParameter(builder, XML_PARAMETER_ISSOLID, isSolid);
		addParameter(builder, XML_PARAMETER_BUBBLEEVENTS, bubbleEvents);
		addParameter(builder, XML_PARAMETER_NOPARALLAXEFFECT, noParallaxEffect);
		addParameter(builder, XML_PARAMETER_NODRAGOFFSET, noDragOffset);
		addParameter(builder, XML_PARAMETER_GRAVITY, gravity);
		addParameter(builder, XML_PARAMETER_ALLOCATIONSTATUS, allocationStatus);
		addParameter(builder, XML_PARAMETER_MAXLIFESPAN, maxLifespan);
		
		builder.append(XML_CLOSED_TAG_START).append(XML_ENGINEOBJECT_TAG).append(XML_OPEN_TAG_END);
	}
	
	/** Escapes XML special characters so the value can't break the markup */
	private static String escapeXml(final String value){
		if (value == null) return null;
		// "&" must be replaced first, or the entities made by the later replacements would be
		// escaped again. For example, "a<b" becomes "a&lt;b". A null value stays null, and
		// StringBuilder appends it as "null".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	protected final void addParameter(final StringBuilder builder, final String parameterName, final String value){
		builder.append(XML_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_ATTRIBUTE_SPACER);
		builder.append(XML_ENGINEOBJECT_PARAMETER_NAME_ATT).append(XML_ATTRIBUTE_START).append(parameterName).append(XML_ATTRIBUTE_END).append(XML_OPEN_TAG_END).append(escapeXml(value));
		builder.append(XML_CLOSED_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_OPEN_TAG_END);
	}

	/**
	 * Numbers and booleans are written in StringBuilder's default text form, for example 1.5 or
	 * true, so they never need escaping.
	 */
	protected final void addParameter(final StringBuilder builder, final String parameterName, final int value){
		builder.append(XML_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_ATTRIBUTE_SPACER);
		builder.append(XML_ENGINEOBJECT_PARAMETER_NAME_ATT).append(XML_ATTRIBUTE_START).append(parameterName).append(XML_ATTRIBUTE_END).append(XML_OPEN_TAG_END).append(value);
		builder.append(XML_CLOSED_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_OPEN_TAG_END);
	}

	protected final void addParameter(final StringBuilder builder, final String parameterName, final long value){
		builder.append(XML_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_ATTRIBUTE_SPACER);
		builder.append(XML_ENGINEOBJECT_PARAMETER_NAME_ATT).append(XML_ATTRIBUTE_START).append(parameterName).append(XML_ATTRIBUTE_END).append(XML_OPEN_TAG_END).append(value);
		builder.append(XML_CLOSED_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_OPEN_TAG_END);
	}
	
	protected final void addParameter(final StringBuilder builder, final String parameterName, final float value){
		builder.append(XML_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_ATTRIBUTE_SPACER);
		builder.append(XML_ENGINEOBJECT_PARAMETER_NAME_ATT).append(XML_ATTRIBUTE_START).append(parameterName).append(XML_ATTRIBUTE_END).append(XML_OPEN_TAG_END).append(value);
		builder.append(XML_CLOSED_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_OPEN_TAG_END);
	}

	protected final void addParameter(final StringBuilder builder, final String parameterName, final boolean value){
		builder.append(XML_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_ATTRIBUTE_SPACER);
		builder.append(XML_ENGINEOBJECT_PARAMETER_NAME_ATT).append(XML_ATTRIBUTE_START).append(parameterName).append(XML_ATTRIBUTE_END).append(XML_OPEN_TAG_END).append(value);
		builder.append(XML_CLOSED_TAG_START).append(XML_ENGINEOBJECT_PARAMETER).append(XML_OPEN_TAG_END);
	}
}
