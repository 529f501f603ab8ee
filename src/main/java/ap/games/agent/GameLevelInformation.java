/*
 * Reads the levels XML resource and copies each "level" element's attributes into the
 * GameProgress.all map entry picked by its episode and map attributes. It also tracks the lowest
 * medal status it sees. parse opens the parser and steps past the document start and the root
 * start tag. parseLevel then handles one level element per call and recurses for the next one.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;

public class GameLevelInformation
{
	//Parses the level information from the levels XML into the MapInfo entries of GameProgress.
	
	private static int lowestMedal = 3;
	
	/**
	 * Level reading only starts when the root start tag directly follows the document start;
	 * otherwise nothing is filled in and the parser is just closed.
	 */
	public static void parse(Resources resources) throws Exception
	{
		XmlResourceParser parser = resources.getXml(AgentConstants.Xml_levels);
		
		int eventType;
		eventType = parser.next();
		
		if(eventType == XmlPullParser.START_DOCUMENT)
		{
			eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG)
			{
				//Parse the level information.
				lowestMedal = 3;
				// lowestMedal is reset to 3 before each parse, so a second parse does not keep a
				// lower value left from an earlier one.
				parseLevel(parser, resources);
			}
		}
		
		parser.close();
	}
	
	/**
	 * Each call expects its first event to be a level start tag. After reading the attributes it
	 * steps once more, past the element's end tag, and recurses, so each level must have no child
	 * content. The chain ends at the first event that is not a start tag named "level", and the
	 * number of levels sets the recursion depth.
	 */
	private static void parseLevel(XmlResourceParser parser, Resources resources) throws Exception
	{
		int eventType = parser.next();
		String name = null;
		
		if(eventType == XmlPullParser.START_TAG)
		{
			name = parser.getName();
			if(name.equals("level"))
			{
				GameProgress.EpisodeInfo eInfo = GameProgress.all.getEpisode(Util.StringToInteger(parser.getAttributeValue(null, "episode")));
				GameProgress.MapInfo mInfo = eInfo.getMap(Util.StringToInteger(parser.getAttributeValue(null, "map")));
				
				//Fill out remaining data.
				mInfo.title = parser.getAttributeValue(null, "title");
				mInfo.description = parser.getAttributeValue(null, "description");
				// The drawable attribute holds a resource name, which is resolved to an id within
				// the app package; getIdentifier gives 0 when no such drawable exists.
				mInfo.levelImageId = resources.getIdentifier(parser.getAttributeValue(null, "drawable"), "drawable", EngineInfo.packageName);
				mInfo.introMessage = parser.getAttributeValue(null, "intro-message");
				mInfo.reqAchievement = Util.StringToInteger(parser.getAttributeValue(null, "req-achievement"));
				mInfo.weaponSelect = Util.StringToBoolean(parser.getAttributeValue(null, "weapon-select"));
				
				//Track the lowest medal status.
				if(mInfo.medalStatus < lowestMedal)
					lowestMedal = mInfo.medalStatus;
				
	            parser.next();
	            parseLevel(parser, resources);
			}
		}
	}
}
