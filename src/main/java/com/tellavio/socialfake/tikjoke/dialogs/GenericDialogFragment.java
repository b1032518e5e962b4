/*
 * Builds an alert dialog from a message string resource id and up to three button labels, both
 * carried in the fragment's arguments bundle that newInstance fills. onCreateDialog reads those
 * arguments back and maps array index 0, 1 and 2 to the positive, negative and neutral buttons.
 * Each button click passes the dialog's alert id and the matching OnDialogClickedListener constant
 * to the listener. The listener lives in a plain field rather than in the arguments, so it is set
 * only through newInstance or setOnDialogClickedListener.
 */
package com.tellavio.socialfake.tikjoke.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

public class GenericDialogFragment extends BaseDialogFragment {

    /**
     * Bundle keys: TEXT holds an int string resource id and BUTTON holds a String array of button
     * labels.
     */
    public static final String TEXT = "TEXT";
    public static final String BUTTON = "BUTTON";

    private OnDialogClickedListener onDialogClickedListener;

    /**
     * text is a resource id later passed to setMessage(int), not literal text. alertId is stored
     * through setAlertId and returned in every click callback, so one listener can tell several
     * dialogs apart.
     */
    public static GenericDialogFragment newInstance(int alertId, int text, String[] alertButtonNames, OnDialogClickedListener onDialogClickedListener){
        GenericDialogFragment dialogFragment = new GenericDialogFragment();
        Bundle args= new Bundle();
        args.putInt(TEXT, text);
        args.putStringArray(BUTTON, alertButtonNames);
        dialogFragment.setArguments(args);
        dialogFragment.setOnDialogClickedListener(onDialogClickedListener);
        dialogFragment.setAlertId(alertId);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With no activity or no arguments there is nothing to build from, so the superclass
        // dialog is returned instead.
        if(getActivity() != null && getArguments() != null){
            int text = getArguments().getInt(TEXT);
            String[] buttonNames = getArguments().getStringArray(BUTTON);

            AlertDialog.Builder builder = new CustomAlertDialogBuilder(getActivity());

            builder.setMessage(text);

            if(buttonNames != null) {
                // Only indices 0 to 2 get a button, so labels past the third are ignored; for
                // example {"Yes","No"} gives a positive "Yes", a negative "No" and no neutral
                // button.
                for (int i = 0; i < buttonNames.length; i++) {
                    switch (i){
                        case 0:
                            builder.setPositiveButton(buttonNames[0], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Without a listener the click reports nothing to the caller.
                                    if(onDialogClickedListener != null){
                                        onDialogClickedListener.onDialogButtonClicked(getAlertId(), OnDialogClickedListener.DIALOG_BUTTON_POSITIVE);
                                    }
                                }
                            });
                            break;

                        case 1:
                            builder.setNegativeButton(buttonNames[1], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(onDialogClickedListener != null){
                                        onDialogClickedListener.onDialogButtonClicked(getAlertId(), OnDialogClickedListener.DIALOG_BUTTON_NEGATIVE);
                                    }
                                }
                            });
                            break;

                        case 2:
                            builder.setNeutralButton(buttonNames[2], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(onDialogClickedListener != null){
                                        onDialogClickedListener.onDialogButtonClicked(getAlertId(), OnDialogClickedListener.DIALOG_BUTTON_NEUTRAL);
                                    }
                                }
                            });
                            break;
                    }
                }
            }else{
                // A null label array means the dialog has no buttons, so it is made cancelable to
                // let the user close it with back or an outside touch.
                setCancelable(true);
            }

            return builder.create();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    public OnDialogClickedListener getOnDialogClickedListener() {
        return onDialogClickedListener;
    }

    public void setOnDialogClickedListener(OnDialogClickedListener onDialogClickedListener) {
        this.onDialogClickedListener = onDialogClickedListener;
    }

    /**
     * The action codes equal the label's index in the button array: 0 positive, 1 negative, 2
     * neutral.
     */
    public interface OnDialogClickedListener{
        int DIALOG_BUTTON_POSITIVE = 0;
        int DIALOG_BUTTON_NEGATIVE = 1;
        int DIALOG_BUTTON_NEUTRAL = 2;
        void onDialogButtonClicked(int alertId, int action);
    }
}
