/*
 * A SafeToast with a custom layout that shows a message and an icon bouncing upward in a loop. The
 * constructor inflates the layout and sets the text, but only applyView installs it as the toast's
 * view. show posts the bounce to the main looper 200 ms later. The bounce repeats until the view
 * detaches, and the detach listener cancels it. The context is held weakly, and the bounce is
 * skipped once it has been collected.
 */
package app.commonutils.rate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import info.commonutils.R;
import info.commonutils.toast.SafeToast;
import info.commonutils.ScreenUtils;

/**
 * Desc 带动画的推荐Toast
 */
public class RecommendToast extends SafeToast {

    private final ImageView icon;
    private final TextView text;
    private final View view;
    /**
     * Weak, so the toast does not keep the context alive; playBounceAnimation checks it before
     * animating.
     */
    private final WeakReference<Context> contextRef;
    private ValueAnimator animator;
    /**
     * Eases the upward rise; the animator itself runs linearly.
     */
    Interpolator interpolator;

    public RecommendToast(Context context, String msg) {

        super(context);

        this.contextRef = new WeakReference<>(context);

        // Inflated without a parent; the view stays unused until applyView.
        view = LayoutInflater.from(context).inflate(R.layout.common_recommend_google_play_tip_toast_layout, null);
        icon = view.findViewById(R.id.custom_toast_image);
        text = view.findViewById(R.id.custom_toast_text);
        text.setText(msg);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The toast has hidden, so its bounce ends.
                if (animator != null) {
                    animator.cancel();
                }
            }
        });

        interpolator = new AccelerateDecelerateInterpolator();

    }

    /**
     * Installs the inflated layout as the toast's view; the constructor does not do this.
     */
    public void applyView() {
        super.setView(view);
    }

    @Override
    public void show() {
        super.show();


        // Posting to the main looper runs the bounce on the UI thread, whatever thread called
        // show.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playBounceAnimation();

            }
        }, 200);


    }

    private void playBounceAnimation() {


        if (contextRef.get() == null) return;
        text.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);

        // The two quarter terms cancel, so this is half the screen width in integer pixels, e.g.
        // 540 for a 1080 px screen.
        final int radius = ScreenUtils.getScreenWidth() / 2 + ScreenUtils.getScreenWidth() / 4 - ScreenUtils.getScreenWidth() / 4;

        // Replaces any running bounce, e.g. when show is called again.
        if (animator != null && animator.isRunning()) {

            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                //根据时间计算当前时刻图像的Alpha值、scale值
                float progress = (float) animation.getAnimatedValue();

                float scale = 1;
                float alpha = 1;

                // The first quarter of each cycle, 375 ms, fades in and shrinks from 1.5 to 1 with
                // no rise. E.g. 0.125 gives alpha 0.5 and scale 1.25. Zeroing progress keeps the
                // rise at 0.
                if (progress <= 0.25) {

                    alpha = progress * 4;
                    scale = 1.5f - 4 * progress * 0.5f;
                    progress = 0;
                } else if (progress >= 0.75) {

                    alpha = (1 - progress) * 4;
                }

                // Maps the remaining 0.25 to 1 onto 0 to 1. E.g. 0.625 gives 0.375, then 0.5 after
                // dividing by 0.75. The easing returns 0.5 there, so the rise is 270 px for a
                // radius of 540.
                float value = Math.max(progress - 0.25f, 0);

                int dis = (int) (interpolator.getInterpolation(value / 0.75f) * radius);

                icon.setAlpha(alpha);
                icon.setScaleX(scale);
                icon.setScaleY(scale);
                // Negative moves the icon upward.
                icon.setTranslationY(-dis);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setDuration(1500);
        // The animation repeats until the toast hides.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Linear timing keeps progress proportional to elapsed time; all shaping happens in the
        // update listener.
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }


}
