/*
 * Hosts the GameView, runs its render thread only while the activity is resumed, and turns touches
 * into changes on the shared Game. onTouchEvent reads gameView.game and picks one branch per
 * screen: an open dialog takes every touch first, then the title and level screens, help, the
 * chooser, and the menu or play scene with its bottom row of icons. No branch here sets g.state; a
 * screen change is asked for through nextState together with a fade. Purchase results coming back
 * to the activity go to Licence.handlePurchaseResult.
 */
package net.methodyne.jnb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import unnamed.Game;
import unnamed.GameView;
import unnamed.HelpScreen;
import unnamed.LevelChooser;
import unnamed.Licence;
import unnamed.PurchasePanel;

// The activity: shows the GameView, runs its render thread while resumed and takes the touches
public class Sview extends Activity {

	public GameView gameView;
	Licence licence;
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameView = new GameView(this, this);
		setContentView(gameView);
		licence = new Licence(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.startThread();
	}

	@Override
	protected void onPause() {
		// The thread is stopped before super.onPause, so it no longer draws by the time the
		// framework's pause work runs.
		gameView.stopThread();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Licence.handlePurchaseResult(requestCode, resultCode, data);
	}

	// scene coordinates: the game draws a 400x256 scene scaled to the screen
	private float sceneX(Game g, float x) {
		// Screen x to scene x: on an 800 px wide screen, x = 400 gives 400 * 400 / 800 = 200.
		return x * 400 / g.width;
	}

	private float sceneY(Game g, float y) {
		// On a 480 px tall screen, y = 430 gives 430 * 256 / 480 ≈ 229.3.
		return y * 256 / g.height;
	}

	// icons 0 to 6 stand side by side along the bottom, 57 scene pixels apart
	private int iconAt(Game g, float x, float y) {
		// Only scene rows from 200 down belong to the icon strip; anything above gives -1. Touch
		// (400, 430) on 800x480 gives scene (200, 229.3), and 200 / 57 = 3.5, so icon 3. The min
		// keeps the right edge (scene 400, 400 / 57 = 7) on icon 6.
		return sceneY(g, y) >= 200 ? Math.min(6, (int) (sceneX(g, x) / 57)) : -1;
	}

	private void fadeTo(Game g, int state) {
		g.nextState = state;
		g.levelView.randomizeFade();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		final Game g = gameView.game;
		final int action = e.getActionMasked();
		final int index = e.getActionIndex();
		// Coordinates come from the pointer this event is about, so a second finger going down or
		// up is read, not finger 0.
		final float x = e.getX(index), y = e.getY(index);
		final boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
		final boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP;
		// A tap is only the last finger lifting less than 2% of the width sideways from where the
		// first finger went down: on 800 px, under 16 px. Vertical travel is not checked.
		final boolean tap = action == MotionEvent.ACTION_UP && Math.abs(x - downX) < g.percentWidth(2);
		// downX is recorded after tap is computed, which is harmless because a DOWN is never a
		// tap.
		if (action == MotionEvent.ACTION_DOWN) downX = x;

		if (g.dialog.visible) {
			// While the dialog shows, only finger-down events reach it; nothing else on screen
			// reacts.
			if (down) g.dialog.handleTouch(x, y);
		} else if (g.state == g.titleState || g.state == g.levelState) {
			if (down) fadeTo(g, 0);
		} else if (g.state == g.helpState) {
			final HelpScreen h = g.helpScreen;
			if (action == MotionEvent.ACTION_DOWN) {
				// dragLock keeps the last finger x; -1 on release marks no finger down.
				h.dragLock = x;
				h.scrollVelocity = 0;
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Dragging left grows the offset: a finger going from 700 to 630 adds 70 and sets
				// the velocity to -70.
				h.scrollOffset += (int) (h.dragLock - x);
				h.scrollVelocity = x - h.dragLock;
				h.dragLock = x;
			} else if (up) {
				h.dragLock = -1;
				// The OK area: 10% to 30% of the width and the lowest 28% of the height, on
				// 800x480 x 80..240 and y ≥ 345.
				if (tap && x >= g.percentWidth(10) && x <= g.percentWidth(30) && y >= g.percentHeight(72)) {
					g.nextState = 0;
					h.pickFadeColor();
				}
			}
		} else if (g.state == g.chooserState) {
			final LevelChooser c = g.levelChooser;
			if (action == MotionEvent.ACTION_DOWN) {
				c.dragLockG = x;
				c.scrollVelocityG = 0;
			} else if (action == MotionEvent.ACTION_MOVE) {
				c.scrollOffsetG += (int) (c.dragLockG - x);
				c.scrollVelocityG = x - c.dragLockG;
				c.dragLockG = x;
			} else if (up) {
				c.dragLockG = -1;
				// Only a tap is hit-tested, so a drag that ends over a card picks nothing.
				final int level = tap ? c.hitTest((int) x, (int) y) : -1;
				// Levels 0 and 1 are always playable; higher levels need checkPremium.
				if (level >= 0 && (level < 2 || Licence.checkPremium())) {
					g.currentLevel = level;
					g.levelName = g.levelNames[level];
					g.nextState = g.playState;
					c.pickFadeColor();
				}
			}
		} else if (g.state == 0 || g.state == g.playState) {
			if (down) {
				final int icon = iconAt(g, x, y);
				// Icons 0 to 2 flip their setting between 0 and 1.
				if (icon == 0) g.firstSetting = 1 - g.firstSetting;
				if (icon == 1) g.secondSetting = 1 - g.secondSetting;
				if (icon == 2) g.thirdSetting = 1 - g.thirdSetting;
				if (icon == 3) {
					// Icon 3 switches the network off at once, but on only when checkPremium
					// passes, and then also builds a PurchasePanel with this activity and the
					// game.
					if (g.networkEnabled) {
						g.networkEnabled = false;
					} else if (Licence.checkPremium()) {
						g.networkEnabled = true;
						new PurchasePanel(this, g);
					}
				}
				final float sx = sceneX(g, x), sy = sceneY(g, y);
				// Menu only: the help spot at the top right, on 800x480 x 672..768 and y ≤ 105.
				if (g.state == 0 && x >= g.percentWidth(84) && x <= g.percentWidth(96) && y <= g.percentHeight(22)) {
					fadeTo(g, g.helpState);
				}
				// Play only: the top-left 30x30 scene pixels, about 60x56 screen pixels on
				// 800x480, lead to the level screen.
				if (g.state == g.playState && sx <= 30 && sy <= 30) {
					fadeTo(g, g.levelState);
				}
			}
			// the held controls: icons 4, 5, 6 are left, jump, right, several fingers at once
			boolean left = false, jump = false, right = false;
			// The held controls are rebuilt from every finger still down on each event, so lifting
			// one finger keeps the others' controls held.
			for (int p = 0; p < e.getPointerCount(); p++) {
				// An UP event still lists the lifted pointer, so it is skipped here.
				if (up && p == index) continue;
				final int icon = iconAt(g, e.getX(p), e.getY(p));
				left |= icon == 4;
				jump |= icon == 5;
				right |= icon == 6;
			}
			g.control(left, jump, right);
		}
		return true;
	}
}
