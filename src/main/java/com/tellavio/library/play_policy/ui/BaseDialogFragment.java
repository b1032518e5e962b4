package com.tellavio.library.play_policy.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base for the policy dialogs: an alert id that comes back with the pressed button, an optional
 * full-screen window, and show/dismiss that never throw.
 */
public class BaseDialogFragment extends DialogFragment {
    public static final int ALERT_ACTION_YES = 201;
    public static final int ALERT_ACTION_CANCEL = 202;
    public static final int ALERT_ACTION_NEUTRAL = 203;

    private int alertId;
    private boolean isFullScreen = true;

    public BaseDialogFragment() {
        super();
    }

    public BaseDialogFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    /** Read in onCreateDialog, so set it before the dialog is shown. */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isFullScreen && dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ButtonPressListener {
        /** buttonId is ALERT_ACTION_YES, ALERT_ACTION_CANCEL or ALERT_ACTION_NEUTRAL. */
        void onButtonPressed(@Nullable AppCompatActivity activity, int alertId, int buttonId);
    }
}
