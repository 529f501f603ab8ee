/*
 * Builds and holds one sprite's table of animation states, read from an XML resource. The
 * constructor walks the parser once and turns each state element into a State. Each State's sound
 * and frame children become StateInformationSoundSetting and StateInformationFrameSetting objects;
 * sounds are pooled in the sound buffer and textures are fetched as they are read. After
 * construction the list does not change, and callers look states up by integer code or by index.
 * Each tick passed to updateStateInformation advances this object's uptime and then every State,
 * both of its settings groups and every setting, so all counters move together. allocResources,
 * deallocResources and dispose fan out to every State in the same way.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;

import java.util.ArrayList;

public class StateInformation
{
	/**
	 * Returned by decodeStateString for any id it does not recognise, and used for a state element
	 * that has no id attribute.
	 */
	public static final int STATE_UNKNOWN = -1;
	/**
	 * STATE_TRANSIENT, STATE_LEAVE_DAMAGED and STATE_ATTACK_READY have no spelling in
	 * decodeStateString, so no XML state id maps to them.
	 */
	public static final int STATE_TRANSIENT = -9999;
	
	public static final int STATE_ARRIVE = 0;
	public static final int STATE_IDLE = 1;
	public static final int STATE_RECEIVE_DAMAGE = 2;
	
	public static final int STATE_DESTRUCT = 3;
	public static final int STATE_DESTRUCTED = 4;
	
	public static final int STATE_LEAVE = 5;
	public static final int STATE_LEAVE_DESTRUCTED = 6;
	public static final int STATE_LEAVE_DAMAGED = 7;
	
	public static final int STATE_ATTACK = 8;
	public static final int STATE_ATTACK_BEGIN = 9;
	public static final int STATE_ATTACK_END = 10;
	public static final int STATE_ATTACK_READY = 11;
	public static final int STATE_ATTACK_WAIT = 12;
	public static final int STATE_HIDE = 14;
	
	
	/**
	 * States in document order; nothing stops two States from sharing a code, and get and contains
	 * see only the first one.
	 */
	private ArrayList<State> _list = new ArrayList<State>();
	
	/**
	 * Milliseconds summed from every updateStateInformation call since construction.
	 */
	private long _uptime = 0;

	
	public final String spriteName;
	public final Resources resources;
	public final GameLevel level;
	
	
	/**
	 * Parsing happens here, so the parser's next event must be the first state start tag; any
	 * exception from a nested parse escapes and no object is built.
	 */
	protected StateInformation(GameLevel level, Resources resources, XmlResourceParser xml, String spriteName) throws Exception
	{
		this.spriteName = spriteName;
		this.resources = resources;
		this.level = level;
		
		parseStates(xml);
		
	}
	
	public State getByIndex(int index)
	{ return _list.get(index); }
	
	/**
	 * Linear scan by state code that returns null on a miss, e.g. get(STATE_HIDE) for a sprite
	 * with no hide state.
	 */
	public State get(int state)
	{
		State stateDef = null;
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			stateDef = _list.get(i);
			if (stateDef.state == state)
			{
				return stateDef;
			}
			stateDef = null;
		}
		return stateDef;
	}
	
	public boolean contains(int state)
	{
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			if (_list.get(i).state == state)
			{
				return true;
			}
		}
		return false;
	}
	
	public long getUptime()
	{ return _uptime; }
	
	
	public int size()
	{ return _list.size(); }
	
	
	/**
	 * StateInformationCache.handleUpdate calls this once per tick with the elapsed milliseconds.
	 */
	protected void updateStateInformation(long millisSinceLastTick)
	{
		_uptime += millisSinceLastTick;
		
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			_list.get(i).updateStateInformation(millisSinceLastTick);
		}
		
	}
	
	
	public void deallocResources()
	{
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			_list.get(i).deallocResources();
		}
	}
	
	public void allocResources() throws Exception
	{
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			_list.get(i).allocResources();
		}
	}
	
	
	
	/**
	 * Handles one state element per call and then recurses for the next. Parsing therefore goes on
	 * only while the event read at the top of each call is a state start tag; any other event ends
	 * it. The stack grows by one frame per state.
	 */
	private void parseStates(XmlResourceParser xml) throws Exception
	{
		int eventType;
		String id = "";
		
		eventType = xml.next();
		
			if (eventType == XmlResourceParser.START_TAG && xml.getName().equals("state"))
			{
				id = xml.getAttributeValue(null, "id");
				
				int stateType = STATE_UNKNOWN;
				// decodeStateString calls equals on its argument, so a missing id is turned into
				// STATE_UNKNOWN here instead of being passed in.
				if (id != null )
				{
					stateType = decodeStateString(id);
				}
				
				State s = new State(stateType);
				
				eventType = xml.next();
				
				// Consumes every event up to this state's end tag; each child parser stops on its
				// own end tag, and unknown children are stepped over.
				while (!(eventType == XmlResourceParser.END_TAG & xml.getName().equals("state")))
				{
					
					//sound settings
					if (eventType == XmlResourceParser.START_TAG && xml.getName().equals("sound-settings"))
					{	
						parseSoundSettings(xml, s);
					}
					
					else if (eventType == XmlResourceParser.START_TAG && xml.getName().equals("frame-settings"))
					{
						parseFrameSettings(xml, s);
					}
					else if (eventType == XmlResourceParser.START_TAG && xml.getName().equals("blocked-states"))
					{
						parseBlockedStates(xml, s);
					}
					
					eventType = xml.next();
				}
				
				
				_list.add(s);
				
				
				parseStates(xml);
			}
		
	}
	
	
	/**
	 * Every event other than an end tag inside sound-settings goes to parseSound, and
	 * SoundSettings.put drops the null results.
	 */
	private void parseSoundSettings(XmlResourceParser xml, State state) throws Exception
	{
		int eventType;
		eventType = xml.next();
	
		while (eventType != XmlResourceParser.END_TAG || !xml.getName().equals("sound-settings"))
		{
			
			if (eventType != XmlResourceParser.END_TAG)
			{
				StateInformationSoundSetting s = parseSound(xml);
				state.soundSettings.put(s);
			}
			eventType = xml.next();
		}
			
	}
	
	/**
	 * Returns null when source is absent or names no raw resource in the app package, because
	 * getIdentifier then yields 0.
	 */
	private StateInformationSoundSetting parseSound(XmlResourceParser xml)
	{
		StateInformationSoundSetting s = null;
		String tmpStr;
		
		tmpStr = xml.getAttributeValue(null, "source");
		 
		int resourceid = 0;
		 
		if (tmpStr == null)
		{
			 resourceid = 0;
		}
		else
		{
			resourceid = this.resources.getIdentifier(
								tmpStr, "raw", EngineInfo.packageName);
		}
		
		if (resourceid > 0)
		{
			
			long millisBetweenRequests = 0;
			
			tmpStr = xml.getAttributeValue(null, "millis-between-requests");
			if (tmpStr == null)
			{
				millisBetweenRequests = 0;	
			}
			else
			{
				// A missing millis-between-requests gives 0, which lets every requestPlay start
				// the sound.
				millisBetweenRequests = Util.StringToLong(tmpStr);
			}
			
			s = new StateInformationSoundSetting(resourceid, millisBetweenRequests, this);
			
			// Registers the resource with the context's sound buffer as each sound is parsed.
			level.getGameContext().soundBuffer.poolResource(resourceid, 0);
		}
		
		return s;
	}
	
	
	/**
	 * Mirrors parseSoundSettings, but a null frame makes FrameSettings.put throw, so an unresolved
	 * frame source aborts the whole construction.
	 */
	private void parseFrameSettings(XmlResourceParser xml, State state) throws Exception
	{
		int eventType;
		eventType = xml.next();
		
	
		while (eventType != XmlResourceParser.END_TAG || !xml.getName().equals("frame-settings"))
		{
			
			if (eventType != XmlResourceParser.END_TAG)
			{
				StateInformationFrameSetting f = parseFrame(xml);
				state.frameSettings.put(f);
			}
			eventType = xml.next();
		}
	}
	
	
	/**
	 * loop-count is read before the source check: it defaults to 1 when missing or empty and is
	 * discarded if the source fails to resolve. duration defaults to 0.
	 */
	private StateInformationFrameSetting parseFrame(XmlResourceParser xml) throws Exception
	{
		StateInformationFrameSetting f = null;
		String tmpStr;
		
		tmpStr = xml.getAttributeValue(null, "source");
		 
		int source;
		if (tmpStr == null)
		{
			source = 0;
		}
		else
		{
			source = this.resources.getIdentifier(
									tmpStr,
									"drawable",
									EngineInfo.packageName);
		}			
		
		tmpStr = xml.getAttributeValue(null, "loop-count");
		
		int loopCount;
		if (tmpStr == null || tmpStr.equals(""))
		{
			loopCount = 1;
		}
		else
		{
			loopCount = Util.StringToInteger(tmpStr);
			
		}

		
		// With source 0 the method returns null, which FrameSettings.put rejects.
		if (source > 0)
		{
			int duration;
			
			tmpStr = xml.getAttributeValue(null, "duration");
			if (tmpStr == null)
			{
				duration = 0;
			}
			else
			{
				duration = Util.StringToInteger(tmpStr);
			}
			
			f = new StateInformationFrameSetting(source, duration, this);
			
			f.loopCount = loopCount;
			
			
			
			//direction
			tmpStr = xml.getAttributeValue(null, "direction");
			// Only -1, right_to_left or backwards flip rendering; any other value keeps
			// DIRECTION_LEFT_TO_RIGHT.
			if ((tmpStr != null) &&
				(tmpStr.equals("-1") || tmpStr.equals("right_to_left") ||
				 tmpStr.equals("backwards") ))
			{
				f.renderDirection = StateInformationFrameSetting.DIRECTION_RIGHT_TO_LEFT;
			}
			
			
		}
		
		
		
		
		return f;
	}

	
	
	/**
	 * Steps one event and takes its text, so the comma list must be the element's direct text,
	 * e.g. idle,hide. The caller's loop then steps on to the closing tag.
	 */
	private void parseBlockedStates(XmlResourceParser xml, State state) throws Exception
	{
		
		xml.next();
		state._blockedStates = parseStringToStateList(xml.getText());
	}
	
	
	/**
	 * Splits on commas without trimming, so "arrive,hide" gives [0, 14] but "arrive, hide" gives
	 * [0, -1]. Unknown names stay in the list as STATE_UNKNOWN. The method returns null for null
	 * input and for input such as "," whose split is empty.
	 */
	public static ArrayList<Integer> parseStringToStateList(String str)
	{
		
		ArrayList<Integer> arr = null;
		
		if (str != null)
		{
			String[] strs =  str.split(",");
			if (strs.length != 0)
			{
				
				arr = new ArrayList<Integer>();
				for (int i = 0; i < strs.length; i++)
				{
					int stateType = decodeStateString(strs[i]);
					
					arr.add(new Integer(stateType));
				}
			}
		}
		
		return arr;
	}
	
	
	/**
	 * Exact, case-sensitive match against the XML spellings; the argument must not be null.
	 */
	public static int decodeStateString(String state)
	{
		int stateType = STATE_UNKNOWN;
		
		if (state.equals("arrive"))
		{
			stateType = STATE_ARRIVE;
		}
		else if (state.equals("idle"))
		{
			stateType = STATE_IDLE;
		}
		else if (state.equals("receive_damage"))
		{
			stateType = STATE_RECEIVE_DAMAGE;
		}
		else if (state.equals("destruct"))
		{
			stateType = STATE_DESTRUCT;
		}
		else if (state.equals("destructed"))
		{
			stateType = STATE_DESTRUCTED;
		}
		else if (state.equals("leave_destructed"))
		{
			stateType = STATE_LEAVE_DESTRUCTED;
		}
		else if (state.equals("leave"))
		{
			stateType = STATE_LEAVE;
		}
		else if (state.equals("attack"))
		{
			stateType = STATE_ATTACK;
		}
		else if (state.equals("attack-begin"))
		{
			stateType = STATE_ATTACK_BEGIN;
		}
		else if (state.equals("attack-end"))
		{
			stateType = STATE_ATTACK_END;
		}
		
		else if (state.equals("attack-wait"))
		{
			stateType = STATE_ATTACK_WAIT;
		}
		else if (state.equals("hide"))
		{
			stateType = STATE_HIDE;
		}
		
		return stateType;
	}


	
	
	public void dispose()
	{
		
		if (_list != null)
		{
			int c = _list.size();
			for (int i = 0; i < c; i++)
			{
				_list.get(i).dispose();
			}
			_list.clear();
			_list = null;
		}
		
	}
	
	
	/**
	 * A non-static inner class, so each State is created through a StateInformation and keeps a
	 * reference to it.
	 */
	public class State
	{
		public final int state;
		
		
		/**
		 * Null when the state has no blocked-states element, and isStateBlocked then returns false
		 * for every code.
		 */
		private ArrayList<Integer> _blockedStates = null;
		public ArrayList<Integer> getBlockedStates()
		{ return _blockedStates; }
		
		public boolean isStateBlocked(int state)
		{
			boolean ret = false;
			
			if (_blockedStates != null)
			{
				int c = _blockedStates.size();
				for (int i = 0; i < c; i++)
				{
					if (_blockedStates.get(i).intValue() == state)
					{
						return true;
					}
				}
			}

			return ret;
		}
		
		
		/**
		 * Every State receives every tick, so this is the time since construction, not the time
		 * spent in this state.
		 */
		private long _uptime = 0;
		
		/**
		 * Each group gets a back reference to this State, and the group's dispose clears it.
		 */
		public final StateInformation.State.SoundSettings soundSettings = new SoundSettings(this);
		public final StateInformation.State.FrameSettings frameSettings = new FrameSettings(this);
		
		
		protected State (int state)
		{
			this.state = state;
		}

		
		public void deallocResources()
		{
			soundSettings.deallocResources();
			frameSettings.deallocResources();
		}
		
		public void allocResources() throws Exception
		{
			soundSettings.allocResources();
			frameSettings.allocResources();
		}
		
		
		public long getUptime()
		{ return _uptime; }
		
		protected void updateStateInformation(long millisSinceLastTick)
		{
			_uptime += millisSinceLastTick;
			soundSettings.updateStateInformation(millisSinceLastTick);
			frameSettings.updateStateInformation(millisSinceLastTick);
			
		}
		
		public void dispose()
		{
			soundSettings.dispose();
			frameSettings.dispose();
		}
		
		
		public class SoundSettings
		{
			private State _state = null;
			private long _upTime = 0;
			
			private ArrayList<StateInformationSoundSetting> _sounds = new ArrayList<StateInformationSoundSetting>();
			
			
			protected SoundSettings(State parentState)
			{
				_state = parentState;
			}
			
			public long getUpTime()
			{ return _upTime; }
			
			public State getParentState()
			{ return _state; }
			
			
			/**
			 * Returns null for an index at or past the end instead of throwing; a negative index
			 * still throws from ArrayList.get.
			 */
			public StateInformationSoundSetting get (int index)
			{
				StateInformationSoundSetting s = null;
				if (_sounds.size() > index)
				{ 
					s = _sounds.get(index);
				}
				return s;
			}
			
			public int size()
			{ return _sounds.size(); }
			
			
			protected void put(StateInformationSoundSetting s)
			{
				if (s != null)
				{ _sounds.add(s); }
			}
			
			
			protected void updateStateInformation(long millisSinceLastTick)
			{
				_upTime += millisSinceLastTick;
				
				int c = _sounds.size();
				for (int i = 0; i < c; i++)
				{
					_sounds.get(i).updateSoundSetting(millisSinceLastTick);
				}
				
			}
			
			/**
			 * Empty: sound resources are pooled in the sound buffer during parsing and are not
			 * held per State.
			 */
			public void deallocResources()
			{
			}
			
			public void allocResources()
			{
			}
			
			/**
			 * The list is dropped, so the group must not be used after this.
			 */
			public void dispose()
			{
				_state = null;
				if (_sounds != null)
				{
					int c= _sounds.size();
					for (int i = 0; i < c; i++)
					{
						_sounds.get(i).dispose();
					}
					
					_sounds.clear();
					_sounds = null;
				}
				
			}
			
		}//end SoundSettings
		
		
		public class FrameSettings
		{
			private State _state = null;
			private long _upTime = 0;

			private ArrayList<StateInformationFrameSetting> _frames = new ArrayList<StateInformationFrameSetting>();
			
			
			protected FrameSettings(State parentState)
			{
				_state = parentState;
			}
			
			public long getUpTime()
			{ return _upTime; }
			
			public State getParentState()
			{ return _state; }
			
			/**
			 * Unlike SoundSettings.get, this throws for any index outside 0..size-1.
			 */
			public StateInformationFrameSetting get (int index)
			{ return _frames.get(index);  }
			
			public int size()
			{ return _frames.size(); }
			
			
			/**
			 * Throws on null, where SoundSettings.put skips it.
			 */
			protected void put(StateInformationFrameSetting f) throws Exception
			{
				if (f == null)
				{ throw new Exception("StateInformationFrameSetting could not be cached because it is null."); }
				
				_frames.add(f);
			}
			
			protected void updateStateInformation(long millisSinceLastTick)
			{
				_upTime += millisSinceLastTick;
				
				int c = _frames.size();
				for (int i = 0; i < c; i++)
				{
					_frames.get(i).updateFrameSetting(millisSinceLastTick);
				}
			}
			
			
			public void deallocResources()
			{
				int c = _frames.size();
				for (int i = 0; i < c; i++)
				{
					_frames.get(i).deallocResources();
				}
			}
			
			/**
			 * Each frame re-fetches its texture only if deallocResources released it, so repeated
			 * calls fetch nothing new.
			 */
			public void allocResources() throws Exception
			{
				int c = _frames.size();
				for (int i = 0; i < c; i++)
				{
					_frames.get(i).allocResource();
				}
			}
			
			public void dispose()
			{
				
				_state = null;
				if (_frames != null)
				{

					int c = _frames.size();
					for (int i = 0; i < c; i++)
					{
						_frames.get(i).dispose();
					}
					
					_frames.clear();
					_frames = null;
					
				}
				
			}
			
		}//end FrameSettings
		
		
		
		
	}//end State
	
	
	
}
