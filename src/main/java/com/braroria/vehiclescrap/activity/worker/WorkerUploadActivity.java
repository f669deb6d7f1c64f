/*
 * Shows a paged, filterable list of worker records from Worker.getUploadWorkerList and lets the
 * user open a record's detail screen or delete one. onCreate builds the views, the query dialog
 * and the list, then asks MyOnRefreshListener for a refresh. Every reload passes an operation flag
 * through onNoticeBindList to MyListView.bindList, and onBindList turns that flag into row bounds
 * and a filter before fetching. The rows live in mData, which the adapter and the listener share.
 * The filter lives in the static mQuerySql, which query() writes and the refresh and add paths
 * reset. Deletion starts from a context menu on older systems and from a long-press dialog on
 * newer ones, and both paths go through listDel.
 */
package com.braroria.vehiclescrap.activity.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.impls.Worker;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已上传从业人员
 * 
 */
public class WorkerUploadActivity extends Activity implements View.OnClickListener {
	// ******************************
	// Fields
	// ******************************
	private Context mContext;
	private ImageButton mBack;
	private TextView mMore, mTitle, mTxtListMsg;
	private MyListView mListView;
	private Handler mHandler;
	private MyListViewAdapter mAdapter;
	private MyOnRefreshListener mListener;
	/**
	 * Row bounds passed to getUploadWorkerList; onBindList recomputes both from the operation flag
	 * before each fetch.
	 */
	private int mStartRowIndex, mEndRowIndex;
	/**
	 * Each row is a map of column names such as F_WORKER_ID and F_NAME to values. The adapter
	 * holds this same list object, so onBindList's clear and add calls change what is shown once
	 * notifyDataSetChanged runs.
	 */
	private List<Map<String, String>> mData;
	/**
	 * Filter condition for fetches. Being static, it is shared by every instance of this activity;
	 * query() rebuilds it, and the refresh and add paths set it to null, which drops the filter.
	 */
	private static String mQuerySql;

	// Query Fields
	private View mQueryView;
	private AlertDialog mAlertDlgQuery;
	private EditText mQueryName, mQueryCardId;
	private RadioButton mQuerySexAll, mQueryMan, mQueryWoman, mQueryLogoutAll,
			mQueryNoLogout, mQueryLogout;

	private Worker mPersonObj;
	private static final int LIST_CONTEXT_MENU_DELETE = 1;
	private static final int REQ_CODE_MODIFY_WORKER = 1;

	/**
	 * Row chosen by the most recent long press; ListLongListener reads its id and name from here.
	 */
	private Map<String, String> currentItem = null;
	
	private AlertDialog listviewDlg = null;
	
	private View listViewLongClickView = null;

	// ******************************
	// Override Methods
	// ******************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_no_upload);

		this.mPersonObj = new Worker();
		this.mData = new ArrayList<Map<String, String>>();
		this.mContext = this;

		this.setView();
		this.setListView();
		// The first load takes the refresh path, which also clears any filter left in the static
		// mQuerySql by an earlier instance.
		this.mListener.onNoticeBindList(MyConstant.LIST_REFRESH);// 初始化列表
	}

	@Override
	public void onClick(View v) {
		// 防止重复点击
		if (!MyClickUtils.isFastDoubleClick()) {
			int btnId = v.getId();
			if (this.mBack.getId() == btnId) {
				this.finish();
			} else if (this.mMore.getId() == btnId) {
				this.mAlertDlgQuery.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (REQ_CODE_MODIFY_WORKER): {
			if (RESULT_OK == resultCode) {
				// 如果查询条件存在，强制刷新列表
				String sql = this.query();
				if (null != sql && sql.length() > 0)
					this.mListener.onNoticeBindList(MyConstant.LIST_EDIT);
			}
			break;
		}
		default:
		}
	}

	// ******************************
	// Methods
	// ******************************
	/**
	 * 设置页面元素
	 */
	private void setView() {
		this.mBack = (ImageButton) super.findViewById(R.id.imageButtonBack);
		this.mMore = (TextView) super.findViewById(R.id.textViewMore);
		this.mTitle = (TextView) super.findViewById(R.id.textViewTitle);
		this.mTxtListMsg = (TextView) super.findViewById(R.id.txt_list_msg);

		this.mMore.setVisibility(View.VISIBLE);
		this.mMore.setText(super.getString(R.string.btn_query_normal));// 设置文字
		this.mTitle.setText("已上传从业人员");

		this.mBack.setOnClickListener(this);
		this.mMore.setOnClickListener(this);

		// Query View
		this.mQueryView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_worker_no_upload_query, null);
		this.mQueryName = (EditText) mQueryView.findViewById(R.id.editName);
		this.mQueryCardId = (EditText) mQueryView.findViewById(R.id.editCardId);
		this.mQuerySexAll = (RadioButton) mQueryView.findViewById(R.id.rbtSexAll);
		this.mQueryMan = (RadioButton) mQueryView.findViewById(R.id.rbtMan);
		this.mQueryWoman = (RadioButton) mQueryView.findViewById(R.id.rbtWoman);
		this.mQueryLogoutAll = (RadioButton) mQueryView.findViewById(R.id.rbtLogoutAll);
		this.mQueryNoLogout = (RadioButton) mQueryView.findViewById(R.id.rbtNoLogout);
		this.mQueryLogout = (RadioButton) mQueryView.findViewById(R.id.rbtLogout);

		// Dialog View
		this.createQueryDialog();// 必须在对话框的个别组件设定后在执行调用
		
		listViewLongClickView = LayoutInflater.from(mContext).inflate(R.layout.activity_undertake_list_click, null);
	}

	/**
	 * 设置ListView组件
	 */
	private void setListView() {
		this.mListView = (MyListView) super.findViewById(R.id.listView);

		// 设置列表组件
		this.mHandler = new Handler();
		this.mAdapter = new MyListViewAdapter(this, this.mData);

		// 设置事件监听器
		this.mListener = new MyOnRefreshListener();
		
		// 低版本系统使用上下文菜单，否则使用长按对话框
		if (Build.VERSION.SDK_INT <= MyApp.LIST_DIALOG_MIN_VERSION) {
			this.registerForContextMenu(this.mListView);
		} else {
			//长按事件
			this.mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// List positions are one ahead of mData indexes here, so position 1 maps to
					// mData.get(0).
					createListViewDialog(mData.get(position - 1));
					return true;
				}
			});
		}
		
		// 绑定列表组件
		this.mListView.setAdapter(this.mAdapter, this.mHandler);
		this.mListView.setonRefreshListener(this.mListener);
		this.mListView.setOnItemClickListener(new MyListItemOnClickListener());
		this.mListView.setFastScrollEnabled(true);// 设置快速滚动条
	}

	/**
	 * 查询结果
	 * 
	 * @return 查询条件
	 */
	private String query() {
		// 转义单引号，防止拼接到查询条件中的输入破坏语句
		String name = this.mQueryName.getText().toString().replace("'", "''");
		String cardId = this.mQueryCardId.getText().toString().replace("'", "''");

		// Starts from an always-true condition so each filter can be appended with a leading AND.
		// For example, name Li, Woman and NoLogout checked gives 1=1 AND F_NAME LIKE '%Li%' AND
		// F_SEX='2 女' AND F_IS_LEAVE='0'; with nothing entered and both "all" options checked the
		// result is just 1=1.
		mQuerySql = "1=1";
		if (name.length() > 0)
			mQuerySql += " AND F_NAME LIKE '%" + name + "%'";
		if (cardId.length() > 0)
			mQuerySql += " AND F_CARD_ID LIKE '%" + cardId + "%'";
		if (this.mQuerySexAll.isChecked()) {
			// "All" adds no condition, so rows with no sex value are listed too.
		} else if (this.mQueryMan.isChecked()) {
			// Sex is matched as the stored code-plus-label string; the adapter compares the same
			// two strings to choose the row icon.
			mQuerySql += " AND F_SEX='1 男'";
		} else if (this.mQueryWoman.isChecked()) {
			mQuerySql += " AND F_SEX='2 女'";
		}
		if (this.mQueryLogoutAll.isChecked()) {
			// "All" adds no condition either.
		} else if (this.mQueryNoLogout.isChecked()) {
			mQuerySql += " AND F_IS_LEAVE='0'";
		} else if (this.mQueryLogout.isChecked()) {
			mQuerySql += " AND F_IS_LEAVE='1'";
		}

		return mQuerySql;
	}

	// ******************************
	// OnCreateContextMenuListener 方法
	// ******************************
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Same one-position offset between the list and mData as in the long-press handler.
		int index = info.position - 1;
		menu.setHeaderTitle(this.mData.get(index).get("F_NAME").toString());

		menu.add(Menu.NONE, LIST_CONTEXT_MENU_DELETE, Menu.NONE, "删除信息");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Id and name are read from the pressed row's text views rather than from mData; a blank
		// id ends the action and returns false before any delete.
		String id = ((TextView) info.targetView.findViewById(R.id.txt_id)).getText().toString();
		String name = ((TextView) info.targetView.findViewById(R.id.txt_title)).getText().toString();
		if (null == id || id.length() <= 0)
			return false;

		switch (item.getItemId()) {
		case LIST_CONTEXT_MENU_DELETE:
			this.listDel(id, name);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	
	/**
	 * 列表长按事件
	 * 
	 * @param item
	 */
	private void createListViewDialog(Map<String, String> item) {
		// A new dialog and a freshly inflated view are built on every long press, because an
		// Android view can have only one parent and the view from an earlier dialog would still be
		// attached to it.
		listviewDlg = new AlertDialog.Builder(this).create();
		listviewDlg.setTitle(item.get("F_NAME"));

		listViewLongClickView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_undertake_list_click, null);

		TextView menuUpload = (TextView) listViewLongClickView.findViewById(R.id.menu_upload);
		TextView menuEdit = (TextView) listViewLongClickView.findViewById(R.id.menu_edit);
		TextView menuDel = (TextView) listViewLongClickView.findViewById(R.id.menu_del);

		ListLongListener listener = new ListLongListener();
		// The shared layout offers upload and edit too, but only delete is wired up here.
		menuUpload.setVisibility(View.GONE);
		menuEdit.setVisibility(View.GONE);
		menuDel.setOnClickListener(listener);

		listviewDlg.setView(listViewLongClickView, 0, 0, 0, 0);
		this.currentItem = item;
		listviewDlg.show();
	}
	
	public class ListLongListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// currentItem is null until a long press has set it; the listener then shows a toast
			// and does nothing else.
			if (currentItem == null) {
				Toast.makeText(mContext, "错误代码 101", Toast.LENGTH_LONG).show();
				return;
			}
			String id = currentItem.get("F_WORKER_ID");
			String name = currentItem.get("F_NAME");
			switch (v.getId()) {
			//删除
			case R.id.menu_del:
				listDel(id, name);
				break;
			default:
				break;
			}
			// The dialog closes after any menu click, including ids the switch does not handle;
			// the delete confirmation is a separate dialog.
			listviewDlg.hide();
			listviewDlg.dismiss();
		}
	}

	/**
	 * 删除指定项
	 * @param id
	 * @param name
	 */
	private void listDel(final String id, String name) {

		// Deletion runs only after the user confirms. On success the list reloads with
		// LIST_DELETE, which refetches one row fewer than are shown. A false result or any
		// exception shows the failure toast, and an exception is also logged.
		MyMsg.confirm(mContext, "确定删除" + name + "的信息吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					if (mPersonObj.deleteWorker(id, true)) {
						mListener.onNoticeBindList(MyConstant.LIST_DELETE);// 删除后刷新
						MyMsg.toastS(mContext, "删除成功");
					} else {
						MyMsg.toastS(mContext, "删除失败");
					}
				} catch (Exception ex) {
					MyLog.e("WorkerUploadActivity->onContextItemSelected()" + ex.getMessage());
					MyMsg.toastS(mContext, "删除失败");
				}
			}
		});
	}

	// ******************************
	// Dialog 方法
	// ******************************
	/**
	 * 创建查询对话框
	 */
	private void createQueryDialog() {
		// Built once in setView and reused by every press of the query button, so field values
		// persist between openings.
		this.mAlertDlgQuery = new AlertDialog.Builder(this).create();
		this.mAlertDlgQuery.setTitle("从业人员信息查询");
		this.mAlertDlgQuery.setView(this.mQueryView, 0, 0, 0, 0);

		this.mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passing true lets the dialog close as usual.
				controlDialog(dialog, true);
			}
		});

		this.mAlertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// LIST_QUERY does not reset mQuerySql, so the fetch uses the condition just built
				// and starts again from the first page.
				String sql = query();
				if (null != sql && sql.length() > 0)
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);// 按条件查询
				controlDialog(dialog, true);
			}
		});

		this.mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The clear button keeps the dialog open. Sex and status filters fall back to
				// "all", so the next query() filters on neither.
				mQueryName.setText(R.string.lab_empty);
				mQueryCardId.setText(R.string.lab_empty);

				mQuerySexAll.setChecked(true);
				mQueryLogoutAll.setChecked(true);

				controlDialog(dialog, false);
			}
		});
	}

	/**
	 * 控制对话框（是否关闭对话框）
	 * @param dialog
	 * @param isClose
	 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			// Writes isClose into the private mShowing field declared on the dialog's superclass.
			// The clear button passes false, so the dialog stays open after the click; the other
			// buttons pass true. Any reflection failure is printed and otherwise ignored.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	// ******************************
	// MyOnRefreshListener 方法
	// ******************************
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {
		public void onNoticeBindList(int operFlag) {
			// Every flag except upload goes through this form, which passes rownum 0.
			this.onNoticeBindList(operFlag, 0);
		}

		public void onNoticeBindList(int operFlag, int rownum) {
			// The progress indicator opened here is closed in onBindList's finally block, so it is
			// dismissed even when the fetch throws.
			mListView.startProgressDialog();// 开始执行前,打开进度条

			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);

			mListView.bindList(data);
		}

		@Override
		public void onRefresh() {
			mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		@Override
		public void onLoadMore() {
			mListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		@Override
		public void onBindList(int operFlag, int rownum) {
			try {
				// Each flag sets the start and end rows and whether mData is emptied first.
				// Refresh and query fetch one page from row 0, and only refresh clears the filter.
				if (MyConstant.LIST_REFRESH == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mData.clear();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {
					// Load more starts at the current row count and keeps the rows already loaded,
					// so new rows are appended after them.
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) {
					mStartRowIndex = 0;
					// Add refetches one row more than shown once a full page is loaded; with
					// LIST_PAGE_SIZE 20, 25 shown rows give an end of 26, and 5 shown rows give
					// 20.
					mEndRowIndex = mData.size() >= MyConstant.LIST_PAGE_SIZE ? mData
							.size() + 1 : MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mData.clear();
				} else if (MyConstant.LIST_EDIT == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = mData.size();
					mData.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {
					mStartRowIndex = 0;
					// Delete refetches one row fewer than shown, for example 25 rows give an end
					// of 24.
					mEndRowIndex = mData.size() - 1;
					mData.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) {
					mStartRowIndex = 0;
					// Upload drops rownum rows from the refetch; 25 shown rows with rownum 3 give
					// an end of 22.
					mEndRowIndex = mData.size() - rownum;
					mData.clear();
				}

				// An unrecognised flag keeps the bounds from the previous call and does not clear
				// mData, so its result is appended to the rows already shown.
				List<Map<String, String>> list = mPersonObj.getUploadWorkerList(mQuerySql, null, mStartRowIndex, mEndRowIndex);
				// A null or empty result leaves mData as it was after any clear, so the count line
				// can show 0 records.
				if (null != list && list.size() > 0) {
					if (MyConstant.LIST_LOAD_MORE == operFlag) {
						for (Map<String, String> map : list) {
							mData.add(map);
						}
					} else {
						mData.addAll(list);
					}
				}

				// 显示列表记录
				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();// 通知列表刷新完成
				if (MyConstant.LIST_REFRESH == operFlag
						|| MyConstant.LIST_QUERY == operFlag) {
					// Only refresh and query jump back to the top; edit, delete, add and load more
					// keep the scroll position.
					mListView.setSelectionFromTop(0, 0);// 移动焦点到第一项
				}
			} finally {
				mListView.finishProgressDialog();
			}
		}
	}

	// ******************************
	// MyListViewAdapter 方法
	// ******************************
	private final class MyListViewAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> data;

		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call, and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_no_upload, null);

			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);

			txtMemoRight.setVisibility(View.VISIBLE);

			// If F_IS_LEAVE is missing, trim throws, the error is logged and the row is left
			// partly filled. A sex value that matches neither string leaves the image from the
			// layout.
			try {
				String id = data.get(position).get("F_WORKER_ID");
				String name = data.get(position).get("F_NAME");
				String cardId = data.get(position).get("F_CARD_ID");
				String sex = data.get(position).get("F_SEX");
				String inDate = MyDateTime.toLong(data.get(position).get("F_IN_DATE"));
				String isLeave = data.get(position).get("F_IS_LEAVE");

				txtId.setText(id);
				txtTitle.setText(name);
				txtMemo.setText(cardId + "    " + (isLeave.trim().equals("1") ? "离职" : "在职"));
				txtMemoRight.setText(inDate);

				if ("1 男".equals(sex)) {
					imgListImg.setImageResource(R.drawable.man);
				} else if ("2 女".equals(sex)) {
					imgListImg.setImageResource(R.drawable.woman);
				}
			} catch (Exception ex) {
				MyLog.e("MyListViewAdapter->getView()" + ex.getMessage());
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}
	}

	// ******************************
	// MyListItemOnClickListener 方法
	// ******************************
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!MyClickUtils.isFastDoubleClick()) {
				Intent intent = new Intent(mContext, WorkerDetailActivity.class);
				// The worker id is taken from the tapped row's txt_id text and passed as the
				// "workerId" extra.
				intent.putExtra("workerId", ((TextView) view.findViewById(R.id.txt_id)).getText());
				startActivity(intent);
				// Restores the tapped row at its current offset so the list does not jump when the
				// user comes back.
				mListView.setSelectionFromTop(position, view.getTop());
			}
		}
	}
}
