/*
 * Non-cancelable prompt with two buttons whose actions the caller installs after the Builder shows
 * it. Builder.show creates the dialog and adds it with empty arguments. The caller then uses
 * setAuthListener and setSureListener to supply each button's action. A click with no listener set
 * does nothing, and neither click handler dismisses the dialog itself.
 */
package com.ixtalor.paysdk.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.paysdk.base.XTBaseDialog;

/**
 * 支付前的非强制实名认证提示：去实名 / 稍后
 */
public class AuthenticationOrderDialog extends XTBaseDialog {
    private View.OnClickListener authListener;//去实名
    private View.OnClickListener sureListener;//稍后

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the standard dialog frame. The theme is looked up by name in the
        // host app's resources.
        setStyle(XTBaseDialog.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
        // Closed only through the listeners, which the caller sets after show().
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout("xt_dialog_authentication_order"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The listener fields are read at click time, as they are set after the dialog is shown.
        view.findViewById(getId("xt_tv_order_auth_go")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authListener != null) {
                    authListener.onClick(v);
                }
            }
        });
        view.findViewById(getId("xt_tv_order_auth_later")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });
    }

    public void setAuthListener(View.OnClickListener l) {
        authListener = l;
    }

    public void setSureListener(View.OnClickListener l) {
        sureListener = l;
    }

    /**
     * Holds only an empty Bundle, so the dialog carries no text arguments; show is the single way
     * this Builder creates the dialog.
     */
    public static class Builder {
        private Bundle mBundle = new Bundle();

        public AuthenticationOrderDialog show(Activity activity, FragmentManager fragmentManager) {
            AuthenticationOrderDialog dialog = new AuthenticationOrderDialog();
            // Tagged with the simple class name. A second show adds another fragment under the
            // same tag rather than replacing the first.
            dialog.showDialog(fragmentManager, AuthenticationOrderDialog.class.getSimpleName(), mBundle);
            return dialog;
        }
    }
}
