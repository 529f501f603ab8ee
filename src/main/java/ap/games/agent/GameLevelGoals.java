/*
 * Loads per-level medal thresholds and bonus switches from an XML resource, and grades a finished
 * level's results with them. The constructor builds the resource name and loadXml reads the root's
 * tally flags. parseGoals then walks consecutive goal elements recursively, keeping only the score
 * goal and overwriting winBy each time. getGoalLevel first rules out disqualified runs, then adds
 * the enabled bonuses in getModifiedScore and maps the total to a medal through Goal.getMaxMedal.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GameLevelGoals {

	/**
	 * These are the win-by attribute strings. Each maps to the int constant below, and a missing
	 * or unknown value falls back to WIN_BY_HIGHSCORE.
	 */
	public static final String PARSER_WIN_BY_HIGHSCORE = "highscore";
	public static final String PARSER_WIN_BY_RACE = "race";
	public static final String PARSER_WIN_BY_MOSTTARGETS = "mosttargets";
	public static final String PARSER_WIN_BY_DUAL = "dual";
	
	public static final int WIN_BY_HIGHSCORE = 1;	
	public static final int WIN_BY_RACE = 2;
	public static final int WIN_BY_MOSTTARGETS = 3;
	public static final int WIN_BY_DUAL = 4;
	
	public class Goal {
		public static final int GOAL_METRIC_SCORE = 1;
		public static final int GOAL_METRIC_ACCURACY = 2;
		public static final int GOAL_METRIC_REACTION = 3;
		public static final int GOAL_METRIC_SHOTSFIRED = 4;
		public static final int GOAL_METRIC_TOTALTIME = 5;
		public static final int GOAL_METRIC_STREAK = 6;
		public static final int GOAL_METRIC_HEALTH = 7;
		
		private int _bronzeReq = 0;
		private int _silverReq = 0;
		private int _goldReq = 0;
		private int _platinumReq = 0;
		private int _diamondReq = 0;
		private int _lightningReq = 0;
		
		private int _metricType = 0;

		public Goal(int metricType)
		{
			_metricType = metricType;
		}
		
		/**
		 * Thresholds are checked from the highest down, and the first one met wins. For example,
		 * with bronze through lightning at 1000, 2000, 3000, 4000, 5000 and 6000, a metric of 3500
		 * gives gold. Any threshold left at 0 is met by every non-negative metric.
		 */
		protected int getMaxMedal(int metric)
		{
			int ret = MEDAL_NONE;
			
			if (metric >= _lightningReq) ret = MEDAL_LIGHTNING;
			else if (metric >= _diamondReq) ret = MEDAL_DIAMOND;
			else if (metric >= _platinumReq) ret = MEDAL_PLATINUM;
			else if (metric >= _goldReq) ret = MEDAL_GOLD;
			else if (metric >= _silverReq) ret = MEDAL_SILVER;
			else if (metric >= _bronzeReq) ret = MEDAL_BRONZE;
			
			return ret;
		}
		
		public int getMetricType() {
			return _metricType;
		}
		
		public int getBronzeMedalReq() {
			return _bronzeReq;
		}
		public int getSilverMedalReq() {
			return _silverReq;
		}
		public int getGoldMedalReq() {
			return _goldReq;
		}
		public int getPlatinumMedalReq() {
			return _platinumReq;
		}
		public int getDiamondMedalReq() {
			return _diamondReq;
		}
		public int getLightningMedalReq() {
			return _lightningReq;
		}
		
		protected void setBronzeMedalReq(int req) {
			_bronzeReq = req;
		}
		protected void setSilverMedalReq(int req) {
			_silverReq = req;
		}
		protected void setGoldMedalReq(int req) {
			_goldReq = req;
		}
		protected void setPlatinumMedalReq(int req) {
			_platinumReq = req;
		}
		protected void setDiamondMedalReq(int req) {
			_diamondReq = req;
		}
		protected void setLightningMedalReq(int req) {
			_lightningReq = req;
		}
	}
	
	/**
	 * Medal values rise with rank, which lets getGoalLevel keep the smaller of two results as the
	 * lower medal.
	 */
	public static final int MEDAL_NONE = 0;
	public static final int MEDAL_BRONZE = 1;
	public static final int MEDAL_SILVER = 2;
	public static final int MEDAL_GOLD = 3;
	public static final int MEDAL_PLATINUM = 4;
	public static final int MEDAL_DIAMOND = 5;
	public static final int MEDAL_LIGHTNING = 6;
	
	/**
	 * This stays null when the XML has no score goal. getGoalLevel then returns MEDAL_LIGHTNING
	 * for any run that is not disqualified.
	 */
	private Goal _scoreGoal = null;
	
	public boolean tallyStreak = false;
	public boolean tallyHealth = false;
	public boolean tallyInnocents = false;
	public boolean tallyTimeRemaining = false;
	public boolean tallyAccuracy = false;
	
	public int winBy = WIN_BY_HIGHSCORE;
	
	private Resources _res = null;
	
	public GameLevelGoals(Resources res, int episodeNum, int mapNum) 
	throws XmlPullParserException, IOException {
		
		_res = res;
		// Episode 2, map 3 gives "e2m3", and loadXml appends "_goals" to look up the resource.
		loadXml("e" + episodeNum + "m" + mapNum);
	}
	
	private void loadXml(String levelname) throws XmlPullParserException, IOException {

		// getIdentifier returns 0 when no such resource exists. In that case every flag and winBy
		// keep their defaults.
		int xmlfile = _res.getIdentifier(levelname + "_goals", "xml", EngineInfo.packageName);
		if (xmlfile > 0) {
			
			XmlResourceParser xml = _res.getXml(xmlfile);
			
			// The tally attributes are read from the root element, which has to be the first start
			// tag right after the document start.
			if (xml.next() == XmlResourceParser.START_DOCUMENT && xml.next() == XmlResourceParser.START_TAG) {
				
				tallyHealth = Util.StringToBoolean(xml.getAttributeValue(null, "tally-health"));
				tallyStreak = Util.StringToBoolean(xml.getAttributeValue(null, "tally-streak"));
				tallyInnocents = Util.StringToBoolean(xml.getAttributeValue(null, "tally-innocents"));
				tallyTimeRemaining = Util.StringToBoolean(xml.getAttributeValue(null, "tally-time-remaining"));
				tallyAccuracy = Util.StringToBoolean(xml.getAttributeValue(null, "tally-accuracy"));
				
				parseGoals(xml);
			}
			xml.close();
		}
	}
	
	private void parseGoals(XmlResourceParser xml) throws XmlPullParserException, IOException {

		// Recursion continues while the next event is a goal start tag. After reading the
		// attributes, one next() steps past that goal's end tag, so goals are expected as empty
		// elements that follow one another directly. Any other event ends the parse.
		int eventType = xml.next();
		if (eventType == XmlResourceParser.START_TAG && xml.getName().equals("goal"))
		{
			int metricType = 0;
			// Only the "score" metric is recognised. Any other metric leaves type 0, and the
			// switch below then drops that goal.
			if (xml.getAttributeValue(null, "metric").equals("score")) metricType = Goal.GOAL_METRIC_SCORE;
			
			String buffer = xml.getAttributeValue(null, "win-by");
			if (buffer != null) {
				if (buffer.equals(PARSER_WIN_BY_HIGHSCORE)) winBy = WIN_BY_HIGHSCORE;
				else if (buffer.equals(PARSER_WIN_BY_RACE)) winBy = WIN_BY_RACE;
				else if (buffer.equals(PARSER_WIN_BY_MOSTTARGETS)) winBy = WIN_BY_MOSTTARGETS;
				else if (buffer.equals(PARSER_WIN_BY_DUAL)) winBy = WIN_BY_DUAL;
				else winBy = WIN_BY_HIGHSCORE;
			}
			else {
				winBy = WIN_BY_HIGHSCORE;
			}
		
			Goal g = new Goal(metricType);
			
			g.setBronzeMedalReq(Util.StringToInteger(xml.getAttributeValue(null, "bronze")));
			g.setSilverMedalReq(Util.StringToInteger(xml.getAttributeValue(null, "silver")));
			g.setGoldMedalReq(Util.StringToInteger(xml.getAttributeValue(null, "gold")));
			g.setPlatinumMedalReq(Util.StringToInteger(xml.getAttributeValue(null, "platinum")));
			g.setDiamondMedalReq(Util.StringToInteger(xml.getAttributeValue(null, "diamond")));
			g.setLightningMedalReq(Util.StringToInteger(xml.getAttributeValue(null, "lightning")));
			
			// A later score goal replaces an earlier one.
			switch (g.getMetricType())
			{
			case Goal.GOAL_METRIC_SCORE:
				_scoreGoal = g; 
				break;
			}
			
			xml.next();
			
			parseGoals(xml);
		}
	}
	
	public int getGoalLevel(int score, int accuracy, long reactionTime, int shotsFired, long timeLimit, long timeRemaining, int streak, int health, int innocentsShot, int numGrenadesRemaining, boolean mandatoryDeath) 
	{
		// The result starts at the top medal and only goes down, so each goal checked can lower
		// it.
		int ret = MEDAL_LIGHTNING;
		
		//instant loses / disqualifications
		if (innocentsShot >= AgentConstants.MAX_INNOCENTS_SHOT || health <= 0 || mandatoryDeath || timeLimit > 0 && timeRemaining <= 0)
		{
			// A run is disqualified by the innocents limit, zero or negative health, a mandatory
			// death, or a time limit (greater than 0) that has run out.
			return MEDAL_NONE;
		}
		
		//process medals
		if (_scoreGoal != null) {
			int mret = getMaxMedal(_scoreGoal, getModifiedScore(score, streak, accuracy, health, timeRemaining, innocentsShot, numGrenadesRemaining, mandatoryDeath));
			if (mret <= ret) ret = mret;
		}
		
		return ret;
	}
	
	public int getModifiedScore(int score, int streak, int accuracy, int health, long timeRemaining, int innocentsShot, int numGrenadesRemaining, boolean mandatoryDeath)
	{
		int ret = 0;
		
		//instant loses / disqualifications
		if (innocentsShot >= AgentConstants.MAX_INNOCENTS_SHOT || health <= 0 || mandatoryDeath)
		{
			// Disqualified runs get the raw score with no bonuses. A timed-out run is not caught
			// here, so it still collects bonuses.
			return ret += score;
		}
		
		// For example, with only streak and health tallied, score 1000, streak 4 and health 50
		// total 1000 + 100 + 500 = 1600, plus any grenade bonus.
		ret = score + getStreakBonus(streak) +  getHealthBonus(health) + getTimeBonus(timeRemaining) + getAccuracyBonus(accuracy) + getInnocentsAliveBonus(innocentsShot) + getGrenadesRemainingBonus(numGrenadesRemaining);
		return ret;
	}
	
	public int getAccuracyBonus(int accuracy)
	{
		int ret = 0;
		if (tallyAccuracy && accuracy > 0) {
			int multiplier = 0;
			
			// For example, accuracy 85 uses multiplier 75 for 6375, and 100 gives 15000. Any
			// accuracy below 60 earns 0.
			if (accuracy == 100) multiplier = 150;
			else if (accuracy >= 90) multiplier = 100;
			else if (accuracy >= 80) multiplier = 75;
			else if (accuracy >= 70) multiplier = 50;
			else if (accuracy >= 60) multiplier = 25;
					
			ret = accuracy * multiplier;
		}
		return ret;
	}
	
	public int getStreakBonus(int streak)
	{
		int ret = 0;
		if (tallyStreak) ret = streak * 25;
		return ret;
	}
	
	public int getHealthBonus(int health)
	{
		int ret = 0;
		if (tallyHealth) ret = health * 10;
		return ret;
	}
	
	public int getTimeBonus(long timeRemaining)
	{
		int ret = 0;
		// Only whole thousands count, because the division truncates. For example, 12500 gives 12
		// × 100 = 1200, and anything under 1000 gives 0.
		if (tallyTimeRemaining && timeRemaining > 999) 
			ret = 100 * (int)(timeRemaining/1000);
		return ret;
	}
	
	public int getMaxMedal(Goal g, int metric) 
	{
		int ret = MEDAL_NONE;
		
		if (g != null) {
			ret = g.getMaxMedal(metric);
		}
		
		return ret;
	}
	
	public int getInnocentsAliveBonus(int innocentsShot)
	{
		int ret = 0;
		// The bonus is (limit − innocentsShot) × 250, and it applies only when tallyInnocents is
		// set and more than one innocent is left.
		int innocentsAlive = AgentConstants.MAX_INNOCENTS_SHOT - innocentsShot;
		
		if (tallyInnocents && innocentsAlive > 1)
		{
			ret = (AgentConstants.MAX_INNOCENTS_SHOT - innocentsShot) * 250;
		}
	
		return ret;
	}
	
	public int getGrenadesRemainingBonus(int grenadesRemaining)
	{
		int ret = 0;
		
		// Unlike the other bonuses, this one has no tally flag and counts whenever grenades
		// remain.
		if (grenadesRemaining > 0)
		{
			ret = grenadesRemaining * 250;
		}
	
		return ret;
	}
	
	/**
	 * Returns null when no score goal was parsed.
	 */
	public Goal getGoalScore() {
		return _scoreGoal;
	}
}
