/*
 * Lets the user drill down through a table of six-digit region codes, from provinces to cities to
 * districts, and returns the chosen district to the caller. A code's digits give its level: XX0000
 * is a province, XXXX00 a city, any other six-digit code a district, and 010000 is a special top
 * entry kept out of the province list. Each row click either reloads the shared listData field
 * with the next level through bindList or, at district level, finishes with region_id and
 * region_name as the result.
 */
package com.braroria.vehiclescrap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehiclescrap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegionListActivity extends Activity {

	private final int LEVEL_BU = 1;
	private final int LEVEL_SHENG = 2;
	private final int LEVEL_SHI = 3;
	private final int LEVEL_QU = 4;
	private ListView listViewRegion = null;
	private MyListViewAdapter listAdapter = null;
	/**
	 * Current rows, each a map with F_Id and F_Name; bindList replaces the whole list, and the
	 * adapter reads this field on every call, so it sees the new list.
	 */
	private List<Map<String, String>> listData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle("全国行政区划");
		setContentView(R.layout.activity_list_region);

		setView();

		init();
	}

	@Override
	protected void onDestroy() {
		listData = null;
		listAdapter = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the cancelled result before the default back handling closes the activity, so
			// the caller gets no region.
			setResult(Activity.RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setView() {
		listData = new ArrayList<Map<String, String>>();

		listViewRegion = (ListView) findViewById(R.id.listViewRegion);
		listAdapter = new MyListViewAdapter(this);
		listViewRegion.setAdapter(listAdapter);
		listViewRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				String regionId = ((TextView) view.findViewById(R.id.textViewId)).getText().toString().trim();
				String regionName = ((TextView) view.findViewById(R.id.textViewName)).getText().toString().trim();
				int level = getRegionLevel(regionId);

				// An id that is not six characters gives level 0, which also lands here;
				// getSimpleRegionId then returns an empty string and bindList gets level 1, which
				// loads nothing.
				if (LEVEL_QU != level) {
					// For example, city 110100 at level 3 gives prefix 1101 and loads level 4, the
					// districts 1101__.
					String simpleRegionId = getSimpleRegionId(regionId, level);
					bindList(simpleRegionId, level + 1);
				} else {
					Intent _intent = new Intent();
					_intent.putExtra("region_id", regionId);
					_intent.putExtra("region_name", regionName);
					setResult(Activity.RESULT_OK, _intent);
					finish();
				}
			}
		});
	}

	private void init() {
		Intent _intent = this.getIntent();
		// A missing region extra becomes an empty prefix, and a missing level reads as 0 and falls
		// back to the province list, which needs no prefix.
		String regionId = _intent.getExtras().getString("region");
		if (regionId == null) {
			regionId = "";
		}
		int level = _intent.getExtras().getInt("level");
		if (level == 0) {
			level = LEVEL_SHENG;
		}
		bindList(regionId, level);
	}

	private void bindList(String simpleRegionId, int level) {
		MySqlite helper = MySqlite.getInstance("HDVehicleScrap/database/region.db3");

		// Nothing is loaded for level 1 or when the database cannot be opened, so the current rows
		// stay on screen.
		if (helper.open() && LEVEL_BU != level) {
			String where;

			// Each pattern matches the next level under the prefix and excludes the parent itself:
			// with prefix 11 the city query matches 11__00 but not 110000, and with prefix 1101
			// the district query matches 1101__ but not 110100.
			if (LEVEL_SHENG == level) {
				where = "F_Id LIKE '__0000' AND F_Id<>'010000'";
			} else if (LEVEL_SHI == level) {
				where = String.format("F_Id LIKE '%s__00' AND F_Id<>'%s0000'", simpleRegionId, simpleRegionId);
			} else if (LEVEL_QU == level) {
				where = String.format("F_Id LIKE '%s__' AND F_Id<>'%s00'", simpleRegionId, simpleRegionId);
			} else {
				return;
			}

			try {
				List<Map<String, String>> list = helper.query("T_Region", new String[] { "F_Id", "F_Name" }, where, null, "F_Id ASC", null);
				// A null result keeps the previous rows on screen.
				if (list != null) {
					listData = list;
				}

				if (listAdapter != null && list != null) {
					listAdapter.notifyDataSetChanged();
					listViewRegion.setSelectionFromTop(0, 0);
				}
			} catch (Exception x) {
				MyLog.e("RegionListActivity->bindList()" + x.getMessage());
			} finally {
				helper.close();
			}
		}
	}

	/**
	 * Derives the level from the code's digits alone: 010000 is level 1, 320000 level 2, 320500
	 * level 3 and 320508 level 4, while null or any length other than six gives 0.
	 */
	private int getRegionLevel(String regionId) {
		if (regionId != null && regionId.length() == 6) {
			if ("010000".equals(regionId)) {
				return LEVEL_BU;
			}
			if ("0000".equals(regionId.substring(2).toString())) {
				return LEVEL_SHENG;
			}
			if ("00".equals(regionId.substring(4).toString())) {
				return LEVEL_SHI;
			}
			return LEVEL_QU;
		}
		return 0;
	}

	/**
	 * Returns the prefix shared by the children of a code at the given level: two digits for
	 * levels 1 and 2, four for level 3, the full code for level 4, and an empty string for a bad
	 * code or level.
	 */
	private String getSimpleRegionId(String regionId, int level) {
		if (regionId != null && regionId.length() == 6) {
			if (level >= LEVEL_BU && level <= LEVEL_QU) {
				String id = "";
				if (LEVEL_BU == level) {
					id = regionId.substring(0, 2);
				} else if (LEVEL_SHENG == level) {
					id = regionId.substring(0, 2);
				} else if (LEVEL_SHI == level) {
					id = regionId.substring(0, 4);
				} else if (LEVEL_QU == level) {
					id = regionId;
				}
				return id;
			}
		}
		return "";
	}

	private final class MyListViewAdapter extends BaseAdapter {
		private Context context = null;

		public MyListViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_region, null);

			TextView txtId = (TextView) convertView.findViewById(R.id.textViewId);
			TextView txtName = (TextView) convertView.findViewById(R.id.textViewName);
			TextView txtAbove = (TextView) convertView.findViewById(R.id.textViewAbove);
			TextView txtBelow = (TextView) convertView.findViewById(R.id.textViewBelow);
			LinearLayout layoutAbove = (LinearLayout) convertView.findViewById(R.id.linearLayoutAbove);
			LinearLayout layoutBelow = (LinearLayout) convertView.findViewById(R.id.linearLayoutBelow);

			try {
				final String id = listData.get(position).get("F_Id");
				final String name = listData.get(position).get("F_Name");
				final int level = getRegionLevel(id);
				txtId.setText(id);
				txtName.setText(name);

				// The below link is always hidden, and the above link is hidden for the top two
				// levels, which have nothing above them.
				layoutBelow.setVisibility(View.GONE);

				if (LEVEL_BU == level || LEVEL_SHENG == level) {
					layoutAbove.setVisibility(View.GONE);
				}

				txtAbove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes back to the parent's siblings: for district 320508 the prefix is
						// taken at level 2, giving 32, and level 3 loads the cities of province
						// 32; for a city the level 1 prefix feeds a level 2 query, which lists all
						// provinces.
						String simpleRegionId = getSimpleRegionId(id, level - 2);
						bindList(simpleRegionId, level - 1);
					}
				});

				txtBelow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String simpleRegionId = getSimpleRegionId(id, level);
						bindList(simpleRegionId, level + 1);
					}
				});
			} catch (Exception ex) {
				MyLog.e("RegionListActivity->MyListViewAdapter->getView()" + ex.getMessage());
			}

			return convertView;
		}
	}
}
