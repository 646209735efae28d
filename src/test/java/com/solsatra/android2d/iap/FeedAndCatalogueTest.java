/*
 * Tests IAPLib's feed loading and catalogue getters against the shop server that IAPTestBase
 * starts; the game's start there has already called Init and GetFeed. IAPLib keeps its state in
 * statics, so each test reads the feed loaded during setup, and the base class resets what later
 * tests depend on. Update reports load progress as result codes: 9 while loading, 10 once loaded
 * and 11 on failure.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.wrapper.Config;

import org.junit.Test;

import standin.ShopServer;

public class FeedAndCatalogueTest extends IAPTestBase {

    @Test
    public void initStartsTheModuleFromTheGame() {
        assertTrue(IAPLib.isInitializeDone());
        assertTrue(IAPLib.CheckAvailable());
        // The unlock code is four digits, the same value RMS has stored.
        assertTrue(IAPLib.getUnlockCode().matches("\\d{4}"));
        assertEquals(IAPLib.getUnlockCode(), RMS.getUnlockCodeStored());
        assertEquals("en", IAPLib.getLanguage());
        assertEquals("ANCN", IAPLib.getDemoCode());
        assertEquals("1.2.0", IAPLib.getVersionNumber());
        // The keys asset is hidden data that this build does not ship
        assertNull(IAPLib.GetIAPKey("kcc"));
    }

    @Test
    public void feedLoadsWhileUpdateGivesNineThenTen() throws Exception {
        IAPLib.GetFeed();
        // Read at once after GetFeed, Update still sees 9 because the load has not finished.
        assertEquals(9, IAPLib.Update());
        waitFor(() -> IAPLib.getResult() != 9);
        assertEquals(10, IAPLib.Update());
        assertEquals(0, IAPLib.getError());
        assertTrue(IAPLib.feedContent.startsWith("\""));
    }

    @Test
    public void serverDownOrBadFeedGivesElevenOnce() throws Exception {
        shop.stop();
        IAPLib.GetFeed();
        waitFor(() -> IAPLib.getResult() != 9);
        // A failed load gives 11 with error -7 on the first Update and 0 on the next, so Update
        // reports the failure only once.
        assertEquals(11, IAPLib.Update());
        assertEquals(-7, IAPLib.getError());
        assertEquals(0, IAPLib.Update());

        // Assigning the new server to shop lets the base class's teardown stop it.
        shop = new ShopServer(18081, "src/test/resources/bad-shop.json");
        shop.start();
        IAPLib.GetFeed();
        waitFor(() -> IAPLib.getResult() != 9);
        assertEquals(11, IAPLib.Update());
    }

    @Test
    public void loadedFeedStartsThePromoCountdown() throws Exception {
        // The game's start called GetFeed
        assertEquals(10, IAPLib.getResult());
        // An hour to the promo's end, plus the 2 s offset, less the frames the start drew since
        long countdown = IAPLib.UpdatePromoCountDownTime();
        // The ceiling is 3600000 + 2000 = 3602000; the floor leaves 10000 for what the start
        // already used.
        assertTrue("countdown " + countdown, countdown > 3592000L && countdown <= 3602000L);
        // Jumps the clock past the promo's end.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 3602000L);
        assertTrue(IAPLib.UpdatePromoCountDownTime() <= 0);
        // The promo ended: the feed may be loaded again, without an ETag
        assertFalse(IAPLib.feedLoaded);
        assertEquals("", IAPLib.feedContent);
    }

    @Test
    public void anotherLanguageOrAutoLoadReloadsTheFeed() throws Exception {
        IAPLib.setLanguage("fr");
        // Changing the language drops the loaded feed and resets the result to 0, so the feed has
        // to be fetched again.
        assertFalse(IAPLib.feedLoaded);
        assertEquals(0, IAPLib.getResult());

        // The flag is cleared first so that waitFor sees a reload from this run, not an earlier
        // one.
        IAP_CallBack.feedReloaded = false;
        // With autoLoad on and a 50 interval, FeedRefreshThread reloads the feed soon after
        // GetFeed and sets IAP_CallBack.feedReloaded; the base class turns autoLoad off again.
        FeedRefreshThread.interval = 50;
        Config.autoLoad = true;
        IAPLib.Init();
        IAPLib.GetFeed();
        waitFor(() -> IAP_CallBack.feedReloaded);
        assertTrue(IAP_CallBack.feedReloaded);
        assertEquals(10, IAPLib.getResult());
    }

    @Test
    public void catalogueGettersReadTheLoadedFeed() {
        // Calls without a category read "cash": it has 4 items, and GetPricePoint(1) below agrees
        // with getIndexOfPricepoint(3, "cash").
        assertEquals(4, IAPLib.GetItemNumber());
        assertEquals(2, IAPLib.GetItemNumber("coin"));
        assertEquals("100 Gems", IAPLib.GetItemName(0));
        assertEquals("¥30.00", IAPLib.GetPrice(1));
        assertEquals(6.0f, IAPLib.GetPriceValue(0, "cash"), 0);
        assertEquals("SMS", IAPLib.GetBillingType(1));
        assertEquals("C1200", IAPLib.GetItemContentID(2, "cash"));
        assertEquals("T-K1000", IAPLib.GetItemTrackingUID(0, "coin"));
        assertArrayEquals(new String[] {"gem_pack_s"}, IAPLib.GetOfflineItems(0));
        assertEquals("¥12.00", IAPLib.GetPromoOldPrice(0));
        assertEquals(12.0f, IAPLib.GetPromoOldPriceValue(0, "cash"), 0);
        // Item 1 has no promo, so its old price value is -1.
        assertEquals(-1.0f, IAPLib.GetPromoOldPriceValue(1, "cash"), 0);
        // The price 6.00 is half the old 12.00, a 50 percent discount.
        assertEquals(50, IAPLib.GetPromoEffectiveDiscount(0, "cash"));
        assertEquals(100, IAPLib.getVirtualCurrency(0));
        assertEquals(80, IAPLib.getOldVirtualCurrency(0));
        // Item 2 is the only hidden item in "cash".
        assertEquals(1, IAPLib.GetHiddenItemNumber("cash"));
        assertTrue(IAPLib.CheckItemIsHidden(2, "cash"));
        // The terms come back raw, with the '|' separators kept.
        assertEquals("|Charged|to your account.", IAPLib.GetTermsAndConditions(0));
        // The last argument of getFlowText picks one of the item's flow texts by index.
        assertEquals("Terms and Conditions", IAPLib.getFlowText(0, "cash", 0));
        assertEquals("Pay ¥6.00", IAPLib.getFlowText(0, "cash", 3));
        assertEquals("Prices include VAT.", IAPLib.getFlowText(0, "cash", 5));
        assertEquals("CN", IAPLib.GetCountryISO());
        assertEquals("CNY", IAPLib.getItemCurrencyISOCode(0, "cash"));
        assertEquals("10086", IAPLib.getSupportNumber(0));
        assertEquals("Double gems for an hour", IAPLib.GetPromoDescription());
        assertEquals("1767225600", IAPLib.GetServerTime());
        assertEquals(0, IAPLib.GetSpecialFlow());
        assertTrue(IAPLib.isNeedPreFormation(2));
        assertFalse(IAPLib.isNeedPreFormation(0));
        assertTrue(IAPLib.CheckVBGamerAvailable());
        // Item 0's picture decodes to a bitmap 8 pixels wide; item 1 has no picture, so
        // GetItemImage gives null.
        assertEquals(8, IAPLib.GetItemImage(0, "cash").getBitmap().getWidth());
        assertNull(IAPLib.GetItemImage(1, "cash"));
    }

    @Test
    public void pricePointsMapByCategoryAndUnknownOnesGiveNothing() {
        // Price points differ per category: item 1 is point 3 in cash and point 4 in coin, and
        // getIndexOfPricepoint maps each back to index 1.
        assertEquals(3, IAPLib.GetPricePoint(1));
        assertEquals(4, IAPLib.GetPricePoint(1, "coin"));
        assertEquals(1, IAPLib.getIndexOfPricepoint(3, "cash"));
        assertEquals(1, IAPLib.getIndexOfPricepoint(4, "coin"));
        // Unknown price points, categories or indices give -1, 0 or null rather than throwing.
        assertEquals(-1, IAPLib.getIndexOfPricepoint(9, "cash"));
        assertEquals(0, IAPLib.GetItemNumber("gold"));
        assertEquals(-1, IAPLib.GetPricePoint(0, "gold"));
        assertNull(IAPLib.GetItemName(9, "cash"));
        assertNull(IAPLib.GetPrice(0, "gold"));
    }
}
