/*
 * Runs the game's render loop on its own thread, drawing into this SurfaceView. startThread sets
 * the volatile running flag and starts the thread; stopThread clears it and joins, so the current
 * frame completes first. Each frame locks the canvas, simulates and draws the screen selected by
 * game.state, then draws the HUD, updates the FPS counter, sleeps off unused frame budget and
 * posts the canvas. Game objects are mutated directly on this thread, with positions and
 * velocities in 16.16 fixed point.
 */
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
  /**
   * Written by start/stopThread callers and polled by the render thread, hence volatile.
   */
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

  /**
   * Truncates the result: a 400-pixel width gives percentWidth(10) = 40.
   */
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

  public final void stopThread() {
    running = false;
    // Waits for run() to see running false and return; exceptions from join are ignored.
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
    int threshold;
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
          // The six entries enumerate every unordered pair of the four players.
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
              // Twelve pixels in 16.16; being closer than this on both axes means the pair
              // overlaps.
              threshold=12<<16;
              if (Math.abs(pl1.x-pl2.x)<threshold&&Math.abs(pl1.y-pl2.y)<threshold) {
                // More than five pixels of vertical gap means landing on top, so the higher player
                // (smaller y) bounces off the lower; otherwise it is a side-on hit.
                if (Math.abs(pl1.y-pl2.y)>>16>5) {
                  if (pl1.y<pl2.y) {
                    game.bounce(pl1, pl2, pl2.x, pl2.y);
                  } else {game.bounce(pl2, pl1, pl1.x, pl1.y);}
                } else {
                  if (pl1.x<pl2.x) {// bounce horizontally
                    // Separate the pair: a right-moving pl1 is placed twelve pixels left of pl2,
                    // else a left-moving pl2 twelve pixels right of pl1, else both undo this
                    // frame's move.
                    if (pl1.vx>0) {pl1.x=pl2.x-threshold;} else if (pl2.vx<0){pl2.x=pl1.x+threshold;} else {pl1.x-=pl1.vx;pl2.x-=pl2.vx;}
                    // After swapping, the left player is forced to move left or stand and the
                    // right one to move right, so vx 3 and -2 become -2 and 3.
                    int swap=pl2.vx;
                    pl2.vx=pl1.vx;
                    pl1.vx=swap;
                    if (pl1.vx>0) {pl1.vx=-pl1.vx;}
                    if (pl2.vx<0) {pl2.vx=-pl2.vx;}
                  } else {
                    if (pl1.vx>0) {pl2.x=pl1.x-threshold;} else if (pl2.vx<0){pl1.x=pl2.x+threshold;} else {pl1.x-=pl1.vx;pl2.x-=pl2.vx;}
                    int swap=pl2.vx;
                    pl2.vx=pl1.vx;
                    pl1.vx=swap;
                    if (pl1.vx<0) {pl1.vx=-pl1.vx;}
                    if (pl2.vx>0) {pl2.vx=-pl2.vx;}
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
          // Three floats per flake: x, y and per-frame speed; falling picks the direction, and
          // flakes wrap between 0 and floor.
          for (int entity=0; entity<snow.flakeCount; entity++){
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
          // Per-frame spawn odds drop with the active count: 2%, 1.5%, 1% and 0.5% for zero to
          // three, none with four; the break fills at most one free slot.
          if (amount==0&&Game.randomBelow(10000)<200) {spawn1=true;}
          if (amount==1&&Game.randomBelow(10000)<150) {spawn2=true;}
          if (amount==2&&Game.randomBelow(10000)<100) {spawn3=true;}
          if (amount==3&&Game.randomBelow(10000)<50) {spawn4=true;}
          if (spawn1||spawn2||spawn3||spawn4) {
            for (int pl=0;pl<4;pl++) {
              pl1=game.getPlayer(pl);
              if (!pl1.enabled) {// spawn new
                pl1.enabled=true;
                pl1.colour=Game.randomBelow(4);
                pl1.x=((Game.randomBelow(100)+150)<<16);// x position, 16.16 fixed point
                pl1.y=256<<16;// y position, 16.16 fixed point
                // vx spans -65536 to 65532, about -1 to +1 pixel per frame; a vx of zero faces
                // direction 1.
                pl1.vx=(Game.randomBelow(0xffff)<<1)-0x10000;// horizontal velocity
                if (pl1.vx>0) {pl1.direction=0;} else {pl1.direction=1;}// image offset
                // -262144 plus 0..81915 gives -4.0 to about -2.75 pixels per frame, always upward.
                pl1.vy=(-4096<<6)+(Game.randomBelow(256*64)*5);// vertical velocity
                pl1.lifetime=Game.randomBelow(150)+30;// lifetime in frames
                pl1.animation=2;// animation sequence
                pl1.frame=0;// step within sequence
                pl1.frameTime=0;// ticks on current step
                pl1.image=(pl1.direction*9)+4;// sprite frame
                break;
              }
            }
          }
          for (int pl=0;pl<4;pl++) {
            pl1=game.getPlayer(pl);
            if (pl1.enabled) {
              // Gravity adds 1/32 pixel per frame each frame; once falling faster than 0.5625
              // pixel per frame the sprite restarts on sequence 3.
              pl1.vy+=32*64;
              if (pl1.vy>(36*1024)&&pl1.animation!=3){
                pl1.animation=3;
                pl1.frame=0;
                pl1.frameTime=0;
                pl1.image=game.sequences.getImage(pl1.animation,pl1.frame)+(pl1.direction*9);
              }
              pl1.x+=pl1.vx;
              pl1.y+=pl1.vy;
              // Leaving x 16..400 or passing y 256 disables the player with no burst, unlike
              // running out of lifetime below.
              if (pl1.x>>16<16||pl1.x>>16>400||pl1.y>>16>256){pl1.enabled=false;continue;}
              pl1.lifetime=pl1.lifetime-1;
              if (pl1.lifetime<=0){pl1.enabled=false;
                game.spawnBurst(pl1.x,pl1.y,pl1.colour);
                game.sounds.playSound("death.wav");
                continue;}
              pl1.frameTime=pl1.frameTime+1;
              // After getTicks ticks the step advances, wrapping to the loop start past the
              // sequence's last frame.
              if (pl1.frameTime>=game.sequences.getTicks(pl1.animation,pl1.frame)){
                pl1.frame=pl1.frame+1;
                if (pl1.frame>=game.sequences.getFrameCount(pl1.animation)) {
                  pl1.frame=game.sequences.getLoopStart(pl1.animation);
                }
                pl1.frameTime=0;
              }
              pl1.image=game.sequences.getImage(pl1.animation,pl1.frame)+(pl1.direction*9);
            }
            if (pl1.enabled) {game.levelView.addRabbit(pl1.x >> 16, pl1.y >> 16, pl1.image);}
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
            // Screen x of the first loaded page; pages sit cellSize apart.
            left=(hs.firstIndex*hs.cellSize)-hs.scrollOffset;
            top=hs.game.percentHeight(10);
            for (int item=0;item<3;item++) {
              lead=(hs.cellSize*item)+left;
              // Hit box row: page index, then x and y bounds covering only the bottom-right 20% of
              // the item on each axis.
              hs.hitBoxes[item][0]=hs.firstIndex+item;
              hs.hitBoxes[item][1]=(int)(lead+(hs.itemWidth*0.8));
              hs.hitBoxes[item][2]=(int)(hs.itemWidth+lead);
              hs.hitBoxes[item][3]=(int) (top + (hs.itemHeight*0.8));
              hs.hitBoxes[item][4]=hs.itemHeight + top;
              // Only pages at least partly on screen are drawn.
              if (lead> -hs.cellSize&&lead<hs.game.width) {
                rid=hs.firstIndex+item;
                Bitmap ar;
                if (rid-hs.firstIndex>=0&&rid-hs.firstIndex<hs.visibleCount) {
                  ar=hs.pageBitmaps.get(rid-hs.firstIndex);
                } else {ar=null;Log.d("hiho","Chooser getN count error: n:"+rid+" a:"+hs.firstIndex);}
                if (ar!=null)
                  canvas.drawBitmap(ar,lead,top,null);
              }
            }
            // Thumb x is the scrolled fraction of 80% of the width; half-way puts it at 40%.
            x=(((float)hs.scrollOffset/hs.scrollRange)*hs.game.percentWidth(80));
            hs.scrollbarRect.set(x,0,hs.game.percentWidth(20)+x,hs.game.percentHeight(5));
            canvas.drawRoundRect(hs.scrollbarRect, hs.game.percentHeight(1), hs.game.percentHeight(1), hs.scrollbarPaint);
            canvas.drawText("OK", hs.game.percentWidth(20), hs.game.percentHeight(90), hs.titlePaint);
            // Keep three loaded pages around the view: with cellSize 100 and firstIndex 2,
            // shiftBack runs below offset 250 and shiftForward above 350, the latter only while
            // later pages exist.
            if (hs.firstIndex>0){ if (hs.scrollOffset<(hs.cellSize*hs.firstIndex)+(hs.cellSize*0.5)) hs.shiftBack(); }
            if (hs.firstIndex+3<hs.pageCount){ if (hs.scrollOffset>(hs.cellSize*(hs.firstIndex+1))+(hs.cellSize*0.5)) hs.shiftForward(); }
            // Fade-out: while fadeAlpha is strictly between 0 and 255 and a state change is
            // pending, the overlay thickens by 10 each frame.
            if (hs.fadeAlpha<0xff&&hs.fadeAlpha>0&&hs.game.state!=hs.game.nextState) {
              canvas.drawARGB(0xff-hs.fadeAlpha,hs.fadeRed,hs.fadeGreen,hs.fadeBlue);
              hs.fadeAlpha-=10;
            } else {
              // At zero the state switches and fadeAlpha restarts at 1 (overlay alpha 254); later
              // frames raise it by 10 up to 255, fading back in.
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
          // Only a standalone game or networked player 0 acts; x>>20 is pixel x over 16, so this
          // fires from pixel 304 and repeats every frame it holds.
          if ((!game.networkEnabled||(game.networkEnabled&&game.syncTask!=null&&game.syncTask.myPlayerIndex==0))&&((game.getPlayer(0).x)>>20)>=19) {
            game.nextState=game.chooserState;
            game.levelView.fadeAlpha--;
            // Players 1-3 carry into the chooser only if complete.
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
        // fps becomes the frame count of each window longer than one second.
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
