package unnamed;

// One moving object: position and velocity in 16.16 fixed point, animation from LevelTable
public final class Sprite {

	boolean active;
	int type, x, y, vx, vy, state, timer;
	int animation, frame, frameTime, image;
}
