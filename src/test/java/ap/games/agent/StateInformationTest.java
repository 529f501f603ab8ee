package ap.games.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import android.content.res.XmlResourceParser;
import android.util.Xml;

/**
 * A sprite's state file: its states, each with its sound and frame settings and the states it
 * blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class StateInformationTest
{
	/** The state file's text, read as the resources read their XML. */
	private static XmlResourceParser parser(String text) throws Exception
	{
		final XmlPullParser xml = Xml.newPullParser();
		xml.setInput(new StringReader(text));
		return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
				new Class<?>[] { XmlResourceParser.class }, (proxy, method, args) -> method.getName().equals("close") ? null
						: XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(xml, args));
	}

	@Test
	public void everyStateIsReadWithItsSettingsEmptyOrNot() throws Exception
	{
		XmlResourceParser xml = parser("<state-information>"
				+ "<state id=\"arrive\"></state>"
				+ "<state id=\"idle\"><sound-settings></sound-settings><frame-settings></frame-settings>"
				+ "<blocked-states>arrive,leave</blocked-states><sound-settings><sound/></sound-settings></state>"
				+ "<state id=\"leave\"/>"
				+ "</state-information>");
		// The sprite's parser hands the states over on their opening tag.
		xml.next();
		StateInformation states = new StateInformation(null, null, xml, "sprite");

		assertEquals(3, states.size());
		assertEquals(StateInformation.STATE_LEAVE, states.getByIndex(2).state);
		StateInformation.State idle = states.get(StateInformation.STATE_IDLE);
		assertTrue(idle.isStateBlocked(StateInformation.STATE_ARRIVE));
		assertTrue(idle.isStateBlocked(StateInformation.STATE_LEAVE));
		// A sound without a source plays nothing, and the states still update and dispose.
		assertEquals(0, idle.soundSettings.size());
		states.updateStateInformation(20);
		states.dispose();
	}
}
