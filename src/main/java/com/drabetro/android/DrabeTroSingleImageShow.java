/*
 * Full-screen viewer for one picture: onCreate hides the loading view, reads the url extra and
 * puts the picture into the PhotoView. A missing or empty url leaves the view blank.
 */
package com.drabetro.android;

import java.io.File;

import android.os.Bundle;
import android.view.View;

import com.drabetro.photoview.PhotoView;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the one picture of the "url" extra full screen in a zoomable view: an http URL through
 * the image loader, anything else as a local file.
 */
public class DrabeTroSingleImageShow extends DrabeTroAbscractActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.item_pager_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloseMe.add(this);
        PhotoView imageView = (PhotoView) findViewById(R.id.image);
        findViewById(R.id.loading).setVisibility(View.GONE);
        String url = getIntent().getStringExtra("url");
        if (Tool.isStringDataNull(url)) {
            return;
        }
        // The test uses contains, so any value with "http" anywhere in it, such as a local path
        // under a folder named httpfiles, goes to the image loader.
        if (url.contains("http")) {
            // Loading is left to the image loader, which DrabeTro.onCreate initialises.
            Tool.showBitmap(Tool.getImageLoader(), url, imageView, Tool.getOptions(R.drawable.weibo_default_pic));
        } else {
            File f = new File(url);
            // A local file that does not exist leaves the view empty.
            if (f.exists()) {
                imageView.setImageBitmap(ImageUtil.compressPicToBitmap(f));
            }
        }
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
