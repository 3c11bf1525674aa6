package com.ixtalor.paysdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

/**
 * 确认弹窗：标题、内容、取消 / 确定
 */
public class ConfirmDialog extends XTBaseDialog {
    private final static String TAG = "ConfirmDialog";
    private final static String EXTRA_TITLE = "title";
    private final static String EXTRA_CONTENT = "content";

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
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            tvContent.setText(bundle.getString(EXTRA_CONTENT, ""));
        }
        view.findViewById(getId("xt_tv_confirm_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancleListener != null) {
                    cancleListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        view.findViewById(getId("xt_tv_confirm_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener cancleListener;
        private View.OnClickListener confirmListener;

        public Builder setTtile(String title) {
            mmBundle.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setContent(String content) {
            mmBundle.putString(EXTRA_CONTENT, content);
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

        /**
         * Returns null when fragmentManager is null.
         */
        public ConfirmDialog show(Activity activity, FragmentManager fragmentManager) {
            ConfirmDialog dialog = null;
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = new ConfirmDialog();
                dialog.setArguments(mmBundle);
                dialog.cancleListener = cancleListener;
                dialog.confirmListener = confirmListener;
                try {
                    String tag = ConfirmDialog.class.getSimpleName();
                    Fragment prev = fragmentManager.findFragmentByTag(tag);
                    if (null != prev && prev.isVisible()) {
                        fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss();
                    }
                    fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return dialog;
        }
    }
}
