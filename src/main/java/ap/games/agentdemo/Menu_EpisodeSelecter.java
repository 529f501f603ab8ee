/*
 * Builds the main episode menu: on each start or resume it clears the shared current episode and
 * map, makes episode 1 selectable at once and unlocks episode 2 only after the episode 1 map from
 * getMap(9) has any medal. A tap on an enabled tile stores that episode in
 * GameProgress.currentEpisode, passes its number as the "episode-num" extra and opens the level
 * select screen.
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

public class Menu_EpisodeSelecter extends AgentActivity implements View.OnClickListener
{
	@Override
	protected final int getViewId() {
		return R.layout.menu_episodeselect; }
	
	@Override
	protected final void onAgentActivityStart()
	{
		doStartupConfigs(); }

	@Override
	protected final void onAgentActivityResume()
	{
		doStartupConfigs(); }

	
	/**
	 * Runs on both start and resume so the tiles and the cleared selection reflect progress made
	 * on screens opened from here; an exception is printed and stops the remaining setup.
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
		//handle 1 and 2
		configEpisodeSelector(
			(LinearLayout) findViewById(R.id.Episode_1),
			(ImageView) findViewById(R.id.Episode_1_Image),
			(TextView) findViewById(R.id.Episode_1_Text), 1);
		
		// Until that map has a medal, the episode 2 tile keeps its layout image and gets no click
		// listener.
		if (GameProgress.all.getEpisode1().getMap(9).medalStatus != GameLevelGoals.MEDAL_NONE) {
			ImageView image = (ImageView) findViewById(R.id.Episode_2_Image);
			// Large screens get the larger variant of the episode 2 image.
			if (isLargeScreen()) {
				image.setImageResource(R.drawable.episode_2large); }
			else {
				image.setImageResource(R.drawable.episode_2); }
			
			configEpisodeSelector(
				(LinearLayout) findViewById(R.id.Episode_2),
				(ImageView) findViewById(R.id.Episode_2_Image),
				(TextView) findViewById(R.id.Episode_2_Text), 2); }
	}
	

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
			case R.id.Episode_1:
				newActivity = new Intent(this, Menu_LevelSelect.class);
				GameProgress.currentEpisode = GameProgress.all.getEpisode1();
				newActivity.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
				break;
				
			case R.id.Episode_2:
				newActivity = new Intent(this, Menu_LevelSelect.class);
				GameProgress.currentEpisode = GameProgress.all.getEpisode2();
				newActivity.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
				break;
				
			case R.id.Episode_3:
				newActivity = new Intent(this, Menu_LevelSelect.class);
				GameProgress.currentEpisode = GameProgress.all.getEpisode3();
				newActivity.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
				break;
				
			case R.id.Episode_4:
				newActivity = new Intent(this, Menu_LevelSelect.class);
				GameProgress.currentEpisode = GameProgress.all.getEpisode4();
				newActivity.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
				break; }
		
		if (newActivity != null)
		{
			// Feedback and the music flag are set only when a tile matched, right before the level
			// screen starts.
			ExternalServices.vibrate(50);
			MusicPlayer.keepPlaying = true;
			startActivity(newActivity); } }

}
