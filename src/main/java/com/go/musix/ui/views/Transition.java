package com.go.musix.ui.views;

import android.graphics.RectF;

/**
 * A move of the visible part of a picture from one rectangle to another over a duration.
 */
public class Transition {

    private final RectF mSrcRect;
    private final RectF mDstRect;
    private final long mDuration;
    private final RectF mCurrentRect = new RectF();

    public Transition(RectF srcRect, RectF dstRect, long duration) {
        mSrcRect = srcRect;
        mDstRect = dstRect;
        mDuration = duration;
    }

    /**
     * The rectangle reached after elapsedTime ms, moving at an even pace; it stays at the
     * destination once the duration has passed.
     */
    public RectF getInterpolatedRect(long elapsedTime) {
        float fraction = Math.min((float) elapsedTime / mDuration, 1);
        mCurrentRect.set(
                mSrcRect.left + fraction * (mDstRect.left - mSrcRect.left),
                mSrcRect.top + fraction * (mDstRect.top - mSrcRect.top),
                mSrcRect.right + fraction * (mDstRect.right - mSrcRect.right),
                mSrcRect.bottom + fraction * (mDstRect.bottom - mSrcRect.bottom));
        return mCurrentRect;
    }

    public RectF getDestinyRect() {
        return mDstRect;
    }

    public long getDuration() {
        return mDuration;
    }
}
