/*
 * Shows the app's stored log entries in a paged, pull-to-refresh list and lets the user filter
 * them by date range and level. onCreate builds the views, the list and the query dialog, then
 * asks the list to refresh. Every reload goes through onNoticeBindList, which hands an operation
 * flag to the list view; onBindList turns that flag into a start row, an end row and a filter,
 * asks Log.getLogList for rows and appends them to mData, the list the adapter reads. The filter
 * lives in the static mQuerySql, built by query when the dialog is confirmed and cleared by a
 * refresh.
 */
package com.braroria.vehiclescrap.activity.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.DateTimeActivity;
import com.braroria.vehiclescrap.impls.Log;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：系统日志
 */
public class LogActivity extends Activity implements View.OnClickListener
{
	private Context mContext; 
	private ImageButton mBack;
	private Handler mHandler;
	private MyListView mListView;
	private MyListViewAdapter mAdapter;
	private MyOnRefreshListener mListener;
	private TextView mTxtTitle, mTxtListMsg, mTxtMoreMenu;
	private Log mLogObj;
	/**
	 * Backing list shared with the adapter; onBindList clears and refills it in place, so the
	 * adapter keeps seeing the same instance.
	 */
	private List<Map<String, String>> mData;
	/**
	 * Row bounds passed to getLogList; recomputed for each operation flag in onBindList.
	 */
	private int mStartRowIndex, mEndRowIndex;
	private final int REQ_CODE_QUERY_MINTIME = 1, REQ_CODE_QUERY_MAXTIME = 2;
	private EditText mQueryMinTime, mQueryMaxTime;
	private RadioButton mQueryAll, mQueryVLog, mQueryELog;
	/**
	 * Static, so the filter is shared by all instances of this activity; null means no filter.
	 */
	private static String mQuerySql;
	private AlertDialog mAlertDlgQuery;
	private View mQueryView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		mLogObj = new Log();
		mData = new ArrayList<Map<String, String>>();
		mContext = this;
		setView();
		setListView();
		setMenu();
		// The first load goes through the same path as pull-to-refresh, so it also clears any
		// filter left in mQuerySql.
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH); // 触发刷新事件
	}
	
	@Override
	protected void onDestroy() 
	{ 
		// The dialog is created in setMenu during onCreate, so it exists by the time the activity
		// is destroyed.
		mAlertDlgQuery.dismiss();
		mAlertDlgQuery = null;
		super.onDestroy(); 
	} 
	
	@Override
	public void onClick(View v)
	{
		// 防止重复点击
		if (MyClickUtils.isFastDoubleClick()) return;
		int id = v.getId();
		if (id == mBack.getId()) // 返回
		{
			finish();
		}
		else if (id == mTxtMoreMenu.getId()) // 查询
		{
			mAlertDlgQuery.show();
		}
		else if (id == mQueryMinTime.getId()) // 查询起始时间
		{
			// Both date fields open the same picker; the request code tells onActivityResult which
			// field receives the "date" extra.
			startActivityForResult(new Intent(mContext, DateTimeActivity.class), REQ_CODE_QUERY_MINTIME);
		}
		else if (id == mQueryMaxTime.getId()) // 查询结束时间
		{
			startActivityForResult(new Intent(mContext, DateTimeActivity.class), REQ_CODE_QUERY_MAXTIME);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQ_CODE_QUERY_MINTIME:
				// 查询起始时间
				if (resultCode == RESULT_OK)
				{
					// Only the returned date string is inserted; query later appends the time of
					// day to it.
					mQueryMinTime.setText(data.getExtras().getString("date"));
				}
				break;
			case REQ_CODE_QUERY_MAXTIME:
				// 查询结束时间
				if (resultCode == RESULT_OK)
				{
					mQueryMaxTime.setText(data.getExtras().getString("date"));
				}
			default:
				break;
		}
	}
	
	// 绑定控件视图
	private void setView()
	{
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mTxtMoreMenu = (TextView) findViewById(R.id.textViewMore);
		mTxtMoreMenu.setVisibility(View.VISIBLE); // 显示更多按钮
		mTxtTitle = (TextView) findViewById(R.id.textViewTitle);
		mTxtListMsg = (TextView) findViewById(R.id.txt_list_msg);
		mBack.setOnClickListener(this);
		mTxtMoreMenu.setOnClickListener(this);
		mTxtMoreMenu.setText(R.string.btn_query_normal);
		mTxtTitle.setText(getString(R.string.title_activity_log));
	}
	
	// 绑定ListView数据
	private void setListView()
	{
		mListView = (MyListView) findViewById(R.id.listView);
		mHandler = new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
		mListener = new MyOnRefreshListener();
		registerForContextMenu(mListView);
		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}
	
	private void setMenu()
	{
		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.log_query, null);
		mQueryMinTime = (EditText) mQueryView.findViewById(R.id.editLogQueryMinTime);
		mQueryMaxTime = (EditText) mQueryView.findViewById(R.id.editLogQueryMaxTime);
		mQueryAll = (RadioButton) mQueryView.findViewById(R.id.rbtAll);
		mQueryVLog = (RadioButton) mQueryView.findViewById(R.id.rbtVLog);
		mQueryELog = (RadioButton) mQueryView.findViewById(R.id.rbtELog);
		mQueryMinTime.setOnClickListener(this);
		mQueryMaxTime.setOnClickListener(this);
		// The dialog is built once here and reused; the query button only shows it.
		showDialog(R.string.lab_log_query, mQueryView);
	}
	
	/**
	 * 查询
	 */
	private String query()
	{
		String minTime = mQueryMinTime.getText().toString();
		String maxTime = mQueryMaxTime.getText().toString();
		// "1=1" lets every later condition be appended with " AND" regardless of which fields are
		// filled.
		mQuerySql = "1=1";
		// 设置时间范围
		if (minTime.length() > 0 && maxTime.length() > 0)
		{
			// The start date begins at 00:00:00 and the end date runs to 23:59:59, so both days
			// are included whole; choosing the same day in both fields selects that entire day.
			mQuerySql += " AND (DATETIME(TIME)>=DATETIME('" + minTime + " 00:00:00.000') AND DATETIME(TIME)<=DATETIME('" + maxTime + " 23:59:59.000'))";
		}
		else if (minTime.length() > 0 && maxTime.length() <= 0)
		{
			mQuerySql += " AND DATETIME(TIME)>=DATETIME('" + minTime + " 00:00:00.000')";
		}
		else if (minTime.length() <= 0 && maxTime.length() > 0)
		{
			mQuerySql += " AND DATETIME(TIME)<=DATETIME('" + maxTime + " 23:59:59.000')";
		}
		// 设置日志类型(全部/运行日志/异常日志)
		if (mQueryAll.isChecked())
		{
			// With "all" chosen, only rows whose Level is null are left out.
			mQuerySql += " AND Level IS NOT NULL";
		}
		else if (mQueryVLog.isChecked())
		{
			mQuerySql += " AND Level='V'";
		}
		else if (mQueryELog.isChecked())
		{
			mQuerySql += " AND Level='E'";
		}
		return mQuerySql;
	}
	
	/**
	 * 显示对话框
	 * @param title 标题资源ID
	 * @param view 对话框内容视图
	 */
	private void showDialog(int title, View view)
	{
		// Created rather than shown, so three buttons can be attached: cancel, confirm and clear.
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle(title);
		mAlertDlgQuery.setView(view, 0, 0, 0, 0);
		mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				controlDialog(dialog, true);
			}
		});
		
		mAlertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String sql = query();
				// query always returns at least "1=1", so this check passes whenever the dialog is
				// confirmed.
				if (sql != null && sql.length() > 0)
				{
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}
				controlDialog(dialog, true);
			}
		});
		
		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				mQueryMinTime.setText(R.string.lab_empty);
				mQueryMaxTime.setText(R.string.lab_empty);
				mQueryAll.setChecked(true);
				// Passing false keeps the dialog open after clearing, so the user can enter new
				// values.
				controlDialog(dialog, false);
			}
		});
	}
	
	/**
	 * 控制对话框是否关闭（通过反射设置mShowing）
	 * @param dialog 对话框
	 * @param isClose 是否关闭
	 */
	private void controlDialog(DialogInterface dialog, boolean isClose)
	{
		try
		{
			// Reads the private mShowing flag declared on Dialog, the superclass of the
			// AlertDialog the builder creates; Dialog's dismiss returns early when it is false, so
			// false keeps the dialog on screen and true lets the button close it. If the lookup
			// fails, the error is printed and the dialog keeps its default behaviour.
			Field field = dialog.getClass()
					.getSuperclass().getDeclaredField(
							"mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
	}
	
	/**
	 * 描述：列表数据适配器
	 */
	private final class MyListViewAdapter extends BaseAdapter
	{
		Context context;
		List<Map<String, String>> data;
		
		public MyListViewAdapter(Context context, List<Map<String, String>> data)
		{
			this.context = context;
			this.data = data;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row on every call and ignores convertView, so rows are not recycled.
			View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_log, null);
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			try
			{
				String id = data.get(position).get("LogId");
				String level = data.get(position).get("Level");
				String content = data.get(position).get("Content");
				String date = data.get(position).get("Time");
				txtId.setText(id);
				// Any level other than "V" is shown as an exception log; a missing Level makes
				// equals throw, which the catch logs, leaving that row's texts only partly set.
				if (level.equals("V"))
				{
					// 日志级别-运行日志
					txtTitle.setText("运行日志");
				}
				else
				{
					// 日志级别-异常日志
					txtTitle.setText("异常日志");
					// The color is set only in this branch; since rows are never reused, a run log
					// row never inherits the red text.
					txtTitle.setTextColor(Color.parseColor("#FF0000"));
				}
				txtMemo.setText(content);
				txtMemoRight.setText(date);
			}
			catch (Exception ex)
			{
				MyLog.e("获取日志信息列表失败，原因：" + ex.getMessage());
			}
			return view;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public Object getItem(int position)
		{
			return data.get(position);
		}
		
		public int getCount()
		{
			return data.size();
		}
	}

	/**
	 * 描述: 列表按钮事件
	 */
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			// 防止重复点击
			if (MyClickUtils.isFastDoubleClick()) return;
			// Shows the full content of the tapped row, read back from its memo view.
			MyMsg.info(mContext, ((TextView) view.findViewById(R.id.txt_memo)).getText().toString());
		}
	}
	
	/**
	 * 描述: 列表绑定数据事件
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener
	{
		/**
		 * 通知绑定数据
		 * @param operFlag 操作标识
		 */
		public void onNoticeBindList(int operFlag)
		{
			onNoticeBindList(operFlag, 0);
		}
		
		/**
		 * 通知绑定数据
		 * @param operFlag 操作标识
		 * @param rownum 行数
		 */
		public void onNoticeBindList(int operFlag, int rownum)
		{
			// Starts the list's progress display; the finally block in onBindList ends it even
			// when loading throws.
			mListView.startProgressDialog();
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			// rownum is only used by LIST_UPLOAD, where it is subtracted from the current row
			// count.
			data.putInt("rownum", rownum);
			mListView.bindList(data);
		}
		
		/**
		 * 刷新
		 */
		public void onRefresh()
		{
			onNoticeBindList(MyConstant.LIST_REFRESH);
		}
		
		/**
		 * 加载更多
		 */
		public void onLoadMore()
		{
			onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		/**
		 * 绑定数据
		 * @param operFlag
		 * 1刷新（开始索引从0开始，结束索引为默认加载条数，清除查询条件）
		 * 2加载更多（开始索引从现有数据总行数开始，结束索引为默认加载条数）
		 * 3开始索引从0开始，结束索引为现有行数+1（不足默认加载条数时取默认加载条数），清除查询条件
		 * 4开始索引从0开始，结束索引为现有总行数
		 * 5开始索引从0开始，结束索引为现有总行数-1
		 * 6查询（开始索引从0开始，结束索引为默认加载条数）
		 * 7开始索引从0开始，结束索引为现有总行数-rownum
		 */
		public void onBindList(int operFlag, int rownum)
		{
			try
			{
				// 初始化参数
				if (MyConstant.LIST_REFRESH == operFlag)
				{
					// 刷新
					mStartRowIndex = 0;
					// Refresh resets paging and drops the filter, so it always returns to the
					// unfiltered first page.
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mData.clear();
				}
				else if (MyConstant.LIST_LOAD_MORE == operFlag)
				{
					// 加载更多
					mStartRowIndex = mData.size();
					// Load more starts at the number of rows already loaded, so with 40 rows shown
					// it asks from index 40, and it keeps the current filter and rows.
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				}
				else if (MyConstant.LIST_ADD == operFlag)
				{
					mStartRowIndex = 0;
					// Adding reloads from the first row; with a page size of 20, 25 shown rows
					// give an end index of 26, while 12 shown rows give 20.
					mEndRowIndex = (mData.size() >= MyConstant.LIST_PAGE_SIZE ? mData.size() + 1 : MyConstant.LIST_PAGE_SIZE);
					mQuerySql = null;
					mData.clear();
				}
				else if (MyConstant.LIST_EDIT == operFlag)
				{
					mStartRowIndex = 0;
					// Edit reloads exactly as many rows as are shown, keeping the filter.
					mEndRowIndex = mData.size();
					mData.clear();
				}
				else if (MyConstant.LIST_DELETE == operFlag)
				{
					mStartRowIndex = 0;
					// Delete reloads one row fewer than currently shown, keeping the filter.
					mEndRowIndex = mData.size() - 1;
					mData.clear();
				}
				else if (MyConstant.LIST_QUERY == operFlag)
				{
					// 查询
					mStartRowIndex = 0;
					// Unlike refresh, query keeps mQuerySql, which query has just set.
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				}
				else if (MyConstant.LIST_UPLOAD == operFlag)
				{
					mStartRowIndex = 0;
					// Upload reloads the shown rows minus rownum; 30 shown rows with rownum 5 give
					// an end index of 25.
					mEndRowIndex = mData.size() - rownum;
					mData.clear();
				}
				// 获取ListView数据，将其存储到list中
				List<Map<String, String>> list = mLogObj.getLogList(mQuerySql, null, mStartRowIndex, mEndRowIndex);
				if (list != null && list.size() > 0)
				{
					// Both branches append rows in order; mData was cleared beforehand for every
					// matched flag except load more, which keeps the existing rows.
					if (MyConstant.LIST_LOAD_MORE == operFlag)
					{
						// 加载更多
						for (Map<String, String> map : list)
						{
							mData.add(map);
						}
					}
					else
					{
						// 其他
						mData.addAll(list);
					}
				}
				// The count reflects the rows now held in mData, not a database total.
				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");
				// 通知刷新
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag)
				{
					// Refresh and query replace the whole list, so the view scrolls back to the
					// first row.
					mListView.setSelectionFromTop(0, 0);// 在刷新或查询的时候回到首行
				}
			}
			finally
			{
				// Runs even if getLogList throws, so the progress display started in
				// onNoticeBindList always ends; the exception itself still propagates.
				mListView.finishProgressDialog();
			}
		}
	}
}
