package unnamed;

import net.methodyne.jnb.R;

public final class ItemEntry {

    private ItemTable table;

    int type, power;

    int[] costs, values;

	private static int
		baseThemeResId = R.style.AppBaseTheme,
		themeResId = R.style.AppTheme;

	ItemEntry() {
		costs = new int[4];
		values = new int[4];
	}

	private ItemEntry(byte b) {
	}
}
