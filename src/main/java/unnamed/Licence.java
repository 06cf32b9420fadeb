/*
 * Manages the premium upgrade through in-app billing. The constructor binds the billing service
 * and starts a background product-details query. checkPremium decides whether the full version is
 * unlocked: it checks a receipt cached in private preferences, then the purchases the service
 * reports, then a developer flag, and only if all fail does it open the purchase screen. The
 * purchase result returns through handlePurchaseResult, which writes the receipt that hasReceipt
 * reads later. All state is static, so the constructor must run before any static method, because
 * they all use gameView.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

import java.util.ArrayList;
import java.util.UUID;

import net.methodyne.jnb.Sview;

import org.json.JSONException;
import org.json.JSONObject;

public final class Licence
{
	/**
	 * The constructor passes this connection to bindService; its callbacks fill and clear the
	 * static billingService.
	 */
	public ServiceConnection serviceConnection = new BillingServiceConnection();
    public static Sview gameView;
	public static IInAppBillingService billingService;
    /**
     * These preference keys are shared by every method that reads or writes the receipt, so
     * renaming one orphans values already stored on devices.
     */
    public static String prefsName = "net.methodyne.jnb.prefs";
	public static String uuidKey = "JNBGUID";
	public static String receiptKey = "JNBPREF";
	public static String tokenKey = "JNBLUDA";

    /**
     * hasReceipt accepts a stored receipt only if its recovered text starts with this id, and
     * queryHasPurchase compares owned ids against it.
     */
    private static String premiumSku = "premiumupgrade";
    private static final String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArgy8F5RtUw6ES+9eQ8Fx42dqdcThrW2FRWF23NaPmVhMNEaAXpGBg4/RKRJxFx+AG+dUnDw7xsQhpjKlW76LKSxrXG15r/g1lIi3CtAQJe2c80ZCIWyl+AxMaM1oQeTYBPqKd0CJhBajDt+0nyC791K0m4guG9SMss9WxgA+bEU55kSTZehC9qfux/cm70mkeMKq4d9M14lt62TJKg+8aGiT0GmHuvoxVSypA4OW26aQ+AIjuMUjLU7jbAJSUhawqk0MEAE/BfV2IRgFDX35TUC//2vG77DyNpEE4ll/s5z1kOOmBcv2yJgOK5h1XohapA59qOtX9OxNkA490IThbQIDAQAB";
    private PreferenceObfuscator preferenceObfuscator;
    /**
     * skuQuery must be set before SkuDetailsThread starts, because the thread reads it; the thread
     * writes its reply into skuDetails.
     */
    Bundle skuQuery;
    Bundle skuDetails;
    
    /**
     * Indexed directly by a billing response code, so entry n must describe code n; entry 2 only
     * keeps the positions aligned.
     */
    private static String[] responseMessages = new String[] {
    		"BILLING_RESPONSE_RESULT_OK 0 Success",
    		"BILLING_RESPONSE_RESULT_USER_CANCELED 1 User pressed back or canceled a dialog",
    		"no 2 here 2 NA",
    		"BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE 3 Billing API version is not supported for the type requested",
    		"BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE\t4\tRequested product is not available for purchase",
    		"BILLING_RESPONSE_RESULT_DEVELOPER_ERROR\t5\tInvalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest",
    		"BILLING_RESPONSE_RESULT_ERROR\t6\tFatal error during the API action",
    		"BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED\t7\tFailure to purchase since item is already owned",
    		"BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED\t8\tFailure to consume since item is not owned",
    		};
	private Context context;

    /**
     * Binding is asynchronous, so billingService is still null when the query thread starts; the
     * thread waits for it.
     */
    public Licence(Sview gv) 
    {
    	gameView = gv;
    	gameView.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"), serviceConnection, Context.BIND_AUTO_CREATE);
		Log.d("hiho", "billing bindservice: " + serviceConnection.toString());
		startSkuDetailsQuery();
    }
    
    private static void clearPreferences()
    {
    	SharedPreferences prefs = gameView.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
    	Editor ed = prefs.edit();
    	ed.clear();
    	ed.commit();
    }
    
    /**
     * 1001 is the request code launchPurchaseFlow passes, so results of other activities are
     * ignored here.
     */
    public static void handlePurchaseResult(int requestCode, int resultCode, Intent data)
    {
		Log.d("hiho", "onActivityResult: requestCode:" + requestCode);
    	Log.d("hiho", "onActivityResult: resultCode:" + resultCode);
    	if (requestCode == 1001) {           
    		// A missing extra reads as 0, the success code, so only resultCode decides whether the
    		// purchase is treated as done.
    		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
    		Log.d("hiho", "onActivityResult: RESPONSE_CODE:" + responseCode);
    		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    		Log.d("hiho", "onActivityResult: INAPP_PURCHASE_DATA received");
    		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
    		Log.d("hiho", "onActivityResult: INAPP_DATA_SIGNATURE:" + dataSignature);
    
    		if (resultCode == Activity.RESULT_OK) {
    			try 
    			{
    				JSONObject jo = new JSONObject(purchaseData);
    				String sku = jo.getString("productId");
    				Log.d("hiho", "onActivityResult: productId:" + sku);
    				
    				SharedPreferences prefs = gameView.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
    				// On first use, all three keys are seeded with random UUIDs, so the receipt
    				// key holds a value that is not yet a real receipt.
    				if (!prefs.contains(Licence.uuidKey))
    				{
    					Editor ed = gameView.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).edit();
    					String uuid = UUID.randomUUID().toString();
    					Log.d("hiho", "makeprefs new UUID");
    					ed.putString(Licence.uuidKey,uuid);
    					ed.putString(tokenKey,  UUID.randomUUID().toString());
    			    	ed.putString(receiptKey, UUID.randomUUID().toString());
    					ed.commit();
    				}
    		        // The uuid is read back from prefs, so both a freshly seeded uuid and an older
    		        // one go through the same path.
    		        String uuid = prefs.getString(uuidKey, null);  
    		        if (uuid == null) {
    		            Log.e("hiho", "cachePersistReceipt : could not get or save uuid "+uuid);
    		        } else {
    		            SharedPreferences.Editor editor = prefs.edit();
    		            AESObfuscator mObfuscator;
			   				mObfuscator = new AESObfuscator(publicKey.getBytes(), gameView.getPackageName(), uuid);
    			   		// The stored text is the product id followed by the uuid. For example,
    			   		// "premiumupgrade" plus uuid U gives "premiumupgrade"+U, which passes
    			   		// hasReceipt's startsWith check.
    			   		String s = mObfuscator.a(sku + uuid, "");
    		            
    			   		editor.putString(receiptKey, s);
    					editor.commit();
    		        }

    				// Four fixed lines fill the game's dialog, and the fourth is blanked so no
    				// earlier text remains.
    				gameView.gameView.game.dialog.messages[0] = "You have bought the full version.";
    				gameView.gameView.game.dialog.messages[1] = "Multi player and all levels enabled now.";
    				gameView.gameView.game.dialog.messages[2] = "Thank you and enjoy Jump'n Bump!";
    				gameView.gameView.game.dialog.messages[3] = "";
    				gameView.gameView.game.dialog.visible = true;
    			}
    			catch (JSONException e) {
    				AlertDialog.Builder adb = new AlertDialog.Builder(gameView);
    		        adb.setMessage("Failed to parse purchase data.");
    		        adb.setNeutralButton("OK", null);
    		        Log.d("hiho", "Showing alert dialog: " + "Failed to parse purchase data.");
    		        adb.create().show();
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    /**
     * Returns false without reading the receipt when no uuid has ever been stored.
     */
    public static boolean hasReceipt()
    {
    	SharedPreferences prefs = gameView.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
    	boolean retVal = false;
    	if (prefs.contains(Licence.uuidKey))
    	{
	    	AESObfuscator mObfuscator;
	    	String uuid = prefs.getString(uuidKey, "");
	    	String r = prefs.getString(receiptKey, "");
			mObfuscator = new AESObfuscator(publicKey.getBytes(), gameView.getPackageName(), uuid);
   			// The helper is rebuilt from the same public key, package name and stored uuid that
   			// handlePurchaseResult used, so b works on the text a produced there.
   			String s = mObfuscator.b(r, "");
   			
   			Log.d("hiho", "hasReceipt receipt read");
   			if (s.startsWith(premiumSku))
   				retVal = true;
    	}
   			return retVal;
    }
    
    private static boolean cacheReceipt(String receipt){
        boolean ret = false;
        AESObfuscator mObfuscator;
        SharedPreferences prefs = gameView.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        String uuid;
        SharedPreferences.Editor editor;
        
			if (!prefs.contains(Licence.uuidKey))
			{
				Editor ed = gameView.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).edit();
				uuid = UUID.randomUUID().toString();
				Log.d("hiho", "makeprefs new UUID");
				ed.putString(Licence.uuidKey,uuid);
				ed.putString(tokenKey,  UUID.randomUUID().toString());
		    	ed.putString(receiptKey, UUID.randomUUID().toString());
				ed.commit();
			}
    	
        uuid = prefs.getString(uuidKey, null);  
        if (uuid == null) {
            Log.e("hiho", "cachePersistReceipt : could not get or save uuid "+uuid);
        } else {
            editor = prefs.edit();
   			mObfuscator = new AESObfuscator(publicKey.getBytes(), gameView.getPackageName(), uuid);
   			
   			String s = mObfuscator.a(receipt + uuid, "");
   			editor.putString(receiptKey, s);
   			editor.commit();
            ret = true;
        }
        return ret;
    }
    
    
    private static void initUuids()
    {
		Editor ed = gameView.getSharedPreferences(prefsName, Activity.MODE_PRIVATE).edit();
		String uuid = UUID.randomUUID().toString();
		Log.d("hiho", "makeprefs new UUID");
		ed.putString(uuidKey,uuid);
		ed.putString(tokenKey,  UUID.randomUUID().toString());
    	ed.putString(receiptKey, UUID.randomUUID().toString());
		ed.commit();
    }
    
	/**
	 * The checks run left to right and short-circuit, so a cached receipt avoids any service call,
	 * and devMode skips the purchase flow. launchPurchaseFlow always returns false, so a caller
	 * that triggers a purchase sees false now and learns the outcome only through
	 * handlePurchaseResult.
	 */
	public static boolean checkPremium()
	{
		return (!hasReceipt()) && (!queryHasPurchase()) && (!FpsCounter.devMode) ? launchPurchaseFlow(premiumSku) : true;
	}

	private static boolean consumePurchase(String receipt)
	{
		try {
			String sku = "inapp:" + gameView.getPackageName() + ":" + receipt;
			int response = billingService.b(3, gameView.getPackageName(), sku);
			Log.d("hiho", "responsecode: " + response + responseMessages[response]);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The three ids go under ITEM_ID_LIST, the key getSkuDetails reads. The request runs on its
	 * own thread so its wait for the service connection does not block the constructor.
	 */
	private void startSkuDetailsQuery()
	{
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add("premiumupgrade");
		skuList.add("gas");
		skuList.add("android.test.purchased");
		skuQuery = new Bundle();
		skuQuery.putStringArrayList("ITEM_ID_LIST", skuList);
		Thread skuDThread = new SkuDetailsThread(this);
		try 
		{
			skuDThread.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * API version 3 with "inapp" items and a null continuation token requests only the first page
	 * of owned items. If billingService is still null, or any bundle entry is missing, the
	 * exception is caught and the method returns false.
	 */
	private static boolean queryHasPurchase()
	{
		try {
			Bundle ownedItems = billingService.getPurchases(3, gameView.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) 
			{
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				// The loop bound comes from the data list while the ids are read from the item
				// list, so both lists are taken to be the same length.
				for (int i = 0; i < purchaseDataList.size(); ++i) 
				{
					String purchasedItem = ownedSkus.get(i);
					Log.d("hiho", "queryHasPurchase: " + purchasedItem);
					if(premiumSku.equals(purchasedItem))
						return true;	
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean launchPurchaseFlow(String sku) 
	{
		try {
			// The final argument is the developer payload string sent with the request.
			Bundle buyIntentBundle = billingService.getBuyIntent(3, gameView.getPackageName(), sku, "inapp", "....developer....payload....");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			Log.d("hiho", "responsecode: " + response);
			if (response == 0) 
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// This value must stay equal to the request code that handlePurchaseResult tests.
				Integer startIntentSenderRequestCode = 1001;
				
				// The three zeros are the fill-in intent's flag mask, its flag values and extra
				// flags, so the purchase intent starts unchanged.
				gameView.startIntentSenderForResult(pendingIntent.getIntentSender(), startIntentSenderRequestCode, new Intent(),
						Integer.valueOf(0).intValue(),
						Integer.valueOf(0).intValue(),
						Integer.valueOf(0).intValue());
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
}
