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
        left= g.scaleX(10);
        right= g.scaleX(90);
        top= g.scaleY(20);
        bottom= g.scaleY(80);
        dialogBounds= new RectF(left,top,right,bottom);
        okButtonBounds= new RectF(g.scaleX(65),g.scaleY(65),g.scaleX(85),g.scaleY(75));

    }

    @SuppressWarnings("unused")
    private void show()
    {
        visible= true;
    }

    @SuppressWarnings("unused")
    private void handleTouch(float x,float y)
    {
        if (visible)
            if (okButtonBounds.contains(x,y))
            {
                visible= false;
                if (game.exitOnOk) System.exit(0);
            }
    }

    @Override
    final void draw(Canvas c)
    {
        if (visible)
        {
            c.drawRoundRect(dialogBounds,game.scaleX(1),game.scaleX(1),backgroundPaint);
            for (int i= 0;i<4;i++)
                c.drawBitmap(game.images.get(i*18+9).bitmap,left+game.scaleX(5)+game.scaleX(12)*i,top+game.scaleY(5),null);
            for (int i= 0;i<messages.length;i++)
                c.drawText(messages[i],left+game.scaleX(5),top+game.scaleY(20)+game.scaleY(7)*i,textPaint);
            c.drawRoundRect(okButtonBounds,game.scaleX(1),game.scaleX(1),accentPaint);
            titlePaint.setTextAlign(Paint.Align.CENTER);
            c.drawText("OK",game.scaleX(75),game.scaleY(72),titlePaint);
            titlePaint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
