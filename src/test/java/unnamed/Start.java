package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;

import org.junit.Test;

/**
 * The start command: runs the app under Robolectric and plays the steps in -Dsteps, separated by ';':
 * "wait N" (N frames), "tap X Y", "drag X1 Y1 X2 Y2", "hold N X Y [X Y ...]" (fingers held N frames).
 * Screen coordinates are pixels of the 800x480 screen. After each step the screen goes to target/screens.
 */
public class Start extends Host {

	@Test
	public void run() throws Exception {
		start();
		final File dir = new File("target/screens");
		dir.mkdirs();
		int n = 0;
		for (String step : System.getProperty("steps", "wait 30").split(";")) {
			final String[] w = step.trim().split("\\s+");
			final float[] a = new float[w.length - 1];
			for (int i = 1; i < w.length; i++) a[i - 1] = Float.parseFloat(w[i]);
			if (w[0].equals("wait")) frames((int) a[0]);
			else if (w[0].equals("tap")) tap(a[0], a[1]);
			else if (w[0].equals("drag")) drag(a[0], a[1], a[2], a[3]);
			else if (w[0].equals("hold")) hold((int) a[0], java.util.Arrays.copyOfRange(a, 1, a.length));
			else throw new IllegalArgumentException("unknown step: " + step);
			frames(2);
			final File f = new File(dir, String.format("%02d-%s.png", ++n, w[0]));
			try (FileOutputStream out = new FileOutputStream(f)) {
				synchronized (lock) {
					screen.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
			System.out.println("step " + n + ": " + step.trim() + " -> state " + game().state + ", wrote " + f);
		}
	}
}
