/*
 * Checks the paths to the paid version: the upgrade screen reached from a locked level, and
 * purchases and restores through the market billing service, ac and the Amazon purchasing library.
 * Each one ends in records in PurchaseDatabase. paid() asks that database whether this device
 * holds a purchased record of the SKU the tests buy, and most tests assert on it before and after
 * a store answer. Observers, answer flags and the billing service are static and outlive one test,
 * so the @After method resets them. The last two tests check the lists that com.b.a.f and
 * com.heyzap.sdk.p collect from the menu and from a finished level.
 */
package com.melnetor.antibiotic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.melnetor.antibiotic.amazon.AmazonPurchaseObserver;
import com.melnetor.antibiotic.billing.BillingDispatcher;
import com.melnetor.antibiotic.billing.BillingService;
import com.melnetor.antibiotic.billing.PurchaseDatabase;
import com.melnetor.antibiotic.billing.PurchaseState;
import com.melnetor.antibiotic.full.R;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;
import com.samsungapps.plasma.ac;
import com.samsungapps.plasma.ak;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The upgrade button, analytics and check-in, and purchases:
 * each store flow driven as its stand-in drives it, with the store branches' own calls, since the
 * shipped StoreFlavor selects no store.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * All of these are static, so without this reset a paid answer or a registered observer from
     * one test would leak into the next.
     */
    @After
    public void storesAnswerUnpaid() {
        ac.setAnswerPaid(false);
        PurchasingManager.setAnswerPaid(false);
        PurchasingManager.registerObserver(null);
        BillingDispatcher.setObserver(null);
        new BillingService().onServiceDisconnected(null);
    }

    private boolean paid() {
        return PurchaseDatabase.hasPurchased(app, "");
    }

    @Test
    public void levelPastTwelveOpensUpgradeWhoseButtonOpensMarketPage() {
        GameHarness.nativesLoad();
        // The shipped flavour is no store install: even a recorded purchase does not make it paid.
        new PurchaseDatabase(app).insertPurchase("order-1", "", PurchaseState.PURCHASED, 1L, null);
        assertTrue(paid());
        assertFalse(AndroidGameUiConnector.isPaidVersion(app));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Level 13 lies past the twelve free levels, so starting it opens UpgradeActivity instead
        // of the game.
        GameActivity.startLevel(main, new LoadingDialogHandler(main), GameMode.ARCADE, 13, Difficulty.EASY);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        screen.findViewById(R.id.upgrade_upgrade).performClick();
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void marketBillingRecordsNothingForAnErrorOrUnverifiedData() throws Exception {
        UpgradeActivity screen = Robolectric.setupActivity(UpgradeActivity.class);
        // What the Google flavour's UpgradeActivity.onStart and UpgradeClickListener do.
        BillingDispatcher.setObserver(new UpgradePurchaseCallback(screen, screen, new Handler()));
        // Robolectric is told which component and binder answer the billing bind intent, so
        // bindService succeeds inside the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), new Binder());
        BillingService billing = new BillingService();
        billing.attachContext(screen);
        // requestPurchase returns true before the bind completes; idling the main looper then runs
        // the connection callback and the queued request.
        assertTrue(billing.requestPurchase("", "inapp", null));
        shadowOf(Looper.getMainLooper()).idle();
        // The request waited for the bind; the service's error answer closed the upgrade screen.
        assertTrue(screen.isFinishing());
        assertFalse(paid());

        // Watch what the app sends to the bound service; a restore request carries a fresh nonce.
        Field field = BillingService.class.getDeclaredField("marketService");
        field.setAccessible(true);
        com.a.a.a.a market = (com.a.a.a.a) field.get(null);
        List<Bundle> sent = new ArrayList<>();
        field.set(null, (com.a.a.a.a) request -> {
            sent.add(request);
            return market.a(request);
        });
        assertTrue(billing.restoreTransactions());
        // The nonce is taken from the restore request so the state change below carries a nonce
        // the app itself issued, leaving the signature as the only check that can reject it.
        long nonce = sent.get(0).getLong("NONCE");

        // A purchase state change with that nonce but a signature that the app cannot verify.
        String data = "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\","
                + "\"productId\":\"\",\"purchaseState\":0,\"purchaseTime\":1}]}";
        Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", data)
                .putExtra("inapp_signature", Base64.encodeToString(new byte[128], Base64.NO_WRAP));
        // startCommand delivers the change Intent to a fresh service instance, as the system would
        // deliver a broadcast.
        Robolectric.buildService(BillingService.class, changed).create().startCommand(0, 1);
        // Accepted data would be confirmed to the service at once and recorded.
        assertEquals(1, sent.size());
        assertFalse(paid());
    }

    private static void buyOnSamsung(UpgradeActivity screen) {
        // UpgradeClickListener's Samsung branch.
        screen.initIap();
        screen.iapHelper.setPurchaseListener(new UpgradePlasmaCallback(new UpgradeClickListener(screen), screen));
        // The request id is a shared static counter, so it is incremented before each purchase
        // request to keep ids distinct.
        RequestCounter.requestId++;
        assertTrue(screen.iapHelper.requestPurchase(RequestCounter.requestId, ""));
    }

    @Test
    public void samsungRecordsThePurchaseOnlyWhenPaidAndClosesTheUpgradeScreen() {
        UpgradeActivity unpaid = Robolectric.setupActivity(UpgradeActivity.class);
        buyOnSamsung(unpaid);
        assertFalse(paid());
        assertEquals(app.getString(R.string.PLASMA_PURCHASE_FAILED, ac.RESULT_NOT_PURCHASED),
                ShadowToast.getTextOfLatestToast());
        assertTrue(unpaid.isFinishing());

        // The second run differs from the first only by ac.setAnswerPaid(true). Both runs close
        // the upgrade screen, but only this one records a purchase and shows the success toast.
        ac.setAnswerPaid(true);
        UpgradeActivity bought = Robolectric.setupActivity(UpgradeActivity.class);
        buyOnSamsung(bought);
        assertTrue(paid());
        assertEquals(app.getString(R.string.PLASMA_PURCHASE_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertTrue(bought.isFinishing());
    }

    @Test
    public void samsungRestoreRecordsOnlyASuccessfulList() {
        PurchaseRestoreListener restore = new PurchaseRestoreListener((MyApplication) app, app, new PurchaseDatabase(app));
        ArrayList<ak> items = new ArrayList<>(Collections.singletonList(new ak("", "p-1", new Date(5))));
        // The two calls differ in their first two arguments; only the second leaves the SKU paid.
        restore.b(1, 3, items);
        assertFalse(paid());
        restore.b(2, 0, items);
        assertTrue(paid());
    }

    @Test
    public void amazonRecordsPaidPurchasesRestoresAndRevocations() {
        // What the Amazon flavour's MyApplication and UpgradeClickListener do.
        AmazonPurchaseObserver observer = new AmazonPurchaseObserver(app);
        PurchasingManager.registerObserver(observer);
        UpgradeActivity screen = Robolectric.setupActivity(UpgradeActivity.class);
        // pendingActivity is the screen the observer closes once a paid answer arrives; a failed
        // answer leaves it open and only shows a toast with the status.
        AmazonPurchaseObserver.pendingActivity = screen;
        PurchasingManager.initiatePurchaseRequest("");
        assertFalse(paid());
        assertEquals(app.getString(R.string.AMAZON_PURCHASE_FAILED, PurchaseResponse.PurchaseRequestStatus.FAILED.toString()),
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        PurchasingManager.setAnswerPaid(true);
        PurchasingManager.initiatePurchaseRequest("");
        assertTrue(paid());
        assertTrue(screen.isFinishing());
        // After a successful purchase the observer clears pendingActivity, so a later response
        // cannot close the same screen again.
        assertNull(AmazonPurchaseObserver.pendingActivity);

        // Updates: a revoked SKU is no longer paid; a failed response changes nothing; a receipt restores.
        observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r1",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.<Receipt>emptySet(), Collections.singleton("")));
        assertFalse(paid());
        Receipt receipt = new Receipt("", "purchase-2");
        // A FAILED response is ignored even though it carries a receipt; the same receipt in a
        // SUCCESSFUL response then restores the purchase.
        observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r2",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
                Collections.singleton(receipt), Collections.<String>emptySet()));
        assertFalse(paid());
        observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r3",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.singleton(receipt), Collections.<String>emptySet()));
        assertTrue(paid());
    }

    @Test
    public void databaseCountsPurchasedRecordsOfTheSkuOnThisDevice() {
        // Each test starts with a fresh application, so the database holds no paid record yet.
        assertFalse(paid());
        PurchaseDatabase db = new PurchaseDatabase(app);
        // A purchased record for another SKU and a canceled record for this SKU both leave paid()
        // false.
        db.insertPurchase("k1", "other", PurchaseState.PURCHASED, 1L, null);
        db.insertPurchase("k2", "", PurchaseState.CANCELED, 2L, null);
        assertFalse(paid());
        // A record with the same key is replaced: the order is bought, then refunded.
        assertEquals(1, db.insertPurchase("k2", "", PurchaseState.PURCHASED, 3L, null));
        assertTrue(paid());
        assertEquals(0, db.insertPurchase("k2", "", PurchaseState.REFUNDED, 4L, null));
        assertFalse(paid());
        // Records are bound to the device they were made on.
        db.insertPurchase("k3", "", PurchaseState.PURCHASED, 5L, null);
        assertTrue(paid());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        assertFalse(paid());
    }

    @Test
    public void menuSessionsAndCheckinReachTheirStandIns() {
        // These lists are static and shared by every test, so they are cleared before the menu
        // runs.
        com.b.a.f.events.clear();
        com.heyzap.sdk.p.checkins.clear();
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        menu.get().findViewById(R.id.main_checkin).performClick();
        assertEquals(Arrays.asList(app.getString(R.string.heyzap_main_checkin)), com.heyzap.sdk.p.checkins);
        menu.pause().stop();
        assertEquals(Arrays.asList("startSession", "endSession"), com.b.a.f.events);
    }

    @Test
    public void levelResultsReachAnalytics() throws Exception {
        GameHarness.assumeNatives();
        GameHarness game = GameHarness.start(GameMode.ARCADE, 1, Difficulty.EASY);
        try {
            GameScreen screen = game.screen();
            // The loss is only sent once the screen has reached PLAYING, which can take up to 20
            // seconds of frames.
            game.frameUntil(() -> screen.state == PhaseState.PLAYING, 20000);
            com.b.a.f.events.clear();
            screen.lose();
            assertEquals(Arrays.asList("L_START", "L_LOST"), com.b.a.f.events);
            assertEquals("1", com.b.a.f.lastParameters.get("lvl"));
            // A lost level sends its level number but no total score.
            assertFalse(com.b.a.f.lastParameters.containsKey("tot"));

            Score won = new Score(1, Difficulty.EASY, 30, 12, 5);
            screen.listener.onLevelEnded(GameMode.ARCADE, Difficulty.EASY, 1, 30, won);
            // The won event is the fourth entry, not the third, and its total is the Score's own
            // value as text.
            assertEquals("L_WON", com.b.a.f.events.get(3));
            assertEquals(won.getScore() + "", com.b.a.f.lastParameters.get("tot"));
        } finally {
            game.close();
        }
    }
}
