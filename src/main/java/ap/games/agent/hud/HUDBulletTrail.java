/*
 * Draws short yellow tracer lines for queued bullet hits, each shown for a single frame. Callers
 * queue points through addBulletHole1 or addBulletHole2 into two fixed ten-slot static tables,
 * shared by every instance, where -1 marks a free slot. draw turns each queued point into a
 * segment on the line towards a randomly jittered anchor, near the bottom right corner for table 1
 * or the bottom left corner for table 2. It then frees the slot.
 */
package ap.games.agent.hud;

import ap.common.Util;
import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDBulletTrail extends HUDComponent {
	
	/**
	 * Each table has ten slots. The X and Y arrays are parallel and are filled and cleared
	 * together.
	 */
	private static final float[] _bulletholesX1 = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	private static final float[] _bulletholesY1 = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	private static final float[] _bulletholesX2 = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	private static final float[] _bulletholesY2 = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};

	
	public HUDBulletTrail() {
	}
	
	/**
	 * Stores the point in the first free slot; when all ten slots are taken, the point is dropped.
	 */
	public final static void addBulletHole1(float x, float y) {
		final int c = _bulletholesX1.length;
		for (int i=0; i<c; i++) {
			if (_bulletholesX1[i] == -1) {
				_bulletholesX1[i] = x;
				_bulletholesY1[i] = y;
				break;
			}
		}
	}
	
	protected final static void remBulletHole1(int pos) {
		_bulletholesX1[pos] = -1;
		_bulletholesY1[pos] = -1;
	}
	
	public final static void addBulletHole2(float x, float y) {
		final int c = _bulletholesX2.length;
		for (int i=0; i<c; i++) {
			if (_bulletholesX2[i] == -1) {
				_bulletholesX2[i] = x;
				_bulletholesY2[i] = y;
				break;
			}
		}
	}
	
	protected final static void remBulletHole2(int pos) {
		_bulletholesX2[pos] = -1;
		_bulletholesY2[pos] = -1;
	}

	@Override
	public boolean checkIfHudPressed(float x, float y) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext,
			Player player) throws RendererException {
		float nx1, ny1, nx2, ny2, x1, y1, x2, y2, offsetX, offsetY, percentMax;
		for (int i=0,c=_bulletholesX1.length; i<c; i++) {
			// no "bullet hole" here
			if (_bulletholesX1[i] == -1) {
				continue;
			}
			
			nx1 = _bulletholesX1[i];
			ny1 = _bulletholesY1[i];
			
			// calculate another point along the same slope
			nx2 = Renderer.screensizeX-10 + Util.getRandom(20);
			ny2 = Renderer.screensizeY-10 + Util.getRandom(20);
			offsetX = nx2-nx1;
			offsetY = ny2-ny1;
			// The end point is pulled back from the anchor by 40 percent less a random amount of
			// the hole-to-anchor distance. With hole (100,100), anchor (800,480) and random values
			// of 10, the factor is 0.30 and the end is (590,366); the start, 0.30 of the way from
			// the hole, is (310,214).
			percentMax = (40-Util.getRandom(20))/100f;
			
			// calculate end point
			x2 = nx2 - (percentMax*offsetX);
			y2 = ny2 - (percentMax*offsetY);
			
			// calculate start point
			percentMax = (20+Util.getRandom(20))/100f;
			x1 = nx1 + (percentMax*offsetX);
			y1 = ny1 + (percentMax*offsetY);

			//////////////////////////////////////////////////////////////////////////
			
			renderer.alpha = .75f;
			renderer.color = AgentConstants.colorYellow;
			// Only the start point has the level offset subtracted; the end point stays in screen
			// coordinates.
			renderer.drawLine(x1-player.level.levelOffsetX, y1-player.level.levelOffsetY, x2, y2);
			
			// The slot is freed right after drawing, so each hit shows for one frame only.
			_bulletholesX1[i] = -1;
			_bulletholesY1[i] = -1;
		}
		for (int i=0,c=_bulletholesX2.length; i<c; i++) {
			// no "bullet hole" here
			if (_bulletholesX2[i] == -1) {
				continue;
			}
			
			nx1 = _bulletholesX2[i];
			ny1 = _bulletholesY2[i];
			
			// calculate another point along the same slope
			nx2 = -10 + Util.getRandom(20);
			ny2 = Renderer.screensizeY-10 + Util.getRandom(20);
			offsetX = nx2-nx1;
			offsetY = ny2-ny1;
			percentMax = (40-Util.getRandom(20))/100f;
			
			// calculate end point
			x2 = nx2 - (percentMax*offsetX);
			y2 = ny2 - (percentMax*offsetY);
			
			// calculate start point
			percentMax = (20+Util.getRandom(20))/100f;
			x1 = nx1 + (percentMax*offsetX);
			y1 = ny1 + (percentMax*offsetY);

			//////////////////////////////////////////////////////////////////////////
			
			renderer.alpha = .75f;
			renderer.color = AgentConstants.colorYellow;
			// Unlike table 1, both points here are used without the level offset.
			renderer.drawLine(x1, y1, x2, y2);
			
			_bulletholesX2[i] = -1;
			_bulletholesY2[i] = -1;
		}
	}

}
