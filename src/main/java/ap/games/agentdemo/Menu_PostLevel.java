/*
 * Builds the screen shown after a level ends from the stats passed in the launching intent, and
 * records the results in the shared GameProgress state. Creation reads the stats, asks
 * GameLevelGoals for the medal, decides pass or fail with the bonus-adjusted score, saves the
 * medal and play time, and may store a high score right away or through a name dialog. Start then
 * fills the views: the pass/fail animation, flipper messages, buttons, medal rows, achievements,
 * inventory unlocks, scoreboard, summary and bonus table. The fields link the two phases. Next and
 * Retry pick the following screen, and Next may move the current episode and map forward.
 */
package ap.games.agentdemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ap.common.Util;
import ap.games.agent.Achievement;
import ap.games.agent.AchievementListAdapter;
import ap.games.agent.AgentConstants;
import ap.games.agent.GameLevelGoals;
import ap.games.agent.GameProgress;
import ap.games.agent.HighScoreListAdapter;
import ap.games.agent.InventoryItem;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;

import java.util.ArrayList;

/*
 * Provides the Medals and Level Stats after a level is completed
 */

public class Menu_PostLevel extends AgentActivity implements View.OnClickListener {

	/**
	 * Filled only while the high-score name dialog is built; the Done button reads the name from
	 * here.
	 */
	protected EditText _playerName = null;
	/**
	 * Stays null when the score is saved under the remembered last name, so savePlayerScore then
	 * skips keeping the name.
	 */
	protected CheckBox _saveName   = null;
	
	private int mPlayerHealth = 0;
	private int mPlayerScore = 0;
	private int mPlayerStreak = 0;
	private int mPlayerShotsFired = 0;
	private int mPlayerShotsMissed = 0;
	private int mPlayerTargetsMissed = 0;
	private int mPlayerTargetsTotal = 0;
	private long mPlayerTargetsAverageUptime = 0;
	private float mPlayerAccuracyRaw = 0;
	private long mPlayerTime = 0;
	private long mPlayerRemainingTime = 0;
	private long mPlayerReactionTime = 0;
	private long mPlayerTimeLimit = 0;
	private int mPlayerInnocentsShot = 0;
	private int mPlayerGrenadesRemaining = 0;
	private boolean mMandatoryDeath = false;
	
	private boolean mAccuracyEnabled = false;
	
	private String mPlayerFailReason1 = null;
	private String mPlayerFailReason2 = null;
	private String mUnlockToast = null;
	
	/**
	 * Set by decideLevelStatus: on a pass it is the score with goal bonuses from GameLevelGoals,
	 * otherwise the raw score. It is what gets shown, stored as a high score and deposited.
	 */
	private int mModifiedScore = 0;
	/**
	 * Medal from GameLevelGoals.getGoalLevel. The code compares medals as ints, so a larger
	 * constant counts as a better medal.
	 */
	private int mMedal = 0;
	/**
	 * The map's best medal before this run, read before saveMedalStatus may raise it; the
	 * inventory unlock check needs the old value.
	 */
	private int mPreviousMedal = 0;
	private boolean mPassed = false;
	/**
	 * Set when the name dialog opens during creation. Start then leaves the toast and scoreboard
	 * to the dialog's buttons, and the balance line adds the unsaved score.
	 */
	private boolean mAskingForPlayerName = false;
	private GameLevelGoals mGoals = null;
	

	@Override
	protected final int getViewId() {
		return R.layout.menu_postlevel;
	}
	
	
	@Override
	protected void onAgentActivityCreate() {
		// The order matters. Goals read the parsed stats, the pass decision needs mMedal from
		// parseGoals, and the high-score step needs mPassed and mModifiedScore. An exception stops
		// the remaining steps and is only printed.
		try {
			parseIntent();
			parseGoals();
			decideLevelStatus();
			maybeSaveHighScore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final void parseIntent() {
		Intent i = getIntent();
		Bundle extras = i.getExtras();

		mPlayerAccuracyRaw = extras.getFloat("player-0-accuracy");
		// A reported -100 is turned into 0 before anything reads accuracy. Medal goals,
		// achievement checks, bonuses and the summary then all see 0.
		if (mPlayerAccuracyRaw == -100) mPlayerAccuracyRaw = 0;
		mAccuracyEnabled = extras.getBoolean("player-0-accuracy_enabled");
		mPlayerHealth = extras.getInt("player-0-health");
		mPlayerReactionTime = extras.getLong("player-0-reactiontime");
		mPlayerScore = extras.getInt("player-0-score");
		mPlayerShotsFired = extras.getInt("player-0-shotsfired");
		mPlayerShotsMissed = extras.getInt("player-0-shotsmissed");
		mPlayerTargetsMissed = extras.getInt("player-0-targetsmissed");
		mPlayerTargetsTotal = extras.getInt("player-0-targetstotal");
		mPlayerTargetsAverageUptime = extras.getLong("player-0-targets_average_uptime");
		mPlayerStreak = extras.getInt("player-0-streak");
		mPlayerTime = extras.getLong("player-0-time");
		mPlayerRemainingTime = extras.getLong("player-0-time_remaining");
		mPlayerTimeLimit = extras.getLong("player-0-time_limit");
		mPlayerInnocentsShot = extras.getInt("player-0-innocents_shot");
		mPlayerGrenadesRemaining = extras.getInt("player-0-grenades_remaining");
		mPlayerFailReason1 = extras.getString("player-0-fail_reason1");
		mPlayerFailReason2 = extras.getString("player-0-fail_reason2");
		// Missing keys give the Bundle defaults (0, false, null); the mandatory-death flag is read
		// only when present and is false otherwise.
		mMandatoryDeath = extras.containsKey("player-0-mandatory_death") ? extras.getBoolean("player-0-mandatory_death") : false;
	}
	

	private final void decideLevelStatus() {
		// A pass needs a medal and all survival rules: no time limit (zero or less) or time left,
		// health above 0, no mandatory death and fewer than 3 innocents shot. For example, a
		// bronze earned with 3 innocents shot still fails and keeps the raw score.
		if (mMedal != GameLevelGoals.MEDAL_NONE && (mPlayerTimeLimit <= 0 || mPlayerRemainingTime > 0) && mPlayerHealth > 0 && !mMandatoryDeath && mPlayerInnocentsShot < 3) {
			mModifiedScore = mGoals.getModifiedScore(mPlayerScore, mPlayerStreak, (mAccuracyEnabled ? (int)mPlayerAccuracyRaw : 0), mPlayerHealth, mPlayerRemainingTime, mPlayerInnocentsShot, mPlayerGrenadesRemaining, mMandatoryDeath);
			mPassed = true;
		} else {
			mModifiedScore = mPlayerScore;
			mPassed = false;
		}
	}
	
	
	
	/**
	 * Chooses the passed or failed frame animation for the banner and starts it from a posted
	 * runnable, so it runs once the view is attached instead of during setup.
	 */
	private final void configAnim() {
		ImageView stageText = (ImageView) findViewById(R.id.StageCompleted);
		stageText.setBackgroundResource(mPassed ? R.drawable.level_passed_anim : R.drawable.level_failed_anim);
		final AnimationDrawable anim = (AnimationDrawable) stageText.getBackground();
		stageText.post(new Runnable() {
			@Override public void run() {anim.start();}
		});
	}

	
	/**
	 * Fills the flipper's texts and removes the pages that don't apply, then starts flipping. A
	 * pass keeps the medal and balance pages. A survived run without a medal, and any other
	 * failure, both drop the balance page. The second case repeats the survival rules of
	 * decideLevelStatus, so it is reached only when no medal was earned.
	 */
	private final void configFlipper() {
		if (mPassed) {
			TextView t = (TextView) findViewById(R.id.poststatus_medaltype);
			t.setText("You Won The " + getMedalName() + "!");

			View v = findViewById(R.id.poststatus_scorebalance);
			t = (TextView) v;
			// The balance shown is the one held once this run is paid. A saved high score pays it; only
			// while the name dialog is still to save it is this level's bonus-adjusted score added here.
			t.setText("Your Current Balance is: " + Util.IntegerToNumberString(GameProgress.all.getPlayerAvailableBalance() + (mAskingForPlayerName ? mModifiedScore : 0)));
			
			v = findViewById(R.id.poststatus_message1);
			((ViewFlipper) v.getParent()).removeView(v);

			v = findViewById(R.id.poststatus_message2);
			((ViewFlipper) v.getParent()).removeView(v);
		} else if ((mPlayerTimeLimit <= 0 || mPlayerRemainingTime > 0) && mPlayerHealth > 0 && !mMandatoryDeath && mPlayerInnocentsShot < 3) {
			// Survived the level but the score wasn't high enough for a medal
			TextView t = (TextView) findViewById(R.id.poststatus_medaltype);
			t.setText("You Failed The Challenge!");
			t.setTextColor(AgentConstants.colorRed);

			t = (TextView) findViewById(R.id.poststatus_message1);
			t.setText("You didn't earn a medal.");
			t.setTextColor(AgentConstants.colorRed);
				
			t = (TextView) findViewById(R.id.poststatus_message2);
			t.setText("You need to score higher!");
			t.setTextColor(AgentConstants.colorRed);

			View v = findViewById(R.id.poststatus_scorebalance);
			((ViewFlipper) v.getParent()).removeView(v);
		} else {
			TextView t = (TextView) findViewById(R.id.poststatus_medaltype);
			t.setText("You Failed The Challenge!");
			t.setTextColor(AgentConstants.colorRed);

			t = (TextView) findViewById(R.id.poststatus_message1);
			// Fail reasons come straight from the intent and may be null when the sender set none.
			t.setText(mPlayerFailReason1);
			t.setTextColor(AgentConstants.colorRed);
				
			t = (TextView) findViewById(R.id.poststatus_message2);
			t.setText(mPlayerFailReason2);
			t.setTextColor(AgentConstants.colorRed);

			View v = findViewById(R.id.poststatus_scorebalance);
			((ViewFlipper) v.getParent()).removeView(v);
		}

		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.startFlipping();
	}
	
	/**
	 * Maps the earned medal to its display string. MEDAL_NONE or any value not listed leaves the
	 * id at -1, and the method returns a fixed fallback, since real resource ids are positive.
	 */
	private final String getMedalName() {
		int resourceid = -1;
		switch (mMedal) {
			case GameLevelGoals.MEDAL_BRONZE:
				resourceid = R.string.PostLevel_Medal_Bronze;
				break;
			case GameLevelGoals.MEDAL_SILVER:
				resourceid = R.string.PostLevel_Medal_Silver;
				break;
			case GameLevelGoals.MEDAL_GOLD:
				resourceid = R.string.PostLevel_Medal_Gold;
				break;
			case GameLevelGoals.MEDAL_PLATINUM:
				resourceid = R.string.PostLevel_Medal_Platinum;
				break;
			case GameLevelGoals.MEDAL_DIAMOND:
				resourceid = R.string.PostLevel_Award_Diamond;
				break;
			case GameLevelGoals.MEDAL_LIGHTNING:
				resourceid = R.string.PostLevel_Award_Lightning;
				break;
		}
		return (resourceid > 0 ? getString(resourceid) : "Unknown Medal");
	}

	/**
	 * Picks the achievements tied to the current episode and map, unlocks any whose conditions
	 * this run meets, then lists them on screen.
	 */
	private final void checkForUnlockedAchievements() {
		ArrayList<Achievement> thisMaps = new ArrayList<Achievement>();
		sortAchievements(Achievement.allAchievements, thisMaps);
		checkAchievementStatuses(thisMaps);
		setupAchievementControls(thisMaps);
	}
	
	private final void checkAchievementStatuses(ArrayList<Achievement> thisMaps) {
		int c = thisMaps.size();
		for (int i=0; i<c; ++i) {
			checkAchievementStatus(thisMaps.get(i));
		}
	}
	
	/**
	 * Conditions are ANDed, and the first false one stops the loop. A null condition, or one of
	 * neither known type, keeps the previous result, so an achievement with no conditions unlocks
	 * at once. A new unlock is saved to progress right away, and a toast names it.
	 */
	private final void checkAchievementStatus(Achievement a) {
		boolean ret = true;

		int c = a.conditions.size();
		for (int i=0; i<c; ++i) {
			Achievement.Condition cond = a.conditions.get(i);
			if (cond != null) {
				if (cond instanceof Achievement.MetricCondition) {
					ret = checkMetricCondition((Achievement.MetricCondition)cond);
				} else if (cond instanceof Achievement.TargetCondition) {
					ret = checkTargetCondition((Achievement.TargetCondition)cond);
				}
			}
			if (!ret) break;
		}

		if (ret && !GameProgress.all.getAchievements().hasAchievement(a.id)) {
			GameProgress.all.getAchievements().add(a.id);
			GameProgress.all.save(getApplicationContext());
			Toast.makeText(getApplication(), "You unlocked an Achievement: " + a.title, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Picks the stat matching the condition's metric and lets the condition compare it. An
	 * unlisted metric compares 0. Accuracy is cut to a whole number first, so 87.9 compares as 87.
	 */
	private final boolean checkMetricCondition(Achievement.MetricCondition cond) {
		double compareValue = 0;
		switch (cond.metricType) {
			case Achievement.METRIC_PLAYER_MEDAL: compareValue = mMedal; break;
			case Achievement.METRIC_PLAYER_TARGETS_MISSED: compareValue = mPlayerTargetsMissed; break;
			case Achievement.METRIC_PLAYER_SHOTS_MISSED: compareValue = mPlayerShotsMissed; break;
			case Achievement.METRIC_PLAYER_INNOCENTS_SHOT: compareValue = mPlayerInnocentsShot; break;
			case Achievement.METRIC_PLAYER_LARGEST_STREAK: compareValue = mPlayerStreak; break;
			case Achievement.METRIC_PLAYER_ACCURACY: compareValue = (int)mPlayerAccuracyRaw; break;
		}
		return cond.doCompare(compareValue);
	}
	
	private final boolean checkTargetCondition(Achievement.TargetCondition cond) {
		return false;
	}
	
	/**
	 * Each achievement row comes from the adapter's getView with no recycled view and is added to
	 * the layout by hand, so the list doesn't scroll on its own.
	 */
	private final void setupAchievementControls(ArrayList<Achievement> thisMaps) {
		if (thisMaps.size() > 0) {
			LinearLayout ll = (LinearLayout)findViewById(R.id.achievments_awarded);
			AchievementListAdapter dataAdapter = new AchievementListAdapter(this.getApplicationContext(), thisMaps);

			int c = thisMaps.size();
			for (int i=0; i<c; ++i) {
				ll.addView(dataAdapter.getView(i, null, null));
			}
		} else {
			// No achievements for this map, so hide the whole section
			TextView tv = (TextView) findViewById(R.id.achievements_awarded_text);
			LinearLayout ll = (LinearLayout)findViewById(R.id.achievments_awarded);

			((LinearLayout) tv.getParent()).removeView(ll);
			((LinearLayout) tv.getParent()).removeView(tv);
		}
	}
	
	/**
	 * Despite the name, this filters rather than sorts: it copies into thisMaps the achievements
	 * whose episode and map equal the current ones, in their original order.
	 */
	private final void sortAchievements(ArrayList<Achievement> all, ArrayList<Achievement> thisMaps) {
		int c = all.size();
		for (int i=0; i<c; ++i) {
			Achievement a = all.get(i);
			if ((a.episodeNum == GameProgress.currentEpisode.getEpisodeNumber()) && (a.mapNum == GameProgress.currentMap.mapNum)) {
				thisMaps.add(a);
			}
		}
	}
	
	private void displayUnlockedToast() {
		// The text is set only by checkForUnlockedInventory on a pass.
		if (mPassed && mUnlockToast != null) {
			Toast.makeText(getApplication(), mUnlockToast, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs on a pass only. It takes the first item tied to this episode and map and grants it when
	 * the medal reaches the item's minimum and either the old best medal was below that minimum or
	 * the item isn't owned yet. An item whose minimum is 0 is never granted here. For example,
	 * with a gold minimum, a previous silver and gold now, it unlocks; with gold before, the item
	 * owned and gold again, nothing happens.
	 */
	private void checkForUnlockedInventory() {
		if (mPassed) {
			InventoryItem inv = recurseInventoryItems(InventoryItem.allItems);
			if (inv != null && inv.minMedal != 0
					&& (mPreviousMedal < inv.minMedal || !GameProgress.all.getInventory().hasItem(inv.id))
					&& mMedal >= inv.minMedal) {
				mUnlockToast = "You just unlocked '" + inv.title + "'";
				if (inv.parent != null) {
					mUnlockToast += " for the '" + inv.parent.title + "'";
				}
				mUnlockToast += "! Go Shopping in the Main Menu to check it out.";
				GameProgress.all.getInventory().addItem(inv);
				GameProgress.all.save(getApplicationContext());
			}
		}
	}
	
	// Finds the item unlocked by the current episode/map, searching children depth-first
	private InventoryItem recurseInventoryItems(ArrayList<InventoryItem> arr) {
		// Each item is tested before its children, and the first match anywhere ends the search. A
		// minimum map of 0 matches only the episode's first map, any other value must equal the
		// current map, and a matched item's children are not searched.
		InventoryItem ret = null;
		int c = arr.size();
		for (int i=0; i<c; ++i) {
			InventoryItem tmp = arr.get(i);
			if (tmp.minEpisodeNum == GameProgress.currentEpisode.getEpisodeNumber()
					&& ((tmp.minMapNum == 0 && GameProgress.currentMap.mapNum == 1)
						|| (tmp.minMapNum != 0 && tmp.minMapNum == GameProgress.currentMap.mapNum))) {
				ret = tmp;
				break;
			}
			if (tmp.children.size() > 0) {
				ret = recurseInventoryItems(tmp.children);
				if (ret != null) return ret;
			}
		}
		return ret;
	}
	
	/**
	 * Next is relabelled back-to-menu on a failure or from episode 10 up, the same cases in which
	 * onClick goes to level select. The special finished screens keep the normal label.
	 */
	private void configButtons() {
		Button b = (Button) findViewById(R.id.RetryButton);
		b.setOnClickListener(this);

		b = (Button) findViewById(R.id.NextButton);
		if (mPassed == false || GameProgress.currentEpisode.getEpisodeNumber() >= 10) {
			b.setText(getResources().getText(R.string.Button_BackToMenu));
		}
		b.setOnClickListener(this);
	}

    private void configPostGameSummary() {

        TextView t = (TextView) findViewById(R.id.SummaryTargetsAmount);
        // Shows the total number of targets, then the number missed.
        t.setText("" + mPlayerTargetsTotal + " / " + mPlayerTargetsMissed);

        t = (TextView) findViewById(R.id.SummaryTargetsLifespanAmount);
        t.setText(Util.LongToTimeString(mPlayerTargetsAverageUptime, false));

        t = (TextView) findViewById(R.id.SummaryLargestStreakAmount);
        t.setText("" + mPlayerStreak);

        t = (TextView) findViewById(R.id.SummaryShotsAmount);
        // Shows shots fired, then hits, worked out as fired minus missed: 40 fired with 6 missed
        // shows "40 / 34".
        t.setText("" + mPlayerShotsFired + " / " + (mPlayerShotsFired - mPlayerShotsMissed));

        t = (TextView) findViewById(R.id.SummaryAccuracyAmount);
        // Cuts accuracy to one decimal without rounding: 87.46 gives 874, then 87.4, then "87.4%".
        t.setText("" + ((int)(mPlayerAccuracyRaw * 10)) / 10.0f + "%");

        t = (TextView) findViewById(R.id.SummaryDamageAmount);
        // Damage is the health lost out of 100, so health 65 shows "35%".
        t.setText("" + (100 - mPlayerHealth) + "%");

        t = (TextView) findViewById(R.id.SummaryTimeAmount);
        t.setText(Util.LongToTimeString(mPlayerTime, false));

    }

    /**
     * Removes each bonus row whose goal doesn't tally that stat, and fills the rest with the bonus
     * for the raw stats, whether or not the level was passed. The grenade row depends on grenades
     * being left, not on a goal flag. The header goes when no row is left.
     */
    private void configPostGameBonusPointBreakdown() {
        boolean showBonusHeader = false;

        TableLayout tl = (TableLayout) findViewById(R.id.Summary);

        TableRow tr = (TableRow) findViewById(R.id.BonusAccuracy);
        if (!mGoals.tallyAccuracy) {
        	tl.removeView(tr);
        } else {
            TextView t = (TextView) findViewById(R.id.BonusAccuracyAmount);
            t.setText(Integer.toString(mGoals.getAccuracyBonus((int)mPlayerAccuracyRaw)));
            showBonusHeader = true;
        }

        tr = (TableRow) findViewById(R.id.BonusHealth);
        if (!mGoals.tallyHealth) {
        	tl.removeView(tr);
        } else {
            TextView t = (TextView) findViewById(R.id.BonusHealthAmount);
            t.setText(Integer.toString(mGoals.getHealthBonus(mPlayerHealth)));
            showBonusHeader = true;
        }

        tr = (TableRow) findViewById(R.id.BonusLargestStreak);
        if (!mGoals.tallyStreak) {
        	tl.removeView(tr);
        } else {
            TextView t = (TextView) findViewById(R.id.BonusLargestStreakAmount);
            t.setText(Integer.toString(mGoals.getStreakBonus(mPlayerStreak)));
            showBonusHeader = true;
        }

        tr = (TableRow) findViewById(R.id.BonusInnocentsAlive);
        if (!mGoals.tallyInnocents) {
        	tl.removeView(tr);
        } else {
            TextView t = (TextView) findViewById(R.id.BonusInnocentsAliveAmount);
            t.setText(Integer.toString(mGoals.getInnocentsAliveBonus(mPlayerInnocentsShot)));
            showBonusHeader = true;
        }

        tr = (TableRow) findViewById(R.id.BonusTime);
        if (!mGoals.tallyTimeRemaining) {
        	tl.removeView(tr);
        } else {
            TextView t = (TextView) findViewById(R.id.BonusTimeAmount);
            t.setText(Integer.toString(mGoals.getTimeBonus(mPlayerRemainingTime)));
            showBonusHeader = true;
        }

        tr = (TableRow) findViewById(R.id.BonusLeftoverGrenades);
        if (mPlayerGrenadesRemaining == 0) {
        	tl.removeView(tr);
        } else {
            TextView t = (TextView) findViewById(R.id.BonusGrenadesAmount);
            t.setText(Integer.toString(mGoals.getGrenadesRemainingBonus(mPlayerGrenadesRemaining)));
            showBonusHeader = true;
        }

        if (!showBonusHeader) {
            tr = (TableRow) findViewById(R.id.BonusHeader);
            tl.removeView(tr);
        }

    }
	
	
	@Override
	protected final void onAgentActivityStart() {
		try {
			configAnim();
			configFlipper();
			configButtons();
			// Steps that read mMedal, mPassed or mModifiedScore rely on creation having finished.
			// checkForUnlockedInventory must run before displayUnlockedToast because it sets the
			// toast text.
			setMedalTextStatus(mGoals.getGoalScore());
			setMedalImageStatus();
			checkForUnlockedAchievements();
			checkForUnlockedInventory();
			// While the name dialog is open, its buttons show the unlock toast (and, on Done, the
			// scoreboard), so the score isn't shown before it is saved.
			if (mAskingForPlayerName == false) {
				displayUnlockedToast();
				configureScoreBoard();
			}
			
			configPostGameSummary();
			configPostGameBonusPointBreakdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private final void parseGoals() throws Exception {
		// The goals for the current episode and map are loaded from resources. Accuracy counts
		// toward the medal only when the intent enabled it, otherwise 0 is passed.
		mGoals = new GameLevelGoals(getResources(), GameProgress.currentEpisode.getEpisodeNumber(), GameProgress.currentMap.mapNum);
		mMedal = mGoals.getGoalLevel(
							mPlayerScore, 
							(mAccuracyEnabled ? (int)mPlayerAccuracyRaw : 0), 
							mPlayerReactionTime, 
							mPlayerShotsFired, 
							mPlayerTimeLimit, 
							mPlayerRemainingTime,
							mPlayerStreak,
							mPlayerHealth,
							mPlayerInnocentsShot,
							mPlayerGrenadesRemaining,
							mMandatoryDeath);
		saveMedalStatus(mMedal);
	}
	
	
	/**
	 * The stored medal is only ever raised, so a worse run never lowers the map's best. Play time
	 * is added and progress saved on every run, passed or failed.
	 */
	private final void saveMedalStatus(int medal) throws Exception {
		mPreviousMedal = GameProgress.currentMap.medalStatus;
		if (medal > GameProgress.currentMap.medalStatus) {
			GameProgress.currentMap.medalStatus = medal;
		}
		GameProgress.all.addGameTime(mPlayerTime);
		GameProgress.all.save(getApplicationContext());
	}
	
	/**
	 * Lights the earned medal and every lower one in the order bronze, silver, gold, platinum,
	 * diamond, lightning; a gold lights gold, silver and bronze. With no medal, every image keeps
	 * its layout default.
	 */
	private final void setMedalImageStatus() {
		if (mMedal == GameLevelGoals.MEDAL_LIGHTNING) {
			ImageView medal = (ImageView) findViewById(R.id.lightning_medal);
			medal.setImageResource(R.drawable.lightning_award_on);

			medal = (ImageView) findViewById(R.id.diamond_medal);
			medal.setImageResource(R.drawable.diamond_on);

			medal = (ImageView) findViewById(R.id.platinum_medal);
			medal.setImageResource(R.drawable.platinum_medal_on);

			medal = (ImageView) findViewById(R.id.gold_medal);
			medal.setImageResource(R.drawable.gold_medal_on);

			medal = (ImageView) findViewById(R.id.silver_medal);
			medal.setImageResource(R.drawable.silver_medal_on);

			medal = (ImageView) findViewById(R.id.bronze_medal);
			medal.setImageResource(R.drawable.bronze_medal_on);
		} else if (mMedal == GameLevelGoals.MEDAL_DIAMOND) {
			ImageView medal = (ImageView) findViewById(R.id.diamond_medal);
			medal.setImageResource(R.drawable.diamond_on);

			medal = (ImageView) findViewById(R.id.platinum_medal);
			medal.setImageResource(R.drawable.platinum_medal_on);

			medal = (ImageView) findViewById(R.id.gold_medal);
			medal.setImageResource(R.drawable.gold_medal_on);

			medal = (ImageView) findViewById(R.id.silver_medal);
			medal.setImageResource(R.drawable.silver_medal_on);

			medal = (ImageView) findViewById(R.id.bronze_medal);
			medal.setImageResource(R.drawable.bronze_medal_on);
		} else if (mMedal == GameLevelGoals.MEDAL_PLATINUM) {
			ImageView medal = (ImageView) findViewById(R.id.platinum_medal);
			medal.setImageResource(R.drawable.platinum_medal_on);

			ImageView goldMedal = (ImageView) findViewById(R.id.gold_medal);
			goldMedal.setImageResource(R.drawable.gold_medal_on);
			
			ImageView silverMedal = (ImageView) findViewById(R.id.silver_medal);
			silverMedal.setImageResource(R.drawable.silver_medal_on);
			
			ImageView bronzeMedal = (ImageView) findViewById(R.id.bronze_medal);
			bronzeMedal.setImageResource(R.drawable.bronze_medal_on);
		} else if (mMedal == GameLevelGoals.MEDAL_GOLD) {
			ImageView medal = (ImageView) findViewById(R.id.gold_medal);
			medal.setImageResource(R.drawable.gold_medal_on);
			
			ImageView silverMedal = (ImageView) findViewById(R.id.silver_medal);
			silverMedal.setImageResource(R.drawable.silver_medal_on);
			
			ImageView bronzeMedal = (ImageView) findViewById(R.id.bronze_medal);
			bronzeMedal.setImageResource(R.drawable.bronze_medal_on);
		} else if (mMedal == GameLevelGoals.MEDAL_SILVER) {
			ImageView medal = (ImageView) findViewById(R.id.silver_medal);
			medal.setImageResource(R.drawable.silver_medal_on);
			
			ImageView bronzeMedal = (ImageView) findViewById(R.id.bronze_medal);
			bronzeMedal.setImageResource(R.drawable.bronze_medal_on);
		} else if (mMedal == GameLevelGoals.MEDAL_BRONZE) {
			ImageView medal = (ImageView) findViewById(R.id.bronze_medal);
			medal.setImageResource(R.drawable.bronze_medal_on);
		}
	}
	
	/**
	 * A requirement of 0 or less keeps that medal's text from the layout. The player's score shows
	 * the modified score in green on a pass and the raw score otherwise.
	 */
	private final void setMedalTextStatus(final GameLevelGoals.Goal goals) {
		
		if (goals != null) {
			TextView t = (TextView) findViewById(R.id.goal_score_bronze);
			if (goals.getBronzeMedalReq() > 0) t.setText(Integer.toString(goals.getBronzeMedalReq()));
			
			t = (TextView) findViewById(R.id.goal_score_silver);
			if (goals.getSilverMedalReq() > 0) t.setText(Integer.toString(goals.getSilverMedalReq()));
			
			t = (TextView) findViewById(R.id.goal_score_gold);
			if (goals.getGoldMedalReq() > 0) t.setText(Integer.toString(goals.getGoldMedalReq()));

			t = (TextView) findViewById(R.id.goal_score_platinum);
			if (goals.getPlatinumMedalReq() > 0) t.setText(Integer.toString(goals.getPlatinumMedalReq()));

			t = (TextView) findViewById(R.id.goal_score_diamond);
			if (goals.getDiamondMedalReq() > 0) t.setText(Integer.toString(goals.getDiamondMedalReq()));

			t = (TextView) findViewById(R.id.goal_score_lightning);
			if (goals.getLightningMedalReq() > 0) t.setText(Integer.toString(goals.getLightningMedalReq()));
			
			t = (TextView) findViewById(R.id.PlayerScore);
			if (mPassed) {
				t.setText(Integer.toString(mModifiedScore));
			} else {
				t.setText(Integer.toString(mPlayerScore));
			}
			if (mPassed) {
				t.setTextColor(getResources().getColor(R.color.green));
			}
		}
	
	}
	
	/**
	 * Rows from index 1 on are removed first, which keeps the header row at index 0 and lets a
	 * second call rebuild the table without duplicates. No more than MAX_HIGHSCORES rows are
	 * added.
	 */
	private final void configureScoreBoard() {
		ArrayList<GameProgress.HighScore> list =  GameProgress.currentMap.highScores.getList();
		HighScoreListAdapter dataAdapter = new HighScoreListAdapter(this, R.layout.row_highscore, list);

		TableLayout table = (TableLayout) findViewById(R.id.HighScoreTable);
		while (table.getChildCount() > 1) table.removeViewAt(1);

        int c = Math.min(list.size(), GameProgress.MAX_HIGHSCORES);
		for (int i=0; i<c; ++i) {
			table.addView(dataAdapter.getView(i, null, null));
		}
	}

	
	/**
	 * Only a passed run can store a score. While the list holds fewer than MAX_HIGHSCORES entries,
	 * any score qualifies. When full, it must be strictly higher than some entry: with entries
	 * 900, 800, 700, 600, 500, a score of 550 qualifies and 500 does not. A remembered name saves
	 * at once; otherwise the dialog asks for one.
	 */
	private final void maybeSaveHighScore() throws Exception {
		if (mPassed) {
			boolean saveScore = false;
			GameProgress.HighScoreList list = GameProgress.currentMap.highScores;
			if (list.size() >= GameProgress.MAX_HIGHSCORES) {
				int c = list.size();
				for (int i=0; i<c; ++i) {
					if (mModifiedScore > list.get(i).score) {
						saveScore = true;
						break;
					}
				}
			} else {
				saveScore = true;
			}
			
			if (saveScore) {
				if (GameProgress.all.useLastPlayerName()) savePlayerScore(GameProgress.all.getLastPlayerName());
				else askForPlayerName();
			}
		} 
	}

	private final void askForPlayerName() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("High Score");

		alertbox.setPositiveButton("Done",
			new DialogInterface.OnClickListener() {
				// what to do when the ok button is clicked
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A failed save is swallowed so the toast, scoreboard and dismissal still
					// happen.
					try {savePlayerScore();} catch (Exception e) {/*ignore*/}
					displayUnlockedToast();
					configureScoreBoard();
					dialog.dismiss();
			}
		});
	
		alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Backing out of the dialog stores no score and deposits nothing; it only shows
				// the pending unlock toast.
				displayUnlockedToast();
				dialog.dismiss();
			}
		});
	
		View v = this.getLayoutInflater().inflate(R.layout.dialog_newhighscore, null);
		_playerName = (EditText) v.findViewById(R.id.PlayerName);
		_saveName = (CheckBox) v.findViewById(R.id.SaveName);	
		if (GameProgress.all.getLastPlayerName() != null) {
			_playerName.setText(GameProgress.all.getLastPlayerName());
		}
	
		alertbox.setView(v);
		alertbox.create().show();

	
		// The dialog is shown without blocking, so this flag is set before the player answers and
		// before onAgentActivityStart checks it.
		mAskingForPlayerName = true;
	}

	private final void savePlayerScore() throws Exception {
		savePlayerScore(_playerName.getText().toString());
	}

	/**
	 * Stores the entry, remembers the name and deposits the modified score into the balance, which
	 * is why configFlipper adds the score only while the dialog is pending. The name is kept for
	 * later runs only when the dialog's checkbox exists and is ticked.
	 */
	private final void savePlayerScore(String name) throws Exception {
		GameProgress.currentMap.highScores.put(mModifiedScore, name, mPlayerAccuracyRaw, mPlayerTime, mPlayerStreak);
		GameProgress.all.setLastPlayerName(name);
		GameProgress.all.depositBalance(mModifiedScore);
		if (_saveName != null && _saveName.isChecked()) GameProgress.all.savePlayerNameForAWhile();
		GameProgress.all.save(getApplicationContext());
	}
	

	@Override
	public final void onClick(View v) {
		Intent i = null;
		
		switch (v.getId()) {
		case R.id.RetryButton:
			// Retry replays the current episode and map, which are unchanged here; no-history
			// keeps the replay off the back stack.
			i = new Intent(this, GamePlay.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			break;
		case R.id.NextButton:
			MusicPlayer.keepPlaying = true;
			
			if (mPassed) {
				// A pass on certain fixed episode and map pairs opens a matching finished screen
				// instead of the next level.
				if (GameProgress.currentEpisode.getEpisodeNumber() == 2 && GameProgress.currentMap.mapNum == 3) {
					i = new Intent(this, Menu_GameFinished.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				} else if (GameProgress.currentEpisode.getEpisodeNumber() == 5 && GameProgress.currentMap.mapNum == 5) {
					i = new Intent(this, Menu_HalloweenFinished.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				} else if (GameProgress.currentEpisode.getEpisodeNumber() == 6 && GameProgress.currentMap.mapNum == 5) {
					i = new Intent(this, Menu_MeadowFinished.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				} else if (GameProgress.currentEpisode.getEpisodeNumber() >= 10) {
					i = new Intent(this, Menu_LevelSelect.class);
					i.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
				} else {
					i = new Intent(this, Menu_LevelDetails.class);
					
					int mapNum = GameProgress.currentMap.mapNum+1;
					int episodeNum = GameProgress.currentEpisode.getEpisodeNumber();
					// Moves to the next map, or to map 1 of the next episode once the map count
					// for this episode is passed: if episodeLevelCounts[1] were 4, finishing map 4
					// gives map 5, which rolls over to episode 2, map 1. The shared current
					// episode and map are updated before launching, so the details screen and
					// later play use the new level.
					if (mapNum > AgentConstants.episodeLevelCounts[episodeNum]) {
						mapNum = 1;
						episodeNum++;
					}
	
					GameProgress.currentEpisode = GameProgress.all.getEpisode(episodeNum);
					GameProgress.currentMap = GameProgress.currentEpisode.getMap(mapNum);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					i.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
					i.putExtra("map-num", GameProgress.currentMap.mapNum);
				}
			} else {
				i = new Intent(this, Menu_LevelSelect.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
			}
			// Every Next target also clears the activities above it, so returning doesn't stack
			// post-level screens.
			if (i != null) i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		}
		
		if (i != null) {
			// A short vibration confirms the tap, and this screen finishes so Back does not return
			// to it.
			ExternalServices.vibrate(50);
			startActivity(i);
			finish();
		}
	}	
}
