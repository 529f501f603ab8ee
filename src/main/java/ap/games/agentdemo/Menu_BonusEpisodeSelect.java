/*
 * Builds the bonus episode menu: each time the screen starts or resumes it clears the shared
 * current episode and map, then unlocks the episode 5 tile only once episode 1 has reached at
 * least a gold medal. A tap on an unlocked tile stores the chosen episode in
 * GameProgress.currentEpisode and opens the level select screen with that episode's number as an
 * extra.
 */
package ap.games.agentdemo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ap.games.agent.GameLevelGoals;
import ap.games.agent.GameProgress;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;
import ap.games.engine.video.Renderer;

public class Menu_BonusEpisodeSelect extends AgentActivity implements View.OnClickListener
{
	@Override
	protected final int getViewId() {
		return R.layout.menu_bonusepisodeselect; }

	@Override
	protected final void onAgentActivityStart()
	{
		doStartupConfigs(); }

	@Override
	protected final void onAgentActivityResume()
	{
		doStartupConfigs(); }

	
	/**
	 * Clearing the shared selection first means a return from the level screen starts with nothing
	 * chosen; any exception, such as from a null GameProgress.all, is printed and the rest of the
	 * setup is skipped.
	 */
	private void doStartupConfigs()
	{
		try {
			GameProgress.currentEpisode = null;
			GameProgress.currentMap = null;
			configEpisodeSelectors(); }
		catch (Exception e) { e.printStackTrace(); } }

	
	private void configEpisodeSelectors() throws Exception
	{
		//handle episode 5
		if (GameProgress.all.getEpisode1().getHighestAchievedMedal() >= GameLevelGoals.MEDAL_GOLD) {
			ImageView image = (ImageView) findViewById(R.id.Episode_5_Image);
			TextView text = (TextView) findViewById(R.id.Episode_5_Text);
			text.setText("Trick or Treat");
			// The size scales with screen density, so a density of 2.0 gives 26.0.
			text.setTextSize(13.0f * Renderer.androidDensity);
			if (isLargeScreen()) {
				image.setImageResource(R.drawable.episode_5large); }
			else {
				image.setImageResource(R.drawable.episode_5); }
			
			// Only a tile passed here gets a click listener, so a locked tile does not respond to
			// taps.
			configEpisodeSelector(
				(LinearLayout) findViewById(R.id.Episode_5),
				(ImageView) findViewById(R.id.Episode_5_Image),
				(TextView) findViewById(R.id.Episode_5_Text), 5); }
		
		
		
		//handle special achievements
		campaignHasGoldMedal(); }
	

	
	/**
	 * True only when episodes 1 through 4 each have a highest medal of gold or better.
	 */
	private final boolean campaignHasGoldMedal()
	{
		return
			(GameProgress.all.getEpisode1().getHighestAchievedMedal() >= GameLevelGoals.MEDAL_GOLD &&
			GameProgress.all.getEpisode2().getHighestAchievedMedal() >= GameLevelGoals.MEDAL_GOLD &&
			GameProgress.all.getEpisode3().getHighestAchievedMedal() >= GameLevelGoals.MEDAL_GOLD &&
			GameProgress.all.getEpisode4().getHighestAchievedMedal() >= GameLevelGoals.MEDAL_GOLD); }
	

	private void configEpisodeSelector(
		LinearLayout boundingBox,
		ImageView image,
		TextView text,
		int episodeNum)
	{
		boundingBox.setOnClickListener(this); }
	

	public void onClick(View v)
	{
		Intent newActivity = null;
		
		switch (v.getId())
		{
			case R.id.Episode_5:
				newActivity = new Intent(this, Menu_LevelSelect.class);
				GameProgress.currentEpisode = GameProgress.all.getEpisode5();
				newActivity.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
				break;
				
			case R.id.Episode_6:
				newActivity = new Intent(this, Menu_LevelSelect.class);
				GameProgress.currentEpisode = GameProgress.all.getEpisode6();
				newActivity.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
				break; }
		
		// Any other view leaves the intent null, so nothing happens.
		if (newActivity != null)
		{
			ExternalServices.vibrate(50);
			MusicPlayer.keepPlaying = true;
			startActivity(newActivity); } }

}
