/*
 * Launch ad screen. It reads an ADMData banner from the launching Intent, shows the banner's first
 * entry in the shared ad layout for 3000 ms, then starts the page named by the act extra and
 * finishes. With no banner or an empty list it forwards at once, without setting any content view.
 * Only the main target gets the homeSelectCourse extra passed on.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisavan.R;
import com.prisavan.activities.LiveHostActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ADMData;
import com.growingio.android.sdk.autoburry.VdsAgent;

import app.support.ListUtil;
import dialog.AdDialog;

/**
 * 启动广告页：有广告时显示第一条约 3 秒，再进入 act 指定的页面（main / login / selectExamin）
 */
public class AdvertisementOneActivity extends LiveHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ADMData banner = (ADMData) getIntent().getSerializableExtra("banner");
        // A null banner or an empty list skips the ad, and the return keeps get(0) from running on
        // an empty list.
        if (banner == null || ListUtil.isEmpty(banner.getList())) {
            openTarget();
            return;
        }
        View layout = getLayoutInflater().inflate(R.layout.layout_ad, null);
        ADMData.ListBean ad = banner.getList().get(0);
        AdDialog.bindAd(layout, ad.getImg(), ad.getLink(), ad.getTitle());
        View close = layout.findViewById(R.id.ad_close_iv);
        // The close button is hidden here, so leaving the ad depends on the delayed call below;
        // the tracking agent is told about the same visibility change.
        close.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(close, View.GONE);
        setContentView(layout);
        // The delay runs on the inherited handler; after 3000 ms openTarget starts the next page
        // and finishes this one.
        handler.postDelayed(this::openTarget, 3000);
    }

    private void openTarget() {
        String act = getIntent().getStringExtra("act");
        Intent intent;
        if ("main".equals(act)) {
            intent = new Intent(context, MainActivity.class);
            // MainActivity receives the category that the splash put on this Intent; when the
            // extra is absent it is passed on as null.
            intent.putExtra("homeSelectCourse", getIntent().getSerializableExtra("homeSelectCourse"));
        } else if ("selectExamin".equals(act)) {
            intent = new Intent(context, SelectExaminActivity.class);
        } else {
            // Reached for any other act value, null included; for example, act "login" lands here.
            intent = new Intent(context, ChooseLoginModeActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
