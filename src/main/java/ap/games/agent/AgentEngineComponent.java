/*
 * Base class for this game's engine components: it supplies integer ids for the component kinds
 * and narrows getGameContext to AgentGameContext.
 */
package ap.games.agent;

import ap.games.engine.EngineComponent;

public abstract class AgentEngineComponent extends EngineComponent{

	/**
	 * All fifteen ids are distinct, so each one names a single component kind.
	 */
	public static final int COMPONENT_ID_GAMELEVEL = 2843392;
	public static final int COMPONENT_ID_LEVELPREFABFACTORY = 83302389;
	public static final int COMPONENT_ID_LEVELPREFABPOOL_CACHE = 82382092;
	public static final int COMPONENT_ID_LEVELSPRITEPOOL = 247392921;
	public static final int COMPONENT_ID_ONSCREEN_HUD = 345324323;
	public static final int COMPONENT_ID_WEAPON = 93842820;
	public static final int COMPONENT_ID_INVENTORY_MONITOR = 93829281;
	public static final int COMPONENT_ID_ACHIEVEMENT_MONITOR = 8938292;
	public static final int COMPONENT_ID_SPRITE_FACTORY = 59303840;
	public static final int COMPONENT_ID_TIMELINE = 7845872;
	public static final int COMPONENT_ID_PLAYER = 3940392;
	public static final int COMPONENT_ID_PLAYER_LIST = 25298382;
	public static final int COMPONENT_ID_PLAYER_INVENTORY = 8294382;
	public static final int COMPONENT_ID_LEVELSPRITEPOOL_CACHE = 932741272;
	public static final int COMPONENT_ID_STATE_INFORMATION_CACHE = 1231231;

	/**
	 * The cast requires the engine to hold an AgentGameContext; any other context type throws
	 * ClassCastException here. Because the method is final, subclasses cannot change this
	 * narrowing.
	 */
	@Override
	public final AgentGameContext getGameContext()
	{
		return (AgentGameContext)super.getGameContext();
	}
}
