/*
 * Merges a list of data items with native ad objects into one mixed list that a list adapter reads
 * by position. There are two layouts: generateOutput places ads at a fixed interval after a start
 * offset, optionally jittered, while generateOutputWithGaps places each ad a random gap beyond the
 * previous ad's position. The Builder sets fields directly and build runs the gap layout; later
 * setData or insertAds calls rebuild the output. getItemCount, getItemViewType and getItem read
 * the shared output list, reporting ads as TYPE_OFFER and everything else as TYPE_DATA.
 */
package bravenex.com.adadapter;

import android.util.Log;

import com.startapp.android.publish.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdController {
    private static final String TAG = "AdController";
    public static final int TYPE_OFFER = 901;
    public static final int TYPE_DATA = 902;
    /**
     * Distance in positions between ads in the fixed-interval layout, and also the width of the
     * window a jittered ad is drawn from.
     */
    private int interval = 5;
    private int startOffset = 0;
    private boolean randomEnabled = true;
    private boolean showWhenEmpty = true;
    private boolean showAds = true;
    /**
     * minGap and maxGap bound the random step, from minGap inclusive to maxGap exclusive, which is
     * added to oldGap; oldGap holds the last chosen position so each ad lands after the previous
     * one.
     */
    private int minGap = 0;
    private int maxGap = 1;
    private int oldGap = 0;
    private boolean DEBUG = false;


    private List<?> input;
    private ArrayList<NativeAdDetails> ads = new ArrayList<>();

    /**
     * Both layout methods rebuild this list in place, and the item accessors read only this list.
     */
    private ArrayList<Object> output = new ArrayList<>();


    /**
     * This uses the fixed-interval layout, while insertAds and build use the gap-based one in
     * generateOutputWithGaps.
     */
    public void setData(List<?> data) {
        input = data;
        generateOutput();
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    /**
     * The order of checks matters: showAds false or no ads copies the data unchanged, empty data
     * shows only the first ad when showWhenEmpty is set, and data no longer than one sampled gap
     * gets the first ad appended at the end.
     */
    public void generateOutputWithGaps() {
        // Each run places its ads from the start of the list again.
        oldGap = 0;
        if (input == null) {
            input = new ArrayList<>();
        }
        if (output != null) {
            output.clear();
        }
        if (!showAds) {
            output.addAll(input);
        }
        else if (ads.size() == 0) {// if there are no ads
            output.addAll(input);
        } else if (input.size() == 0) { // When we want to show an empty ads
            if (showWhenEmpty) {
                NativeAdDetails ad = ads.get(0);
                output.add(ad);
            }
        } else if (input.size() <= getRandomPosition(false)) { // when total data <= offset

            output.addAll(input);
            output.add(ads.get(0));
        } else {
            output.addAll(input);


            // Positions are cumulative: with minGap 2 and maxGap 4 the first ad goes at 2 or 3,
            // say 3, and the next at 5 or 6. Each insertion shifts later items, and an ad whose
            // position is at or past the current size is dropped rather than appended.
            for (int i = 0; i < ads.size(); i++) {
                int newPos = getRandomPosition(true);
                if (newPos < output.size()) {
                    output.add(newPos, ads.get(i));
                }
            }
        }
    }

    /**
     * Draws from minGap + oldGap up to but not including maxGap + oldGap using Random.nextInt, so
     * maxGap must exceed minGap or nextInt throws.
     */
    private int getRandomPosition(boolean setOldGap) {
        Random r = new Random();
        int low = minGap + oldGap;
        int high = maxGap + oldGap;
        int result = r.nextInt(high - low) + low;
        if (setOldGap) {
            oldGap = result;
        }
        if (DEBUG) {
            Log.e(TAG, "getRandomPosition: oldGap: " + oldGap);
            Log.e(TAG, "getRandomPosition: result: " + result);
        }
        return result;
    }

    public void generateOutput() {
        if (input == null) {
            input = new ArrayList<>();
        }
        if (output != null) {
            output.clear();
        }
        if (ads.size() == 0) {// if there are no ads
            output.addAll(input);
        } else if (input.size() == 0) { // When we want to show an empty ads
            if (showWhenEmpty) {
                NativeAdDetails ad = ads.get(0);
                output.add(ad);
            }
        } else if (input.size() <= startOffset) { // when total data <= offset

            output.addAll(input);
            output.add(ads.get(0));
        } else {
            output.addAll(input);
            int adIndex = 0;
            // The first ad always sits at startOffset; counter then marks the end of each
            // following interval.
            output.add(startOffset, ads.get(adIndex));
            int counter = startOffset + interval;

            // With startOffset 0, interval 5 and 12 items, the first ad makes 13 entries, counter
            // 5 places a second ad, counter 10 places a third at size 14, and counter 15 stops the
            // loop at size 15. Ads cycle back to index 0 when they run out.
            while (counter < output.size()) {
                adIndex++;
                if (adIndex == ads.size()) {
                    adIndex = 0;
                }
                if (randomEnabled) {
                    Random r = new Random();
                    int l = counter - interval;
                    int h = counter;
                    // With jitter the ad goes anywhere from counter - interval to counter - 1, for
                    // example 5 to 9 when counter is 10.
                    int result = r.nextInt(h - l) + l;
                    output.add(result, ads.get(adIndex));
                } else {
                    output.add(counter, ads.get(adIndex));
                }
                counter += interval;
            }
        }
    }

    /**
     * Replaces the ad list and rebuilds with the gap layout, keeping the current data.
     */
    public void insertAds(ArrayList<NativeAdDetails> ads) {
        this.ads = ads;
        generateOutputWithGaps();
    }

    public int getItemCount() {
        return output == null ? 0 : output.size();
    }

    public int getItemViewType(int position) {
        return output.get(position) instanceof NativeAdDetails ? TYPE_OFFER : TYPE_DATA;
    }

    public Object getItem(int position) {
        return output != null && position < output.size() ? output.get(position) : null;
    }

    /**
     * Sets fields on one controller directly without rebuilding; build produces the output once
     * with the gap layout and returns that same controller, so reusing a Builder hands back the
     * same object.
     */
    public static class Builder {

        AdController controller = new AdController();

        public Builder showAds(boolean showAds) {
            controller.showAds = showAds;
            return this;
        }

        public Builder setData(List<?> data) {
            // A null list becomes empty here, as generateOutputWithGaps would also do.
            controller.input = data == null ? new ArrayList<>() : data;
            return this;
        }

        public Builder setMinGap(int minGap) {
            controller.minGap = minGap;
            return this;
        }

        public Builder setMaxGap(int maxGap) {
            controller.maxGap = maxGap;
            return this;
        }

        public Builder setInterval(int interval) {
            controller.interval = interval;
            return this;
        }

        public Builder setStartOffset(int startOffset) {
            controller.startOffset = startOffset;
            return this;
        }

        public Builder setRandomEnabled(boolean isRandomEnabled) {
            controller.randomEnabled = isRandomEnabled;
            return this;
        }

        public Builder setShowWhenEmpty(boolean showWhenEmpty) {
            controller.showWhenEmpty = showWhenEmpty;
            return this;
        }

        public AdController build() {
            controller.generateOutputWithGaps();
            return controller;
        }
    }
}
