/*
 * Tests of the help screen and the level chooser on the 800x480 Host, driven by real touches. help
 * and chooser start from PlayTest.menu and wait until their screen is reached. scrollToEnd,
 * tapPlayIcon and goldPixels then scroll, press cards and count badge-coloured pixels in the last
 * drawn frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

public class ChooserTest extends Host {

	static Game help() {
		final Game g = PlayTest.menu();
		// (720, 60) lies in the menu's help spot.
		tap(720, 60);
		assertTrue(reach(g.helpState));
		return g;
	}

	static Game chooser() {
		final Game g = PlayTest.menu();
		hold(200, PlayTest.RIGHT, PlayTest.ICONS);
		assertTrue(reach(g.chooserState));
		return g;
	}

	/** Drags left until the scroll stops at its end. */
	static void scrollToEnd() {
		for (int i = 0; i < 4; i++) {
			drag(700, 240, 100, 240);
			frames(90);
		}
	}

	static void tapPlayIcon(LevelChooser c, int level) {
		for (int[] box : c.hitBoxes) {
			// A row is read as {level, left, right, top, bottom}; the tap goes to the box's
			// centre.
			if (box[0] == level) tap((box[1] + box[2]) / 2, (box[3] + box[4]) / 2);
		}
	}

	static int goldPixels() {
		int n = 0;
		// Holds lock so the render thread cannot post a new frame while counting; only every
		// second row and column is sampled.
		synchronized (lock) {
			for (int x = 0; x < screen.getWidth(); x += 2) {
				for (int y = 0; y < screen.getHeight(); y += 2) {
					final int p = screen.getPixel(x, y);
					if (Color.red(p) > 200 && Color.green(p) > 170 && Color.green(p) < 210 && Color.blue(p) < 40) n++;
				}
			}
		}
		return n;
	}

	@Test
	public void helpPagesScrollToTheLastAndOkReturnsToTheMenu() {
		final Game g = help();
		final HelpScreen h = g.helpScreen;
		scrollToEnd();
		assertEquals(h.pageCount - 3, h.firstIndex);
		assertEquals(h.scrollRange - h.cellSize, h.scrollOffset);
		assertEquals(3, h.pageBitmaps.size());
		// (160, 430) lies inside the OK area.
		tap(160, 430);
		assertTrue(reach(0));
	}

	@Test
	public void aDragThatEndsOnOkIsNoTapAndTheScrollStopsAtItsStart() {
		final Game g = help();
		drag(100, 240, 700, 240);
		frames(60);
		assertEquals(0, g.helpScreen.scrollOffset);
		// It ends on OK but travels 440 px, so it is no tap and the screen stays.
		drag(600, 430, 160, 430);
		frames(60);
		assertEquals(g.helpState, g.state);
	}

	@Test
	public void aFreeCardsPlayIconStartsItsLevel() {
		final Game g = chooser();
		final LevelChooser c = g.levelChooser;
		drag(600, 240, 500, 240);
		frames(60);
		assertTrue(c.scrollOffsetG > 50);
		tapPlayIcon(c, 1);
		assertTrue(reach(g.playState));
		assertEquals(1, g.currentLevel);
		assertEquals("greenHills", g.levelName);
	}

	@Test
	public void paidCardsCarryTheBadgeAndAreRefusedWithoutTheFullVersion() {
		final Game g = chooser();
		final LevelChooser c = g.levelChooser;
		frames(3);
		assertEquals(0, goldPixels());
		scrollToEnd();
		assertEquals(c.scrollRangeG - c.boxWidth, c.scrollOffsetG);
		assertEquals(1, c.firstLevel);
		assertTrue(goldPixels() > 100);
		// Level 3 needs the full version, which the default store here does not report.
		tapPlayIcon(c, 3);
		frames(40);
		assertEquals(g.chooserState, g.state);
		assertEquals(0, g.currentLevel);
	}
}
