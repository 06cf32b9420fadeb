/*
 * Runs the product-details request on a background thread, because billingService becomes
 * available only after the asynchronous bind completes. It sleeps until the static service is set,
 * then stores the reply in the Licence's skuDetails and logs the price of each known product.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

final class SkuDetailsThread extends Thread
{
	/**
	 * Supplies skuQuery as input and receives skuDetails as output.
	 */
	private Licence billingHelper;
	
	SkuDetailsThread(Licence licence)
	{
		billingHelper = licence;
	}
	
	@Override
	public final void run()
	{
		try
		{
			Log.d("hiho", "billing skuDetails startthread: ");
			// wait until the billing service is connected
			while (Licence.billingService == null)
				sleep(100);
			// The bundle is stored before its response code is checked, so skuDetails may hold an
			// error reply.
			billingHelper.skuDetails = Licence.billingService.getSkuDetails(3, Licence.gameView.getPackageName(), "inapp",
					billingHelper.skuQuery);
			Log.d("hiho",
					"billing skuDetails: "
							+ billingHelper.skuDetails.getStringArrayList("DETAILS_LIST"));

			int response = billingHelper.skuDetails.getInt("RESPONSE_CODE");
			if (response == 0)
			{
				ArrayList<String> responseList
					= billingHelper.skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList)
				{
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					// Lowercasing gives "premiumupgrade", the id that Licence puts in the query
					// list, so this comparison matches the premium product.
					if (sku.equals("premiumUpgrade".toLowerCase()))
						Log.d("hiho", "premiumUpgrade price" + price);
					else if (sku.equals("gas"))
						Log.d("hiho", "gas price" + price);
				}
			}
			else
			{
				Log.d("hiho", "getSkuDetails error, RESPONSE_CODE: " + response);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
