/*
 * Builds a tree of timeline events for one game level from an XML resource, then advances that
 * tree on every engine tick. The constructor finds the resource named after the level id plus
 * "_timeline" and walks it with a pull parser. Each element named "event" with a known "type"
 * becomes an Event filled by one return* method, and nested event elements go into that event's
 * child collection. After construction, handleUpdate passes elapsed time to the root collection
 * and dispose releases it. Any parse failure surfaces from the constructor as
 * EventParserException.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import ap.common.Util;
import ap.games.agent.timeline.ChildChooserEvent;
import ap.games.agent.timeline.ChildRandomizerEvent;
import ap.games.agent.timeline.ControlParticleEmitterEvent;
import ap.games.agent.timeline.CreateGeneratorEvent;
import ap.games.agent.timeline.CreateParticleEmitterEvent;
import ap.games.agent.timeline.CreatePrefabEvent;
import ap.games.agent.timeline.CreateSpriteEvent;
import ap.games.agent.timeline.CreateTextEffectEvent;
import ap.games.agent.timeline.Event;
import ap.games.agent.timeline.EventCollection;
import ap.games.agent.timeline.MoveEngineObjectEvent;
import ap.games.agent.timeline.MoveLevelEvent;
import ap.games.agent.timeline.PauseEvent;
import ap.games.agent.timeline.PlaySoundEvent;
import ap.games.agent.timeline.SequenceContainerEvent;
import ap.games.engine.EngineInfo;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;

/**
 * All parsing happens inside the constructor, so a constructed instance already holds the full
 * event tree. Within this class, level and resources are read only during that parse.
 */
public class GameLevelTimeLine extends AgentEngineComponent
{
	/**
	 * This is a non-static inner class, so each instance carries a reference to its enclosing
	 * timeline. Every throw site here is inside an instance method, which supplies that reference
	 * implicitly.
	 */
	public class EventParserException extends Exception
	{
		private static final long serialVersionUID = 3313550172775591018L;

		public EventParserException(String message)
		{
			super(message);
		}	
		
		/**
		 * parseTimeLine uses this constructor to wrap whatever the parser or a return* method
		 * threw, keeping the original exception as the cause.
		 */
		public EventParserException(Exception innerException)
		{
			super(innerException);
		}
	}
	
	/**
	 * The timeline identifies itself to the message system with the inherited
	 * COMPONENT_ID_TIMELINE constant.
	 */
	@Override
	protected int getMessageHandlerId()
	{
		return COMPONENT_ID_TIMELINE;
	}

	public final static int TIMELINE_LOOP = 0;
	public final static int TIMELINE_LINEAR = 1;

	/**
	 * This is the root of the event tree. Top-level event elements are added here, and nested ones
	 * go into each event's own children.
	 */
	public final EventCollection events;	
	public final GameLevel level;
	/**
	 * These resources are used twice: to find the timeline XML and to turn play-sound resource
	 * names into raw resource ids.
	 */
	public final Resources resources;
	
	/**
	 * Fields are assigned before parseTimeLine runs because parsing reads level, resources and
	 * events. If the level has no timeline resource, the constructor still succeeds and leaves
	 * events empty.
	 */
	public GameLevelTimeLine(GameLevel level, Resources res) throws EventParserException, EventCollection.EventCollectionException
	{
		this.level = level;
		this.resources = res;
		
		// The collection must exist before parseTimeLine, because loopParseEvents adds top-level
		// events to it.
		events = new EventCollection(null, this);
			
		parseTimeLine();
	}
	
	/**
	 * Elapsed milliseconds go straight to the root collection. Any exception it throws, checked or
	 * not, is handed to GameContextException.throwError, so callers only deal with
	 * GameContextException.
	 */
	@Override
	protected void handleUpdate(long millisSinceLastTick) throws GameContextException
	{
			try {
				 events.processEvents(millisSinceLastTick);
			} catch (Exception e) {
				GameContextException.throwError(e);
			}
	}

	/**
	 * Returns false for every message without inspecting it.
	 */
	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}
	
	/**
	 * This method reads the whole timeline in one pass. It catches any exception, wraps it, and
	 * closes the parser whether or not parsing succeeded.
	 */
	private void parseTimeLine() throws EventParserException
	{
		String levelId = this.level.getId();
		XmlResourceParser xml = null;
		
		int xmlResId;

		try {
			// Resources.getIdentifier returns 0 when no resource matches. For a level id of
			// "level1", the lookup is for the xml resource "level1_timeline", and a result of 0
			// skips parsing entirely.
			xmlResId = resources.getIdentifier(levelId + "_timeline", "xml", EngineInfo.packageName);
			
			if (xmlResId > 0) {
				xml = resources.getXml(xmlResId);

				// The two next() calls are short-circuited, so if the first event is not
				// START_DOCUMENT the second is never read. On success the parser sits on the root
				// start tag. loopParseEvents treats that root as an event only if it is itself
				// named "event"; otherwise it steps into the root's contents.
				if (xml.next() == XmlResourceParser.START_DOCUMENT
						&& xml.next() == XmlResourceParser.START_TAG) {
					// parse start tag
					loopParseEvents(xml, this.events);
				}
			}

		} catch (Exception e) {
			// Every failure is wrapped here, including the NullPointerException that
			// returnPlaySoundEvent throws for a missing resource id.
			throw new EventParserException(e);
		} finally {
			// The null check covers failures that happen before getXml returns, such as
			// getIdentifier throwing.
			if (xml != null)
				xml.close();

		}
	}

	/**
	 * The loop reads sibling elements at one nesting level. It hands each "event" start tag to
	 * parseEvents and stops at the first END_TAG, which belongs to the enclosing element. That end
	 * tag is left unconsumed: the caller's own loop advances past it.
	 */
	private void loopParseEvents(XmlResourceParser xml,	EventCollection events) throws Exception
	{
		int eventType = xml.getEventType();
		
		// Correct nesting depends on parseEvents leaving the parser on the event's own end tag, or
		// on its parent's end tag after reading children. The next() below then moves on to the
		// following sibling.
		while (eventType != XmlPullParser.END_DOCUMENT
				&& eventType != XmlPullParser.END_TAG) {
			
			if (eventType == XmlPullParser.START_TAG
					&& xml.getName().equals("event")) {
				parseEvents(xml, events);
			}

			eventType = xml.next();
		}
	}
	/**
	 * This method acts only when the parser is on a start tag. It builds and adds the event, then
	 * advances once. For a leaf like <event type="pause"/>, that single next() lands on its
	 * END_TAG and the method returns. For an event with children, the nested loop ends on the
	 * parent's END_TAG.
	 */
	private void parseEvents(XmlResourceParser xml, EventCollection events) throws Exception
	{
		Event event = null;
		int eventType = xml.getEventType();

		if (eventType == XmlPullParser.START_TAG) {
			event = detectEventType(xml);
			
			if (event != null)
				events.add(event);

			// This advances past the event's start tag. The attributes have already been read,
			// because detectEventType and the return* methods read them while the parser is still
			// on the start tag.
			eventType = xml.next();

			// Children are only picked up when the very next parser event after this start tag is
			// another start tag, and they are added to the event just created; the children of a
			// type that builds no event are read and dropped.
			if (eventType == XmlPullParser.START_TAG) {
				loopParseEvents(xml, event != null ? event.getChildren() : new EventCollection(null, this));
			}
		}

	}

	/**
	 * The event is selected from the "type" attribute. create-panel, the get-* types and any
	 * unrecognised type return null without an exception. A null return means the element and its
	 * children add nothing to the tree.
	 */
	private Event detectEventType(XmlResourceParser xml) throws Exception
	{
		String buffer = null; 
		
		Event event = null;
		
		buffer = xml.getAttributeValue(null, "type");
		
		// A missing type attribute is the only case where this method itself fails.
		if (buffer == null)
			throw new EventParserException("Null or undefined event type declaration.");
		
		if (buffer.equals("create-sprite")) {
			event = returnCreateSpriteEvent(xml);
		} else if (buffer.equals("create-texteffect")) {
			event = returnCreateTextEffectEvent(xml);
		} else if (buffer.equals("create-panel")) {
			// panel events produce no event
		} else if (buffer.equals("create-generator")) {
			event = returnCreateGeneratorEvent(xml);
		} else if (buffer.equals("get-item") || buffer.equals("get-sprite")
				|| buffer.equals("get-panel") || buffer.equals("get-generator")) {
			// retrieval events produce no event
		} else if (buffer.equals("pause")) {
			event = returnPauseEvent(xml);
		} else if (buffer.equals("move-level")) {
			event = returnMoveLevelEvent(xml);
		} else if (buffer.equals("sequence-container")) {
			event = returnSequenceContainerEvent(xml);
		} else if (buffer.equals("child-randomizer")) {
			event = returnChildRandomizerEvent(xml);
		} else if (buffer.equals("child-chooser")) {
			event = returnChildChooserEvent(xml);
		} else if (buffer.equals("create-particle-emitter")) {
			event = returnCreateParticleEmitterEvent(xml);
		} else if (buffer.equals("control-particle-emitter")) {
			event = returnControlParticleEmitterEvent(xml);
		} else if (buffer.equals("move-engineobject")) {
			event = returnMoveEngineObjectEvent(xml);
		} else if (buffer.equals("create-prefab")) {
			event = returnCreatePrefabEvent(xml);
		} else if(Util.compareStrings(buffer, "play-sound")) {
			event = returnPlaySoundEvent(xml);
		}

		
		// This also runs for a null event; parseEventCommon then does nothing.
		parseEventCommon(event, xml);
		
		return event;
	}
	
	/**
	 * process-children-first is applied on top of the type-specific attributes, and only when both
	 * the event and the attribute exist. An absent attribute leaves the event's default.
	 */
	private void parseEventCommon(Event event, XmlResourceParser xml)
	{
		String buffer = xml.getAttributeValue(null, "process-children-first");
		if (buffer != null && event != null)
			event.processChildrenFirst = Util.StringToBoolean(buffer);
	}
	
	/**
	 * resource-id is mandatory. Positions, flags and block-state names change only when their
	 * attribute is present.
	 */
	private CreateSpriteEvent returnCreateSpriteEvent(XmlResourceParser xml) throws EventParserException
	{
		String buffer = null;
		String panelId = null;
		
		buffer = xml.getAttributeValue(null, "resource-id");
		CreateSpriteEvent event = new CreateSpriteEvent();

		if (buffer == null)
			throw new EventParserException("CreateSpriteEvent must reference a valid resource id.");
		else
			event.resourceId = buffer;

		buffer = xml.getAttributeValue(null, "pos-x");
		if (buffer != null)
			event.posX = Util.StringToFloat(buffer);

		buffer = xml.getAttributeValue(null, "pos-y");
		if (buffer != null)
			event.posY = Util.StringToFloat(buffer);

		buffer = xml.getAttributeValue(null, "pos-z");
		if (buffer != null)
			event.posZ = Util.StringToFloat(buffer);

		buffer = xml.getAttributeValue(null, "lifespan");
		// lifespan, sprite-attack-power and sprite-attack-interval are assigned even when the
		// attribute is absent. Whatever Util.StringToInteger gives for null therefore replaces the
		// event's default.
		event.lifeSpan = Util.StringToInteger(buffer);

		panelId = xml.getAttributeValue(null, "in-panel");
		event.panelId = panelId;

		buffer = xml.getAttributeValue(null, "hold-on-to-sprite");
		if (buffer != null)
			event.holdOnToSprite = Util.StringToBoolean(buffer);

		buffer = xml.getAttributeValue(null, "block-execution");
		if (buffer != null)
			event.blockExecution = Util.StringToBoolean(buffer);

		// sprite controller properties
		buffer = xml.getAttributeValue(null, "sprite-attack-power");
		event.spriteAttackPower = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-attack-interval");
		event.spriteAttackInterval = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-attack-rate");
		// For these attributes an empty string counts as absent, whereas pos-x and the other
		// null-only checks pass "" on to the converter.
		if (buffer != null && !buffer.equals(""))
			event.spriteAttackRate = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-attack-time");
		if (buffer != null && !buffer.equals(""))
			event.spriteAttackTime = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-progress-bar-yoffset");
		if (buffer != null && !buffer.equals(""))
			event.spriteProgressBarYOffset = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null,"sprite-block-execution-during-states");
		if (buffer != null && !buffer.equals(""))
			event.spriteBlockExecutionDuringStates = buffer;

		// the XML direction is inverted relative to the engine direction
		buffer = xml.getAttributeValue(null, "sprite-move-direction");
		// Only the exact strings "-1", "0" and "1" are mapped. Any other non-empty value, such as
		// "2" or "forward", leaves spriteMoveDirection at its default.
		if (buffer != null && !buffer.equals("")) {
			if (buffer.equals("-1"))
				event.spriteMoveDirection = GameLevelSprite.MOVE_DIRECTION_BACKWARD;
			else if (buffer.equals("0"))
				event.spriteMoveDirection = GameLevelSprite.MOVE_DIRECTION_NONE;
			else if (buffer.equals("1"))
				event.spriteMoveDirection = GameLevelSprite.MOVE_DIRECTION_FORWARD;
		}

		buffer = xml.getAttributeValue(null, "sprite-image-flip");
		if (buffer != null)
			event.spriteImageFlip = Util.StringToBoolean(buffer);

		buffer = xml.getAttributeValue(null, "sprite-move-block-state-right");
		if (buffer != null)
			event.spriteMoveBlockStateRight = buffer;

		buffer = xml.getAttributeValue(null,"sprite-move-block-state-right-end");
		if (buffer != null)
			event.spriteMoveBlockStateRightEnd = buffer;

		buffer = xml.getAttributeValue(null, "sprite-move-block-state-left");
		if (buffer != null)
			event.spriteMoveBlockStateLeft = buffer;

		buffer = xml.getAttributeValue(null,"sprite-move-block-state-left-end");
		if (buffer != null)
			event.spriteMoveBlockStateLeftEnd = buffer;
		
		return event;
	}
	
	
	/**
	 * The sound is stored as a numeric raw-resource id rather than a name. loop-count is read
	 * unconditionally.
	 */
	private PlaySoundEvent returnPlaySoundEvent(XmlResourceParser xml) throws EventParserException
	{
		PlaySoundEvent event = new PlaySoundEvent();
		String buffer = null;
		
		buffer = xml.getAttributeValue(null, "resource-id");
		
		// This NullPointerException is not an EventParserException, but parseTimeLine's catch
		// still wraps it into one.
		if (buffer == null)
			throw new NullPointerException("Unknown sound resource id.");
		
		// getIdentifier returns 0 when no raw resource has this name, so an unknown sound name
		// yields resourceId 0 rather than an error.
		event.resourceId = resources.getIdentifier(buffer, "raw", EngineInfo.packageName);
		event.loopCount = Util.StringToInteger(xml.getAttributeValue(null, "loop-count"));
		
		return event;
	}
	
	/**
	 * Only resource-id is checked. Every other field is assigned straight from its attribute, so
	 * missing attributes replace the event's defaults with whatever the Util converters return for
	 * null.
	 */
	private CreatePrefabEvent returnCreatePrefabEvent(XmlResourceParser xml) throws EventParserException
	{
		CreatePrefabEvent event = new CreatePrefabEvent();
		
		event.resourceId = xml.getAttributeValue(null, "resource-id");
		
		if (event.resourceId == null)
			throw new EventParserException("CreateSpriteEvent must reference a valid resource id.");
		
		event.objectId = xml.getAttributeValue(null, "object-id");
		
		event.posX = Util.StringToFloat(xml.getAttributeValue(null, "pos-x"));
		event.posY = Util.StringToFloat(xml.getAttributeValue(null, "pos-y"));
		event.posZ = Util.StringToFloat(xml.getAttributeValue(null, "pos-z"));
		event.lifeSpan = Util.StringToInteger(xml.getAttributeValue(null, "lifespan"));
		event.panelId = xml.getAttributeValue(null, "in-panel");
		event.holdOnToPrefab = Util.StringToBoolean(xml.getAttributeValue(null, "hold-on-to-prefab"));
		event.blockExecution = Util.StringToBoolean(xml.getAttributeValue(null, "block-execution"));
		
		return event;
	}
	
	/**
	 * Every attribute here is optional, and an empty string counts as absent except for
	 * block-execution.
	 */
	private CreateTextEffectEvent returnCreateTextEffectEvent(XmlResourceParser xml) throws EventParserException
	{
		CreateTextEffectEvent event = new CreateTextEffectEvent();
		String buffer = null;
		
		buffer = xml.getAttributeValue(null, "text");
		if (buffer != null && !buffer.equals(""))
			event.text = buffer;
		
			
		buffer = xml.getAttributeValue(null, "gravity");
		if (buffer != null && !buffer.equals(""))
			event.gravity = Util.StringToInteger(buffer);
		
		buffer = xml.getAttributeValue(null, "expand-rate");
		if (buffer != null && !buffer.equals(""))
			event.expandRate = Util.StringToInteger(buffer);
		
		// Unlike the sprite and prefab parsers, text positions are parsed as integers.
		buffer = xml.getAttributeValue(null, "pos-x");
		if (buffer != null && !buffer.equals(""))
			event.posX = Util.StringToInteger(buffer);
		
		buffer = xml.getAttributeValue(null, "pos-y");
		if (buffer != null && !buffer.equals(""))
			event.posY = Util.StringToInteger(buffer);
		
		buffer = xml.getAttributeValue(null, "lifespan");
		if (buffer != null && !buffer.equals(""))
			event.lifeSpan = Util.StringToInteger(buffer);
		
		buffer = xml.getAttributeValue(null, "in-panel");
		if (buffer != null && !buffer.equals(""))
			event.panelId = buffer;
		
		buffer = xml.getAttributeValue(null, "block-execution");
		if (buffer != null)
			event.blockExecution = Util.StringToBoolean(buffer);
		
		
		return event;
	}

	/**
	 * A pause always blocks execution, whatever block-execution says. lifespan is applied only
	 * when it is non-empty.
	 */
	private PauseEvent returnPauseEvent(XmlResourceParser xml) throws EventParserException
	{
		String buffer = xml.getAttributeValue(null, "lifespan");

		PauseEvent e = new PauseEvent();

		buffer = xml.getAttributeValue(null, "lifespan");

		if (buffer != null && !buffer.equals(""))
			e.lifeSpan = Util.StringToInteger(buffer);

		e.blockExecution = true;

		return e;
	}

	/**
	 * move-speed is parsed as an integer, while max-distance is parsed as a float.
	 */
	private MoveLevelEvent returnMoveLevelEvent(XmlResourceParser xml) throws EventParserException
	{
		String buffer = null;

		MoveLevelEvent e = new MoveLevelEvent();

		buffer = xml.getAttributeValue(null, "move-speed");

		if (buffer != null && !buffer.equals(""))
			e.moveSpeed = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "max-distance");

		if (buffer != null && !buffer.equals(""))
			e.maxDistanceTravel = Util.StringToFloat(buffer);

		buffer = xml.getAttributeValue(null, "move-direction");
		// Both "forward" and "1" give 1, and both "backward" and "-1" give -1. Any other non-empty
		// value, for example "up", also gives 1. An absent or empty attribute leaves the default.
		if (buffer != null && !buffer.equals("")) {
			if (buffer.equals("forward") || buffer.equals("1")) {
				e.moveDirection = 1;
			} else if (buffer.equals("backward") || buffer.equals("-1")) {
				e.moveDirection = -1;
			} else {
				e.moveDirection = 1;
			}
		}

		buffer = xml.getAttributeValue(null, "lifespan");
		if (buffer != null && !buffer.equals(""))
			e.lifeSpan = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "block-execution");
		if (buffer != null)
			e.blockExecution = Util.StringToBoolean(buffer);

		return e;
	}
	
	/**
	 * Apart from move-direction and snap-position-x, every attribute is assigned unconditionally.
	 * The direction mapping matches the one in returnMoveLevelEvent.
	 */
	private MoveEngineObjectEvent returnMoveEngineObjectEvent(XmlResourceParser xml) throws EventParserException
	{
		MoveEngineObjectEvent event = new MoveEngineObjectEvent();
		String buffer = null;
		
		event.objectId = xml.getAttributeValue(null, "object-id");
		
		event.moveSpeed = Util.StringToFloat(xml.getAttributeValue(null, "move-speed"));
		event.maxDistanceTravel = Util.StringToFloat(xml.getAttributeValue(null, "max-distance"));
		event.friction = Util.StringToFloat(xml.getAttributeValue(null, "friction"));
		event.minSpeed = Util.StringToFloat(xml.getAttributeValue(null, "min-speed"));
		
		buffer = xml.getAttributeValue(null, "move-direction");
		if (buffer != null && !buffer.equals("")) {
			if (buffer.equals("forward") || buffer.equals("1")) {
				event.moveDirection = 1;
			} else if (buffer.equals("backward") || buffer.equals("-1")) {
				event.moveDirection = -1;
			} else {
				event.moveDirection = 1;
			}
		}
		
		// Only the value "right" sets snapPositionX to 1; any other value, or none, leaves the
		// default.
		if(Util.compareStrings(xml.getAttributeValue(null, "snap-position-x"), "right"))
			event.snapPositionX = 1;
			
		event.moveToPoint = Util.StringToFloat(xml.getAttributeValue(null, "move-to-point"));
		
		// lifespan is read as a long here, while most other events read it as an integer.
		event.lifeSpan = Util.StringToLong(xml.getAttributeValue(null, "lifespan"));
		
		event.blockExecution = Util.StringToBoolean(xml.getAttributeValue(null, "block-execution"));

		return event;
	}

	/**
	 * Generator settings and the properties of the sprites it produces come from the same element.
	 * Most sprite properties carry a "sprite-" prefix, but resource-id supplies spriteName.
	 */
	private CreateGeneratorEvent returnCreateGeneratorEvent(XmlResourceParser xml) throws EventParserException
	{
		CreateGeneratorEvent e = new CreateGeneratorEvent();
		
		String buffer = null;

		buffer = xml.getAttributeValue(null, "pattern");
		
		// An unrecognised non-null pattern, including "", falls back to PATTERN_RANDOM. A missing
		// attribute leaves the default.
		if (buffer != null) {
			if (buffer.equals("fullhouse"))
				e.patternType = GameLevelSpriteGenerator.PATTERN_FULLHOUSE;
			else if (buffer.equals("mirror"))
				e.patternType = GameLevelSpriteGenerator.PATTERN_MIRROR;
			else if (buffer.equals("wave"))
				e.patternType = GameLevelSpriteGenerator.PATTERN_WAVE;
			else if (buffer.equals("evensodds"))
				e.patternType = GameLevelSpriteGenerator.PATTERN_EVENS_ODDS;
			else if (buffer.equals("release-at-orgin"))
				e.patternType = GameLevelSpriteGenerator.PATTERN_RELEASE_AT_ORIGIN;
			else
				e.patternType = GameLevelSpriteGenerator.PATTERN_RANDOM;
		}

		buffer = xml.getAttributeValue(null, "snap-to");

		// Any non-null value other than "center" or "right" selects SNAP_LEFT.
		if (buffer != null) {
			if (buffer.equals("center"))
				e.snapDirection = GameLevelSpriteGenerator.SNAP_CENTER;
			else if (buffer.equals("right"))
				e.snapDirection = GameLevelSpriteGenerator.SNAP_RIGHT;
			else
				e.snapDirection = GameLevelSpriteGenerator.SNAP_LEFT;
		}
		
		e.useAdjustedSize = Util.StringToBoolean(xml.getAttributeValue(null, "use-adjusted-size"));

		buffer = xml.getAttributeValue(null, "orientation");
		// The orientation comparison ignores case, so "vertical" and "Vertical" both match. Any
		// other value leaves the default orientation.
		if (buffer != null && buffer.toUpperCase().equals("VERTICAL"))
			e.orientation = GameLevelSpriteGenerator.ORIENTATION_VERTICAL;

		buffer = xml.getAttributeValue(null, "max-generations");

		if (buffer != null && !buffer.equals(""))
			e.maxGenerations = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "generation-distance");

		if (buffer != null && !buffer.equals(""))
			e.generationDistance = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null,
				"subtract-ticks-between-generations");

		if (buffer != null && !buffer.equals(""))
			e.subtractTicksBetweenGenerations = Util.StringToBoolean(buffer);

		buffer = xml.getAttributeValue(null,"in-panel");

		if (buffer != null && !buffer.equals(""))
			e.inPanel = buffer;

		buffer = xml.getAttributeValue(null, "resource-id");

		if (buffer != null && !buffer.equals(""))
			e.spriteName = buffer;

		buffer = xml.getAttributeValue(null, "sprite-max-lifespan");

		if (buffer != null && !buffer.equals(""))
			e.spriteMaxLifeSpan = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "ticks-between-generations");

		if (buffer != null && !buffer.equals(""))
			e.ticksBetweenGenerations = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null,"ticks-between-generations-min");

		if (buffer != null && !buffer.equals(""))
			e.ticksBetweenGenerationsMin = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-image-flip-x");

		if (buffer != null)
			e.spriteImageFlipX = Util.StringToBoolean(buffer);

		buffer = xml.getAttributeValue(null, "sprite-image-flip-y");

		if (buffer != null)
			e.spriteImageFlipY = Util.StringToBoolean(buffer);

		buffer = xml.getAttributeValue(null, "generation-max-alive");

		if (buffer != null && !buffer.equals(""))
			e.generationMaxAlive = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "block-execution");
		
		if (buffer != null)
			e.blockExecution = Util.StringToBoolean(buffer);


		// sprite properties
		buffer = xml.getAttributeValue(null, "sprite-block-execution");

		if (buffer != null)
			e.spriteBlockExecution = Util.StringToBoolean(buffer);

		buffer = xml.getAttributeValue(null, "sprite-attack-power");

		if (buffer != null && !buffer.equals(""))
			e.spriteAttackPower = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-attack-interval");

		if (buffer != null && !buffer.equals(""))
			e.spriteAttackInterval = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-attack-rate");

		if (buffer != null && !buffer.equals(""))
			e.spriteAttackRate = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-attack-time");

		if (buffer != null && !buffer.equals(""))
			e.spriteAttackTime = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-image-rotate");

		if (buffer != null && !buffer.equals(""))
			e.spriteImageRotate = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "sprite-move-speed");

		if (buffer != null && !buffer.equals(""))
			e.spriteMoveSpeed = Util.StringToInteger(buffer);

		// sprite bounds; negative sentinels mark fill_screen / fill_parent
		buffer = xml.getAttributeValue(null, "width");

		// Apart from the two keywords, the value is parsed as a number, so "48" gives a width of
		// 48.0.
		if (buffer != null && !buffer.equals("")) {
			if (buffer.equals("fill_screen"))
				e.width = GameLevelSpriteGenerator.SIZE_FILL_SCREEN;
			else if (buffer.equals("fill_parent"))
				e.width = GameLevelSpriteGenerator.SIZE_FILL_PARENT;
			else
				e.width = Util.StringToFloat(buffer);
		}

		buffer = xml.getAttributeValue(null, "height");

		if (buffer != null && !buffer.equals("")) {
			if (buffer.equals("fill_screen"))
				e.height = GameLevelSpriteGenerator.SIZE_FILL_SCREEN;
			else if (buffer.equals("fill_parent"))
				e.height = GameLevelSpriteGenerator.SIZE_FILL_PARENT;
			else
				e.height = Util.StringToFloat(buffer);
		}

		// 1 marks absolute positioning, 0 relative
		buffer = xml.getAttributeValue(null, "pos-x");

		// pos-x and pos-y choose a positioning mode, not a coordinate, and any non-empty value
		// other than "absolute" means relative. The coordinates come from sprite-pos-x,
		// sprite-pos-y and sprite-pos-z below.
		if (buffer != null && !buffer.equals("")) {
			if (buffer.equals("absolute"))
				e.posX = GameLevelSpriteGenerator.POSITION_ABSOLUTE;
			else
				e.posX = GameLevelSpriteGenerator.POSITION_RELATIVE;
		}

		buffer = xml.getAttributeValue(null, "pos-y");

		if (buffer != null && !buffer.equals("")) {
			if (buffer.equals("absolute"))
				e.posY = GameLevelSpriteGenerator.POSITION_ABSOLUTE;
			else
				e.posY = GameLevelSpriteGenerator.POSITION_RELATIVE;
		}

		// sprite pos
		buffer = xml.getAttributeValue(null, "sprite-pos-x");

		// Only null is filtered here, so an empty attribute still reaches Util.StringToFloat.
		if (buffer != null)
			e.spritePosX = Util.StringToFloat(buffer);

		buffer = xml.getAttributeValue(null, "sprite-pos-y");

		if (buffer != null)
			e.spritePosY = Util.StringToFloat(buffer);

		buffer = xml.getAttributeValue(null, "sprite-pos-z");

		if (buffer != null)
			e.spritePosZ = Util.StringToFloat(buffer);


		return e;
	}
	
	
	/**
	 * Sequence containers, child choosers and child randomizers read only lifespan and
	 * block-execution themselves. Their behaviour comes from the child events nested under them.
	 */
	private SequenceContainerEvent returnSequenceContainerEvent(XmlResourceParser xml) throws EventParserException
	{
		SequenceContainerEvent e = new SequenceContainerEvent();
		parseStandardEventAttributes(xml, e);
		return e;
	}

	private ChildChooserEvent returnChildChooserEvent(XmlResourceParser xml)	throws EventParserException
	{
		ChildChooserEvent e = new ChildChooserEvent();
		parseStandardEventAttributes(xml, e);
		return e;
	}

	/**
	 * Nearly every emitter attribute is assigned unconditionally. emitter-color, emitter-state and
	 * control-mode are the exceptions and change the event only when they are present.
	 */
	private CreateParticleEmitterEvent returnCreateParticleEmitterEvent(XmlResourceParser xml) throws EventParserException
	{
		CreateParticleEmitterEvent e = new CreateParticleEmitterEvent();
		String buffer = null;

		e.friction = Util.StringToFloat(xml.getAttributeValue(null, "emitter-friction"));
		e.particleGravity = Util.StringToFloat(xml.getAttributeValue(null, "emitter-gravity"));
		e.particleLifetimeMax = Util.StringToLong(xml.getAttributeValue(null, "emitter-particle-lifetime-max"));
		e.particleLifetimeMin = Util.StringToLong(xml.getAttributeValue(null, "emitter-particle-lifetime-min"));

		e.inObject = xml.getAttributeValue(null, "in-object");
		e.maxAlpha = Util.StringToInteger(xml.getAttributeValue(null, "emitter-alpha-max"));
		e.minAlpha = Util.StringToInteger(xml.getAttributeValue(null, "emitter-alpha-min"));
		e.numSpawnMax = Util.StringToInteger(xml.getAttributeValue(null, "emitter-num-spawn-max"));
		e.numSpawnMin = Util.StringToInteger(xml.getAttributeValue(null, "emitter-num-spawn-min"));
		e.percentPositionX = Util.StringToFloat(xml.getAttributeValue(null, "emitter-percent-pos-x"));
		e.percentPositionY = Util.StringToFloat(xml.getAttributeValue(null, "emitter-percent-pos-y"));
		e.spawnTimeOffMax = Util.StringToLong(xml.getAttributeValue(null, "emitter-spawn-time-off-max"));
		e.spawnTimeOffMin = Util.StringToLong(xml.getAttributeValue(null, "emitter-spawn-time-off-min"));
		e.spawnTimeOnMax = Util.StringToLong(xml.getAttributeValue(null, "emitter-spawn-time-on-max"));
		e.spawnTimeOnMin = Util.StringToLong(xml.getAttributeValue(null, "emitter-spawn-time-on-min"));
		e.spriteName = xml.getAttributeValue(null, "emitter-sprite-name");
		
		buffer = xml.getAttributeValue(null, "emitter-color");
		
		// If emitter-color is present but is not white, red or green, the color becomes black. If
		// the attribute is absent, the event's own default is kept.
		if(buffer != null) {
			int color = AgentConstants.colorBlack;
			
			if(Util.compareStrings(buffer, "white"))
				color = AgentConstants.colorWhite;
			else if(Util.compareStrings(buffer, "red"))
				color = AgentConstants.colorRed;
			else if(Util.compareStrings(buffer, "green"))
				color = AgentConstants.colorGreen;
				
			e.color = color;
		}
		
		e.blockExecution = Util.StringToBoolean(xml.getAttributeValue(null, "block-execution"));
		
		// initialize the velocity of the particles
		float xMax = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-x-max"));
		float yMax = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-y-max"));
		float zMax = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-z-max"));
		
		float xMin = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-x-min"));
		float yMin = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-y-min"));
		float zMin = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-z-min"));
		
		// The components are written into the event's existing arrays at index 0, 1 and 2 for x, y
		// and z, rather than into newly allocated arrays.
		e.initialVelocityMax[0] = xMax;
		e.initialVelocityMax[1] = yMax;
		e.initialVelocityMax[2] = zMax;
		
		e.initialVelocityMin[0] = xMin;
		e.initialVelocityMin[1] = yMin;
		e.initialVelocityMin[2] = zMin;
		
		{ // set the state of the emitter
			buffer = xml.getAttributeValue(null, "emitter-state");
			
			// The state is stored as a raw integer, without mapping names as control-mode does.
			if(buffer != null)
				e.state = (Util.StringToInteger(buffer));
		}
		
		e.emitterId = xml.getAttributeValue(null, "emitter-id");
		
		{ // control mode
			buffer = xml.getAttributeValue(null, "control-mode");
			
			// Only "manual" changes the control mode; any other value keeps the default.
			if(buffer != null)
				if(buffer.equals("manual"))
					e.controlMode = GameLevelParticleEmitter.EMITTER_CONTROL_MANUAL;
		}
		
		return e;
	}

	// velocity arrays are only replaced when at least one component is non-zero
	private ControlParticleEmitterEvent returnControlParticleEmitterEvent(XmlResourceParser xml) throws EventParserException
	{
		// emitterId, burst amount and block-execution are assigned unconditionally.
		ControlParticleEmitterEvent event = new ControlParticleEmitterEvent();
		
		event.emitterId = xml.getAttributeValue(null, "emitter-id");
		event.burstAmount = Util.StringToInteger(xml.getAttributeValue(null, "emitter-burst-amount"));
		event.blockExecution = Util.StringToBoolean(xml.getAttributeValue(null, "block-execution"));
		
		float xMax = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-x-max"));
		float yMax = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-y-max"));
		float zMax = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-z-max"));
		
		float xMin = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-x-min"));
		float yMin = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-y-min"));
		float zMin = Util.StringToFloat(xml.getAttributeValue(null, "emitter-inital-velocity-z-min"));
		
		// Take x-max "3" with y and z both parsing to 0: a new array {3, 0, 0} replaces the field.
		// If all three parse to 0, the field keeps the event's default.
		if(xMax != 0 || yMax != 0 || zMax != 0) {
			event.initialVelocityMax = new float[3];
			event.initialVelocityMax[0] = xMax;
			event.initialVelocityMax[1] = yMax;
			event.initialVelocityMax[2] = zMax;
		}
			
		
		if(xMin != 0 || yMin != 0 || zMin != 0) {
			event.initialVelocityMin = new float[3];
			event.initialVelocityMin[0] = xMin;
			event.initialVelocityMin[1] = yMin;
			event.initialVelocityMin[2] = zMin;
		}
			
		
		
		return event;
	}

	private ChildRandomizerEvent returnChildRandomizerEvent(XmlResourceParser xml) throws EventParserException
	{
		ChildRandomizerEvent e = new ChildRandomizerEvent();

		parseStandardEventAttributes(xml, e);

		return e;
	}
	
	/**
	 * lifespan ignores empty strings, while block-execution is applied whenever the attribute
	 * exists.
	 */
	private void parseStandardEventAttributes(XmlResourceParser xml, Event e)
	{
		String buffer = null;

		buffer = xml.getAttributeValue(null, "lifespan");

		if (buffer != null && !buffer.equals(""))
			e.lifeSpan = Util.StringToInteger(buffer);

		buffer = xml.getAttributeValue(null, "block-execution");

		if (buffer != null)
			e.blockExecution = Util.StringToBoolean(buffer);
	}


	/**
	 * Disposing the root collection is the only cleanup this class performs.
	 */
	@Override
	public void dispose()
	{
		this.events.dispose();
	}
}
