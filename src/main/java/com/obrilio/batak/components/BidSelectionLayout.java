/*
 * A panel that slides down over the game view with bid buttons, passes the chosen value to an
 * OnBidSelectedListener and slides back out. The type argument picks one of three layouts and,
 * with it, the set of bid buttons; each button's numeric tag is its value, and only tags above
 * maxBid stay clickable. show adds the panel to the BaseBatakGame parent and animates it in. Any
 * click reports the clicked tag and then calls dismiss, which removes the panel once its exit
 * animation ends.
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
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.eslibatak.EsliBatakLevelGame;

import java.util.ArrayList;

public class BidSelectionLayout extends LinearLayout implements View.OnClickListener{

    /**
     * Values for type; any value other than NORMAL_TYPE or GOMMELI_TYPE takes the KOZ_MACA_TYPE
     * branch in init.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int KOZ_MACA_TYPE = 1;
    public static final int GOMMELI_TYPE = 2;

    private Context context;
    private OnBidSelectedListener onBidSelectedListener;
    private BaseBatakGame parent;
    private LinearLayout tekliBidsLL;
    private LinearLayout gommeliBidsLL;
    /**
     * Bid buttons that are compared with maxBid; the pas and ciz buttons are never added, so they
     * are never disabled.
     */
    private ArrayList<Button> buttons = new ArrayList<>();
    /**
     * Highest bid already made; a button's tag must be strictly larger for it to stay enabled.
     */
    private int maxBid;
    private int type;

    private FrameLayout.LayoutParams layoutParams;

    public BidSelectionLayout(Context context, OnBidSelectedListener onBidSelectedListener, BaseBatakGame parent,int maxBid,int type) {
        super(context);
        this.context = context;
        this.onBidSelectedListener = onBidSelectedListener;
        this.parent = parent;
        this.maxBid = maxBid;
        this.type = type;

        init();
    }

    private void init(){
        // Normal layout: pas and ciz are always clickable, and the bid buttons collected below are
        // those with ids five to thirteen.
        if(type == NORMAL_TYPE){
            LayoutInflater.from(context).inflate(R.layout.bid_select_layout,this);
            findViewById(R.id.pasBtn).setOnClickListener(this);
            findViewById(R.id.cizBtn).setOnClickListener(this);

        } else if(type == GOMMELI_TYPE){
            // Gommeli layout skips five to seven and adds fourteen to sixteen below, giving bid
            // ids eight to sixteen.
            LayoutInflater.from(context).inflate(R.layout.gommeli_bid_select_layout,this);
            findViewById(R.id.pasBtn).setOnClickListener(this);
            findViewById(R.id.cizBtn).setOnClickListener(this);

        } else {
            // Koz maca layout gets no pas or ciz handlers and adds zero to four ahead of the
            // common buttons, giving ids zero to thirteen.
            LayoutInflater.from(context).inflate(R.layout.koz_maca_bid_select_layout,this);
            buttons.add((Button) findViewById(R.id.zeroBtn));
            buttons.add((Button)findViewById(R.id.oneBtn));
            buttons.add((Button)findViewById(R.id.twoBtn));
            buttons.add((Button)findViewById(R.id.threeBtn));
            buttons.add((Button)findViewById(R.id.fourBtn));
        }

        if(type != GOMMELI_TYPE) {
            buttons.add((Button) findViewById(R.id.fiveBtn));
            buttons.add((Button) findViewById(R.id.sixBtn));
            buttons.add((Button) findViewById(R.id.sevenBtn));
        }
        buttons.add((Button)findViewById(R.id.eightBtn));
        buttons.add((Button)findViewById(R.id.nineBtn));
        buttons.add((Button)findViewById(R.id.tenBtn));
        buttons.add((Button)findViewById(R.id.elevenBtn));
        buttons.add((Button)findViewById(R.id.twelveBtn));
        buttons.add((Button)findViewById(R.id.thirteenBtn));

        if(type == GOMMELI_TYPE){
            buttons.add((Button)findViewById(R.id.fourteenBtn));
            buttons.add((Button)findViewById(R.id.fifteenBtn));
            buttons.add((Button)findViewById(R.id.sixteenBtn));
        }

        intializeButtons();

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        // Margin in pixels is dp times density: at density 2.0 the esli games get 50 dp = 100 px
        // and every other game 100 dp = 200 px.
        if(parent instanceof EsliBatakGame || parent instanceof EsliBatakLevelGame){
            layoutParams.bottomMargin = (int) (50 * BatakApplication.getMetrics(context).density);

        } else {
            layoutParams.bottomMargin = (int) (100 * BatakApplication.getMetrics(context).density);
        }
    }

    /**
     * A button stays clickable only when its tag parses to a number greater than maxBid. Example:
     * maxBid 7 in the normal layout disables five, six and seven and wires eight to thirteen.
     * Disabled buttons never receive this listener, and a missing or non-integer tag throws here.
     */
    private void intializeButtons(){
        for(int i = 0; i < buttons.size(); i++){
            if(maxBid < Integer.parseInt(buttons.get(i).getTag().toString())){
                buttons.get(i).setOnClickListener(this);
            } else {
                buttons.get(i).setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(onBidSelectedListener != null) {
            onBidSelectedListener.onSelected(Integer.parseInt(v.getTag().toString()));
        }

        dismiss();
    }

    public void show(){
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
        parent.addView(this,layoutParams);

        // Starts one parent height above its resting place and slides to 0 over 500 ms; if the
        // parent has not been laid out, getHeight is 0 and there is no slide.
        setTranslationY(-parent.getHeight());
        animate()
                .translationY(0)
                .setDuration(500);
    }

    public void dismiss(){
        // Slides back up by the parent's height; only the end callback acts, removing the panel
        // and dropping the hardware layer set in show.
        animate()
                .translationY(-parent.getHeight())
                .setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(BidSelectionLayout.this);
                setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Receives the tag value of the clicked button.
     */
    public interface OnBidSelectedListener{
        void onSelected(int bidValue);
    }
}
