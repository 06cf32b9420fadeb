/*
 * Holds one animation's frame count, loop start and four image/tick slots, filled in by ItemTable.
 */
package unnamed;

import net.methodyne.jnb.R;

public final class ItemEntry {

    private ItemTable table;

    int frameCount, loopStart;

    int[] images, ticks;

	private static int
		baseThemeResId = R.style.AppBaseTheme,
		themeResId = R.style.AppTheme;

	ItemEntry() {
		images = new int[4];
		ticks = new int[4];
	}

	private ItemEntry(byte b) {
	}
}
