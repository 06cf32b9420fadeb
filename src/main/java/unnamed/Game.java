/*
 * Holds the whole game: which screen is current and which is asked for next, the tile map read
 * from assets, four players, and the helpers its constructor builds (view, sounds, sprites,
 * dialog, help and chooser screens). enterState prepares the screen that state names, and
 * loadLevel reads a map and can start a round. tick moves each enabled bunny by its left, jump and
 * right flags, which control sets from touches, against the tiles. endFrame moves and animates the
 * sprites and queues them, the bunnies and the score digits on the LevelView. bounce and
 * spawnBurst score a stomp and show it.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// The game: its screens and state, the players, the current scene's tiles and the mechanics.
// Positions and velocities are 16.16 fixed point in the 400x256 scene; a tile is 16x16.
public final class Game {

	public static final int fps = 30;
	/**
	 * Map files hold one digit per tile and readTiles stores char - '0', so '0' to '3' map
	 * straight to these codes.
	 */
	static final int FREE = 0, SOLID = 1, WATER = 2, SPRING = 3;
	/**
	 * In 16.16: GRAVITY adds 0.1875 px/tick each tick, ACCEL 0.25; the speed caps are 3 px/tick
	 * sideways and 6 falling.
	 */
	static final int GRAVITY = 0x3000, ACCEL = 0x4000, MAX_SPEED = 3 << 16, MAX_FALL = 6 << 16;
	/**
	 * A jump starts at 5 px/tick upward and a spring at 8; in water the vertical speed is held
	 * within -4 to 1 px/tick.
	 */
	static final int JUMP = 5 << 16, SPRING_JUMP = 8 << 16, WATER_SPEED = 1 << 16;

	public final int width, height;
	public final Context context;

	// state 0 is the menu
	public final int playState = 1, helpState = 2, chooserState = 3, levelState = 4, titleState = 5;
	/**
	 * The constructor sets both to titleState; Sview writes only nextState.
	 */
	public int state, nextState;

	/**
	 * Each name is the folder under levels/ holding that level's map.txt; the index is the level
	 * number.
	 */
	public final String[] levelNames = {"aa", "greenHills", "waterWorld", "springTime"};
	public String levelName;
	public int currentLevel;
	/**
	 * Indexed [row][column]: 16 rows of 25 tiles, 16 px each, cover the 400x256 scene.
	 */
	private int[][] tiles;
	/**
	 * Read once; entering the menu points tiles at this same array.
	 */
	private final int[][] menuTiles;

	public boolean networkEnabled, dealPending, exitOnOk, showIcons = true;
	public int firstSetting, secondSetting, thirdSetting;
	public MulticastSyncTask syncTask;

	private final Player[] players = new Player[4];
	private final LevelTable animations = new LevelTable();
	public final ItemTable sequences = new ItemTable();
	public final LevelView levelView;
	public final Snowflakes snow;
	public final SoundManager sounds;
	public final ExitDialog dialog;
	public final FpsCounter fpsCounter;
	public final SpriteManager spriteManager;
	public HelpScreen helpScreen;
	public LevelChooser levelChooser;

	public Game(int w, int h, Context c) {
		width = w;
		height = h;
		context = c;
		for (int i = 0; i < 4; i++) {
			players[i] = new Player(i);
		}
		levelName = levelNames[0];
		tiles = readTiles("levels/" + levelName + "/map.txt");
		menuTiles = readTiles("l1/menumap.txt");
		levelView = new LevelView(w, h, c, this);
		snow = new Snowflakes(w, h);
		sounds = new SoundManager(c);
		dialog = new ExitDialog(this);
		fpsCounter = new FpsCounter(percentWidth(30), percentHeight(6), this);
		spriteManager = new SpriteManager(this);
		helpScreen = new HelpScreen(c, this);
		levelChooser = new LevelChooser(c, this);
		state = nextState = titleState;
		enterState(true);
	}

	public int percentWidth(int percent) {
		// Truncates: 800 px wide and 2% gives 16.
		return (int) (width / 100.0 * percent);
	}

	public int percentHeight(int percent) {
		return (int) (height / 100.0 * percent);
	}

	public static int randomBelow(int bound) {
		// Uniform over 0 .. bound - 1, e.g. 0..24 for 25.
		return (int) (Math.random() * bound);
	}

	public Player getPlayer(int i) {
		return players[i];
	}

	// your bunny: player 0, or your slot when playing over Wi-Fi
	public Player myPlayer() {
		// A network slot counts only while networkEnabled is set and a syncTask exists.
		return players[networkEnabled && syncTask != null ? syncTask.myPlayerIndex : 0];
	}

	// the held controls of your bunny
	public void control(boolean left, boolean jump, boolean right) {
		final Player me = myPlayer();
		me.left = left;
		me.jump = jump;
		me.right = right;
	}

	/**
	 * Expects 16 lines of at least 25 digits. Only IOException is caught: it is printed, and every
	 * cell not yet read stays 0, which is FREE.
	 */
	private int[][] readTiles(String path) {
		final int[][] t = new int[16][25];
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
			for (int y = 0; y < 16; y++) {
				final String line = reader.readLine();
				for (int x = 0; x < 25; x++) {
					t[y][x] = line.charAt(x) - '0';
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}

	// tile at tile coordinates; outside the scene is free
	public int getTile(int x, int y) {
		return (x < 0 || y < 0 || x >= 25 || y >= 16) ? FREE : tiles[y][x];
	}

	private int tileAt(int px, int py) {
		// >> 4 floors, negatives included: pixel -1 gives tile -1, which getTile reports as FREE.
		return getTile(px >> 4, py >> 4);
	}

	private boolean solidAt(int px, int py) {
		return tileAt(px, py) == SOLID;
	}

	// a spring is stood on like a solid tile, and passed sideways
	private boolean floorAt(int px, int py) {
		// Used for landing only; the sideways and ceiling checks use solidAt, so a bunny walks
		// through a spring from the side.
		return solidAt(px, py) || tileAt(px, py) == SPRING;
	}

	// Sets up the screen that state names: its scene, a new round, its music
	public void enterState(boolean withMusic) {
		if (state == 0) {
			tiles = menuTiles;
			// On the menu only your bunny is enabled, reset and put at scene (32, 160).
			for (Player p : players) {
				p.enabled = false;
			}
			final Player me = myPlayer();
			resetPlayer(me);
			me.enabled = true;
			me.x = 32 << 16;
			me.y = 160 << 16;
			if (withMusic) sounds.playMusic(sounds.menuMusicUri);
		} else if (state == playState) {
			loadLevel(true);
			if (withMusic) sounds.playMusic(sounds.levelMusicUri);
		} else if (state == levelState) {
			if (withMusic) sounds.playMusic(sounds.scoresMusicUri);
		} else if (state == titleState) {
			if (withMusic) sounds.playMusic(sounds.rittMusicUri);
		} else if (state == helpState) {
			// Help and chooser are rebuilt on each entry, so their scrolling starts again from
			// their constructors.
			helpScreen = new HelpScreen(context, this);
		} else if (state == chooserState) {
			levelChooser = new LevelChooser(context, this);
		}
	}

	// Loads levelName's tiles and images; with newRound, starts a round on it
	public void loadLevel(boolean newRound) {
		tiles = readTiles("levels/" + levelName + "/map.txt");
		levelView.loadLevel();
		if (newRound) {
			// Your bunny is always enabled before placement; the others keep whatever enabled flag
			// they had.
			myPlayer().enabled = true;
			for (Player p : players) {
				resetPlayer(p);
				p.total = 0;
				p.scores = new int[4];
				if (p.enabled) placeOnFreeTile(p);
			}
			spriteManager.reset();
		}
	}

	private void resetPlayer(Player p) {
		p.left = p.jump = p.right = false;
		p.vx = p.vy = p.direction = p.animation = p.frame = p.frameTime = p.image = 0;
	}

	/**
	 * Draws from columns 0..24 and rows 0..14 (never the bottom row) until a FREE tile comes up;
	 * the loop ends only then. Tile (3, 5) gives x = 48 px and y = 80 px in 16.16.
	 */
	private void placeOnFreeTile(Player p) {
		int tx, ty;
		do {
			tx = randomBelow(25);
			ty = randomBelow(15);
		} while (getTile(tx, ty) != FREE);
		p.x = (tx << 4) << 16;
		p.y = (ty << 4) << 16;
		p.vx = p.vy = 0;
	}

	// Moves every enabled bunny from its held controls
	public void tick() {
		for (Player p : players) {
			if (!p.enabled) continue;
			int x = p.x >> 16, y = p.y >> 16;
			// Water is tested at the centre pixel before the move; it sets this tick's limits, and
			// comparing it after the move finds the splash.
			final boolean wasInWater = tileAt(x + 8, y + 8) == WATER;
			// On ground at the bottom edge (240 = 256 - 16) or when the pixel just below either
			// foot, 1 or 14 px in, is floor.
			final boolean ground = y >= 240 || floorAt(x + 1, y + 16) || floorAt(x + 14, y + 16);

			if (p.left) {
				p.vx = Math.max(p.vx - ACCEL, -MAX_SPEED);
				p.direction = 1;
			} else if (p.right) {
				p.vx = Math.min(p.vx + ACCEL, MAX_SPEED);
				p.direction = 0;
			} else {
				// With no key held the speed decays by a quarter per tick; integer division
				// reaches 0, e.g. 3 px/tick becomes 2.25, then 1.6875.
				p.vx = p.vx * 3 / 4;
			}
			// A spring under the centre beats a jump and fires whenever the bunny stands on it,
			// key or not.
			if (ground && tileAt(x + 8, y + 16) == SPRING) {
				p.vy = -SPRING_JUMP;
				sounds.playSound("spring.wav");
				spriteManager.initSprite(spriteManager.springType, x + 8, y + 12, 0, 0, spriteManager.springType, 0);
			} else if (ground && p.jump && p.vy >= 0) {
				p.vy = -JUMP;
				sounds.playSound("jump.wav");
			}
			// Gravity is applied after the jump, so the jump tick moves up 5 - 0.1875 = 4.8125 px.
			p.vy = Math.min(p.vy + GRAVITY, MAX_FALL);
			int vx = p.vx;
			if (wasInWater) {
				p.vy = Math.max(-WATER_SPEED * 4, Math.min(p.vy, WATER_SPEED));
				// Only this tick's sideways move is halved; p.vx keeps its value.
				vx /= 2;
			}

			// horizontal: walls and the scene's edges stop it
			int nx = p.x + vx;
			x = nx >> 16;
			// Sideways is resolved first, with the old y. Moving right, it stops past 384 or when
			// the right column x + 15 meets solid at the top or bottom row; ((x + 15) >> 4 << 4) -
			// 16 sets it flush against that tile. x = 100 against a tile at 112 gives 96; x = 390
			// in the open gives min(384, 384).
			if (vx > 0 && (x > 384 || solidAt(x + 15, y) || solidAt(x + 15, y + 15))) {
				nx = Math.min(384, ((x + 15) >> 4 << 4) - 16) << 16;
				p.vx = 0;
			} else if (vx < 0 && (x < 0 || solidAt(x, y) || solidAt(x, y + 15))) {
				// Moving left, it is put at the start of the next tile column: x = 50 gives 64, x
				// = -3 gives 0.
				nx = Math.max(0, ((x >> 4) + 1) << 4) << 16;
				p.vx = 0;
			}
			p.x = nx;
			x = nx >> 16;

			// vertical: floor and ceiling tiles, top and bottom edges
			int ny = p.y + p.vy;
			y = ny >> 16;
			// Falling lands on floor, springs included, under the new bottom row: y = 230 over a
			// tile row at 240 gives 224.
			if (p.vy > 0 && (y >= 240 || floorAt(x + 1, y + 15) || floorAt(x + 14, y + 15))) {
				ny = Math.min(240, ((y + 15) >> 4 << 4) - 16) << 16;
				p.vy = 0;
			} else if (p.vy < 0 && (y < 0 || solidAt(x + 1, y) || solidAt(x + 14, y))) {
				ny = Math.max(0, ((y >> 4) + 1) << 4) << 16;
				p.vy = 0;
			}
			p.y = ny;
			y = ny >> 16;

			// The splash fires only on entering water, not on each tick spent in it.
			if (!wasInWater && tileAt(x + 8, y + 8) == WATER) {
				sounds.playSound("splash.wav");
				spriteManager.initSprite(spriteManager.splashType, x + 8, y + 8, 0, 0, spriteManager.splashType, 0);
			}

			// animation, as the title does it: stand, walk, jump, fall
			final boolean standing = y >= 240 || floorAt(x + 1, y + 16) || floorAt(x + 14, y + 16);
			// Recomputed after the move: 0 stand, 1 walk, 2 rising, 3 falling.
			final int sequence = standing ? (p.vx != 0 ? 1 : 0) : (p.vy < 0 ? 2 : 3);
			if (sequence != p.animation) {
				p.animation = sequence;
				p.frame = 0;
				p.frameTime = 0;
			} else if (++p.frameTime >= sequences.getTicks(p.animation, p.frame)) {
				p.frameTime = 0;
				if (++p.frame >= sequences.getFrameCount(p.animation)) {
					p.frame = sequences.getLoopStart(p.animation);
				}
			}
			// Facing left adds 9, so each player's images run 9 right-facing and then 9
			// left-facing.
			p.image = sequences.getImage(p.animation, p.frame) + p.direction * 9;
		}
	}

	// top landed on bottom: top rebounds and scores, bottom bursts and comes back on a free tile
	public void bounce(Player top, Player bottom, int x, int y) {
		// x and y are 16.16. The victim goes straight to a random free tile with its speed zeroed,
		// and top's scores are counted per victim index.
		top.vy = -JUMP;
		top.scores[bottom.index]++;
		top.total++;
		spawnBurst(x, y, bottom.index);
		sounds.playSound("death.wav");
		placeOnFreeTile(bottom);
	}

	// pieces of a bunny in its colour, flying apart from x, y (16.16)
	public void spawnBurst(int x, int y, int colour) {
		// Eight pieces from the centre, (x >> 16) + 8: vx uniform in [-2, 2) px/tick and vy in
		// (-4, 0], so they fly sideways and up.
		for (int i = 0; i < 8; i++) {
			spriteManager.initSprite(spriteManager.burstType, (x >> 16) + 8, (y >> 16) + 8,
					randomBelow(4 << 16) - (2 << 16), -randomBelow(4 << 16), 7, colour);
		}
	}

	// Moves and animates the objects and hands them, the bunnies and their totals to the LevelView
	public void endFrame() {
		final SpriteManager sm = spriteManager;
		// Clearing bit i inside the loop is fine, because the next lookup starts at i + 1.
		for (int i = sm.usedSlots.nextSetBit(0); i >= 0; i = sm.usedSlots.nextSetBit(i + 1)) {
			final Sprite s = sm.getSprite(i);
			if (s.type == sm.burstType) {
				s.vy += GRAVITY;
			} else if (s.type == sm.bunnyType || s.type == sm.carrotType) {
				// On the title screen these sprites are skipped whole here: not moved, animated or
				// drawn.
				if (state == titleState) continue;
				final int nx = (s.x + s.vx) >> 16, ny = (s.y + s.vy) >> 16;
				// The next position is tested on each axis on its own and that velocity is
				// reversed when it leaves 8..392 or 8..248 or meets solid.
				if (nx < 8 || nx > 392 || solidAt(nx, s.y >> 16)) s.vx = -s.vx;
				if (ny < 8 || ny > 248 || solidAt(s.x >> 16, ny)) s.vy = -s.vy;
			}
			s.x += s.vx;
			s.y += s.vy;
			// a sprite's type names its animation; burst pieces keep their picture
			if (s.type != sm.burstType && --s.frameTime <= 0) {
				s.animation = s.type;
				if (++s.frame >= animations.getFrameCount(s.animation)) {
					s.frame = 0;
					if (s.type == sm.springType || s.type == sm.splashType) s.active = false;
				}
				s.image = animations.getImageAt(s.animation, s.frame);
				s.frameTime = animations.getDurationAt(s.animation, s.frame);
			}
			// Inactive sprites and those below the scene, y > 256, free their slot.
			if (!s.active || (s.y >> 16) > 256) {
				s.active = false;
				sm.usedSlots.clear(i);
				continue;
			}
			levelView.addObject(s.x >> 16, s.y >> 16, s.image);
		}
		if (state == titleState) return;
		for (Player p : players) {
			if (!p.enabled) continue;
			// Each player owns 18 images, so index * 18 picks its colour set.
			levelView.addRabbit(p.x >> 16, p.y >> 16, p.image + p.index * 18);
			if (state == playState) {
				// Two digits at scene x 370 and 380, one row per player: a total of 123 shows 2
				// and 3.
				levelView.addDigit(370, 20 + p.index * 16, p.total / 10 % 10);
				levelView.addDigit(380, 20 + p.index * 16, p.total % 10);
			}
		}
		if (networkEnabled && syncTask != null) syncTask.fillSyncMessage();
	}
}
