/*
 * Shows the terms web page for the service code given in the launching intent. onCreate finishes
 * at once if the code is missing or empty. Otherwise load runs as a base-activity task: it fills
 * in a missing country code, builds the parameters and starts loading the service terms URL for
 * that country with the debug timeout.
 */
package com.lge.wlgaccount.terms;

import android.os.Bundle;

import com.lge.wlgaccount.config.AppSettings;
import com.lge.wlgaccount.config.UrlConfig;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.utils.BaseSignInActivity;
import com.lge.wlgaccount.utils.ParamBuilder;

public class TermsView extends BaseSignInActivity {
    String serviceCode = null;
    String countryCode = null;

    private void requestLoad() {
        super.runTask(new Runnable() {
            @Override
            public void run() {
                TermsView.this.load();
            }
        });
    }

    private void load() {
        // A null or empty intent country falls back to the stored account's country, and then to
        // the selected country if the record or its country is null.
        if (this.countryCode == null || this.countryCode.isEmpty()) {
            AccountRecord read = AccountRecord.read();
            if (read != null && read.countryCode != null) {
                this.countryCode = read.countryCode;
            } else {
                this.countryCode = AppSettings.CountrySetting.getSelectedCountry(this);
            }
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.put("country", this.countryCode);
        paramBuilder.put("language", AppSettings.LanguageSetting.getSelectedLanguage(this));
        paramBuilder.put("debuggable", AppSettings.DebugLogger.getDebugFlag(this));
        paramBuilder.put("show_select_country", null);
        paramBuilder.put("show_add_services", null);
        paramBuilder.put("show_3rd_party_login", null);
        paramBuilder.put("svcCode", this.serviceCode);
        paramBuilder.put("callbackUrl", null);
        paramBuilder.put("oauthTokenExpiredFlag", null);
        paramBuilder.put("is_startup", null);
        paramBuilder.put("fromApp", null);
        paramBuilder.put("user_id", null);
        paramBuilder.put("user_id_type", null);
        paramBuilder.put("user_display_name", null);
        paramBuilder.put("user_credential", null);
        paramBuilder.put("thirdPartyId", null);
        paramBuilder.put("thirdParty", null);
        paramBuilder.put("set_userid", null);
        paramBuilder.put("thirdPartyToken", null);
        // The base URL comes from UrlConfig for the resolved country, so the country chosen above
        // also picks the server.
        super.startLoading(paramBuilder.toUrl(UrlConfig.create(this, this.countryCode).serviceTermsUrl), AppSettings.DebugTimeout.getTimeoutMillis(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.showProgress(true);
        this.serviceCode = getIntent().getStringExtra("com.lge.wlgaccount.extra.SERVICE_CODE");
        this.countryCode = getIntent().getStringExtra("com.lge.wlgaccount.extra.COUNTRY_CODE");
        AppSettings.DebugLogger.showAndLogVerbose(this, "serviceCode=" + this.serviceCode);
        AppSettings.DebugLogger.showAndLogVerbose(this, "countryCode=" + this.countryCode);
        // Without a service code there is no page to show, so the activity finishes before any
        // loading starts.
        if (this.serviceCode == null || this.serviceCode.isEmpty()) {
            finish();
            return;
        }
        requestLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the whole process after the activity is destroyed.
        System.exit(0);
    }
}
