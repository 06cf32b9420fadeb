package unnamed;

public final class LevelEntry {
    int[] indexes;
    int[] durations;
    int startIndex;
    int stepCount;

    LevelEntry() {
        indexes = new int[10];
        durations = new int[10];
    }
}
