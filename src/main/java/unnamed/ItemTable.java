/*
 * Unpacks a flat constant table into seven ItemEntry rows when constructed, then answers reads of
 * frame count, loop start, image and ticks by animation id. Ids are list indexes and frames are
 * array indexes, so out-of-range values throw.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemTable {

    private ArrayList<ItemEntry> entries;

    ItemTable() {

        // one row per animation: frame count, loop start, then four image/ticks pairs
        final int[] arr = new int[] {

                1, 0, 0, 32767, 0, 0, 0, 0, 0, 0,
                4, 0, 0, 4, 1, 4, 2, 4, 3, 4,
                1, 0, 4, 32767, 0, 0, 0, 0, 0, 0,
                4, 2, 5, 8, 6, 10, 7, 3, 6, 3,
                1, 0, 6, 32767, 0, 0, 0, 0, 0, 0,
                2, 1, 5, 8, 4, 32767, 0, 0, 0, 0,
                1, 0, 8, 5, 0, 0, 0, 0, 0, 0,
        };

        entries = new ArrayList<ItemEntry>();

        // The loop count of seven must match the number of ten-int rows, so the table must stay
        // exactly 70 ints long.
        for(int i = 0; i < 7; i++) {

            final ItemEntry e = new ItemEntry();

            e.frameCount = arr[i*10];
            e.loopStart = arr[i*10 + 1];

            for(int j = 0; j < 4; j++) {

                // Pair j of row i sits at offsets 2j+2 and 2j+3; for example, row 1, frame 2 reads
                // arr[16] = 2 as the image and arr[17] = 4 as the ticks.
                e.images[j] = arr[i*10 + (j<<1) + 2];
                e.ticks[j] = arr[i*10 + (j<<1) + 3];

            }

            entries.add(e);
        }
    }

    public final int getFrameCount(int id){
        return entries.get(id).frameCount;
    }

    public int getImage(int id, int frame) {
        return entries.get(id).images[frame];
    }

    public int getLoopStart(int id) {
        return entries.get(id).loopStart;
    }

    public int getTicks(int id, int frame) {

        return entries.get(id).ticks[frame];
    }
}
