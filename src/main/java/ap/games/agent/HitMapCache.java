/*
 * Indexes parsed hit maps by sprite name and owns them for disposal. add stores each map both in a
 * list and in a name lookup, and get returns the map for a name or null when the name is unknown.
 * dispose clears the lookups and then disposes every stored map.
 */
package ap.games.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class HitMapCache {
	private List<HitMap> _list = new ArrayList<HitMap>();
	private Map<String, HitMap> _map = new HashMap<String, HitMap>();
	
	private Map<String, String> _excludedSpriteNames = new HashMap<String, String>();
	
	/**
	 * Re-adding a sprite name replaces its lookup entry, but the earlier map stays in the list and
	 * is still disposed.
	 */
	protected void add(String spriteName, HitMap hitMap) { 
		_list.add(hitMap);
		_map.put(spriteName, hitMap);
	}
	
	public HitMap get(String spriteName) throws XmlPullParserException, IOException, HitMapException {
		
		HitMap h = null;
		
		if(_map.containsKey(spriteName)) {
			h = _map.get(spriteName);
		}
		
		return h;
	}
	
	public void dispose() {
		if(_map != null) {
			_map.clear();
			_map = null;
		}
		
		if(_excludedSpriteNames != null) {
			_excludedSpriteNames.clear();
			_excludedSpriteNames = null;
		}
		
		if(_list != null) {
			final int c = _list.size();
			for(int i = 0; i < c; i++) {
				_list.get(i).dispose();
			}
			
			_list.clear();
			_list = null;
		}
	}
	
	public class HitMapException extends Exception {
		private static final long serialVersionUID = 7977264276908511098L;
		
		private HitMapException(String string) {
			super(string);
		}
	}
}
