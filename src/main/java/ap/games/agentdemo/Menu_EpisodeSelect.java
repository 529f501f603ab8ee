/*
 * Runs the main menu: on each resume, if saved progress is loaded, it starts the logo animation
 * and view flipper, clears the shared current episode, map and save player name, and may show a
 * one-time welcome or upgrade dialog before wiring the menu buttons to this activity's click
 * handler. The stored firstRunCode is compared with UPGRADE_RUN_CODE; on a mismatch the new code
 * is saved, and a game time of zero picks the welcome dialog while any other time picks the
 * upgrade notice. Clicks map button ids to in-app screens or to outside market and mail apps,
 * setting MusicPlayer.keepPlaying to true for in-app screens and false when handing off to another
 * app.
 */
package ap.games.agentdemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ap.games.agent.AgentConstants;
import ap.games.agent.GameProgress;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;

public class Menu_EpisodeSelect extends AgentActivity implements View.OnClickListener
{
	/**
	 * Marker compared with the saved firstRunCode; while the two match, neither startup dialog is
	 * shown.
	 */
	private static final int UPGRADE_RUN_CODE = 32213239;
	@Override
	protected final int getViewId() {
		return R.layout.menu_main; }

	private void configAnim()
	{
		ImageView aliceLogo = (ImageView) findViewById(R.id.AliceLogo);
		aliceLogo.setBackgroundResource(R.drawable.alice_logo);
		final AnimationDrawable aliceAnim = (AnimationDrawable) aliceLogo.getBackground();
		// Starting is posted to the view's message queue so it runs after the current setup pass,
		// once the view is attached.
		aliceLogo.post(new Runnable()
		{
			public void run()
			{
				aliceAnim.start();
				((ViewFlipper) findViewById(R.id.flipper)).startFlipping(); }}); }

	@Override
	protected final void onAgentActivityResume()
	{
		// With no loaded progress, nothing on the screen is configured, including the button
		// listeners.
		if (GameProgress.all != null)
		{
			configAnim();
			GameProgress.currentEpisode = null;
			GameProgress.currentMap = null;
			GameProgress.all.resetSavePlayerName();
			try
			{
				if (GameProgress.all.firstRunCode !=
					UPGRADE_RUN_CODE)
				{
					// The code is saved before any dialog appears, so a later resume skips the
					// dialog whatever the user does with it.
					GameProgress.all.firstRunCode = UPGRADE_RUN_CODE;
					GameProgress.all.save(getApplicationContext());
					
					// Zero game time shows the welcome dialog; any recorded time shows the upgrade
					// notice instead.
					if (GameProgress.all.getGameTime() == 0) {
						doFirstRun(); }
					else {
						doUpgradeInstalledRun(); }}
				// Runs after the dialog check inside the same try, so an exception from saving
				// skips the button wiring too.
				configControls(); }
			catch (Exception e) { e.printStackTrace(); } }}

	
	/**
	 * The button and cancelling only dismiss the dialog; nothing is stored here, since the run
	 * code was already saved.
	 */
	private void doUpgradeInstalledRun()
	{
		 AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	     alertbox.setTitle(getString(R.string.ACT_MAINMENU_UPGRADE_INSTALLED));
	     alertbox.setPositiveButton(
	    		getString(R.string.ACT_MAINMENU_DONT_SHOW_THIS_AGAIN),
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }});
	     alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	 public void onCancel(DialogInterface dialog) { dialog.dismiss(); }});
	     LayoutInflater li = getLayoutInflater();
	     View v = li.inflate(R.layout.dialog_upgradeinstalled, null);
	     alertbox.setView(v);
	     AlertDialog realDialog = alertbox.create();
	     realDialog.show(); }
 
	
	private void doFirstRun()
	{
		 AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	     alertbox.setTitle(getString(R.string.ACT_MAINMENU_WELCOME_AGENT));
	     alertbox.setPositiveButton(
	    		getString(R.string.ACT_MAINMENU_DONT_SHOW_THIS_AGAIN),
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }});
	     alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	 public void onCancel(DialogInterface dialog) { dialog.dismiss(); }});
	     LayoutInflater li = getLayoutInflater();
	     View v = li.inflate(R.layout.dialog_firstrun, null);
	     alertbox.setView(v);
	     AlertDialog realDialog = alertbox.create();
	     realDialog.show(); }

	
	private void configControls() throws Exception
	{
		configButtons();
		// For a market name N and version V the label reads "N vV".
		TextView versionText = (TextView) findViewById(R.id.AgentVersionText);
		versionText.setText(new StringBuilder().
			append(AgentConstants.marketName).
			append(" v").
			append(AgentConstants.version).toString()); }


	private void configButtons()
	{
		findViewById(R.id.BonusEpisodesButton).setOnClickListener(this);
		findViewById(R.id.RateMyApp).setOnClickListener(this);
		findViewById(R.id.BuyFullVersion).setOnClickListener(this);
		findViewById(R.id.EpisodesButton).setOnClickListener(this);
		findViewById(R.id.StoreButton).setOnClickListener(this);
		findViewById(R.id.MultiplayerButton).setOnClickListener(this);
		findViewById(R.id.OptionsButton).setOnClickListener(this);
		findViewById(R.id.AboutButton).setOnClickListener(this);
		findViewById(R.id.EmailMe).setOnClickListener(this);
		((Button) findViewById(R.id.EmailMe)).setText("@");
		((Button) findViewById(R.id.AboutButton)).setText("?"); }
	

	public void onClick(View v)
	{
		Intent newActivity = null;
		// Defaults to true for in-app screens; the cases that hand off to another app set it back
		// to false.
		MusicPlayer.keepPlaying = true;
		
		switch (v.getId())
		{
			case R.id.EpisodesButton:
				ExternalServices.vibrate(50);
				newActivity = new Intent(this, Menu_EpisodeSelecter.class);
			break;
			
			case R.id.BonusEpisodesButton:
				ExternalServices.vibrate(50);
				newActivity = new Intent(this, Menu_BonusEpisodeSelect.class);
			break;
			
			case R.id.MultiplayerButton:
				ExternalServices.vibrate(50);
				newActivity = new Intent(this, Menu_SplitScreenBattle.class);
			break;
			
			case R.id.StoreButton:
				ExternalServices.vibrate(50);
				newActivity = new Intent(this, Menu_StoreFront.class);
				// With this flag, a reset of the task clears the store screen and any activity
				// above it.
				newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			break;
			
			case R.id.BuyFullVersion:
				ExternalServices.vibrate(50);
				newActivity = new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=ap.games.agentfull"));
				MusicPlayer.keepPlaying = false;
			break;
			
			case R.id.RateMyApp:
				ExternalServices.vibrate(50);
				newActivity = new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=ap.games.agentdemo"));
				MusicPlayer.keepPlaying = false;
			break;

			case R.id.OptionsButton:
				ExternalServices.vibrate(50);
				newActivity = new Intent(this, Menu_GameOptions.class);
			break;
			
			case R.id.AboutButton:
				ExternalServices.vibrate(50);
				newActivity = new Intent(this, Menu_AboutGame.class);
			break;
			
			case R.id.EmailMe:
				ExternalServices.vibrate(50);
				MusicPlayer.keepPlaying = false;
				
				// The mail case starts its own chooser and leaves newActivity null, so the shared
				// startActivity below is skipped.
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
				send.putExtra(Intent.EXTRA_SUBJECT, AgentConstants.marketName);
				startActivity(Intent.createChooser(send, "Send mail..."));
				break; }
		
		
		if (newActivity != null) {
			startActivity(newActivity); }}

}
