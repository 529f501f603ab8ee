/*
 * Shows the battle menu, whose one button stores the episode from getEpisode21 in
 * GameProgress.currentEpisode and opens Menu_SplitScreenBattleSetup, passing that episode's number
 * and map 1 as extras.
 */
package ap.games.agentdemo;

import android.content.Intent;
import android.view.View;

import ap.games.agent.GameProgress;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;

public class Menu_SplitScreenBattle extends AgentActivity implements View.OnClickListener {

	public Menu_SplitScreenBattle() {

	}

	@Override
	protected final int getViewId() {
		return R.layout.menu_battle;
	}

	@Override
	protected final void onAgentActivityStart() {
		configureControls();
	}

	private void configureControls() {
		findViewById(R.id.BattleHighScore).setOnClickListener(this);
	}

	public final void onClick(View v) {
		// Stays null for any click the switch doesn't handle, so the shared vibrate, start and
		// finish steps below run only for a recognised button.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.BattleHighScore:
			intent = new Intent(this, Menu_SplitScreenBattleSetup.class);
			GameProgress.currentEpisode = GameProgress.all.getEpisode21();
			intent.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
			intent.putExtra("map-num", 1);
			MusicPlayer.keepPlaying = true;
			break;
		}
		if (intent != null) {
			ExternalServices.vibrate(50);
			startActivity(intent);
			finish();
		}
	}
}
