/*
 * Loads achievement definitions from a compiled XML resource into the static allAchievements list
 * and lets callers look one up by id. parse clears the list, walks the document and hands each
 * achievement start tag to parseAchievementXml. That method reads the tag's attributes, then turns
 * its metric and target child tags into Condition objects on the achievement. The conditions are
 * inner classes, so each is created through its owning Achievement instance. Because the list is
 * shared static state, each parse replaces all earlier entries.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.agentdemo.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Achievement {
	
	/**
	 * Metric ids are octal literals, each equal to the same decimal digit from 0 to 6;
	 * METRIC_UNKNOWN (0) is what a metric name matching none of the known names ends up with.
	 */
	public static final int METRIC_UNKNOWN					= 00000;
	public static final int METRIC_PLAYER_MEDAL				= 00001;
	public static final int METRIC_PLAYER_TARGETS_MISSED	= 00002;
	public static final int METRIC_PLAYER_SHOTS_MISSED		= 00003;
	public static final int METRIC_PLAYER_INNOCENTS_SHOT	= 00004;
	public static final int METRIC_PLAYER_LARGEST_STREAK	= 00005;
	public static final int METRIC_PLAYER_ACCURACY			= 00006;
	
	/**
	 * Operator codes only need to differ from each other: doCompare switches on them, and any
	 * other value makes the comparison false.
	 */
	public static final int METRIC_OPERATOR_EQUALS				= 19001;
	public static final int METRIC_OPERATOR_NOT_EQUAL			= 19002;
	public static final int METRIC_OPERATOR_GREATER_OR_EQUAL	= 190011;
	
	// attributes
	public int drawableid=0;
	public int id=0;
	public int episodeNum=0;
	public int mapNum = 0;
	public String title=null;
	public String howToUnlock=null;
	public String unlocks=null;
	/**
	 * Filled by the parse helpers in document order, holding MetricCondition and TargetCondition
	 * entries mixed together.
	 */
	public ArrayList<Condition> conditions = new ArrayList<Condition>();
	
	/**
	 * Empty base so one list can hold both condition kinds; being non-static, instances need an
	 * enclosing Achievement.
	 */
	public class Condition
	{
	}
	
	public class MetricCondition extends Condition
	{
		public int metricType=0;
		public int operator=METRIC_OPERATOR_EQUALS;
		public double value=0.0d;
		
		/**
		 * Compares a measured value with the threshold: with GREATER_OR_EQUAL and value 80,
		 * doCompare(85) is true and doCompare(79.5) is false. EQUALS and NOT_EQUAL use exact
		 * double equality, and an operator outside the three codes returns false.
		 */
		public boolean doCompare(double otherValue)
		{
			boolean met = false;
			switch(operator)
			{
			case METRIC_OPERATOR_EQUALS:
				met=(otherValue == this.value);
				break;
			case METRIC_OPERATOR_NOT_EQUAL:
				met=(otherValue != this.value);
				break;
			case METRIC_OPERATOR_GREATER_OR_EQUAL:
				met=(otherValue >= this.value);
				break;
			}
			
			return met;
		}
	}
	public class TargetCondition extends Condition
	{
		public String name = null;
		public int number = 0;
	}
	
	/**
	 * Shared static registry; parse clears and refills it, and getAchievement searches it.
	 */
	public static final ArrayList<Achievement> allAchievements = new ArrayList<Achievement>();

	/**
	 * Linear scan that returns the first entry with a matching id, or null when none matches or
	 * nothing has been parsed yet.
	 */
	public static final Achievement getAchievement(int id)
	{
		Achievement ach = null;
		int count = allAchievements.size();
		for(int i=0;i<count;i++)
		{
			if(allAchievements.get(i).id == id)
			{
				ach = allAchievements.get(i);
				break;
			}
		}
		return ach;
	}
	
	public static final void parse(Resources res) throws Exception 
	{
		// parse XML
		// get the parser for the xml file
		XmlResourceParser xml = null;
		try {
			int event = 0;
			// The parser is closed in the finally block even when parsing throws.
			xml = res.getXml(R.xml.achievements_list);

			allAchievements.clear();
			event = xml.next();
			// The document must open with START_DOCUMENT and then the root start tag; otherwise
			// nothing is read and the list stays empty after the clear.
			if ((event == XmlPullParser.START_DOCUMENT))
			{
				event = xml.next();
				if ((event == XmlPullParser.START_TAG))
				{
					// From here every remaining event is visited: only start tags named
					// achievement are parsed, everything else is passed over, and END_DOCUMENT
					// ends the loop.
					event = xml.next();

					// read until end of XML document
					do
					{
						// --at a new achievement
						// create the new achievement and start loading data
						// from the XML file
						if ((event == XmlPullParser.START_TAG) && (xml.getName().equals("achievement")))
						{
							parseAchievementXml(xml);
						} else if(event==XmlPullParser.END_DOCUMENT) {
							break;}
						// parseAchievementXml returns positioned on the event that stopped its
						// child loop, usually the achievement's end tag, so this step moves past
						// it.
						event = xml.next();
					} while (true);
				}
			}
		} finally {
			if(xml!=null) xml.close();
		}
	}

	private static final void parseAchievementMetricCondition(XmlResourceParser xml, Achievement achievement) throws Exception
	{
		MetricCondition metcon = achievement.new MetricCondition();
		//type="metric" name="PLAYER_MEDAL" condition="equals" value="5"
		String buffer = xml.getAttributeValue(null,"name");
		int int_buffer = 0;
		// The name attribute must be present, since equals is called on it; a name matching none
		// of these leaves int_buffer at 0, METRIC_UNKNOWN.
		if(buffer.equals("PLAYER_MEDAL")) int_buffer=METRIC_PLAYER_MEDAL;
		else if(buffer.equals("PLAYER_TARGETS_MISSED")) int_buffer=METRIC_PLAYER_TARGETS_MISSED;
		else if(buffer.equals("PLAYER_SHOTS_MISSED")) int_buffer=METRIC_PLAYER_SHOTS_MISSED;
		else if(buffer.equals("PLAYER_INNOCENTS_SHOT")) int_buffer=METRIC_PLAYER_INNOCENTS_SHOT;
		else if(buffer.equals("PLAYER_LARGEST_STREAK")) int_buffer=METRIC_PLAYER_LARGEST_STREAK;
		else if(buffer.equals("PLAYER_ACCURACY")) int_buffer=METRIC_PLAYER_ACCURACY;
		metcon.metricType = int_buffer; 
		
		buffer = xml.getAttributeValue(null,"condition");
		// The condition attribute must be present for the same reason.
		if(buffer.equals("equals")) int_buffer=METRIC_OPERATOR_EQUALS;
		else if(buffer.equals("notequal")) int_buffer=METRIC_OPERATOR_NOT_EQUAL;
		else if(buffer.equals("greaterorequal")) int_buffer=METRIC_OPERATOR_GREATER_OR_EQUAL;
		metcon.operator = int_buffer;
		
		metcon.value = Util.StringToDouble(xml.getAttributeValue(null,"value"));
		achievement.conditions.add(metcon);
		// Consumes the metric element's end tag, so the element must have no children: <metric
		// .../> yields START_TAG then END_TAG.
		xml.next();
	}
	
	private static final void parseAchievementTargetCondition(XmlResourceParser xml, Achievement achievement) throws Exception
	{
		TargetCondition targetcon = achievement.new TargetCondition();
		// <target name="TargetName" number="5"/>
		targetcon.name = xml.getAttributeValue(null,"name");
		targetcon.number = Util.StringToInteger(xml.getAttributeValue(null,"number"));
		achievement.conditions.add(targetcon);
		// As with metrics, this steps over the target element's end tag.
		xml.next();
	}
		
	private static final void parseAchievementXml(XmlResourceParser xml) throws Exception {
		Achievement achievement = new Achievement();
		
		achievement.drawableid = Util.StringToInteger(xml.getAttributeValue(null, "drawable"));

		achievement.id = Util.StringToInteger(xml.getAttributeValue(null, "id"));
		achievement.episodeNum = Util.StringToInteger(xml.getAttributeValue(null, "episode"));
		achievement.mapNum = Util.StringToInteger(xml.getAttributeValue(null, "map"));
		
		achievement.title = xml.getAttributeValue(null, "title");
		achievement.howToUnlock = xml.getAttributeValue(null, "how-to-unlock");
		achievement.unlocks = xml.getAttributeValue(null, "unlocks");

		// Moves from the achievement start tag to its first child, or to its own end tag when it
		// has none.
		int event = xml.next();

		// parse all conditions of this achievement
		while((event==XmlPullParser.START_TAG))
		{
			// Trace for <achievement ...><metric .../><target .../></achievement>: the metric is
			// read and its end tag consumed, next gives target, which is read the same way, and
			// the following next gives the achievement end tag, ending the loop. An unknown child
			// tag also ends the loop.
			if(xml.getName().equals("metric")) parseAchievementMetricCondition(xml,achievement);
			else if(xml.getName().equals("target")) parseAchievementTargetCondition(xml,achievement);
			else break;
			event = xml.next();
		}
		// Added only after all its conditions are attached, so an exception partway through leaves
		// the achievement out.
		allAchievements.add(achievement);
	}
}
