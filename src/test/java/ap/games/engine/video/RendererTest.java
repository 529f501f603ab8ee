/*
 * PenRecorder keeps SoftwareRenderer's paint setup but replaces the rect, text and bitmap hooks.
 * Each hook records the call and snapshots _paint's alpha, colour and text size as they stood when
 * it was reached. setUp builds fresh GameOptions and sets Renderer.globalAlpha back to 1 before
 * making the renderer, because both are static and the tests change them. Each test sets pen
 * fields, calls a public draw method and reads the snapshot.
 */
package ap.games.engine.video;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.SoftwareRenderer;
import ap.games.engine.Common;
import ap.games.engine.GameOptions;

/**
 * The drawing rules: the public draw calls set up the paint from the pen state and reach the
 * renderer's hooks. The hooks are recorded instead of drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest
{
	/** SoftwareRenderer's paint setup, with hooks that record the call and the paint. */
	static class PenRecorder extends SoftwareRenderer
	{
		final List<String> calls = new ArrayList<String>();
		int paintAlpha;
		int paintColor;
		float paintTextSize;
		
		PenRecorder() throws RendererException { super(null); }
		
		private void record(String call)
		{
			calls.add(call);
			paintAlpha = _paint.getAlpha();
			// Masking with 0xFFFFFF drops the alpha byte, so the colour is compared apart from
			// alpha. For example, 0xFF123456 gives 0x123456.
			paintColor = _paint.getColor() & 0xFFFFFF;
			paintTextSize = _paint.getTextSize();
		}
		@Override protected void mDrawRect(float l, float t, float r, float b) { record("rect " + l + " " + t + " " + r + " " + b); }
		@Override protected void mDrawText(String text, float x, float y) { record("text " + text + " " + x + " " + y); }
		@Override protected void mDrawBitmap(int id, Rect src, RectF dst, RendererOptions o) { record("bitmap " + id + (o == null ? "" : " with options")); }
	}
	
	private PenRecorder _renderer;
	
	@Before
	public void setUp() throws Exception
	{
		GameOptions.options = new GameOptions();
		// globalAlpha is static, so it is set back to 1 here in case an earlier test left it
		// changed.
		Renderer.globalAlpha = 1.0f;
		_renderer = new PenRecorder();
		_renderer.configureIterationConstants();
	}
	
	@Test
	public void alphaIsScaledByTheGlobalAlphaUnlessIgnored() throws Exception
	{
		_renderer.color = 0xFF123456;
		// With a global alpha of 0.5, the full alpha 255 becomes 127.5, which the paint holds as
		// 128.
		Renderer.globalAlpha = 0.5f;
		_renderer.drawRect(0, 0, 1, 1);
		assertEquals(128, _renderer.paintAlpha);
		assertEquals(0x123456, _renderer.paintColor);
		
		// When the global alpha is ignored, the pen's own alpha reaches the paint unscaled, giving
		// 255.
		_renderer.ignoreGlobalAlpha = true;
		_renderer.drawRect(0, 0, 1, 1);
		assertEquals(255, _renderer.paintAlpha);
		
		// A faded-out screen draws nothing, and an alpha of 255 saturates to opaque.
		_renderer.ignoreGlobalAlpha = false;
		// A global alpha of 0 scales any alpha to 0.
		Renderer.globalAlpha = 0;
		_renderer.drawRect(0, 0, 1, 1);
		assertEquals(0, _renderer.paintAlpha);
		Renderer.globalAlpha = 1.0f;
		_renderer.alpha = 255;
		_renderer.drawRect(0, 0, 1, 1);
		assertEquals(255, _renderer.paintAlpha);
	}
	
	@Test
	public void drawCallsReachTheHooksWithThePenState() throws Exception
	{
		_renderer.textSize = 20;
		_renderer.drawText("GO", 5, 6);
		assertEquals(20, _renderer.paintTextSize, 0);
		
		_renderer.drawRect(new RectF(1, 2, 3, 4));
		// Resource id 0 is no bitmap, so nothing reaches the hook.
		_renderer.drawBitmap(0, new Rect(), new RectF());
		_renderer.drawBitmap(7, new Rect(), new RectF());
		_renderer.drawBitmap(7, new Rect(), new RectF(), new RendererOptions());
		// The hooks record the calls in order. The call with resource id 0 is absent, and only the
		// call that passed RendererOptions is marked "with options".
		assertEquals(Arrays.asList("text GO 5.0 6.0", "rect 1.0 2.0 3.0 4.0", "bitmap 7", "bitmap 7 with options"), _renderer.calls);
	}
	
	@Test
	public void pixelsScaleToTheNearestWholeUnit()
	{
		// At density 2, 300 pixels give 150 units and 301 give 150.5, which rounds to 151.
		Renderer.androidDensity = 2.0f;
		assertEquals(150, Common.scaleFromPixel(300), 0);
		assertEquals(151, Common.scaleFromPixel(301), 0);
		// androidDensity is static, so it is set back to 1 for later tests.
		Renderer.androidDensity = 1.0f;
	}
}
