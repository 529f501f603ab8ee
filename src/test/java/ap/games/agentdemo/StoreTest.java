/*
 * Every test starts with the pistol owned and medalStatus 1 on map 1 of episode 1. It then opens
 * the store front or the pistol category through GameHost.open and drives rows and dialogs by
 * clicking. After each click, the main looper is idled so that posted work and dialogs run. Hooks
 * on Robolectric's ShadowMediaPlayer give every sound source a length and note each player
 * created, so the purchase sound is the last player in _players. Outcomes are read from views,
 * toasts and a GameProgress loaded fresh from the context, so a purchase is checked as saved and
 * not only as shown.
 */
package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ap.games.agentdemo.GameHost.open;
import static ap.games.agentdemo.GameHost.text;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ap.games.agent.AgentConstants;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;

/**
 * Job 10, the store: the front opens the categories of the weapons owned, and a category sells
 * the upgrades the medals have unlocked for the balance, or says why it can't.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoreTest
{
	/**
	 * The inventory id of the upgrade sold as "Hollow Points", used to check the saved inventory
	 * and the shared item's quantity.
	 */
	private static final int HOLLOW_POINTS = 89092;

	private Context _context;
	/** The media players the app made, in order. */
	private final List<MediaPlayer> _players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception
	{
		_context = RuntimeEnvironment.getApplication();
		// The audio manager is cleared before loading, and loadProgress sets it again, since the
		// very next step uses it.
		ExternalServices.audioManager = null;
		GameHost.loadProgress();
		// The device has the app's sound files, and its music volume is up.
		ExternalServices.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// Every media source reports a 1000 ms length and no preparation delay, so the app's
		// players prepare and can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each player is appended as it is created, so the list's last entry is the most recent
		// sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> _players.add(player));
		// Owning the pistol opens the pistol category, while the SMG category stays shut because
		// no SMG is owned.
		GameProgress.all.getInventory().addItem(InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_PISTOL));
		GameProgress.all.getEpisode1().getMap(1).medalStatus = 1;
	}

	@After
	public void tearDown()
	{
		// MusicPlayer keeps static state, which is cleared here so that no player or playing flag
		// carries into the next test.
		MusicPlayer.clear();
		MusicPlayer.keepPlaying = false;
	}

	private Menu_StoreCatergories pistolCategory()
	{
		// The key "catergory" is spelled as the screen reads it. Value 1 is the category the
		// front's pistol button sends, as the purchase test asserts.
		return open(Menu_StoreCatergories.class, new Intent(_context, Menu_StoreCatergories.class).putExtra("catergory", 1));
	}

	/** A row of the category's list, as the list draws it. */
	private static View row(Activity store, int position)
	{
		ListView list = (ListView) store.findViewById(R.id.InvItems);
		// Passing a null convertView makes the adapter build a new row from its current data, so a
		// row fetched after a purchase shows the new state.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row; gives the dialog it opened. */
	private static AlertDialog tap(View row)
	{
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The click's dialog shows only after the looper runs, so the latest dialog is read after
		// the idle.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theStoreSellsAnUnlockedUpgradeForTheBalance()
	{
		GameProgress.all.getEpisode1().getMap(2).medalStatus = 1;
		GameProgress.all.getEpisode1().getMap(3).medalStatus = 1;
		// A deposit of 1200 less the 1000 cost leaves the 200 checked after the purchase.
		GameProgress.all.depositBalance(1200);
		Menu_StoreFront front = open(Menu_StoreFront.class, null);
		assertEquals("Current Balance: 1,200", text(front, R.id.CategoryPlayerBalance));
		// No SMG is owned, so its category stays shut.
		front.findViewById(R.id.StoreCategorySMG).performClick();
		assertNull(shadowOf(front).getNextStartedActivity());
		front.findViewById(R.id.StoreCategoryPistol).performClick();
		Intent intent = shadowOf(front).getNextStartedActivity();
		assertEquals(Menu_StoreCatergories.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("catergory", 0));

		// Bronze on map 3 unlocks the hollow points; the light trigger needs silver on map 2.
		Menu_StoreCatergories store = open(Menu_StoreCatergories.class, intent);
		// There are two rows, the pistol itself and the hollow points. The light trigger is not
		// listed because map 2 has only medalStatus 1.
		assertEquals(2, ((ListView) store.findViewById(R.id.InvItems)).getAdapter().getCount());
		assertEquals("9mm Pistol", text(row(store, 0), R.id.InvItemName));
		View hollowPoints = row(store, 1);
		assertEquals("Cost: 1,000; Available: 1", text(hollowPoints, R.id.InvItemInfo));
		assertEquals(AgentConstants.colorGreen, ((TextView) hollowPoints.findViewById(R.id.InvItemInfo)).getCurrentTextColor());

		AlertDialog buy = tap(hollowPoints);
		assertEquals("Purchase Upgrade", shadowOf(buy).getTitle());
		assertEquals("Hollow Points for the 9mm Pistol", text(buy, R.id.BuyUpgradeName));
		assertEquals("1,000", text(buy, R.id.BuyUpgradeCost));
		// The positive button confirms the purchase, and the idle lets its posted work update the
		// balance, the row and the toast.
		buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Current Balance: 200", text(store, R.id.CategoryPlayerBalance));
		assertEquals("You own this upgrade. (Cost: 1,000)", text(row(store, 1), R.id.InvItemInfo));
		assertEquals("You purchased 'Hollow Points' for the '9mm Pistol'.", ShadowToast.getTextOfLatestToast());
		MediaPlayer cashRegister = _players.get(_players.size() - 1);
		assertTrue(cashRegister.isPlaying());
		assertEquals(0.6f, shadowOf(cashRegister).getLeftVolume(), 0.001f);
		// The purchase is saved.
		GameProgress saved = new GameProgress();
		saved.load(_context);
		assertEquals(200, saved.getPlayerAvailableBalance());
		assertTrue(saved.getInventory().hasItem(HOLLOW_POINTS));
		assertEquals(1, InventoryItem.getInventoryById(HOLLOW_POINTS).qty);
	}

	@Test
	public void theStoreSaysWhyAnItemCantBeBoughtFirstReasonFirst()
	{
		// No points; armor piercing rounds need the hollow points first.
		GameProgress.all.getEpisode1().getMap(3).medalStatus = 1;
		// Adding medalStatus 2 on map 4 brings in a third row. With no deposit the balance is 0,
		// so every row is unaffordable.
		GameProgress.all.getEpisode1().getMap(4).medalStatus = 2;
		Menu_StoreCatergories store = pistolCategory();
		assertEquals(AgentConstants.colorRed, ((TextView) row(store, 2).findViewById(R.id.InvItemInfo)).getCurrentTextColor());
		// The missing prerequisite is reported ahead of the lack of points for row 2. Row 1 has no
		// prerequisite, so its only reason is the points.
		assertEquals("You need to purchase 'Hollow Points for the 9mm Pistol' first.", reason(tap(row(store, 2))));
		assertEquals("You don't have enough points.", reason(tap(row(store, 1))));

		InventoryItem hollowPoints = InventoryItem.getInventoryById(HOLLOW_POINTS);
		GameProgress.all.getInventory().addItem(hollowPoints);
		// With hollow points owned at quantity 1, the reopened category shows row 1 in yellow with
		// the "already own" reason.
		hollowPoints.qty = 1;
		store = pistolCategory();
		assertEquals(AgentConstants.colorYellow, ((TextView) row(store, 1).findViewById(R.id.InvItemInfo)).getCurrentTextColor());
		assertEquals("You already own this upgrade.", reason(tap(row(store, 1))));
	}

	private static String reason(AlertDialog dialog)
	{
		// Every refusal dialog is titled "Hey!". Its reason is read from CantBuyReason.
		assertEquals("Hey!", shadowOf(dialog).getTitle());
		return text(dialog, R.id.CantBuyReason);
	}
}
