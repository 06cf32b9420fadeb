/*
 * Sets up Wi-Fi multicast for the game. With Wi-Fi enabled, it stores the device's IP and acquires
 * a multicast lock. If game.networkEnabled is set, it also starts a MulticastSyncTask on a new
 * thread, which releases the lock when it ends. With Wi-Fi off, it fills and shows the game's
 * dialog with a warning and clears networkEnabled.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import net.methodyne.jnb.R;

public final class PurchasePanel {

    int ipAddress;
    private Context context;

    private Game game;

    private Thread thread;
    
    private WifiManager wifiManager;
    WifiManager.MulticastLock multicastLock;


	/**
	 * Leaves every field unset, with ipAddress 0 and no lock.
	 */
	public PurchasePanel() {thread=null;}

	public PurchasePanel(Context c, Game g) {
    	thread = null;
        context = c;
        wifiManager =
				(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED){
        WifiInfo info = wifiManager.getConnectionInfo();
        ipAddress = info.getIpAddress();
    	
		multicastLock =
			wifiManager.createMulticastLock("multicastLockJNB");
		multicastLock.acquire();
		Log.d("hiho", "my IP: " + formatIpAddress(ipAddress));
        if (g.networkEnabled){
        	// The task is stored on the game and shares this panel's ipAddress and lock.
        	g.syncTask = new MulticastSyncTask(wifiManager, g, this);
        	thread = new Thread( g.syncTask );
        	}
        
        if(thread!=null)thread.start();
        }else{
        	g.dialog.messages[0]="No WLan enabled!";
        	g.dialog.messages[1]="";
        	g.dialog.messages[2]="Please turn on Wifi.";
        	g.dialog.messages[3]="";
        	// The warning appears through the game's message box.
        	g.dialog.visible=true;
        	Log.d("hiho", "no Wifi enabled!");
            g.networkEnabled=false;
        }
        
        
    }

    private static String formatIpAddress(int ipAddress) {

		// Reads the low byte first, as getIpAddress stores the first octet lowest. For example,
		// 0x0100A8C0 gives 192.168.0.1. The >>>= shift keeps the top byte from being
		// sign-extended.
		return new StringBuilder().append(ipAddress & 0xFF).append(".").
		append((ipAddress >>>= 8) & 0xFF).append(".").append(
				(ipAddress >>>= 8) & 0xFF).append(".").append(
						(ipAddress >>>= 8) & 0xFF).toString();
	}

    private static int  fontResId     = R.drawable.font  ;
    private static int  levelResId    = R.drawable.level ;
    private static int  numbersResId  = R.drawable.numbers ;
    private static int  objectsResId  = R.drawable.objects ;

    private static int  menuResId     = R.drawable.menu  ;
    private static int  menuMaskResId = R.drawable.menumask ;
    private static int  levelMaskResId= R.drawable.levelmask ;

    private static int  iconResId     = R.drawable.icon ;
    private static int  launcherIconResId = R.drawable.ic_launcher ;

    private static int  rabbitResId   = R.drawable.rabbit ;
    private static int  androidResId   = R.drawable.android ;
    private static int  android2ResId     = R.drawable.android2 ;
    private static int  androidOrigResId = R.drawable.android_orig  ;
}
