/*
 * Runs one session of the game on top of the engine's GameContext. configure() fills the on-screen
 * HUD from AgentConstants flags and installs a static touch handler that routes each pointer to
 * the grenade button, a HUD item, the weapon scope, the counter panel or the trigger.
 * configureLoopControl() sets music and sound handlers for begin, pause, resume and end, plus
 * three loop controls (intro countdown, gameplay end checks, outro score summary) that report
 * through blockControl's return value. Touch routing shares state through Input's static pointer
 * ids, and the outro fades through Renderer.globalAlpha. Levels and players must be added before
 * initializePipeline() runs, because it walks both lists.
 */
package ap.games.agent;

import android.view.MotionEvent;

import ap.common.Util;
import ap.games.agent.hud.HUDAccuracy;
import ap.games.agent.hud.HUDBulletTrail;
import ap.games.agent.hud.HUDComponent;
import ap.games.agent.hud.HUDCrouching;
import ap.games.agent.hud.HUDGameTime;
import ap.games.agent.hud.HUDGrenades;
import ap.games.agent.hud.HUDGrimReaper;
import ap.games.agent.hud.HUDHealth;
import ap.games.agent.hud.HUDInnocents;
import ap.games.agent.hud.HUDJoyPad;
import ap.games.agent.hud.HUDJoyStick;
import ap.games.agent.hud.HUDMummyFace;
import ap.games.agent.hud.HUDScore;
import ap.games.agent.hud.HUDScreenMessage;
import ap.games.agent.hud.HUDScreenMessages;
import ap.games.agent.hud.HUDStaticScreenText;
import ap.games.agent.hud.HUDStreak;
import ap.games.agent.hud.HUDWeapon;
import ap.games.agent.hud.HUDWeaponReload;
import ap.games.agent.hud.HUDWeaponSelect;
import ap.games.agent.hud.HUDWeaponType;
import ap.games.engine.GameContext;
import ap.games.engine.GameContextEventHandler;
import ap.games.engine.GameContextException;
import ap.games.engine.GameContextLoopControl;
import ap.games.engine.GameOptions;
import ap.games.engine.GamePlayActivity;
import ap.games.engine.Input;
import ap.games.engine.audio.MusicPlayer;
import ap.games.engine.audio.SoundBuffer;
import ap.games.engine.input.OnDoubleTapEventHandler;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.input.onTouchEventHandler;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;
import ap.games.engine.video.SWGameView;

import java.util.ArrayList;

public class AgentGameContext extends GameContext {
	
	/**
	 * Indexed from 0 by getGameLevel; addGameLevel registers each level as a component before
	 * appending it.
	 */
	public final ArrayList<GameLevel> levels = new ArrayList<GameLevel>();
	/**
	 * Kept as a typed field for pause, resume and stopAll; it is also registered as a component
	 * and added to the pipeline after every level.
	 */
	public final SoundBuffer soundBuffer;
	protected float _bottomRightCornerHudOffset = 0.0f;
	/**
	 * Appended near the end of the HUD list in configureHeadsUpDisplay; the outro fills it with
	 * the score lines, and its becoming empty lets the outro finish.
	 */
	public final HUDScreenMessages screenMessages = new HUDScreenMessages();
	public final HUDStaticScreenText screenText = new HUDStaticScreenText();
	public final PlayerList players = new PlayerList();
	public final OnscreenHUD HUD = new OnscreenHUD();
	/**
	 * Touches whose bounding-rect target has this id start, keep and end a counter drag instead of
	 * firing.
	 */
	private final static String COUNTER_PANEL_ID = "counter";

	/**
	 * Registers the player list, HUD and sound buffer with the component registry; players and
	 * levels added later are registered one by one in addPlayer and addGameLevel.
	 */
	public AgentGameContext(
			final GamePlayActivity activity,
			final Renderer renderer,
			final SoundBuffer soundBuffer) throws GameContextException {
	
		super(activity, renderer, soundBuffer);
		this.soundBuffer = soundBuffer;
		this.components.registerComponent(this.players);
		this.components.registerComponent(this.HUD);
		this.components.registerComponent(this.soundBuffer);
	}
	
	@Override
	protected void configure() throws GameContextException {
		configureHeadsUpDisplay();
		configureInputs();
	}
	
	/**
	 * Items go into hudItems in the order written here. Weapon, bullet trail, crouch and joystick
	 * items appear only when there is exactly one view. Grenades, screen messages and screen text
	 * are added in every case, and the weapon type and weapon select items share one flag.
	 */
	private void configureHeadsUpDisplay() {
		if(AgentConstants.showMummyFace) {
			HUD.hudItems.add(new HUDMummyFace());
		}
		
		if(AgentConstants.showHudGrimReaper) {
			HUD.hudItems.add(new HUDGrimReaper());
		}
			
		if(Renderer.numberOfViews == 1) {
			HUD.hudItems.add(new HUDBulletTrail());
			HUD.hudItems.add(new HUDWeapon());
			HUD.hudItems.add(new HUDCrouching());
			HUD.hudItems.add(new HUDJoyStick());
			HUD.hudItems.add(new HUDJoyPad());
		}
		// grenades
		HUD.hudItems.add(new HUDGrenades());
		if(AgentConstants.showHudScore) {
			HUD.hudItems.add(new HUDScore());
		}
		if(AgentConstants.showHudStreak) {
			HUD.hudItems.add(new HUDStreak());
		}
		if(AgentConstants.showHudPlayerHealth) {
			HUD.hudItems.add(new HUDHealth());
		}
		if(AgentConstants.showHudInnocents) {
			HUD.hudItems.add(new HUDInnocents());
		}
		// time remaining
		if(AgentConstants.showHudGameTime) {
			HUD.hudItems.add(new HUDGameTime());
		}
		if(AgentConstants.showHudAccuracy) {
			HUD.hudItems.add(new HUDAccuracy());
		}
		if(AgentConstants.showHudWeaponSelect) {
			HUD.hudItems.add(new HUDWeaponType());
			HUD.hudItems.add(new HUDWeaponSelect());
		}
		if(AgentConstants.requireReloads) {
			HUD.hudItems.add(new HUDWeaponReload());
		}
		
		this.HUD.hudItems.add(this.screenMessages);
		this.HUD.hudItems.add(this.screenText);
	}
	
	private void configureInputs() {
		// Replaces the single static Input.onTouchEvent; each public callback forwards to a
		// private overload that takes the player carried on the event.
		Input.onTouchEvent = new onTouchEventHandler() {
			
			@Override
			public void onTouchEventDown(TouchEvent e)  {
				onTouchEventDown(e, e.player);
			}
			
			// Checks run in a fixed priority, and only the first match acts: grenade button, a
			// pressed HUD item, arming a sniper rifle that is not aiming, scope pointer handling
			// while aiming, the counter panel, and finally the trigger. Any exception ends the
			// game through onError.
			private void onTouchEventDown(TouchEvent e, final Player player) {
				if(player!=null&&!player.disabled) {
					try {
						
						// The hit target is stored on the event so the move and up handlers can
						// tell whether this pointer began on the counter panel.
						e.targetObj = player.level.compareBoundingRect(e.x, e.y);
						final AgentEngineObject target = (AgentEngineObject)e.targetObj;
						final HUDComponent hudObj = HUD.checkIfHudPressed(e.x, e.y);
					
						// Tested before the HUD, so a touch in the grenade area throws a grenade
						// even if a HUD item also covers that spot.
						if(pointerIsOnGrenadeButton(e, player)) {
							player.throwGrenade();
						}
						else if(hudObj!=null) {
							e.hud = hudObj;
							hudObj.onTouch(e, AgentGameContext.this, player, e.x, e.y);
						}
						else if(player.weapon.getWeaponType() == PlayerWeapon.WEAPON_SNIPERRIFLE&&!player.weapon.isAiming()) {
							player.weapon.aim(0, e.x, e.y);
						}
						else if(player.weapon.isAiming()) {
							// A pointer takes the scope when dragging is allowed and no pointer
							// holds it, or when it already holds it. Any other touch while aiming
							// does nothing, so an extra finger cannot fire while the scope is
							// scoped in.
							if((canTouchToMoveScope()&&Input.ScopeMovingByPointerId==-1)||(Input.ScopeMovingByPointerId==e.pointerId)) {
								Input.ScopeMovingByPointerId = e.pointerId;
							}
							else if(canTouchToMoveScope()&&player.weapon.getWeaponType()!=PlayerWeapon.WEAPON_TURRET&&Input.ScopeMovingByPointerId != -1) {
								// ignore - another pointer trying to fire while scope is moving
							}
						} 
						else if(target!=null&&target.getId()!=null&&target.getId().equals(COUNTER_PANEL_ID)&&(Input.CounterHeldByPointerId == -1||Input.CounterHeldByPointerId==e.pointerId)) {
							Input.CounterHeldByPointerId = e.pointerId;
							player.doCounterDrag(e);
						}
						else if(player.weapon.getWeaponType()!=PlayerWeapon.WEAPON_TURRET) {
							player.weapon.pullTrigger(e);
						}
					} catch(Exception ex) {
						AgentGameContext.this.onError(ex);
					}
				}
			}

			// The button is the rectangle x 8..58, y screensizeY-56..screensizeY-8 at the
			// bottom-left. With zero grenades this returns false, so the touch goes on to the HUD
			// and weapon checks.
			private boolean pointerIsOnGrenadeButton(final TouchEvent e, final Player player) {
				return 
					player.grenades > 0&&
					Util.isBetweenTwoNumbers(e.x, 8, 8+50)&&
					Util.isBetweenTwoNumbers(e.y, Renderer.screensizeY - 56, Renderer.screensizeY - 8);
			}

		
			@Override
			public void onTouchEventMove(TouchEvent e) {
				onTouchEventMove(e, e.player);
			}
	
			// Reduces to "not preferring the joystick, or dragging allowed alongside it":
			// preferJoystick=true with allowDrag=false gives false, and every other combination
			// gives true.
			private boolean canTouchToMoveScope() {
				return !GameOptions.options.preferJoystickInsteadofDragging||GameOptions.options.preferJoystickInsteadofDragging&&GameOptions.options.allowTouchToDragWithJoystickEnabled;
			}
			
			// A pointer that began on a HUD item keeps sending moves to that item even after
			// leaving it. Otherwise scope moves are applied only for the pointer recorded in
			// Input.ScopeMovingByPointerId.
			private void onTouchEventMove(TouchEvent e, final Player player) {
				if(!player.disabled) {
					try {
						// The target is re-hit-tested on every move unless it is the counter
						// panel, so a counter drag keeps its target after the finger slides off
						// the panel and the up handler can still release it.
						if(e.targetObj==null||e.targetObj.getId()==null||!e.targetObj.getId().equals(COUNTER_PANEL_ID)) {
							e.targetObj = player.level.compareBoundingRect(e.x, e.y);
						}
						if(e.hud!=null) {
							e.hud.onTouch(e, AgentGameContext.this, player, e.x, e.y);
						}
						else if(player.weapon.isAiming()) {
							if(canTouchToMoveScope()&&Input.ScopeMovingByPointerId == e.pointerId)
								player.doScopeMove(e);
						}
					} catch(Exception ex) {
						AgentGameContext.this.onError(ex);
					}
				}
			}

			
			@Override
			public void onTouchEventUp(TouchEvent e) {
				onTouchEventUp(e, e.player);
			}
			
			// Undoes whatever the matching down started, in the same priority as the down handler:
			// HUD item, scope ownership, counter hold, then the first or second trigger finger.
			private void onTouchEventUp(TouchEvent e, final Player player) {
				try {	
					if(!player.disabled) {
						final AgentEngineObject obj = e.targetObj == null ? null : (AgentEngineObject)e.targetObj;
						if(e.hud != null) {
							e.hud.onTouchEnd(e, AgentGameContext.this, player, e.x, e.y);
						}
						else if(Input.ScopeMovingByPointerId == e.pointerId) {
							// The owner id is reset before stopMovingScope, so a new pointer can
							// take the scope on its next touch-down.
							Input.ScopeMovingByPointerId = -1;
							player.stopMovingScope(e);
						}
						else if(obj != null && Util.compareStrings(obj.getId(), COUNTER_PANEL_ID) && Input.CounterHeldByPointerId == e.pointerId) {
							Input.CounterHeldByPointerId = -1;
							player.releaseCounterDrag(e);
						}
						else if(player.weapon.isTriggerFinger(e)) {
							player.weapon.releaseTrigger();
						}
						else if(player.weapon.isTriggerFinger2(e)) {
							player.weapon.releaseTrigger2();
						}
					}
				} catch(Exception ex) {
					AgentGameContext.this.onError(ex);
				} finally {
					// Runs even when the player is disabled or an exception was thrown, so every
					// finished pointer leaves its event cleared for reuse.
					e.clearEvent();
				}
			}
		};
	}
	
	@Override
	protected void configureLoopControl() throws GameContextException {
		
		/**
		 *  Start the main theme song playing 
		 */
		eventLoopBegin = new GameContextEventHandler() {

			@Override
			public void disposeInternals() {}

			@Override
			public void onFire(long millisSinceStart, GameContext c) {
				onFire(millisSinceStart, (AgentGameContext)c);
			}
		
			private void onFire(long millisSinceStart, AgentGameContext c) {
				if(AgentConstants.musicResource > 0) {
					MusicPlayer.setSong(c.context, AgentConstants.musicResource);
					MusicPlayer.start();
					MusicPlayer.setVolume(GameOptions.options.getOffsetMusicVolume());
				}
			}
		};
		
		// Pause stops music and sound effects and disables the HUD; resume below turns these back
		// on.
		eventLoopPause = new GameContextEventHandler() {

			@Override
			public void disposeInternals() {}

			@Override
			public void onFire(long millisSinceStart, GameContext c) {
				onFire(millisSinceStart, (AgentGameContext)c);
			}
		
			private void onFire(long millisSinceStart, AgentGameContext c) {
				if(AgentConstants.musicResource > 0) {
					MusicPlayer.pause();
				}
				c.soundBuffer.pause();
				c.HUD.enabled = false;
			}
		};
		
		eventLoopResume = new GameContextEventHandler() {

			@Override
			public void disposeInternals() {}

			@Override
			public void onFire(long millisSinceStart, GameContext c) throws GameContextException {
				onFire(millisSinceStart, (AgentGameContext)c);
			}
		
			private void onFire(long millisSinceStart, AgentGameContext c) throws GameContextException {
				if(AgentConstants.musicResource > 0) {
					MusicPlayer.start();
					MusicPlayer.setVolume(GameOptions.options.getOffsetMusicVolume());
				}
				c.HUD.enabled = true;
				c.soundBuffer.resume();
			}
		};
		
		// clear() runs even without a music resource, while stop() runs only when a song was set.
		eventLoopEnd = new GameContextEventHandler() {

			@Override
			public void disposeInternals() {}

			@Override
			public void onFire(long millisSinceStart, GameContext c) {
				onFire(millisSinceStart, (AgentGameContext)c);
			}
		
			private void onFire(long millisSinceStart, final AgentGameContext c) {
				if(AgentConstants.musicResource > 0) {
					MusicPlayer.stop();
				}
				MusicPlayer.clear();
			}
		};
		
		controlIntro = new GameContextLoopControl() {

			@Override
			public boolean blockControl(long millisSinceStart, GameContext c) {
				return blockControl(millisSinceStart, (AgentGameContext)c);
			}
			
			// Each player not yet introduced gets its text from the elapsed time: 0–999 ms READY
			// plus the map's intro message, 1000–1899 SET, 1900–2798 GO, and 2800 ms or more
			// clears both texts and sets introd. A tick at exactly 2799 matches no branch and
			// leaves the texts unchanged. The result is true while any player is still not
			// introduced.
			private boolean blockControl(long millisSinceStart, final AgentGameContext c) {
				boolean blockControl = false;
				
				final int players = c.numPlayers();
				
				for(int num = 0; num < players; num++) {
					final Player player = c.getPlayer(num);
					
					if(!player.introd) {
						if(millisSinceStart <= 999) {
							player.staticMainText = AgentConstants.TEXT_READY;
							player.staticSubText = GameProgress.currentMap.introMessage;
						} else if(millisSinceStart >= 1000 && millisSinceStart <= 1899) {
							player.staticMainText = AgentConstants.TEXT_SET;
						} else if(millisSinceStart >= 1900 && millisSinceStart < 2799) {
							player.staticMainText = AgentConstants.TEXT_GO;
						} else if(millisSinceStart >= 2800) {
							player.staticMainText = null;
							player.staticSubText = null;
							player.introd = true;
						}
					}
					
					if(!player.introd)
						blockControl = true;
				}
				
				return blockControl;
			}

			@Override
			protected void disposeInternals() { }
		};
		
		/**
		 * Main game control loop
		 */
		controlGameplay = new GameContextLoopControl() {

			@Override
			public boolean blockControl(long millisSinceStart, GameContext c) {
				return blockControl(millisSinceStart, (AgentGameContext)c);
			}

			private boolean blockControl(long millisSinceStart, final AgentGameContext c) {
	
				// Starts true, so a tick where no player meets an end condition returns true.
				boolean blockControl = true;
				
				final int players = c.numPlayers();
				
				Player player = null;
				
				for(int num = 0; num < players; num++) {
					player = c.getPlayer(num);
					
					// With several players the flag is reset for each one, so the value after the
					// loop reflects the last player checked, unless the win-by-high-score rule
					// below overrides it.
					if(players > 1)
						blockControl = true;
					
					/**
					 * if playing only 1 player and they are already disabled, terminate game
					 */
					if(players==1&&player.disabled)
						return false;		
						
					/**
					 * Otherwise check player/game states, including timeline events
					 */
					if(!player.disabled) {
						
						// no more events
						if(player.level.timeline.events.size() == 0) {
							blockControl = false;
							player.disabled = true;
							player.disableReason = Player.PLAYER_DISABLE_REASON_FINISHED;
						}
						// no more health
						else if(player.health <= 0) {
							blockControl = false;
							player.disabled = true;
							player.disableReason = Player.PLAYER_DISABLE_REASON_KILLED;
						}
						// killed too many innocents
						else if(player.innocentsShot >= AgentConstants.MAX_INNOCENTS_SHOT) {
							blockControl = false;
							player.disabled = true;
							player.disableReason = Player.PLAYER_DISABLE_REASON_INNOCENTS;
						}
						else if(player.mandatoryDeath) {
							blockControl = false;
							player.disabled = true;
							player.disableReason = Player.PLAYER_DISABLE_REASON_FORCED;
						}
						// mummy curse
						else if(AgentConstants.mummyCurseStrength > 100.0f) {
							player.mandatoryDeath = true;
							player.mandatoryDeathMessage = AgentConstants.TEXT_MUMMIES_CURSE;
							Renderer.globalAlpha = 1.0f;
							blockControl = false;
							player.disabled = true;
							player.disableReason = Player.PLAYER_DISABLE_REASON_FORCED;
						}
						// ran out of time
						else if(player.level.maxLifespan > 0 && player.level.timeRemaining <= 0) {
							blockControl = false;
							player.disabled = true;
							player.disableReason = Player.PLAYER_DISABLE_REASON_TIMERANOUT;
						}
						
						// Every reason except finished sets "failed" text plus two fail reasons;
						// finished, or any other reason code, shows only the finished text.
						if(!blockControl) {
							if(player.disableReason == Player.PLAYER_DISABLE_REASON_KILLED) {
								player.staticMainText = AgentConstants.TEXT_FAILED;
								player.staticSubText = player.failReason1 = AgentConstants.TEXT_FAILED_REASON_KILLED;
								player.failReason2 = AgentConstants.TEXT_FAILED_REACT_QUICKER;
							} else if(player.disableReason == Player.PLAYER_DISABLE_REASON_INNOCENTS) {
								player.staticMainText = AgentConstants.TEXT_FAILED;
								player.staticSubText = player.failReason1 = AgentConstants.TEXT_FAILED_REASON_KILLEDINNOCENT;
								player.failReason2 = AgentConstants.TEXT_FAILED_NOT_TRAINING;
							} else if(player.disableReason == Player.PLAYER_DISABLE_REASON_FORCED) {
								player.staticMainText = AgentConstants.TEXT_FAILED;
								player.staticSubText = player.failReason1 = player.mandatoryDeathMessage;
								player.failReason2 = AgentConstants.TEXT_FAILED_IT_HAPPENS;
							} else if(player.disableReason == Player.PLAYER_DISABLE_REASON_TIMERANOUT) {
								player.staticMainText = AgentConstants.TEXT_FAILED;
								player.staticSubText = player.failReason1 = AgentConstants.TEXT_FAILED_REASON_OUTOFTIME;
								player.failReason2 = AgentConstants.TEXT_FAILED_QUICKER_THAN_THAT;
							} else {
								player.staticMainText = AgentConstants.TEXT_FINISHED;
								player.staticSubText = null;
							}
							// The player's remaining timeline events are dropped once they are
							// disabled; with one player the loop stops here and the method returns
							// false.
							player.level.timeline.events.clear();
							if(players==1)
								break;
						}
					}
				}
				
				/**
				 * Check how the winner(s) are determined
				 */
				if(players > 1) {
					player = c.getPlayer(0);
					// In high-score mode, loseGame ends true only when every player is disabled;
					// for example, with two players where only the first is disabled, the loop
					// breaks on the second and the method keeps returning true.
					if(player.level.goals.winBy == GameLevelGoals.WIN_BY_HIGHSCORE) {
						boolean loseGame = true;
						for(int x = 0; x < players; x++) {
							loseGame = c.getPlayer(x).disabled;
							if(!loseGame)
								break;
						}
						blockControl = !loseGame;
					}
				}
				
				return blockControl;
			}

			@Override
			protected void disposeInternals() {	}
		};
		
		
		/**
		 * Outro - shows the score summary
		 */
		controlOutro = new GameContextLoopControl() {

			@Override
			public boolean blockControl(long millisSinceStart, GameContext c) {
				return blockControl(millisSinceStart, (AgentGameContext)c);
			}

			// Holds the elapsed time of the first outro tick; -1 means not set yet. It lives in
			// this one anonymous instance for the whole context.
			public long millisAtLevelEnd = -1L;
			
			// First tick records the end time and stops all sound. Until 2250 ms later nothing
			// changes and the method returns true. After that the screen fades, a finished
			// player's summary is built once, and the method returns false as soon as a player
			// reaches the final branch with no screen messages left.
			private boolean blockControl(long millisSinceStart, final AgentGameContext c) {
				final int players = c.numPlayers();
				
				for(int num = 0; num < players; num++) {
					
					final Player player = c.getPlayer(num);
					
					// first set timestamp for level end time
					if(millisAtLevelEnd <= 0) {
						millisAtLevelEnd = millisSinceStart;
						c.soundBuffer.stopAll();
						
					// wait for 2.25 seconds, then fade the screen out
					} else if(millisSinceStart - millisAtLevelEnd > 2250) {
						if(Renderer.globalAlpha > 0) {
							// Fades by 0.19 per tick, clamped at 0; starting from 1.0 it takes six
							// ticks (0.81, 0.62, 0.43, 0.24, 0.05, 0).
							Renderer.globalAlpha = Math.max(Renderer.globalAlpha - 0.19f, 0);
						}
						// once faded out, show the score summary
						else if(player.disableReason == Player.PLAYER_DISABLE_REASON_FINISHED&&Renderer.globalAlpha <= 0&&!player.outrod) {
							
							c.screenMessages.messages.clear();
							
							int finalScore = player.score;
							float posy;
							
							posy = Renderer.screensizeY / 2 - 15;
							
							// Set before the messages are built, so the summary is created once
							// per player.
							player.outrod = true;
							final SWGameView view = ((SWGameView)c.renderer.getView());
							if(view != null) {
								// Double-tapping while the game is ending and the screen is fully
								// faded clears the summary; the next outro tick then finds no
								// messages and returns false.
								view.setOnDoubleTapEventHandler(new OnDoubleTapEventHandler() {
									@Override
									public boolean onDoubleTap(MotionEvent e) {
										final AgentGameContext gameContext = AgentGameContext.this;
										if(gameContext.gameState == GameContext.GAME_STATE_ENDING&&Renderer.globalAlpha <= 0) {
											gameContext.screenMessages.clear();
										}
										return false;
									}
								});
							}
							HUDScreenMessage msg = null;
							
							if(AgentGameContext.this.numPlayers() == 1) {
								
								// When the accuracy HUD is off, accuracy is passed as 0 both to
								// the final score and to the accuracy bonus.
								final int accuracy = AgentConstants.showHudAccuracy ? (int)player.getAccuracy():0;
								
								// The total comes from the goals object in one call. The separate
								// bonus calls below are used only for the display lines, and each
								// line is shown only when its bonus is positive.
								finalScore = player.level.goals.getModifiedScore(
									player.score, 
									player.largestStreak, 
									accuracy, 
									player.health, 
									player.level.timeRemaining, 
									player.innocentsShot, 
									player.grenades, 
									false);
								
								final int streakBonus = player.level.goals.getStreakBonus(player.largestStreak);
								final int healthBonus = player.level.goals.getHealthBonus(player.health);
								final int timeBonus = player.level.goals.getTimeBonus(player.level.timeRemaining);
								final int innocentsAliveBonus = player.level.goals.getInnocentsAliveBonus(player.innocentsShot);
								final int grenadesBonus = player.level.goals.getGrenadesRemainingBonus(player.grenades);
								final int accuracyBonus = player.level.goals.getAccuracyBonus(accuracy);
								
								if(timeBonus > 0) {
									msg = new HUDScreenMessage("TIME BONUS: " + (player.level.timeRemaining / 1000) + "s" + " = " + timeBonus);
									msg.color = AgentConstants.colorGreen;
									msg.screenPosY = posy;
									msg.showVibratingShadow = false;
									c.screenMessages.add(msg);
								}
								
								if(streakBonus > 0) {
									msg = new HUDScreenMessage("STREAK BONUS: " + player.largestStreak + "x" + " = " + streakBonus);
									msg.color = AgentConstants.colorGreen;
									msg.screenPosY = posy;
									msg.showVibratingShadow = false;
									c.screenMessages.add(msg);
								}
								
								if(healthBonus > 0) {
									msg = new HUDScreenMessage("HEALTH BONUS: " + player.health + "%" + " = " + healthBonus);
									msg.color = AgentConstants.colorGreen;
									msg.screenPosY = posy;
									msg.showVibratingShadow = false;
									c.screenMessages.add(msg);
								}
								
								if(accuracyBonus > 0) {
									msg = new HUDScreenMessage("ACCURACY BONUS: " + accuracy + "%" + " = " + accuracyBonus);
									msg.color = AgentConstants.colorGreen;
									msg.screenPosY = posy;
									msg.showVibratingShadow = false;
									c.screenMessages.add(msg);
								}
								
								if(innocentsAliveBonus > 0) {
									// Shows how many innocents could still have been shot: with a
									// limit of 3 and one shot, it shows 2.
									msg = new HUDScreenMessage("INNOCENTS ALIVE BONUS: " + (AgentConstants.MAX_INNOCENTS_SHOT - player.innocentsShot) + " = " + innocentsAliveBonus);
									msg.color = AgentConstants.colorGreen;
									msg.screenPosY = posy;
									msg.showVibratingShadow = false;
									c.screenMessages.add(msg);
								}
								
								if(grenadesBonus > 0) {
									msg = new HUDScreenMessage("LEFT OVER GRENADE BONUS: " + player.grenades + " = " + grenadesBonus);
									msg.color = AgentConstants.colorGreen;
									msg.screenPosY = posy;
									msg.showVibratingShadow = false;
									c.screenMessages.add(msg);
								}
							}
							
							// With several players, finalScore is still the raw score because the
							// bonus calculation runs only in the single-player branch.
							msg = new HUDScreenMessage("TOTAL SCORE: " + finalScore);
							msg.color = AgentConstants.colorGreen;
							msg.screenPosY = posy;
							msg.showVibratingShadow = false;
							msg.player = player;
							c.screenMessages.add(msg);
							
							// Adds a second total line tied to player 0 and showing player 0's raw
							// score.
							if(players > 1) {
								msg = new HUDScreenMessage("TOTAL SCORE: " + c.getPlayer(0).score);
								msg.color = AgentConstants.colorGreen;
								msg.screenPosY = posy;
								msg.showVibratingShadow = false;
								msg.player = c.getPlayer(0);
								c.screenMessages.add(msg);
							}
							
							player.staticMainText = null;
							player.staticSubText = null;
																					
						} else {
							// While summary messages remain, the static texts stay cleared and the
							// outro keeps returning true.
							if(c.screenMessages.messages.size() > 0) {
								player.staticMainText = null;
								player.staticSubText = null;
							} else {
								return false;
							}
						}
					}
				}
				
				return true;
			}

			@Override
			protected void disposeInternals() {
				
			}
		};
	}

	
	@Override
	protected void initializePipeline() throws Exception {
		super.initializePipeline();
		initializeGameLevelPipeline();
		pipeline.addComponent(soundBuffer);
	}
	
	protected final void initializeGameLevelPipeline() throws Exception {
		final int size = numGameLevel();
		for(int num = 0; num < size; num++) {
			final GameLevel level = this.getGameLevel(num);
			// Null entries in the level list are skipped.
			if(level != null) {
				initializePlayerPipeline(level);
				initializeLevelComponents(level);
				pipeline.addComponent(level);
			}
		}
	}
	
	protected final void initializeLevelComponents(final GameLevel level) {
		pipeline.addComponent(level.timeline);
		pipeline.addComponent(level.stateInfo);
		pipeline.addComponent(level.spriteFactory);
	}
	
	protected final void initializePlayerPipeline(final GameLevel level) {
		final int size = level.numPlayers();
		for(int num = 0; num < size; num++) {
			pipeline.addComponent(level.getPlayer(num));
			pipeline.addComponent(level.getPlayer(num).weapon);
		}
	}
	
	public Player getPlayer(final int num) {
		return this.players.get(num);
	}
	
	/**
	 * _playerNum is set after the add, so it is 1-based (the first player gets 1), while getPlayer
	 * takes a 0-based index.
	 */
	protected final void addPlayer(Player player) throws Exception {
		this.players.add(player);
		this.components.registerComponent(player);
		player._playerNum = this.numPlayers();
	}
	
	public final int numPlayers() {
		return players.size();
	}
	
	public GameLevel getGameLevel(final int level) {
		return this.levels.get(level);
	}
	
	/**
	 * The level is registered with the component registry before it becomes reachable through
	 * getGameLevel.
	 */
	public void addGameLevel(final GameLevel level) throws Exception {
		checkGameValidity(level, null);
		this.components.registerComponent(level);
		this.levels.add(level);
	}
	
	public int numGameLevel() {
		return this.levels.size();
	}
	
	private void checkGameValidity(final GameLevel gameLevel, final Player player) throws Exception {
		
	}
	
	@Override
	public void drawDebug(final Renderer gfx) throws RendererException {
		if(GameOptions.options.showDebug) {
			
			gfx.drawDebugText("FPS: " + Long.toString(this.frameRate));
			gfx.drawDebugText("Uptime: " + Util.LongToTimeString(this.getUptime()) + 
					",Adjusted:" + Util.LongToTimeString(this.getAdjustedUptime()));
			gfx.drawDebugText("Millis/Tick: " + Float.toString((this.millisBetweenTicks/timeFactor)) + 
					(timeFactor!=1.0 ? " (time-factor: " + timeFactor + ", adjusted-millis: " + 
							Float.toString((millisBetweenTicks*timeFactor)):""));
			gfx.drawDebugText("Video.resolution (adjusted): " + (int)Renderer.screensizeX + "x" + (int)Renderer.screensizeY + " (real):" + (int)Renderer.realScreensizeX + "x" + (int)Renderer.realScreensizeY);
			gfx.drawDebugText("Video.aspectRatio (adjusted): " + Renderer.getCalcAspectRatio() + " (real):" + Renderer.getRealAspectRatio());
			gfx.drawDebugText("Video.bytes: " + this.textures.getByteCount() + ", Video.androidDensity: " + Renderer.androidDensity + " (calc): " + Util.floatToString(Renderer.getCalculatedDensity(), 4));
			gfx.drawDebugText("CurrentZoomFactor:" + AgentConstants.currentZoomFactor);
			gfx.drawDebugText("TextureCache.size: " + this.textures.size());
			gfx.drawDebugText("EngineComponents.size: " + this.components.size());
			gfx.drawDebugText("SoundBuffer.size: " + this.soundBuffer.numStreams());
			gfx.drawDebugText("Android: " + android.os.Build.MANUFACTURER + " " + android.os.Build.DEVICE + " (" + android.os.Build.VERSION.RELEASE + ")" );
	
			// Any exception from the level-0 lookup is swallowed, so its line is just skipped.
			try {
				gfx.drawDebugText("target_path: " + (this.getGameLevel(0).objectIndex.findById("subwaytrain_target_path")!=null));
			} catch(Exception e) { }
			
			gfx.drawDebugText("LevelOffset X/Y: " + this.getGameLevel(0).levelOffsetX + "/" + this.getGameLevel(0).levelOffsetY);
			gfx.drawDebugText("i1: " + Input.pointer1.toString());
			gfx.drawDebugText("i2: " + Input.pointer2.toString());
			gfx.drawDebugText("j1: " + Input.joystick1.toString());
			gfx.drawDebugText("j2: " + Input.joystick2.toString());
		}
	}

	/**
	 * Each level loads its resources through its async method; this method does not wait for them.
	 */
	public void allocResources() {
		final int len = this.numGameLevel();
		for(int num = 0; num < len; num++) {
			this.getGameLevel(num).allocResourcesAsync();
		}
	}
	
	public void deallocResources() {
		// The shared texture cache is released first, then each level's own resources.
		textures.deallocResources();
		final int len = this.numGameLevel();
		for(int num = 0; num < len; num++) {
			this.getGameLevel(num).deallocResources();
		}
	}

	@Override
	protected void disposeInternals() {
		HUD.dispose();
		players.dispose();
	}

	@Override
	protected void onError(final Exception ex) {
		end();
		activity.onGameContextError(ex, true);
	}
}
