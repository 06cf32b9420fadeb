/*
 * Plays a second device against the game's network mode, using MulticastClient on the group and
 * control addresses written to the game's shared preferences. joined opens the menu with a store
 * that reports the full version, turns the network on, announces peers and steps the clock past
 * the lookup deadline, then checks that the game took slot 1. send builds the peer's control
 * frames and fromGame reads back the game's newest frame, skipping the peer's own. The tests cover
 * seeing each other, following player 0's level, port overflow, ignored frames, shared options and
 * the network refusing to start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Another device on the Wi-Fi, played by the test with the game's own MulticastClient and frames. */
public class MultiplayerTest extends Host {

	static final String GROUP = "239.255.27.37", CONTROL = "239.255.27.38";
	/**
	 * Value the peer puts in its frames; fromGame uses it to drop them.
	 */
	static final int PEER = 77;

	/** A store where the full version is owned. Lives among the tests alone. */
	static class OwnedBillingService extends UnpaidBillingService {
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			final Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
			// Lists the full-version item as bought.
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("premiumupgrade")));
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{}")));
			return b;
		}
	}

	MulticastClient group, control;

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Menu with the network on while the peers announce {control port, slot}, the clock standing still until
	 * the lookup's deadline and one past it: the game takes slot 1 on controlPort.
	 */
	Game joined(int controlPort, int[]... peers) {
		start(new OwnedBillingService());
		// commit writes synchronously, so the addresses are in place before the network icon is
		// tapped.
		controller.get().getSharedPreferences("net.methodyne.jnb.network", Context.MODE_PRIVATE).edit()
				.putString("groupAddress", GROUP).putString("controlAddress", CONTROL).commit();
		final Game g = PlayTest.menu();
		group = new MulticastClient(wifi(), GROUP, 1337, 20, MulticastClient.MAGIC_REQUEST);
		control = new MulticastClient(wifi(), CONTROL, controlPort, 72, MulticastClient.MAGIC_REPLY);
		controller.get().gameView.stopThread(); // only the render thread moves the clock
		// (400, ICONS) hits icon 3, the network toggle: scene x 200, 200 / 57 = 3.
		tap(400, PlayTest.ICONS);
		assertTrue(g.networkEnabled);
		idle(300);
		for (int[] peer : peers) announce(peer);
		// The clock moves 2000 ms and then 1 ms, with an announcement at each step, so one arrives
		// at the deadline and one just after it.
		for (int step : new int[] {2000, 1}) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(step));
			announce(peers[0]);
		}
		assertEquals(1, g.syncTask.myPlayerIndex);
		controller.get().gameView.startThread();
		return g;
	}

	void announce(int[] peer) {
		// An announcement is {control port, slot, PEER, PEER}.
		group.send(new int[] {peer[0], peer[1], PEER, PEER});
		idle(100);
	}

	Game joined() {
		return joined(1338, new int[] {1338, 0});
	}

	void send(int ip, int slot, int level, boolean right, int x, int y, int flags) {
		// Ints in order: ip twice, slot, level, right as 1 or 0 at index 6, x and y in 16.16 at 7
		// and 8, and flags last. In these tests level -1 leaves the screen as it is and 2 brings
		// the game into waterWorld.
		control.send(new int[] {ip, ip, slot, level, 0, 0, right ? 1 : 0, x << 16, y << 16, 0, 0, 3, 0, 0, 0, 0, flags});
	}

	/** The last frame the game sent, as the peer reads it. */
	ByteBuffer fromGame() {
		ByteBuffer last = null;
		for (int i = 0; i < 50; i++) {
			final ByteBuffer b = control.receive(20);
			// Frames whose second int is PEER are the peer's own; once a receive times out after a
			// frame was kept, that frame is returned.
			if (b != null && b.getInt(4) != PEER) last = ByteBuffer.wrap(b.array().clone());
			else if (b == null && last != null) return last;
		}
		return last;
	}

	@Test
	public void twoDevicesSeeEachOthersBunniesAndFollowPlayerZerosLevel() {
		final Game g = joined();
		assertTrue(g.getPlayer(1).enabled);
		send(PEER, 0, -1, true, 100, 100, 0);
		idle(100);
		final Player peer = g.getPlayer(0);
		assertTrue(peer.enabled);
		assertTrue(peer.right);
		assertTrue(peer.x > 100 << 16);

		final ByteBuffer before = fromGame();
		assertEquals(1, before.getInt(12));
		// Walks away from the nearer edge: left when the int at byte 32 is past 200 px in 16.16,
		// so the move is not stopped by the scene's edge.
		final boolean left = before.getInt(32) > 200 << 16;
		hold(20, left ? PlayTest.LEFT : PlayTest.RIGHT, PlayTest.ICONS);
		final int moved = fromGame().getInt(32) - before.getInt(32);
		assertTrue(left ? moved < 0 : moved > 0);

		send(PEER, 0, 2, false, 100, 100, 0);
		idle(200);
		assertEquals(g.playState, g.state);
		assertEquals("waterWorld", g.levelName);

		tap(400, PlayTest.ICONS);
		assertFalse(g.networkEnabled);
		idle(300);
		fromGame();
		// After the network is turned off and the queue drained once, nothing more may come.
		assertNull(fromGame());
		group.close();
		control.close();
		assertEquals(0, shadowOf(wifi()).getActiveLockCount());
	}

	@Test
	public void aFifthPlayerTakesTheNextControlPort() {
		// Four peers fill slots 0 to 3 on 1338, so the game moves to 1339, where slot 0 is taken
		// and it gets slot 1.
		final int[][] peers = {{1338, 0}, {1338, 1}, {1338, 2}, {1338, 3}, {1339, 0}};
		joined(1339, peers);
		assertEquals(1, fromGame().getInt(12));
	}

	@Test
	public void framesFromYourselfOrOutOfRangeAreIgnoredAndOptionsAreShared() throws Exception {
		final Game g = joined();
		// A frame with ip 0 and one with slot 7 must both be ignored.
		send(0, 2, -1, false, 100, 100, 0);
		send(PEER, 7, -1, false, 100, 100, 0);
		idle(200);
		assertFalse(g.getPlayer(2).enabled);
		Thread.sleep(3000);
		// Flags 5 = binary 101 set the first and third settings and clear the second.
		send(PEER, 0, -1, false, 100, 100, 5);
		idle(200);
		assertEquals(1, g.firstSetting);
		assertEquals(0, g.secondSetting);
		assertEquals(1, g.thirdSetting);
		Thread.sleep(3000);
		// (170, ICONS) is scene x 85, and 85 / 57 = 1, so icon 1 turns the second setting on; all
		// three on make 7.
		tap(170, PlayTest.ICONS);
		frames(5);
		assertEquals(7, fromGame().getInt(68));
	}

	@Test
	public void withWifiOffTheNetworkStaysOffAndSaysSo() {
		start(new OwnedBillingService());
		wifi().setWifiEnabled(false);
		final Game g = PlayTest.menu();
		tap(400, PlayTest.ICONS);
		assertFalse(g.networkEnabled);
		assertTrue(g.dialog.visible);
		assertEquals("No WLan enabled!", g.dialog.messages[0]);
	}

	@Test
	public void withoutTheFullVersionTheNetworkStaysOff() {
		final Game g = PlayTest.menu();
		tap(400, PlayTest.ICONS);
		assertFalse(g.networkEnabled);
		assertFalse(g.dialog.visible);
	}
}
