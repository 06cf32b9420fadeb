/*
 * Holds one animation: its frame count, a step count, and ten parallel image and duration slots.
 */
package unnamed;

public final class LevelEntry {
    int[] images;
    int[] durations;
    int frameCount;
    int stepCount;

    LevelEntry() {
        images = new int[10];
        durations = new int[10];
    }
}
