/*
 * Shows the two players' final scores after a split-screen battle, read from the launching intent
 * in the create step and drawn in the start step. The higher score gets green text and a lit medal
 * and the lower gets red text and an unlit one; a tie lights both in green. Retry starts a new
 * two-player GamePlay, while back sets the MusicPlayer keepPlaying flag and just finishes.
 */
package ap.games.agentdemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ap.games.agent.AgentConstants;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;

/**
 * Displays the Battle Mode Results Screen Ctor: Gets data from parent
 * activity's intent extras 
 */
public class Menu_SplitScreenBattleEnd extends AgentActivity implements View.OnClickListener {

	/**
	 * Both default to 0 and are replaced by parseIntent before configureControls reads them.
	 */
	private int _player1Score = 0;
	private int _player2Score = 0;

	public Menu_SplitScreenBattleEnd() {

	}

	@Override
	protected final void onAgentActivityCreate() {
		parseIntent();
	}

	@Override
	protected final int getViewId() {
		return R.layout.menu_battleended;
	}

	private void parseIntent() {
		// Bundle.getInt gives 0 for a missing key, so an absent score shows as 0; the extras
		// bundle itself must be present.
		Bundle extras = getIntent().getExtras();
		_player1Score = extras.getInt("player-0-score");
		_player2Score = extras.getInt("player-1-score");
	}

	@Override
	protected final void onAgentActivityStart() {
		configureControls();
	}

	private final void configureControls() {
		TextView score1 = (TextView) findViewById(R.id.Player1Score);
		ImageView medal1 = (ImageView) findViewById(R.id.Player1Star);
		score1.setText(Integer.toString(_player1Score));

		TextView score2 = (TextView) findViewById(R.id.Player2Score);
		ImageView medal2 = (ImageView) findViewById(R.id.Player2Star);
		score2.setText(Integer.toString(_player2Score));

		if (_player1Score > _player2Score) {
			score1.setTextColor(AgentConstants.colorGreen);
			medal1.setImageResource(R.drawable.gold_medal_on);

			score2.setTextColor(AgentConstants.colorRed);
			medal2.setImageResource(R.drawable.gold_medal_off);
		} else if (_player1Score < _player2Score) {
			score1.setTextColor(AgentConstants.colorRed);
			medal1.setImageResource(R.drawable.gold_medal_off);

			score2.setTextColor(AgentConstants.colorGreen);
			medal2.setImageResource(R.drawable.gold_medal_on);
		} else if (_player1Score == _player2Score) {
			score1.setTextColor(AgentConstants.colorGreen);
			medal1.setImageResource(R.drawable.gold_medal_on);

			score2.setTextColor(AgentConstants.colorGreen);
			medal2.setImageResource(R.drawable.gold_medal_on);
		}

		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.retry_button).setOnClickListener(this);
	}

	public final void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.retry_button:
			ExternalServices.vibrate(50);
			Intent intent = new Intent(this, GamePlay.class);
			intent.putExtra("num-players", 2);
			startActivity(intent);

			finish();
			break;
		case R.id.back_button:
			ExternalServices.vibrate(50);
			MusicPlayer.keepPlaying = true;
			finish();
			break;
		}
	}
}
