/*
 * Screen shown when play time has run out. Its only action is the logout button, which logs out
 * through XTApi and then closes the screen.
 */
package com.ixtalor.paysdk.addiction;

import android.os.Bundle;
import android.view.View;

import com.ixtalor.open.XTApi;
import com.ixtalor.paysdk.base.XTBaseActivity;

/**
 * 防沉迷：游戏时间已用完，只能退出登录
 */
public class AntiAddictionDialog extends XTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_anti_addiction"));
        findViewById(getId("xt_tv_anti_addiction_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before finish, so the screen stays until the logout call returns.
                XTApi.getInstance().logout();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 游戏时间已用完，返回键不关闭此界面
    }
}
