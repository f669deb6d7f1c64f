/*
 * Shows a paged list of worker departure records loaded from Worker.getLogoutWorkerList, and lets
 * the user add, filter, upload and delete them. Every reload goes through MyOnRefreshListener: a
 * caller picks an operation flag, and onBindList turns that flag into a row window, refetches into
 * mData and tells the adapter to redraw. The shared state is mData, the filter text in mQuerySql
 * and the two row bounds. Upload and add run in other activities and report back through
 * onActivityResult, which triggers a reload. setView must run before query() is called, because
 * query() reads the query dialog's text fields.
 */
package com.braroria.vehiclescrap.activity.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.impls.Worker;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkerLogoutActivity extends Activity implements
		View.OnClickListener {
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
	 * add screen and 2 for the upload screen.
	 */
	private static final int REQ_CODE_ADD_WORKER          = 1;
	private static final int REQ_CODE_UPLOAD_WORKER_LOGOUT = 2;
	/**
	 * Item ids for the context menu built in onCreateContextMenu and switched on in
	 * onContextItemSelected.
	 */
	private static final int LIST_CONTEXT_MENU_UPLOAD     = 0;
	private static final int LIST_CONTEXT_MENU_DELETE     = 1;

	private ImageButton mBack;
	private TextView mTitle;
	private TextView mMoreMenu;
	private Context mContext;
	private MoreMenuView mMoreView;
	private Worker mPersonObj;
	private TextView mTxtListMsg;
	private MyListView mListView;
	private MyOnRefreshListener mListener;
	private Handler mHandler;
	private List<Map<String, String>> mData;
	private MyListViewAdapter mAdapter;
	private AlertDialog mAlertDlgQuery;
	private EditText mQueryName;
	private EditText mQueryCardId;
	private View mQueryView;
	/**
	 * Filter condition handed to getLogoutWorkerList. It is static, so every instance of this
	 * activity shares it. query() rebuilds it from the dialog fields, and onBindList sets it to
	 * null for refresh and add.
	 */
	private static String mQuerySql;
	/**
	 * Row window for the next fetch, set in onBindList from the operation flag before each call to
	 * getLogoutWorkerList.
	 */
	private int mStartRowIndex;
	private int mEndRowIndex;

	/**
	 * Row picked by the last long click, set by createListViewDialog and read by ListLongListener.
	 */
	private Map<String, String> currentItem = null;
	private AlertDialog listviewDlg = null;
	private View listViewLongClickView = null;//长按时的视图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_no_upload);
		mPersonObj = new Worker();
		mData = new ArrayList<Map<String, String>>();
		mContext = this;
		setView();
		setListView();

		// Builds the filter from the query dialog's fields, which setView created, and then runs
		// the first load.
		mQuerySql = query();
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onClick(View v) {
		// A click that MyClickUtils reports as a fast repeat is dropped.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (mBack.getId() == id) {
			// 返回
			finish();
		} else if (mMoreMenu.getId() == id) {
			// 操作
			mMoreView.showPopupMenu();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_ADD_WORKER:
			if (Activity.RESULT_OK == resultCode) {
				// query() rebuilds the filter and always returns at least "1=1", so this check
				// passes and the list reloads after a worker is added.
				if (query() != null && query().length() > 0)
					mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
			}
			break;
		case REQ_CODE_UPLOAD_WORKER_LOGOUT:
			if (Activity.RESULT_OK == resultCode) {
			String sqlstr = query();
			if (sqlstr != null && sqlstr.length() > 0) {
				// Number of rows uploaded, as reported by the upload screen. If the extra is
				// missing this is 0, which reloads the same number of rows.
				int uploadRownum = data.getIntExtra("rownum", 0);
				mListener.onNoticeBindList(MyConstant.LIST_UPLOAD, uploadRownum);
			}
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item, so that the platform calls onMenuOpened when the menu key is
		// pressed.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mMoreView.isShowing()) {
			mMoreView.dismiss();
		} else {
			mMoreView.showPopupMenu();
		}
		// Returning false stops the system menu from opening, so the menu key only toggles the
		// popup.
		return false;
	}

	/**
	 * Popup anchored under the "操作" text, offering add and query.
	 */
	private final class MoreMenuView extends PopupWindow {
		private Context mContext;
		private View mAnchorView;
		private Button mAdd;
		private Button mQuery;

		public MoreMenuView(Context context) {
			super(context);
			mContext = context;
		}

		public void setView(View v) {
			mAnchorView = v;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.activity_worker_logout_popup_more, null);
			view.setFocusableInTouchMode(true);
			// Focusable in touch mode, so the content view receives key events while the popup has
			// focus; the menu key then closes it.
			view.setOnKeyListener(mKeyListener);
			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			// A non-null background lets the popup be dismissed by touches outside it.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setAnimationStyle(R.style.PopupMenuAnimation);
			this.mAdd = (Button) view.findViewById(R.id.btnAdd);
			this.mQuery = (Button) view.findViewById(R.id.btnQuery);
			mAdd.setOnClickListener(mClickListener);
			mQuery.setOnClickListener(mClickListener);
		}

		/** 显示PopupWindow */
		public void showPopupMenu() {
			// Drops down 5 pixels below the anchor set in setView, so setView must have been
			// called first.
			this.showAsDropDown(mAnchorView, 0, 5);
		}

		/** 关闭PopupWindow */
		public void hidePopupMenu() {
			if (this.isShowing()) {
				this.dismiss();
			}
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Add opens WorkerLogoutAddActivity for a result; query shows the dialog built in
				// createQueryDialog.
				if (mAdd.getId() == id) {
					// 添加
					((Activity) mContext).startActivityForResult(new Intent(
							mContext, WorkerLogoutAddActivity.class), REQ_CODE_ADD_WORKER);
				} else if (mQuery.getId() == id) {
					// 查询
					mAlertDlgQuery.show();
				}
				// The popup closes after either button.
				hidePopupMenu();
			}
		};

		private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					hidePopupMenu();
				}
				// Returns true for every key, so no key event on the popup content travels
				// further.
				return true;
			}
		};
	}

	private void setView() {
		// 返回按钮
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		// 操作按钮
		mMoreMenu = (TextView) findViewById(R.id.textViewMore);
		// Title
		mTitle = (TextView) findViewById(R.id.textViewTitle);
		// List Message
		mTxtListMsg = (TextView) findViewById(R.id.txt_list_msg);
		// 操作按钮显示
		mMoreMenu.setVisibility(View.VISIBLE);
		mMoreMenu.setText("操作");
		// 设置界面头名称
		mTitle.setText(getString(R.string.title_activity_worker_logout));
		// 事件
		mBack.setOnClickListener(this);
		mMoreMenu.setOnClickListener(this);
		// 操作
		mMoreView = new MoreMenuView(this);
		mMoreView.setView(mMoreMenu);
		// 查询对话框
		mQueryView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_worker_logout_query, null);
		mQueryName = (EditText) mQueryView.findViewById(R.id.editName);
		mQueryCardId = (EditText) mQueryView.findViewById(R.id.editCardId);
		createQueryDialog();
		//listView长按时的布局
		listViewLongClickView = LayoutInflater.from(mContext).inflate(R.layout.activity_undertake_list_click, null);
	}

	private void setListView() {
		mListView = (MyListView) findViewById(R.id.listView);
		mHandler = new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
		mListener = new MyOnRefreshListener();
		// On platforms up to MyApp.LIST_DIALOG_MIN_VERSION the list uses a context menu; on newer
		// ones a long click opens the dialog from createListViewDialog. Both routes end in
		// listUpload or listDel.
		if (android.os.Build.VERSION.SDK_INT <= MyApp.LIST_DIALOG_MIN_VERSION) {
			this.registerForContextMenu(mListView);// 注册上下文菜单
		} else {
			mListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// ListView positions run one ahead of mData: position 1 maps to mData
							// index 0, so row 0 is not a data row.
							createListViewDialog(mData.get(position - 1));
							return true;
						}
					});
		}

		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}

	/**
	 * Renders the rows of mData. It holds the same list object, so changes made by onBindList
	 * appear after notifyDataSetChanged.
	 */
	private final class MyListViewAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> data;

		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			super();
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_no_upload, null);
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);
			try {
				String name = data.get(position).get("F_NAME");
				String cardId = data.get(position).get("F_CARD_ID");
				// getSexByCardId throws for a non-digit. The catch below then logs the error and
				// the row is returned with no text, since every setText call comes after this
				// line.
				int sex = getSexByCardId(cardId);
				String logoutDate = MyDateTime.toLong(data.get(position).get("F_DATE"));

				txtId.setText(cardId);
				txtTitle.setText(name);
				txtMemo.setText(cardId);
				txtMemoRight.setText(logoutDate);
				txtMemoRight.setVisibility(View.VISIBLE);
				
				// 1：男，2：女
				if(1 == sex) {
					imgListImg.setImageResource(R.drawable.man);
				} else if(2 == sex) {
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

	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {
		public void onNoticeBindList(int operFlag) {
			onNoticeBindList(operFlag, 0);
		}
		
		/**
		 * Starts the progress dialog and hands the flag and row count to MyListView through
		 * bindList. onBindList takes the same two values and closes the dialog in its finally
		 * block.
		 */
		public void onNoticeBindList(int operFlag, int rownum) {
			mListView.startProgressDialog();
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

		/**
		 * For every flag except load more, mData is cleared and the window restarts at 0, so the
		 * rows now shown are fetched again in one call. Example with 60 rows shown: delete asks
		 * for 0 to 59, an upload of 2 rows asks for 0 to 58, and load more starts at 60 with
		 * LIST_PAGE_SIZE as the second bound.
		 */
		@Override
		public void onBindList(int operFlag, int rownum) {
			try {
				if (MyConstant.LIST_REFRESH == operFlag) {
					// 刷新，每页50条
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					// Refresh and add drop the filter, so getLogoutWorkerList receives null. Edit,
					// delete, query and upload keep the last filter built by query().
					mQuerySql = null;
					mData.clear();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {
					// 加载更多
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) {
					mStartRowIndex = 0;
					// At or past one page, asks for one row more than is shown (60 shown gives
					// 61); below that, asks for a full page.
					mEndRowIndex = mData.size() >= MyConstant.LIST_PAGE_SIZE ? mData
							.size() + 1 : MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mData.clear();
				} else if (MyConstant.LIST_EDIT == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = mData.size();
					mData.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {
					// 删除一条后重新加载
					mStartRowIndex = 0;
					mEndRowIndex = mData.size() - 1;
					mData.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {
					// 查询
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) {
					// 上传后去掉已上传的条数重新加载
					mStartRowIndex = 0;
					mEndRowIndex = mData.size() - rownum;
					mData.clear();
				}
				List<Map<String, String>> list = mPersonObj.getLogoutWorkerList(
							WorkerLogoutActivity.mQuerySql, null, mStartRowIndex, mEndRowIndex);
				// A null or empty result leaves mData cleared, or unchanged for load more.
				if (list != null && list.size() > 0) {
					// Load more appends to the rows it kept. Every other flag cleared mData above,
					// so addAll refills it.
					if (MyConstant.LIST_LOAD_MORE == operFlag) {
						for (Map<String, String> map : list)
							mData.add(map);
					} else {
						mData.addAll(list);
					}
				}
				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();

				// Only refresh and query scroll back to the top; the other flags keep the scroll
				// position.
				if (MyConstant.LIST_REFRESH == operFlag
						|| MyConstant.LIST_QUERY == operFlag) {
					mListView.setSelectionFromTop(0, 0);
				}
			} finally {
				// Runs even if the fetch throws, so the progress dialog started in
				// onNoticeBindList always closes.
				mListView.finishProgressDialog();
			}
		}
	}

	private final class MyListItemOnClickListener implements	
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			
			// Reads from the row's views, not from mData, so the message shows what getView
			// rendered.
			String cardId = ((TextView) view.findViewById(R.id.txt_id)).getText().toString();
			String name = ((TextView) view.findViewById(R.id.txt_title)).getText().toString();
			String logoutDate = ((TextView) view.findViewById(R.id.txt_memo_right)).getText().toString();
			String msg = "姓名："   + name   + "\r\n" + 
			             "身份证：" + cardId + "\r\n" + 
			             "离职日期：" + logoutDate;
			MyMsg.info(WorkerLogoutActivity.this, msg);
		}
	}

	private String query() {
		String name = mQueryName.getText().toString();
		String cardId= mQueryCardId.getText().toString();
		// Starting from "1=1" lets each filter append " AND ..." whether or not one came before;
		// with both fields empty the result is just "1=1". Single quotes are doubled inside the
		// LIKE literal, so the name a'b becomes F_NAME LIKE '%a''b%'.
		mQuerySql = "1=1";
		if (name.length() > 0) {
			mQuerySql += " AND F_NAME LIKE '%" + name.replace("'", "''") + "%'";
		}

		if (cardId.length() > 0) {
			mQuerySql += " AND F_CARD_ID LIKE '%" + cardId.replace("'", "''") + "%'";
		}
		// The result is also stored in mQuerySql, which onBindList passes to getLogoutWorkerList.
		return mQuerySql;
	}
	
	/**
	 * Reads one digit: index 14 of a 15-character id or index 16 of an 18-character id. Odd gives
	 * 1 and even gives 2. Any other length gives -1. A non-digit there throws
	 * NumberFormatException.
	 */
	private int getSexByCardId(String cardId) {
		int ret = -1;
		if(cardId != null && cardId.length() > 0 && (cardId.length() == 15 || cardId.length() == 18)) {
			int i = 0;
			if(cardId.length() == 15) {
				i = Integer.parseInt(cardId.substring(14, 15));
			} else if(cardId.length() == 18) {
				i = Integer.parseInt(cardId.substring(16, 17));
			}
			if(checkIsOdd(i)) {
				ret = 1;
			} else {
				ret = 2;
			}
		}
		return ret;
	}
	
	private boolean checkIsOdd(int number) {
		return number % 2 != 0;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The same one-row shift as the long-click path: ListView position 1 is mData index 0.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
		menu.setHeaderTitle(mData.get(position).get("F_NAME").toString());
		menu.add(0, LIST_CONTEXT_MENU_UPLOAD, 0, "上传信息");
		menu.add(0, LIST_CONTEXT_MENU_DELETE, 1, "删除信息");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The id and name come from the pressed row's views, not from mData. An empty id text
		// skips the action and returns false.
		String id = ((TextView) menuInfo.targetView.findViewById(R.id.txt_id))
				.getText().toString();
		final String name = ((TextView) menuInfo.targetView.findViewById(R.id.txt_title)).getText().toString();
		boolean ret = false;
		if (id != null && id.length() > 0) {
			switch (item.getItemId()) {
			// 上传
			case LIST_CONTEXT_MENU_UPLOAD:
				listUpload(id);
				break;
			// 删除
			case LIST_CONTEXT_MENU_DELETE:
				listDel(id, name);
				break;
			}
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	/**
	 * Click handler for the upload and delete entries of the long-click dialog. It works on
	 * currentItem and closes the dialog after either action.
	 */
	public class ListLongListener implements View.OnClickListener {//ListView长按
		@Override
		public void onClick(View v) {
			// currentItem is set in createListViewDialog before the dialog shows. If it is null,
			// an error toast appears and the dialog stays open.
			if(currentItem == null) {
				Toast.makeText(mContext, "错误代码 101", Toast.LENGTH_LONG).show();
			}else {
				String id = currentItem.get("F_CARD_ID");
				String name = currentItem.get("F_NAME");
				
				switch (v.getId()) {
					case R.id.menu_upload:
						listUpload(id);
						break;
					case R.id.menu_del:
						listDel(id, name);
						break;
					default:
						break;
				}
				
				listviewDlg.hide();
				listviewDlg.dismiss();
			}
		}
	}
	
	private void createListViewDialog(Map<String, String> item) {
		listviewDlg = new AlertDialog.Builder(this).create();
		listviewDlg.setTitle(item.get("F_NAME"));
		// Inflated anew for each dialog, so every dialog gets a view that has no parent yet.
		listViewLongClickView = LayoutInflater.from(mContext).inflate(R.layout.activity_undertake_list_click,
				null);
		TextView menuUpload = (TextView) listViewLongClickView.findViewById(R.id.menu_upload);// 上传
		TextView menuEdit = (TextView) listViewLongClickView.findViewById(R.id.menu_edit);// 编辑
		TextView menuDel = (TextView) listViewLongClickView.findViewById(R.id.menu_del);// 删除
		ListLongListener listener = new ListLongListener();
		menuUpload.setOnClickListener(listener);
		// The edit entry is hidden.
		menuEdit.setVisibility(View.GONE);
		menuDel.setOnClickListener(listener);
		listviewDlg.setView(listViewLongClickView, 0, 0, 0, 0);
		// Set before show, so that ListLongListener finds this row.
		currentItem = item;
		listviewDlg.show();
	}

	private void listUpload(String id) {
		// 上传
		Intent uploadIntent = new Intent(WorkerLogoutActivity.this, ComActivity.class);
		// The card id is the key. The result comes back to onActivityResult under
		// REQ_CODE_UPLOAD_WORKER_LOGOUT, with the uploaded row count in "rownum".
		uploadIntent.putExtra("type", ComActivity.UPLOAD_LEAVE);
		uploadIntent.putExtra("key", id);
		startActivityForResult(uploadIntent, REQ_CODE_UPLOAD_WORKER_LOGOUT);
	}
	
	private void listDel(String id, String name) {
		// 删除
		MyMsg.confirm(mContext,"确定删除" + name + "的信息吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					if(mPersonObj.deleteWorkerLogout(id)) {
						mListener.onNoticeBindList(MyConstant.LIST_DELETE);
						MyMsg.toastS(mContext, "离职信息删除成功");
					} else {
						MyMsg.toastS(mContext, "离职信息删除失败");
					}
				} catch (Exception ex) {
					MyLog.e("WorkerLogoutActivity->onContextItemSelected()" + ex.getMessage());
					MyMsg.toastS(mContext, "离职信息删除失败");
				}
			}
		});
	}

	private void createQueryDialog() {
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle("离职信息查询");
		mAlertDlgQuery.setView(mQueryView, 0, 0, 0, 0);
		mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener() {
			// 取消
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// true lets the dialog close as usual.
				controlDialog(dialog, true);
			}
		});
		mAlertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener() {
			// 确定
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilds the filter from the two fields; LIST_QUERY keeps that filter for the
				// fetch and scrolls to the top.
				String sql = query();
				if (sql != null && sql.length() > 0) {
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}
				controlDialog(dialog, true);
			}
		});
		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {
			// 清空
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empties the fields without refetching. The old filter stays in use until the
				// confirm button is pressed.
				mQueryName.setText(R.string.lab_empty);
				mQueryCardId.setText(R.string.lab_empty);
				// false keeps the dialog open so the user can type new values.
				controlDialog(dialog, false);
			}
		});
	}

	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			// Sets the private mShowing field declared on the dialog's superclass, which is Dialog
			// for an AlertDialog. With false the dialog counts as not showing, so the dismiss that
			// follows a button click is skipped and the dialog stays open; true restores normal
			// closing. A reflection failure is only printed, and the dialog then closes on any
			// button.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
}
