package unnamed;

import net.methodyne.jnb.R;

public final class Player {

	private static int
		appNameResId = R.string.app_name,
		titleResId = R.string.titleActivityMain;

    private int rank;
	int tries, moves, level, timeLeft, stars, bonus, streak, combo, hintsUsed;
	public int attempts, bestScore, score;
	int scores[];
	boolean complete, flagged, cleared, hidden, locked, selected;
	public boolean enabled, paused;

	int[] rabbitIds;
	int index;
	
	boolean active;
	boolean solved;
	
    Player(int id) {
    	
    	active = true;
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
