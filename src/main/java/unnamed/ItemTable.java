package unnamed;

import java.util.ArrayList;

public final class ItemTable {

    private ArrayList entries;

    ItemTable() {

        // one row per entry: type, power, then four cost/value pairs
        final int[] arr = new int[] {

                1, 0, 0, 32767, 0, 0, 0, 0, 0, 0,
                4, 0, 0, 4, 1, 4, 2, 4, 3, 4,
                1, 0, 4, 32767, 0, 0, 0, 0, 0, 0,
                4, 2, 5, 8, 6, 10, 7, 3, 6, 3,
                1, 0, 6, 32767, 0, 0, 0, 0, 0, 0,
                2, 1, 5, 8, 4, 32767, 0, 0, 0, 0,
                1, 0, 8, 5, 0, 0, 0, 0, 0, 0,
        };

        entries = new ArrayList();

        for(int i = 0; i < 7; i++) {

            final ItemEntry e = new ItemEntry();

            e.type = arr[i*10];
            e.power = arr[i*10 + 1];

            for(int j = 0; j < 4; j++) {

                e.costs[j] = arr[i*10 + (j<<1) + 2];
                e.values[j] = arr[i*10 + (j<<1) + 3];

            }

            entries.add(e);
        }
    }

    public final int getType(int id){
        return ((ItemEntry) entries.get(id)).type;
    }

    public int getCost(int id, int alignment) {
        return ((ItemEntry) entries.get(id)).costs[alignment];
    }

    public int getPower(int id) {
        return ((ItemEntry) entries.get(id)).power;
    }

    public int getValue(int id, int alignment) {

        return ((ItemEntry) entries.get(id)).values[alignment];
    }
}
