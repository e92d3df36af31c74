/*
 * Wraps every screen built on it in a SlidingMenu. onCreate builds the left menu, fills its column
 * list and makes the menu the activity's root view. The overridden setContentView then puts the
 * subclass's own layout into the menu's content side. The column list is rebuilt each time the
 * menu opens, from a first-page entry plus the columns read from the database, and tapping an
 * entry asks the home screen to show that column. Subclasses must call super.onCreate before
 * setContentView, because slidingMenu is created there.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabetro.db.DbUsingHelp;
import com.drabetro.model.Column;
import com.drabetro.rmlt.R;
import com.drabetro.stub.slidingmenu.SlidingMenu;
import com.drabetro.tool.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the main screen: its content lies above the left sliding menu. The menu lists the first
 * page and the visible columns (a tap shows that column on the home screen) and opens search,
 * add-column, favourites, the app square and settings.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	private int mTitleRes;
	private SlidingMenu slidingMenu;
	// 菜单中的栏目，与columnNames一一对应
	private List<Column> columns = new ArrayList<Column>();
	private ArrayAdapter<String> columnNames;

	/**
	 * The title resource is kept and applied in onCreate. Subclasses must pass it, since this
	 * class has no no-argument constructor.
	 */
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		slidingMenu = new SlidingMenu(this);
		View menu = getLayoutInflater().inflate(R.layout.slidingmenu_behind, null);
		columnNames = new ArrayAdapter<String>(this, R.layout.slidingmenu_column_item);
		ListView columnList = (ListView) menu.findViewById(R.id.slidingmenu_columns);
		columnList.setAdapter(columnNames);
		columnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// columns and columnNames are filled in the same order, so the row's position indexes
			// the matching Column.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
				// With no home screen registered, the tap only closes the menu.
				if (home != null) {
					home.runQuest(columns.get(position).getCatid(), columns.get(position).getCatname());
				}
				slidingMenu.showContent();
			}
		});
		menu.findViewById(R.id.slidingmenu_search).setOnClickListener(this);
		menu.findViewById(R.id.slidingmenu_add_column).setOnClickListener(this);
		menu.findViewById(R.id.slidingmenu_fav).setOnClickListener(this);
		menu.findViewById(R.id.slidingmenu_appsquare).setOnClickListener(this);
		menu.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
		slidingMenu.setMenu(menu);
		// Columns may have been changed in DrabeTroAddColumn since the menu was last shown.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				loadColumns();
			}
		});
		loadColumns();
		// Calls the superclass method directly, because this class's own override would try to put
		// the menu inside itself.
		super.setContentView(slidingMenu);
	}

	/**
	 * The screen's own layout goes above the menu.
	 */
	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	// 首页在前，其后为可见栏目
	private void loadColumns() {
		Column firstPage = new Column();
		// Catid 0 marks the first-page entry. Its name is the splash headline text, or myFirstPage
		// when that text is empty.
		firstPage.setCatid(0);
		String headline = Tool.fetchSplashData(this).getHeadline().getText();
		firstPage.setCatname(Tool.isStringDataNull(headline) ? getString(R.string.myFirstPage) : headline);
		// Cleared before refilling, so each opening rebuilds the list instead of appending to it;
		// the ArrayAdapter refreshes its view on each clear and add.
		columns.clear();
		columns.add(firstPage);
		columns.addAll(DbUsingHelp.getColumnListByPage(this, 1));
		columnNames.clear();
		for (Column column : columns) {
			columnNames.add(column.getCatname());
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.slidingmenu_search:
			target = DrabeTroSearchNews.class;
			break;
		case R.id.slidingmenu_add_column:
			target = DrabeTroAddColumn.class;
			break;
		case R.id.slidingmenu_fav:
			target = DrabeTroFavNews.class;
			break;
		case R.id.slidingmenu_appsquare:
			target = DrabeTroAPPsquare.class;
			break;
		// Only five views are registered with this listener, so any other id here is the settings
		// entry.
		default:
			target = DrabeTroSetting.class;
			break;
		}
		// Closed, so opening it again on return shows the columns as they are then.
		slidingMenu.showContent();
		startActivity(new Intent(this, target));
	}
}
