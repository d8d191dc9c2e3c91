/*
 * Shows a looping tutorial in which a gesture icon slides left within a bounding layout and
 * returns, then slides right and returns again. startAnimation waits for the dialog's first layout
 * to measure how far the icon may move each way, then starts a four-step translation chain. In
 * that chain each step's end callback starts the next, and all steps share the animation field and
 * the two distances. A tap on the skip text is handed to the listener given to setClickListener.
 */
package com.my.city.app.opinion.tutor;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.my.city.app.R;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.CustomTextView;

public class TutorView_2 extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds the translation step now attached to the gesture icon, and each set...Animation method
     * replaces it.
     */
    private TranslateAnimation animation;
    /**
     * Pixel distances set once in the layout callback, and 0 before it, so a step started earlier
     * would not move the icon.
     */
    private int leftCordinate, rightCordinate;
    private ImageView iv_gesture;
    /**
     * Only its left and right edges are read, to limit the icon's horizontal travel.
     */
    private LinearLayout ll_gestureBound;
    private CustomTextView tv_instruction, tv_skipButton;

    /**
     * May stay null, and skip taps are then ignored.
     */
    private TutorDialog.SetOnClickListener clickListener;

    public TutorView_2(TutorDialog tutorDialog) {
        super(tutorDialog.getContext());
        init(tutorDialog);
    }

    private void init(TutorDialog tutorDialog) {
        // Inflating with this view as root attaches the layout's views to it, which the lookups
        // below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_opinion_tut_2, this);

        iv_gesture = (ImageView) findViewById(R.id.iv_gesture);
        ll_gestureBound = (LinearLayout) findViewById(R.id.ll_gestureBound);
        tv_instruction = (CustomTextView) findViewById(R.id.tv_instruction_1);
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

    public void setClickListener(TutorDialog.SetOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        if (view == tv_skipButton) {
            // Passes 2 and 0 to the dialog's listener, where TutorView_1 passes 1 and 0.
            if (clickListener != null)
                clickListener.OnClick(2, 0);
        }
    }

    private void registerListener(Dialog dialog) {
        // Takes a plain Dialog, so the TutorDialog is passed in unchanged, and its window must
        // already exist.
        View view = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        // Bounds are read in a global-layout callback because they are 0 before the first layout
        // pass. The listener is removed after that pass, so the loop starts once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Horizontal distances the gesture icon travels inside its bounds
                leftCordinate = (int) (iv_gesture.getLeft() - ll_gestureBound.getLeft() + (Global.density * 30));
                // Subtracts the same scaled 30 from the right gap; with bound right 700 and icon
                // right 400 at density 2, this gives 700 - 400 - 60 = 240 px.
                rightCordinate = (int) (ll_gestureBound.getRight() - iv_gesture.getRight() - (Global.density * 30));

                setLeftUpAnimation();
            }
        });
    }

    /**
     * Step 1: after a 500 ms pause, moves the icon left by leftCordinate pixels.
     */
    public void setLeftUpAnimation() {
        // Type 0 is Animation.ABSOLUTE, so the values are pixels: X goes from 0 to -leftCordinate
        // while Y stays 0.
        this.animation = new TranslateAnimation(
                0, 0,
                0, -leftCordinate,
                0, 0,
                0, 0
        );
        // Holds the icon at its end offset until the next step, which starts from that same
        // offset, so nothing jumps.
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
                // The next step brings the icon back with no pause.
                setLeftDownAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iv_gesture.setAnimation(animation);
    }

    public void setLeftDownAnimation() {
        // X runs from -leftCordinate back to 0, undoing the first step.
        this.animation = new TranslateAnimation(
                0, -leftCordinate,
                0, 0,
                0, 0,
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
                // Then the rightward half begins.
                setRightDownAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iv_gesture.setAnimation(animation);
    }

    public void setRightDownAnimation() {

        // X goes from 0 to +rightCordinate after its own start offset.
        this.animation = new TranslateAnimation(
                0, 0,
                0, rightCordinate,
                0, 0,
                0, 0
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
                setRightUpAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iv_gesture.setAnimation(animation);
    }

    public void setRightUpAnimation() {
        // X returns from rightCordinate to 0, and its end restarts setLeftUpAnimation, so the four
        // steps repeat.
        this.animation = new TranslateAnimation(
                0, rightCordinate,
                0, 0,
                0, 0,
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
                setLeftUpAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iv_gesture.setAnimation(animation);
    }

    /**
     * Loads the scale_alpha resource and gives it a listener that, on end, calls
     * setLeftDownAnimation when the flag is true and setRightUpAnimation when it is false.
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
                    setLeftDownAnimation();
                else
                    setRightUpAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
