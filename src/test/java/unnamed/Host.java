/*
 * Base of the Robolectric tests: it fixes an 800x480 landscape screen with native graphics and
 * installs shadows for the surface, service binding and SoundPool. Static fields are shared with
 * the render thread: each posted frame is copied into screen and counted under lock, and frames
 * waits on that count. start builds Sview with a given billing binder. touch, tap, drag and hold
 * send MotionEvents to the activity, and reach waits for a game state. stop tears the activity
 * down after each test.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.List;

import net.methodyne.jnb.Sview;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone that Robolectric leaves out, stood in for the app: surface, billing bind, sounds, media; and touches.
 * The app runs in landscape, 800x480, with native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Host.BitmapSurfaceView.class, Host.AnyServiceIntent.class, Host.AssetSoundPool.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {

	public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	static ActivityController<Sview> controller;
	// Guards screen and frames; notifyAll in unlockCanvasAndPost wakes frames.
	static final Object lock = new Object();
	static Bitmap screen;
	static int frames;

	/** A surface whose canvas draws into a bitmap; each posted frame is kept in {@link #screen}. */
	@Implements(SurfaceView.class)
	public static class BitmapSurfaceView extends ShadowSurfaceView {
		/**
		 * The game draws into back; each post copies it into front under lock, so screen only ever
		 * holds a finished frame.
		 */
		private final SurfaceHolder holder = new SurfaceHolder() {
			final DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
			final Bitmap back = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(back);
			final Bitmap front = back.copy(Bitmap.Config.ARGB_8888, true);
			final Canvas frontCanvas = new Canvas(front);
			final Surface surface = new Surface() {
				@Override
				public boolean isValid() {
					return true;
				}
			};

			public Canvas lockCanvas() { return canvas; }
			public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
			public void unlockCanvasAndPost(Canvas canvas) {
				synchronized (lock) {
					frontCanvas.drawBitmap(back, 0, 0, null);
					screen = front;
					frames++;
					lock.notifyAll();
				}
			}
			public Surface getSurface() { return surface; }
			public Rect getSurfaceFrame() { return new Rect(0, 0, back.getWidth(), back.getHeight()); }
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** Binds the implicit billing intent, as a device does for the manifest's older target. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class AnyServiceIntent extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent intent) {}
	}

	/** SoundPool loading from asset file descriptors, reporting the load later as a device does; keeps what played. */
	@Implements(SoundPool.class)
	public static class AssetSoundPool extends ShadowSoundPool {
		static final List<Integer> played = new ArrayList<>();

		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) {
			// Keyed on the descriptor's start offset; the load report is posted to the main
			// looper, so it arrives only when that looper next idles.
			final String path = "asset@" + afd.getStartOffset();
			final int id = load(path, priority);
			new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, true));
			return id;
		}

		@Implementation
		@Override
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
			// played is static and read by the tests, so appends are synchronized.
			synchronized (played) {
				played.add(soundId);
			}
			return super._play(soundId, left, right, priority, loop, rate);
		}
	}

	/** Starts the app as a launcher does, with a billing service handed to its bind. */
	static Sview start(IBinder billing) {
		// Each media file claims 86,400,000 ms, a full day, so music never finishes during a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
		// The billing bind intent is answered with the given binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BILLING_BIND), new ComponentName("com.android.vending", "Billing"), billing);
		// Static leftovers from an earlier test are cleared first.
		AssetSoundPool.played.clear();
		Licence.billingService = null;
		// setup runs create, start and resume, so onResume starts the render thread.
		controller = Robolectric.buildActivity(Sview.class).setup();
		// 100 ms of real time, so binding and other posted main-thread work runs.
		idle(100);
		return controller.get();
	}

	static Sview start() {
		return start(new UnpaidBillingService());
	}

	@After
	public void stop() {
		if (controller != null) {
			game().networkEnabled = false;
			// pause goes through Sview.onPause, which stops the render thread before teardown.
			controller.pause().stop().destroy();
		}
		controller = null;
	}

	static Game game() {
		return controller.get().gameView.game;
	}

	/** Lets the render thread draw n more frames, running the main thread's work meanwhile. */
	static void frames(int n) {
		final int target;
		synchronized (lock) {
			target = frames + n;
		}
		// After 60 s of wall time it returns without failing, so callers must check the outcome
		// themselves.
		final long end = System.currentTimeMillis() + 60000;
		while (true) {
			synchronized (lock) {
				if (frames >= target || System.currentTimeMillis() > end) return;
				try {
					// wait releases the lock so the render thread can post; the main looper then
					// runs outside it.
					lock.wait(5);
				} catch (InterruptedException e) {
					return;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Real time passes; the main thread's work runs. */
	static void idle(long millis) {
		final long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	static void touch(int action, float[] xy) {
		// xy holds x, y pairs; pointer ids are 0 .. n - 1.
		final int n = xy.length / 2;
		final MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		final long t = SystemClock.uptimeMillis();
		// Down time and event time are equal; meta and button state are 0, precision is 1, and the
		// device, edge flags, source and flags are 0.
		final MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		controller.get().dispatchTouchEvent(e);
		e.recycle();
	}

	// No move between, so x - downX = 0 and Sview counts it as a tap.
	static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, new float[] {x, y});
		touch(MotionEvent.ACTION_UP, new float[] {x, y});
	}

	static void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, new float[] {x1, y1});
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps, each followed by one frame so the scroll gets ticks between moves.
			touch(MotionEvent.ACTION_MOVE, new float[] {x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10});
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, new float[] {x2, y2});
	}

	/** Holds one or more fingers down for n frames, then lifts them. */
	static void hold(int n, float... xy) {
		// Finger i's event carries fingers 1..i, and the pointer index shifted into the action
		// makes getActionIndex return i - 1; two fingers give DOWN with one pair, then
		// POINTER_DOWN with index 1 and both pairs.
		for (int i = 1; i <= xy.length / 2; i++) {
			final int action = i == 1 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_POINTER_DOWN | ((i - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			touch(action, java.util.Arrays.copyOf(xy, i * 2));
		}
		frames(n);
		// Fingers lift in reverse, last first, ending with a plain UP carrying one pair.
		for (int i = xy.length / 2; i >= 1; i--) {
			final int action = i == 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_POINTER_UP | ((i - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			touch(action, java.util.Arrays.copyOf(xy, i * 2));
		}
	}

	/** Waits for the state to become s, drawing frames meanwhile. */
	static boolean reach(int s) {
		// Up to 400 single frames, then 3 more so the reached screen draws.
		for (int i = 0; i < 400 && game().state != s; i++) frames(1);
		frames(3);
		return game().state == s;
	}
}
