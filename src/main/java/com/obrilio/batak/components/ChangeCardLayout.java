/*
 * A single change-card button that fades in over the game view at the center, left or right, and
 * reports each press to an OnChangeCardListener. init turns mode into FrameLayout parameters, show
 * adds the view to the BaseBatakGame parent and fades it in, and dismiss fades it out and removes
 * it. A click does not dismiss, so the caller decides when to call dismiss.
 */
package com.obrilio.batak.components;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;

public class ChangeCardLayout extends LinearLayout implements View.OnClickListener{
    /**
     * Values for mode; any other value keeps the centered defaults in init.
     */
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private Context context;
    private OnChangeCardListener onChangeCardListener;
    private BaseBatakGame parent;
    private Button changeCardBtn;
    private FrameLayout.LayoutParams layoutParams;
    private int mode;

    public ChangeCardLayout(Context context, OnChangeCardListener onChangeCardListener, BaseBatakGame parent,int mode) {
        super(context);

        this.context = context;
        this.onChangeCardListener = onChangeCardListener;
        this.parent = parent;
        this.mode = mode;

        init();
    }

    private void init(){
        LayoutInflater.from(context).inflate(R.layout.change_card_layout,this);
        changeCardBtn = (Button)findViewById(R.id.changeCardBtn);
        changeCardBtn.setOnClickListener(this);

        int gravity = Gravity.CENTER;
        int leftMargin = 0;
        int rightMargin = 0;

        // Side modes add a 60 dp margin from that edge, e.g. 120 px at density 2.0; center uses no
        // margin.
        if(mode == LEFT){
            gravity = Gravity.LEFT;
            leftMargin = (int) (60 * BatakApplication.getMetrics(context).density);

        } else if(mode == RIGHT){
            gravity = Gravity.RIGHT;
            rightMargin = (int) (60 * BatakApplication.getMetrics(context).density);
        }

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Always vertically centered; mode only chooses the horizontal side.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | gravity;
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
    }

    @Override
    public void onClick(View v) {
        if(onChangeCardListener != null) {
            onChangeCardListener.onChanged();
        }
    }


    public void show(){
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
        parent.addView(this,layoutParams);

        // Alpha starts at 0 and animates to 1; both animate() calls configure the same
        // ViewPropertyAnimator, so the 500 ms duration applies to this fade.
        setAlpha(0);
        animate().alpha(1);
        animate().setDuration(500);
    }

    public void dismiss(){
        // The end callback releases the hardware layer set in show and then removes the view from
        // parent.
        animate().alpha(0)
                .setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setLayerType(View.LAYER_TYPE_NONE,null);
                parent.removeView(ChangeCardLayout.this);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public interface OnChangeCardListener{
        void onChanged();
    }
}
