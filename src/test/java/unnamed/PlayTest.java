/*
 * Drives the game through its menu, chooser and levels and checks walking, jumping, landing,
 * water, springs, stomps, option icons and the score digits. Some tests work the running app with
 * taps and held fingers from Host; others stop the render thread with ticking and call Game.tick
 * themselves, so every step is exact. Positions are read and written in 16.16 fixed point:
 * shifting right by 16 gives pixels, and by 20 gives 16-pixel tile coordinates. The helpers share
 * the one app that Host starts, and menu starts it only when no controller exists yet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.lang.reflect.Field;

import org.junit.Test;

public class PlayTest extends Host {

	/**
	 * The x positions of the left, jump and right touch controls, and the y of the bottom row
	 * where those controls and the option icons are touched.
	 */
	static final float LEFT = 512, JUMP = 626, RIGHT = 740, ICONS = 430;

	/** From the title into the menu; starts the app unless a test started it already. */
	static Game menu() {
		if (controller == null) start();
		// A tap in the middle of the 800x480 screen leaves the title, and state 0 is the menu the
		// tests expect to reach.
		tap(400, 240);
		assertTrue(reach(0));
		return game();
	}

	static Game play() {
		final Game g = menu();
		// Holding right for 200 frames walks the bunny off the menu into the chooser. The tap at
		// (450, 380) then starts the level shown there.
		hold(200, RIGHT, ICONS);
		assertTrue(reach(g.chooserState));
		frames(3);
		tap(450, 380);
		assertTrue(reach(g.playState));
		return g;
	}

	/** The render thread stopped: the test ticks the game itself, in the given level. */
	static Game ticking(String level) {
		// With the thread stopped, nothing moves between ticks except what the test drives.
		// levelName is set before the states are entered, so entering playState sees it.
		start();
		final Game g = game();
		controller.get().gameView.stopThread();
		g.levelName = level;
		g.state = 0;
		g.enterState(false);
		g.state = g.playState;
		g.enterState(false);
		return g;
	}

	static void put(Player p, int x, int y) {
		// Whole pixels go into the integer part of the 16.16 value, e.g. 100 becomes 6553600.
		// Speeds are zeroed so the bunny starts from rest.
		p.x = x << 16;
		p.y = y << 16;
		p.vx = p.vy = 0;
	}

	/** The highest a bunny gets (the least y) over n ticks. */
	static int highest(Game g, Player p, int n) {
		// The starting y counts too. Since y grows downward, the minimum over the ticks is the
		// peak of a jump.
		int top = p.y >> 16;
		for (int i = 0; i < n; i++) {
			g.tick();
			top = Math.min(top, p.y >> 16);
		}
		return top;
	}

	static void tick(Game g, int n) {
		for (int i = 0; i < n; i++) g.tick();
	}

	@Test
	public void inTheMenuYourBunnyWalksJumpsAndWalksOutToTheChooser() {
		final Game g = menu();
		final Player me = g.getPlayer(0);
		final int x = me.x, y = me.y;
		hold(10, RIGHT, ICONS);
		assertTrue(me.x > x);
		// Direction 0 is facing right and 1 is facing left, as the holds that follow show.
		assertEquals(0, me.direction);
		hold(4, JUMP, ICONS, LEFT, ICONS);
		assertTrue(me.y < y);
		assertEquals(1, me.direction);
		assertTrue(StartTest.played("jump.wav"));
		hold(200, RIGHT, ICONS);
		assertTrue(reach(g.chooserState));
	}

	@Test
	public void aLevelIsPlayedOnItsTilesWithFlyersAndTotals() throws Exception {
		final Game g = play();
		assertEquals("aa", g.levelName);
		final Player me = g.getPlayer(0);
		// Waits at least 60 frames and then until the bunny stops falling, giving up after 300.
		for (int i = 0; i < 300 && (me.vy != 0 || i < 60); i++) frames(1);
		final int x = me.x >> 16, y = me.y >> 16;
		assertEquals(0, me.vy);
		// The tile column under the bunny's centre and the row just below its feet, e.g. a bunny
		// at (100, 160) gives column 6, row 11.
		assertTrue(g.getTile((x + 8) >> 4, (y + 16) >> 4) != 0);
		int flyers = 0;
		// All 200 sprite slots are scanned; flying bunnies use images 20 to 25 and carrots 26 to
		// 31, and level aa must have four in all.
		for (int i = 0; i < 200; i++) {
			final Sprite s = g.spriteManager.getSprite(i);
			if (s.active && s.type == g.spriteManager.bunnyType) {
				assertTrue(s.image + "", s.image >= 20 && s.image <= 25);
				flyers++;
			}
			if (s.active && s.type == g.spriteManager.carrotType) {
				assertTrue(s.image + "", s.image >= 26 && s.image <= 31);
				flyers++;
			}
		}
		assertEquals(4, flyers);
	}

	@Test
	public void theBarsEndTheRoundWithTheScoresAndATapReturnsToTheMenu() {
		final Game g = play();
		frames(20);
		// A tap near the top-left corner ends the round and shows the scores; a tap in the centre
		// then returns to state 0.
		tap(30, 30);
		assertTrue(reach(g.levelState));
		frames(30);
		tap(400, 240);
		assertTrue(reach(0));
	}

	@Test
	public void anOptionIconFlipsItsSettingAndTurnsGrey() {
		final Game g = menu();
		frames(30);
		// A pixel inside the first option icon. After the tap its colour must change and turn
		// grey, meaning red and blue are within 8 of each other.
		final int before = screen.getPixel(20, 440);
		tap(60, ICONS);
		frames(3);
		assertEquals(1, g.firstSetting);
		final int after = screen.getPixel(20, 440);
		assertNotEquals(before, after);
		assertEquals(Color.red(after), Color.blue(after), 8);
		tap(170, ICONS);
		tap(280, ICONS);
		assertEquals(1, g.secondSetting);
		assertEquals(1, g.thirdSetting);
		tap(60, ICONS);
		assertEquals(0, g.firstSetting);
	}

	@Test
	public void bunniesLandOnTilesAndStopAtWallsAndEdges() {
		final Game g = ticking("aa");
		final Player me = g.getPlayer(0);
		put(me, 100, 60);
		tick(g, 60);
		// Dropped at x 100 from y 60, the bunny comes to rest on the floor at y 160. Walking left
		// then stops at a wall at x 16.
		assertEquals(160, me.y >> 16);
		assertEquals(0, me.vy);
		me.left = true;
		tick(g, 60);
		assertEquals(16, me.x >> 16);
		me.left = false;
		put(me, 200, 160);
		me.jump = true;
		// A jump from y 160 peaks 16 pixels higher, at 144.
		assertEquals(144, highest(g, me, 30));
		me.jump = false;
		// In state 0 the bunny walks left until it stops at the screen edge, x 0.
		g.state = 0;
		g.enterState(false);
		me.left = true;
		tick(g, 40);
		assertEquals(0, me.x >> 16);
	}

	@Test
	public void waterSplashesAndSlowsABunny() {
		final Game g = ticking("aa");
		final Player me = g.getPlayer(0);
		put(me, 160, 150);
		int inWater = 0;
		for (int i = 0; i < 60; i++) {
			// Column 10 is x 160 >> 4, and the row is taken at the bunny's centre, 8 pixels below
			// its top. Wetness is read before the tick, so the speed cap is checked on the tick
			// that starts in water.
			final boolean wet = g.getTile(10, ((me.y >> 16) + 8) >> 4) == Game.WATER;
			g.tick();
			if (wet) {
				inWater++;
				assertTrue(me.vy <= Game.WATER_SPEED);
			}
		}
		assertTrue(inWater > 0);
		assertEquals(176, me.y >> 16);
		assertTrue(StartTest.played("splash.wav"));
		assertEquals(1, count(g, g.spriteManager.splashType));
	}

	@Test
	public void aSpringThrowsABunnyHigh() {
		final Game g = ticking("greenHills");
		final Player me = g.getPlayer(0);
		put(me, 144, 140);
		final int top = highest(g, me, 40);
		// Dropped at y 140, the bunny must rise more than 120 pixels above 144, i.e. to a y below
		// 24.
		assertTrue(top + "", top < 144 - 120);
		assertTrue(StartTest.played("spring.wav"));
		assertTrue(count(g, g.spriteManager.springType) >= 1);
	}

	@Test
	public void aStompScoresForTheTopAndTheBottomBurstsAndComesBack() {
		final Game g = play();
		final Player me = g.getPlayer(0), other = g.getPlayer(1);
		// Our bunny starts 30 pixels above the other one, falls onto it, and the loop waits up to
		// 100 frames for the stomp to score.
		put(other, 100, 160);
		other.enabled = true;
		put(me, 100, 130);
		for (int i = 0; i < 100 && me.total == 0; i++) frames(1);
		frames(2);
		assertEquals(1, me.total);
		// scores[1] counts points won against bunny 1. The stomped bunny gains nothing, its tile
		// is empty, and a burst piece with image 77 appears.
		assertEquals(1, me.scores[1]);
		assertEquals(0, other.total);
		assertTrue(StartTest.played("death.wav"));
		assertEquals(0, g.getTile(other.x >> 20, other.y >> 20));
		boolean piece = false;
		for (int i = 0; i < 200; i++) {
			final Sprite s = g.spriteManager.getSprite(i);
			piece |= s.active && s.type == g.spriteManager.burstType && s.image == 77;
		}
		assertTrue(piece);
	}

	@Test
	public void eachBunnysTotalIsHandedOnAsTwoDigits() throws Exception {
		final Game g = ticking("aa");
		g.getPlayer(0).total = 37;
		g.getPlayer(2).enabled = true;
		g.getPlayer(2).total = 5;
		// Zeroing edgeCount leaves only what endFrame adds. The private edges array is read
		// through reflection.
		g.levelView.edgeCount = 0;
		g.endFrame();
		final Field f = LevelView.class.getDeclaredField("edges");
		f.setAccessible(true);
		final int[] edges = (int[]) f.get(g.levelView);
		assertEquals(4, g.levelView.edgeCount);
		// Each entry is x, y and a digit. Bunny 0's 37 gives 3 and 7 at y 20, and bunny 2's 5
		// gives 0 and 5 at y 52. Bunny 1 is not enabled and adds nothing, so there are 4 entries
		// and 12 ints.
		assertArrayEquals(new int[] {370, 20, 3, 380, 20, 7, 370, 52, 0, 380, 52, 5},
				java.util.Arrays.copyOf(edges, 12));
	}

	static int count(Game g, int type) {
		int n = 0;
		// Counts active sprites of one type over the same 200 slots the tests scan.
		for (int i = 0; i < 200; i++) {
			final Sprite s = g.spriteManager.getSprite(i);
			if (s.active && s.type == type) n++;
		}
		return n;
	}
}
