/*
 * Renders the play field on an Android Canvas in a fixed 400x256 design space that is scaled to
 * the real view size. The constructor loads the background, mask, menu and badge bitmaps, plus
 * five sprite sheets whose layout comes from text files; loadLevel later swaps in a given level's
 * images. During a frame, callers queue sprites as (x, y, index) triples into fixed buffers, and
 * draw renders and then empties them in play-like states. draw then layers the score table, icon
 * bar, dialog and sidebar, and finally a colour fade that switches the game state once it runs
 * out.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LevelView {

	Game game;
	Context context;

	int viewWidth = 400;
	int viewHeight = 256;

	/**
	 * Design-space size that every queued coordinate is written in; scaleX and scaleY map it onto
	 * the view.
	 */
	private int baseWidth = 400;
	private int baseHeight = 256;

	/**
	 * These must be set before loadSprites runs, because every piece is resized by them; the
	 * constructor sets them first.
	 */
	private float scaleX = 0.0f;
	private float scaleY = 0.0f;

	/**
	 * Each buffer holds count triples of (x, y, sprite index) in design units, and only the first
	 * count triples are live.
	 */
	final int[] hints;
	private final int[] markers, trail, edges;
	int markerCount = 0;
	int trailCount = 0;
	int edgeCount = 0, hintCount = 0;
	/**
	 * Buffer capacities: the arrays are sized capacity*3, and adds beyond capacity are dropped
	 * without error.
	 */
	private int maxMarkers = 4, maxEdges = 8, maxTrail = 200;
	int maxHints = 50;
	/**
	 * Becomes true only after every image and sheet load in the constructor has returned, even if
	 * some of them printed an error.
	 */
	boolean ready = false;

	private Paint linePaint;
	private Paint textPaint;
	private Paint titlePaint;
	private Typeface typeface;
	private Rect clipRect;

	public Bitmap levelBitmap, levelMaskBitmap, menuBitmap, menuMaskBitmap;
	public Bitmap freeBitmap;
	public Bitmap payBitmap;
	private Bitmap signBitmap;

	private ArrayList rabbits;
	private ArrayList objects;
	private ArrayList numbers;
	private ArrayList icons;
	private ArrayList iconsGrey;
	
	/**
	 * Copies a bitmap pixel by pixel with the green channel forced to 0xff while alpha, red and
	 * blue are kept; for example, 0x80102030 becomes 0x8010ff30.
	 */
	private static Bitmap fillGreen(Bitmap a) {

		Bitmap c = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);

        for(int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++) {

            	int p = a.getPixel(x, y);
            	
                c.setPixel(x, y, (p|0xff00));

            }
		
		return c;
	}

	/**
	 * Parameters are height before width: a 200x100 bitmap asked for h=256, w=400 gets scale
	 * factors 2.0 on x and 2.56 on y, and no filtering is applied.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int h, int w) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale((float)w / width, (float)h / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}
	// decode a picture from the assets and close its stream
	static Bitmap decodeAsset(AssetManager assets, String path) throws IOException {
		final InputStream in = assets.open(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
	// apply a mask image - removes pixels where a is black
	private static Bitmap applyMask(Bitmap b, Bitmap a) {

		// Pixels under a black mask pixel are never written, so they stay transparent in the new
		// ARGB_8888 bitmap.
		Bitmap c = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		
		// The loops cover the 400x256 design area, so both inputs must be at least that size.
		for (int x = 0; x < 400; x++) {

			for (int y = 0; y < 256; y++) {

				final int p = b.getPixel(x, y), m = a.getPixel(x, y);

				if(m != Color.BLACK) {

					c.setPixel(x, y, p);

				}
			}
		}
		
		return c;
	}
	
	/**
	 * Cuts sheet l1/<pack>.png into Pieces using l1/<pack>.txt. The text's first line carries the
	 * piece count as its second space-separated word, followed by one skipped line. Each piece
	 * then takes one skipped line, six "name value" lines (left, top, width, height, offsetX,
	 * offsetY) and another skipped line. On an IOException the pieces read so far are returned.
	 */
	private ArrayList loadSprites(String pack) {
        
        final ArrayList list = new ArrayList();
        final AssetManager assets = context.getAssets();
        
		try {

			final Bitmap sheetBitmap = decodeAsset(assets, "l1/" + pack + ".png");

			assert sheetBitmap.getWidth() == 400;
			
			final BufferedReader reader =
					new BufferedReader(new InputStreamReader(assets.open("l1/" + pack + ".txt")));
	        
			String line = reader.readLine();
			final int pieces = Integer.parseInt(line.split(" ")[1]);
			reader.readLine();

			for (int i = 0; i < pieces; i++) {

				reader.readLine();
				
				final Piece p = new Piece();
				
	            line = reader.readLine();
	            p.left = Integer.parseInt(line.split(" ")[1]);
	            line = reader.readLine();
	            p.top = Integer.parseInt(line.split(" ")[1]);
	            line = reader.readLine();
	            p.width = Integer.parseInt(line.split(" ")[1]);
	            line = reader.readLine();
	            p.height = Integer.parseInt(line.split(" ")[1]);
	            line = reader.readLine();
	            p.offsetX = Integer.parseInt(line.split(" ")[1]);
	            line = reader.readLine();
	            p.offsetY = Integer.parseInt(line.split(" ")[1]);
				reader.readLine();

				// The piece rectangle is in unscaled sheet pixels; only the cut-out copy is
				// scaled.
				final Bitmap pieceBitmap = Bitmap.createBitmap(sheetBitmap, p.left, p.top, p.width, p.height);
				
				// Clamped to 1 so a tiny piece never scales to an empty size; for example, a
				// 3-pixel-wide piece at scaleX 0.25 would otherwise truncate to 0.
				final int w = Math.max(1, (int)(pieceBitmap.getWidth()*scaleX));
				final int h = Math.max(1, (int)(pieceBitmap.getHeight()*scaleY));
				
				p.bitmap = scaleBitmap(pieceBitmap, h, w);
				
				list.add(p);

			}
			reader.close();
			
		} 
		catch (IOException e) {

			e.printStackTrace();
		}

		return list;
	}

	private void drawTitle(Canvas canvas) {

		canvas.drawText("?", game.percentWidth(90), game.percentHeight(20), titlePaint);
	}

	// items holds (x, y, sprite index) triples; stops at the first failing entry
	private void drawSprites(ArrayList list, int[] items, int count, Canvas canvas, Bitmap mask) {
		
        for(int i=0; i<count; i++) {

        	try {

        		final Piece p = (Piece)list.get(items[i*3 + 2]);

        		// The offset moves the anchor: a piece with offsetX 8 queued at x 100 starts at
        		// design x 92, which is then scaled for the canvas.
        		final int cx = items[i*3] - p.offsetX;
        		final int cy = items[i*3 + 1] - p.offsetY;

        		canvas.drawBitmap(p.bitmap, scaleX*cx, scaleY*cy, null);

        		// clipRect serves as both source and destination, so the mask must be view-sized;
        		// it redraws the mask's pixels over the sprite's scaled box so that parts of the
        		// mask cover the sprite.
        		if (mask != null) {

        			clipRect.set((int)(cx*scaleX), (int)(cy*scaleY), (int)((cx + p.width)*scaleX), (int)((cy + p.height)*scaleY));
        			canvas.drawBitmap(mask, clipRect, clipRect, null);
        		}
        	}
        	catch(Exception e) {

        		e.printStackTrace();
        		break;
        	}
        }
	}
	
    private Piece getObject(int id) {
    	
    	return (Piece)objects.get(id); 
    }
    
    /**
     * Returns a rabbit piece by its position in the sheet's layout order; an out-of-range id
     * throws.
     */
    public final Piece getRabbit(int id) {
    	
    	return (Piece)rabbits.get(id);
    }
    
    /**
     * Replaces the background and mask with levels/<game.levelName>/level.png and mask.png, each
     * scaled to the full view size. On a read failure the error is printed, and anything not yet
     * replaced keeps its old image.
     */
    void loadLevel() {
    	
		try {

	        final AssetManager assets = context.getAssets();

	        levelBitmap = scaleBitmap(decodeAsset(assets, "levels/" + game.levelName + "/level.png"),
	        		viewHeight, viewWidth);

	        final Bitmap levelMaskBitmap2 = decodeAsset(assets, "levels/" + game.levelName + "/mask.png");
	        levelMaskBitmap = scaleBitmap(levelMaskBitmap2, viewHeight, viewWidth);

	        levelMaskBitmap2.recycle();
		}
		catch (IOException e) {

			e.printStackTrace();
		} 
    }
    
    private Piece getNumber(int id) {
    	
    	return (Piece)numbers.get(id); 
    }

	/**
	 * Draws three translucent bars at the top left, spaced 7 design units apart; for example, bar
	 * 2 spans x 5 to 25 and y 19 to 24 before scaling.
	 */
	private void drawSidebar(Canvas canvas) {

		for(int i = 0; i < 3; i++) {

			canvas.drawRect(5.0f*scaleX, (5 + 7*i)*scaleY, 25.0f*scaleX, (10 + 7*i)*scaleY, linePaint);
		}
	}
	
	/**
	 * Lays out seven icons on design row y=200, 57 units apart. Each of the first four comes from
	 * the grey sheet when its setting equals 1 or, for the fourth, when networkEnabled is true.
	 * The pay badge appears while Licence.hasReceipt() is false.
	 */
	private void drawIcons(Canvas canvas) {

		try {

			final Bitmap[] bitmaps = new Bitmap[4];

			bitmaps[0] = (game.firstSetting == 1) ? ((Piece)iconsGrey.get(0)).bitmap : ((Piece)icons.get(0)).bitmap;
			canvas.drawBitmap(bitmaps[0], scaleX*0*57, scaleY*200, null);
			bitmaps[1] = (game.secondSetting == 1) ? ((Piece)iconsGrey.get(1)).bitmap : ((Piece)icons.get(1)).bitmap;
			canvas.drawBitmap(bitmaps[1], scaleX*57, scaleY*200, null);
			bitmaps[2] = (game.thirdSetting == 1) ? ((Piece)iconsGrey.get(2)).bitmap : ((Piece)icons.get(2)).bitmap;
			canvas.drawBitmap(bitmaps[2], scaleX*2*57, scaleY*200, null);
			bitmaps[3] = (game.networkEnabled) ? ((Piece)iconsGrey.get(3)).bitmap : ((Piece)icons.get(3)).bitmap;
			canvas.drawBitmap(bitmaps[3], scaleX*3*57, scaleY*200, null);

			if (!Licence.hasReceipt()) {

				canvas.drawBitmap(payBitmap, game.percentWidth(45), game.percentHeight(87), null);
			}

			canvas.drawBitmap(((Piece)icons.get(4)).bitmap, scaleX*4*57, scaleY*200, null);
			canvas.drawBitmap(((Piece)icons.get(5)).bitmap, scaleX*5*57, scaleY*200, null);
			canvas.drawBitmap(((Piece)icons.get(6)).bitmap, scaleX*6*57, scaleY*200, null);

		}
		catch(Exception e) {

			e.printStackTrace();
		}

	}
	
	/**
	 * Overlays white lines every 16 design units: horizontal lines at y 256, 240, down to 16, and
	 * vertical lines at x 0, 16, up to 368.
	 */
	private void drawGrid(Canvas canvas) {
		
		final Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(4);

		for(int i = 0; i < 16; i++) {

			canvas.drawLine(0, (256 - (i<<4))*scaleY, 400*scaleX, (256 - (i<<4))*scaleY, paint);

		}
		for(int i = 0; i < 24; i++) {

			canvas.drawLine(i*16*scaleX, 0, i*16*scaleX, 256*scaleY, paint);

		}
	}

	/**
	 * Picks the fade colour from Game.randomBelow(256) and lowers fadeAlpha from 255 to 254. That
	 * puts it inside draw's fade-out range, and the fade-out runs while game.state differs from
	 * game.nextState.
	 */
	public final void randomizeFade() {
		
		fadeRed = Game.randomBelow(256);
		fadeGreen = Game.randomBelow(256);
		fadeBlue = Game.randomBelow(256);
		fadeAlpha--;
	}
	
	/**
	 * Queues a rabbit-sheet sprite for the next draw, where it is drawn with the mask; calls past
	 * maxMarkers in one frame are ignored.
	 */
	public final void addRabbit(int x, int y, int v) {
		
		if (markerCount < maxMarkers) {

			markers[markerCount*3] = x;
			markers[markerCount*3 + 1] = y;
			markers[markerCount*3 + 2] = v;

			markerCount++;
		}
	}

	/**
	 * Queues an object-sheet sprite, up to maxTrail per frame.
	 */
	public final void addObject(int x, int y, int v) {
		
		if (trailCount < maxTrail) {

			trail[trailCount*3] = x;
			trail[trailCount*3 + 1] = y;
			trail[trailCount*3 + 2] = v;

			trailCount++;
		}
	}

	/**
	 * Queues a numbers-sheet piece with index n, up to maxEdges per frame.
	 */
	public final void addDigit(int x, int y, int n) {
		
		if (edgeCount < maxEdges) {

			edges[edgeCount*3] = x;
			edges[edgeCount*3 + 1] = y;
			edges[edgeCount*3 + 2] = n;

			edgeCount++;
		}
	}

	/**
	 * Queues an object-sheet sprite into hints, up to maxHints per frame.
	 */
	private void addHint(int x, int y, int n) {

		if (hintCount < maxHints) {

			hints[hintCount*3] = x;
			hints[hintCount*3 + 1] = y;
			hints[hintCount*3 + 2] = n;

			hintCount++;
		}
	}
	
    private int fadeRed, fadeGreen, fadeBlue;
	public int fadeAlpha = 255;

	/**
	 * Composes one frame in a fixed order: the background, then either the score table or the
	 * queued sprites, then the state-0 sign and title, the icon bar, the dialog and the sidebar.
	 * The fade overlay comes last, so it tints everything beneath it.
	 */
	public final void draw(Canvas canvas, Bitmap background, Bitmap mask) {
		
		if (background != null) {

			canvas.drawBitmap(background, 0.0f, 0.0f, null);

		}
		
		// Queued sprites are drawn only in play, title and state 0; in other states the queues
		// keep their entries until such a frame draws them.
		if ((game.state != game.playState) && (game.state != 0)
				&& (game.state != game.titleState)) {
			
			if (game.state == game.levelState) {
				
				canvas.drawARGB(255, 0, 0, 0);

				for (int i = 0; i < 4; i++) {
					
					// Sheet index 9 + 18*i picks one piece per player (9, 27, 45 and 63), so the
					// rabbit sheet needs at least 64 pieces.
					final Piece rabbit = (Piece)rabbits.get(9 + 18*i);
					
					canvas.drawBitmap(rabbit.bitmap, game.percentWidth(15) + game.percentWidth(10)*i, game.percentHeight(10), null);

					// Rows start at 25% of the height and step down by 15%; the icon is lifted by
					// 3% of the width so it sits beside the text baseline.
					final int y = game.percentHeight(25) + game.percentHeight(15)*i;

					canvas.drawBitmap(rabbit.bitmap, game.percentWidth(5), y - game.percentWidth(3), null);

					final Player p = game.getPlayer(i);
					
					for (int j = 0; j < 4; j++) {
						
						final int x = game.percentWidth(17) + game.percentWidth(10)*j;
						
						// The diagonal cell, where the column equals the row's player, shows a
						// dash instead of scores[j].
						if (j == i) {
							
							canvas.drawText(" - ", x, y, textPaint);

						}
						else {
							
							canvas.drawText("" + p.scores[j], x, y, textPaint);

						}
					}
					// The total takes a fifth column, right after the four score columns.
					canvas.drawText("" + p.total, game.percentWidth(17) + game.percentWidth(10)*4, y, textPaint);
					
				}
			}

		}
		else {
		
			// Only rabbits get the mask, and the later sheets are drawn over them in this order.
			drawSprites(rabbits, markers, markerCount, canvas, mask);
			drawSprites(objects, trail, trailCount, canvas, null);
			drawSprites(objects, hints, hintCount, canvas, null);
			
			drawSprites(numbers, edges, edgeCount, canvas, null);
			
			// The queues are emptied after drawing, so callers must queue every sprite again each
			// frame.
			markerCount = 0;
			trailCount = 0;
			hintCount = 0;

			edgeCount = 0;
		}
		
		if(game.state == 0) {
			
			canvas.drawBitmap(signBitmap, game.percentWidth(83), game.percentHeight(53), null);

			drawTitle(canvas);
		}
		
		// Same icon layout as drawIcons; any missing piece or bitmap ends the bar early with a
		// printed error.
		if (game.showIcons) {
	    
			if ((game.state != game.titleState)) {

				try {
	
					final Bitmap[] bitmaps = new Bitmap[4];

					bitmaps[0] = (game.firstSetting == 1) ? ((Piece)iconsGrey.get(0)).bitmap : ((Piece)icons.get(0)).bitmap;
					canvas.drawBitmap(bitmaps[0], scaleX*0*57, scaleY*200, null);
					bitmaps[1] = (game.secondSetting == 1) ? ((Piece)iconsGrey.get(1)).bitmap : ((Piece)icons.get(1)).bitmap;
					canvas.drawBitmap(bitmaps[1], scaleX*57, scaleY*200, null);
					bitmaps[2] = (game.thirdSetting == 1) ? ((Piece)iconsGrey.get(2)).bitmap : ((Piece)icons.get(2)).bitmap;
					canvas.drawBitmap(bitmaps[2], scaleX*2*57, scaleY*200, null);
					bitmaps[3] = (game.networkEnabled) ? ((Piece)iconsGrey.get(3)).bitmap : ((Piece)icons.get(3)).bitmap;
					canvas.drawBitmap(bitmaps[3], scaleX*3*57, scaleY*200, null);

					if (!Licence.hasReceipt()) {

						canvas.drawBitmap(payBitmap, game.percentWidth(45), game.percentHeight(87), null);

					}

					canvas.drawBitmap(((Piece)icons.get(4)).bitmap, scaleX*4*57, scaleY*200, null);
					canvas.drawBitmap(((Piece)icons.get(5)).bitmap, scaleX*5*57, scaleY*200, null);
					canvas.drawBitmap(((Piece)icons.get(6)).bitmap, scaleX*6*57, scaleY*200, null);

				}
				catch(Exception e) {

					e.printStackTrace();
				}
			}
		}

		game.dialog.draw(canvas);
		drawSidebar(canvas);
		
		// While fadeAlpha is between 1 and 254 and a state change is pending, the overlay grows
		// more opaque by 10 each frame, for example 254, 244 and so on down to 4, then -6. At zero
		// or below, the game enters nextState and fadeAlpha restarts at 1. The else branch then
		// raises it by 10 per frame (11, 21 and so on), capped at 255, which fades the overlay
		// back out.
		if (fadeAlpha < 255 && fadeAlpha > 0 && game.state != game.nextState) {
			
			canvas.drawARGB(255 - fadeAlpha, fadeRed, fadeGreen, fadeBlue);
			fadeAlpha -= 10;
			
		}
		else {
			
			if (fadeAlpha <= 0) {
				
				game.state = game.nextState;
				game.enterState(true);
				fadeAlpha = 1;
			}
			else {

				if (fadeAlpha >= 255) {

					// Fully transparent: no overlay is drawn.
					return;

				}

				fadeAlpha += 10;

				if (fadeAlpha > 255) {

					fadeAlpha = 255;

				}
			}

			canvas.drawARGB(255 - fadeAlpha, fadeRed, fadeGreen, fadeBlue);
		}
	}
	
	/**
	 * The scale factors are computed before any sprite loads, since loadSprites resizes each piece
	 * by them; for example, an 800x512 view gives 2.0 on both axes.
	 */
	public LevelView(int w, int h, Context c, Game g) {
		
		context = c;
		game = g;

		viewWidth = w;
		viewHeight = h;

		scaleX = (float) w / baseWidth;
		scaleY = (float) h / baseHeight;
		
		markers = new int[maxMarkers*3];
		trail = new int[maxTrail*3];
		edges = new int[maxEdges*3];
		hints = new int[maxHints*3];

		linePaint = new Paint();
		linePaint.setARGB(100, 255, 255, 255);
		linePaint.setStrokeWidth(4);
		
		textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		typeface = Typeface.create("roboto",Typeface.NORMAL);
		textPaint.setTypeface(typeface);
		// Text sizes depend on game.percentHeight, so g must already know the view size.
		textPaint.setTextSize(game.percentHeight(7));
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		titlePaint = new Paint();
		titlePaint.setARGB(100, 255, 255, 255);
		titlePaint.setTypeface(Typeface.create("roboto",Typeface.BOLD));
		titlePaint.setTextSize(game.percentHeight(20));
		titlePaint.setTextAlign(Paint.Align.CENTER);
		
		clipRect = new Rect();

		// A failed read stops the remaining image loads in this block, prints the error, and
		// leaves the later bitmap fields null.
		try {

	        final AssetManager assets = context.getAssets();

			// Starts with the levels/aa images until loadLevel replaces them.
			levelBitmap = scaleBitmap(decodeAsset(assets, "levels/aa/level.png"),
					viewHeight, viewWidth);
			
	        final Bitmap levelMaskBitmap2 = decodeAsset(assets, "levels/aa/mask.png");
	        levelMaskBitmap = scaleBitmap(levelMaskBitmap2, viewHeight, viewWidth);

	        menuBitmap = scaleBitmap(decodeAsset(assets, "l1/menu.png"), viewHeight, viewWidth);
	        final Bitmap menuMaskBitmap2 = decodeAsset(assets, "l1/menumask.png");
	        menuMaskBitmap = scaleBitmap(menuMaskBitmap2, viewHeight, viewWidth);
	        
			freeBitmap = scaleBitmap(decodeAsset(assets, "l1/free.png"), game.percentHeight(5), game.percentWidth(5));
			// Both sides are taken from percentWidth, so the badge comes out square.
			payBitmap = scaleBitmap(decodeAsset(assets, "l1/pay2.png"), game.percentWidth(5), game.percentWidth(5));

			{
				final Bitmap b = decodeAsset(assets, "l1/sign.png");
				signBitmap = scaleBitmap(b, game.percentHeight(10), game.percentWidth(10));
				b.recycle();
			}
		}
		catch (IOException e) {

			e.printStackTrace();

		}
		
		// The sheets load even if the images above failed, since loadSprites handles its own
		// errors.
		rabbits = loadSprites("rabbit");
		objects = loadSprites("objects");

		numbers = loadSprites("numbers");

		icons = loadSprites("icons2");
		iconsGrey = loadSprites("icons2g");

		ready = true;

	}
}
