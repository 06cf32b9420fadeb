/*
 * Builds a fixed table of eight animations and answers lookups into it by animation index and
 * step. Each animation is first written as a flat int row and then copied into a LevelEntry. The
 * getters cast the raw list elements back to LevelEntry and index straight into their arrays,
 * without any range checks of their own.
 */
package unnamed;

import java.util.ArrayList;

public final class LevelTable {
    /**
     * Raw list whose elements are all LevelEntry; the getters rely on this for their casts.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	ArrayList entries;

    @SuppressWarnings("unchecked")
    LevelTable() {
        entries = buildEntries();
    }

    @SuppressWarnings("unchecked")
	private static ArrayList buildEntries() {
        // Each row holds frameCount at 0, stepCount at 1, then up to ten image/duration pairs at
        // 2..21, so 22 ints. Pairs that are not written stay 0.
        int levels[][] = new int[8][];
        levels[0] = new int[22];
        levels[0][0] = 6;           levels[0][1] = 0;
        levels[0][2] = 0;           levels[0][3] = 3;
        levels[0][4] = 1;           levels[0][5] = 3;
        levels[0][6] = 2;           levels[0][7] = 3;
        levels[0][8] = 3;           levels[0][9] = 3;
        levels[0][10] = 4;          levels[0][11] = 3;
        levels[0][12] = 5;          levels[0][13] = 3;

        levels[1] = new int[22];
        levels[1][0] = 9;           levels[1][1] = 0;
        levels[1][2] = 6;           levels[1][3] = 2;
        levels[1][4] = 7;           levels[1][5] = 2;
        levels[1][6] = 8;           levels[1][7] = 2;
        levels[1][8] = 9;           levels[1][9] = 2;
        levels[1][10] = 10;         levels[1][11] = 2;
        levels[1][12] = 11;         levels[1][13] = 2;
        levels[1][14] = 12;         levels[1][15] = 2;
        levels[1][16] = 13;         levels[1][17] = 2;
        levels[1][18] = 14;         levels[1][19] = 2;

        levels[2] = new int[22];
        levels[2][0] = 5;           levels[2][1] = 0;
        levels[2][2] = 15;          levels[2][3] = 3;
        levels[2][4] = 16;          levels[2][5] = 3;
        levels[2][6] = 16;          levels[2][7] = 3;
        levels[2][8] = 17;          levels[2][9] = 3;
        levels[2][10] = 18;         levels[2][11] = 3;
        levels[2][12] = 19;         levels[2][13] = 3;

        levels[3] = new int[22];
        levels[3][0] = 10;          levels[3][1] = 0;
        levels[3][2] = 20;          levels[3][3] = 2;
        levels[3][4] = 21;          levels[3][5] = 2;
        levels[3][6] = 22;          levels[3][7] = 2;
        levels[3][8] = 23;          levels[3][9] = 2;
        levels[3][10] = 24;         levels[3][11] = 2;
        levels[3][12] = 25;         levels[3][13] = 2;
        levels[3][14] = 24;         levels[3][15] = 2;
        levels[3][16] = 23;         levels[3][17] = 2;
        levels[3][18] = 22;         levels[3][19] = 2;
        levels[3][20] = 21;         levels[3][21] = 2;

        levels[4] = new int[22];
        levels[4][0] = 10;          levels[4][1] = 0;
        levels[4][2] = 26;          levels[4][3] = 2;
        levels[4][4] = 27;          levels[4][5] = 2;
        levels[4][6] = 28;          levels[4][7] = 2;
        levels[4][8] = 29;          levels[4][9] = 2;
        levels[4][10] = 30;         levels[4][11] = 2;
        levels[4][12] = 31;         levels[4][13] = 2;
        levels[4][14] = 30;         levels[4][15] = 2;
        levels[4][16] = 29;         levels[4][17] = 2;
        levels[4][18] = 28;         levels[4][19] = 2;
        levels[4][20] = 27;         levels[4][21] = 2;

        levels[5] = new int[22];
        levels[5][0] = 10;          levels[5][1] = 0;
        levels[5][2] = 32;          levels[5][3] = 2;
        levels[5][4] = 33;          levels[5][5] = 2;
        levels[5][6] = 34;          levels[5][7] = 2;
        levels[5][8] = 35;          levels[5][9] = 2;
        levels[5][10] = 36;         levels[5][11] = 2;
        levels[5][12] = 37;         levels[5][13] = 2;
        levels[5][14] = 36;         levels[5][15] = 2;
        levels[5][16] = 35;         levels[5][17] = 2;
        levels[5][18] = 34;         levels[5][19] = 2;
        levels[5][20] = 33;         levels[5][21] = 2;

        levels[6] = new int[22];
        levels[6][0] = 10;          levels[6][1] = 0;
        levels[6][2] = 38;          levels[6][3] = 2;
        levels[6][4] = 39;          levels[6][5] = 2;
        levels[6][6] = 40;          levels[6][7] = 2;
        levels[6][8] = 41;          levels[6][9] = 2;
        levels[6][10] = 42;         levels[6][11] = 2;
        levels[6][12] = 43;         levels[6][13] = 2;
        levels[6][14] = 42;         levels[6][15] = 2;
        levels[6][16] = 41;         levels[6][17] = 2;
        levels[6][18] = 40;         levels[6][19] = 2;
        levels[6][20] = 39;         levels[6][21] = 2;

        // This row holds four images, 76 to 79, each lasting 4, and frameCount 4 matches those
        // four pairs.
        levels[7] = new int[22];
        levels[7][0] = 4;           levels[7][1] = 0;
        levels[7][2] = 76;          levels[7][3] = 4;
        levels[7][4] = 77;          levels[7][5] = 4;
        levels[7][6] = 78;          levels[7][7] = 4;
        levels[7][8] = 79;          levels[7][9] = 4;

        ArrayList res= new ArrayList();
        int levelIndex= 0;
        // Must equal the number of rows filled above; a larger count would read a null row.
        int levelCount= 8;
        for (levelIndex= 0;levelIndex<levelCount;levelIndex++)
        {
            LevelEntry entry= new LevelEntry();
            // frameCount equals the number of pairs written in each row. For example row 0 has 6
            // pairs and row 3 has 10. Rows 3 to 6 run up and back, as in 20..25 then 24..21, and
            // row 2 shows image 16 twice.
            entry.frameCount= levels[levelIndex][0];
            entry.stepCount= levels[levelIndex][1];
            for (int j= 0;j<10;j++)
            {
                // Pair j sits at j*2+2 and j*2+3. For j = 9 that is 20 and 21, the last cells of a
                // 22-int row.
                entry.images[j]= levels[levelIndex][j*2+2];
                entry.durations[j]= levels[levelIndex][(j*2)+3];
            }
            res.add(entry);
        }
        return res;
    }

    @SuppressWarnings("unused")
	private int getStepCount(int levelIndex) {
        return ((LevelEntry) entries.get(levelIndex)).stepCount;
    }

    public final int getFrameCount(int animation)
    {
        // Indices outside 0..7 make the list throw IndexOutOfBoundsException.
        return ((LevelEntry) entries.get(animation)).frameCount;
    }

    public final int getImageAt(int animation,int step)
    {
        // Any step from 0 to 9 is valid, even past frameCount, where it returns the unset 0. Steps
        // from 10 up throw ArrayIndexOutOfBoundsException.
        return ((LevelEntry) entries.get(animation)).images[step];
    }

    public final int getDurationAt(int levelIndex,int step)
    {
        return ((LevelEntry) entries.get(levelIndex)).durations[step];
    }
}
