/*
 * Tests the launch path: LogoActivity starts first and then hands off to IntroActivity until INTRO
 * is stored, and to MainActivity after that. Also checks the defaults the application stores on
 * its first start, and that a second onCreate keeps settings already stored. Premium must stay off
 * both with no billing service bound and with an owned purchase whose signature fails.
 */
package com.obravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStoreBillingService;
import com.obravik.app.IntroActivity;
import com.obravik.app.LogoActivity;
import com.obravik.app.MainActivity;
import com.obravik.constance.KEY;
import com.obravik.constance.SHAKE_ACTION;
import com.obravik.utils.TinyDB;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First launch, the launcher's routing, and the billing setup it waits for. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final TinyDB db = Host.app().tinyDB;

    @After
    public void closeStore() {
        // Clears the billing service's state after each test, because setOwnedPurchase is a static
        // call.
        PlayStoreBillingService.reset();
    }

    @Test
    public void firstRunStoresDefaultsThenTheLauncherGoesToTheIntroAndLaterToTheMainScreen() {
        assertEquals(2, db.getInt("SHAKE_SENSITIVE"));
        assertTrue(db.getBoolean("VIBRATE"));
        assertEquals("NEXT", db.getString("SHAKE_ACTION"));
        assertFalse(db.getBoolean("IS_ON"));
        // Sensitivity 2 gives SENSITIVE_VALUE 3 here, and 7 gives 8 in the next test: both fit the
        // stored value plus one.
        assertEquals(3f, KEY.INSTANCE.getSENSITIVE_VALUE(), 0f);

        Host.bindBillingStandIn();
        assertTrue(Host.launch() instanceof LogoActivity);
        // awaitNext waits until the logo screen has started its successor, instead of taking
        // whatever was already started.
        assertTrue(Host.awaitNext() instanceof IntroActivity);
        assertFalse(Host.app().isPremium());
        assertFalse(Host.app().isGodMode());

        db.putBoolean("INTRO", true);
        Host.launch();
        assertTrue(Host.awaitNext() instanceof MainActivity);
    }

    @Test
    public void settingsSurviveARestartAndTheDefaultsAreStoredOnce() {
        db.putInt("SHAKE_SENSITIVE", 7);
        db.putString("SHAKE_ACTION", "PLAY_PAUSE");
        db.putBoolean("VIBRATE", false);
        // Calling onCreate again acts as a restart that builds a new tinyDB over the same
        // preferences. The values stored above must not be replaced by the defaults.
        Host.app().onCreate();
        TinyDB restarted = Host.app().tinyDB;
        assertEquals(7, restarted.getInt("SHAKE_SENSITIVE"));
        assertFalse(restarted.getBoolean("VIBRATE"));
        assertEquals(8f, KEY.INSTANCE.getSENSITIVE_VALUE(), 0f);
        assertEquals(SHAKE_ACTION.PLAY_PAUSE, KEY.INSTANCE.getACTION());
    }

    @Test
    public void withNoBillingServiceTheAppStillOpens() {
        // With no bindBillingStandIn call, nothing answers the billing bind, yet the logo screen
        // must still move on.
        Host.launch();
        assertTrue(Host.awaitNext() instanceof IntroActivity);
        assertFalse(Host.app().isPremium());
    }

    @Test
    public void anOwnedPurchaseWhoseSignatureDoesNotVerifyLeavesTheUserNotPremium() {
        String sku = Host.app().getString(com.obravik.app.R.string.SKU_PREMIUM);
        String payload = Host.app().getString(com.obravik.app.R.string.PAYLOAD);
        PlayStoreBillingService.setOwnedPurchase(sku,
                "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}", "c2lnbmVkIGJ5IG5vYm9keQ==");
        Host.bindBillingStandIn();
        Host.launch();
        Host.awaitNext();
        // The purchase never becomes the premium purchase, because only purchases whose signature
        // verified reach the inventory.
        assertNull(Host.app().getPremiumPurchase());
        assertFalse(Host.app().isPremium());
    }
}
