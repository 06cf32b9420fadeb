/*
 * Holds one sprite cut from a sheet: its source rectangle, anchor offset and scaled bitmap, filled
 * in by LevelView.loadSprites.
 */
package unnamed;

import android.graphics.Bitmap;

import net.methodyne.jnb.R;

public final class Piece {

	private LevelView owner;

	int left, top, height, width;
	int offsetX, offsetY;
	Bitmap bitmap;

	private static int 
		levelResId = R.raw.level,
		menuResId = R.raw.menu,
		rittResId = R.raw.ritt,
		scoresResId = R.raw.scores;

	public Piece() {
	}

	private Piece(byte b) {
	}
}
