/*
 * Holds per-player position, velocity, animation, flag and score fields, which the surrounding
 * code reads and writes directly.
 */
package unnamed;

import net.methodyne.jnb.R;

public final class Player {

	private static int
		appNameResId = R.string.app_name,
		titleResId = R.string.titleActivityMain;

    private int rank;
	int frame, total, frameTime, vy, x, image, animation, direction, y;
	public int colour, lifetime, vx;
	int scores[];
	boolean complete, flagged, cleared, hidden, jump, selected;
	public boolean enabled, paused;

	int[] rabbitIds;
	int index;
	
	boolean left;
	boolean right;
	
    /**
     * Player id gets three consecutive ids starting at id*4 (id 2 gets 8, 9 and 10) and a
     * four-slot scores array, which LevelView's score table reads.
     */
    Player(int id) {
    	
    	left = true;
    	enabled = true;

    	rabbitIds = new int[3];
    	rabbitIds[0] = id<<2;
    	rabbitIds[1] = (id<<2) + 1;
    	rabbitIds[2] = (id<<2) + 2;
    	index = id;
    	
    	scores = new int[4];

    }
    
    public Player() {
	}
}
