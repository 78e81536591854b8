/*
 * Builds a dialog in which the player picks one of eleven avatars, each shown as an oval-cropped
 * image paired with a radio button. The radio buttons are kept mutually exclusive by hand:
 * checking one unchecks the other ten and at once writes its position, 0 to 10, through
 * ProfileInfoSharedPreferences.setAvatarIndex, so the choice is saved before the dialog closes.
 * Tapping an image checks its radio button and so runs the same path. The saved index is checked
 * before any listener is attached, and the continue button closes the dialog and then notifies the
 * caller's OnSelectListener.
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.utils.OvalTransform;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Holds only the static factory and keeps no fields, so each call to build creates fresh views,
 * listeners and list state that belong to the returned dialog alone.
 */
public class AvatarSelectDialog {

    /**
     * Fired from the continue button. It carries no value, so a receiver that needs the chosen
     * avatar reads it back with ProfileInfoSharedPreferences.getAvatarIndex, which by then already
     * holds the latest selection.
     */
    public interface OnSelectListener{
        void onSelected();
    }

    /**
     * Returns the dialog without showing it; the caller must call show(). The context is cast to
     * BaseActivity inside the continue handler, so passing any other kind of context makes that
     * tap throw ClassCastException. A null listener is allowed and only skips the callback.
     */
    public static Dialog build(final Context context,final OnSelectListener listener){
        final Dialog dialog = new Dialog(context,R.style.customDialogTheme);
        dialog.setContentView(R.layout.avatar_select_dialog);
        // With cancelable off and outside touches ignored, neither the back key nor a tap beside
        // the dialog closes it, so the continue button is the only way out that this code
        // provides.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        // Images are looked up in the same first-to-eleventh order as the radio buttons below. The
        // n-th image, the n-th radio button and entry n-1 of BaseActivity.avatarIds all describe
        // the same avatar, and that pairing is what keeps the picture and the stored index in
        // step.
        ImageView firstAvatar = dialog.findViewById(R.id.firstAvatarImg);
        ImageView secondAvatar = dialog.findViewById(R.id.secondAvatarImg);
        ImageView thirdAvatar = dialog.findViewById(R.id.thirdAvatarImg);
        ImageView fourthAvatar = dialog.findViewById(R.id.fourthAvatarImg);
        ImageView fifthAvatar = dialog.findViewById(R.id.fifthAvatarImg);
        ImageView sixthAvatar = dialog.findViewById(R.id.sixthAvatarImg);
        ImageView seventhAvatar = dialog.findViewById(R.id.seventhAvatarImg);
        ImageView eigthAvatar = dialog.findViewById(R.id.eighthAvatarImg);
        ImageView ninethAvatar = dialog.findViewById(R.id.ninethAvatarImg);
        ImageView tenthAvatar = dialog.findViewById(R.id.tenthAvatarImg);
        ImageView eleventhAvatar = dialog.findViewById(R.id.eleventhAvatarImg);

        // Declared final so the anonymous listeners further down can reach every radio button and
        // uncheck it.
        final RadioButton firstAvatatrRB = dialog.findViewById(R.id.firstAvatarRB);
        final RadioButton secondAvatatrRB = dialog.findViewById(R.id.secondAvatarRB);
        final RadioButton thirdAvatatrRB = dialog.findViewById(R.id.thirdAvatarRB);
        final RadioButton fourthAvatatrRB = dialog.findViewById(R.id.fourthAvatarRB);
        final RadioButton fifthAvatatrRB = dialog.findViewById(R.id.fifthAvatarRB);
        final RadioButton sixthAvatatrRB = dialog.findViewById(R.id.sixthAvatarRB);
        final RadioButton seventhAvatatrRB = dialog.findViewById(R.id.seventhAvatarRB);
        final RadioButton eighthAvatatrRB = dialog.findViewById(R.id.eighthAvatarRB);
        final RadioButton nineAvatatrRB = dialog.findViewById(R.id.ninethAvatarRB);
        final RadioButton tenthAvatatrRB = dialog.findViewById(R.id.tenthAvatarRB);
        final RadioButton elevanthAvatatrRB = dialog.findViewById(R.id.eleventhAvatarRB);

        // Each load sits in its own try block so that a failure for one avatar, including an index
        // past the end of avatarIds, is only logged and the remaining ten images still load.
        // Picasso applies OvalTransform and fills the view asynchronously, so the image may appear
        // after the dialog is shown.
        try {
            Picasso.get().load(BaseActivity.avatarIds[0]).transform(new OvalTransform()).into(firstAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The array index is always one less than the ordinal in the view name, so the second
            // image uses avatarIds[1]; keep that offset if avatars are added or reordered.
            Picasso.get().load(BaseActivity.avatarIds[1]).transform(new OvalTransform()).into(secondAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[2]).transform(new OvalTransform()).into(thirdAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[3]).transform(new OvalTransform()).into(fourthAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[4]).transform(new OvalTransform()).into(fifthAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[5]).transform(new OvalTransform()).into(sixthAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[6]).transform(new OvalTransform()).into(seventhAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[7]).transform(new OvalTransform()).into(eigthAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[8]).transform(new OvalTransform()).into(ninethAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Picasso.get().load(BaseActivity.avatarIds[9]).transform(new OvalTransform()).into(tenthAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Last slot, avatarIds[10]; an array with fewer than eleven entries ends up in the
            // catch here and leaves this image empty while the radio button still works.
            Picasso.get().load(BaseActivity.avatarIds[10]).transform(new OvalTransform()).into(eleventhAvatar);
        } catch (Exception e){
            e.printStackTrace();
        }

        // List position equals the stored index: position 0 is the first radio button and position
        // 10 the eleventh, the same numbers each listener passes to setAvatarIndex. The list is
        // only used for the restore step below.
        ArrayList<RadioButton> radios = new ArrayList<>();
        radios.add(firstAvatatrRB);
        radios.add(secondAvatatrRB);
        radios.add(thirdAvatatrRB);
        radios.add(fourthAvatatrRB);
        radios.add(fifthAvatatrRB);
        radios.add(sixthAvatatrRB);
        radios.add(seventhAvatatrRB);
        radios.add(eighthAvatatrRB);
        radios.add(nineAvatatrRB);
        radios.add(tenthAvatatrRB);
        radios.add(elevanthAvatatrRB);

        // Restores the saved choice; a stored index of 3 checks the fourth radio button. This runs
        // before any change listener is attached, so it neither unchecks other buttons nor writes
        // the index back. A stored value outside 0 to 10 makes ArrayList.get throw
        // IndexOutOfBoundsException and build fails.
        radios.get(ProfileInfoSharedPreferences.getAvatarIndex(context)).setChecked(true);

        // Only a change to checked does work. When another handler calls setChecked(false) on this
        // button, the listener runs with isChecked false and falls through, so the handlers never
        // call each other in a loop.
        firstAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    // Saved the moment the button becomes checked, not when continue is pressed,
                    // so the preference already matches the latest tap even if the caller ignores
                    // the callback.
                    ProfileInfoSharedPreferences.setAvatarIndex(context,0);
                }
            }
        });

        // Same pattern for the second button: every sibling is cleared and index 1 is stored,
        // which maps back to avatarIds[1] and radios.get(1) the next time the dialog is built.
        secondAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    firstAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context,1);
                }
            }
        });

        // Third button stores index 2. Each handler must clear all ten siblings by name; leaving
        // one out would let two buttons appear checked while only the last one's index is saved.
        thirdAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context,2);
                }
            }
        });

        fourthAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context,3);
                }
            }
        });

        // Fifth button stores index 4; the order in which siblings are cleared does not matter,
        // since each call only clears one button and those handlers ignore unchecking.
        fifthAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context,4);
                }
            }
        });

        sixthAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context,5);
                }
            }
        });

        // Seventh button stores index 6, matching radios.get(6) used for the restore.
        seventhAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context,6);
                }
            }
        });

        eighthAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context,7);
                }
            }
        });

        // Ninth button stores index 8; the variable name differs from its siblings but it is the
        // radio button looked up by ninethAvatarRB.
        nineAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);


                    ProfileInfoSharedPreferences.setAvatarIndex(context,8);
                }
            }
        });

        tenthAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);
                    elevanthAvatatrRB.setChecked(false);

                    ProfileInfoSharedPreferences.setAvatarIndex(context,9);
                }
            }
        });

        // Eleventh and last button stores index 10, the highest value that the restore step can
        // look up without throwing.
        elevanthAvatatrRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    secondAvatatrRB.setChecked(false);
                    thirdAvatatrRB.setChecked(false);
                    firstAvatatrRB.setChecked(false);
                    fourthAvatatrRB.setChecked(false);
                    fifthAvatatrRB.setChecked(false);
                    sixthAvatatrRB.setChecked(false);
                    seventhAvatatrRB.setChecked(false);
                    eighthAvatatrRB.setChecked(false);
                    tenthAvatatrRB.setChecked(false);
                    nineAvatatrRB.setChecked(false);


                    ProfileInfoSharedPreferences.setAvatarIndex(context,10);
                }
            }
        });

        // Tapping the image has the same effect as tapping its radio button: setChecked(true)
        // fires the change listener above, which clears the others and saves the index. If the
        // button is already checked, setChecked(true) changes no state and no listener runs, so
        // nothing is written again.
        firstAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstAvatatrRB.setChecked(true);
            }
        });

        secondAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondAvatatrRB.setChecked(true);
            }
        });

        thirdAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdAvatatrRB.setChecked(true);
            }
        });

        fourthAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourthAvatatrRB.setChecked(true);
            }
        });

        fifthAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fifthAvatatrRB.setChecked(true);
            }
        });

        sixthAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sixthAvatatrRB.setChecked(true);
            }
        });

        seventhAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seventhAvatatrRB.setChecked(true);
            }
        });

        // The image and radio button variables for the eighth avatar are spelled differently but
        // are paired here, so this tap stores index 7.
        eigthAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eighthAvatatrRB.setChecked(true);
            }
        });

        ninethAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nineAvatatrRB.setChecked(true);
            }
        });

        tenthAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tenthAvatatrRB.setChecked(true);
            }
        });

        eleventhAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elevanthAvatatrRB.setChecked(true);
            }
        });

        // Continue handler. Dismissal is skipped while the hosting BaseActivity is finishing, so
        // the dialog's window is not touched as the activity goes away; the listener is notified
        // in both cases.
        Button btn = dialog.findViewById(R.id.continueBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!((BaseActivity)context).isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                // Called after the dialog is dismissed, so the receiver sees it already closed and
                // can read the saved index straight away.
                if(listener != null){
                    listener.onSelected();
                }
            }
        });

        return dialog;
    }
}
