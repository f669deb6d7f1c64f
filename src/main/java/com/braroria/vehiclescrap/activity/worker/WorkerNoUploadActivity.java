/*
 * Shows workers that have not been uploaded yet as a paged list, with a query dialog that builds
 * an SQL filter and actions to upload, edit or delete a row. Every reload goes through
 * MyOnRefreshListener: a flag such as refresh, load more, edit or delete picks the offset and row
 * count, and then Worker.getNoUploadWorkerList fills the shared mData list shown by
 * MyListViewAdapter. Uploads go to ComActivity and edits to WorkerEditActivity; their results come
 * back in onActivityResult and start a matching reload. A long press opens the platform context
 * menu on older SDKs and a custom dialog on newer ones, and both lead to the same listUpload,
 * listEdit and listDel helpers.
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
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.impls.Worker;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未上传从业人员
 */
public class WorkerNoUploadActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that let onActivityResult tell an edit result from an upload result.
	 */
	private static final int REQ_CODE_MODIFY_WORKER = 1;
	private static final int REQ_CODE_UPLOAD_WORKER = 2;
	
	/**
	 * Item ids added in onCreateContextMenu and matched again in onContextItemSelected.
	 */
	private static final int LIST_CONTEXT_MENU_UPLOAD = 0;
	private static final int LIST_CONTEXT_MENU_EDIT = 1;
	private static final int LIST_CONTEXT_MENU_DELETE = 2;
	
	private AlertDialog mAlertDlgQuery;
	private View mQueryView;
	private MyListViewAdapter mAdapter;
	private MyListView mListView;
	private MyOnRefreshListener mListener;
	private List<Map<String, String>> mData;
	private Handler mHandler;
	/**
	 * Paging pair set in onBindList: the start is an offset, and the end is passed as a row count,
	 * since LIST_LOAD_MORE pairs an offset of mData.size() with one page.
	 */
	private int mStartRowIndex;
	private int mEndRowIndex;
	/**
	 * Static, so the last filter is shared by every instance of this activity; null means no
	 * filter.
	 */
	private static String mQuerySql;
	private Worker mPersonObj;
	private Context mContext;
	private ImageButton mBack;
	private TextView mMore;
	private TextView mTitle;
	
	private EditText mQueryName;
	private EditText mQueryCardId;
	private RadioButton mQuerySexAll;
	private RadioButton mQueryMan;
	private RadioButton mQueryWoman;
	private RadioButton mQueryLogoutAll;
	private RadioButton mQueryNoLogout;
	private RadioButton mQueryLogout;
	
	private TextView mTxtListMsg;
	/**
	 * Row map saved by createListViewDialog so that ListLongListener knows which worker was
	 * pressed.
	 */
	private Map<String, String> currentItem = null;
	private AlertDialog listviewDlg = null;
	private View listViewLongClickView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_no_upload);
		mPersonObj = new Worker();
		mData = new ArrayList<Map<String, String>>();
		mContext= this;
		// Order matters: query() reads the dialog fields created in setView, and mListener must
		// exist from setListView before the first load. That first LIST_REFRESH nulls mQuerySql,
		// so the list starts unfiltered.
		setView();
		setListView();
		mQuerySql = query();
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onClick(View v) {
		// Ignores a second tap that comes too quickly, so the dialog or finish is not triggered
		// twice.
		if(MyClickUtils.isFastDoubleClick()){
			return;
		}
		int id=v.getId();
		if(mBack.getId()==id){
			this.finish();
		}else if(mMore.getId()==id){
				mAlertDlgQuery.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String sqlstr; 
		int uploadRownum;

		switch(requestCode){
			case REQ_CODE_MODIFY_WORKER: 	
				if(RESULT_OK==resultCode){
					// Calling query() also rewrites mQuerySql from the current dialog fields, so
					// the reload uses that filter even if a refresh had cleared it.
					sqlstr = query();
					if(sqlstr!=null && sqlstr.length()>0){
						mListener.onNoticeBindList(MyConstant.LIST_EDIT);
					}
				}
				break;
			
			case REQ_CODE_UPLOAD_WORKER: 	
				if(RESULT_OK==resultCode){

					sqlstr = query();
					if(sqlstr!=null && sqlstr.length()>0){
						// The returned rownum, defaulting to 0, is subtracted from the reload
						// count in onBindList. For example, 20 loaded rows and rownum 3 reload 17.
						uploadRownum = data.getIntExtra("rownum", 0);
						mListener.onNoticeBindList(MyConstant.LIST_UPLOAD,uploadRownum);
					}
				}
				break;
		}
	}

	private void setView(){
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mMore = (TextView) findViewById(R.id.textViewMore);
		mTitle = (TextView) findViewById(R.id.textViewTitle);
		mTxtListMsg=(TextView)findViewById(R.id.txt_list_msg);
		mMore.setVisibility(View.VISIBLE);
		mMore.setText(getString(R.string.btn_query_normal));
		mTitle.setText("未上传从业人员");
		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
		
		// The query layout is inflated once and kept, so the typed criteria survive between
		// openings of the dialog.
		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_worker_no_upload_query,null);
		mQueryName = (EditText)mQueryView.findViewById(R.id.editName);
		mQueryCardId = (EditText)mQueryView.findViewById(R.id.editCardId);
		mQuerySexAll = (RadioButton)mQueryView.findViewById(R.id.rbtSexAll);
		mQueryMan = (RadioButton)mQueryView.findViewById(R.id.rbtMan);
		mQueryWoman = (RadioButton)mQueryView.findViewById(R.id.rbtWoman);
		mQueryLogoutAll = (RadioButton)mQueryView.findViewById(R.id.rbtLogoutAll);
		mQueryNoLogout = (RadioButton)mQueryView.findViewById(R.id.rbtNoLogout);
		mQueryLogout = (RadioButton)mQueryView.findViewById(R.id.rbtLogout);
		createQueryDialog();
		
		listViewLongClickView = LayoutInflater.from(mContext).inflate(R.layout.activity_undertake_list_click,null);
	}
	
	private void setListView(){
		mListView = (MyListView) findViewById(R.id.listView);
		mHandler = new Handler();
		// 自定义适配器
		mAdapter = new MyListViewAdapter(this, mData);
		// 刷新监听器
		mListener = new MyOnRefreshListener();
		// At or below LIST_DIALOG_MIN_VERSION the platform context menu is used; above it a custom
		// dialog opens instead.
		if (Build.VERSION.SDK_INT <= MyApp.LIST_DIALOG_MIN_VERSION) { 
			// 添加长按菜单
		   registerForContextMenu(mListView);
		}else { 
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
				@Override
				 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
					// Subtracts one to map the list position to an mData index, the same shift
					// used in onCreateContextMenu.
					createListViewDialog(mData.get(position - 1)); 
					return true;
				 }
			 });
		}
		
		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
		// 为ListView添加点击事件
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}
	
	/**
	 * 查询
	 */
	private String query(){
		// 单引号转义，防止拼接SQL被注入
		String name = mQueryName.getText().toString().replace("'", "''");
		String cardId = mQueryCardId.getText().toString().replace("'", "''");
		
		// "1=1" lets every later condition start with " AND". For example, typing O'Li as the name
		// gives 1=1 AND F_NAME LIKE '%O''Li%'.
		mQuerySql = "1=1";
		if(name.length()>0){
			mQuerySql += " AND F_NAME LIKE '%" + name + "%'";
		}
		if(cardId.length()>0){
			mQuerySql += " AND F_CARD_ID LIKE '%" + cardId + "%'";
		}
		if(mQuerySexAll.isChecked()){
			// "All" adds no condition, so rows with no sex value are listed too.
		}else if(mQueryMan.isChecked()){
			// Sex is matched against stored values that hold both a code and a label; the adapter
			// checks the same two strings.
			mQuerySql += " AND F_SEX='1 男'";
		}else if(mQueryWoman.isChecked()){
			mQuerySql += " AND F_SEX='2 女'";
		}
		if(mQueryLogoutAll.isChecked()){
			// "All" adds no condition either.
		}else if(mQueryNoLogout.isChecked()){
			mQuerySql += " AND F_IS_LEAVE='0'";
		}else if(mQueryLogout.isChecked()){
			mQuerySql += " AND F_IS_LEAVE='1'";
		}
		return mQuerySql;
	}
	
	// 长按菜单响应函数
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = null;	
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int position=info.position-1;
		// Only the header title comes from mData; onContextItemSelected reads the id and name back
		// from the row's own text views.
		String menuItemTitle = mData.get(position).get("F_NAME").toString();
		menu.setHeaderTitle(menuItemTitle);
		menu.add(0, LIST_CONTEXT_MENU_UPLOAD, 0, "上传信息");
		menu.add(0, LIST_CONTEXT_MENU_EDIT, 1, "修改信息");
		menu.add(0, LIST_CONTEXT_MENU_DELETE, 2, "删除信息");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	
		String operRecordId=((TextView)info.targetView.findViewById(R.id.txt_id)).getText().toString();
		String operRecordName=((TextView)info.targetView.findViewById(R.id.txt_title)).getText().toString();
		// An empty id returns false without acting; otherwise the action runs and the superclass
		// result is returned.
		if(operRecordId!=null&&operRecordId.length()>0){
			switch (item.getItemId()) {
				case LIST_CONTEXT_MENU_UPLOAD:
					listUpload(operRecordId);
					break;
				case LIST_CONTEXT_MENU_EDIT:
					listEdit(operRecordId);
					break;
				case LIST_CONTEXT_MENU_DELETE:
					listDel(operRecordId, operRecordName);			
					break;
				default:
					break;
			}
			return super.onContextItemSelected(item);
		}
		return false;
	}
	
	/**
	 * 创建长按菜单
	 */
	private void createListViewDialog(Map<String, String> item) {
		listviewDlg = new AlertDialog.Builder(this).create();
		listviewDlg.setTitle(item.get("F_NAME"));
		// A fresh view is inflated on each long press, so the dialog never receives a view that is
		// still attached to an earlier dialog.
		listViewLongClickView = LayoutInflater.from(mContext).inflate(R.layout.activity_undertake_list_click,null);
		TextView menuUpload = (TextView)listViewLongClickView.findViewById(R.id.menu_upload);
		TextView menuEdit = (TextView)listViewLongClickView.findViewById(R.id.menu_edit);
		TextView menuDel = (TextView)listViewLongClickView.findViewById(R.id.menu_del);
		// 添加监听器 
		ListLongListener listener = new ListLongListener();
		menuUpload.setOnClickListener(listener);
		menuEdit.setOnClickListener(listener);
		menuDel.setOnClickListener(listener);
		listviewDlg.setView(listViewLongClickView,0,0,0,0);
		this.currentItem = item;
		listviewDlg.show();
	}
	
	/**
	 * 自定义弹框监听
	 *
	 */
	public class ListLongListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(currentItem==null){
				Toast.makeText(mContext, "错误代码 101", Toast.LENGTH_LONG).show();
			}else{
				//记录ID
				String operRecordId = currentItem.get("F_WORKER_ID");
				String operRecordName = currentItem.get("F_NAME");
				//判断动作
				switch(v.getId()){
				case R.id.menu_upload:
					listUpload(operRecordId);
					break;
				case R.id.menu_edit:
					listEdit(operRecordId);
					break;
				case R.id.menu_del:
					listDel(operRecordId,operRecordName);
					break;
				default:
					break;
				}
				//隐藏
				listviewDlg.hide();
				listviewDlg.dismiss();
			}
		}
	}

	//点击上传
	private void listUpload(String operRecordId){
		// 创建Intent对象，用于打开指定的Activity
		Intent intent = new Intent(this, ComActivity.class);
		intent.putExtra("type", ComActivity.UPLOAD_WORKER);
		intent.putExtra("key", operRecordId);
		// The upload screen is chosen by the "type" extra and the worker by "key"; its result
		// arrives under REQ_CODE_UPLOAD_WORKER.
		startActivityForResult(intent, REQ_CODE_UPLOAD_WORKER);	// 调用startActivityForResult方法打开Activity
	}
	//点击修改
	private void listEdit(String operRecordId){
		Intent intent = new Intent(mContext, WorkerEditActivity.class);
		intent.putExtra("workerId", operRecordId);
		startActivityForResult(intent, REQ_CODE_MODIFY_WORKER);
	}
	//点击删除
	private void listDel(String operRecordId,String operRecordName){
		MyMsg.confirm(mContext, "确定删除"+operRecordName+"的信息吗？",
					new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try{
				// Runs only after the user confirms. On success, LIST_DELETE reloads one row fewer
				// than are shown now; any exception is logged, and no message is shown.
				if(mPersonObj.deleteWorker(operRecordId,false)){// 若从业人员信息删除成功
						mListener.onNoticeBindList(MyConstant.LIST_DELETE);
						MyMsg.toastS(mContext, "删除成功");
					} else {
						MyMsg.toastS(mContext, "删除失败");
					}
				}catch(Exception ex){
					MyLog.e("WorkerNoUploadActivity->onContextItemSelected()" + ex.getMessage()); 
				}
			}
		});
	}
	
	/**
	 * 创建查询框
	 */
	private void createQueryDialog(){
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle("从业人员信息查询");
		mAlertDlgQuery.setView(mQueryView,0,0,0,0);
		mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which){
	        	
	        	//---关闭对话框---
	        	controlDialog(dialog, true);
	        }
	    });
		
		mAlertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which){
	        	//---执行查询---
	        	String sqlstr = query();
	        	if(sqlstr!=null && sqlstr.length()>0){
	        		mListener.onNoticeBindList(MyConstant.LIST_QUERY);
	        	}
	        	controlDialog(dialog, true);
	        }
	    });
		
		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which){
	        	// Reset to the empty label and the two "All" options, so the next query() adds no
	        	// conditions.
	        	mQueryName.setText(R.string.lab_empty);
	        	mQueryCardId.setText(R.string.lab_empty);
	        	mQuerySexAll.setChecked(true);
	        	mQueryLogoutAll.setChecked(true);
	        	
	        	//---不关闭对话框---
	        	controlDialog(dialog, false);
	        }
	    });
	}
	
	/**
	 * 控制对话框关闭
	 * 
	 * @param dialog 对话框对象
	 * @param isClose 是否关闭
	 */
	private void controlDialog(DialogInterface dialog,boolean isClose){
		try {
			// Writes the private mShowing flag of the dialog's superclass by reflection. The
			// dialog's button handling checks this flag before dismissing, so false keeps it on
			// screen. Any failure is only printed.
			Field field = dialog.getClass().getSuperclass()
			.getDeclaredField("mShowing");
			field.setAccessible(true);
			// true:关闭对话框,false:不关闭对话框
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * 点击ListView项响应函数
	 *
	 */
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The same fast-tap guard as onClick, so one tap opens only one detail screen.
			if(MyClickUtils.isFastDoubleClick()){
				return;
			}
			Intent intent = new Intent(mContext, WorkerDetailActivity.class);
			// Passes the row's hidden id text, a CharSequence, as the workerId extra.
			intent.putExtra("workerId", ((TextView)view.findViewById(R.id.txt_id)).getText());
			startActivity(intent);
			// Puts the tapped row back at its current offset, so the list does not jump.
			mListView.setSelectionFromTop(position, view.getTop());
		}
	}
	
	/**
	 * 自定义下拉刷新监听器
	 *
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {
		
		public void onNoticeBindList(int operFlag) {
			this.onNoticeBindList(operFlag, 0);
		}
		
		public void onNoticeBindList(int operFlag, int rownum) {
			// Starts the progress dialog that the finally block in onBindList closes. The flag and
			// rownum are packed into a Bundle under the same names that onBindList takes as
			// parameters.
			mListView.startProgressDialog();
			
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			mListView.bindList(data);
		}
		
		@Override
		public void onRefresh() {
			
			// Pull-to-refresh and the load-more footer both go through onNoticeBindList, so they
			// show the same progress handling.
			mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		@Override
		public void onLoadMore() {
			mListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		@Override
		public void onBindList(int operFlag,int rownum) {
			try {
				// Each branch sets the offset and count for the flag. Using 20 shown rows: EDIT
				// reloads 20, DELETE reloads 19, and UPLOAD with rownum 3 reloads 17. REFRESH and
				// ADD also drop the filter by nulling mQuerySql, while the other flags keep it.
				if(MyConstant.LIST_REFRESH == operFlag){
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mData.clear();
				}else if(MyConstant.LIST_LOAD_MORE == operFlag){
					// Load more keeps the current rows and asks for the next page, starting after
					// the last loaded row.
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				}else if(MyConstant.LIST_ADD == operFlag){
					mStartRowIndex = 0;
					// ADD reloads one more than is shown once at least a full page is loaded, and
					// otherwise loads a single page.
					mEndRowIndex = mData.size() >= MyConstant.LIST_PAGE_SIZE ? mData.size() + 1 : MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mData.clear();
				}else if(MyConstant.LIST_EDIT == operFlag){
					mStartRowIndex = 0;
					mEndRowIndex = mData.size();
					mData.clear();
				}else if(MyConstant.LIST_DELETE == operFlag){
					mStartRowIndex = 0;
					mEndRowIndex =  mData.size()-1;
					mData.clear();
				}else if(MyConstant.LIST_QUERY == operFlag){
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				}else if(MyConstant.LIST_UPLOAD == operFlag){
					mStartRowIndex = 0;
					mEndRowIndex =  mData.size()-rownum;
					mData.clear();
				}
				List<Map<String, String>> data = mPersonObj.getNoUploadWorkerList(mQuerySql, null, mStartRowIndex, mEndRowIndex);
				// A null or empty result leaves mData as cleared above, so the count shows 0 and
				// the list shows nothing.
				if(data!=null && data.size()>0){
					if(MyConstant.LIST_LOAD_MORE == operFlag){
						for(Map<String, String> map : data){
							mData.add(map);
						}
					}else{
						mData.addAll(data);
					}
				}
				mTxtListMsg.setText("当前共计："+mData.size()+"条记录");
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				//定位到指定位置
				if(MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag){
					//---定位到顶端---
					mListView.setSelectionFromTop(0, 0);
				}
			} finally {
				// Runs even if loading throws, so the progress dialog never stays open. The
				// exception itself still reaches the caller.
				mListView.finishProgressDialog();
			}
		}
	}
	
	/**
	 * ListView的数据适配器
	 *
	 */
	private final class MyListViewAdapter extends BaseAdapter{
		Context context;
		List<Map<String, String>> data;
		
		public MyListViewAdapter(Context context, List<Map<String, String>> data){
			this.context = context;
			// Holds the activity's own mData list, so a clear or add in onBindList followed by
			// notifyDataSetChanged updates the view.
			this.data = data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call and does not reuse convertView.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_no_upload, null);
			TextView txtId = (TextView)convertView.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView)convertView.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView)convertView.findViewById(R.id.txt_memo_right);
			ImageView imgListImg = (ImageView)convertView.findViewById(R.id.img_list_img);
			
			txtMemoRight.setVisibility(View.VISIBLE);
			
			try {
				String id = data.get(position).get("F_WORKER_ID");
				String name = data.get(position).get("F_NAME");
				String cardId = data.get(position).get("F_CARD_ID");
				String sex = data.get(position).get("F_SEX");
				String inDate = MyDateTime.toLong(data.get(position).get("F_IN_DATE"));
				String isLeave = data.get(position).get("F_IS_LEAVE");
				
				txtId.setText(id);
				txtTitle.setText(name);
				// A missing field throws here and is caught below, which logs it and returns the
				// row partly filled.
				txtMemo.setText(cardId + "    " + (isLeave.trim().equals("1") ? "离职" : "在职"));
				txtMemoRight.setText(inDate);
				// Other sex values leave the layout's default image.
				if("1 男".equals(sex)){
					imgListImg.setImageResource(R.drawable.man);
				}else if("2 女".equals(sex)){
					imgListImg.setImageResource(R.drawable.woman);
				}
			} catch (Exception ex) {
				MyLog.e("MyListViewAdapter->getView()" + ex.getMessage()); 
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Returns the position, so the id given to click handlers is just the list index.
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
}
