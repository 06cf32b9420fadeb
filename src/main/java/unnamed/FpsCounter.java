/*
 * Measures frames per second and paces the render loop. The constructor turns the game's target
 * rate into a per-frame time budget, sizes the text relative to screen height, and sets the shared
 * static devMode flag from the package's version name and debuggable flag. drawFps is meant to run
 * once per frame: it counts frames in windows of about one second, draws the version and rate only
 * in dev mode, then sleeps through whatever is left of the budget.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;

final public class FpsCounter {
    int frameCount = 0;
    int fps = 0;
    long fpsWindowStart = 0;
    long lastFrameStart;
    long frameTime;
    float frameBudget = 0f;
    int textX, textY;
    String label;
    Paint textPaint;
    static boolean devMode=false;
    String versionName="";
    private PackageInfo packageInfo;
    Game game;

    private int spare1, spare2, spare3;

    public FpsCounter(int xA, int yA, Game gameA) {
        textX = xA;
        textY = yA;
        this.game=gameA;
        label = "";
        lastFrameStart = SystemClock.elapsedRealtime();
        fpsWindowStart = SystemClock.elapsedRealtime();
        // Milliseconds allowed per frame; a target of 50 fps gives 20 ms.
        frameBudget = 1000 / gameA.fps;

        textPaint = new Paint();
        textPaint.setARGB(255, 0, 255, 0);
        Typeface tf = Typeface.create("roboto", Typeface.NORMAL);
        textPaint.setTypeface(tf);
        textPaint.setTextSize(game.percentHeight(5));

        try {
            packageInfo = game.context.getPackageManager().getPackageInfo(game.context.getPackageName(), 0);
            int flags = packageInfo.applicationInfo.flags;
            Log.d("hiho",packageInfo.versionName+" A"+ packageInfo.versionCode);
            versionName=packageInfo.versionName;
            if (versionName!=null && versionName.length()>2) {  // 1.2.3
                // Takes the third dot-separated part as a number, so "1.2.3" gives 3. A name with
                // fewer than three parts, or a non-numeric part, throws; the catch below prints it
                // and devMode keeps its previous value.
                int v=Integer.parseInt(versionName.split("\\.")[2]);

                Log.d("hiho","fps local DEV MODE! debuggable: " + v+ " " + (flags & ApplicationInfo.FLAG_DEBUGGABLE));
                // Dev mode for debuggable builds with an odd patch version
                if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && v!=0 && v%2!=0) {
                    devMode=true;
                } else {
                    devMode=false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void drawFps(Canvas canvasA) {
        // Reset frame counter every second and calculate fps
        frameCount++;
        // frameCount was already raised for this frame, so fps ends up holding the frames drawn in
        // the window that just closed, which is a little over one second long.
        if (SystemClock.elapsedRealtime() - fpsWindowStart > 1000) {
            fpsWindowStart = SystemClock.elapsedRealtime();
            fps = frameCount;
            frameCount = 0;
        }

        if (devMode) canvasA.drawText(versionName+" FPS: " + fps + " " + label, textX, textY, textPaint);

        // Sleep for the rest of the frame budget
        frameTime = SystemClock.elapsedRealtime() - lastFrameStart;
        // With a 20 ms budget and 12 ms spent since the previous frame ended, this sleeps 8 ms;
        // the title state never sleeps.
        if (frameTime < frameBudget && game.state!=(game.titleState)) {
            SystemClock.sleep((int) (frameBudget - frameTime));
        }
        // Taken after the sleep, so the next frame's time counts only work done from here on.
        lastFrameStart = SystemClock.elapsedRealtime();
    }

}
