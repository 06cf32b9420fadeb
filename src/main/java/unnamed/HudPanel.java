/*
 * Renders a heads-up overlay on a Canvas for a limited number of frames: a filled rectangle over
 * the centre 60% of the game area, a row of four rabbit frames and four text lines. After the
 * constructor sets the bounds and paints, setFrames sets the frame budget, and draw paints the
 * panel and spends one frame on each call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import net.methodyne.jnb.R;

public final class HudPanel {

	private static int buttonId = R.id.button;
	private static int scrollViewId = R.id.sv;
	private static int textId = R.id.text;

	/**
	 * Class-wide paints that each new panel rebuilds with text size percentHeight(5); draw uses
	 * backgroundPaint and textPaint.
	 */
	private static Paint titlePaint;
	private static Paint textPaint;
	private static Paint valuePaint;
	private static Paint accentPaint;
	private static Paint backgroundPaint;
	private static Paint borderPaint;

	private Game game;
	private String[] messages;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int framesLeft;

	public HudPanel() {
		super();
	}

	/**
	 * The Game's width and height must already be set, because the panel bounds are cut from them
	 * here.
	 */
	private HudPanel(Game game) {
		
		super();

		framesLeft = 0;

		// Remember the parent game
		this.game = game;

		// Create the content lines
		this.messages = new String[4];
		// The lines start empty, so they draw as nothing until they are replaced.
		this.messages[0] = "";
		this.messages[1] = "";
		this.messages[2] = "";
		this.messages[3] = "";

		// Position the panel
		left = (int) (game.width * 0.2);
		top = (int) (game.height * 0.2);
		right = (int) (game.width * 0.8);
		bottom = (int) (game.height * 0.8);

		// Create the paints
		Typeface tf = Typeface.create("roboto", Typeface.NORMAL);
		titlePaint = createPaint(255, 255, 255, Typeface.create("roboto", Typeface.BOLD), game.percentHeight(5));
		textPaint = createPaint(0, 0, 0, tf, game.percentHeight(5));
		valuePaint = createPaint(255, 0, 0, tf, game.percentHeight(5));
		accentPaint = createPaint(178, 205, 57, tf, game.percentHeight(5));
		backgroundPaint = createPaint(245, 245, 245, tf, game.percentHeight(5));
		borderPaint = createPaint(128, 130, 133, tf, game.percentHeight(5));
	}

	private static Paint createPaint(int r, int g, int b, Typeface tf, int size) {
		Paint p = new Paint();
		p.setARGB(255, r, g, b);
		p.setTypeface(tf);
		p.setTextSize(size);
		return p;
	}

	private void setFrames(int frame) {
		framesLeft = frame;
	}

	private void draw(Canvas canvas) {
		if (framesLeft > 0) {
			// Blank the background
			canvas.drawRect(left, top, right, bottom, backgroundPaint);
			// Draw each frame, at an offset relative the x offset and the label index
			for (int i = 0; i < 4; i++) {
				// The index i * 18 + 9 picks rabbits 9, 27, 45 and 63, each drawn percentHeight(5)
				// below the top edge.
				canvas.drawBitmap(game.levelView.getRabbit(i * 18 + 9).bitmap, left + game.percentWidth(5) + game.percentWidth(12) * i, top + game.percentHeight(5), null);
			}
			// Draw the text lines
			for (int i = 0; i < messages.length; i++) {
				// Each baseline is percentHeight(7) below the previous one, starting
				// percentHeight(20) under the top.
				canvas.drawText(messages[i], left + game.percentWidth(10), top + game.percentHeight(20) + game.percentHeight(7) * i, textPaint);
			}
			framesLeft -= 1;
		}
	}

}
