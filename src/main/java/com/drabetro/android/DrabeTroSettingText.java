/*
 * Lets the user choose one of three text sizes from a list, and saves the choice through Tool. The
 * list adapter reads the stored setting for every row and shows a check on the row whose index
 * matches the stored position. Tapping a row writes both the size in points and its index, stores
 * the configuration, and closes the screen. The cancel and send buttons both close it without
 * saving.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.model.AppSettingConfig;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

public class DrabeTroSettingText extends DrabeTroAbscractActivity implements View.OnClickListener {

    private Activity activity;

    private Button send_btn;
    private TextView title_tv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with CloseMe; onDestroy removes the same entry.
        CloseMe.add(this);
        this.activity = this;
        initView();
    }

    public void initView() {

        findViewById(R.id.cancel_btn).setOnClickListener(this);

        send_btn = (Button) findViewById(R.id.send_btn);

        // The send button is hidden but still wired below; its click only finishes, as cancel
        // does.
        send_btn.setVisibility(View.GONE);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getString(R.string.SettingTextSize));

        send_btn.setText(getString(R.string.finish));
        send_btn.setBackgroundResource(R.drawable.btn_blue_status);

        send_btn.setOnClickListener(this);

        ListView setting_textfont_listview = (ListView) findViewById(R.id.setting_textfont_listview);

        setting_textfont_listview.setAdapter(new settingFontAdapter());

    }

    /**
     * Builds one row per label, rendering each label at its own size so the user can preview it.
     */
    class settingFontAdapter extends BaseAdapter {

        /**
         * Parallel to sizes: each label at index i uses sizes[i] points (0→12, 1→14, 2→16). getCount
         * follows this array, so sizes must be at least as long.
         */
        String[] fontSize = {"小", "中", "大"};

        int[] sizes = {12, 14, 16};

        /**
         * Re-fetched in every getView call, so it holds the configuration read for the most
         * recently built row; every row's click writes through this field.
         */
        private AppSettingConfig appSettingConfig;

        /**
         * Shared by all rows and reassigned in each getView call, so it points at the check icon
         * of the last row built.
         */
        private ImageView setting_selectd_btn;

        public int getCount() {
            return fontSize.length;
        }

        public String getItem(int position) {
            return fontSize[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A fresh row is inflated on each call and convertView is not reused; po keeps the
         * position for the click listener.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int po = position;
            View view = LayoutInflater.from(activity).inflate(R.layout.activity_setting_item, null);
            TextView setting_selectd_text = (TextView) view
                    .findViewById(R.id.setting_selectd_text);
            setting_selectd_btn = (ImageView) view.findViewById(R.id.setting_selectd_btn);

            setting_selectd_text.setText(fontSize[po]);

            setting_selectd_text.setTextSize(sizes[po]);

            appSettingConfig = Tool.fetchSettingConfig(activity);

            // Example: if the stored position is 1, only the "中" row shows its check, and the
            // other two hide theirs.
            if (position == appSettingConfig.getTextSizePositon()) {

                setting_selectd_btn.setVisibility(View.VISIBLE);
            } else {
                setting_selectd_btn.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Example: tapping index 2 stores a size of 16 and a position of 2, so that
                    // row gets the check the next time the list is built.
                    appSettingConfig.setTextSize(sizes[po]);
                    appSettingConfig.setTextSizePositon(po);

                    // Stored before finish, so any screen that reads the settings after this one
                    // closes gets the new size.
                    Tool.storeSettingConfig(activity, appSettingConfig);
                    setting_selectd_btn.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                    activity.finish();
                }
            });

            return view;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_textsize;
    }

    /**
     * Neither button saves anything; only a row tap stores a new size.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancel_btn:

                activity.finish();
                break;

            case R.id.send_btn:

                activity.finish();
                break;

        }

    }

    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can time this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        CloseMe.remove(this);
        // Only a request to the runtime; collection may or may not run.
        System.gc();
        super.onDestroy();
    }
}
