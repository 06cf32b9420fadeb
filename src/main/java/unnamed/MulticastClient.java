/*
 * Sends and receives fixed-size UDP packets on a multicast group. The constructor joins the group,
 * holds a Wi-Fi multicast lock and sets up one reusable buffer and packet for each direction;
 * close releases both the socket and the lock. Every packet starts with a big-endian int client
 * id. Outgoing ints follow it at four-byte steps, and receive drops any packet whose id differs
 * from this client's.
 */
package unnamed;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final public class MulticastClient {
	private int bufferSize = 50;

	private MulticastSocket socket;
	private InetAddress groupAddress;
	private String groupHost;
	private WifiManager.MulticastLock multicastLock;
	private DatagramPacket receivePacket;
	private ByteBuffer receiveBuffer;
	private DatagramPacket sendPacket;
	private ByteBuffer sendBuffer;
	private int clientId;
	private int sentCount;
	private int receivedCount;
	private WifiManager wifiManager;
	static int MAGIC_REQUEST=0x4a4e4201;
	static int MAGIC_REPLY=0x4a4e4202;

	MulticastClient(WifiManager wifiManagerA, String groupHostA,int port, int bufferSizeA, int clientIdA) {
		try {
			wifiManager=wifiManagerA;
			groupHost = groupHostA;
			bufferSize = bufferSizeA;
			clientId = clientIdA;
			groupAddress = InetAddress.getByName(groupHost);
			Log.d("hiho", "new socket: " + groupAddress.toString() + " port:" + port);
			socket = new MulticastSocket(port);
			// A TTL of 1 keeps packets on the local network segment.
			socket.setTimeToLive(1); 
			socket.setLoopbackMode(false);
			socket.joinGroup(groupAddress);
            // Wi-Fi normally filters multicast traffic; holding the lock keeps it arriving until
            // close releases it.
            multicastLock = wifiManager.createMulticastLock("multicastLock" + "JNB" + port);
            multicastLock.acquire();
			socket.setReceiveBufferSize(bufferSize);

			receiveBuffer = ByteBuffer.allocate(bufferSize); // Packet size in network
			receiveBuffer.order(ByteOrder.BIG_ENDIAN); 
			receivePacket = new DatagramPacket(receiveBuffer.array(), bufferSize,
					groupAddress,
					port);
			sendBuffer = ByteBuffer.allocate(bufferSize); // Packet size in network
			sendBuffer.order(ByteOrder.BIG_ENDIAN);
			// The id is written once at byte 0; send only writes from byte 4 onward, so it is
			// never overwritten.
			sendBuffer.putInt(0,clientId);
			sendPacket = new DatagramPacket(sendBuffer.array(), bufferSize,
					groupAddress,
					port);

		} catch (Exception e) {
			// Releases whatever was opened before the failure, then reports it to the caller as an
			// unchecked exception.
			close();
			throw new IllegalStateException(e);
		}

	}

	final void close() {
		if (socket != null) socket.close();
		if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
	}

	private static void sendLoop() {
	}

	final ByteBuffer receive(int timeout) {
		try {
			socket.setSoTimeout(timeout);
			// Fills the shared receive buffer, so the returned ByteBuffer is overwritten by the
			// next call and must be read first. A timeout or any other error returns null.
			socket.receive(receivePacket);
			if (receiveBuffer.getInt(0)==clientId) {
				return (receiveBuffer);
			} else {
				// Ignore packets carrying another id
				return (null);
			}
		} catch (Exception e) {
			return (null);
		}
	}

	final void send(int message[]) {
		try {
			// message[i] goes to byte 4 + 4*i, so {7, 9} fills bytes 4-7 and 8-11. The whole
			// buffer is sent every time, and bytes not written by this call keep earlier values. A
			// write past the end throws, the catch prints it, and nothing is sent.
			if(message.length <= bufferSize<<2){
        for(int i=0; i<message.length && i-1<bufferSize<<2;i++){
        sendBuffer.putInt((i<<2)+4,message[i]); // Payload starts after the id
      }
			socket.send(sendPacket);
      }  
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
