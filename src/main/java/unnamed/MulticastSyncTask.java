/*
 * Runs on its own thread to give the local device a player slot and then keep the players' state
 * in step. It first listens on the group address. If a receive returns null, it takes slot 0 at
 * once. Otherwise, once a two-second deadline passes, it takes the lowest slot that no
 * announcement has used. In the sending state each pass announces its slot every 41st time, sends
 * syncMessage when fillSyncMessage has set needsSend, and polls 5 ms for other players' frames to
 * apply. The loop runs while game.networkEnabled holds. On exit it closes both clients and
 * releases the multicast lock held by the PurchasePanel.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.BitSet;

public class MulticastSyncTask implements Runnable {

	// Synchronizes the players' state between devices over Wi-Fi multicast.
	// Players announce their port and slot on the group address and exchange
	// their state on the control address.

	private WifiManager wifiManager;
	
	private Context context;

	private String groupAddress;

	private String controlAddress;

	private int port;

	private MulticastClient sender;

	private MulticastClient receiver;

	private long deadline;

	Game game;

	private PurchasePanel manager;

	/**
	 * Bit (port − controlPort) * 4 + playerIndex is set for each slot announced by others.
	 */
	private BitSet seenSlots;

	private int controlMessage[];
	

	/**
	 * Holds 17 ints: ip twice, player index, level, left/jump/right as 0/1, x, y, vx, vy, total,
	 * four scores, and the settings flags. On the wire a 4-byte magic comes before these, so index
	 * k is read at byte 4 + 4k, which puts the player index at 12 and the level at 16.
	 */
	int[] syncMessage;

	private int controlPort;

	public int myPlayerIndex;

	/**
	 * Equals startState (1) while looking for a slot and sendingState (3) once one is taken.
	 */
	private int state;

	private int sendingState;

	private int startState;

	private int sendCounter;

	private int messageLength;

	boolean needsSend;

	/**
	 * Bit 1 is firstSetting, bit 2 is secondSetting, and bit 4 is thirdSetting.
	 */
	int lastFlags;

	/**
	 * A new flags value is taken only when more than 3000 ms have passed since this time.
	 */
	long lastChangeTime;

	MulticastSyncTask(WifiManager wm, Game g,PurchasePanel manager) {

		// the addresses are settings; their defaults are the game's own
		final SharedPreferences settings = g.context.getSharedPreferences("net.methodyne.jnb.network", Context.MODE_PRIVATE);
		groupAddress = settings.getString("groupAddress", "227.27.13.37");
		controlAddress = settings.getString("controlAddress", "227.27.13.38");
		port = 1337;
		controlPort = 1338;
		myPlayerIndex = 0; // to be reassigned later
		state = 1;
		startState = 1;
		sendingState = 3;
		sendCounter = 0;

		messageLength = 17;

		needsSend = false;
		lastFlags = 0;
		lastChangeTime = 0;
		wifiManager = wm;
		game = g;
		this.manager=manager;
		seenSlots = new BitSet(1000);
		seenSlots.clear();
		controlMessage = new int[4];
		syncMessage = new int[messageLength];
		lastChangeTime=System.currentTimeMillis();
		lastFlags = g.firstSetting==1?1:0;
		lastFlags += g.secondSetting==1?2:0;
		lastFlags += g.thirdSetting==1?4:0;
		
	}

	/**
	 * Copies the local player into syncMessage and marks it for sending, which run does on its
	 * next pass. A local change to the flags goes out only after the 3 s wait; until then the last
	 * flags are sent.
	 */
	void fillSyncMessage() {
		Player p = game.getPlayer(myPlayerIndex);
		p.enabled=true;

		syncMessage[2] = myPlayerIndex;
		syncMessage[3] = game.currentLevel;
		syncMessage[4] = p.left ? 1 : 0;
		syncMessage[5] = p.jump ? 1 : 0;
		syncMessage[6] = p.right ? 1 : 0;
		syncMessage[7] = p.x;
		syncMessage[8] = p.y;
		syncMessage[9] = p.vx;
		syncMessage[10] = p.vy;
		syncMessage[11] = p.total;
		syncMessage[12] = p.scores[0];
		syncMessage[13] = p.scores[1];
		syncMessage[14] = p.scores[2];
		syncMessage[15] = p.scores[3];
		int flags=0;
		flags += (game.firstSetting==1)?1:0;
		flags += (game.secondSetting==1)?2:0;
		flags += (game.thirdSetting==1)?4:0;
		if(flags!=lastFlags&&lastChangeTime<System.currentTimeMillis()-3000){
			syncMessage[16] = flags;
			lastChangeTime=System.currentTimeMillis();
			lastFlags=flags;
		}else{
			syncMessage[16] = lastFlags;
		}
		

		needsSend = true;
	}

	// three tenths of a small difference, at least one, so that a remote count always reaches its value
	private static int step(int diff) {
		return (int) Math.ceil(Math.abs(diff) * 0.3) * Integer.signum(diff);
	}

	/**
	 * Decodes a received frame laid out like syncMessage after the 4-byte magic and applies it to
	 * player sender. Its rules for level, position and flags are the same as in run.
	 */
	private void applyFrame(int sender, ByteBuffer receive) {
		if (sender < 0 || sender >= 4)
			return;
		Player newSender = game.getPlayer(sender);

		int newLevelIndex = receive.getInt(16);
		// Only player 0 picks the level. A changed index inside levelNames switches the game to
		// play state and loads that level.
		if (sender == 0) {
			if (game.currentLevel != newLevelIndex
					&& newLevelIndex >= 0 && newLevelIndex < game.levelNames.length) {
				game.state = game.playState;
				game.currentLevel = newLevelIndex;

				game.levelName = game.levelNames[newLevelIndex];
				game.loadLevel(true);
			}
		}
		newSender.enabled = true;
		newSender.left = receive.getInt(20) != 0;
		newSender.jump = receive.getInt(24) != 0;
		newSender.right = receive.getInt(28) != 0;
		int diff;
		diff = newSender.x - receive.getInt(32);
		// A gap of more than 10% of the current value snaps to the received value. A smaller gap
		// moves closer by step. For example, x 1000 and received 990 give a diff of 10, which is
		// at most 100, so x becomes 997.
		if (Math.abs(diff) > newSender.x * 0.1)
			newSender.x = receive.getInt(32);
		else
			newSender.x -= step(diff);
		diff = newSender.y - receive.getInt(36);
		if (Math.abs(diff) > newSender.y * 0.1)
			newSender.y = receive.getInt(36);
		else
			newSender.y -= step(diff);

		newSender.vx = receive.getInt(40);
		newSender.vy = receive.getInt(44);
		newSender.total = receive.getInt(48);
		newSender.scores[0] = receive.getInt(52);
		newSender.scores[1] = receive.getInt(56);
		newSender.scores[2] = receive.getInt(60);
		newSender.scores[3] = receive.getInt(64);
int flags = receive.getInt(68);
	
	
	// Remote flags go through the same 3 s wait as local ones, so a change made within 3 s of the
	// last one is ignored.
	if(flags!=lastFlags&&lastChangeTime<System.currentTimeMillis()-3000){
		game.firstSetting = (flags&1)==1?1:0;
		game.secondSetting = (flags&2)==2?1:0;
        game.thirdSetting=(flags&4)==4?1:0;

          lastChangeTime=System.currentTimeMillis();
          lastFlags = flags;
        }
		

	}
	@Override
	public void run() {

		try {
			receiver = new MulticastClient(wifiManager, groupAddress, port,
					20, MulticastClient.MAGIC_REQUEST);

			// The lookup phase lasts about 2000 ms of elapsed realtime.
			long lookupDeadline = SystemClock.elapsedRealtime() + 2000;
			while (game.networkEnabled) {

				if (state == startState) {
					ByteBuffer receive = receiver.receive(2000);

					if (receive == null) {
						// we haven't received any packages yet
						// it's safe to start broadcasting

						sender = new MulticastClient(wifiManager, controlAddress,
								controlPort,
								messageLength + 1 << 2,
								MulticastClient.MAGIC_REPLY);

						myPlayerIndex = 0;

						controlMessage[0] = controlPort;
						controlMessage[1] = myPlayerIndex;
						controlMessage[2] = manager.ipAddress;
						controlMessage[3] = manager.ipAddress;
						syncMessage[0] = manager.ipAddress;
						syncMessage[1] = manager.ipAddress;
						syncMessage[2] = myPlayerIndex;
						// With game state 0, level −1 is both sent and set locally.
						if (game.state == 0)
						{
							syncMessage[3] = -1;
							game.currentLevel = -1;
						} else {
							syncMessage[3] = game.currentLevel;
						}
						state = sendingState;

					} else {
						// we have received packages
						int messageType = receive.getInt(0);
						if (messageType == MulticastClient.MAGIC_REQUEST) {
							int portVal = receive.getInt(4);
							int playerIndex = receive.getInt(8);
							// remember every used slot we've seen
							int slot = (portVal - controlPort) * 4 + playerIndex;
							// Slots below 0, from ports under the base, are not recorded.
							if (slot >= 0)
								seenSlots.set(slot);
						}
					}
					// The state check stops a second slot being taken when slot 0 was already
					// chosen in this pass.
					if (SystemClock.elapsedRealtime() > lookupDeadline) {
						// lookup time is over, take the first free slot
						if (state != sendingState) {
							// For example, with slots 0, 1 and 5 seen, slot 2 is chosen, giving
							// port 1338 and index 2. Slot 5 itself would give port 1339 and index
							// 1.
							int firstEmptySlot = seenSlots.nextClearBit(0);
							controlPort += firstEmptySlot / 4;
							sender = new MulticastClient(wifiManager,
									controlAddress, controlPort, messageLength
											+ 1 << 2, MulticastClient.MAGIC_REPLY);
							myPlayerIndex = firstEmptySlot % 4;
							game.getPlayer(myPlayerIndex).enabled = true;
							
							Log.d("hiho", "myplayer:" + myPlayerIndex);
							controlMessage[0] = controlPort;
							controlMessage[1] = myPlayerIndex;
							controlMessage[2] = manager.ipAddress;
							controlMessage[3] = manager.ipAddress;
							syncMessage[0] = manager.ipAddress;
							syncMessage[1] = manager.ipAddress;
							syncMessage[2] = myPlayerIndex;
							if (game.state == 0)
							{
								syncMessage[3] = -1;
								game.currentLevel = -1;
							} else {
								syncMessage[3] = game.currentLevel;
							}
							state = sendingState;
						}
					}
					// Each lookup pass disables every player except the local one. Remote players
					// are turned back on only when their frames arrive later.
					for (int i=0;i<4;i++){
						Player op=game.getPlayer(i);
						if(i!=myPlayerIndex)op.enabled=false;
					}
				} else {
					if (state == sendingState) {
						try {
							sendCounter++;
							// The slot is announced on the group address every 41 passes.
							if (sendCounter > 40) {
								receiver.send(controlMessage);
								sendCounter = 0;
							}
							if (needsSend) {
								sender.send(syncMessage);
								needsSend = false;
							}
							// The short 5 ms wait keeps the loop cycling to send and announce.
							ByteBuffer receive = sender.receive(5);
							if (receive != null) {
								if (receive.getInt(0) == MulticastClient.MAGIC_REPLY) {
									// Frames carrying this device's own ip are skipped.
									if (receive.getInt(4) != manager.ipAddress) {
										int sender = receive.getInt(12);
										// continue goes on to the next pass of the while loop.
										if (sender < 0 || sender >= 4)
											continue;
										assert sender != myPlayerIndex;
										Player newSender = game.getPlayer(sender);

										int newLevelIndex = receive
												.getInt(16);
										if (sender == 0) {
											if (game.currentLevel != newLevelIndex
													&& newLevelIndex >= 0
													&& newLevelIndex < game.levelNames.length) {
												game.state = game.playState;
												game.currentLevel = newLevelIndex;

												game.levelName = game.levelNames[newLevelIndex];
												game.loadLevel(true);
											}
										}
										newSender.enabled = true;
										newSender.left = receive
												.getInt(20) != 0;
										newSender.jump = receive
												.getInt(24) != 0;
										newSender.right = receive
												.getInt(28) != 0;
										int diff;
										diff = newSender.x
												- receive.getInt(32);
										if (Math.abs(diff) > newSender.x * 0.1)
											newSender.x = receive
													.getInt(32);
										else
											newSender.x -= step(diff);
										diff = newSender.y
												- receive.getInt(36);
										if (Math.abs(diff) > newSender.y * 0.1)
											newSender.y = receive
													.getInt(36);
										else
											newSender.y -= step(diff);

										newSender.vx = receive.getInt(40);
										newSender.vy = receive
												.getInt(44);
										newSender.total = receive.getInt(48);
										newSender.scores[0] = receive
												.getInt(52);
										newSender.scores[1] = receive
												.getInt(56);
										newSender.scores[2] = receive
												.getInt(60);
										newSender.scores[3] = receive
												.getInt(64);
										int flags = receive.getInt(68);
										
										
										if(flags!=lastFlags&&lastChangeTime<System.currentTimeMillis()-3000){
											game.firstSetting = (flags&1)==1?1:0;
											game.secondSetting = (flags&2)==2?1:0;
                                            game.thirdSetting = (flags&4)==4?1:0; 

											lastChangeTime=System.currentTimeMillis();
											lastFlags = flags;
										}
									
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (receiver != null) receiver.close();
			if (sender != null) sender.close();
			// The lock comes from PurchasePanel, which acquires it before starting this task.
			manager.multicastLock.release();
		}

	}
}
