/*
 * Shows the game's levels as a horizontally scrolling strip of preview cards, keeping only three
 * scaled bitmaps in memory as a sliding window that starts at firstLevel. Each call to draw does
 * one frame's work in order: it applies inertia to scrollOffsetG unless dragLockG marks a drag,
 * clamps the offset, places the three cards, and rebuilds hitBoxes for hitTest. It then draws the
 * scrollbar, slides the window when the offset passes half a card, and finally steps the colour
 * fade that switches game.state. Other code drives scrolling through the public offset, velocity
 * and drag-lock fields, and starts a transition with pickFadeColor.
 */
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

public final class LevelChooser {

    // Common globals
    private long timestamp;
    private int spare1, spare2;
    private Context context;
    Game game;
    boolean loadedG;

    int levelCount; // Number of levels to show in total
    public float scrollVelocityG;
    int scrollRangeG; // Total width of scrolling area
    public int scrollOffsetG; // Current scroll offset
    /**
     * These are overwritten in the constructor with sizes relative to the screen.
     */
    int levelMarginX, levelWidth, levelHeight; // Margin, width and height of a level button
    int boxWidth; // Margin plus width of a level button
    private boolean dirtyG;
    private float inertia;
    private int spare3, spare4, spare5;
    /**
     * Index into game.levelNames of the level held at position 0 of levelBitmaps; levelsOnScreen
     * is the window size.
     */
    int firstLevel, levelsOnScreen; // First visible level index, number of levels to be visible at the same time
    /**
     * -1 means no drag is in progress, which lets the velocity keep moving the strip.
     */
    public float dragLockG; // Current drag lock
    public long frameCount3;
    public float scrollCounter2;

    AssetManager mngr;
    Paint levelTitlePaintG;
    Paint levelHighlightPaintG;
    Paint scrollBarPaintG;
    Paint levelOverlayPaintG;
    RectF scrollBarRectG;
    Bitmap levelImageBitmap;
    Bitmap levelIconBitmap;

    /* Arrs etc */
    int hitBoxes[][]; // Mapping between levels on screen and levels, first is number then start x, end x, start y, end y
    ArrayList<Bitmap> levelBitmaps; // Bitmaps of the currently loaded levels

    private static boolean visible=true;

    public LevelChooser() {
    }

    // Methods
    LevelChooser(Context contextA,Game gameA){
        loadedG = false;
        scrollVelocityG = 0;
        scrollRangeG = 0;
        scrollOffsetG = 50;
        levelMarginX = 10;
        levelWidth = 300;
        levelHeight = 200;
        firstLevel = 0;
        levelsOnScreen = 3;
        dragLockG = -1;
        frameCount3 = 0;
        scrollCounter2 = 0;
        levelIconBitmap = null;
        fadeAlpha = 255;
        // One row per window slot: level index, then the left, right, top and bottom edges of the
        // clickable area.
        hitBoxes = new int[levelsOnScreen][5];
        levelBitmaps = new ArrayList<Bitmap>();
        game=gameA;
        levelMarginX=game.percentWidth(5);
        levelWidth=game.percentWidth(70);
        // On a 1000 px wide screen the margin is 50, the card 700 and the height 700/400*256 =
        // 448, which gives boxWidth 750.
        levelHeight=(int)(((double)levelWidth/400d)*256d); // Keep the 400x256 level image ratio
        levelCount=game.levelNames.length;
        boxWidth = levelMarginX + levelWidth;
        // One boxWidth per level, so with 10 levels the range is 7500.
        scrollRangeG = levelCount * boxWidth;
        mngr = contextA.getAssets();
        levelHighlightPaintG = new Paint();
        levelHighlightPaintG.setARGB(200, 193, 255, 0);
        scrollBarPaintG = new Paint();
        scrollBarPaintG.setARGB(120, 200, 200, 200);
        scrollBarRectG = new RectF();
        levelTitlePaintG = new Paint();
        levelTitlePaintG.setARGB(120, 200, 200, 200);
        levelOverlayPaintG = new Paint();
        levelOverlayPaintG.setARGB(120, 10, 10, 10);
        Typeface tf = Typeface.create("roboto", Typeface.NORMAL); // Default font

        levelTitlePaintG.setTypeface(tf);
        levelTitlePaintG.setTextSize(game.percentHeight(7));
        levelTitlePaintG.setTextAlign(Paint.Align.LEFT);



        levelHighlightPaintG.setTypeface(tf);
        levelHighlightPaintG.setTextSize(game.percentHeight(7));
        levelHighlightPaintG.setTextAlign(Paint.Align.LEFT);
        // Load current three levels from assets to bitmaps.
        try {
            // Needs at least levelsOnScreen names; fewer makes the index fail with an exception
            // that this catch does not handle.
            for (int i = 0; i < levelsOnScreen; i++) {
                levelImageBitmap = LevelView.decodeAsset(mngr,
                        "levels/"+game.levelNames[i] + "/level.png");
                levelBitmaps.add(LevelView.scaleBitmap(levelImageBitmap, levelHeight,
                        levelWidth));
            }
            // Icon drawn near the bottom-right of every card, scaled from the level height so it
            // follows the card size.
            levelIconBitmap = LevelView.scaleBitmap(
                    LevelView.decodeAsset(mngr, "l1/icon2.png"),
                    (int)(levelHeight*0.11), (int)(levelHeight*0.18));
            // Reached only if every decode succeeded; until then draw paints only the dark
            // background.
            loadedG = true; // Finally loading is completed
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases the first character and puts a space before each ASCII capital, so "fireIsland"
     * becomes "Fire Island". Empty input throws from charAt(0).
     */
    static String spaceCamelCase(String input) {
        String result = "" + input.charAt(0);
        result = result.toUpperCase();
        for (int i = 1; i < input.length(); i++) {
            char chr = input.charAt(i);
            if (chr <= 'Z' && chr >= 'A') {
                result += " ";
            }
            result += chr;
        }
        return result;
    }

    /**
     * Reads the boxes written by the latest draw, so it matches what was last on screen. Only the
     * bottom-right fifth of a card in each direction counts, and the result is the level index, or
     * -1 if no box matches.
     */
    public final int hitTest(int xA, int yA){ // Determines if you're clicking on a level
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
    final Bitmap getLevelBitmap(int n) {
            // Maps an absolute level index to its window position, for example level 4 with
            // firstLevel 3 gives position 1.
            if (n - firstLevel >= 0 && n - firstLevel < levelsOnScreen) {
                return (levelBitmaps.get(n - firstLevel));
            } else {
                Log.d("hiho", "Chooser getN count error: n:"
                        + n + " a:" + firstLevel);
                return (null);
            }
    }

    int fadeRed;
    int fadeGreen;
    int fadeBlue;
    int fadeAlpha;

    /**
     * Starts a fade-out: a random colour, and fadeAlpha moved just below 255 so that draw's first
     * branch takes over.
     */
    public final void pickFadeColor() {
        fadeRed = Game.randomBelow(256);
        fadeGreen = Game.randomBelow(256);
        fadeBlue = Game.randomBelow(256);
        fadeAlpha = fadeAlpha - 1;
    }

    // Draw
    final void draw(Canvas canvasA) {
        canvasA.drawARGB(255, 10, 10, 10);

        if (loadedG) { // Loaded assets
            // The velocity shrinks by one toward zero each frame, so 5 moves the strip 5+4+3+2+1 =
            // 15 px before stopping.
            if (dragLockG == -1) { // No drag at the moment
                scrollOffsetG -= scrollVelocityG; // Continue scrolling according to current velocity
                if (scrollVelocityG < 0) {
                    scrollVelocityG = scrollVelocityG + 1;
                }
                if (scrollVelocityG > 0) {
                    scrollVelocityG = scrollVelocityG - 1;
                }
            }

            // Scroll too far left or right
            if (scrollOffsetG < 0) {
                scrollOffsetG = 0;
            }
            // The largest offset is one box short of the range, so the last card can align with
            // the left edge but not scroll past it.
            if (scrollOffsetG > scrollRangeG - boxWidth) {
                scrollOffsetG = scrollRangeG - boxWidth;
            }

            // Draw levels
            int startX = -1 * scrollOffsetG + firstLevel
                    * boxWidth;
            // startX puts card n at n*boxWidth - scrollOffsetG; with offset 800 and boxWidth 750,
            // level 1 sits at x = -50.
            int startY = game
                    .percentHeight(10);
            // Fixed at three to match levelsOnScreen and the size of hitBoxes.
            for (int i = 0; i < 3; i++) {
                float currentX = (startX + boxWidth * i);

                // Make the hitmap.
                hitBoxes[i][0] = firstLevel + i; // Level number
                hitBoxes[i][1] = (int) (currentX + levelWidth * 0.8); // Start x
                hitBoxes[i][2] = (int) (currentX + levelWidth); // End x
                hitBoxes[i][3] = (int) (startY + levelHeight * 0.8); // Start y
                hitBoxes[i][4] = (int)  (startY + levelHeight); // End y

                // Draw bitmaps on top
                if (currentX > -1 * boxWidth
                        && currentX < game.width) { // Check if in view
                    // Cards entirely off-screen are skipped, but their hit boxes were still
                    // updated above.
                    Bitmap tempBitmap = getLevelBitmap(firstLevel + i);
                    if (tempBitmap != null) {
                        drawLevelItem(canvasA, // draw everything on squares
                                tempBitmap, // bitmap
                                currentX, startY, // x y
                                firstLevel + i, // index
                                game.levelNames[firstLevel + i]); // label
                    }
                }
            }

            // Scrollbar draw
            float scrollBarPos = ((scrollOffsetG * 1f) / scrollRangeG)
                    * game.percentWidth(80); // Scrollbar position
            // The bar travels over 80% of the width and is 20% wide; at offset 3750 of 7500 it
            // starts at 40% of the width.
            scrollBarRectG.set(scrollBarPos, 0, scrollBarPos
                    + game.percentWidth(20), game.percentHeight(5));
            canvasA.drawRoundRect(scrollBarRectG, game.percentHeight(1),
                    game.percentHeight(1), scrollBarPaintG);

            // Shift levels
            if (firstLevel > 0
                    && scrollOffsetG < (firstLevel * boxWidth)
                    + boxWidth * 0.5) {
                // The back and forward thresholds meet at the same offset: with boxWidth 750 and
                // firstLevel 0, passing 1125 shifts forward, and at firstLevel 1 dropping below
                // 1125 shifts back.
                shiftBack();
            }
            // Stops once the window holds the last three levels.
            if (firstLevel + 3 < levelCount
                    && scrollOffsetG > ((firstLevel + 1) * boxWidth)
                    + boxWidth * 0.5) {
                shiftForward();
            }

            // Fades
            if (fadeAlpha < 255 && fadeAlpha > 0 && game.state != (game.nextState)) { // Fade out
                // Fade-out: the overlay is drawn with alpha 255 - fadeAlpha, which grows by 10
                // each frame; starting from 254 this takes 26 frames to reach -6.
                canvasA.drawARGB(255 - fadeAlpha, fadeRed, fadeGreen, fadeBlue);
                fadeAlpha = fadeAlpha - 10;
            } else if (fadeAlpha <= 0) { // Animation completed, switch screen
                // enterState(true) runs after the state has changed, so it sees the new state.
                game.state = game.nextState; // Switch state when transition is over
                game.enterState(true);
                // 1 rather than 0, so the next frame takes the fade-in branch: state now equals
                // nextState and 1 is neither at nor below 0.
                fadeAlpha = 1;
                canvasA.drawARGB(255 - fadeAlpha, fadeRed, fadeGreen, fadeBlue);
            } else if (fadeAlpha >= 255) { // Fading in completed
                // 255 is the idle value: no overlay is drawn.
                return;
            } else {
                // Fade-in goes 1, 11, ... 251, then is capped at 255, which takes 26 frames.
                fadeAlpha = fadeAlpha + 10;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                canvasA.drawARGB(255 - fadeAlpha, fadeRed, fadeGreen, fadeBlue);
            }
        }
    }

    // Draw a single level item
    final void drawLevelItem(Canvas canvasB, Bitmap tempBitmap,
                             float currentX, float startY, int k, String mLabel) {
        String label;
        // Names starting with "aa" get a fixed title; all others are numbered from 1, so k=2 with
        // "fireIsland" gives "3. Fire Island".
        if (mLabel.startsWith("aa")) {
            label = "1. Jump'n Bump";
        } else {
            label = new StringBuilder().append((k+1)).append(". ").append(spaceCamelCase(mLabel)).toString();
        }
        float endX = currentX + levelWidth;
        float endY2 = startY + levelHeight;

        canvasB.drawBitmap(tempBitmap, currentX, startY, null);
        // A dark band over the bottom 20% of the card, behind the title, whose baseline sits at
        // 93% of the card height.
        canvasB.drawRect(currentX, (float)(startY + levelHeight * 0.80), endX, endY2,
                levelOverlayPaintG);
        canvasB.drawText(label, currentX + game.percentWidth(2), (float) (startY + levelHeight * 0.93),
                levelTitlePaintG);
        // Centred vertically at 89% of the card height; the y offset uses the icon's own height.
        canvasB.drawBitmap(levelIconBitmap, (float)(currentX + boxWidth * 0.8),
                (float)(startY + levelHeight * 0.89 - levelIconBitmap.getHeight() / 2), null);
        // Without a receipt, levels 0 and 1 get the free badge and every later level gets the pay
        // badge, placed 10% of the screen width left of the icon.
        if (!Licence.hasReceipt()) {
            if (k > 1) {
                canvasB.drawBitmap(game.levelView.payBitmap, (float) (currentX + boxWidth * 0.8) - game.percentWidth(10),
                        (float) (startY + levelHeight * 0.89 - levelIconBitmap.getHeight() / 2), null);
            } else {
                canvasB.drawBitmap(game.levelView.freeBitmap, (float) (currentX + boxWidth * 0.8) - game.percentWidth(10),
                        (float) (startY + levelHeight * 0.89 - levelIconBitmap.getHeight() / 2), null);
            }
        }
    }

    final void shiftForward() {
        try {
            // After the increment, the level loaded is the new last slot, firstLevel +
            // levelsOnScreen - 1; going from 0 to 1 loads level 3.
            if (firstLevel < levelCount) {
                firstLevel += 1;
                levelBitmaps.remove(0);
                levelImageBitmap = LevelView.decodeAsset(mngr,
                        "levels/"+game.levelNames[firstLevel + levelsOnScreen - 1]
                                + "/level.png");
                levelBitmaps.add(LevelView.scaleBitmap(levelImageBitmap, levelHeight,
                        levelWidth));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void shiftBack() {
        try {
            if (firstLevel > 0) {
                firstLevel -= 1;
                // Drops the last slot and inserts the new firstLevel at the front, so list
                // positions stay aligned with level indices.
                levelBitmaps.remove(levelsOnScreen - 1);
                levelImageBitmap = LevelView.decodeAsset(mngr,
                        "levels/"+game.levelNames[firstLevel] + "/level.png");
                levelBitmaps.add(0,LevelView.scaleBitmap(levelImageBitmap, levelHeight,
                        levelWidth));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
