/*
 * Builds a non-cancelable dialog that shows the images of the first four cards in a list and
 * notifies a listener when the player taps continue. The dialog is returned unshown, so the caller
 * must call show().
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.model.IskambilModel;

import java.util.ArrayList;

public class ReverseCardDialog {


    public static Dialog build(final Context context, ArrayList<IskambilModel> cardList, final OnReverseCardDialogListener doneListener) {
        final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.reverse_card_dialog);

        View mainLayout = dialog.findViewById(R.id.customDialogMain);
        // Width is fixed at 280 dp, e.g. 840 px at density 3.0, and height wraps the content.
        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams((int) (280*BatakApplication.getMetrics(context).density), FrameLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(mainLayoutParams);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ImageView firstCardImg = (ImageView) dialog.findViewById(R.id.firstCardImg);
        ImageView secondCardImg = (ImageView) dialog.findViewById(R.id.secondCardImg);
        ImageView thirdCardImg = (ImageView) dialog.findViewById(R.id.thirdCardImg);
        ImageView fourthCardImg = (ImageView) dialog.findViewById(R.id.fourthCardImg);

        // A list with fewer than four cards, or a null list, throws here and the exception is
        // caught. Images set before the failure stay, and the rest keep the layout's defaults.
        try {
            firstCardImg.setImageResource(cardList.get(0).image);
            secondCardImg.setImageResource(cardList.get(1).image);
            thirdCardImg.setImageResource(cardList.get(2).image);
            fourthCardImg.setImageResource(cardList.get(3).image);
        }catch (Exception e) {
            e.printStackTrace();
        }

        Button continueBtn = (Button) dialog.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and a null listener just closes the dialog.
                // Because back presses and outside touches are disabled, this button is the only
                // way out.
                if(doneListener != null) doneListener.done();
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public interface OnReverseCardDialogListener {
        public void done();
    }
}
