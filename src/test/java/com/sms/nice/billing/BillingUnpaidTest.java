package com.sms.nice.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.sms.nice.billing.prime.BillingChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingUnpaidTest {
    private static final String SKU = "kk_sms_prime_key";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void forgetPurchase() {
        BillingHelper.setOwnedPurchase(null);
    }

    /** What the settings screen does with the store's inventory. */
    private final BillingHelper.InventoryListener settingsScreen = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
            if (result.isSuccess() && inv.getPurchase(SKU) != null) {
                BillingChecker.setPrime(ctx, true);
            }
        }
    };

    @Test
    public void storeAnswersUnpaidAndNothingPassesTheCheck() throws Exception {
        BillingHelper helper = new BillingHelper(ctx);
        final BillingResult[] flow = new BillingResult[1];
        helper.launchPurchaseFlow(null, SKU, 1, new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                flow[0] = result;
                assertNull(purchase);
            }
        }, "");
        helper.queryInventoryAsync(settingsScreen);

        assertTrue(flow[0].isFailure());
        assertFalse(BillingChecker.isBillingSupported(ctx));
        assertEquals(0, ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        assertFalse(BillingChecker.isPurchased(ctx));
    }

    @Test
    public void purchaseSetByTheTestIsReadByTheAdGate() throws Exception {
        BillingHelper.setOwnedPurchase(new Purchase(SKU));
        new BillingHelper(ctx).queryInventoryAsync(settingsScreen);
        assertTrue(BillingChecker.isPurchased(ctx));
        assertTrue(BillingChecker.isPrime(ctx));
    }
}
