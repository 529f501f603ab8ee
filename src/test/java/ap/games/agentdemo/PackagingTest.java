package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;

/**
 * The packaged resources and manifest: ids in R.java resolve to res/, and the launcher is the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PackagingTest
{
	@Test
	public void resourcesResolveThroughRJavaAndTheLauncherIsTheMainMenu()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Agent Demo", context.getString(R.string.app_name_demo));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage("ap.games.agentdemo");
		assertEquals(Menu_EpisodeSelect.class.getName(), launch.getComponent().getClassName());
	}
}
