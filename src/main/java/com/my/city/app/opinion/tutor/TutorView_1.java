/*
 * Shows a looping tutorial in which a gesture icon slides up toward an up-rating icon, pulses it
 * and slides back, then slides down toward a down-rating icon, pulses it and returns.
 * startAnimation waits for the dialog's first layout to measure the two travel distances and then
 * starts the chain. Each step's end callback starts the next, so the four translation steps and
 * the scale_alpha pulse form an endless cycle that shares the animation field and the two
 * distances. A tap on the skip text is handed to the listener given to setClickListener.
 */
package com.my.city.app.opinion.tutor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.city.app.R;
import com.my.city.app.utils.CustomTextView;

/**
 * Extends RelativeLayout so the inflated layout becomes its children, which the findViewById
 * lookups in init then search.
 */
public class TutorView_1 extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds the translation step now attached to the gesture icon, and each set...Animation method
     * replaces it; the scale pulse is kept in a local instead.
     */
    private TranslateAnimation animation;
    /**
     * Pixel distances set once in the layout callback, and 0 before it, so a step started earlier
     * would not move the icon.
     */
    private int topCordinate, bottomCordinate;
    private ImageView iv_upRating, iv_downRating, iv_gesture;
    private CustomTextView tv_skipButton;

    /**
     * May stay null, and skip taps are then ignored.
     */
    private TutorDialog.SetOnClickListener clickListener;

    public TutorView_1(TutorDialog tutorDialog) {
        super(tutorDialog.getContext());
        init(tutorDialog);
    }

    private void init(TutorDialog tutorDialog) {
        // Inflating with this view as root attaches the layout's views to it, which the lookups
        // below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_opinion_tut_1, this);

        iv_upRating = (ImageView) findViewById(R.id.img_upRating);
        iv_downRating = (ImageView) findViewById(R.id.img_downRating);
        iv_gesture = (ImageView) findViewById(R.id.img_gesture);

        tv_skipButton = (CustomTextView) findViewById(R.id.tv_skipButton);
        tv_skipButton.setOnClickListener(this);
    }

    /**
     * Overloads View.startAnimation(Animation) rather than overriding it, and nothing moves until
     * the dialog's content has been laid out.
     */
    public void startAnimation(TutorDialog tutorDialog) {
        registerListener(tutorDialog);
    }

    private void registerListener(TutorDialog tutorDialog) {
        // Observes the dialog's content view, so getWindow() must already return the dialog's
        // window.
        View view = tutorDialog.getWindow().getDecorView().findViewById(android.R.id.content);
        // Positions are read in a global-layout callback because getTop and getHeight are 0 until
        // the first layout pass. The listener is removed after that pass, so the loop starts once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Distances the gesture icon travels to reach the up and down rating icons
                topCordinate = iv_gesture.getTop() - (iv_upRating.getTop() + iv_upRating.getHeight());
                // Likewise, a down icon top of 700 with a gesture top of 400 and height 100 gives
                // 700 - 500 = 200 px of downward travel.
                bottomCordinate = iv_downRating.getTop() - (iv_gesture.getTop() + iv_gesture.getHeight());
                setUpperUpAnimation();
            }
        });
    }

    public void setClickListener(TutorDialog.SetOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        // Only the skip text registers this listener, and the check keeps any other view from
        // reaching the callback.
        if (view == tv_skipButton) {
            // Passes 1 and 0 to the dialog's listener.
            if (clickListener != null)
                clickListener.OnClick(1, 0);
        }
    }

    public void setUpperUpAnimation() {
        // Type 0 is Animation.ABSOLUTE, so the values are pixels: X stays 0 while Y goes from 0 to
        // -topCordinate, lifting the icon toward the up icon.
        this.animation = new TranslateAnimation(
                0, 0,
                0, 0,
                0, 0,
                0, -topCordinate
        );
        // Keeps the icon at its end offset until the next step replaces this animation. That step
        // starts from the same offset, so nothing jumps.
        // The 500 ms pause before the move is the animation's own, so the thread goes on.
        this.animation.setStartOffset(500);
        this.animation.setFillAfter(true);
        this.animation.setInterpolator(new DecelerateInterpolator());
        this.animation.setDuration(900);
        this.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Pulses the up icon next, and the chain resumes when that pulse ends.
                scaleView(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iv_gesture.setAnimation(animation);
    }

    public void setUpperDownAnimation() {
        // Reverses the lift, with Y running from -topCordinate back to 0 and no start offset, so
        // the icon returns as soon as the pulse ends.
        this.animation = new TranslateAnimation(
                0, 0,
                0, 0,
                0, -topCordinate,
                0, 0
        );
        this.animation.setFillAfter(true);
        this.animation.setInterpolator(new DecelerateInterpolator());
        this.animation.setDuration(900);
        this.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Goes straight on to the downward half of the cycle.
                setLowerDownAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iv_gesture.setAnimation(animation);
    }

    public void setLowerDownAnimation() {

        // Moves Y from 0 to +bottomCordinate, toward the down icon.
        this.animation = new TranslateAnimation(
                0, 0,
                0, 0,
                0, 0,
                0, bottomCordinate
        );
        // The 500 ms pause before the move is the animation's own, so the thread goes on.
        this.animation.setStartOffset(500);
        this.animation.setFillAfter(true);
        this.animation.setInterpolator(new DecelerateInterpolator());
        this.animation.setDuration(900);
        this.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Pulses the down icon, and the end of that pulse leads to setLowerUpAnimation.
                scaleView(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iv_gesture.setAnimation(animation);
    }

    public void setLowerUpAnimation() {
        // Returns Y from bottomCordinate to 0, and its end starts setUpperUpAnimation again, which
        // closes the loop.
        this.animation = new TranslateAnimation(
                0, 0,
                0, 0,
                0, bottomCordinate,
                0, 0
        );
        this.animation.setFillAfter(true);
        this.animation.setInterpolator(new DecelerateInterpolator());
        this.animation.setDuration(900);
        this.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setUpperUpAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iv_gesture.setAnimation(animation);
    }

    /**
     * Pulses one rating icon with the scale_alpha resource and, when that ends, starts the return
     * move for the same side: true means the up icon and setUpperDownAnimation, false the down
     * icon and setLowerUpAnimation.
     */
    public void scaleView(final boolean isUpperview) {
        // A new instance is loaded on each call, so each listener keeps its own captured flag.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alpha);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isUpperview)
                    setUpperDownAnimation();
                else
                    setLowerUpAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (isUpperview)
            iv_upRating.startAnimation(anim);
        else
            iv_downRating.startAnimation(anim);
    }
}
