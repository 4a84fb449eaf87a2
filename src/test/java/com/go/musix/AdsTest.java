/*
 * Checks where AdController places ads, through its merged item list, and how NativeAdsManager
 * hands ads to askers that are waiting. The tests run under Robolectric so the manager gets an
 * Application. Every placement test builds the controller with the same settings, inserts one
 * batch of ads and reads the merged list back item by item.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.startapp.android.publish.nativead.NativeAdDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bravenex.com.adadapter.AdController;
import bravenex.com.adadapter.NativeAdsManager;

/**
 * Where AdController places ads among the data, and how NativeAdsManager hands ads to the grids.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Distinct ad objects, so a test can find each one's position with indexOf or assertSame.
     */
    private static ArrayList<NativeAdDetails> ads(int count) {
        ArrayList<NativeAdDetails> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) ads.add(new NativeAdDetails("Ad " + i, "http://ads.example/" + i, "Games"));
        return ads;
    }

    private static List<Object> data(int count) {
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < count; i++) data.add("item " + i);
        return data;
    }

    /**
     * Built as the grids build it, then given the ads.
     */
    private static AdController place(List<Object> data, boolean showAds, boolean showWhenEmpty,
                                      ArrayList<NativeAdDetails> ads) {
        // severalAdsGoOneRandomGapAfterAnother asserts gaps from 3 up to, but not including, 8.
        AdController controller = new AdController.Builder().setData(data).setInterval(9).setStartOffset(2)
                .setMinGap(3).setMaxGap(8).showAds(showAds).setRandomEnabled(true)
                .setShowWhenEmpty(showWhenEmpty).build();
        controller.insertAds(ads);
        return controller;
    }

    /**
     * Flattens data rows and ads alike, so whole lists can be compared with assertEquals.
     */
    private static List<Object> items(AdController controller) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < controller.getItemCount(); i++) items.add(controller.getItem(i));
        return items;
    }

    @Test
    public void withoutAdsOrWithAdsOffOnlyTheDataShows() {
        assertEquals(data(5), items(place(data(5), true, true, ads(0))));
        assertEquals(data(5), items(place(data(5), false, true, ads(3))));
        // With ads off, position 0 is reported as a data row.
        assertEquals(AdController.TYPE_DATA, place(data(5), false, true, ads(3)).getItemViewType(0));
    }

    @Test
    public void emptyDataShowsOneAdOnlyWhenAskedTo() {
        ArrayList<NativeAdDetails> ads = ads(2);
        // With no data and showWhenEmpty, the list is exactly the first ad; without showWhenEmpty
        // it is empty.
        assertEquals(Arrays.asList((Object) ads.get(0)), items(place(data(0), true, true, ads)));
        assertEquals(Collections.emptyList(), items(place(data(0), true, false, ads)));
    }

    @Test
    public void dataShorterThanTheGapGetsOneAdAtTheEnd() {
        ArrayList<NativeAdDetails> ads = ads(3);
        AdController controller = place(data(2), true, false, ads);
        assertEquals(3, controller.getItemCount());
        // Two data rows are fewer than the minimum gap of 3, so a single ad goes after them at
        // index 2 and the other two ads are not placed.
        assertSame(ads.get(0), controller.getItem(2));
        assertEquals(AdController.TYPE_OFFER, controller.getItemViewType(2));
    }

    @Test
    public void severalAdsGoOneRandomGapAfterAnother() {
        // Twenty runs exercise the random gaps. Each ad's index minus the previous one, starting
        // from 0, must be 3 to 7, and 40 items plus 3 ads must give 43.
        for (int run = 0; run < 20; run++) {
            ArrayList<NativeAdDetails> ads = ads(3);
            AdController controller = place(data(40), true, false, ads);
            // a second batch of ads is placed from the start again
            for (int batch = 0; batch < 2; batch++) {
                // Re-inserting the same ads keeps the count at 43, so a second batch replaces the
                // first instead of adding to it.
                if (batch > 0) controller.insertAds(ads);
                List<Object> items = items(controller);
                assertEquals(43, items.size());
                int last = 0;
                for (NativeAdDetails ad : ads) {
                    int at = items.indexOf(ad);
                    assertTrue("gap " + (at - last), at - last >= 3 && at - last < 8);
                    last = at;
                }
            }
        }
    }

    @Test
    public void askersWaitForALoadAndAreServedOnce() {
        NativeAdsManager manager = NativeAdsManager.getInstance(RuntimeEnvironment.getApplication());
        final int[] served = new int[2];
        manager.askForAds(ads -> served[0]++);
        manager.askForAds(ads -> served[1]++);
        assertEquals("the stand-in serves no ads", 0, served[0] + served[1]);
        // Each asker is served exactly once, although two loads arrive, and no asker is served
        // before the first load.
        manager.onReceiveAd(null);
        manager.onReceiveAd(null);
        assertEquals(1, served[0]);
        assertEquals(1, served[1]);
    }
}
