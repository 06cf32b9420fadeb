/*
 * Draws a field of 100 drifting white points on black, one frame per drawFrame call, moving each
 * point after it is painted.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class PointDriftRenderer {

	private int flakeCount;
	private boolean falling;
	private int[] flakes;
	private Paint paint;
	private int floor;

	private PointDriftRenderer(int width, int height) {
		falling = true;
		flakeCount = 100;
		floor = height;
		falling = randomScaled(10) > 4;
		paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		// The stroke widens with the view: a width of 1080 gives 1080 / 500 + 1 = 3 pixels.
		paint.setStrokeWidth(width / 500 + 1);
		flakes = new int[flakeCount * 3];
		for (int i = 0; i < flakeCount; i++) {
			flakes[3 * i] = randomScaled(width);
			flakes[3 * i + 1] = randomScaled(height);
			flakes[3 * i + 2] = randomScaled(4) + 2;
		}
	}

	private static int randomScaled(int scale) {
		return (int) (Math.random() * 1000 * scale / 1000);
	}

	public final void drawFrame(Canvas canvas) {
		canvas.drawARGB(255, 0, 0, 0);
		for (int i = 0; i < flakeCount; i++) {
			canvas.drawPoint(flakes[3 * i], flakes[3 * i + 1], paint);
			if (falling) {
				// With falling set, y shrinks each frame and a point reaching 0 or less restarts
				// at floor; otherwise y grows, and a point past floor restarts at 0.
				flakes[3 * i + 1] -= flakes[3 * i + 2];
				if (flakes[3 * i + 1] <= 0) {
					flakes[3 * i + 1] = floor;
				}
			} else {
				flakes[3 * i + 1] += flakes[3 * i + 2];
				if (flakes[3 * i + 1] > floor) {
					flakes[3 * i + 1] = 0;
				}
			}
		}
	}
}
