/*
 * Dialog built from the customalertdialog layout and centered on screen, using the
 * CustomAlertDialog style unless another style is given. Callers put their own content in it with
 * setCustomView, and the dialog dismisses itself whenever its window loses focus.
 */
package com.sms.nice.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.sms.nice.R;

public class PopupDialog extends Dialog {
    Context context;
    private View customView;

    public PopupDialog(Context context) {
        this(context, R.style.CustomAlertDialog);
    }

    public PopupDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        setContentView(R.layout.customalertdialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public void setCustomView(View v) {
        // Each call adds another child to the custom frame without removing earlier ones;
        // customView keeps only the most recent view.
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.custom);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.addView(v);
        customView = v;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            try {
                // Any IllegalArgumentException from dismiss is swallowed so a focus change never
                // raises it to the caller.
                dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
