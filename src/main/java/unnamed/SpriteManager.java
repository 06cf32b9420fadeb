/*
 * Keeps a fixed pool of 200 sprites, with a bitset marking the slots in use. initSprite claims the
 * lowest free slot and fills it, taking the first frame's image and duration from a LevelTable.
 * Both the constructor and reset place two bunnyType and two carrotType sprites on random tiles
 * whose value is 0.
 */
package unnamed;

import java.util.ArrayList;
import java.util.BitSet;

import net.methodyne.jnb.R;

public final class SpriteManager {

    private ArrayList<Sprite> sprites;
    /**
     * A set bit means that slot's Sprite is in use; bits stay set until reset.
     */
    BitSet            usedSlots;
    private int       spriteCapacity;
    private Game      game;
    private LevelTable levelTable;
    int springType;
    int splashType;
    int bunnyType;
    int carrotType;
    int burstType;
    int typeId6;
    int typeId7;

    @SuppressWarnings("unused")
	private static int buttonId = R.id.button ;
    @SuppressWarnings("unused")
	private static int surfaceViewId = R.id.sv ;
    @SuppressWarnings("unused")
	private static int textId = R.id.text ;

    public SpriteManager()
    {
    }

    /**
     * @param g
     */
    SpriteManager( Game g )
    {
        spriteCapacity= 200;
        springType= 1;
        splashType= 2;
        bunnyType= 3;
        carrotType= 4;
        burstType= 5;
        typeId6= 6;
        typeId7= 7;
        game= g;
        levelTable= new LevelTable();
        sprites= new ArrayList<Sprite>();
        usedSlots= new BitSet(spriteCapacity);
        usedSlots.clear();
        for (int i= 0;i<spriteCapacity;i++)
            sprites.add(new Sprite());
        for (int i= 0;i<2;i++)
            spawnRandom(bunnyType);
        for (int i= 0;i<2;i++)
            spawnRandom(carrotType);
    }

    /**
     * @param bound
     * @return int
     */
    private static int randomBelow(int bound)
    {
        // Gives an int from 0 to bound−1, since the *1000.0 and /1000.0 cancel out.
        return (int)(Math.random()*1000.0*bound/1000.0);
    }

    /**
     * @param type
     */
    private void spawnRandom(int type)
    {

        final int maxX= 22;
        final int maxY= 16;
        int tx= 0;
        int ty= 0;

        do
        {
            tx= randomBelow(maxX);
            ty= randomBelow(maxY);
        }
        while (game.getTile(tx,ty)!=0);
        // not blocked?
        // create
        initSprite(type,(tx<<4)+8,(ty<<4)+8,(randomBelow(0xFFFF)-0x8000)<<1,(randomBelow(0xFFFF)-0x8000)<<1,0,0);
    }

    /**
     * @param i
     * @return Sprite
     */
	public final Sprite getSprite(int i)
    {
        return sprites.get(i);
    }

    public final void reset()
    {
        // Clearing the bits and deactivating every sprite empties the pool before the four new
        // spawns.
        usedSlots.clear();
        for (int i= 0;i<spriteCapacity;i++)
            sprites.get(i).active= false;

        for (int i= 0;i<2;i++)
            spawnRandom(bunnyType);
        for (int i= 0;i<2;i++)
            spawnRandom(carrotType);
    }

	final void initSprite(int type,int x,int y,int vx,int vy,int animation,int frame)
    {
        // find first free slot
        int slotIndex= 0;
        slotIndex= usedSlots.nextClearBit(0);
        // When all 200 slots are in use, nextClearBit returns 200 and nothing is created.
        if (slotIndex>=0&&slotIndex<spriteCapacity)
        {
            Sprite s= sprites.get(slotIndex);
            usedSlots.set(slotIndex);
            // set up base properties
            s.active= true;
            s.type= type;
            // Positions are kept as 16.16 fixed point, so pixel 56 becomes 56<<16.
            s.x= x<<16 ;
            s.y= y<<16 ;
            s.vx= vx ;
            s.vy= vy ;
            s.state= 0;
            s.timer= 0;
            // set up animation properties
            s.animation= animation;
            s.frame= frame;
            // A frame at or past frameCount leaves the slot's old frameTime and image in place.
            if (frame<levelTable.getFrameCount(animation))
            {
                s.frameTime= levelTable.getDurationAt(animation,frame);
                s.image= levelTable.getImageAt(animation,frame);
            }
        }
    }
}
