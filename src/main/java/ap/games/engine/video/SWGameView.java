package ap.games.engine.video;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ap.games.agent.AgentGameContext;
import ap.games.engine.GamePlayActivity;
import ap.games.engine.Input;
import ap.games.engine.input.OnDoubleTapEventHandler;
import ap.games.engine.input.TouchEvent;

/**
 * The surface that the software renderer draws on. It tells its handler when the surface is
 * ready and when it changes, turns finger touches into the engine's <code>TouchEvent</code>s
 * and passes double taps on.
 */
public class SWGameView extends SurfaceView implements SurfaceHolder.Callback
{
	private final GestureDetector _gestureDetector;
	private OnSurfaceReadyHandler _onSurfaceReadyHandler = null;
	private OnDoubleTapEventHandler _onDoubleTapEventHandler = null;
	private AgentGameContext _gameContext = null;
	private boolean _surfaceReadySent = false;
	
	/**
	 * Initialize a new instance of the <code>SWGameView</code> class. The activity is the
	 * handler of the surface events until another is set.
	 * @param context The context the view runs in.
	 * @param activity The activity that shows the view.
	 */
	public SWGameView(Context context, GamePlayActivity activity)
	{
		super(context);
		_onSurfaceReadyHandler = activity;
		getHolder().addCallback(this);
		_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				OnDoubleTapEventHandler handler = _onDoubleTapEventHandler;
				return handler != null && handler.onDoubleTap(e);
			}
		});
	}
	
	/**
	 * Sets the handler that is told when the surface is ready and when it changes.
	 */
	public void setOnSurfaceReadyHandler(OnSurfaceReadyHandler handler)
	{
		_onSurfaceReadyHandler = handler;
	}
	/**
	 * Sets the handler of double taps; null removes it.
	 */
	public void setOnDoubleTapEventHandler(OnDoubleTapEventHandler handler)
	{
		_onDoubleTapEventHandler = handler;
	}
	/**
	 * Sets the game context that receives the touches.
	 */
	public void setGameContext(AgentGameContext gameContext)
	{
		_gameContext = gameContext;
	}
	
	/**
	 * Tells the handler that the surface is ready the first time it is created. A surface made
	 * again after the activity comes back is only reported as changed, since the game has
	 * already started by then.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (!_surfaceReadySent)
		{
			_surfaceReadySent = true;
			_onSurfaceReadyHandler.onSurfaceReady();
		}
	}
	/**
	 * Tells the handler that the surface changed.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		_onSurfaceReadyHandler.onSurfaceChanged();
	}
	/**
	 * Nothing is done when the surface goes; the renderer stops drawing through pauseView().
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
	
	/**
	 * Passes the touch to the double tap detector and then to the game context's input. While
	 * the game is paused, a touch only resumes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		_gestureDetector.onTouchEvent(event);
		if (_gameContext == null)
			return true;
		
		int action = event.getActionMasked();
		if (_gameContext.paused())
		{
			if (action == MotionEvent.ACTION_DOWN)
				_gameContext.unPause();
			return true;
		}
		
		try
		{
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// With both pointers in use a further finger is ignored.
					TouchEvent t = Input.getNextAvailablePointer();
					if (t != null)
						setPointer(t, event, event.getActionIndex(), TouchEvent.EVENT_POINTER_DOWN);
					break;
					
				case MotionEvent.ACTION_MOVE:
					for (int i = 0; i < event.getPointerCount(); i++)
						setPointer(findPointer(event.getPointerId(i)), event, i, TouchEvent.EVENT_POINTER_MOVE);
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					setPointer(findPointer(event.getPointerId(event.getActionIndex())), event, event.getActionIndex(), TouchEvent.EVENT_POINTER_UP);
					break;
					
				case MotionEvent.ACTION_CANCEL:
					for (int i = 0; i < event.getPointerCount(); i++)
						setPointer(findPointer(event.getPointerId(i)), event, i, TouchEvent.EVENT_POINTER_UP);
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * The engine pointer that is down with the given pointer id, or null.
	 */
	private TouchEvent findPointer(int pointerId)
	{
		if (Input.pointer1.isPointerDown() && Input.pointer1.pointerId == pointerId)
			return Input.pointer1;
		if (Input.pointer2.isPointerDown() && Input.pointer2.pointerId == pointerId)
			return Input.pointer2;
		return null;
	}
	
	/**
	 * Sets one pointer of the motion event on an engine pointer. A down takes the player whose
	 * view was touched; moves and ups keep that player. A move or down is dropped while the
	 * engine pointer still holds an event the game has not processed, but an up always replaces
	 * it, so no finger stays down.
	 */
	private void setPointer(TouchEvent t, MotionEvent event, int index, int eventCode) throws Exception
	{
		if (t == null)
			return;
		float x = event.getX(index);
		float y = event.getY(index);
		
		if (Renderer.numberOfViews == 2)
		{
			// Each half is drawn turned by 90 degrees with its top edge at the middle line and
			// moved off it by a gutter (see SoftwareRenderer.renderSplitScreen). The touch is
			// turned back into the half's own pixels, plus the gutter that TouchEvent takes off
			// again. The left half belongs to the first player, the right half to the second.
			float density = Renderer.getCalculatedDensity();
			float gutter = (Renderer.realScreensizeX - Renderer.screensizeY * density * 2 > 12) ? 6 : 0;
			float middle = Renderer.realScreensizeX / 2.0f;
			int playerNum;
			if (eventCode == TouchEvent.EVENT_POINTER_DOWN)
				playerNum = x < middle ? 0 : 1;
			else
				playerNum = t.player == _gameContext.getPlayer(0) ? 0 : 1;
			
			float along, across;
			if (playerNum == 0)
			{
				along = y;
				across = middle - density * gutter - x;
			}
			else
			{
				along = Renderer.realScreensizeY - y;
				across = x - middle - density * gutter;
			}
			x = along + gutter;
			y = across + gutter;
			if (eventCode == TouchEvent.EVENT_POINTER_DOWN && t.isProcessed)
				t.player = _gameContext.getPlayer(playerNum);
		}
		else if (eventCode == TouchEvent.EVENT_POINTER_DOWN && t.isProcessed)
			t.player = _gameContext.getPlayer(0);
		
		if (eventCode == TouchEvent.EVENT_POINTER_UP)
			t.isProcessed = true;
		t.set(index, event.getPointerId(index), x, y, eventCode);
	}
}
