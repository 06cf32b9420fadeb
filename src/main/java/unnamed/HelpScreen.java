package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public final class HelpScreen {

    // Common globals
    private long timestamp;
    private Context context;
    Game game;
    boolean loaded;

    int pageCount; // Number of pages to show in total
    public float scrollVelocity;
    int scrollRange; // Total width of scrolling area
    public int scrollOffset; // Current scroll offset
    private int margin; // Margin between pages
    int itemWidth, itemHeight; // Width and height of a page
    int cellSize; // Margin plus width of a page
    int firstIndex, visibleCount; // First visible page index, number of pages to be visible at the same time
    public float dragLock; // Current drag lock
    public long frameMarker;
    public float pendingScroll;

    private AssetManager assets;
    Paint scrollbarPaint;
    Paint titlePaint;
    RectF scrollbarRect;
    private Bitmap spareBitmap;

    /* Arrs etc */
    int hitBoxes[][]; // Mapping between pages on screen and pages, first is number then start x, end x, start y, end y
    ArrayList<Bitmap> pageBitmaps; // Bitmaps of the currently loaded pages


    private Paint highlightPaint;
    private float spareScale;
    private int spare1, spare2, spare3, spare4, spare5;
    private boolean spareFlag;
    private Bitmap loadedBitmap;


    public HelpScreen() {
    }

    // Methods
    HelpScreen(Context contextA,Game gameA){
        loaded = false;
        scrollVelocity = 0;
        scrollRange = 0;
        scrollOffset = 50;
        margin = 10;
        itemWidth = 300;
        itemHeight = 200;
        firstIndex = 0;
        visibleCount = 3;
        dragLock = -1;
        frameMarker = 0;
        pendingScroll = 0;
        fadeAlpha = 255;
        hitBoxes = new int[visibleCount][5];
        pageBitmaps = new ArrayList<Bitmap>();
        this.game=gameA;
        margin=game.percentWidth(5);
        itemWidth=game.percentWidth(70);
        itemHeight=(int)(((double)itemWidth/461d)*206d); // Keep the 461x206 help image ratio
        pageCount=8;
        cellSize = margin + itemWidth;
        scrollRange = pageCount * (cellSize);
        assets = contextA.getAssets();
        highlightPaint = new Paint();
        highlightPaint.setARGB(200, 193, 255, 0);
        scrollbarPaint = new Paint();
        scrollbarPaint.setARGB(120, 200, 200, 200);
        scrollbarRect = new RectF();
        titlePaint = new Paint();
        titlePaint.setARGB(120, 200, 200, 200);
        overlayPaint = new Paint();
        overlayPaint.setARGB(120, 10, 10, 10);
        Typeface tf = Typeface.create("roboto", Typeface.BOLD);
        titlePaint.setTypeface(tf);
        titlePaint.setTextSize(game.percentHeight(20));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Load current three pages from assets to bitmaps.
        try {
            for (int i = 0; i < visibleCount; i++) {
                loadedBitmap = LevelView.decodeAsset(assets,
                        "help/h"+(i+1) + ".png");
                pageBitmaps.add(LevelView.scaleBitmap(loadedBitmap, itemHeight,
                        itemWidth));
            }
            LevelView.scaleBitmap(
                    LevelView.decodeAsset(assets, "l1/icon2.png"),
                    (int)(itemHeight*0.11), (int)(itemHeight*0.18));
            loaded = true; // Finally loading is completed
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int hitTest(int xA, int yA){ // Determines if you're clicking on a page
        for (int i=0;i<3;i++){
            if (
                    xA>=hitBoxes[i][1]
                            && xA<=hitBoxes[i][2]
                            && yA>=hitBoxes[i][3]
                            && yA<=hitBoxes[i][4]
                    ){
                return(hitBoxes[i][0]);
            }
        }
        return(-1);
    }

    // Return a bitmap if loaded, null otherwise
    private Bitmap getPageBitmap(int n) {
            if (n - firstIndex >= 0 && n - firstIndex < visibleCount) {
                return (pageBitmaps.get(n - firstIndex));
            } else {
                Log.d("hiho", "Chooser getN count error: n:"
                        + n + " a:" + firstIndex);
                return (null);
            }
    }

    // Draw
    private void drawHelp(Canvas canvasA) {
        canvasA.drawARGB(255, 10, 10, 10);

        if (loaded) { // Loaded assets
            if (dragLock == -1) { // No drag at the moment
                scrollOffset -= scrollVelocity; // Continue scrolling according to current velocity
                if (scrollVelocity < 0) {
                    scrollVelocity = scrollVelocity + 1;
                }
                if (scrollVelocity > 0) {
                    scrollVelocity = scrollVelocity - 1;
                }
            }
            // Scroll too far left or right
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            if (scrollOffset > scrollRange - (cellSize)) {
                scrollOffset = scrollRange - (cellSize);
            }

            // Draw pages
            int startX = -1 * scrollOffset + firstIndex
                    * (cellSize);
            int startY = game
                    .percentHeight(10);
            for (int i = 0; i < 3; i++) {
                float currentX = (startX + (cellSize) * i);

                // Make the hitmap.
                hitBoxes[i][0] = firstIndex + i; // Page number
                hitBoxes[i][1] = (int) (currentX + itemWidth * 0.8); // Start x
                hitBoxes[i][2] = (int) (currentX + itemWidth); // End x
                hitBoxes[i][3] = (int) (startY + itemHeight * 0.8); // Start y
                hitBoxes[i][4] = (int)  (startY + itemHeight); // End y

                // Draw bitmaps on top
                if (currentX > -1 * (cellSize)
                        && currentX < game.width) { // Check if in view
                    Bitmap tempBitmap = getPageBitmap(firstIndex + i);
                    if (tempBitmap != null) {
                        canvasA.drawBitmap(tempBitmap, // draw everything
                                currentX, startY, // x y
                                null);
                    }
                }
            }

            // Scrollbar draw
            float scrollBarPos = ((scrollOffset * 1f) / scrollRange)
                    * game.percentWidth(80); // Scrollbar position
            scrollbarRect.set(scrollBarPos, 0, scrollBarPos
                    + game.percentWidth(20), game.percentHeight(5));
            canvasA.drawRoundRect(scrollbarRect, game.percentHeight(1),
                    game.percentHeight(1), scrollbarPaint);

            // Continue
            canvasA.drawText("OK", game.percentWidth(20), game.percentHeight(90), titlePaint);


            // Shift pages
            if (firstIndex > 0
                    && scrollOffset < (firstIndex * (cellSize))
                    + (cellSize) * 0.5) {
                shiftBack();
            }
            if (firstIndex + 3 < pageCount
                    && scrollOffset > ((firstIndex + 1) * (cellSize))
                    + (cellSize) * 0.5) {
                shiftForward();
            }

            // Fades
            if (fadeAlpha < 255 && fadeAlpha > 0 && game.state != (game.nextState)) { // Fade out
                canvasA.drawARGB(255 - fadeAlpha, fadeRed, fadeGreen, fadeBlue);
                fadeAlpha = fadeAlpha - 10;
            } else if (fadeAlpha <= 0) { // Animation completed, switch screen
                game.state = game.nextState; // Switch state when transition is over
                game.enterState(true);
                fadeAlpha = 1;
                canvasA.drawARGB(255 - fadeAlpha, fadeRed, fadeGreen, fadeBlue);
            } else if (fadeAlpha >= 255) { // Fading in completed
                return;
            } else {
                fadeAlpha = fadeAlpha + 10;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                canvasA.drawARGB(255 - fadeAlpha, fadeRed, fadeGreen, fadeBlue);
            }
        }
    }

    private Paint overlayPaint;
    public int fadeRed;
    public int fadeGreen;
    public int fadeBlue;
    public int fadeAlpha;

    public void pickFadeColor() {
        fadeRed = Game.randomBelow(256);
        fadeGreen = Game.randomBelow(256);
        fadeBlue = Game.randomBelow(256);
        fadeAlpha = fadeAlpha - 1;
    }

    //  Shift pages
    final void shiftForward() {
        try {
            if (firstIndex < pageCount) {
                firstIndex += 1;
                pageBitmaps.remove(0);
                loadedBitmap = LevelView.decodeAsset(assets,
                        "help/h"+(firstIndex + visibleCount) + ".png");
                pageBitmaps.add(LevelView.scaleBitmap(loadedBitmap, itemHeight,
                        itemWidth));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void shiftBack() {
        try {
            if (firstIndex > 0) {
                firstIndex -= 1;
                pageBitmaps.remove(visibleCount - 1);
                loadedBitmap = LevelView.decodeAsset(assets,
                        "help/h" + (firstIndex + 1) + ".png");
                pageBitmaps.add(0,LevelView.scaleBitmap(loadedBitmap, itemHeight,
                        itemWidth));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
