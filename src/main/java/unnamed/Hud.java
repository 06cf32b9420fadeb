/*
 * Draws a timed message panel: once setCountdown gives it a frame count, each draw call paints a
 * gray box over the middle 60% of the screen with four sprite images in a row and up to four text
 * lines, and counts down by one until zero hides it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class Hud { private String[] lines;
  private int left;
  private int top;
  private int right;
  private Game game;
  private int bottom;
  private int countdown;

  private Hud(Game game) {
    this.countdown = 0;
    this.game=game;
    this.lines=new String[4];
    this.lines[0]="";
    this.lines[1]="";
    this.lines[2]="";
    this.lines[3]="";
    // Box bounds are fixed at construction: a 400-wide game gives left 80 and right 320.
    this.left =(int)(game.width * 0.2);
    this.top =(int)(game.height * 0.2);
    this.right =(int)(game.width * 0.8);
    this.bottom =(int)(game.height * 0.8);
    Typeface normal = Typeface.create("roboto", Typeface.NORMAL);
    whitePaint = makePaint(0xff, 0xff, 0xff, Typeface.create("roboto", Typeface.BOLD), game.percentHeight(5));
    blackPaint = makePaint(0, 0, 0, normal, game.percentHeight(5));
    makePaint(0xff, 0, 0, normal, game.percentHeight(5));
    greenPaint = makePaint(178, 205, 57, normal, game.percentHeight(5));
    grayPaint = makePaint(0xf5, 0xf5, 0xf5, normal, game.percentHeight(5));
    makePaint(0x80, 0x82, 0x85, normal, game.percentHeight(5));
  }

  /**
   * Shared across instances; each construction replaces them.
   */
  private static Paint whitePaint;
  private static Paint blackPaint;
  private static Paint greenPaint;
  private static Paint grayPaint;
  private static Paint redPaint;
  private static Paint dimPaint;

  private static Paint makePaint(int r, int g, int b, Typeface font, int textSize) {
    Paint p = new Paint();
    p.setARGB(0xff, r, g, b);
    p.setTypeface(font);
    p.setTextSize(textSize);
    return p;
  }

  private void setCountdown(int frames) {this.countdown =frames;}

  final void draw(Canvas canvas) {
    // Nothing is drawn while countdown is zero or negative.
    if (this.countdown >0) {
      canvas.drawRect(this.left,this.top,this.right,this.bottom,grayPaint);
      for (int ent=0;ent<4;ent++) {
        // Sprites at getRabbit indices 9, 27, 45 and 63, one per step of 18, placed 12% of the
        // width apart.
        canvas.drawBitmap(game.levelView.getRabbit((ent*18)+9).bitmap,this.left+(game.percentWidth(5))+(game.percentWidth(12)*ent),this.top +game.percentHeight(5),null);
      }
      for (int ent=0; ent<this.lines.length; ent++) {
        canvas.drawText(this.lines[ent],this.left+(game.percentWidth(10)),this.top +game.percentHeight(20)+(game.percentHeight(7)*ent), blackPaint);
      }
      this.countdown =this.countdown -1;
    }
  }
}
