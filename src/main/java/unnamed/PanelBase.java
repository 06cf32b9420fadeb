/*
 * Draws a centred overlay panel for a game while a frame countdown is positive. The panel shows a
 * light background, a row of four rabbit bitmaps and four text lines. The Game-taking constructor
 * must run first: it sizes the panel from the game's screen size and builds the static paints that
 * draw uses. Each call to draw uses up one frame of the framesLeft count.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import net.methodyne.jnb.R;

public class PanelBase {

    /**
     * Shared by every panel; each construction with a Game replaces them with paints sized for
     * that game's height.
     */
    static Paint textPaint;
    static Paint accentPaint;
    static Paint backgroundPaint;
    static Paint titlePaint;
    private static Paint alertPaint;
    private static Paint sparePaint;
    private static int androidIconId = R.drawable.android;
    private static int android2IconId = R.drawable.android2;
    private static int androidOrigIconId = R.drawable.android_orig;
    private static int fontIconId = R.drawable.font;
    private static int launcherIconId = R.drawable.ic_launcher;
    private static int iconId = R.drawable.icon;
    private static int levelIconId = R.drawable.level;
    private static int levelMaskIconId = R.drawable.levelmask;
    private static int menuIconId = R.drawable.menu;
    private static int menuMaskIconId = R.drawable.menumask;
    private static int numbersIconId = R.drawable.numbers;
    private static int objectsIconId = R.drawable.objects;
    private static int rabbitIconId = R.drawable.rabbit;
    public Game game;
    public String[] messages;
    int left;
    int top;
    int right;
    int bottom;
    int framesLeft = 0;
    private int scratchX;
    private int scratchY;

    /**
     * Sets nothing, so game and messages stay null and the bounds stay zero.
     */
    public PanelBase() {
    }

    PanelBase(Game gc) {
        game = gc;
        // Filled with empty strings so that draw can render all four slots before any message is
        // set.
        messages = new String[4];
        messages[0] = "";
        messages[1] = "";
        messages[2] = "";
        messages[3] = "";

        // Panel covers the middle 60% of the screen
        left = (int) (game.width * 0.2);
        // For a 1000x500 screen this gives left 200, top 100, right 800 and bottom 400.
        top = (int) (game.height * 0.2);
        right = (int) (game.width * 0.8);
        bottom = (int) (game.height * 0.8);

        // Style 0 is Typeface.NORMAL and style 1 is Typeface.BOLD.
        android.graphics.Typeface font = android.graphics.Typeface.create("roboto", 0);
        android.graphics.Typeface fontBold = android.graphics.Typeface.create("roboto", 1);

        // Every paint gets a text size of game.percentHeight(5).
        titlePaint = createPaint(255, 255, 255, fontBold, (game.percentHeight(5)));
        textPaint = createPaint(0, 0, 0, font, (game.percentHeight(5)));
        createPaint(255, 0, 0, font, (game.percentHeight(5)));
        accentPaint = createPaint(178, 205, 57, font, (game.percentHeight(5)));
        backgroundPaint = createPaint(245, 245, 245, font, (game.percentHeight(5)));
        createPaint(128, 130, 133, font, (game.percentHeight(5)));
    }

    static Paint createPaint(int red, int green, int blue, android.graphics.Typeface font, int textSize) {
        Paint paint = new Paint();
        // Alpha 255 makes each paint fully opaque.
        paint.setARGB(255, red, green, blue);
        paint.setTypeface(font);
        paint.setTextSize(textSize);
        return paint;
    }

    private void setFramesLeft(int value) {
        framesLeft = value;
    }

    // Draws the panel while frames remain, counting one frame down per call
    void draw(Canvas canvas) {
        if (framesLeft > 0) {
            canvas.drawRect(left, top, right, bottom, backgroundPaint);

            for (int i = 0; i < 4; i++) {
                // Rabbit indices are 9, 27, 45 and 63, placed at 12% width steps.
                canvas.drawBitmap(game.levelView.getRabbit((i*18)+9).bitmap, left + (game.percentWidth(5)) + game.percentWidth(12) * i, top + (game.percentHeight(5)), null);
            }

            for (int i = 0; i < messages.length; i++) {
                canvas.drawText(messages[i], left + (game.percentWidth(10)),  top + (game.percentHeight(20)) + (game.percentHeight(7)) * i, textPaint);
            }

            // Decrementing after drawing means a count of N shows the panel for exactly N calls.
            framesLeft--;
        }
    }

}
