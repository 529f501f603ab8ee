/*
 * Runs the startup load of saved game progress behind a spinner dialog and closes itself when
 * done. onStart shows the dialog and starts LoadGameProgressTask. On a background thread, the task
 * builds a new GameProgress.all and restores it from the backup XML when auto backup is on, no
 * stored progress exists and a backup does; otherwise it loads the stored progress. It then
 * upgrades the progress if needed and parses level and episode information from resources,
 * checking a cancel flag between steps and reporting state through static flags on AgentActivity.
 * onPause cancels an unfinished load and sets AgentActivity.closeAll, and the activity finishes
 * either way.
 */
package ap.games.agentdemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import ap.games.agent.EpisodeInformation;
import ap.games.agent.GameLevelInformation;
import ap.games.agent.GameProgress;
import ap.games.engine.EngineInfo;
import ap.games.engine.GameOptions;

public class Menu_LoadGameProgress extends Activity {

	private ProgressDialog 		_loadingDialog = null;
	private LoadGameProgressTask _gameTask = null;
	/**
	 * Set by the background thread only after every step ran without a cancel; onPause reads it to
	 * decide whether to cancel.
	 */
	protected boolean 			_finished = false;


	private class LoadGameProgressTask extends AsyncTask<Void, String, Void> {
		

		/**
		 * Written by cancel() on the UI thread and polled by doInBackground, hence volatile.
		 */
		private volatile boolean _cancelRequested = false;
	

		@Override
		protected Void doInBackground(Void... args) {
			
			try {
				
				AgentActivity.loadGameProgressStarted = true;

				
				GameProgress.all = new GameProgress();

				printLog("Initializing GameProgress.");
				
				if(GameOptions.options.autoBackup && !GameProgress.all.hasGameProgress(getApplicationContext()) && GameProgress.all.hasBackup()) {
					
					printLog("Loading GameProgress from backup.");

					publishProgress(getString(R.string.globalMessage_LoadingGameProgress));
					

					printLog("Parseing GameProgress XML.");
					GameProgress.all.loadXml();
					printLog("Done.");

					// Each check between steps ends the task once cancel() has run, so no later
					// save or message happens.
					if(_cancelRequested)
						return null;					

					printLog("Saving GameProgress to SharedPreferences.");
					// Both the restored progress and the options are saved before the success
					// message is shown.
					GameProgress.all.save(getApplicationContext());
					printLog("Done.");

					if(_cancelRequested)
						return null;
					

					printLog("Saving GameOptions to SharedPreferences.");
					GameOptions.options.save(getApplicationContext());
					printLog("Done.");

					if(_cancelRequested)
						return null;
					

					publishProgress(getString(R.string.globalMessage_LoadedFromBackupSuccess));

					if(_cancelRequested)
						return null;
					
					Thread.sleep(500);
					

					printLog("Done loading GameProgress from backup.");

					
				} else {                                            
					printLog("Loading GameProgress from SharedPreferences.");
					GameProgress.all.load(getApplicationContext());
					printLog("Done.");

				}
				
				

				// Read before the upgrade runs so the log and the final message can report the
				// version being upgraded from.
				final int gameProgressVersion = GameProgress.all.getProgressVersionNum();
				

				// Upgrade the game progress if necessary
				if(!_cancelRequested && GameProgress.all.maybeRunUpgradeByVersion()) {
					
					printLog("Upgrading GameProgress from v"+ gameProgressVersion + " to latest v4.");

					publishProgress(getString(R.string.globalMessage_UpgradingGameprogress));

					if(_cancelRequested)
						return null;					

					printLog("Saving Upgraded GameProgress.");
					
					GameProgress.all.save(getApplicationContext());
					printLog("Done.");

					if(_cancelRequested)
						return null;


					printLog("Saving Upgraded GameOptions.");

					GameOptions.options.save(getApplicationContext());
					printLog("Done.");
	
					if(_cancelRequested)
						return null;
					
					Thread.sleep(500);
							
					publishProgress("Successfully upgraded your game progress from v" + gameProgressVersion + " to v4.");


					printLog("Done upgrading GameProgress.");

				}
				


				if(!_cancelRequested) {
					

					Thread.sleep(500);
					
					
					if(!_cancelRequested) {

						publishProgress(getString(R.string.globalMessage_aLittleHouseKeeping));

						
						if(!_cancelRequested) {
							
							printLog("Parsing GameLevelInformation.");
							

							// Level information is parsed before episode information, and each
							// runs only if no cancel has been requested by then.
							GameLevelInformation.parse(getResources());

							printLog("Done.");

							if(!_cancelRequested) {

								printLog("Parsing EpisodeInformation.");
								
								
								EpisodeInformation.parse(getResources());
								
								printLog("Done.");

								if(!_cancelRequested) {	
											
									
									Thread.sleep(1500);
									publishProgress(getString(R.string.globalMessage_Finished));
									Thread.sleep(1000);
											
									
									
									if(!_cancelRequested) {	

										_finished = true;

										printLog("Done initializing GameProgress.");

									}
								}
							}
						}
					}
				}

			} catch(Exception e) {
				// Any failure ends here and leaves _finished false, including the
				// InterruptedException that cancel(true) can raise during a sleep.
				printLog("Error parsing GameProgress.");
				e.printStackTrace();
			}
			return null;
		}
		

		@Override
		protected void onProgressUpdate(String... progress) {
			// Runs on the UI thread; each publishProgress call passes one string, which replaces
			// the dialog text.
			setLoadingDialogMessage(progress[0]);
		}
	

		@Override
		protected void onPostExecute(Void result) {
			
			// AgentActivity.isloadingGameProgress is cleared only here. AsyncTask does not call
			// onPostExecute after cancel(true), so a canceled load leaves that flag unchanged.
			hideLoadingDialog();
			finish();
			
			AgentActivity.isloadingGameProgress = false;
		}
	
		/**
		 * Sets the static and local flags before cancel(true) so the running steps see them;
		 * cancel(true) also interrupts the thread if it is sleeping.
		 */
		public void cancel() {
			AgentActivity.loadGameProgressCanceled = true;
			_cancelRequested = true;
			cancel(true);
		}
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);


		setContentView(R.layout.menu_loadgameprogress);
		

		findViewById(R.id.LoadGameProgress).setKeepScreenOn(true);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			// Back is not passed to the superclass, so the default back handling is skipped while
			// loading.
			case KeyEvent.KEYCODE_BACK:
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}	


	@Override
	public final void onStart() {
		super.onStart();

		showLoadingDialog();


		_gameTask = new LoadGameProgressTask();
		// A new task is made on every start, since an AsyncTask instance can run only once.
		_gameTask.execute((Void[])null);
	}	


	@Override
	public final void onPause() {
		super.onPause();

		// Leaving before the task set _finished stops both the XML parse and the task, and sets
		// AgentActivity.closeAll.
		if(!_finished) {

			if(GameProgress.all != null)
				GameProgress.all.cancelLoadingXml();
				
			if(_gameTask != null)
				_gameTask.cancel();
			
			AgentActivity.closeAll = true;
		}
		
		
		hideLoadingDialog();
		// The activity finishes on any pause, whether or not the load completed.
		finish();
	}
	

	@Override
	public final void onDestroy() {
		super.onDestroy();
		hideLoadingDialog();
	}
	
	
	private final boolean isStarting() {
		// The "starting" extra chooses the dialog text: the initializing message when true, the
		// resuming message otherwise, and false when the extra is absent.
		return getIntent().getExtras().getBoolean("starting", false);
	}
	

	private final void showLoadingDialog() {
		if(_loadingDialog == null) {
			_loadingDialog = new ProgressDialog(this);
			_loadingDialog.setMessage(getText(isStarting() ? R.string.globalMessage_InitializingAgent
																				: R.string.globalMessage_ResumingAgent
					));
			_loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_loadingDialog.setProgress(0);
			_loadingDialog.setMax(1);
			// Not cancelable, so the user cannot dismiss the dialog while loading.
			_loadingDialog.setCancelable(false);
			_loadingDialog.show();
		}
	}

	
	private final void setLoadingDialogMessage(String message) {


		if(_loadingDialog != null) {

			_loadingDialog.setMessage(message);
		}
	}
	

	private final void hideLoadingDialog() {
		if(_loadingDialog != null) {
			_loadingDialog.dismiss();
			// Clearing the field lets onPostExecute, onPause and onDestroy each call this without
			// dismissing the same dialog twice.
			_loadingDialog = null;
		}
	}
	
	
	private final void printLog(String message) {
		Log.i(EngineInfo.packageName + ".Menu_LoadGameProgress", message);
	}
}
