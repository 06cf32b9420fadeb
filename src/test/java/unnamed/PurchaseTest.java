/*
 * Checks the purchase of the full version against two in-process billing services: the unpaid stub
 * and PaidBillingService, which also hands out a buy intent. The tests start the app with the
 * chosen service and tap the locked card through ChooserTest's helpers. They then feed results to
 * onActivityResult under request code 1001 and read back what Licence stored. Failed, cancelled or
 * foreign data must leave Licence without a receipt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;

import net.methodyne.jnb.Sview;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends Host {

	/** A store that sells the full version: it hands out a buy intent. Lives among the tests alone. */
	static class PaidBillingService extends UnpaidBillingService {
		/**
		 * Holds the item bundle of the last getSkuDetails call, so a test can see which item ids
		 * the app asked about. It stays null until the app queries.
		 */
		Bundle skuQuery;

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// Response code 0 with a PendingIntent whose action is "buy." plus the item, e.g.
			// "buy.premiumupgrade".
			final Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			skuQuery = skus;
			return super.getSkuDetails(apiVersion, packageName, type, skus);
		}
	}

	static Intent purchase(String data) {
		// The result Intent a store returns; the data may be null, as for a cancelled buy.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data);
	}

	static ShadowActivity.IntentSenderRequest tapPaidCard() {
		final Game g = ChooserTest.chooser();
		ChooserTest.scrollToEnd();
		// Card 3 is a paid level. While it is shut, the tap must leave the game in the chooser,
		// and the last intent sender request is null if no buy flow was started.
		ChooserTest.tapPlayIcon(g.levelChooser, 3);
		frames(20);
		assertEquals(g.chooserState, g.state);
		return shadowOf((Activity) controller.get()).getLastIntentSenderRequest();
	}

	@Test
	public void buyingTheFullVersionOpensThePaidLevels() {
		final PaidBillingService store = new PaidBillingService();
		start(store);
		// Polls for up to 200 idles of 10 until the app has asked the store about its items.
		for (int i = 0; i < 200 && store.skuQuery == null; i++) idle(10);
		assertTrue(store.skuQuery.getStringArrayList("ITEM_ID_LIST").contains("premiumupgrade"));
		final ShadowActivity.IntentSenderRequest request = tapPaidCard();
		assertEquals(1001, request.requestCode);
		assertFalse(Licence.hasReceipt());
		final Game g = game();
		shadowOf((Activity) controller.get()).callOnActivityResult(1001, Activity.RESULT_OK,
				purchase("{\"productId\":\"premiumupgrade\",\"purchaseToken\":\"t\"}"));
		assertTrue(g.dialog.visible);
		assertEquals("You have bought the full version.", g.dialog.messages[0]);
		assertTrue(Licence.hasReceipt());
		tap(g.dialog.okButtonBounds.centerX(), g.dialog.okButtonBounds.centerY());
		frames(3);
		// Once the dialog is closed, the chooser must show no gold pixels, and card 3 now starts
		// the springTime level.
		assertEquals(0, ChooserTest.goldPixels());
		ChooserTest.tapPlayIcon(g.levelChooser, 3);
		assertTrue(reach(g.playState));
		assertEquals("springTime", g.levelName);
	}

	@Test
	public void theUnpaidStoreStartsNoPurchaseAndPaidCardsStayShut() {
		start();
		assertNull(tapPaidCard());
		assertFalse(Licence.checkPremium());
	}

	@Test
	public void aCancelledPurchaseStoresNothing() {
		start(new PaidBillingService());
		shadowOf((Activity) controller.get()).callOnActivityResult(1001, Activity.RESULT_CANCELED, purchase(null));
		assertFalse(game().dialog.visible);
		assertFalse(Licence.hasReceipt());
	}

	@Test
	public void purchaseDataThatDoesNotParseShowsItsAlert() {
		start(new PaidBillingService());
		shadowOf((Activity) controller.get()).callOnActivityResult(1001, Activity.RESULT_OK, purchase("not json"));
		idle(10);
		assertEquals("Failed to parse purchase data.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(Licence.hasReceipt());
	}

	@Test
	public void aStoredValueTheObfuscatorDidNotMakeIsNoReceipt() {
		start();
		final Sview app = controller.get();
		// A plain value written straight into the preferences, rather than one Licence stored
		// itself, must count as no receipt and no premium.
		app.getSharedPreferences(Licence.prefsName, Activity.MODE_PRIVATE).edit()
				.putString(Licence.uuidKey, "someone").putString(Licence.receiptKey, "premiumupgradesomeone").commit();
		assertFalse(Licence.hasReceipt());
		assertFalse(Licence.checkPremium());
	}
}
