/*
 * Map page for one event: onCreate reads the address and the coordinates from the starting intent,
 * uses the address as the title and adds a MapStandIn for that point to the map frame. The cancel
 * button closes the page and the send button is hidden. The activity registers with CloseMe for
 * its lifetime and reports pause and resume to MobclickAgent.
 */
package com.drabetro.android;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabetro.rmlt.R;
import com.drabetro.stub.map.MapStandIn;
import com.drabetro.tool.CloseMe;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows an event's place ("lat", "lng", "address" extras) on the map.
 */
public class DrabeTroActionMapShow extends DrabeTroAbscractActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloseMe.add(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        String address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.title_tv)).setText(address);
        // The coordinates go through String.valueOf(Object), so an extra of any type is accepted,
        // and a missing one becomes the text "null".
        Bundle extras = getIntent().getExtras();
        ((FrameLayout) findViewById(R.id.map_layout)).addView(new MapStandIn(this,
                String.valueOf(extras.get("lat")), String.valueOf(extras.get("lng")), address));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with CloseMe.add in onCreate.
        CloseMe.remove(this);
        super.onDestroy();
    }
}
