package com.tellavio.socialfake.tikjoke.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs: a borderless, transparent MATCH_PARENT window that the content
 * layout draws itself, with show and dismiss failures caught. Written in Java so that Kotlin and
 * Java callers alike use setAlertId/getAlertId, setFullScreen and the static blue-theme flag.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public static final int ALERT_ACTION_YES = 201;
    public static final int ALERT_ACTION_CANCEL = 202;
    public static final int ALERT_ACTION_NEUTRAL = 203;

    /** Picked at random once per process; dialogs flip it to alternate their accent. */
    private static boolean blueTheme = Math.random() < 0.5;

    private int alertId;
    /** Read in onCreateDialog, so set it before the dialog is created. */
    private boolean fullScreen = true;

    public BaseDialogFragment() {
        super();
    }

    public BaseDialogFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    public static boolean isBlueTheme() {
        return blueTheme;
    }

    public static void setBlueTheme(boolean blue) {
        blueTheme = blue;
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners and the alert id are set in code, not in arguments, so the instance is kept.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (fullScreen) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The floating dialog theme sets WRAP_CONTENT when the window is built, so the size is set here.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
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
}
