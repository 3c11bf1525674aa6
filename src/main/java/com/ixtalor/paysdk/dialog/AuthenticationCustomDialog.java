/*
 * Shows a non-cancelable message dialog whose title, text, button labels and button layout all
 * come from the argument bundle, under the EXTRA_ keys declared here. onViewCreated reads the
 * bundle, chooses which buttons are visible from the button type, fills in only the texts that are
 * present and routes each button's clicks to a listener held in a field. onResume then sizes the
 * window from the display size.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.utils.TextUtils;

/**
 * 通用弹窗
 */
@SuppressLint("ValidFragment")
public class AuthenticationCustomDialog extends XTBaseDialog {

    /**
     * These keys are read from getArguments() in onViewCreated, so callers put their values into
     * the bundle before the dialog's view is created.
     */
    public final static String EXTRA_BUTTON_TYPE = "button_type";//弹窗类型
    public final static String EXTRA_MESSAGE = "message";//提示信息
    public final static String EXTRA_MESSAGE_TYPE = "message_type";//提示信息类型
    public final static String EXTRA_TITLE = "title";//标题
    public final static String EXTRA_LEFT_BUTTON = "left_button";//左侧按钮
    public final static String EXTRA_RIGHT_BUTTON = "right_button";//右侧按钮
    public final static String EXTRA_CENTER_BUTTON = "center_button";//中间按钮
    /**
     * Values for EXTRA_BUTTON_TYPE. A missing type defaults to TYPE_BUTTON_2, and any value other
     * than 2 or 3, including 1, gives the single center button.
     */
    public final static int TYPE_BUTTON_1 = 1;//单按钮
    public final static int TYPE_BUTTON_2 = 2;//双按钮
    public final static int TYPE_TITLE_CENTER_2 = 3;//标题居中双按钮

    /**
     * These are held only in fields and not in the arguments, so they are not rebuilt if the
     * system recreates the dialog. Until a listener is set, its button does nothing.
     */
    private View.OnClickListener leftListener;//左按钮
    private View.OnClickListener centerListener;//中间按钮
    private View.OnClickListener rightListener;//右按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(XTBaseDialog.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
        // Back presses and touches outside the dialog do not close it, so it goes away only when
        // code dismisses it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout("xt_dialog_authentication_custom"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView tvTitleIc = view.findViewById(getId("xt_tv_title_ic"));
        TextView tvTitle = view.findViewById(getId("xt_tv_title"));
        TextView tvContent = view.findViewById(getId("xt_tv_content"));
        TextView tvLeft = view.findViewById(getId("xt_tv_left"));
        TextView tvCenter = view.findViewById(getId("xt_tv_center"));
        TextView tvRight = view.findViewById(getId("xt_tv_right"));

        Bundle bundle = getArguments();
        int type = bundle.getInt(EXTRA_BUTTON_TYPE, TYPE_BUTTON_2);
        String title = bundle.getString(EXTRA_TITLE);
        String content = bundle.getString(EXTRA_MESSAGE);
        // When true, the message is read as HTML through Html.fromHtml; otherwise it is shown as
        // plain text.
        boolean contentType = bundle.getBoolean(EXTRA_MESSAGE_TYPE, false);
        String left = bundle.getString(EXTRA_LEFT_BUTTON);
        String right = bundle.getString(EXTRA_RIGHT_BUTTON);
        String center = bundle.getString(EXTRA_CENTER_BUTTON);

        // Type 3 lays out the buttons like type 2, and also shows the title icon and centers the
        // title.
        if (type == TYPE_TITLE_CENTER_2) {
            tvTitleIc.setVisibility(View.VISIBLE);
            tvTitle.setGravity(Gravity.CENTER);

            tvLeft.setVisibility(View.VISIBLE);
            tvCenter.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
        } else if (type == TYPE_BUTTON_2) {
            tvLeft.setVisibility(View.VISIBLE);
            tvCenter.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvLeft.setVisibility(View.GONE);
            tvCenter.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.GONE);
        }

        // Each text is set only when it is non-null and non-empty, so the layout's own text stays
        // for anything left out.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            if (contentType) {
                tvContent.setText(Html.fromHtml(content));
            } else {
                tvContent.setText(content);
            }
        }

        if (!TextUtils.isEmpty(left)) {
            tvLeft.setText(left);
        }

        if (!TextUtils.isEmpty(center)) {
            tvCenter.setText(center);
        }

        if (!TextUtils.isEmpty(right)) {
            tvRight.setText(right);
        }

        // The wrapper reads the field at click time, so a listener set after the view exists still
        // takes effect.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftListener != null) {
                    leftListener.onClick(view);
                }
            }
        });

        tvCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (centerListener != null) {
                    centerListener.onClick(view);
                }
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightListener != null) {
                    rightListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point windowSize = new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        // Landscape width is 88% of the screen height and portrait width is 90% of the screen
        // width. A 1920x1080 landscape screen gives (int)(1080 * 0.8 * 1.1) = 950 px, and a
        // 1080x1920 portrait screen gives (int)(1080 * 0.9) = 972 px.
        if (windowSize.x >= windowSize.y) {
            window.getAttributes().width = (int) (windowSize.y * 0.8f * 1.1);
        } else {
            window.getAttributes().width = (int) (windowSize.x * 0.9f);
        }
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    //设置左按钮监听
    public void setLeftListener(View.OnClickListener l) {
        leftListener = l;
    }

    //设置居中按钮监听
    public void setCenterListener(View.OnClickListener l) {
        centerListener = l;
    }

    //设置右按钮监听
    public void setRightListener(View.OnClickListener l) {
        rightListener = l;
    }

}
