/*
 * Loads each PayInfo from the "payUrlList" extra in turn in a WebView, titled by its name and
 * opened at its result URL. Each page calls XTPay.payResult from JavaScript. The bridge moves to
 * the UI thread, and onPageResult moves on to the next page. After the last page it reports "1"
 * only if every page reported "1". report passes the code to XTPayModel's callback, sets result
 * 666 with a "pay_result" extra and finishes. The reported flag makes this happen once, so later
 * Back presses and page calls are ignored.
 */
package com.ixtalor.paysdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.utils.LogUtils;

import java.util.ArrayList;

/**
 * 第三方支付页面：依次打开 payUrlList 中每个支付页面，页面通过 XTPay.payResult 回传结果
 */
public class XTPayActivity extends XTBaseActivity {
    private static final String TAG = "XTPayActivity";
    private static final String PAY_TYPE_ALIPAY = "alipay";
    private static final String PAY_TYPE_WXPAY = "wxpay";
    private static final String RESULT_PAID = "1";
    private static final String RESULT_UNPAID = "0";
    /**
     * Result code for the starting activity, with the code in the "pay_result" extra.
     */
    private static final int RESULT_CODE_PAY = 666;

    private WebView webView;
    private TextView tvTitle;
    private ArrayList<PayInfo> payUrlList;
    /**
     * Index of the page on screen. It equals the list size once the last page has answered.
     */
    private int current = 0;
    /**
     * Starts true and is cleared by any code other than "1". For example, answers "1" then "0"
     * report "0".
     */
    private boolean allPaid = true;
    // 结果已回传，之后的页面回调不再处理
    private boolean reported = false;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_pay"));
        webView = findViewById(getId("xt_web_view"));
        tvTitle = findViewById(getId("xt_tv_pay_title"));
        findViewById(getId("xt_tv_pay_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports unpaid even partway through the list.
                report(RESULT_UNPAID);
            }
        });

        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the pages to call the XTPay bridge.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links of the provider page stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // Page scripts use the name "XTPay". onDestroy removes it again.
        webView.addJavascriptInterface(new PayJavaScriptInterface(), "XTPay");

        // showPayPage reads index 0 right away, so the list needs at least one entry.
        payUrlList = (ArrayList<PayInfo>) getIntent().getSerializableExtra("payUrlList");
        showPayPage();
    }

    private void showPayPage() {
        PayInfo payInfo = payUrlList.get(current);
        if (PAY_TYPE_ALIPAY.equals(payInfo.getName())) {
            tvTitle.setText("支付宝支付");
        } else if (PAY_TYPE_WXPAY.equals(payInfo.getName())) {
            tvTitle.setText("微信支付");
        } else {
            tvTitle.setText("支付");
        }
        LogUtils.i(TAG, "打开支付页面: " + payInfo.getName() + " " + payInfo.getResult());
        // The PayInfo result field holds the URL that is loaded.
        webView.loadUrl(payInfo.getResult());
    }

    /**
     * 页面回传一个支付结果："1" 已支付，其他为未支付；最后一个页面回传后结束
     */
    private void onPageResult(String code) {
        if (reported) {
            return;
        }
        if (!RESULT_PAID.equals(code)) {
            allPaid = false;
        }
        // For two pages, the first answer moves current to 1 and loads page two. The second makes
        // current 2, equal to the size, so report runs.
        current++;
        if (current < payUrlList.size()) {
            showPayPage();
        } else {
            report(allPaid ? RESULT_PAID : RESULT_UNPAID);
        }
    }

    private void report(String code) {
        if (reported) {
            return;
        }
        // Set before the callback and finish, so any re-entry returns at once.
        reported = true;
        // The code string goes to the callback that XTPayModel holds.
        XTPayModel.Instance().getPck().callback(code);
        setResult(RESULT_CODE_PAY, new Intent().putExtra("pay_result", code));
        finish();
    }

    @Override
    public void onBackPressed() {
        // 未收到支付结果就返回，按未支付处理
        report(RESULT_UNPAID);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The bridge is removed before the WebView is destroyed.
            webView.removeJavascriptInterface("XTPay");
            webView.destroy();
        }
        super.onDestroy();
    }

    public class PayJavaScriptInterface {
        @JavascriptInterface
        public void payResult(final String code) {
            // Called on the WebView's JavaScript thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPageResult(code);
                }
            });
        }
    }
}
