/*
 * Draws five stars in a row, lets a tap set a rating of one to five and reports it to an optional
 * listener. It can also play a sweep in which a coloured rectangle slides across the filled stars.
 * Measuring, drawing and setRectColor all depend on the drawables, sizes and paint that
 * onFinishInflate fills in. In onDraw, the touching flag picks between two modes. Before any tap,
 * all stars are drawn filled and then partly covered by the rectangle from clipX rightward. After
 * a tap, only starNum stars are filled. In both modes the off-star outlines are drawn on top last.
 */
package app.commonutils.rate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import info.commonutils.R;

/**
 * Desc 五星评分的控件
 */
public class RateView extends View {


    /**
     * Null means taps still change the rating but nobody is told.
     */
    private OnRateChangedListener listener = null;


    public RateView(Context context, AttributeSet attrSet, int defStyledAttr) {
        super(context, attrSet, defStyledAttr);
    }

    public RateView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public RateView(Context context) {
        super(context);
    }

    /**
     * Star width and height come from the on-star drawable's intrinsic size; the padding is the
     * gap between two neighbouring stars.
     */
    int starWidth;
    int starPadding;
    int starHeight;

    Drawable starOn;
    Drawable starOff;
    Paint rectPaint;

    /**
     * Left edge of the covering rectangle in the untouched mode. At 0 the rectangle hides every
     * filled star.
     */
    int clipX = 0;
    /**
     * Stays 0 until the first tap, then always lies from 1 to 5.
     */
    private int starNum = 0;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        starOn = getResources().getDrawable(R.drawable.icon_star_on);
        starOff = getResources().getDrawable(R.drawable.icon_star_off);
        starWidth = starOn.getIntrinsicWidth();
        starHeight = starOn.getIntrinsicHeight();
        starPadding = (int) getResources().getDimension(R.dimen.rate_dg_star_padding);
        // Both drawables get the same bounds, so each off-star lands exactly on its on-star.
        starOff.setBounds(0, 0, starWidth, starHeight);
        starOn.setBounds(0, 0, starWidth, starHeight);
        rectPaint = new Paint();
        rectPaint.setColor(0xFF2C33A0);
    }

    public void setRectColor(int color) {
        rectPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored: five stars plus four gaps, e.g. 5*40 + 4*10 = 240 px
        // wide.
        setMeasuredDimension(starWidth * 5 + starPadding * 4, starHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!touching) {
            for (int i = 0; i < 5; i++) {
                canvas.save();
                canvas.translate((starWidth + starPadding) * i, 0);

                starOn.draw(canvas);
                canvas.restore();
            }

            // Paints over the filled stars from clipX to the right edge, so only the part left of
            // clipX shows filled.
            canvas.drawRect(clipX, 0, getWidth(), getHeight(), rectPaint);
        }

        if (touching) {
            for (int i = 0; i < starNum; i++) {
                canvas.save();
                canvas.translate((starWidth + starPadding) * i, 0);

                starOn.draw(canvas);
                canvas.restore();
            }
        }

        // Outlines go over every slot after the fills, in either mode.
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.translate((starWidth + starPadding) * i, 0);
            starOff.draw(canvas);
            canvas.restore();
        }
    }


    private ValueAnimator animator = null;

    public void playFillAnimation() {


        // A second call during a sweep is ignored rather than restarting it.
        if (animator != null && animator.isRunning()) {
            return;
        }

        // Runs 0 to 1 in 800 ms, then reverses once, so the sweep lasts 1600 ms and clipX ends
        // back at 0.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {


                float progress = (float) animation.getAnimatedValue();
                // E.g. a width of 240 at progress 0.5 gives clipX 120, leaving the left half of
                // the stars uncovered.
                clipX = (int) (progress * getWidth());
                postInvalidate();
            }
        });

        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(1);
        animator.start();
    }

    private boolean touching = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;


            // A tap stops the sweep so it no longer moves clipX. Clearing the field lets a later
            // playFillAnimation build a new animator.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
                animator = null;
            }

            // Each slot is one star plus one gap wide, the pitch onDraw places the stars at.
            // Example: with starWidth 40 and padding 10, a tap at x=95 gives 95/50 = 1, so starNum
            // is 2.
            int itemWidth = starWidth + starPadding;
            starNum = (int) (event.getX() / itemWidth) + 1;


            // A tap past the fifth slot, e.g. x=260 with a 50 px pitch giving 6, is clamped to 5.
            if (starNum > 5) {
                starNum = 5;
            }
            // Fires on every press, even when the rating does not change.
            if (listener != null) {

                listener.onRateChanged(starNum);
            }

            postInvalidate();
        }


        // Claiming every event keeps the gesture coming to this view, though only ACTION_DOWN
        // changes the rating.
        return true;
    }


    public void setOnRateChangedListener(OnRateChangedListener listener) {

        this.listener = listener;
    }

    public int getStarNum() {
        return starNum;
    }

    /**
     * Receives the new rating, from 1 to 5.
     */
    public interface OnRateChangedListener {

        void onRateChanged(int currentRate);
    }
}
