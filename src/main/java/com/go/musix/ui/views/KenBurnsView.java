/*
 * Animates an ImageView by rewriting its image matrix about every 16 ms. Each onDraw measures the
 * view and the picture, advances the current Transition or asks the generator for a new one once
 * it is over, maps the interpolated rectangle onto the whole view and schedules the next frame. A
 * frame is drawn only with a picture and a laid-out view. After pause no further frame is
 * scheduled, so the picture keeps its last matrix.
 */
package com.go.musix.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * An ImageView that keeps panning and zooming its picture, one Transition after another, until
 * pause() stops it.
 */
public class KenBurnsView extends ImageView {

    /**
     * Integer division: 1000 / 60 gives 16 ms, about 60 frames a second.
     */
    private static final long FRAME_DELAY = 1000 / 60;

    private final Matrix mMatrix = new Matrix();
    private final RectF mViewportRect = new RectF();
    private final RectF mDrawableRect = new RectF();
    private TransitionGenerator mTransGen = new RandomTransitionGenerator();
    private Transition mCurrentTrans;
    private long mElapsedTime;
    private long mLastFrameTime;
    private boolean mPaused;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public void pause() {
        mPaused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (!mPaused && d != null && getWidth() > 0 && getHeight() > 0) {
            long now = System.currentTimeMillis();
            mViewportRect.set(0, 0, getWidth(), getHeight());
            mDrawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // A new transition starts on the first frame and once the elapsed time passes the
            // duration; the time since the last frame is then dropped and the new move starts at
            // zero.
            if (mCurrentTrans == null || mElapsedTime > mCurrentTrans.getDuration()) {
                mCurrentTrans = mTransGen.generateNextTransition(mDrawableRect, mViewportRect);
                mElapsedTime = 0;
            } else {
                mElapsedTime += now - mLastFrameTime;
            }
            mLastFrameTime = now;
            // FILL stretches the rectangle to the view. Both ends of a move have the view's shape,
            // and so does every rectangle between them, so the picture is not distorted.
            mMatrix.setRectToRect(mCurrentTrans.getInterpolatedRect(mElapsedTime), mViewportRect,
                    Matrix.ScaleToFit.FILL);
            setImageMatrix(mMatrix);
            postInvalidateDelayed(FRAME_DELAY);
        }
        super.onDraw(canvas);
    }

    /**
     * Moves between random crops of the picture that have the view's shape, each the end of the
     * last.
     */
    private static class RandomTransitionGenerator implements TransitionGenerator {

        private static final long DURATION = 10000;
        private final Random mRandom = new Random();
        private RectF mLastRect;

        @Override
        public Transition generateNextTransition(RectF drawableBounds, RectF viewport) {
            // Only the first transition starts from a fresh crop; each later one starts where the
            // previous one ended, so the motion never jumps.
            RectF src = mLastRect != null ? mLastRect : randomCrop(drawableBounds, viewport);
            mLastRect = randomCrop(drawableBounds, viewport);
            return new Transition(src, mLastRect, DURATION);
        }

        private RectF randomCrop(RectF drawable, RectF viewport) {
            float ratio = viewport.width() / viewport.height();
            float width = drawable.width();
            float height = width / ratio;
            if (height > drawable.height()) {
                height = drawable.height();
                width = height * ratio;
            }
            // Scale lies in [0.75, 1). With a 400x200 view and a 1000x800 picture, the full crop
            // is 1000x500; a scale of 0.8 gives 800x400, with left in [0, 200) and top in [0,
            // 400).
            float scale = 0.75f + 0.25f * mRandom.nextFloat();
            width *= scale;
            height *= scale;
            float left = mRandom.nextFloat() * (drawable.width() - width);
            float top = mRandom.nextFloat() * (drawable.height() - height);
            return new RectF(left, top, left + width, top + height);
        }
    }
}
