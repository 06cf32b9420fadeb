/*
 * Starts the app and checks the title screen, the fade into the menu, the dialog, sounds, music
 * and frame pacing. played, which PlayTest also uses, maps a sound name to its pool id through the
 * game's SoundManager. It then looks for that id among the ids AssetSoundPool recorded. Waits are
 * loops of single frames with upper bounds, so a missing event fails an assertion instead of
 * hanging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class StartTest extends Host {

	static int soundId(String name) {
		// soundIdByName holds each id as a String, which is parsed back to the int the pool
		// records.
		return Integer.parseInt((String) game().sounds.soundIdByName.get(name));
	}

	static boolean played(String name) {
		// The recorded list is read under its own lock, as every other use here does.
		synchronized (AssetSoundPool.played) {
			return AssetSoundPool.played.contains(soundId(name));
		}
	}

	@Test
	public void titleSnowsAndItsBunniesHopAndBurst() {
		start();
		final Game g = game();
		assertEquals(g.titleState, g.state);
		// A copy of the flakes, so later movement can be seen against it.
		final int[] flakes = g.snow.flakes.clone();
		boolean hopped = false;
		for (int i = 0; i < 2000 && !hopped; i++) {
			frames(1);
			hopped = g.getPlayer(0).enabled || g.getPlayer(1).enabled;
		}
		assertTrue(hopped);
		synchronized (AssetSoundPool.played) {
			// Clearing drops any death sound played before, so only a burst that happens after the
			// hop counts.
			AssetSoundPool.played.clear();
		}
		for (int i = 0; i < 2000 && !played("death.wav"); i++) frames(1);
		assertTrue(played("death.wav"));
		assertFalse(java.util.Arrays.equals(flakes, g.snow.flakes));
		assertTrue(PlayTest.count(g, g.spriteManager.burstType) > 0);
	}

	@Test
	public void aTapFadesFromTheTitleIntoTheMenu() {
		start();
		tap(400, 240);
		assertTrue(reach(0));
		assertTrue(game().getPlayer(0).enabled);
	}

	@Test
	public void aTapOnOkClosesTheDialog() {
		start();
		final ExitDialog d = game().dialog;
		d.messages[0] = "Hello";
		d.visible = true;
		// A tap away from OK leaves the dialog open and the title state unchanged.
		tap(100, 100);
		assertTrue(d.visible);
		assertEquals(game().titleState, game().state);
		tap(d.okButtonBounds.centerX(), d.okButtonBounds.centerY());
		assertFalse(d.visible);
	}

	@Test
	public void soundsLoadByNameAndEachScreenStartsItsMusic() {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer shadow is collected in creation order, so the first one holds the title
		// music and the last one, after the menu is reached, holds the menu music.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		start();
		final SoundManager s = game().sounds;
		for (String name : new String[] {"jump.wav", "spring.wav", "splash.wav", "death.wav", "fly.wav"}) {
			s.playSound(name);
			assertTrue(name, played(name));
		}
		assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), s.rittMusicUri), players.get(0).getDataSource());
		tap(400, 240);
		reach(0);
		frames(2);
		final ShadowMediaPlayer menu = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), s.menuMusicUri), menu.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, menu.getState());
	}

	@Test
	public void framesArePacedToTheGamesRate() {
		start();
		tap(400, 240);
		reach(0);
		frames(10);
		final long before = SystemClock.elapsedRealtime();
		frames(Game.fps * 3);
		final long took = SystemClock.elapsedRealtime() - before;
		// Allows one frame of slack, e.g. at 30 fps, 90 frames must take at least 3 * 1000 * 29 /
		// 30 = 2900 ms. The measured rate must also lie within 2 of the target.
		assertTrue(took + " ms", took >= 3 * 1000 * (Game.fps - 1) / Game.fps);
		assertTrue(game().fpsCounter.fps + " fps", Math.abs(game().fpsCounter.fps - Game.fps) <= 2);
		assertFalse(FpsCounter.devMode);
	}
}
