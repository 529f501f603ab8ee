package ap.games.engine;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import ap.games.engine.audio.SoundBuffer;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;
import ap.games.engine.video.TextureCache;

/**
 * <b>GameContext</b> represents the engine and the entire game 
 * runtime context.
 * 
 * The purpose of GameContext is to execute an implementation of a
 * 'game loop'. Specifically, to automate and update the repetitive
 * and ongoing operations of a 'thread' (setThreadPriority(), and sleep)
 * while providing the running state context of a game.
 */
public abstract class GameContext extends Thread
{
	/***
	 * Not running in any game loop.
	 */
	public static final int GAME_STATE_WAITING = 0;
	/***
	 * The game play is running.
	 */
	public static final int GAME_STATE_RUNNING = 1;
	/***
	 * The game play is paused.
	 */
	public static final int GAME_STATE_PAUSED = 2;
	/***
	 * The game play is ending.
	 */
	public static final int GAME_STATE_ENDING = 3;
	/**
	 * The game play is starting.
	 */
	public static final int GAME_STATE_STARTING = 4;
	/***
	 * Defines the limit of players supported by this instance of the GameContext.
	 */
	public static final int MAX_PLAYERS = 4;
	
	// Member variables
	// =====================================================================
	/***
	 * Determines if this GameContext has been disposed.
	 */
	private boolean _isdisposed = false;
	/***
	 * Determines if the game loop has been paused by an external hook.
	 */
	private volatile boolean _loopPaused = false;
	/***
	 * Determines if the actual game loop is being executed.
	 */
	private volatile boolean _loopRunning = false;
	/***
	 * Keeps track of the current upTime.
	 */
	private long _uptime = 0;
	/***
	 * Keep track of the starting ticks
	 */
	private long _timeStart = 0;
	/***
	 * Determines if this thread should be running; only end() and the loop's own exits clear it.
	 */
	private volatile boolean _threadRunning = true;
	/**
	 * Handlers to keep control of the flow of the different levels of the loop.<br>
	 * Level: 	<code>LoopGameControl</code>
	 */
	public GameContextLoopControl controlGameplay = null;
	/**
	 * Handlers to keep control of the flow of the different levels of the loop.<br>
	 * Level: 	<code>LoopGameControl</code>
	 */
	public GameContextLoopControl controlIntro = null;
	/**
	 * Handlers to keep control of the flow of the different levels of the loop.<br>
	 * Level: 	<code>LoopGameControl</code>
	 */
	public GameContextLoopControl controlOutro = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventLoopBegin = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventLoopEnd = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventLoopIterationBegin = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventLoopIterationEnd = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventLoopPause = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventLoopResume = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventLoopResumeState = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventLoopSaveState = null;
	/***
	 * Handles an Event and invokes the corresponding event.
	 */
	public GameContextEventHandler eventProcessInput = null;
	
	
	// Public Variables
	// =====================================================================
	/***
	 * Represents the number of frames per second.
	 */
	public int frameRate = 0;
	
	
	public int gameState = GAME_STATE_WAITING;
	
	/***
	 * The difference (in milliseconds) that this loop was started.
	 */
	public long loopStartOffsetMillis = 0;
	/***
	 * The number of milliseconds last calculated between ticks, scaled by the time factor.
	 */
	public long millisBetweenTicks = 0;
	/***
	 * The thread uptime, in milliseconds, at which the last frame started.
	 */
	public long lastframemillis = 0;
	
	public float timeFactor = 1f;
	
	/***
	 * A reference to the Renderer being used by this context.
	 */
	public final Renderer renderer;
	/***
	 * The components registered with this GameContext.
	 */
	public final EngineComponentList components = new EngineComponentList(this);
	/***
	 * Provides a collection-like class to be used to manage elements that should exist within the pipe.
	 */
	public final ContextPipeline pipeline = new ContextPipeline();
	/**
	 * A reference to the Activity used to start this game context.
	 */
	public final GamePlayActivity activity;
	/***
	 * Provides access to the resources of this GameContext.
	 */
	public final Resources resources;
	/**
	 * Handle to the Android's application context: <code>android.content.Context</code>.
	 */
	public final Context context;
	/***
	 * Provides access to the resource beheaviour for images being used by this instance of the game.
	 */
	public final TextureCache textures;
	
	// Constructor
	// =====================================================================
	/**
	 * <p>Initializes a new instance of the GameContext.</p>
	 *
	 * <p>A running instance of the class should be provided to every method
	 * that is executed when the object is 'ticked'.</p>
	 *
	 * @param gamePlayActivity The GamePlayActivity which is the owner of this game loop.
	 * @param view The Renderer used as the view or visual representation of the game instance. 
	 * @param soundbuffer The SoundBuffer of the game instance.
	 */
	public GameContext(GamePlayActivity gamePlayActivity, Renderer view, SoundBuffer soundbuffer) throws GameContextException
	{
		// gamePlayActivity must not be null; it is dereferenced here, before any of the null checks below
		// run.
		activity = gamePlayActivity;
		resources = activity.getResources();
		context = activity.getApplicationContext();
		
		renderer = view;
		
		// The checks come after the assignments because the final fields must each be assigned
		// exactly once. throwError never returns normally, so a failed check aborts construction.
		if (resources == null)
			GameContextException.throwError(GameContextException.ERROR_REASON_NO_RESOURCES);
		if (context == null)
			GameContextException.throwError(GameContextException.ERROR_REASON_NO_CONTEXT);
		
		if (renderer == null)
			GameContextException.throwError(GameContextException.ERROR_REASON_NO_RENDERER);
		
		// Built only after the resources check, since the cache is created from resources.
		textures = new TextureCache(resources);

		// renderer is known to be non-null here, because of the check above.
		components.registerComponent(pipeline);
		components.registerComponent(renderer);
		components.registerComponent(textures);
		
		// Done last, so the renderer receives a context whose final fields are all assigned.
		renderer.setViewGameContext(this);
	}
	
	/***
	 * Prepare all of the variables, objects that will be required through the majority
	 * of the applications life cycle. The configure method will be executed once before
	 * the game loop has been initialized.
	 */
	protected abstract void configure() throws GameContextException;
	/***
	 * Delivers an unprocessed touch event to the registered touch handler.
	 * Up events (code 0) are delivered even if already processed.
	 * @throws Exception
	 */
	private void checkTouchEvent(TouchEvent input) throws Exception
	{
		// Up events (code 0) pass even when already processed. Codes 1 and 2 are delivered once
		// and then marked processed. Any other code is only marked processed. Input.onTouchEvent
		// must be set before an event with code 0 to 2 arrives.
		if((!input.isProcessed) || (input.eventCode == TouchEvent.EVENT_POINTER_UP))
		{
			switch (input.eventCode) 
			{
				case TouchEvent.EVENT_POINTER_UP:
					Input.onTouchEvent.onTouchEventUp(input);
					break;
				case TouchEvent.EVENT_POINTER_DOWN:
					Input.onTouchEvent.onTouchEventDown(input);
					break;
				case TouchEvent.EVENT_POINTER_MOVE:
					Input.onTouchEvent.onTouchEventMove(input);
					break;
			}
			// Set only after the handler returns. If the handler throws, the event stays
			// unprocessed and the exception leaves the loop.
			input.isProcessed = true;
		}
	}
	/***
	 * Checks the touch events of both pointers and re-enables event processing.
	 * @throws Exception 
	 */
	private void checkUserInputEvents() throws Exception
	{
		// pointer1 is checked before pointer2. processEvents is set back to true only after both
		// have been handled in this frame.
		checkTouchEvent(Input.pointer1);
		checkTouchEvent(Input.pointer2);
		Input.processEvents = true;
	}
	/***
	 * Provides the specialized cleanup code that need to be executed when
	 * this GameContext is terminated.
	 */
	protected abstract void disposeInternals();
	/**
	 * Like 'disposeInternals', this method performs the basic cleanup of required to
	 * safely terminate this GameContext.
	 */
	public final void dispose()
	{
		// Guarded so that a second call does nothing. The flag is set last, after every release
		// step has run.
		if(!_isdisposed)
		{	
			// Subclass cleanup runs first, while components, input and handlers are still intact.
			disposeInternals();
			Input.dispose();
			components.dispose();
			// Dispose of all built in events.
			eventLoopBegin = maybeDisposeEvent(eventLoopBegin);
			eventLoopEnd = maybeDisposeEvent(eventLoopEnd);
			eventLoopIterationBegin = maybeDisposeEvent(eventLoopIterationBegin);
			eventLoopIterationEnd = maybeDisposeEvent(eventLoopIterationEnd);
			eventLoopPause = maybeDisposeEvent(eventLoopPause);
			eventLoopResume = maybeDisposeEvent(eventLoopResume);
			eventLoopResumeState = maybeDisposeEvent(eventLoopResumeState);
			eventLoopSaveState = maybeDisposeEvent(eventLoopSaveState);
			eventProcessInput = maybeDisposeEvent(eventProcessInput);
			// Dispose flow control
			maybeDisposeFlowControl(controlIntro);
			maybeDisposeFlowControl(controlOutro);
			maybeDisposeFlowControl(controlGameplay);
			_isdisposed = true;
		}
	}
	/**
	 * Terminates the GameContext thread, allowing some additional cycles of the loop processing
	 * to complete.<b>
	 * Note: Requesting that the GameContext be ended, does NOT mean that this method will
	 * return immediately.</b>
	 */
	public void end()
	{
		// Clearing this ends the loop after its current iteration. It also breaks a pause wait
		// within about 100 ms.
		_threadRunning = false;
		
		try
		{
			// Make sure that the thread listener has a reasonable chance to return.
			while(_loopRunning)
				sleep(10);
			// Runs only once the loop reports it has stopped, so nothing is disposed in the middle
			// of an iteration.
			dispose();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/***
	 * Returns the number of milliseconds that have passed between the current
	 * and the previous engine update process.
	 * @return long
	 */
	public long getMillisBetweenTicks() { return millisBetweenTicks; }
	/**
	 * Returns the number of milliseconds accumulated by the game loop.
	 * @return long
	 */
	public final long getUptime() { return _uptime; }
	/**
	 * Can be called to inform the GameContext that a certain amount of time has elapsed.
	 * @param milliSeconds An amount of milliseconds to increase the internal clock.
	 */
	protected final void addUptime(long milliSeconds) { _uptime += milliSeconds; }
	/**
	 * Retrieves the system uptime in milliseconds.
	 * @return The number of milliseconds since the system was booted.
	 */
	private final long getThreadUptime()
	{
		// SystemClock.uptimeMillis is monotonic and is unaffected by wall-clock changes.
		return SystemClock.uptimeMillis();
	}
	/***
	 * Retrieves the adjusted uptime value of this GameContext.<br>
	 * The time that has passed, in milliseconds, since the intro stage last ran.
	 * @return The calculated elapsed time.
	 */
	public final long getAdjustedUptime()
	{
		// _timeStart is set to _uptime on every frame the intro control claims. This value
		// therefore counts from the last intro frame, and equals _uptime if no intro frame ran.
		return _uptime - _timeStart;
	}
	/***
	 * Loads and prepares values, variables about this game loop instance.
	 */
	private void initializeParameters() throws Exception
	{
		// globalAlpha is static, so it is reset to opaque for every run.
		Renderer.globalAlpha = 1;
		// Set from the thread's start, so that an end() from here on waits for the loop; an end()
		// before this leaves _threadRunning false, and run() then skips the loop.
		_loopRunning = true;
		// Initialize the time variables
		loopStartOffsetMillis = 0;
		// Hook exception handling
		this.setUncaughtExceptionHandler(new UncaughtExceptionHandler()
		{
			// run() catches every Exception, so this handler only sees Errors and other
			// Throwables. The cast holds because the handler is installed on this GameContext.
			// The loop has stopped, so the flag is cleared first, or end() would wait for it.
			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				_loopRunning = false;
				((GameContext) thread).end();
			}
		});
	}
	/**
	 * Should add the components needed to successfully execute the required animation pipeline.
	 * @throws Exception 
	 */
	protected void initializePipeline() throws Exception
	{
		// The texture cache is in the pipeline by default. Overrides must call super to keep it
		// there.
		pipeline.addComponent(textures);
	}
	/**
	 * Checks if the game loop is currently doing any processing.
	 * @return
	 */
	public boolean isRunning() { return _loopRunning; }
	/**
	 * Processes the events and maintains the execution
	 * @throws Exception 
	 */
	private void loop() throws Exception
	{
	  // Seeded 50 ms in the past, so the first frame's delta is at least 50 ms plus the time spent
	  // in configure and setup.
	  lastframemillis = getThreadUptime() - 50;
	  configure();
	  configureLoopControl();
	  initializePipeline();
	  // _loopRunning is already set by initializeParameters, so end() waits for this handler too.
	  maybeRaiseEvent(eventLoopBegin, 0);
	  _loopRunning = true;
	  do
	  {
	    // 1. Pause processing and wait until unpaused.
	    long pauseCounter = maybePauseGameLoop(_uptime);
	    // Paused time is subtracted below so that a pause does not produce one huge step. For
	    // example, a 3,020 ms gap containing 3,000 ms of counted pause yields a 20 ms delta.
	    long threadTicks = getThreadUptime();

	    // 2. Calculate how much time has passed since the last update
	    millisBetweenTicks = (long) ((float) (threadTicks - pauseCounter - lastframemillis) * timeFactor);
	    
	    // 3. Make sure that the time is reset
	    lastframemillis = threadTicks;

	    // 4. Process any occurring events following the update
	    if (maybeProcessFlowControl(controlIntro, this._uptime))
	    {
	      gameState = GAME_STATE_STARTING;
	      // Lets getAdjustedUptime measure time from the last intro frame.
	      _timeStart = this._uptime;
	    }
	    else if (maybeProcessFlowControl(controlGameplay, this._uptime))
	    {
	      gameState = GAME_STATE_RUNNING;
	      // Process method
	      maybeRaiseEvent(eventLoopIterationBegin, this._uptime);
	      // 5. Update any components in the intrinsically registered to communicate with
	      // the game loop. eg. effects, timers etc.
	      components.updateComponents(millisBetweenTicks);
	      // 6. Process user input and update the pipeline
	      checkUserInputEvents();
	      pipeline.updateComponents(millisBetweenTicks);
	      maybeRaiseEvent(eventLoopIterationEnd, this._uptime);
	    }
	    else if (maybeProcessFlowControl(controlOutro, this._uptime))
	      gameState = GAME_STATE_ENDING;
	    else
	      _threadRunning = false;

	    // Drawn every iteration, including the final one where _threadRunning has just been
	    // cleared.
	    updateVideo();

	    // 7. Calculate the framerate
	    // A frame under 1 ms, or a time factor of 0, counts as 1 ms.
	    frameRate = (int) (1000L / Math.max(1L, (long) (millisBetweenTicks / timeFactor)));

	    // Game time advances by the scaled delta, so it excludes counted pause time and follows
	    // timeFactor.
	    addUptime(millisBetweenTicks);
	  }
	  while (_threadRunning);

	  maybeRaiseEvent(eventLoopEnd, this.getUptime());
	  // Cleared only after eventLoopEnd, so end() waits for that handler to finish.
	  _loopRunning = false;
	}
	/**
	 * Makes sure that a GameContextEventHandler is disposed and the variable it is registered to
	 * is unregistered.
	 */
	private final GameContextEventHandler maybeDisposeEvent(GameContextEventHandler event)
	{
		// Returns null so the caller can clear its field in the same assignment.
		if(event != null)
			event.dispose();
		return null;
	}
	/***
	 * Makes sure that the GameContextLoopControl is disposed.
	 * @param control The control to dispose. 
	 */
	private final GameContextLoopControl maybeDisposeFlowControl(GameContextLoopControl control)
	{
		if(control != null)
			control.dispose();
		return null;
	}
	/**
	 * Determines if the processing loop should be paused. If so, then the processing loop is
	 * paused until it is unpaused. This paused mechanism allows the application to be moved between
	 * states while still maintaining the opportunity ro return.
	 * @param uptime A reference to the current uptime which is being updated by the game loop.
	 * @return The number of milliseconds spent paused.
	 * @throws Exception 
	 */
	private final long maybePauseGameLoop(long uptime) throws Exception
	{
		long pauseCounter = 0;
		// One frame is drawn with the state shown as PAUSED, unless the state is WAITING. The real
		// state is then restored. The wait loop also exits when _threadRunning is cleared, so
		// end() is not blocked by a pause.
		if(_loopPaused)
		{
			maybeRaiseEvent(eventLoopPause, uptime);
			int oldState = gameState;
			if(gameState == GAME_STATE_WAITING)
				updateVideo();
			else
			{
				gameState = GAME_STATE_PAUSED;
				updateVideo();
				gameState = oldState;
			}
			while(_threadRunning && _loopPaused)
			{
				gameState = GAME_STATE_PAUSED;
				sleep(100);
				// Counts the requested sleep time, not measured time; any oversleep stays in the
				// next delta.
				pauseCounter += 100;
			}
			gameState = oldState;
			maybeRaiseEvent(eventLoopResume, uptime);
		}
		return pauseCounter;
	}
	/**
	 * In charge of handling a specific event control. For example, specifying what events
	 * should be executed during an intro status of the game.
	 * @param control
	 */
	private final boolean maybeProcessFlowControl(GameContextLoopControl control, long uptime)
	{
		// control is not null-checked here and must be set.
		return control.processBlockControl(uptime, this);
	}
	/***
	 * Raises the specified event.
	 * @param event The GameContextEvent that the <code>GameContextEventHandler</code>
	 * is listening to.
	 */
	private final void maybeRaiseEvent(GameContextEventHandler event, long uptime) throws GameContextException
	{
		 // Handlers receive the current getUptime() value.
		 if(event != null)
			 event.raiseEvent(this.getUptime(), this);
	}
	/***
	 * Pauses the game 'loop'.
	 */
	public void pause()
	{
		_loopPaused = true;
	}
	/***
	 * Determines of the applications activity has been paused.
	 * @return <b>TRUE</b> if paused, <b>FALSE</b> if not paused.
	 */
	public boolean paused() { return _loopPaused; }
	/**
	 * Draws necessary debug and metric data to the rendering surface.
	 * @param renderer
	 * @throws RendererException
	 */
	public abstract void drawDebug(Renderer renderer) throws RendererException;
	/**
	 * Specializes the configuration of the flow control layer to dictate 
	 * what behaviour affects the game loop at each state of the application. 
	 */
	protected abstract void configureLoopControl() throws GameContextException;
	/***
	 * Handles how errors that influence the game loop are handled and by extension how errors
	 * which are triggered by the game loop should be processed.
	 * @param error
	 */
	protected abstract void onError(Exception error);
	/***
	 * Starts the thread for the GameContext.
	 */
	@Override
	public void run()
	{
		super.run();
		try
		{
			initializeParameters();
			// end() was called before the loop started: the loop does not run on the ended context.
			if (_threadRunning)
				loop();
			else
				_loopRunning = false;
		} 
		catch (Exception ex) 
		{
			// Cleared before onError, so isRunning() is false and end() will not wait while the
			// error handler runs.
			_loopRunning = false;
			_threadRunning = false;
			onError(ex);
		}
		finally
		{
			// Runs on this game thread on every exit path, whether the loop ended normally or with
			// an error.
			activity.onGameContextFinished();
		}
	}
	/***
	 * Resumes the game 'loop' if it was paused. 
	 */
	public void unPause()
	{
		_loopPaused = false;
	}
	/**
	 * Clears the current rendering display and draw any objects that
	 * are defined by the rendering pipeline.
	 * @throws EngineObjectCollection.HierarchyCollectionException 
	 * @throws EngineObject.HierarchyException 
	 */
	public final void updateVideo() throws RendererException, EngineObject.HierarchyException,
			EngineObjectCollection.HierarchyCollectionException
	{
		// Clearing first keeps the previous frame from showing under the new one.
		renderer.clear();
		renderer.render();
	}
}
