/*
 * Receives the bind and unbind callbacks for the in-app billing service. It publishes the service
 * interface through the static Licence.billingService, which Licence and SkuDetailsThread read;
 * null there means no connection.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

final class BillingServiceConnection implements ServiceConnection
{
	private Licence billingHelper;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		// SkuDetailsThread polls every 100 ms until this field is non-null, so its query starts
		// only after this runs.
		Licence.billingService = IInAppBillingService.Stub.asInterface(service);
		Log.d("hiho", "billing onServiceConnected: " + name.toString());
		Log.d("hiho", "billing onServiceConnected: " + service.toString());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		// Billing calls made after this throw on the null field and end in their own catch blocks.
		Licence.billingService = null;
		Log.d("hiho", "billing onServiceDisconnected: " + name.toString());
	}
}
