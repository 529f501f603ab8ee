/*
 * Holds one polygon of points used as a hit area, with nested child polygons, built from XML and
 * then tested or drawn after scaling and optional mirroring. parseHitMap reads a hit-map element
 * and hands its points and children sections to helpers, and the children helper recurses back
 * into parseHitMap. Each child gets its parent link through HitMapCollection.add. pointInHitMap
 * maps a touch point back into raw polygon space before the crossing test, while drawHitMap maps
 * polygon points forward into screen space and then recurses into the children. dispose tears down
 * the whole tree below a map.
 */
package ap.games.agent;

import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// hit map
public class HitMap {
	private List<HitPoint> _list = new ArrayList<HitPoint>();
	private HitMapCollection _children = new HitMapCollection(this);
	private HitMap _parent = null;
	
	private float _multiplier = 0;
	
	protected HitMap(float multiplier) {
		_multiplier = multiplier; 
	}

	public float getMultiplier() {
		return _multiplier;
	}
	
	protected void add(float x, float y) {
		_list.add(new HitPoint(x, y));
	}
	
	public HitPoint getHitPoint(int index) {
		// An index at or past the end gives null instead of throwing.
		return _list.size() > index ? _list.get(index) : null;
	}
	
	public int size() {
		return _list.size();
	}
	
	public HitMapCollection getChildren() {
		return _children;
	}
	
	public HitMap getParent() {
		return _parent;
	}
	
	// even-odd polygon / point check
	public boolean pointInHitMap(float x, float y, float scalefactor, boolean flipX, boolean flipY, float width, float height) {
		// Ray casting: each edge from prev to next that straddles the horizontal line through y
		// and crosses it to the right of x toggles isIn, so an odd count means inside. prev starts
		// at the last vertex so the closing edge is tested; with no points the result is false.
		final int polySides = size();
	    boolean isIn = false;
	    int prev = polySides - 1;
	    int next;
	    
	    // Mirroring happens before the division, which inverts drawHitMap's scale-then-mirror.
	    // Example: width 100, flipX, scale 2, x 30 becomes 70 and then 35.
	    if(flipX) x = width - x;
	    if(flipY) y = height - y;
	    
	    x = x / scalefactor;
	    y = y / scalefactor;
	    
	    for(next = 0; next < polySides;) {
	      // The half-open test uses <= on one end and < on the other, so a vertex lying exactly on
	      // the ray's line is counted once. It also ensures the two y values differ, so the
	      // division never divides by zero.
	      if((((getHitPoint(next).y <= y) && (y < getHitPoint(prev).y)) ||
	          ((getHitPoint(prev).y <= y) && (y < getHitPoint(next).y))) && ((x < ((getHitPoint(prev).x - getHitPoint(next).x) * (y - getHitPoint(next).y)) / (getHitPoint(prev).y - getHitPoint(next).y) + getHitPoint(next).x))) {
	        if(isIn) isIn = false;
	        else isIn = true;
	      }
	      
	      // next advances while prev takes its old value, walking consecutive edges around the
	      // polygon.
	      prev = next++;
	    }
	    
	    return isIn;
	}
	
	public void drawHitMap(Renderer renderer, float offsetX, float offsetY, float scalefactor, boolean flipX, boolean flipY, float width, float height) throws RendererException {
		final int polySides = size();
		
		renderer.color = AgentConstants.colorGreenLighter;
		
		for(int i = 0; i < polySides; i++) {
			// j wraps to 0 on the last vertex so the closing edge back to the first point is
			// drawn.
			int j = i + 1;
			if(j >= polySides) j = 0;
			// Each point is scaled, mirrored within width or height if flipped, offset, and
			// finally multiplied by the global zoom factor.
			renderer.drawLine(
					((flipX ? (width  - (getHitPoint(i).x * scalefactor)) : (getHitPoint(i).x * scalefactor)) + offsetX) * AgentConstants.currentZoomFactor, 
					((flipY ? (height - (getHitPoint(i).y * scalefactor)) : (getHitPoint(i).y * scalefactor)) + offsetY) * AgentConstants.currentZoomFactor, 
					((flipX ? (width  - (getHitPoint(j).x * scalefactor)) : (getHitPoint(j).x * scalefactor)) + offsetX) * AgentConstants.currentZoomFactor, 
					((flipY ? (height - (getHitPoint(j).y * scalefactor)) : (getHitPoint(j).y * scalefactor)) + offsetY) * AgentConstants.currentZoomFactor
			);
		}
		
		// Children are drawn with the same transform as their parent.
		if(getChildren().size() > 0) {
			for(int x = 0; x < getChildren().size(); x++) {
				getChildren().get(x).drawHitMap(renderer, offsetX, offsetY, scalefactor, flipX, flipY, width, height);
			}
		}
	}
	
	private void syncParent(HitMap parent) {
		_parent = parent;
	}
	
	protected static HitMap parseHitMap(XmlResourceParser xml) throws Exception {
		HitMap h = null;
		
		// Any element name other than hit-map returns null without moving the parser.
		if(xml.getName().equals("hit-map")) {
			String tmp = xml.getAttributeValue(null, "multiplier");
			float multiplier = tmp != null ? Util.StringToFloat(tmp) : 0;
			
			// Values outside the open range 0 to 1 are treated as percentages: 50 becomes 0.5, 1
			// becomes 0.01, and a missing attribute stays 0.
			if(!(multiplier > 0 && multiplier < 1)) multiplier = multiplier / 100;
			
			h = new HitMap(multiplier);
			
			// Steps past the hit-map start tag, then loops until its own end tag. A nested
			// hit-map's end tag is consumed by the recursive call, so it does not end this loop
			// early.
			xml.next();
			int event = XmlPullParser.START_TAG;
			do {
				if(xml.getName().equals("children")) {
					parseHitMapChildren(xml, h);
				}
				else if(xml.getName().equals("points")) {
					parseHitMapPoints(xml, h);
				}
				
				event = xml.next();
			}
			while(!(event == XmlPullParser.END_TAG && xml.getName().equals("hit-map")));
		}
		
		return h;
	}
	
	private static void parseHitMapChildren(XmlResourceParser xml, HitMap parent) throws Exception {
		int event = XmlPullParser.START_TAG;
		do
		{
			// Advances first, then offers the current element to parseHitMap; only hit-map
			// elements yield a child to add.
			event = xml.next();
			HitMap h = parseHitMap(xml);
			if(h != null) parent.getChildren().add(h);
		}
		while(!(event == XmlPullParser.END_TAG && xml.getName().equals("children")));
	}
	
	private static void parseHitMapPoints(XmlResourceParser xml, HitMap hitMap) throws Exception
	{
		int event = XmlPullParser.START_TAG;
		do
		{
			event = xml.next();
			// Only point start tags are read, and each must carry a non-empty x and y or the whole
			// parse fails with an Exception.
			if(event == XmlPullParser.START_TAG && xml.getName().equals("point"))
			{
				String tmp = xml.getAttributeValue(null, "x");
				if(tmp == null || tmp.equals("")) throw new Exception("x-coord not defined.");
				float x = Util.StringToFloat(tmp);
				tmp = xml.getAttributeValue(null, "y");
				if(tmp == null || tmp.equals("")) throw new Exception("y-coord not defined.");
				float y = Util.StringToFloat(tmp);
				hitMap.add(x, y);
			}
		}
		while(!(event == XmlPullParser.END_TAG && xml.getName().equals("points")));
	}
	
	public void dispose() {
		_parent = null;
		if(_list != null) {
			_list.clear();
			_list = null;
		}
		if(_children != null) {
			_children.dispose();
			_children = null;
		}
	}
	
	public class HitMapCollection {
		private List<HitMap> _list = new ArrayList<HitMap>();
		private HitMap _parent = null;
		
		public HitMapCollection(HitMap parent) {
			_parent = parent;
		}
		
		public void add(HitMap hitMap) {
			_list.add(hitMap);
			
			// Adding is the only place a child's parent link is set, and it points at the map that
			// owns this collection.
			hitMap.syncParent(_parent);
		}
		
		public HitMap getParent() {
			return _parent;
		}
		
		public int size() {
			return _list.size();
		}
		
		public HitMap get(int index) {
			return _list.size() > index ? _list.get(index) : null;
		}
		
		private void dispose() {
			_parent = null;
			
			if(_list != null) {
				final int c = _list.size();
				for(int i = 0; i < c; i++) {
					// Disposes each child map recursively before the list is dropped.
					_list.get(i).dispose();
				}
				
				_list.clear();
				_list = null;
			}
		}
	}
	
	public class HitPoint {
		/**
		 * Coordinates are in unscaled polygon space, as read from a point element.
		 */
		public float x = 0, y = 0;
		
		public HitPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
	
	public class HitMapException extends Exception {
		private static final long serialVersionUID = 7977264276908511098L;
		
		private HitMapException(String string) {
			super(string);
		}
	}
}
