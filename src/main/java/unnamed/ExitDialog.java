/*
 * Shows a message box over the game and hides it when its OK area is touched. The constructor
 * fixes the box and button rectangles as screen percentages. draw paints only while visible is
 * set, and handleTouch clears visible and ends the process if the game's exitOnOk flag is set.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class ExitDialog
  extends PanelBase
{

  private RectF   dialogBounds;

  public RectF   okButtonBounds;

  public boolean visible         = false;

    ExitDialog(Game g)
    {
        super(g);
        left= g.percentWidth(10);
        right= g.percentWidth(90);
        top= g.percentHeight(20);
        bottom= g.percentHeight(80);
        dialogBounds= new RectF(left,top,right,bottom);
        // The button lies inside the dialog, spanning 65–85% of the width and 65–75% of the
        // height.
        okButtonBounds= new RectF(g.percentWidth(65),g.percentHeight(65),g.percentWidth(85),g.percentHeight(75));

    }

    @SuppressWarnings("unused")
    private void show()
    {
        visible= true;
    }

    public void handleTouch(float x,float y)
    {
        if (visible)
            if (okButtonBounds.contains(x,y))
            {
                visible= false;
                // Touches outside the button, or any touch while hidden, change nothing.
                if (game.exitOnOk) System.exit(0);
            }
    }

    @Override
    final void draw(Canvas c)
    {
        if (visible)
        {
            c.drawRoundRect(dialogBounds,game.percentWidth(1),game.percentWidth(1),backgroundPaint);
            for (int i= 0;i<4;i++)
                c.drawBitmap(game.levelView.getRabbit(i*18+9).bitmap,left+game.percentWidth(5)+game.percentWidth(12)*i,top+game.percentHeight(5),null);
            for (int i= 0;i<messages.length;i++)
                c.drawText(messages[i],left+game.percentWidth(5),top+game.percentHeight(20)+game.percentHeight(7)*i,textPaint);
            c.drawRoundRect(okButtonBounds,game.percentWidth(1),game.percentWidth(1),accentPaint);
            titlePaint.setTextAlign(Paint.Align.CENTER);
            // 75% width is the button's horizontal centre, (65+85)/2, so the centred label sits
            // mid-button.
            c.drawText("OK",game.percentWidth(75),game.percentHeight(72),titlePaint);
            // The alignment is put back to LEFT so later text drawn with the same paint is not
            // centred.
            titlePaint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
