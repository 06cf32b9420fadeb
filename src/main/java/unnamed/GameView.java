package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.methodyne.jnb.Sview;

public final class GameView extends SurfaceView implements Runnable { private int width = 400;
  private int height = 256;
  public Thread thread = null;
  private SurfaceHolder holder = null;
  @SuppressWarnings("unused") private Sview sview;
  public volatile boolean running = false;
  public Game game = null;

  public GameView(Sview s, Context c) {
    super(c);
    holder = this.getHolder();
    Display d=s.getWindowManager().getDefaultDisplay();
    width=d.getWidth();
    height=d.getHeight();
    game = new Game(width, height,c);
  }

  private int percentWidth(int percent) {
    final double r=(1.0*width/100.0);
    return (int)(r*percent);
  }

  private int percentHeight(int percent) {
    final double r=(1.0*height/100.0);
    return (int)(r*percent);
  }

  public void startThread() {
    running = true;
    thread = new Thread(this);
    thread.start();
  }

  @SuppressWarnings("unused")
  public final void stopThread() {
    running = false;
    try{thread.join();} catch (Exception e) {}
    thread=null;
  }

  @Override
  public final void run() {
    try {
    Snowflakes snow;
    FpsCounter fps;
    Canvas canvas;
    Player pl1;
    Player pl2;
    int rid;
    float x;
    int threshhold;
    int amount;
    int left;
    int top;
    float lead;

    while (running) {
      if (holder.getSurface().isValid()) {
        canvas = holder.lockCanvas();
        if (game.state == game.playState) {
          game.tick();// simulate game mechanics
          // handle player collisions
          int first=0;
          int second=0;
          for (int entry=0; entry<6;entry++){
            if (entry==0) {first=0;second=1;}
            else if (entry==1) {first=0;second=2;}
            else if (entry==2) {first=0;second=3;}
            else if (entry==3) {first=1;second=2;}
            else if (entry==4) {first=1;second=3;}
            else if (entry==5) {first=2;second=3;}
            pl1=game.getPlayer(first);
            pl2=game.getPlayer(second);
            if (pl1.enabled&&pl2.enabled) {
              threshhold=12<<16;
              if (Math.abs(pl1.stars-pl2.stars)<threshhold&&Math.abs(pl1.hintsUsed-pl2.hintsUsed)<threshhold) {
                if (((Math.abs(pl1.hintsUsed-pl2.hintsUsed)))>>16>5) {
                  if (pl1.hintsUsed<pl2.hintsUsed) {
                    game.bounce(pl1, pl2, pl2.stars, pl2.hintsUsed);
                  } else {game.bounce(pl2, pl1, pl1.stars, pl1.hintsUsed);}
                } else {
                  if (pl1.stars<pl2.stars) {// bounce horizontally
                    if (pl1.score>0) {pl1.stars=pl2.stars-threshhold;} else if (pl2.score<0){pl2.stars=pl1.stars+threshhold;} else {pl1.stars-=pl1.score;pl2.stars-=pl2.score;}
                    int swap=pl2.score;
                    pl2.score=pl1.score;
                    pl1.score=swap;
                    if (pl1.score>0) {pl1.score=-pl1.score;}
                    if (pl2.score<0) {pl2.score=-pl2.score;}
                  } else {
                    if (pl1.score>0) {pl2.stars=pl1.stars-threshhold;} else if (pl2.score<0){pl1.stars=pl2.stars+threshhold;} else {pl1.stars-=pl1.score;pl2.stars-=pl2.score;}
                    int swap=pl2.score;
                    pl2.score=pl1.score;
                    pl1.score=swap;
                    if (pl1.score<0) {pl1.score=-pl1.score;}
                    if (pl2.score>0) {pl2.score=-pl2.score;}
                  }
                }
              }
            }
          }
          game.endFrame();
          game.levelView.draw(canvas,game.levelView.levelBitmap,game.levelView.levelMaskBitmap);
        } else if (game.state == game.titleState) {
          //  -- snowing effect
          snow=game.snow;
          canvas.drawARGB(0xff,0,0,0);
          int frameCount = snow.flakeCount;
          for (int entity=0; entity<frameCount; entity++){
          canvas.drawPoint(
                snow.flakes[(entity*3)],
                snow.flakes[(entity*3)+1],
                snow.paint);
            if (snow.falling) {
              snow.flakes[(entity*3)+1]=snow.flakes[(entity*3)+1]-snow.flakes[(entity*3)+2];
              if (snow.flakes[(entity*3)+1]<=0) {snow.flakes[(entity*3)+1]=snow.floor;}
            } else {
              snow.flakes[(entity*3)+1]=snow.flakes[(entity*3)+1]+snow.flakes[(entity*3)+2];
              if (snow.flakes[(entity*3)+1]>snow.floor) {snow.flakes[(entity*3)+1]=0;}
            }
          }
          amount=0;
          for (int pl=0;pl<4;pl++) {
            pl1=game.getPlayer(pl);
            if (pl1.enabled) {amount++;}
          }
          boolean spawn1 = false;
          boolean spawn2 = false;
          boolean spawn3 = false;
          boolean spawn4 = false;
          if (amount==0&&Game.randomBelow(10000)<200) {spawn1=true;}
          if (amount==1&&Game.randomBelow(10000)<150) {spawn2=true;}
          if (amount==2&&Game.randomBelow(10000)<100) {spawn3=true;}
          if (amount==3&&Game.randomBelow(10000)<50) {spawn4=true;}
          if (spawn1||spawn2||spawn3||spawn4) {
            for (int pl=0;pl<4;pl++) {
              pl1=game.getPlayer(pl);
              if (!pl1.enabled) {// spawn new
                pl1.enabled=true;
                pl1.attempts=Game.randomBelow(4);
                pl1.stars=((Game.randomBelow(100)+150)<<16);// x position, 16.16 fixed point
                pl1.hintsUsed=256<<16;// y position, 16.16 fixed point
                pl1.score=(Game.randomBelow(0xffff)<<1)-0x10000;// horizontal velocity
                if (pl1.score>0) {pl1.combo=0;} else {pl1.combo=1;}// image offset
                pl1.timeLeft=(-4096<<6)+(Game.randomBelow(256*64)*5);// vertical velocity
                pl1.bestScore=Game.randomBelow(150)+30;// lifetime in frames
                pl1.streak=2;// animation sequence
                pl1.tries=0;// step within sequence
                pl1.level=0;// ticks on current step
                pl1.bonus=(pl1.combo*9)+4;// sprite frame
                break;
              }
            }
          }
          for (int pl=0;pl<4;pl++) {
            pl1=game.getPlayer(pl);
            if (pl1.enabled) {
              pl1.timeLeft+=32*64;
              if (pl1.timeLeft>(36*1024)&&pl1.streak!=3){
                pl1.streak=3;
                pl1.tries=0;
                pl1.level=0;
                pl1.bonus=game.sequences.getCost(pl1.streak,pl1.tries)+(pl1.combo*9);
              }
              pl1.stars+=pl1.score;
              pl1.hintsUsed+=pl1.timeLeft;
              if (pl1.stars>>16<16||pl1.stars>>16>400||pl1.hintsUsed>>16>256){pl1.enabled=false;continue;}
              pl1.bestScore=pl1.bestScore-1;
              if (pl1.bestScore<=0){pl1.enabled=false;
                game.spawnBurst(pl1.stars,pl1.hintsUsed,pl1.attempts);
                game.sounds.playSound("death.wav");
                continue;}
              pl1.level=pl1.level+1;
              if (pl1.level>=game.sequences.getValue(pl1.streak,pl1.tries)){
                pl1.tries=pl1.tries+1;
                if (pl1.tries>=game.sequences.getType(pl1.streak)) {
                  pl1.tries=game.sequences.getPower(pl1.streak);
                }
                pl1.level=0;
              }
              pl1.bonus=game.sequences.getCost(pl1.streak,pl1.tries)+(pl1.combo*(3*3));
            }
            if (pl1.enabled) {game.levelView.addMarker(pl1.stars >> 16, pl1.hintsUsed >> 16, pl1.bonus);}
          }
          game.endFrame();
          game.levelView.draw(canvas,null,null);
        } else if (game.state == game.helpState) {
          HelpScreen hs=game.helpScreen;
          canvas.drawARGB(0xff,10,10,10);
          if (hs.loaded) {
            // scrolling
            if (hs.dragLock==-1f) {
              hs.scrollOffset = (int) (hs.scrollOffset - hs.scrollVelocity);
              if (hs.scrollVelocity<0){hs.scrollVelocity+=1f;}
              if (hs.scrollVelocity>0){hs.scrollVelocity-=1f;}
            }
            if (hs.scrollOffset<0) {hs.scrollOffset=0;}
            if (hs.scrollOffset>hs.scrollRange-hs.cellSize) {hs.scrollOffset=hs.scrollRange-hs.cellSize;}
            left=(hs.firstIndex*hs.cellSize)-hs.scrollOffset;
            top=hs.game.percentHeight(10);
            for (int item=0;item<3;item++) {
              lead=(hs.cellSize*item)+left;
              hs.hitBoxes[item][0]=hs.firstIndex+item;
              hs.hitBoxes[item][1]=(int)(lead+(hs.itemWidth*0.8));
              hs.hitBoxes[item][2]=(int)(hs.itemWidth+lead);
              hs.hitBoxes[item][3]=(int) (top + (hs.itemHeight*0.8));
              hs.hitBoxes[item][4]=hs.itemHeight + top;
              if (lead> -hs.cellSize&&lead<hs.game.width) {
                rid=hs.firstIndex+item;
                Bitmap ar;
                if (rid-hs.firstIndex>=0&&rid-hs.firstIndex<hs.visibleCount) {
                  ar=(Bitmap)hs.pageBitmaps.get(rid-hs.firstIndex);
                } else {ar=null;Log.d("hiho","Chooser getN count error: n:"+rid+" a:"+hs.firstIndex);}
                if (ar!=null)
                  canvas.drawBitmap(ar,lead,top,null);
              }
            }
            x=(((float)hs.scrollOffset/hs.scrollRange)*hs.game.percentWidth(80));
            hs.scrollbarRect.set(x,0,hs.game.percentWidth(20)+x,hs.game.percentHeight(5));
            canvas.drawRoundRect(hs.scrollbarRect, hs.game.percentHeight(1), hs.game.percentHeight(1), hs.scrollbarPaint);
            canvas.drawText("OK", hs.game.percentWidth(20), hs.game.percentHeight(90), hs.titlePaint);
            if (hs.firstIndex>0){ if (hs.scrollOffset<(hs.cellSize*hs.firstIndex)+(hs.cellSize*0.5)) hs.shiftBack(); }
            if (hs.firstIndex+3<hs.pageCount){ if (hs.scrollOffset>(hs.cellSize*(hs.firstIndex+1))+(hs.cellSize*0.5)) hs.shiftForward(); }
            if (hs.fadeAlpha<0xff&&hs.fadeAlpha>0&&hs.game.state!=hs.game.nextState) {
              canvas.drawARGB(0xff-hs.fadeAlpha,hs.fadeRed,hs.fadeGreen,hs.fadeBlue);
              hs.fadeAlpha-=10;
            } else {
              if (hs.fadeAlpha<=0) {
                hs.game.state=hs.game.nextState;
                hs.game.enterState(true);
                hs.fadeAlpha=1;
                canvas.drawARGB(0xff-hs.fadeAlpha,hs.fadeRed,hs.fadeGreen,hs.fadeBlue);
              } else {
                if (hs.fadeAlpha<0xff) {
                  hs.fadeAlpha+=10;
                  if (hs.fadeAlpha>0xff) {hs.fadeAlpha=0xff;}
                  canvas.drawARGB(0xff-hs.fadeAlpha,hs.fadeRed,hs.fadeGreen,hs.fadeBlue);
                }
              }
            }
          }
        } else if (game.state == game.chooserState) {
          game.levelChooser.draw(canvas);
        } else if (game.state == 0) {
          if ((!game.networkEnabled||(game.networkEnabled&&game.syncTask!=null&&game.syncTask.myPlayerIndex==0))&&((game.getPlayer(0).stars)>>20)>=19) {
            game.nextState=game.chooserState;
            game.levelView.fadeAlpha--;
            for (int pl=1;pl<4;pl++) {
              pl1=game.getPlayer(pl);
              if (pl1.complete) {
                pl1.enabled=true;
              } else {pl1.enabled=false;}
            }
            game.dealPending=false;}
          game.tick();// simulate game mechanics
          game.endFrame();
          game.levelView.draw(canvas,game.levelView.menuBitmap,game.levelView.menuMaskBitmap);
        } else if (game.state==game.levelState) {
          game.levelView.draw(canvas,null,null);
        }
        game.dialog.draw(canvas);// draw HUD
        fps=game.fpsCounter;
        fps.frameCount++;
        if ((SystemClock.elapsedRealtime() - fps.fpsWindowStart) > 1000) {// if a second has passed
          fps.fpsWindowStart = SystemClock.elapsedRealtime();
          fps.fps=fps.frameCount;
          fps.frameCount = 0;
        }
        if (FpsCounter.devMode) {canvas.drawText(fps.versionName+" FPS: " + fps.fps+" "+fps.label,fps.textX,fps.textY,fps.textPaint);}
        fps.frameTime = (SystemClock.elapsedRealtime() - fps.lastFrameStart);
        if (fps.frameTime<fps.frameBudget&&fps.game.state!=fps.game.titleState)SystemClock.sleep((int)(fps.frameBudget-fps.frameTime));
        fps.lastFrameStart = SystemClock.elapsedRealtime();
        holder.unlockCanvasAndPost(canvas);
      }
    }
    } catch (Exception e){e.printStackTrace();System.exit(1);}
  }
}
