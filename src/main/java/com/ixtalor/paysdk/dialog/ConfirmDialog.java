/*
 * Non-cancelable confirm dialog. The Builder puts title and content into arguments and keeps the
 * two click listeners in its own fields. Builder.show copies the listeners onto a new dialog
 * before adding it. onViewCreated then reads the text from the arguments and wires the cancel and
 * OK views to those listeners.
 */
package com.ixtalor.paysdk.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;

/**
 * 确认弹窗：标题、内容、取消 / 确定
 */
public class ConfirmDialog extends XTBaseDialog {
    /**
     * Bundle keys shared by the Builder's setters and onViewCreated.
     */
    private final static String EXTRA_TITLE = "title";
    private final static String EXTRA_CONTENT = "content";

    /**
     * Assigned only by Builder.show, before the fragment is added. A null listener leaves that
     * button with no click action.
     */
    private View.OnClickListener cancleListener;
    private View.OnClickListener confirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(XTBaseDialog.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout("xt_dialog_confirm"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView tvTitle = view.findViewById(getId("xt_tv_confirm_title"));
        TextView tvContent = view.findViewById(getId("xt_tv_confirm_content"));
        // A missing title or content makes getString return null, which the TextView shows as
        // empty text.
        tvTitle.setText(getArguments().getString(EXTRA_TITLE));
        tvContent.setText(getArguments().getString(EXTRA_CONTENT));
        view.findViewById(getId("xt_tv_confirm_cancel")).setOnClickListener(cancleListener);
        view.findViewById(getId("xt_tv_confirm_ok")).setOnClickListener(confirmListener);
    }

    public static class Builder {
        private Bundle mBundle = new Bundle();
        private View.OnClickListener cancleListener;
        private View.OnClickListener confirmListener;

        public Builder setTtile(String title) {
            mBundle.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setContent(String content) {
            mBundle.putString(EXTRA_CONTENT, content);
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener listener) {
            cancleListener = listener;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            confirmListener = listener;
            return this;
        }

        public ConfirmDialog show(Activity activity, FragmentManager fragmentManager) {
            ConfirmDialog dialog = new ConfirmDialog();
            // The listeners must be copied before showDialog, because onViewCreated reads them
            // once when the view is built.
            dialog.cancleListener = cancleListener;
            dialog.confirmListener = confirmListener;
            dialog.showDialog(fragmentManager, ConfirmDialog.class.getSimpleName(), mBundle);
            return dialog;
        }
    }
}
