/*
 * Drives one animated game sprite through a state machine of arrive, idle, attack, receive-damage,
 * hide, destruct and leave states, and draws it. Each processNextInstruction call first advances
 * the StateManager clock, acts on the current state, then updates any pending text effect and runs
 * the movement cycle. StateManager keeps the current state and picks the sprite-sheet frame from
 * its own accumulated uptime; renderObject uses it to draw the frame, then draws up to three HUD
 * bars. Shots enter through maybeReceiveImpact, which tests child sprites and hit maps and then
 * calls damageSprite, and that switches to the receive-damage state. initDestruct ends a sprite's
 * life, either resetting it into its pool or disposing it, and state changes flow down to child
 * sprites through setCurrentState.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import ap.common.Util;
import ap.games.agent.timeline.Event;
import ap.games.engine.Common;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.GameContext;
import ap.games.engine.GameContextException;
import ap.games.engine.GameOptions;
import ap.games.engine.Input;
import ap.games.engine.Message;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;
import ap.games.engine.video.RendererOptions;

import java.util.ArrayList;

public class GameLevelSprite extends AgentEngineObject {
    /**
     * Sprite name for which maybeReceiveImpact ignores hits while the sprite is in
     * STATE_RECEIVE_DAMAGE, so one hit cannot be scored again during that animation.
     */
    private static final String INNOCENT_TARGET = "innocent_target";

    /**
     * Inner, non-static class: it reads the outer sprite's dimensions, position, stateInfo and
     * flip flags, and calls its pushStateTo methods. Frame timing depends only on _upTime, which
     * grows only through updateStateManager, so a sprite whose processNextInstruction is not
     * called keeps showing the same frame.
     */
    public class StateManager {
        /**
         * Tells setCurrentState which way to propagate a change: a change from a child is not
         * pushed back to children, and a change with value 2 (parent) is not pushed back to the
         * parent but still flows down to children.
         */
        public static final int STATE_CHANGE_SOURCE_CHILD = 1;
        public static final int STATE_CHANGE_SOURCE_OUTSIDE = 2;
        public static final int STATE_CHANGE_SOURCE_PARENT = 2;
        public static final int STATE_CHANGE_SOURCE_SELF = 0;
        /**
         * State ids that setCurrentState ignores; null means nothing is blocked. This holds the
         * very list passed to setBlockedStates, not a copy.
         */
        private ArrayList<Integer> _blockedStates = null;
        private StateInformationFrameSetting _currentFrame = null;
        private StateInformationSoundSetting _currentSound = null;
        private boolean _currentSoundPlayed = false;
        private StateInformation.State _currentState = null;
        /**
         * Milliseconds each frame of the current frame setting stays on screen; 0 makes
         * maybeDoFrameNumberChange step one frame per call.
         */
        private long _duration = 0;
        /**
         * Column index into the horizontal sprite strip; -1 right after a frame-setting change so
         * the first advance lands on column 0.
         */
        private int _frameNumber = 0;
        /**
         * Manager uptime at which the frame last changed; frames advance once _duration has passed
         * since this value.
         */
        private long _lastFrameTicks = 0;
        private int _loopCount = 0;
        /**
         * Number of columns in the strip, derived in doFrameSettingChange;
         * resetAllStateInformation sets 1 so a state without frames finishes at once.
         */
        private int _maxFrames = 0;
        private int _maxLoops = 1;
        private RectF _rectDest = new RectF();
        private Rect _rectSrc = new Rect();
        /**
         * Last accepted state id, STATE_UNKNOWN until processNextInstruction enters STATE_ARRIVE
         * on the sprite's first tick.
         */
        private int _state = StateInformation.STATE_UNKNOWN;
        /**
         * Set once all loops of the current animation have played; processNextInstruction only
         * takes most of its transitions after this turns true.
         */
        private boolean _stateIsFinished = false;
        private long _upTime = 0L;
        /**
         * One options object reused for every draw, so each draw overwrites all fields it relies
         * on.
         */
        protected final RendererOptions renderOptions = new RendererOptions();

        /**
         * Starts with a source rect covering the first column, sized from the outer dimensions as
         * they are when the sprite is built; updateSourceRect replaces it once frames advance.
         */
        protected StateManager() {
            _rectSrc = new Rect(0, 0, (int) dimensions.width, (int) dimensions.height);
        }

        /**
         * Copies the flip flags and the rotation summed over sprite parents (getRotation) into the
         * shared options, then draws the chosen strip column into the destination rect. Nothing is
         * drawn while no frame setting is selected, as after reset or for a state absent from
         * stateInfo.
         */
        private void doBitmapTransformations(final Renderer renderer) throws RendererException {
            renderOptions.flipX = imageFlipX;
            renderOptions.flipY = imageFlipY;
            renderOptions.rotation = getRotation();
            renderOptions.tileMode = Shader.TileMode.CLAMP;
            renderOptions.clip = false;

            if (_currentFrame != null && _currentFrame.bitmapHolder != null) {
                renderer.drawBitmap(_currentFrame.bitmapHolder, _rectSrc, _rectDest, renderOptions);
            }
        }

        /**
         * Loads the frame setting at index and derives the column count as bitmap width divided by
         * Renderer.pixelMultiplier and the sprite width, truncated: 512 px, multiplier 2, width 64
         * gives 4 columns. _lastFrameTicks is placed one duration in the past so the next
         * maybeDoFrameNumberChange fires at once and moves _frameNumber from -1 to 0, showing the
         * first column without a delay.
         */
        private void doFrameSettingChange(int index) throws RendererException {
            _currentFrame = _currentState.frameSettings.get(index);
            _duration = _currentFrame.duration;
            _maxFrames = (int) ((_currentFrame.bitmapHolder.width / Renderer.pixelMultiplier) / dimensions.width);
            _frameNumber = -1;
            _loopCount = 0;
            _maxLoops = _currentFrame.loopCount;
            _lastFrameTicks = getUpTime() - _currentFrame.duration;
            _stateIsFinished = false;
        }

        /**
         * Selects the sound setting and clears the played flag so processSounds requests it once.
         */
        private void doSoundSettingChange(int index) {
            _currentSound = _currentState.soundSettings.get(index);
            _currentSoundPlayed = false;
        }

        /**
         * Linear scan of the blocked list; each Integer is unboxed for the comparison, and a null
         * list allows every state.
         */
        private boolean isStateAllowed(int state) {
            boolean ret = true;

            if (_blockedStates != null) {
                for (int i = 0, c = _blockedStates.size(); i < c; i++) {
                    if (_blockedStates.get(i) == state) {
                        return false;
                    }
                }
            }

            return ret;
        }

        /**
         * Advances the animation when _duration has elapsed. At the last column it counts a loop
         * and either finishes or wraps to 0; otherwise it skips ahead by whole elapsed durations
         * minus one, at least one. The quotient is taken in long arithmetic before Math.ceil: 350
         * ms elapsed with 100 ms frames gives 3, minus 1, so 2 columns. The result is clamped to
         * the strip, the source rect follows, and the frame clock restarts.
         */
        private void maybeDoFrameNumberChange() {
            if (_currentState != null && !_stateIsFinished && getUpTime() >= _lastFrameTicks + _duration && _loopCount <= _maxLoops) {
                if (_frameNumber >= (_maxFrames - 1)) {
                    _loopCount++;

                    if (_loopCount >= _maxLoops) {
                        _stateIsFinished = true;
                    } else {
                        _frameNumber = 0;
                    }
                } else {
                    // With _duration 0 the division is avoided and the strip steps one column per
                    // call.
                    _frameNumber += _duration == 0 ? 1d : Math.max(Math.ceil((double) ((getUpTime() - _lastFrameTicks) / _duration)) - 1d, 1d);
                }

                _frameNumber = Math.max(Math.min(_frameNumber, _maxFrames - 1), 0);
                updateSourceRect();
                _lastFrameTicks = getUpTime();
            } else if (!_stateIsFinished && _maxFrames == 1) {
                _stateIsFinished = true;
            }
        }

        /**
         * Clears all animation and sound data, then, for states present in stateInfo other than
         * STATE_TRANSIENT, picks a frame setting and a sound setting. With several frame settings
         * one is chosen at random, and the sound index follows it when both lists have the same
         * length, so paired frame and sound variants stay together. Otherwise a random sound is
         * chosen among several. Math.max guards against a negative random result.
         */
        private void onStateChange(int state) throws Exception {
            resetAllStateInformation();

            if (state != StateInformation.STATE_TRANSIENT && stateInfo.contains(state)) {
                int framePos = 0;
                int soundPos = 0;
                _currentState = stateInfo.get(state);

                if (_currentState.frameSettings.size() > 1) {
                    framePos = Math.max(0, Util.getRandom(_currentState.frameSettings.size() - 1));

                    if (_currentState.soundSettings.size() == _currentState.frameSettings.size()) {
                        soundPos = framePos;
                    }
                } else if (_currentState.soundSettings.size() > 1) {
                    soundPos = Math.max(0, Util.getRandom(_currentState.soundSettings.size() - 1));
                }

                doFrameSettingChange(framePos);
                doSoundSettingChange(soundPos);

                // The only place sounds are requested, so each state entry plays at most one
                // sound.
                processSounds();
            }
        }

        /**
         * Skipped entirely while the sound volume option is 0; because it is called only from
         * onStateChange, a state entered with sound off stays silent when sound is turned back on.
         */
        private void processSounds() {
            if (GameOptions.options.soundVolume > 0 && _currentSound != null && !_currentSoundPlayed) {
                _currentSoundPlayed = true;
                _currentSound.requestPlay();
            }
        }

        /**
         * Clears per-state animation and sound data but leaves _state, _upTime, _maxLoops and the
         * blocked list untouched.
         */
        private void resetAllStateInformation() {
            _frameNumber = 0;
            _maxFrames = 1;
            _duration = 0;
            _loopCount = 0;
            _lastFrameTicks = 0;
            _stateIsFinished = false;
            _currentSoundPlayed = false;
            _currentState = null;
            _currentFrame = null;
            _currentSound = null;
        }

        /**
         * Stores the reference as given; passing null unblocks every state. Called on the sprite's
         * first tick and by the slide-out movement pattern.
         */
        private void setBlockedStates(ArrayList<Integer> blockedStates) {
            _blockedStates = blockedStates;
        }

        /**
         * Screen rect from the offset position and calculated size, both scaled by the current
         * zoom: offset x 10, width 32, zoom 2 gives left 20, right 84. The rect is recreated if
         * dispose cleared it.
         */
        private void updateDestRect() {
            if (_rectDest == null) {
                _rectDest = new RectF(0, 0, 0, 0);
            }

            _rectDest.left = position.calcOffsetPosX() * AgentConstants.currentZoomFactor;
            _rectDest.top = position.calcOffsetPosY() * AgentConstants.currentZoomFactor;
            _rectDest.right = _rectDest.left + (dimensions.getCalcWidth() * AgentConstants.currentZoomFactor);
            _rectDest.bottom = _rectDest.top + (dimensions.getCalcHeight() * AgentConstants.currentZoomFactor);
        }

        /**
         * Selects the strip column in whole sprite widths; right-to-left settings count from the
         * far end. With 4 columns of width 64 and frame 1, right-to-left uses column 2, so left
         * 128 and right 192.
         */
        private void updateSourceRect() {
            _rectSrc.left = (int) ((_currentFrame.renderDirection == StateInformationFrameSetting.DIRECTION_RIGHT_TO_LEFT ? _maxFrames - 1 - _frameNumber : _frameNumber) * dimensions.width);
            _rectSrc.top = 0;
            _rectSrc.right = (int) (_rectSrc.left + dimensions.width);
            _rectSrc.bottom = (int) dimensions.height;
        }

        /**
         * Drops references for disposal; clear() empties the list object itself, which is the one
         * handed in through setBlockedStates.
         */
        protected void dispose() {
            _currentState = null;
            _currentFrame = null;
            _currentSound = null;
            _rectSrc = null;
            _rectDest = null;

            if (_blockedStates != null) {
                _blockedStates.clear();
                _blockedStates = null;
            }
        }

        /**
         * Advances the animation before recomputing the destination, so the draw that follows uses
         * this call's frame and position.
         */
        protected void doFrameUpdates(Renderer renderer) {
            maybeDoFrameNumberChange();
            updateDestRect();
        }

        protected void drawCanvas(Renderer renderer) throws RendererException {
            doFrameUpdates(renderer);
            doBitmapTransformations(renderer);
        }

        /**
         * A change the sprite makes itself is pushed both to its parent and to its children.
         */
        protected void setCurrentState(int state) throws Exception {
            setCurrentState(state, STATE_CHANGE_SOURCE_SELF);
        }

        /**
         * A blocked state is dropped completely: _state, the animation and the children all stay
         * as they were. An accepted state always restarts its animation, even when it equals the
         * current state. Children only react to STATE_LEAVE and STATE_LEAVE_DESTRUCTED (see
         * receiveStateFromParent).
         */
        protected void setCurrentState(int state, int source) throws Exception {
            if (isStateAllowed(state)) {
                _state = state;
                onStateChange(state);

                if (source != STATE_CHANGE_SOURCE_PARENT) {
                    pushStateToParent(state);
                }

                if (source != STATE_CHANGE_SOURCE_CHILD) {
                    pushStateToChildren(state);
                }
            }
        }

        /**
         * The only place the animation clock advances; processNextInstruction calls it before
         * reading the state.
         */
        protected void updateStateManager(long millisSinceLastTick) {
            _upTime += millisSinceLastTick;
        }

        public int getCurrentState() {
            return _state;
        }

        /**
         * Fraction of columns already passed: column 2 of 8 gives 0.25. It is 0 on the first
         * column and never reaches 1, since the last column gives (n-1)/n.
         */
        public float getPercentComplete() {
            float ret = 0;

            if (_frameNumber > 0 && _maxFrames > 0) {
                ret = (float) _frameNumber / (float) _maxFrames;
            }

            return ret;
        }

        public long getUpTime() {
            return _upTime;
        }

        public boolean isStateFinished() {
            return _stateIsFinished;
        }

        /**
         * Used when the sprite returns to its pool: going back to STATE_UNKNOWN makes the next
         * processNextInstruction reapply blockedStates and enter STATE_ARRIVE again.
         */
        public void reset() {
            _state = StateInformation.STATE_UNKNOWN;
            _blockedStates = null;
            _currentState = null;
            _currentFrame = null;
            _currentSound = null;
            _rectDest.set(0, 0, 0, 0);
            _loopCount = 0;
            _maxLoops = 1;
            _upTime = 0;
            _stateIsFinished = false;
            _currentSoundPlayed = false;
            _duration = 0L;
        }
    }

    /**
     * Results of maybeReceiveImpact: no hit, a hit that absorbs the shot without damage, or a
     * damaging hit.
     */
    public static final int IMPACT_NONE = 0;
    public static final int IMPACT_NO_DAMAGE = 1;
    public static final int IMPACT_DAMAGE = 2;
    public static final int MOVE_AXIS_X = 1;
    public static final int MOVE_AXIS_Y = 2;
    public static final int MOVE_AXIS_Z = 3;
    /**
     * doMove subtracts the step from the position, so FORWARD (-1) increases the coordinate and
     * BACKWARD (+1) decreases it.
     */
    public static final int MOVE_DIRECTION_BACKWARD = 1;
    public static final int MOVE_DIRECTION_FORWARD = -1;
    public static final int MOVE_DIRECTION_NONE = 0;
    /**
     * observeAndToggleMoveDirection has cases for reflect, slide-out, spiral and rocking; the
     * other patterns only move along moveAxis.
     */
    public static final int MOVE_PATTERN_CONTINUOUS = 2;
    public static final int MOVE_PATTERN_CONTINUOUS_ROCKING = 5;
    public static final int MOVE_PATTERN_CONTINUOUS_SPIRAL = 4;
    public static final int MOVE_PATTERN_INITIAL_VELOCITY = 6;
    public static final int MOVE_PATTERN_REFLECT = 1;
    public static final int MOVE_PATTERN_SLIDE_OUT = 3;
    /**
     * decodePowerUpText has no text for POWERUP_AUTOMATIC, so that power-up's text effect gets
     * null text.
     */
    public static final int POWERUP_AUTOMATIC = 2;
    public static final int POWERUP_GRENADE = 7;
    public static final int POWERUP_HEALTH_10 = 4;
    public static final int POWERUP_HEALTH_25 = 5;
    public static final int POWERUP_HEALTH_50 = 6;
    public static final int POWERUP_NONE = 0;
    public static final int POWERUP_SHOTGUN = 3;
    public static final int POWERUP_THREE_ROUND_BURST = 1;

    public int attackAccuracy = 0;

    /**
     * time in milliseconds that this sprite must wait after it dealt
     * damage before it can attack again
     */
    public long attackCoolDownTime = 0L;
    
    /**
     * time in milliseconds between attack cycles i.e. This is the time the
     * sprite remains idle before resuming the attack state. A negative value
     * represents the upper bound of a random interval.
     */
    public int attackInterval = 0;

    /**
     * the minimum time for attackInterval.
     */
    public int attackIntervalMin = 0;

    /**
     * Determines if will display bullet holes
     */
    public boolean bulletHoles = true;

    /**
     * If set to TRUE, sprite can only perform it's attack action once per
     * object instantiation
     */
    public boolean attackOnceOnly = false;

    /**
     * X position of attack locus relative to sprite
     */
    public float attackPointX = 0;
    /**
     * Y position of attack locus relative to sprite
     */
    public float attackPointY = 0;

    /**
     * [Optional] Amount of damage the sprite will inflict upon the player
     * when attack is initiated.
     */
    public int attackPower = 0;

    /**
     * the time in milliseconds the sprite must "wait" before it can inflict
     * {@link GameLevelSprite#attackPower} upon the player.
     */
    public int attackRate = 0;

    /**
     * [Optional] In milliseconds, the time the sprite will remain in the attack
     * state.
     */
    public int attackTime = 0;

    /**
     * This is the value of the state the GameLevelSprite will switch to after
     * it has reached the end of its attack cycle.
     */
    public int attackTriggerState = StateInformation.STATE_IDLE;

    /**
     * [Optional] Time in milliseconds, measured from the start of an attack,
     * after which the attack progress state ends.
     */
    public long attackWaitTime = 0L;

    /**
     * Type of weapon this sprite will use when attacking
     */
    public int attackWeapon = 0;

    /**
     * If set to TRUE, then the sprite will actively seek out it's player
     * and initiate it's attack at some time.
     */
    public boolean autoAttack = true;

    /**
     * States that are blocked for this sprite's state manager once the
     * sprite is initialized.
     */
    public ArrayList<Integer> blockedStates = null;

    /**
     * If set to TRUE, then the sprite can be hit while an attack cycle is
     * in progress.
     */
    public boolean canInterruptAttack = false;

    /**
     * If set to TRUE, then the sprite can start an attack while it is
     * still moving.
     */
    public boolean canInterruptMove = true;

    /**
     * Points that will be awarded to the player when the sprite
     * is destroyed
     */
    public int destructionBonus = 0;

    /**
     * Amount of health the sprite has. When the sprite receives damage,
     * the damage is decremented from this value.
     */
    public int health = 0;

    /**
     * Time in milliseconds the sprite will remain hidden. A negative value
     * represents the upper bound of a random interval.
     * @see GameLevelSprite#hideTimeMin
     * @see GameLevelSprite#getHideTime()
     */
    public long hideTime = 0L;

    /**
     * If set, then this becomes the lower bound for the hide time.
     * @see GameLevelSprite#getHideTime()
     * @see GameLevelSprite#hideTime
     */
    public long hideTimeMin = 0L;

    /**
     * Map used by the sprite to determine areas of the sprite that will
     * register a hit
     */
    public HitMap hitMap = null;

    /**
     * if set to TRUE, then the images used by this sprite will be flipped
     * on their x-axis
     */
    public boolean imageFlipX = false;

    /**
     * if set TO TRUE, then the images that are used by this sprite will
     * be flipped on their y-axis
     */
    public boolean imageFlipY = false;

    /**
     * Amount of rotation the image will be placed at a number of degrees
     * measured from 0 Default is zero
     */
    public float imageRotate = 0f;

    /**
     * If set to TRUE, then this sprite has been destroyed.
     */
    public boolean isDestructed = false;

    public boolean isPenetrable = false;

    public boolean isPooled = false;

    /**
     * if set to TRUE, then the sprite is counted as a target, and if it is
     * not destroyed it is counted as missed by the player
     */
    public boolean isTarget = false;

    /**
     * If set to TRUE, then a scaled sprite keeps its center point.
     */
    public boolean maintainCenterPoint = true;

    /**
     * If set to TRUE, then the player is marked for mandatory death when
     * this sprite is destroyed while in state 5.
     */
    public boolean mandatoryDeath = false;

    /**
     * Copied to player 0 by initDestruct together with the mandatory death flag.
     */
    public String mandatoryDeathMessage = null;

    /**
     * If greater than zero, then a sprite is destroyed after maxDamage
     * has been reached without regard to its actual health amount.
     * This value serves as a maximum health amount for a sprite where
     * the basic health is set to less than 100.
     */
    public int maxDamage = 0;

    /**
     * [Optional] Amount of time in milliseconds that the sprite will live.
     * A value of less than 0 means the sprite will live forever. If the sprite
     * falls off the screen before its lifespan is over, it will
     * be destructed.
     */
    public long maxLifespan = -1;

    /**
     * [Optional] A value of type MOVE_AXIS that specifies in which direction
     * a Sprite will move. Values : 1 = x, 2 = y, 3 = z
     */
    public int moveAxis = MOVE_AXIS_X;

    /**
     * States that are blocked while the sprite slides out
     * (MOVE_PATTERN_SLIDE_OUT).
     */
    public ArrayList<Integer> moveBlockStateLeft = null;

    /**
     * Applied as the blocked list when a slide-out move reaches moveDistanceLimit while going
     * BACKWARD; the Right End list is applied when the limit is reached going FORWARD, and the
     * Left and Right lists are applied while the slide is in progress.
     */
    public ArrayList<Integer> moveBlockStateLeftEnd = null;

    public ArrayList<Integer> moveBlockStateRight = null;

    public ArrayList<Integer> moveBlockStateRightEnd = null;

    /**
     * Direction in which the sprite moves along moveAxis: 0 = none, 1 or -1.
     */
    public int moveDirection = MOVE_DIRECTION_NONE;

    /**
     * Distance the sprite travels with movePattern == MOVE_PATTERN_SLIDE_OUT
     * before it stops and reverses direction.
     */
    public int moveDistanceLimit = 0;

    /**
     * Distance from the screen edges at which a sprite with
     * movePattern == MOVE_PATTERN_REFLECT reverses direction.
     */
    public int moveEdgeLimit = 0;

    /**
     * If greater than zero, the sprite only starts moving once its remaining
     * health (or remaining damage) is at or below this value.
     */
    public int moveHealth = 0;

    /**
     * Time in milliseconds that the sprite remains still after a move
     * before it can move again.
     */
    public long moveIntervalOff = 0L;

    /**
     * Longest duration of one move in milliseconds; maybeEndMoveState ends the move after it, and
     * 0 sets no time limit.
     */
    public long moveIntervalOn = 0L;

    /**
     * Specifies the pattern by which the sprite will move.
     */
    public int movePattern = MOVE_PATTERN_CONTINUOUS;

    /**
     * Amount of units the sprite travels per second.
     *
     * @see GameLevelSprite#movePattern
     */
    public int moveSpeed = 0;

    /**
     * Maximum size of the object pool maintained for this sprite.
     */
    public int poolMaximum = 0;

    /**
     * Defines special powerup that this sprite will give off when shot
     */
    public int powerUp = POWERUP_NONE;

    /**
     * The initial y offset that progress bars will be displayed on an object.
     */
    public float progressBarYOffset = 0f;

    /**
     * State that the sprite will attain if it is hit, but not destroyed.
     */
    public int receiveDamageTriggerState = StateInformation.STATE_IDLE;

    /**
     * if set to TRUE, then a sprite will display progress meters when relevant.
     */
    public boolean showProgressBars = true;

    /**
     * Pool this object instance is returned to when it is destroyed.
     */
    public GameLevelSpritePoolCache.LevelSpritePool spritePool = null;
    /**
     * Frame and sound table for every state, shared by reference with clones made through
     * mCopyObject.
     */
    public StateInformation stateInfo = null;
    /**
     * Created during field initialization, so its constructor reads dimensions before the subclass
     * has set them.
     */
    public final StateManager stateManager = new StateManager();
    public boolean syncChildStates = false;
    public boolean syncParentStates = false;
    /**
     * Z distance at which getScaleFactor reaches 0; a value of 0 or less turns scaling off and
     * keeps the factor at 1.
     */
    public float zeroVantagePoint = -1;

    /**
     * Compared with literal names ("rocket", "mummy", INNOCENT_TARGET) to switch on per-kind
     * behaviour; mCopyObject refuses a copy target with a different name.
     */
    public final String spriteName;

    /**
     * Cleared after the first attack when attackOnceOnly is set; resetAttackLifeCycle sets it
     * back.
     */
    private boolean _attackAllowed = true;
    /**
     * Number of doAttack calls since the current attack began in changeToAttack.
     */
    private int _attacksDealt = 0;
    /**
     * Hits taken, where a grenade hit counts 5; compared against maxDamage for destruction,
     * movement and the health bar.
     */
    private int _attacksReceived = 0;
    /**
     * Checked by handleIdleMoveTransitions; when true, an idle sprite does not start attacks.
     */
    private boolean _cancelAllMoves = false;
    private double _distanceTraveledLastMove = 0d;
    private double _distanceTraveledTotal = 0d;
    /**
     * False until the first doMove, which then records the slide-out origin and starts the step
     * clock.
     */
    private boolean _hasMoved = false;
    private boolean _isMoving = false;
    /**
     * Uptime of the last position step; the next step moves by the time since then multiplied by
     * speed.
     */
    private long _lastMoveIncrementTicks = 0L;
    /**
     * Reference X for the slide-out distance limit, moved to the current X each time the limit is
     * reached.
     */
    private double _originalPosX = 0d;
    /**
     * Timeline event set through syncEvent; checkIfStateShouldBeBlocked toggles its blockExecution
     * flag.
     */
    private Event _parentEvent = null;
    /**
     * Vertical stacking offset for HUD bars: reset to 0 on each render, and each drawn time or
     * attack bar moves the next one 10 units up.
     */
    private float _progressBarOffset = 0f;
    /**
     * Start of the current attack; STATE_ATTACK_WAIT ends once attackWaitTime has passed since
     * this time.
     */
    private long _timeAttackStarted = 0L;
    /**
     * Uptime at which STATE_DESTRUCTED began; that state is held for 500 ms before the sprite
     * leaves.
     */
    private long _timeDestructed = 0L;
    /**
     * Uptime at which hiding began; 0 means it has not been recorded yet.
     */
    private long _timeHidden = 0L;
    private long _timeLastAttack = 0L;
    private long _timeLastAttackEnd = 0L;
    private long _timeLastDealtDamage = 0L;
    private long _timeLastMove = 0L;
    private long _timeLastMoveEnd = 0L;
    /**
     * Random hide time cached by getHideTime so it stays the same for the whole hide; endHideState
     * clears it.
     */
    private long _timeToHide = 0L;
    /**
     * Random attack interval cached by getAttackInterval; cleared at each attack end so the next
     * cycle draws a new one.
     */
    private long _totalTimeUntilNextAttackThisIteration = 0L;

    /**
     * States during which the synced timeline event is told to block execution.
     */
    private ArrayList<Integer> blockExecutionDuringStates = null;
    // define properties for MOVE_PATTERN_CONTINUOUS_ROCKING
    private float rockingAngle = 0f;
    /**
     * Added to rockingAngle on every move step and reversed once the angle's magnitude reaches 1,
     * so the image rotates back and forth in steps of 0.2.
     */
    private float rockingDir = 0.2f;
    // define properties for MOVE_PATTERN_CONTINUOUS_SPIRAL
    private float spiralAngle = 0f;
    /**
     * Radius for the spiral offset; spiralAngle advances 10 degrees per move step and wraps at
     * 360.
     */
    private float spiralRadius = 5f;

    // define properties for updating text effect
    private int _damageDone = 0;
    /**
     * Effect taken from the level's cache by createTextEffect and handed to the level by
     * maybeInitTextEffect on the next tick; hits landing in between add to _damageDone on the same
     * effect.
     */
    private GameLevelTextEffect _textEffect = null;

    /**
     * Starting health; clones get it as their health. A value above 0 enables health-based
     * destruction, and 100 or more enables the health bar.
     */
    protected int origHealth = 0;

    /**
     * spriteName is fixed here and clones receive the same name through cloneObject.
     */
    public GameLevelSprite(Resources res, GameLevel lvl, String inSpriteName) throws Exception {
        super(res, lvl, true, true);

        spriteName = inSpriteName;
    }

    /**
     * An attack may start or continue only while the sprite is at most two thirds off screen,
     * STATE_ATTACK is neither blocked nor missing from stateInfo, and either attacks are
     * unlimited, the single allowed attack is unused, or the sprite is already in STATE_ATTACK, so
     * that a once-only attack in progress can finish. Needs a non-null stateInfo.
     */
    private boolean attackAllowed() {
        return (
            isHangingOffScreen() == false &&
            (
                (attackOnceOnly == false) ||
                (attackOnceOnly == true && _attackAllowed == true) ||
                (
                    attackOnceOnly == true && _attackAllowed == false &&
                    stateManager.getCurrentState() == StateInformation.STATE_ATTACK
                )
            ) &&
            stateManager.isStateAllowed(StateInformation.STATE_ATTACK) == true &&
            stateInfo.contains(StateInformation.STATE_ATTACK) == true
        );
    }

    /**
     * Damage may be dealt again once attackRate, plus attackCoolDownTime when positive, has passed
     * since the last damage: last damage at 1000, cooldown 500 and rate 200 make the sprite ready
     * at 1700.
     */
    private boolean attackReady(long uptime) {
        long timeLastDealtDamage = _timeLastDealtDamage;

        if (attackCoolDownTime > 0) {
            timeLastDealtDamage += attackCoolDownTime;
        }

        return uptime >= timeLastDealtDamage + attackRate;
    }

    /**
     * Deals a fixed 100 damage tagged "bitemark" to the first player.
     */
    private void bite() throws Exception {
        level.getPlayer(0).registerDamage(100, "bitemark");
    }

    /**
     * Places the last-damage time two attack rates back so attackReady holds on the first
     * attacking tick: uptime 5000 and rate 300 give 4400, and 4400 + 300 is at most 5000. With a
     * 1000 ms cooldown the first damage waits until 5700. Without an attack-begin animation the
     * sprite goes straight to STATE_ATTACK, and _timeLastAttack starts the attackTime window.
     */
    private void changeToAttack(long uptime, StateInformation stateInfo, StateManager manager) throws Exception {
        int state = StateInformation.STATE_ATTACK_BEGIN;

        _attacksDealt = 0;
        _timeAttackStarted = uptime;
        _timeLastDealtDamage = this.uptime - (attackRate * 2);

        if (stateInfo.contains(StateInformation.STATE_ATTACK_BEGIN) == false) {
            state = StateInformation.STATE_ATTACK;
            _timeLastAttack = uptime;
        }
        
        manager.setCurrentState(state);
    }

    /**
     * Starts a move: records the start time for moveIntervalOn, resets the per-move distance and
     * restarts the step clock so the first step covers no elapsed time.
     */
    private void changeToMove(long uptime, StateManager manager) throws Exception {
        _timeLastMove = uptime;
        _distanceTraveledLastMove = 0d;
        _lastMoveIncrementTicks = uptime;
        _isMoving = true;
    }

    /**
     * Sets the event's blockExecution to true while the state is listed and to false otherwise;
     * nothing changes when no list is configured or no event is synced.
     */
    private void checkIfStateShouldBeBlocked(int state) {
        if (blockExecutionDuringStates != null) {
            Event e = getEvent();

            if (e != null) {
                e.blockExecution = blockExecutionDuringStatesContains(state);
            }
        }
    }

    private final boolean blockExecutionDuringStatesContains(int state) {
        boolean ret = false;

        if (blockExecutionDuringStates != null) {
            int c = blockExecutionDuringStates.size();

            for (int i = 0; i < c; i++) {
                if (blockExecutionDuringStates.get(i) == state) {
                    return true;
                }
            }
        }

        return ret;
    }

    /**
     * Runs each tick in STATE_ATTACK: deals damage whenever attackReady allows, so a long
     * attackTime with a short attackRate hits several times. The attack ends when STATE_ATTACK
     * becomes blocked or attackTime has passed since _timeLastAttack, and the next state prefers
     * STATE_ATTACK_WAIT, then STATE_ATTACK_END, then attackTriggerState.
     */
    private void computeAttackCycle(StateManager manager, StateInformation stateInfo, long uptime) throws Exception {
        if (attackReady(uptime)) {
            doAttack(uptime);
        }

        if (!manager.isStateAllowed(StateInformation.STATE_ATTACK) 
             || uptime >= _timeLastAttack + attackTime) {
            int newstate = attackTriggerState;

            if (stateInfo.contains(StateInformation.STATE_ATTACK_WAIT)) {
                newstate = StateInformation.STATE_ATTACK_WAIT;
            } else if (stateInfo.contains(StateInformation.STATE_ATTACK_END)) {
                newstate = StateInformation.STATE_ATTACK_END;
            }
            
            forceEndAttackState(manager, uptime, newstate);

            // A sprite named "rocket" destroys itself as soon as its attack window ends.
            if (spriteName.equals("rocket") == true) {
                initDestruct();
            }
        }
    }

    /**
     * A move starts only when a direction and a positive speed are set, the off interval since the
     * last move has passed, and the health gate allows it. With moveHealth 30 the sprite moves
     * once health is 30 or lower with origHealth above 0, or once maxDamage minus hits received is
     * 30 or lower (maxDamage 10 with 8 hits leaves 2).
     */
    private void computeMoveCycle(StateManager manager, StateInformation stateInfo, long uptime) throws Exception {
        if (moveDirection != MOVE_DIRECTION_NONE && _isMoving == false && moveSpeed > 0) {
            if ((moveHealth == 0 || moveHealth > 0 &&
                ((origHealth > 0 && health <= moveHealth) || (maxDamage > 0 && ((maxDamage - _attacksReceived) <= moveHealth)))) &&
                uptime >= _timeLastMoveEnd + moveIntervalOff
            ) {
                changeToMove(uptime, manager);
            }
        }

        if (_isMoving == true) {
            doMove(manager, stateInfo, uptime);
        }
    }

    /**
     * Deep-copies every child through cloneObject; every child must be a GameLevelSprite or the
     * cast throws ClassCastException.
     */
    private void copyChildren(GameLevelSprite inSprite) throws Exception {
        GameLevelSprite child = null;

        for (int i = 0, c = children.size(); i < c; i++) {
            child = (GameLevelSprite) children.get(i);
            inSprite.children.add(child.cloneObject());
        }
    }

    /**
     * Reuses a pending effect or takes one from the level's cache, and does nothing visible when
     * the cache returns null. Power-up sprites show their power-up text; other hits add the
     * truncated damage times fire power to _damageDone (damage 2 at power 1.5 adds 3). A negative
     * product turns the text red and counts an innocent shot for the player.
     */
    private void createTextEffect(
        GameLevel level,
        Player player,
        float posx,
        float width,
        float damage,
        float firePower
    ) throws EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException {
        if (_textEffect == null) {
            _textEffect = this.level.textEffectCache.get();
        }

        if (_textEffect != null) {
            if (powerUp != POWERUP_NONE) {
                _textEffect.text = decodePowerUpText();
            } else {
                _damageDone += (int) (damage * firePower);
            }
            
            _textEffect.gravity = -75f;
            _textEffect.lifeSpan = 1000L;
            _textEffect.expandRate = 5;
            _textEffect.position.X = posx;
            _textEffect.position.Y = (position.calcOffsetPosY() + (dimensions.getCalcHeight() / 2f));

            if ((int) (damage * firePower) >= 0) {
                _textEffect.color = AgentConstants.colorWhite;
            } else {
                _textEffect.color = AgentConstants.colorRed;
                player.innocentsShot++;
            }
        } else if ((int) (damage * firePower) < 0) {
            // With no effect free, the innocent shot still counts.
            player.innocentsShot++;
        }
    }

    /**
     * Maps a power-up to its display text; POWERUP_NONE and POWERUP_AUTOMATIC give null.
     */
    private String decodePowerUpText() {
        String ret = null;

        switch (powerUp) {
            case POWERUP_GRENADE:
                ret = AgentConstants.POWERUP_TEXT_GRENADE;
                break;
            case POWERUP_SHOTGUN:
                ret = AgentConstants.POWERUP_TEXT_SHOTGUN;
                break;
            case POWERUP_THREE_ROUND_BURST:
                ret = AgentConstants.POWERUP_TEXT_SMG;
                break;
            case POWERUP_HEALTH_10:
                ret = AgentConstants.POWERUP_TEXT_HEALTH10;
                break;
            case POWERUP_HEALTH_25:
                ret = AgentConstants.POWERUP_TEXT_HEALTH25;
                break;
            case POWERUP_HEALTH_50:
                ret = AgentConstants.POWERUP_TEXT_HEALTH50;
                break;
        }
        
        return ret;
    }

    /**
     * Picks the only player or a random one, then applies the weapon: the shotgun registers
     * attackPower six times, the pistol once, and acid or rockets spawn objects that deal damage
     * later. Unknown weapons deal nothing but still count as an attack dealt and restart the rate
     * timer.
     */
    private void doAttack(long uptime) throws Exception {
        Player player = null;

        if (level.numPlayers() == 1) {
            player = level.getPlayer(0);
        } else {
            player = level.getPlayer(Util.getRandom(level.numPlayers()));
        }

        // do attack weapon
        switch (attackWeapon) {
            case PlayerWeapon.WEAPON_ACID_SPIT:
                spitAcid(level);
                break;
            case PlayerWeapon.WEAPON_SHOTGUN:
                for (int i = 0; i < 6; i++) {
                    player.registerDamage(attackPower);
                }
                break;
            case PlayerWeapon.WEAPON_PISTOL:
                player.registerDamage(attackPower);
                break;
            case PlayerWeapon.WEAPON_ROCKETS:
                launchRocket(level);
                break;
        }

        _timeLastDealtDamage = uptime;
        _attacksDealt++;

        if (attackOnceOnly == true) {
            _attackAllowed = false;
        }
    }

    /**
     * On the very first move it records the slide-out origin and starts the step clock from the
     * sprite's uptime. Each call may end the move through time limits or a pattern, and only a
     * still-active move steps: speed 120 forward over 50 ms gives a distance of -6, so X grows by
     * 6. Distances are added as absolute values.
     */
    private void doMove(StateManager manager, StateInformation stateInfo, long uptime) throws Exception {
        if (_hasMoved == false) {
            _originalPosX = position.X;
            _hasMoved = true;
            _lastMoveIncrementTicks = this.uptime;
        }

        maybeEndMoveState(manager, uptime);

        if (_isMoving == true) {
            observeAndToggleMoveDirection(manager, uptime);

            if (_isMoving == true) {
                float distance = getDistanceToTravelThisTick(uptime);

                switch (moveAxis) {
                    case MOVE_AXIS_X:
                        position.X -= distance;
                        break;
                    case MOVE_AXIS_Y:
                        position.Y -= distance;
                        break;
                    case MOVE_AXIS_Z:
                        position.Z -= distance;
                        break;
                }

                _distanceTraveledLastMove += Math.abs(distance);
                _distanceTraveledTotal += Math.abs(distance);
                _lastMoveIncrementTicks = uptime;
            }
        }
    }

    /**
     * Clearing both values makes the next hide record a fresh start time and draw a fresh random
     * duration.
     */
    private void endHideState() {
        _timeHidden = 0L;
        _timeToHide = 0L;
    }

    /**
     * Detaches both touch pointers from this sprite so input does not keep a reference to a
     * destroyed object.
     */
    private void ensureNoPointerReference() throws Exception {
        maybeRemovePointerReference(Input.pointer1);
        maybeRemovePointerReference(Input.pointer2);
    }

    /**
     * A grapple attacker bites once as its attack ends, provided attackAllowed still holds.
     * Stamping _timeLastAttackEnd starts the next attack interval, and clearing the cached
     * interval makes a random interval draw anew.
     */
    private void forceEndAttackState(
        StateManager manager,
        long uptime,
        int
        state
    ) throws Exception {
        if (attackWeapon == PlayerWeapon.WEAPON_GRAPPLE && attackAllowed() == true) {
            bite();
        }

        manager.setCurrentState(state);
        _timeLastAttackEnd = uptime;
        _totalTimeUntilNextAttackThisIteration = 0L;
    }

    /**
     * Ends a move with the default idle state argument.
     */
    private void forceEndMoveState(StateManager manager, long uptime) throws Exception {
        forceEndMoveState(manager, uptime, StateInformation.STATE_IDLE);
    }

    /**
     * Only stamps _timeLastMoveEnd, which gates moveIntervalOff, and clears _isMoving; the
     * sprite's animation state is left as it is.
     */
    private void forceEndMoveState(
        StateManager manager,
        long uptime,
        int
        state
    ) throws Exception {
        _timeLastMoveEnd = uptime;
        _isMoving = false;
    }

    /**
     * A negative attackInterval draws a random value bounded by its magnitude and caches it until
     * the attack ends, so repeated calls in one cycle agree. A positive attackIntervalMin raises
     * the result: a draw of 1200 with minimum 2000 gives 2000. A draw of 0 is not cached and
     * leaves the negative value, which with no minimum makes the wait end at once.
     */
    private long getAttackInterval() {
        long ret = attackInterval;

        if (attackInterval < 0 && _totalTimeUntilNextAttackThisIteration == 0L) {
            _totalTimeUntilNextAttackThisIteration = Util.getRandom(Math.abs(attackInterval));
        }

        if (_totalTimeUntilNextAttackThisIteration > 0) { 
            ret = _totalTimeUntilNextAttackThisIteration;
        }

        if (attackIntervalMin > 0) {
            ret = Math.max(ret, attackIntervalMin);
        }

        return ret;
    }

    /**
     * Elapsed seconds times speed times direction: 50 ms at speed 120 and direction -1 gives -6.
     */
    private final float getDistanceToTravelThisTick(long uptime) {
        return ((uptime - _lastMoveIncrementTicks) / 1000f) * (float) moveSpeed * (float) moveDirection;
    }

    /**
     * Reached only from the idle branch once the idle animation has finished; the sprite attacks
     * while not moving, or while moving when canInterruptMove is set.
     */
    private void handleIdleMoveTransitions(
        int state,
        long uptime,
        StateManager manager,
        StateInformation stateInfo
    ) throws Exception {
        if (
            _cancelAllMoves == false &&
            (
                _isMoving == false ||
                (_isMoving == true && canInterruptMove == true)
            ) &&
            autoAttack == true &&
            maybeChangeToAttack(uptime, stateInfo, manager) == true
        ) {
            changeToAttack(uptime, stateInfo, manager);
        }
    }

    /**
     * Gives the rocket a world X by adding the magnitude of the level's scroll offset to this
     * sprite's screen X, and fixes its Z at 90. The rocket is attached to the "rocket_targets"
     * object when that exists, else to this sprite's parent, else to the level, and is registered
     * so it gets updated.
     */
    private void launchRocket(GameLevel level) throws Exception {
        GameLevelSprite rocket = level.spriteFactory.get("rocket");

        rocket.position.X = Math.abs(level.position.calcOffsetPosX()) + position.calcOffsetPosX();
        rocket.position.Y = position.calcOffsetPosY();
        rocket.position.Z = 90f;

        EngineObject parent = this.level.objectIndex.findById("rocket_targets");

        if (parent == null) {
            parent = this.parent;
        }

        if (parent == null) {
            parent = level;
        }

        parent.children.insert(rocket, 0);
        getGameContext().components.registerComponent(rocket);
    }

    /**
     * Creates a new effect each time rather than using the cache, shows the bonus at the sprite's
     * position and adds it to the first player's score. A bonus of 0 does nothing.
     */
    private void maybeAwardDestructionBonus() throws Exception {
        if (destructionBonus != 0) {
            GameLevelTextEffect t = new GameLevelTextEffect(resources, level);

            t.text = Integer.toString(destructionBonus);
            t.gravity = -25f;
            t.lifeSpan = 1000L;
            t.expandRate = 5;
            t.position.X = position.calcOffsetPosX();
            t.position.Y = position.calcOffsetPosY();
            t.color = AgentConstants.colorWhite;

            getGameContext().getPlayer(0).score += destructionBonus;
            level.children.add(t);

            getGameContext().components.registerComponent(t);
        }
    }

    /**
     * The interval counts from the end of the last attack, or from arrival for sprites with an
     * attack state.
     */
    private boolean maybeChangeToAttack(long uptime, StateInformation stateInfo, StateManager manager) {
        return attackAllowed() == true && uptime >= _timeLastAttackEnd + getAttackInterval();
    }

    /**
     * Ends the move when the sprite is destructing, the on interval is exceeded, or no direction
     * or speed is set. The non-short-circuit | evaluates all three terms, which is harmless since
     * none has side effects.
     */
    private boolean maybeEndMoveState(StateManager manager, long uptime) throws Exception {
        boolean ret = false;

        if (
            manager.getCurrentState() == StateInformation.STATE_DESTRUCT ||
            manager.getCurrentState() == StateInformation.STATE_DESTRUCTED ||
            (
                (moveIntervalOn > 0L && uptime >= _timeLastMove + moveIntervalOn) |
                moveDirection == MOVE_DIRECTION_NONE |
                Math.abs(moveSpeed) == 0
            )
        ) {
            forceEndMoveState(manager, uptime);
            ret = true;
        }

        return ret;
    }

    /**
     * Compares by identity; other targets are left alone.
     */
    private void maybeRemovePointerReference(TouchEvent input) throws Exception {
        if (input.targetObj == this) {            
            input.targetObj = null;
        }
    }

    /**
     * Draws a countdown bar above the sprite. With an attack-wait state the bar shows the cooldown
     * remaining in STATE_ATTACK_WAIT, skipped when the wait ends sooner, and the attack time
     * remaining in STATE_ATTACK; other states draw nothing. Without one it shows the time left
     * until the next attack. getAttackInterval caches its random draw, so its repeated calls
     * return the same value.
     */
    private void maybeRenderAttackProgress(
        Renderer renderer, 
        float offsetx,
        float offsety,
        float width,
        float height
    ) throws RendererException
    {
        float timeDif = 0;
        int state = stateManager.getCurrentState();

        if (
            (
                state != StateInformation.STATE_LEAVE &&
                state != StateInformation.STATE_DESTRUCT &&
                state != StateInformation.STATE_DESTRUCTED &&
                state != StateInformation.STATE_LEAVE_DAMAGED &&
                state != StateInformation.STATE_LEAVE_DESTRUCTED &&
                state != StateInformation.STATE_ARRIVE &&
                state != StateInformation.STATE_HIDE
            ) &&
            autoAttack == true &&
            _timeLastAttackEnd > 0L &&
            getAttackInterval() > 0L
        ) {
            float timeComparer = getAttackInterval();

            if (stateInfo.contains(StateInformation.STATE_ATTACK_WAIT) == true) {
                if (state == StateInformation.STATE_ATTACK_WAIT) {
                    timeComparer = attackCoolDownTime;
                    timeDif = timeComparer - ((float) uptime - (float) _timeLastDealtDamage);

                    if (uptime + timeDif >= _timeAttackStarted + attackWaitTime) {
                        return;
                    }
                } else if (state == StateInformation.STATE_ATTACK) {
                    timeComparer = attackTime;
                    timeDif = timeComparer - ((float) uptime - (float) _timeLastAttack);
                } else {
                    return;
                }
            } else {
                timeDif = getAttackInterval() - ((float) uptime - (float) _timeLastAttackEnd);
            }

            // Skipped when no attack could start, or when the countdown would end after
            // maxLifespan, since the sprite would be gone by then; a maxLifespan of 0 or less sets
            // no such limit.
            if (
                attackAllowed() == false ||
                (uptime + timeDif) > (maxLifespan <= 0L ? Long.MAX_VALUE : maxLifespan)
            ) {
                return;
            }

            // draw box
            float left = offsetx;
            // Sits 8 units above the sprite, raised further by bars already drawn this frame and
            // by progressBarYOffset.
            float top = offsety - 8f + _progressBarOffset + progressBarYOffset;
            float right = left + width;
            float progressTop = top;
            
            renderer.color = AgentConstants.colorWhite;
            
            renderer.drawRect(
                left,
                progressTop,
                right,
                progressTop + 6f
            );
            
            renderer.color = AgentConstants.colorBlack;

            // draw back of progress bar "slot"
            renderer.drawRect(
                left + 1f,
                progressTop + 1f,
                right - 1f,
                progressTop + 5f
            );

            float percentRight = 1f;

            // draw progress bar
            if (
                state != StateInformation.STATE_ATTACK &&
                state != StateInformation.STATE_ATTACK_BEGIN &&
                state != StateInformation.STATE_ATTACK_END
            ) {
                renderer.color = AgentConstants.colorGreen;
                // Green fill shrinks with the remaining time over the inner width: width 100, 1500
                // of 3000 ms left, gives 0.5 of 96, so 48.
                percentRight = timeDif / timeComparer * ((right - 2f) - (left + 2f));
            } else if (state == StateInformation.STATE_ATTACK) {
                // In STATE_ATTACK the yellow fill grows with elapsed attack time over the full bar
                // width.
                renderer.color = AgentConstants.colorYellow;
                timeDif = Math.abs((float) uptime - (float) _timeLastAttack);
                percentRight = timeDif / attackTime * (right - left);
            }

            renderer.drawRect(
                left + 2f,
                progressTop + 2f,
                left + 2f + Math.max(percentRight, 0f),
                progressTop + 4f
            );

            // Raises the next bar drawn this frame by 10 units.
            _progressBarOffset -= 10f;
        }
    }

    /**
     * Shown only for sprites with origHealth of 100 or more or a positive maxDamage. The bar is
     * moved 10 units right after the small health icon is drawn at its left edge. The fill is the
     * remaining share of the inner width: health 60 of 100 at a width of 110, reduced to 100,
     * gives 0.6 times 96, about 57.6. Damage-limited sprites use (maxDamage - hits) / maxDamage
     * instead.
     */
    private void maybeRenderHealthBar(
        Renderer renderer,
        float offsetx,
        float offsety,
        float width,
        float height
    ) throws RendererException {
        int state = stateManager.getCurrentState();
        if (
            (
                state != StateInformation.STATE_LEAVE &&
                state != StateInformation.STATE_DESTRUCT &&
                state != StateInformation.STATE_DESTRUCTED &&
                state != StateInformation.STATE_LEAVE_DAMAGED &&
                state != StateInformation.STATE_LEAVE_DESTRUCTED &&
                state != StateInformation.STATE_ARRIVE &&
                state != StateInformation.STATE_HIDE
            ) &&
            (origHealth >= 100 || maxDamage > 0)
        ) {
            width -= 10f;

            // draw box
            float left = offsetx + 10f;
            float top = offsety - 8f + _progressBarOffset + progressBarYOffset;
            float right = left + width;

            renderer.drawBitmap(AgentConstants.hud_healthSmallImage, left, top);

            // draw frame of progress bar "slot"
            renderer.color = AgentConstants.colorWhite;

            renderer.drawRect(
                left,
                top,
                right,
                top + 8f
            );

            // draw back of progress bar "slot"
            renderer.color = AgentConstants.colorBlack;

            renderer.drawRect(
                left + 1f,
                top + 1f,
                right - 1f,
                top + 7f
            );

            renderer.color = AgentConstants.colorRed;

            float percentRight = 0f;

            if (origHealth >= 100) {
                percentRight = (float) health / (float) origHealth * ((right - 2f) - (left + 2f));
            } else if (maxDamage > 0) {
                percentRight = (float) (maxDamage - _attacksReceived) / (float) maxDamage * ((right - 2f) - (left + 2f));
            }

            renderer.drawRect(
                left + 2f,
                top + 2f,
                left + 2f + Math.max(percentRight, 0f),
                top + 6f
            );
        }
    }

    /**
     * Shown only for sprites with a positive maxLifespan and no attack state. Fill width is the
     * unused share of the lifespan: width 100, uptime 2500 of 10000 gives 75, drawn as 73 after
     * the 2-unit inset. Bar heights scale with the zoom factor, while the insets do not.
     */
    private void maybeRenderTimeRemainingBar(
        Renderer renderer,
        float offsetx, 
        float offsety,
        float width,
        float height
    ) throws RendererException {
        int state = stateManager.getCurrentState();
        if (
            (
                state != StateInformation.STATE_LEAVE &&
                state != StateInformation.STATE_DESTRUCT &&
                state != StateInformation.STATE_DESTRUCTED &&
                state != StateInformation.STATE_LEAVE_DAMAGED &&
                state != StateInformation.STATE_LEAVE_DESTRUCTED &&
                state != StateInformation.STATE_ARRIVE &&
                state != StateInformation.STATE_HIDE &&
                stateInfo.contains(StateInformation.STATE_ATTACK) == false
            ) &&
            maxLifespan > 0L
        ) {
            float right = offsetx + width;
            float percentRight = width - ((float) uptime / (float) maxLifespan * width);
            float y = offsety + progressBarYOffset;

            renderer.color = AgentConstants.colorWhite;

            renderer.drawRect(
                offsetx,
                y,
                right,
                y + (5f * AgentConstants.currentZoomFactor)
            );

            renderer.color = AgentConstants.colorBlack;

            renderer.drawRect(
                offsetx + 1f,
                y + 1f,
                right - 1f,
                y + (4f * AgentConstants.currentZoomFactor)
            );

            renderer.color = AgentConstants.colorTurqoiseLight;
            
            renderer.drawRect(
                offsetx + 2f,
                y + 2f,
                offsetx + 2f + Math.max(percentRight - 2f, 0f),
                y + (3f * AgentConstants.currentZoomFactor)
            );

            _progressBarOffset -= 10f;
        }
    }

    /**
     * Applies the per-tick effect of movePattern during an active move. posx converts the screen
     * position to level space by undoing the level's horizontal scroll, and it is used for the
     * reflect edge tests.
     */
    private void observeAndToggleMoveDirection(StateManager manager, long uptime) throws Exception {
        int posx = (int) (position.calcOffsetPosX() + (level.levelOffsetX * -1f));

        switch (movePattern) {
            case GameLevelSprite.MOVE_PATTERN_CONTINUOUS_ROCKING:
                rockingAngle += rockingDir;

                if (Math.abs(rockingAngle) >= 1f) {
                    rockingDir *= -1f;
                }

                imageRotate = rockingAngle;

                break;
            // The spiral only shifts the draw offset toward the point that Common.getPointOnCircle
            // returns around (X, Y) at spiralRadius; X and Y themselves move only through doMove.
            case GameLevelSprite.MOVE_PATTERN_CONTINUOUS_SPIRAL:
                PointF point = null;

                spiralAngle += 10f;

                if (spiralAngle >= 360f) {
                    spiralAngle = 0f;
                }

                point = new PointF();
                Common.getPointOnCircle(point, spiralRadius, spiralAngle, position.X, position.Y);
                
                position.offsetX = point.x - position.X;
                position.offsetY = point.y - position.Y;

                point = null;

                break;
            // Turns around when the sprite's right side comes within moveEdgeLimit of the screen's
            // right edge going forward, or its left side does at the left edge going backward.
            case GameLevelSprite.MOVE_PATTERN_REFLECT:
                if (moveDirection == MOVE_DIRECTION_FORWARD && posx + dimensions.getCalcWidth() >= Renderer.screensizeX - moveEdgeLimit) {
                    moveDirection = MOVE_DIRECTION_BACKWARD; // switch move direction
                } else if (moveDirection == MOVE_DIRECTION_BACKWARD && posx <= moveEdgeLimit) {
                    moveDirection = MOVE_DIRECTION_FORWARD; // switch move direction
                }

                break;
            case GameLevelSprite.MOVE_PATTERN_SLIDE_OUT:
                // Runs on every slide-out step, pushing the attack interval forward so no attack
                // starts mid-slide, and re-allowing once-only attacks.
                resetAttackLifeCycle();

                // Once the sprite has slid moveDistanceLimit from its origin it stops, takes its
                // current X as the new origin, applies the end-of-slide blocked list for the
                // direction it was going, and reverses. Until then the in-slide list for the
                // current direction is applied on each step.
                if (Math.abs((_originalPosX - position.X)) >= moveDistanceLimit) {
                    _originalPosX = position.X;

                    forceEndMoveState(manager, uptime);

                    if (moveDirection == MOVE_DIRECTION_BACKWARD) {
                        manager.setBlockedStates(moveBlockStateLeftEnd);
                        // change direction
                        moveDirection = MOVE_DIRECTION_FORWARD;
                    } else {
                        manager.setBlockedStates(moveBlockStateRightEnd);
                        // change direction
                        moveDirection = MOVE_DIRECTION_BACKWARD;
                    }
                } else {
                    if (moveDirection == MOVE_DIRECTION_BACKWARD) {
                        manager.setBlockedStates(moveBlockStateLeft);    
                    } else {
                        manager.setBlockedStates(moveBlockStateRight);    
                    }
                }

                break;
        }
    }

    /**
     * Only GameLevelSprite children receive the state; other engine objects are skipped.
     */
    private void pushStateToChildren(int state) throws Exception {
        if (children.size() > 0) {
            int stateToAssign = state;

            for (int i = 0, c = children.size(); i < c; i++) {
                AgentEngineObject obj = (AgentEngineObject) children.get(i);

                if (obj instanceof GameLevelSprite) {
                    GameLevelSprite child = (GameLevelSprite) obj;
                    child.receiveStateFromParent(stateToAssign);
                }
            }
        }
    }

    private void pushStateToParent(int state) throws Exception {
    }

    /**
     * Children follow only STATE_LEAVE and STATE_LEAVE_DESTRUCTED. A child already destructing
     * leaves as STATE_LEAVE_DESTRUCTED so it still counts as destroyed. The PARENT source stops
     * the change from going back up but lets it continue to the child's own children.
     */
    private void receiveStateFromParent(int state) throws Exception {
        if (state == StateInformation.STATE_LEAVE || state == StateInformation.STATE_LEAVE_DESTRUCTED) {
            int thisState = stateManager.getCurrentState();
            int newState = state;

            if (thisState == StateInformation.STATE_DESTRUCTED || thisState == StateInformation.STATE_DESTRUCT) {
                newState = StateInformation.STATE_LEAVE_DESTRUCTED;
            }

            stateManager.setCurrentState(newState, StateManager.STATE_CHANGE_SOURCE_PARENT);
        }
    }

    /**
     * Re-allows a once-only attacker, besides restarting the interval from now with a fresh random
     * draw.
     */
    private void resetAttackLifeCycle() {
        _timeLastAttackEnd = uptime; // make sure we don't do an attack right away
        _totalTimeUntilNextAttackThisIteration = 0L;
        _attackAllowed = true;
    }

    private void resetMoveLifeCycle() {
        _timeLastMoveEnd = uptime;
    }

    /**
     * A shot that lands while the sprite is destructing, destroyed or hidden is absorbed without
     * damage; any other state takes damage.
     */
    private int returnImpactType(int state) {
        int spriteHit = IMPACT_DAMAGE;

        switch (state) {
            case StateInformation.STATE_DESTRUCT:
            case StateInformation.STATE_DESTRUCTED:
            case StateInformation.STATE_LEAVE_DESTRUCTED:
            case StateInformation.STATE_HIDE:
                spriteHit = IMPACT_NO_DAMAGE;
                break;
        }
        
        return spriteHit;
    }

    /**
     * Spawns a particle emitter as a child at the attack point, scaled by the depth factor. Its
     * listener deals 4 damage tagged "acid_spit" to the only player, or a random one, whenever the
     * emitter reports a state change. The listener cannot throw checked exceptions, so failures
     * are printed instead.
     */
    private void spitAcid(GameLevel level) throws Exception {
        GameLevelParticleEmitter emitter = new GameLevelParticleEmitter(resources, this.level);

        emitter.initialVelocityMin[0] = -200f;
        emitter.initialVelocityMin[1] = -25f;
        emitter.initialVelocityMin[2] = 25f;
        emitter.initialVelocityMax[0] = 200f;
        emitter.initialVelocityMax[1] = 75f;
        emitter.initialVelocityMax[2] = 100f;
        emitter.state = GameLevelParticleEmitter.EMITTER_STATE_SPAWNING;
        emitter.particleLifetimeMin = 1650L;
        emitter.particleLifetimeMax = 1750L;
        emitter.numSpawnMax = 300;
        emitter.numSpawnMin = 150;
        emitter.color = AgentConstants.colorGreenDarker;
        emitter.spawnTimeOffMax = 1650L;
        emitter.spawnTimeOffMin = 1750L;
        emitter.spawnTimeOnMax = 650L;
        emitter.spawnTimeOnMin = 750L;
        emitter.particleGravity = 5f;
        emitter.friction = 0.1f;
        emitter.position.X = attackPointX * getScaleFactor();
        emitter.position.Y = attackPointY * getScaleFactor();
        emitter.minAlpha = 0.39f;
        emitter.maxAlpha = 0.89f;
        emitter.maxNumGenerations = 1;
        emitter.stateChangeListener = new GameLevelParticleEmitter.onStateChangeListener() {
            @Override
            public void onStateChange(GameLevelParticleEmitter o) {
                GameLevel level = GameLevelSprite.this.level;
                Player player = null;

                if (level.numPlayers() == 1) {
                    player = level.getPlayer(0);
                } else {
                    player = level.getPlayer(Util.getRandom(level.numPlayers()));
                }

                try {
                    player.registerDamage(4, "acid_spit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        children.add(emitter);
        getGameContext().components.registerComponent(emitter);
    }

    /**
     * Puts the private runtime bookkeeping and movement-pattern values back to their
     * field-initializer values for reuse.
     */
    protected void resetAllFields() {
        _attackAllowed = true;
        _attacksDealt = 0;
        _attacksReceived = 0;
        _cancelAllMoves = false;
        _distanceTraveledLastMove = 0d;
        _distanceTraveledTotal = 0d;
        _hasMoved = false;
        _isMoving = false;
        _lastMoveIncrementTicks = 0L;
        _originalPosX = 0d;
        _parentEvent = null;
        _progressBarOffset = 0f;
        _timeAttackStarted = 0L;
        _timeDestructed = 0L;
        _timeHidden = 0L;
        _timeLastAttack = 0L;
        _timeLastAttackEnd = 0L;
        _timeLastDealtDamage = 0L;
        _timeLastMove = 0L;
        _timeLastMoveEnd = 0L;
        _timeToHide = 0L;
        _totalTimeUntilNextAttackThisIteration = 0L;
        blockExecutionDuringStates = null;
        rockingAngle = 0f;
        rockingDir = 0.2f;
        spiralAngle = 0f;
        spiralRadius = 5f;
    }

    /**
     * Disposes the state manager, unregisters the sprite from the context's components and drops
     * the references it shares with clones, which are stateInfo and hitMap.
     */
    @Override
    protected void disposeInternals() {
        if (stateManager != null) {
            stateManager.dispose();
        }

        AgentGameContext gameContext = getGameContext();

        if (gameContext != null) {
            if (gameContext.components != null) {
                getGameContext().components.unregisterComponent(this);
            }
        }

        stateInfo = null;
        hitMap = null;
        _parentEvent = null;
        uptime = 0L;
    }

    /**
     * Parses the state list with StateInformation.parseStringToStateList;
     * checkIfStateShouldBeBlocked reads the result.
     */
    public void setBlockedExecutionStates(String str) {
        blockExecutionDuringStates = StateInformation.parseStringToStateList(str);
    }

    /**
     * Fetches the texture for each frame setting that has no bitmap yet, keyed by resourceid.
     * stateInfo is shared with clones, so the bitmaps loaded here serve every clone. The local
     * stateInfo shadows the field inside the loop.
     */
    @Override
    protected void mAllocResources(Resources res) throws Exception {
        int c = stateInfo.size();

        for (int i = 0; i < c; i++) {
            final StateInformation.State stateInfo = this.stateInfo.getByIndex(i);
            final int cm = stateInfo.frameSettings.size();

            for (int m = 0; m < cm; m++) {
                final StateInformationFrameSetting f = stateInfo.frameSettings.get(m);

                if (f.bitmapHolder == null) {
                    f.bitmapHolder = getGameContext().textures.get(f.resourceid);
                }
            }
        }
    }

    @Override
    protected void mDeallocResources() {
    }

    /**
     * Linear depth scale: zeroVantagePoint 200 at offset Z 50 gives 0.75, Z 200 gives 0, and a
     * larger Z turns negative, which the centering code passes through Math.abs.
     */
    protected float getScaleFactor() {
        return
            zeroVantagePoint > 0f ?
            (
                (zeroVantagePoint - position.calcOffsetPosZ()) / zeroVantagePoint
            ) :
            1f;
    }

    @Override
    protected final float overrideHeight() {
        return dimensions.height * getScaleFactor();
    }

    @Override
    protected final float overrideWidth() {
        return dimensions.width * getScaleFactor();
    }

    /**
     * Under a sprite parent with relative placement, left equals the parent's left and the
     * sprite's own X is ignored. Otherwise X is added to the parent's left. With depth scaling and
     * centering on, left moves by half the width lost to scaling: calculated width 80 at scale 0.5
     * adds 40 - 20 = 20.
     */
    @Override
    protected float overrideOffsetX() {
        super.overrideOffsetX();

        float left = position.X;

        if (parent != null) {
            if (parent instanceof GameLevelSprite
                && placement == PLACEMENT_RELATIVE
            ) {
                left = parent.position.calcOffsetPosX();
            } else {
                left += parent.position.calcOffsetPosX();
                if (maintainCenterPoint == true && zeroVantagePoint > 0f) {
                    left = (
                        left + (dimensions.getCalcWidth() / 2f) - 
                        (dimensions.getCalcWidth() * Math.abs(getScaleFactor()) / 2f)
                    );
                }
            }
        }

        return left;
    }

    /**
     * Same rules as the X offset. With snapY 1, Y becomes a gap above the parent's bottom edge:
     * parent top 100 and height 200, own height 50 and Y 10 give 300 - 60 = 240.
     */
    @Override
    protected float overrideOffsetY() {
        super.overrideOffsetY();
        float top = position.Y;

        if (parent != null) {
            if (parent instanceof GameLevelSprite
                && placement == PLACEMENT_RELATIVE
            ) {
                top = parent.position.calcOffsetPosY();
            } else {
                if (position.snapY == 1) {
                    top = (parent.position.calcOffsetPosY() + parent.dimensions.getCalcHeight()) - (dimensions.getCalcHeight() + top);
                } else {
                    top += parent.position.calcOffsetPosY();
                }
                if (maintainCenterPoint == true && zeroVantagePoint > 0f) {
                    top += (
                        (dimensions.getCalcHeight() / 2f) - 
                        (dimensions.getCalcHeight() * Math.abs(getScaleFactor()) / 2f)
                    );
                }
            }
        }

        return top;
    }

    /**
     * Depth accumulates down the parent chain, so children inherit their parent's scaling depth.
     */
    @Override
    protected float overrideOffsetZ() {
        super.overrideOffsetZ();

        return  position.Z + (parent != null ? parent.position.calcOffsetPosZ() : 0f);
    }

    /**
     * Main per-tick state machine; only the first matching branch runs each tick, so the order of
     * the tests sets priority, such as a lifespan timeout beating hide or attack handling. Most
     * transitions wait until the current animation has finished. Destroyed sprites are skipped
     * entirely.
     */
    @Override
    protected void processNextInstruction(long millisSinceLastTick) throws GameContextException {
        if (isDestructed == false) {
            try {             
                StateManager manager = stateManager;
                StateInformation stateInfo = this.stateInfo;

                // The animation clock advances before the state is read, so frame timing includes
                // this tick.
                manager.updateStateManager(millisSinceLastTick);

                final int state = manager.getCurrentState();
                final long uptime = this.uptime;

                // First tick: applies the configured blocked states, then enters the arrive state
                // and zeroes the move step clock.
                if (state == StateInformation.STATE_UNKNOWN) {
                    manager.setBlockedStates(blockedStates);
                    manager.setCurrentState(StateInformation.STATE_ARRIVE);
                    _lastMoveIncrementTicks = 0L; // reset movement time
                } else if (state == StateInformation.STATE_TRANSIENT) {
                    manager.setCurrentState(StateInformation.STATE_IDLE);
                } else if (
                    manager.isStateFinished() == false &&
                    state == StateInformation.STATE_DESTRUCT
                ) {
                    if (children.size() > 0) {
                        for (int i = 0; i < children.size(); i++) {
                            children.get(i).dispose();
                        }

                        children.clear();
                    }
                } else if (
                    maxLifespan > 0L && uptime > maxLifespan &&
                    (
                        state != StateInformation.STATE_RECEIVE_DAMAGE &&
                        state != StateInformation.STATE_DESTRUCT &&
                        state != StateInformation.STATE_DESTRUCTED &&
                        state != StateInformation.STATE_LEAVE &&
                        state != StateInformation.STATE_LEAVE_DAMAGED &&
                        state != StateInformation.STATE_LEAVE_DESTRUCTED
                    )
                ) {
                    manager.setCurrentState(StateInformation.STATE_LEAVE);
                } else if (state == StateInformation.STATE_HIDE && _timeHidden == 0L) {
                    _timeHidden = uptime;
                } else if (state == StateInformation.STATE_HIDE && uptime < _timeHidden + getHideTime()) {
                    // do nothing
                } else if (state == StateInformation.STATE_ATTACK_WAIT) {
                    if (isHangingOffScreen() == true) {
                        manager.setCurrentState(StateInformation.STATE_ATTACK_END);
                    } else {
                        if (uptime >= _timeAttackStarted + attackWaitTime) {
                            int newstate = attackTriggerState;

                            if (stateInfo.contains(StateInformation.STATE_ATTACK_END)) {
                                newstate = StateInformation.STATE_ATTACK_END;
                            }

                            manager.setCurrentState(newstate);
                            
                        } else if (uptime >= _timeLastDealtDamage + attackCoolDownTime) {
                            manager.setCurrentState(StateInformation.STATE_ATTACK);
                            _timeLastAttack = uptime;
                        }
                    }
                } else if (state == StateInformation.STATE_ATTACK) {
                    if (isHangingOffScreen() == true) {
                        if (stateInfo.contains(StateInformation.STATE_ATTACK_END) == true) {
                            manager.setCurrentState(StateInformation.STATE_ATTACK_END);
                        } else {
                            manager.setCurrentState(attackTriggerState);
                        }
                    } else {
                        computeAttackCycle(manager, stateInfo, uptime);
                    }
                } else if (manager.isStateFinished() == true) {
                    // For sprites that can attack, stamping these times makes the first attack
                    // wait a full interval and the first move wait moveIntervalOff from arrival.
                    // Without an idle or leave state the sprite is destroyed straight after
                    // arriving.
                    if (state == StateInformation.STATE_ARRIVE) {
                        if (stateInfo.contains(StateInformation.STATE_ATTACK) == true) {
                            _timeLastAttack = uptime;
                            _timeLastAttackEnd = uptime;
                            _timeLastMoveEnd = uptime;
                            _timeLastMove = uptime;
                        }
                        
                        if (stateInfo.contains(StateInformation.STATE_IDLE)) {
                            manager.setCurrentState(StateInformation.STATE_IDLE);
                        } else if (stateInfo.contains(StateInformation.STATE_LEAVE)) {
                            manager.setCurrentState(StateInformation.STATE_LEAVE);
                        } else {
                            initDestruct();
                        }
                    } else if (state == StateInformation.STATE_IDLE) {
                        if (hasFallenOffScreen() == true) {
                            initDestruct();
                            // Returning skips the text effect and move updates for a sprite just
                            // destroyed.
                            return;
                        }

                        handleIdleMoveTransitions(state, uptime, manager, stateInfo);

                        // Each idle tick of a "mummy" adds ((700 - (maxDamage + 3 * strength)) /
                        // 350) * (ms / 75) to the shared curse strength: maxDamage 100, strength 0
                        // and 75 ms add about 1.71. The growth slows as strength rises and turns
                        // negative once 3 * strength exceeds 700 - maxDamage.
                        if (spriteName.equals("mummy")) {
                            AgentConstants.mummyCurseStrength += 
                                ((700f - ( maxDamage + (AgentConstants.mummyCurseStrength * 3f))) 
                                    / 350f) * (millisSinceLastTick / 75f);
                        }
                    } else if (state == StateInformation.STATE_ATTACK_BEGIN) {
                        // With an attack-wait state the cooldown starts from now; otherwise the
                        // attack window starts from now.
                        if (stateInfo.contains(StateInformation.STATE_ATTACK_WAIT)) {
                            manager.setCurrentState(StateInformation.STATE_ATTACK_WAIT);
                            _timeLastDealtDamage = uptime;
                        } else {
                            manager.setCurrentState(StateInformation.STATE_ATTACK);
                            _timeLastAttack = uptime;
                        }
                    } else if (state == StateInformation.STATE_ATTACK_END) {
                        // Stamping the end starts the wait for the next attack interval.
                        manager.setCurrentState(attackTriggerState);
                        _timeLastAttackEnd = uptime;
                    } else if (state == StateInformation.STATE_RECEIVE_DAMAGE) {
                        // A health-tracked sprite with no health left, or a damage-limited one
                        // that reached maxDamage, is destroyed when it has a destruct state and is
                        // made non-solid so no further shots register. Otherwise it returns to
                        // receiveDamageTriggerState.
                        if (
                            (
                                (health <= 0 && origHealth > 0) ||
                                (maxDamage > 0 && _attacksReceived >= maxDamage)
                            ) &&
                            stateInfo.contains(StateInformation.STATE_DESTRUCT)
                        ) {
                            manager.setCurrentState(StateInformation.STATE_DESTRUCT);
                            isSolid = false;
                        } else {
                            manager.setCurrentState(receiveDamageTriggerState);
                        }
                    } else if (state == StateInformation.STATE_HIDE) {
                        endHideState();
                        manager.setCurrentState(StateInformation.STATE_ARRIVE);
                    } else if (state == StateInformation.STATE_DESTRUCT) {  
                        _timeDestructed = uptime;
                        manager.setCurrentState(StateInformation.STATE_DESTRUCTED);
                        maybeAwardDestructionBonus();
                    } else if (
                        state == StateInformation.STATE_DESTRUCTED &&
                        uptime > _timeDestructed + 500L
                    ) {
                        manager.setCurrentState(StateInformation.STATE_LEAVE_DESTRUCTED);
                    } else if (
                        state == StateInformation.STATE_LEAVE ||
                        state == StateInformation.STATE_LEAVE_DESTRUCTED ||
                        state == StateInformation.STATE_LEAVE_DAMAGED
                    ) {
                        // Any finished leave animation ends the sprite's life.
                        initDestruct();
                    }
                } else if (isDestructed == false) {
                    // While an animation is still playing, a sprite that fell off screen is
                    // removed, and the synced event's blocking follows the current state.
                    if (hasFallenOffScreen() == true) {
                        initDestruct();
                    }

                    checkIfStateShouldBeBlocked(state);
                }

                // maybe update text effects
                maybeInitTextEffect();

                // compute general move cycle
                if (isDestructed == false) {
                    // Movement runs after the state handling, only while the sprite has not been
                    // destroyed this tick.
                    computeMoveCycle(manager, stateInfo, uptime);
                }
            } catch (Exception e) {
                // Any failure in the tick is passed on through GameContextException.throwError.
                GameContextException.throwError(e);
            }
        }
    }

    /**
     * When damage has built up, the 4-char buffer is zeroed and filled by Util.getChars from the
     * absolute total and its digit count from Util.stringSize, and the total is cleared. A
     * power-up effect keeps its text because _damageDone stays 0. The effect is then added to the
     * level and registered, and the reference is dropped so the next hit starts a fresh effect.
     */
    private final void maybeInitTextEffect() throws EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException {
        if (_textEffect != null) {
            if (_damageDone != 0) {
                if (_textEffect.chars == null) {
                    _textEffect.chars = new char[4];
                }

                char[] chars = _textEffect.chars;
                int scoreStringLength = Util.stringSize(Math.abs(_damageDone));

                for (int i = 0, c = chars.length; i < c; i++) {
                    chars[i] = 0;
                }

                Util.getChars(Math.abs(_damageDone), scoreStringLength, chars);
                
                _damageDone = 0;
            }
            
            level.children.add(_textEffect);
            level.getGameContext().components.registerComponent(_textEffect);
            _textEffect = null;
        }
    }

    /**
     * Returns false for every message.
     */
    @Override
    protected boolean recieveMessage(Message message) {
        boolean ret = false;

        return ret;
    }

    /**
     * These four setters parse a state list string with StateInformation.parseStringToStateList
     * for the slide-out blocked lists.
     */
    public void setMoveBlockedStateLeft(String str) {
        moveBlockStateLeft = StateInformation.parseStringToStateList(str);
    }

    public void setMoveBlockedStateLeftEnd(String str) {
        moveBlockStateLeftEnd = StateInformation.parseStringToStateList(str);
    }

    public void setMoveBlockedStateRight(String str) {
        moveBlockStateRight = StateInformation.parseStringToStateList(str);
    }

    public void setMoveBlockedStateRightEnd(String str) {
        moveBlockStateRightEnd = StateInformation.parseStringToStateList(str);
    }

    // assigns the parent event to this sprite
    public void syncEvent(Event event) {
        _parentEvent = event;
    }

    /**
     * Hits on a sprite that is destructing or destroyed are ignored. A power-up grants itself to
     * the player, adds the remaining health to the score, zeroes health and destroys the sprite at
     * once. Any other hit subtracts the truncated damage times fire power from health and adds it
     * to the score. A hit during an attack restarts the attack interval. The hit count grows after
     * the state change, and grenades count 5.
     */
    public void damageSprite(
        float damage,
        float x,
        float firePower,
        boolean isGrenade
    ) throws Exception {
        Player player = null;

        if (level.numPlayers() == 1) {
            player = level.getPlayer(0);
        } else {
            player = level.getPlayer(Util.getRandom(level.numPlayers()));
        }
        
        int state = stateManager.getCurrentState();
        float width = dimensions.getCalcWidth();

        if (
            state == StateInformation.STATE_DESTRUCT || 
            state == StateInformation.STATE_DESTRUCTED
        ) {
            return;
        }

        createTextEffect(level, player, x, width, damage, firePower);

        if (powerUp != POWERUP_NONE) {
            player.setCurrentPowerUp(powerUp);
            
            player.score += health;
            health -= health;
        } else {
            health -= (int) (damage * firePower);

            player.score += (int) (damage * firePower);

            // maxDamage / (hits + 50) is integer division: maxDamage 100 with no hits removes 2
            // per damage point from the curse, while after 60 hits the quotient is 0 and the curse
            // stays; it never drops below 0.
            if (spriteName.equals("mummy")) {
                AgentConstants.mummyCurseStrength = Math.max(
                    AgentConstants.mummyCurseStrength - (maxDamage / (_attacksReceived + 50)) * damage,
                    0f
                );
            }
        }

        if (
            state == StateInformation.STATE_ATTACK_BEGIN ||
            state == StateInformation.STATE_ATTACK ||
            state == StateInformation.STATE_ATTACK_END
        ) {
            _timeLastAttackEnd = uptime;
        }

        if (powerUp == POWERUP_NONE) {
            // STATE_RECEIVE_DAMAGE may be blocked, in which case the damage still applies but the
            // animation does not change.
            stateManager.setCurrentState(StateInformation.STATE_RECEIVE_DAMAGE);
        } else {
            initDestruct();
        }

        _attacksReceived += (isGrenade ?  5 : 1);
    }

    /**
     * Convenience overload that places the hit at the horizontal center of the sprite's
     * unscaled-position box.
     */
    public void damageSprite(
        float damage,
        int firePower,
        boolean isGrenade
    ) throws Exception {
        damageSprite(damage, (position.X + (dimensions.getCalcWidth() / 2f)), firePower, isGrenade);
    }

    /**
     * Wireframe view: the hit map while the sprite can take shots, the green outline of its box
     * otherwise.
     */
    public void drawBounds(Renderer renderer) throws RendererException {         
        int state = stateManager.getCurrentState();

        if (
            hitMap != null &&
            (
                state == StateInformation.STATE_ARRIVE ||
                state == StateInformation.STATE_IDLE ||
                state == StateInformation.STATE_RECEIVE_DAMAGE ||
                (
                    (state == StateInformation.STATE_ATTACK ||
                    state == StateInformation.STATE_ATTACK_BEGIN ||
                    state == StateInformation.STATE_ATTACK_END) &&
                    canInterruptAttack == true
                )
            )
        ) {
            drawHitMap(renderer);
        } else {
            drawOutsideBounds(renderer);
        }
    }

    private void drawHitMap(Renderer renderer) throws RendererException {
        hitMap.drawHitMap(
            renderer,
            position.calcOffsetPosX(),
            position.calcOffsetPosY(),
            getScaleFactor(),
            imageFlipX,
            imageFlipY,
            dimensions.getCalcWidth(),
            dimensions.getCalcHeight()
        );
    }

    /**
     * Outline of the sprite's zoomed screen rectangle, drawn as four lines.
     */
    private void drawOutsideBounds(Renderer renderer) throws RendererException {
        float left = position.calcOffsetPosX() * AgentConstants.currentZoomFactor;
        float top = position.calcOffsetPosY() * AgentConstants.currentZoomFactor;
        float right = left + (dimensions.getCalcWidth() * AgentConstants.currentZoomFactor);
        float bottom = top +( dimensions.getCalcHeight() * AgentConstants.currentZoomFactor);

        renderer.color = AgentConstants.colorGreenLighter;
        renderer.drawLine(left, top, right, top);
        renderer.drawLine(right, top, right, bottom);
        renderer.drawLine(right, bottom, left, bottom);
        renderer.drawLine(left, bottom, left, top);
    }

    public Event getEvent() {
        return _parentEvent;
    }

    /**
     * A negative hideTime draws a random hide time bounded by its magnitude and caches it until
     * endHideState; a positive hideTimeMin raises the result. A draw of 0 is not cached and leaves
     * the negative value.
     */
    public long getHideTime() {
        long ret = hideTime;

        if (hideTime < 0 && _timeToHide == 0L) {
            _timeToHide = Util.getRandom((int) Math.abs(hideTime));
        }

        if (_timeToHide > 0) {
            ret = _timeToHide;
        }

        if (hideTimeMin > 0) {
            ret = Math.max(ret, hideTimeMin);
        }

        return ret;
    }

    /**
     * Adds the rotation of every GameLevelSprite up the parent chain, so children turn with their
     * parent.
     */
    public float getRotation() {
        float rot = imageRotate;

        if (parent instanceof GameLevelSprite) {
            rot += ((GameLevelSprite) parent).getRotation();
        }
        
        return rot;
    }

    /**
     * Returns at once when the sprite is already destroyed, so the statistics below are counted
     * only once. Sprites with mandatoryDeath that end by leaving set the first player's mandatory
     * death and its message. A target that ever started counts toward the player's totals and its
     * uptime. Afterwards the sprite is detached from input and its parent, and is either reset
     * into its pool or disposed.
     */
    public void initDestruct() throws Exception {
        if (isDestructed == true) {
            return;
        }

        isDestructed = true;

        if (spriteName.equals("mummy")) {
            AgentConstants.mummyCurseStrength = 0f;
        }

        if (mandatoryDeath == true && stateManager.getCurrentState() == StateInformation.STATE_LEAVE) {
            Player p = level.getPlayer(0);
            
            p.mandatoryDeath = true;
            p.mandatoryDeathMessage = mandatoryDeathMessage;
        }
        
        if (isTarget == true && stateManager.getCurrentState() != StateInformation.STATE_UNKNOWN) {
            level.getPlayer(0).targetsTotal++;
            level.getPlayer(0).targetsTotalUptime += uptime;
            // count as a miss unless the final state is 6
            if (stateManager.getCurrentState() != StateInformation.STATE_LEAVE_DESTRUCTED) {
                level.getPlayer(0).targetsMissed++;
            }
        }

        ensureNoPointerReference();

        if (parent != null) {                          
            parent.children.remove(this);
        }

        // A pooled sprite keeps its objects and restarts from STATE_UNKNOWN when reused; an
        // unpooled one is disposed.
        if (spritePool != null) {
            _parentEvent = null;
            uptime = 0L;
            _attacksReceived = 0;

            stateManager.reset();

            spritePool.returnToPool(this);
        } else {
            dispose();
        }
    }

    /**
     * True when more than two thirds of the width lies left of the screen edge: width 90 at offset
     * X -30 gives 0, so true.
     */
    @Override
    public boolean isHangingOffScreen() {
        return position.calcOffsetPosX() + (dimensions.getCalcWidth() / 3f) <= 0f;
    }

    /**
     * Returns the impact type for a shot. Only solid sprites that can still be hurt respond. Child
     * sprites are tested first, and the first one hit stops the search. Otherwise the hit map
     * decides, and each sub-map is tested by calling this method again so the most specific region
     * applies its own multiplier. Damage is dealt once, at the deepest region hit. A power-up
     * sprite is collected by any shot that reaches it.
     */
    public int maybeReceiveImpact(
        HitMap hm,
        float x,
        float y,
        float realX,
        float realY,
        float firePower,
        Player player
    ) throws Exception {
        int spriteHit = IMPACT_NONE;
        int childHit = IMPACT_NONE;
        int childSpriteHit = IMPACT_NONE;

        if ((isSolid == true) && 
            (
                (health > 0 || origHealth <= 0 || maxDamage > 0) &&
                !(
                    maxDamage > 0 &&
                    _attacksReceived >= maxDamage
                )
            )
        ) {
            final int state = stateManager.getCurrentState();

            // Destroyed sprites, and an innocent target still playing its hurt animation, let the
            // shot pass.
            if (state == StateInformation.STATE_DESTRUCT || 
                state == StateInformation.STATE_DESTRUCTED || 
                state == StateInformation.STATE_LEAVE_DESTRUCTED || 
                (
                    state == StateInformation.STATE_RECEIVE_DAMAGE && 
                    spriteName.equals(INNOCENT_TARGET)
                )
            ) {
                return spriteHit;
            }
            
            // Only these states can be hit; attack states count only when canInterruptAttack is
            // set.
            if (
                state == StateInformation.STATE_ARRIVE ||
                state == StateInformation.STATE_IDLE ||
                state == StateInformation.STATE_LEAVE ||
                state == StateInformation.STATE_RECEIVE_DAMAGE ||
                (
                    (state == StateInformation.STATE_ATTACK ||
                    state == StateInformation.STATE_ATTACK_BEGIN ||
                    state == StateInformation.STATE_ATTACK_END) &&
                    canInterruptAttack == true
                )
            ) {
                GameLevelSprite tmpSprite = null;
                
                for (int i = 0, c = children.size(); i < c; i++) {
                    // only sprite children take part in hit tests
                    if (!(children.get(i) instanceof GameLevelSprite)) {
                        continue;
                    }

                    tmpSprite = (GameLevelSprite) children.get(i);

                    // non-solid sprites are not tested for hit registration
                    if (tmpSprite.isSolid == false) {
                        continue;
                    }

                    childSpriteHit = tmpSprite.maybeReceiveImpact(
                        null,
                        x,
                        y,
                        realX,
                        realY,
                        firePower,
                        player
                    );

                    if (childSpriteHit != 0) {
                        break;
                    }
                }

                // hm is null on the top-level call, so the sprite's own hit map is used; recursive
                // calls pass a sub-map instead.
                if (childSpriteHit == IMPACT_NONE) {
                    if (hm == null) {
                        hm = hitMap;
                    }

                    if (powerUp != POWERUP_NONE) {
                        spriteHit = IMPACT_NO_DAMAGE;
                    } else if (hm != null) {
                        if (powerUp == POWERUP_NONE) {                            
                            if (
                                hm.pointInHitMap(
                                    x,
                                    y,
                                    getScaleFactor(),
                                    imageFlipX,
                                    imageFlipY,
                                    dimensions.getCalcWidth(),
                                    dimensions.getCalcHeight()
                                ) == true
                            ) {
                                spriteHit = returnImpactType(state);
                            }

                            for (int i = 0, c = hm.getChildren().size(); i < c; i++) {
                                childHit = maybeReceiveImpact(
                                    hm.getChildren().get(i),
                                    x,
                                    y,
                                    realX,
                                    realY,
                                    firePower,
                                    player
                                );

                                if (childHit != 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        // A sprite without a hit map absorbs the shot but takes no damage.
                        spriteHit = IMPACT_NO_DAMAGE;
                    }

                    // Damage is dealt here only when this map level was hit and none of its
                    // sub-maps was, using the map's multiplier as damage, or 1 without a map.
                    if (powerUp != POWERUP_NONE || (spriteHit == IMPACT_DAMAGE && childHit == IMPACT_NONE)) {
                        damageSprite(
                            hm == null ? 1 : hm.getMultiplier(),
                            realX,
                            firePower,
                            false
                        );
                    }
                }
            }

            // A hit on a sub-map or child sprite takes priority as the result over this level's
            // own result.
            if (childHit != IMPACT_NONE) {
                spriteHit = childHit;
            } else if (childSpriteHit != IMPACT_NONE) {
                spriteHit = childSpriteHit;
            }
        }

        return spriteHit;
    }

    @Override
    public void renderObject(Renderer renderer) throws RendererException {
        // Nothing is drawn before the first state is set, which happens on the sprite's first
        // tick.
        if (
            stateInfo != null && 
            stateManager != null && 
            stateManager.getCurrentState() != StateInformation.STATE_UNKNOWN
        ) {
            stateManager.drawCanvas(renderer);

            // HUD bars appear only while the HUD is enabled, the game is running, bars are on and
            // the sprite is not a power-up. They are drawn in a fixed order, time then attack then
            // health, with the stacking offset reset first.
            if (
                getGameContext() != null &&
                getGameContext().HUD.enabled == true &&
                getGameContext().gameState == GameContext.GAME_STATE_RUNNING &&
                showProgressBars == true &&
                powerUp == POWERUP_NONE
            ) {
                _progressBarOffset = 0f;

                float offsetx = position.calcOffsetPosX() * AgentConstants.currentZoomFactor;
                float offsety = position.calcOffsetPosY() * AgentConstants.currentZoomFactor;
                float width = dimensions.getCalcWidth() * AgentConstants.currentZoomFactor;
                float height = dimensions.getCalcHeight() * AgentConstants.currentZoomFactor;
                
                maybeRenderTimeRemainingBar(renderer, offsetx, offsety, width, height);
                maybeRenderAttackProgress(renderer, offsetx, offsety, width, height);
                maybeRenderHealthBar(renderer, offsetx, offsety, width, height);
            }
        }
    }

    @Override
    public void renderWireframe(Renderer renderer) throws RendererException {
        drawBounds(renderer);
    }

    /**
     * Builds a fresh sprite with the same name and resources, then passes it to copyObject.
     */
    @Override
    public AgentEngineObject cloneObject() throws Exception {
        GameLevelSprite clone = new GameLevelSprite(resources, level, spriteName);

        copyObject(clone);

        return clone;
    }

    @Override
    protected void mCopyObject(final AgentEngineObject copyTo) throws Exception {
        mCopyObject((GameLevelSprite) copyTo);
    }

    /**
     * Requires matching sprite names. Configuration is copied, health is reset to origHealth so
     * the copy starts unhurt, and stateInfo, hitMap and the state lists are shared by reference
     * while children are deep-copied. Private runtime fields are not copied, except that _isMoving
     * is forced to false.
     */
    protected void mCopyObject(final GameLevelSprite copyTo) throws Exception {
        if (copyTo.spriteName.equals(spriteName) == false) {
            throw new Exception("CopyToSprite: GameLevelSprite mismatch.");
        }

        copyTo.hideTime = hideTime;
        copyTo.hideTimeMin = hideTimeMin;        
        copyTo.poolMaximum = poolMaximum;
        copyTo.isTarget = isTarget;
        copyTo.isPenetrable = isPenetrable;
        copyTo.isSolid = isSolid;
        copyTo.showProgressBars = showProgressBars;
        copyTo.canInterruptAttack = canInterruptAttack;
        copyTo.syncParentStates = syncParentStates;
        copyTo.syncChildStates = syncChildStates;
        copyTo.zeroVantagePoint = zeroVantagePoint;
        copyTo.receiveDamageTriggerState = receiveDamageTriggerState;
        copyTo.maintainCenterPoint = maintainCenterPoint;
        copyTo.noDragOffset = noDragOffset;
        copyTo.noParallaxEffect = noParallaxEffect;
        copyTo.imageFlipX = imageFlipX;
        copyTo.imageFlipY = imageFlipY;
        copyTo.imageRotate = imageRotate;
        copyTo.progressBarYOffset = progressBarYOffset;
        copyTo.position.snapY = position.snapY;
        copyTo.position.snapX = position.snapX;
        copyTo.position.X = position.X;
        copyTo.position.Y = position.Y;
        copyTo.position.Z = position.Z;
        copyTo.mandatoryDeath = mandatoryDeath;
        copyTo.mandatoryDeathMessage= mandatoryDeathMessage;
        copyTo.blockedStates = blockedStates;
        copyTo.bulletHoles = bulletHoles;
        copyTo.attackAccuracy = attackAccuracy;
        copyTo.attackInterval = attackInterval;
        copyTo.attackIntervalMin = attackIntervalMin;
        copyTo.attackPower = attackPower;
        copyTo.attackRate = attackRate;
        copyTo.attackTime = attackTime;
        copyTo.attackOnceOnly= attackOnceOnly;
        copyTo.attackCoolDownTime = attackCoolDownTime;
        copyTo.attackWaitTime = attackWaitTime;
        copyTo.attackWeapon = attackWeapon;
        copyTo.attackTriggerState = attackTriggerState;
        copyTo.attackPointX = attackPointX;
        copyTo.attackPointY = attackPointY;
        copyTo.destructionBonus = destructionBonus;
        copyTo.health = origHealth;
        copyTo.origHealth = origHealth;
        copyTo.maxDamage = maxDamage;
        copyTo.maxLifespan = maxLifespan;
        copyTo.position.Z = position.Z;
        copyTo.moveAxis = moveAxis;
        copyTo.moveSpeed = moveSpeed;
        copyTo.moveDirection = moveDirection;
        copyTo.moveDistanceLimit= moveDistanceLimit;
        copyTo.moveIntervalOn = moveIntervalOn;
        copyTo.moveIntervalOff = moveIntervalOff;
        copyTo.moveHealth = moveHealth;
        copyTo.movePattern = movePattern;
        copyTo.moveEdgeLimit = moveEdgeLimit;
        copyTo._isMoving = false;
        copyTo.moveBlockStateLeft = moveBlockStateLeft;
        copyTo.moveBlockStateLeftEnd = moveBlockStateLeftEnd;
        copyTo.moveBlockStateRight = moveBlockStateRight;
        copyTo.moveBlockStateRightEnd = moveBlockStateRightEnd;
        copyTo.powerUp = powerUp;
        copyTo.dimensions.set(dimensions);
        
        copyTo.stateInfo = stateInfo;
        copyTo.hitMap = hitMap;

        copyChildren(copyTo);
    }
}
