/*
 * Confirmation dialog with a title, a message and two buttons. The Builder collects texts and
 * click listeners, then copies them into a new fragment and adds it through the given
 * FragmentManager. onCreateView binds them to views found by resource name, and onStart sizes the
 * window to 80% of the screen's short side.
 */
package com.pelmetia.sdk.core.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * 确认弹窗：标题、内容、取消和确定
 */
public class SYConfirmDialog extends SYBaseDialog {

    private static final String TAG = "SYConfirmDialog";

    /**
     * These fields are filled only by Builder.show before the fragment is added.
     */
    private String title;
    private String content;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStyle already works here because the fragment is attached to its Activity by
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("SYCustomWhiteDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("sy_dialog_confirm"), container, false);

        TextView titleTv = view.findViewById(getId("sy_confirm_title"));
        TextView contentTv = view.findViewById(getId("sy_confirm_content"));
        Button confirmBt = view.findViewById(getId("sy_confirm_ok"));
        Button cancelBt = view.findViewById(getId("sy_confirm_cancel"));

        // A null title or content shows empty text.
        titleTv.setText(title);
        contentTv.setText(content);
        // Neither button dismisses the dialog on its own; a listener must call dismiss() on the
        // dialog returned by show. A null listener leaves the button doing nothing.
        confirmBt.setOnClickListener(confirmListener);
        cancelBt.setOnClickListener(cancelListener);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart because the dialog window exists by then; the layout width before
        // this is ignored.
        fitWidth(0.8f);
    }

    /**
     * Each show builds a new dialog from the current values, so one Builder can show several
     * dialogs.
     */
    public static class Builder {

        private String title;
        private String content;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;

        public Builder setTtile(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public SYConfirmDialog show(Activity activity, FragmentManager manager) {
            SYConfirmDialog dialog = new SYConfirmDialog();
            dialog.title = title;
            dialog.content = content;
            dialog.confirmListener = confirmListener;
            dialog.cancelListener = cancelListener;

            FragmentTransaction ft = manager.beginTransaction();
            // Added without a container, as a window-only dialog, under a fixed tag; showing twice
            // adds two fragments with the same tag.
            ft.add(dialog, TAG);
            // commitAllowingStateLoss lets show run after onSaveInstanceState instead of throwing,
            // at the cost of losing the transaction if that state is later restored.
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
