/*
 * Signs out for the app id in the launching intent. onCreate shows progress and runs signOut on a
 * worker thread. For LGA.SETTING, signOut removes the token and then the whole account; for other
 * ids it removes only that app's service. After a delay of 1000 ms it sets result -1 with the
 * intent returned by AccountManager and finishes.
 */
package com.lge.wlgaccount.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lge.lib.log.Logger;
import com.lge.lib.util.ProgressUtil;
import com.lge.lib.util.ThreadPool;
import com.lge.wlgaccount.R;
import com.lge.wlgaccount.service.AccountManager;

public class SignOut extends Activity {
    private ThreadPool threadPool = null;
    private ProgressUtil progress = null;

    /**
     * The token is removed before the account, and only the intent from removeAccount is returned
     * as the result.
     */
    private Intent removeAllServices() {
        AccountManager.getInstance(this).removeToken();
        return AccountManager.getInstance(this).removeAccount();
    }

    private void signOut(String str) {
        final Intent result;
        Logger.V("Remove account (appId=%s)", str);
        if ("LGA.SETTING".equals(str)) {
            result = removeAllServices();
        } else {
            result = removeService(str);
        }
        this.threadPool.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Result -1 is set whatever the removal returned; callers must read the intent to
                // learn the outcome.
                SignOut.this.setResult(-1, result);
                SignOut.this.finish();
            }
        }, 1000L);
    }

    private Intent removeService(String str) {
        return AccountManager.getInstance(this).removeService(str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.threadPool = ThreadPool.create("SIGNOUT", 2);
        this.progress = ProgressUtil.create(this, getString(R.string.sp_lgacc_signingOut_NORMAL), false, null);
        Runnable signOutTask = new Runnable() {
            @Override
            public void run() {
                SignOut.this.signOut(SignOut.this.getIntent().getStringExtra("com.lge.wlgaccount.extra.app_id"));
            }
        };
        this.progress.show(30000);
        this.threadPool.runOnWorkerThread(signOutTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.progress.destroy();
        this.threadPool.destroy();
    }
}
