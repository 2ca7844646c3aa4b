/*
 * Replacement written for this project. It stands in for the KProgressHUD library
 * (com.kaopiz.kprogresshud) and is not that library's code. It offers only the members the app
 * calls: a dimmed modal dialog with a spinner and a label.
 */
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    /** Both styles are drawn as a spinning progress indicator. */
    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE
    }

    private final Context mContext;
    private Dialog mDialog;
    private TextView mLabelView;
    /**
     * The style is stored but never read, so the dialog always shows the platform's indeterminate
     * spinner; the library draws a pie with settable progress for PIE_DETERMINATE instead.
     */
    private Style mStyle = Style.SPIN_INDETERMINATE;
    private String mLabel;
    private boolean mCancellable = true;
    private int mAnimationSpeed = 1;
    private float mDimAmount = 0f;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mStyle = style == null ? Style.SPIN_INDETERMINATE : style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        if (mLabelView != null) {
            applyLabel();
        }
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        if (mDialog != null) {
            mDialog.setCancelable(cancellable);
        }
        return this;
    }

    /** Kept for the callers' chain; the spinner turns at the platform's own speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        // The value is stored but nothing reads it, while the library applies it to its
        // indeterminate spinner, where larger values change how fast it turns.
        mAnimationSpeed = scale;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        if (dimAmount < 0f) {
            dimAmount = 0f;
        } else if (dimAmount > 1f) {
            dimAmount = 1f;
        }
        mDimAmount = dimAmount;
        if (mDialog != null && mDialog.getWindow() != null) {
            mDialog.getWindow().setDimAmount(mDimAmount);
        }
        return this;
    }

    /**
     * Shows the dialog. Nothing is shown when there is no context or when the owning activity is
     * finishing or destroyed.
     */
    public KProgressHUD show() {
        if (mContext == null || !isActivityAlive()) {
            return this;
        }
        if (mDialog == null) {
            mDialog = buildDialog();
        }
        if (!mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // The activity's window is gone; there is nothing to show the dialog on.
            }
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /** Closes the dialog. Safe to call when it is not showing or its activity has gone. */
    public void dismiss() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        Activity activity = findActivity(mContext);
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        try {
            mDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The dialog's window was already removed together with its activity.
        }
    }

    private Dialog buildDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(20);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(dp(100));
        box.setMinimumHeight(dp(100));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B0000000"));
        background.setCornerRadius(dp(10));
        box.setBackground(background);

        ProgressBar spinner = new ProgressBar(mContext);
        spinner.setIndeterminate(true);
        box.addView(spinner, new LinearLayout.LayoutParams(dp(48), dp(48)));

        mLabelView = new TextView(mContext);
        mLabelView.setTextColor(Color.WHITE);
        mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mLabelView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = dp(8);
        box.addView(mLabelView, labelParams);
        applyLabel();

        dialog.setContentView(box);
        dialog.setCancelable(mCancellable);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(mDimAmount);
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private void applyLabel() {
        if (mLabel != null && mLabel.length() > 0) {
            mLabelView.setText(mLabel);
            mLabelView.setVisibility(View.VISIBLE);
        } else {
            mLabelView.setText("");
            mLabelView.setVisibility(View.GONE);
        }
    }

    private boolean isActivityAlive() {
        Activity activity = findActivity(mContext);
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()));
    }
}
