/*
 * Keeps 100 points as (x, y, speed) triples and moves each one by its speed per drawFlakes call
 * over a black fill. A point that passes 0 or floor wraps to the other end, so the field cycles
 * without end.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class SnowfallView {
	
	private int[] flakes;
	private int flakeCount, floor, height;
	private Paint paint, fillPaint;

	private boolean falling;
	
	/**
	 * Truncates Math.random() times arg toward zero, giving 0 to arg-1 for positive arg.
	 */
	private static int randomBelow(int arg) {
		
		return (int)(Math.random()*1000.0*arg/1000.0);
		
	}

	public SnowfallView() {
	}
	
	private SnowfallView(int w, int floor) {
		
		super();

		falling = true;
		flakeCount = 100;

		this.floor = floor;
		
		// The direction is a coin flip: values 5 to 9 make falling true, which moves points toward
		// y 0.
		falling = randomBelow(10) > 4;
		
		paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(w/500 + 1);
		
		flakes = new int[flakeCount*3];
		
		for(int i=0; i<flakeCount; i++) {
			
			flakes[i*3] = randomBelow(w);
			flakes[i*3 + 1] = randomBelow(floor);
			// Speeds range from 2 to 5 pixels per step.
			flakes[i*3 + 2] = randomBelow(4) + 2;
		}

	}
	
	private void drawFlakes(Canvas canvas) {
		
		canvas.drawARGB(255, 0, 0, 0);

		for(int i=0; i<flakeCount; i++) {
			
			canvas.drawPoint(flakes[i*3], flakes[i*3 + 1], paint);

			if(falling) {

				flakes[i*3 + 1] -= flakes[i*3 + 2];
				// A point reaching 0 restarts at floor, so the stream never runs dry.
				if(flakes[i*3 + 1] <= 0) {

					flakes[i*3 + 1] = floor;
				}

			} else {

				flakes[i*3 + 1] += flakes[i*3 + 2];
				if(flakes[i*3 + 1] > floor) {

					flakes[i*3 + 1] = 0;
				}
			}
		}	
	}
}
