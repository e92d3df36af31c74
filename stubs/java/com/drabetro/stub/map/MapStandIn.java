package com.drabetro.stub.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for a map SDK's map view (a renderer that can't be had here): shows the place as its
 * address and coordinates, and a tap hands it to a maps app through a geo: intent.
 */
public class MapStandIn extends TextView {

	public MapStandIn(final Context context, final String lat, final String lng, final String address) {
		super(context);
		setText(address + "\n" + lat + ", " + lng);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(address)));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}
}
