package ap.games.agentdemo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: launches the manifest's launcher activity in Robolectric as Android would, runs the
 * progress loader it starts, returns to the main menu, then saves the screen as target/start.png
 * and prints the texts on it. Run it with the README's start command. It plays the host's part
 * only: starting the activities Android would start, running the main looper, and drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start
{
	@Test
	public void start() throws Exception
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ap.games.agentdemo");
		ActivityController<Activity> menu = Robolectric.buildActivity(launcherClass(launch), launch).setup();

		// The launcher starts the progress loader over itself; Android would show it and stop the menu.
		Intent started = shadowOf(menu.get()).getNextStartedActivity();
		menu.pause().stop();
		ActivityController<Menu_LoadGameProgress> loader = Robolectric.buildActivity(Menu_LoadGameProgress.class, started).setup();
		long until = System.currentTimeMillis() + 30000;
		while (!loader.get().isFinishing() && System.currentTimeMillis() < until)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		loader.pause().stop().destroy();
		menu.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap screen = draw(menu.get().getWindow().getDecorView(), ShadowDialog.getLatestDialog());
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + menu.get().getClass().getSimpleName() + ", saved to " + png.getPath());
		printTexts(menu.get().getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> launcherClass(Intent launch) throws ClassNotFoundException
	{
		return (Class<Activity>) Class.forName(launch.getComponent().getClassName());
	}

	/** Draws the screen, with the showing dialog centred over it as a device shows it. */
	private static Bitmap draw(View screen, Dialog dialog)
	{
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null && dialog.isShowing())
		{
			View view = dialog.getWindow().getDecorView();
			view.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() * 3 / 4, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			canvas.drawARGB(128, 0, 0, 0);
			canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
		}
		return bitmap;
	}

	private static void printTexts(View view)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
