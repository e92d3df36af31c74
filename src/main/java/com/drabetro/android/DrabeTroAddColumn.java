/*
 * Lists the locally stored columns and lets the user switch each one on or off before saving.
 * onCreate loads the columns with DbUsingHelp.getLocalColumn and hands them to ColumnAdapter.
 * Tapping a row's choose icon flips that Column's isvisiable flag between 1 and 0 in place and
 * records the object in changeColumn. Pressing the finish button writes each recorded column's
 * catid and flag through one ColumnDBHelper, closes it and finishes the activity. The activity
 * registers with CloseMe on create and is removed from it on destroy.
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

import com.drabetro.db.ColumnDBHelper;
import com.drabetro.db.DbUsingHelp;
import com.drabetro.model.Column;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * cmstop频道管理
 */
public class DrabeTroAddColumn extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * Shared by the adapter and the click listeners: a toggle changes these Column objects
	 * directly, so a redrawn row shows the new flag.
	 */
	private List<Column> column;
	private Activity activity;
	/**
	 * Opened only when finish is pressed with pending changes, and closed right after the writes.
	 */
	private ColumnDBHelper cdb;
	//把改变过的频道存入数据库
	private List<Column> changeColumn=new ArrayList<Column>();

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CloseMe.add(this);
		this.activity=this;
		Button send_btn=(Button)this.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		
		Button cancel_btn=(Button)this.findViewById(R.id.cancel_btn);
		cancel_btn.setVisibility(View.GONE);
		
		send_btn.setText(this.getString(R.string.finish));
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);

		TextView title_tv=(TextView)this.findViewById(R.id.title_tv);
		title_tv.setText(this.getString(R.string.addlanm));
		
		ListView list=(ListView)this.findViewById(R.id.add_listview);
		// Must be loaded before the adapter is set, since getCount reads its size.
		column=DbUsingHelp.getLocalColumn(activity);
		list.setAdapter(new ColumnAdapter());
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_column;
	}
	class ColumnAdapter extends BaseAdapter {

		public int getCount() {
			return column.size();
		}
		public Object getItem(int position) {
			return column.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ColumnItem tag, so every bound part (choose icon, name,
		 * icon image, click listener) is set again on each call.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ColumnItem holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.addcolumn_item_layout, null);
				holder = new ColumnItem();
				holder.mIconIV=(ImageView)convertView.findViewById(R.id.column_icon);
				holder.chooseIV=(ImageView)convertView.findViewById(R.id.column_chooseIm);
				holder.mName=(TextView) convertView.findViewById(R.id.column_text);
				convertView.setTag(holder);
			} else {
				holder = (ColumnItem) convertView.getTag();
			}
			if(column.get(position).getIsvisiable()==1)
			{
				holder.chooseIV.setBackgroundResource(R.drawable.left_column_seleced_btn);
			}
			else
			{
				holder.chooseIV.setBackgroundResource(R.drawable.left_column_add_list_btn);
			}
			holder.mName.setText(column.get(position).getCatname());
			
			// Captured for the listener so a click toggles this position's column; when the view
			// is rebound, a new listener replaces this one.
			final Column rowColumn=column.get(position);
			if(!Tool.isStringDataNull(rowColumn.getIco()))
			{
				Tool.showBitmap(Tool.getImageLoader(), rowColumn.getIco(), holder.mIconIV, Tool.getOptions(R.drawable.left_column_default));
			}
			else
			{
				holder.mIconIV.setBackgroundResource(R.drawable.left_column_default);
				// A recycled row may still hold another column's icon.
				holder.mIconIV.setImageDrawable(null);
			}
			
			holder.chooseIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rowColumn.getIsvisiable()==0)
					{
						rowColumn.setIsvisiable(1);
						v.setBackgroundResource(R.drawable.left_column_seleced_btn);
					}
					else
					{
						rowColumn.setIsvisiable(0);
						v.setBackgroundResource(R.drawable.left_column_add_list_btn);
					}
					// Added on every click, so a column tapped twice is listed twice. Both entries
					// point to one object, so the database gets its final flag: tapping 0 to 1 to
					// 0 writes 0 twice.
					changeColumn.add(rowColumn);
				}
			});
			return convertView;
		}
		
		class ColumnItem
		{
			ImageView mIconIV;
			ImageView chooseIV;
			TextView mName;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			// With no taps, the database is not opened and the screen just closes.
			if(changeColumn.size()>0){
				cdb=new ColumnDBHelper(activity);
				for (int i = 0; i < changeColumn.size(); i++) {
					// Each entry writes its catid with the flag the object holds now, not the flag
					// it had when it was tapped.
					if(cdb.SynchronyVisiable2DB(changeColumn.get(i).getCatid(),changeColumn.get(i).getIsvisiable()))
					{
					}
				}
				cdb.Close();
			}
			finish();	
			break;
		default:
			break;
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Pairs with the CloseMe.add in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
