/*
 * Tests the main screen's menu and the screens it leads to. The menu is built on a PopupMenu's
 * Menu so the options-menu callbacks can be called directly. Items are clicked through the
 * activity's shadow, and the activity each one starts is created with Host.next. Purchase results
 * are fed straight into PurchaseFinishedListener, the native ad refresh is tracked by counting
 * Timer threads, and a fragment's activity result is routed through the main screen.
 */
package com.obravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.obravik.app.AboutActivity;
import com.obravik.app.GuideActivity;
import com.obravik.app.LogoActivity;
import com.obravik.app.MainActivity;
import com.obravik.app.PurchaseFinishedListener;
import com.obravik.app.R;
import com.obravik.utils.IabResult;
import com.obravik.utils.Purchase;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's menu: guide, about, purchase and the hidden Pro item; its ad refresh and activity results. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The store page URI for the app's package, which the About screen's rate button must open.
     */
    private static final String STORE_PAGE = "market://details?id=com.obravik.shake.music";

    private static int children(Activity activity, int container) {
        return ((ViewGroup) activity.findViewById(container)).getChildCount();
    }

    @Test
    public void theMainScreenOffersThePurchaseAndHidesProWhileMenuProIsEmptyWithItsBannerGone() {
        MainActivity main = Host.startMain();
        // Any view serves as the anchor, since only the Menu is used, to run onCreateOptionsMenu
        // and then onPrepareOptionsMenu as the action bar would.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.seekBar)).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_pro).isVisible());
        assertTrue(menu.findItem(R.id.action_purchase).isVisible());
        // No banner view has been added to the banner container.
        assertEquals(0, children(main, R.id.adViewContainer));
    }

    @Test
    public void theGuideItemPassesTheInterstitialGateToTheBundledGuideWithNoAdLeft() throws Exception {
        MainActivity main = Host.startMain();
        // Host.next must find GuideActivity already started, so the click reaches the guide
        // without waiting for an ad.
        shadowOf(main).clickMenuItem(R.id.action_guide);
        Activity guide = Host.next();
        assertTrue(guide instanceof GuideActivity);
        assertEquals("file:///android_asset/guide.html",
                shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening the asset shows that guide.html is bundled, since getLastLoadedUrl records only
        // the URL that was asked for.
        assertNotNull(guide.getAssets().open("guide.html"));
        assertEquals(0, children(guide, R.id.adNativeContainer));
    }

    @Test
    public void theAboutItemShowsTheVersionAndRateOpensTheStorePage() {
        shadowOf(Host.startMain()).clickMenuItem(R.id.action_about);
        Activity about = Host.next();
        assertTrue(about instanceof AboutActivity);
        assertEquals("Version 1.1", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.btnRate).performClick();
        assertEquals(STORE_PAGE, Host.startedUri());
    }

    @Test
    public void thePurchaseItemRunsTheFlowAgainstTheUnpaidStoreAndTheUserStaysNotPremium() {
        Host.bindBillingStandIn();
        MainActivity main = Host.startMain();
        // mHelper must already be set once the main screen starts with billing bound.
        assertNotNull(main.mHelper);
        shadowOf(main).clickMenuItem(R.id.action_purchase);
        shadowOf(Looper.getMainLooper()).idle();
        // With no payment reported, no dialog appears, and both the premium purchase and god mode
        // stay unset.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Host.app().getPremiumPurchase());
        assertFalse(Host.app().isGodMode());
    }

    private static String finishPurchase(MainActivity main, String payload) throws Exception {
        String sku = main.getString(R.string.SKU_PREMIUM);
        // Calls the listener directly with a success result, bypassing the store. Only the payload
        // differs between the two calls, so the payload alone decides which message the dialog
        // shows.
        new PurchaseFinishedListener(main).onIabPurchaseFinished(new IabResult(0, "OK"),
                new Purchase("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}", "signature"));
        // The message is read from the standard android.R.id.message view of the latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aFinishedPurchaseIsRefusedForAnotherPayloadAndWithTheAppsOneRelaunchesTheApp() throws Exception {
        Host.bindBillingStandIn();
        MainActivity main = Host.startMain();
        assertEquals(main.getString(R.string.purchase_unsuccess), finishPurchase(main, "someone else's"));
        // With the app's own PAYLOAD, the success dialog's positive button finishes the main
        // screen and starts LogoActivity, relaunching the app.
        assertEquals(main.getString(R.string.purchase_success), finishPurchase(main, main.getString(R.string.PAYLOAD)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(LogoActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The native ad refresh timers alive now that were not alive before. */
    private static Set<Thread> newTimers(Set<Thread> before) {
        // java.util.Timer names its unnamed threads "Timer-" plus a number. Leaving out the
        // threads in before keeps out timers that other code started earlier.
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive() && !before.contains(thread)) timers.add(thread);
        }
        return timers;
    }

    @Test
    public void theAdRefreshTimerStopsWhenTheScreenPausesAndRunsAgainWhenItResumes() {
        // Passing an empty set returns every Timer thread alive before the activity exists.
        Set<Thread> before = newTimers(new HashSet<>());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Timer threads may start or end a little after the lifecycle call, hence the waits.
        // Exactly one new timer after resume shows that resuming does not stack a second timer.
        Host.waitFor(() -> newTimers(before).size() == 1);
        main.pause();
        Host.waitFor(() -> newTimers(before).isEmpty());
        main.resume();
        Host.waitFor(() -> newTimers(before).size() == 1);
        // A full teardown must also leave no timer behind.
        main.pause().stop().destroy();
        Host.waitFor(() -> newTimers(before).isEmpty());
    }

    /**
     * Public and static with a no-argument constructor so the fragment manager can create it. It
     * records only the request code it receives.
     */
    public static class ResultFragment extends Fragment {
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void aFragmentOnTheMainScreenGetsTheResultOfTheActivityItStarted() {
        MainActivity main = Host.startMain();
        ResultFragment fragment = new ResultFragment();
        main.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();
        Intent pick = new Intent(Intent.ACTION_PICK);
        // The fragment starts the activity through its host, and receiveResult delivers the result
        // to main. The fragment then seeing its own 7 shows that main passes results on to its
        // fragments.
        fragment.startActivityForResult(pick, 7);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(7, fragment.requestCode);
    }
}
