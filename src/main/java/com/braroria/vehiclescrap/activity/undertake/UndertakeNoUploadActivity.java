/*
 * Lists locally stored vehicle undertaking records, filtered by their upload flag. The user can
 * page through them, narrow them with a query dialog, and upload, edit or delete one record.
 * onCreate builds the views and the query dialog, then init wires up the list and asks
 * MyOnRefreshListener for the first page. Every list change goes through onNoticeBindList, which
 * packs an operation flag and row count into a Bundle for MyListView. onBindList then works out
 * the row window, queries Undertake with the shared selection string and refills mData, which the
 * adapter also holds. Child screens for edit, upload, date and dictionary picks report back
 * through onActivityResult, which either fills query fields or rebinds the list.
 */
package com.braroria.vehiclescrap.activity.undertake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.CheckBox;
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
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MyText;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.activity.DateTimeActivity;
import com.braroria.vehiclescrap.activity.DicListActivity;
import com.braroria.vehiclescrap.impls.Undertake;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The no-argument constructor shows not-uploaded records. A subclass that passes true to the
 * protected constructor changes the title and default filter, and hides the upload and edit
 * actions.
 */
public class UndertakeNoUploadActivity extends Activity implements View.OnClickListener {
	
	private ImageButton mBack = null; 		 	//返回按钮
	private TextView	mMore = null;		 	//查询按钮
	private TextView    mTitle= null;           //标题栏
	
	private AlertDialog listviewDlg = null;		//弹出菜单
	private View listViewLongClickView = null;	//弹出菜单视图
	
	private TextView mTxtListMsg = null;		//列表其他信息显示
	/**
	 * Rows currently shown. The adapter holds this same list, so it is cleared and refilled in
	 * place and never replaced.
	 */
	private List<Map<String, String>> mData = null;	
	/**
	 * Offset and limit passed to Undertake.getUndertakeList. Load-more moves mStartRowIndex to the
	 * current size and sets mEndRowIndex to one page size, so mEndRowIndex acts as a row count.
	 */
	private int mStartRowIndex = 0;
	private int mEndRowIndex = 0;
	
	private MyListView mListView = null;
	private MyListViewAdapter mAdapter = null;
	private MyOnRefreshListener mListener = null;
	private Handler mHandler= null;
	/**
	 * Where-condition built by getQuery and read by onBindList. It always begins with
	 * defaultSelection. clearQureyDlg and the refresh and add rebinds reset it, while a query,
	 * edit, delete or upload rebind keeps it.
	 */
	private String selection= "";			//查询条件
	/**
	 * Every list query starts from this condition, so the screen only ever shows records not yet
	 * uploaded (or, in UndertakeUploadActivity, only uploaded ones).
	 */
	private final String defaultSelection;
	private final boolean isUploaded;		//已上传记录：只能查看和删除
	
	
	private AlertDialog  queryDlg = null;			//查询
	private View queryView = null;
	private EditText editTextQueryOwner = null;		//APP车主姓名
	private EditText editTextPrefix = null;		    //APP车号地区字符
	private EditText editTextLetter = null;		    //APP车号字母字符
	private EditText editTextQueryCarId = null;		//APP车牌号
	private EditText editTextQueryBrand = null;		//APP品牌
	private EditText editTextQueryVin = null;		//APPVIN
	private EditText editTextQueryUploadMin = null;	//APP上传开始时间
	private EditText editTextQueryUploadMax = null;	//APP上传结束时间
	private CheckBox checkboxAccident = null;		//APP事故车辆
	private CheckBox checkboxSuspect = null;		//APP可疑车辆
	private RadioButton radioButtonQueryAll = null;		//APP承接来源（全部）
	private RadioButton radioButtonQueryTake = null;	//APP承接来源（自接）
	private RadioButton radioButtonQueryNotTake = null;	//APP承接来源（非自接）
	
	private Context mContext = null;			
	private Undertake mUndertakeObj = null;
	
	private static final int REQ_CODE_MODIFY_UNDERTAKE  = 1;	//修改车辆承接信息
	private static final int REQ_CODE_UPLOAD_UNDERTAKE  = 2;	//上传车辆承接信息
	private static final int REQ_CODE_DATE_MIN      = 3;    //上传开始时间
	private static final int REQ_CODE_DATE_MAX      = 4;    //上传结束时间
	private static final int REQ_CODE_REGION        = 5;    //全国地区字典
	private static final int REQ_CODE_LETTER        = 6;    //全国字母字典	
	
	/**
	 * 列表上下文菜单项
	 */
	private static final int LIST_CONTEXT_MENU_UPLOAD = 2;
	private static final int LIST_CONTEXT_MENU_EDIT   = 3;
	private static final int LIST_CONTEXT_MENU_DELETE = 4;
	/**
	 * Row whose long-press dialog is open. ListLongListener reads its F_REG_ID, so this must be
	 * set before that dialog is shown.
	 */
	private Map<String, String> currentItem = null;
	
	public UndertakeNoUploadActivity() {
		this(false);
	}
	
	/**
	 * The flag and the default condition are fixed for the activity's lifetime, since both fields
	 * are final.
	 */
	protected UndertakeNoUploadActivity(boolean isUploaded) {
		this.isUploaded = isUploaded;
		this.defaultSelection = isUploaded ? "F_IS_UPLOAD='1'" : "F_IS_UPLOAD='0'";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setView must run first, because init and clearQureyDlg use the query fields that setView
		// inflates.
		setView();
		init();
	}
	
	@Override
	protected void onDestroy() {
		
		// Clearing mListView lets DelInfoTask.onPostExecute detect that the screen is gone and
		// skip the rebind.
		mData = null;
		mListView = null;
		mAdapter  = null;
		mUndertakeObj = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
		// Taps that MyClickUtils reports as fast double clicks are ignored, so a burst of taps
		// does not open duplicate child screens.
		if(!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();
			
			if(mBack.getId() == id) {
				finish();
			}
			else if(mMore.getId()==id) {
				queryDlg.show();
			}
			else if(id == editTextQueryUploadMin.getId()) {
				startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_DATE_MIN);
			}
			else if(id== editTextQueryUploadMax.getId()) {
				startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_DATE_MAX);
			}
			else if(id == editTextPrefix.getId()) {
				// The plate prefix fields open DicListActivity on a named dictionary table. The
				// request code tells onActivityResult which field to fill.
				Intent intentPrefix =  new Intent(this, DicListActivity.class);
				intentPrefix.putExtra("title", "车牌号前缀-地区");
				intentPrefix.putExtra("table", "T_Region");
				startActivityForResult(intentPrefix, REQ_CODE_REGION);
			}
			else if(id == editTextLetter.getId()) {
				Intent intentLetter = new Intent(this, DicListActivity.class);
				intentLetter.putExtra("title", "车牌号前缀-字母");
				intentLetter.putExtra("table", "T_Letter");
				startActivityForResult(intentLetter, REQ_CODE_LETTER);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode) {
	      case REQ_CODE_DATE_MIN:       //起始时间
		      if (resultCode == Activity.RESULT_OK)
		      {
		        // Extras are read only on RESULT_OK, so a cancelled picker leaves the field
		        // unchanged.
		        Bundle bundle = data.getExtras();
		        String date = bundle.getString("date");
		        editTextQueryUploadMin.setText(date);
		      }
		      break;
		      
		  case REQ_CODE_DATE_MAX:       //结束时间
			  if (resultCode == Activity.RESULT_OK)
			  {
				  Bundle bundle = data.getExtras();
				  String date = bundle.getString("date");
				  editTextQueryUploadMax.setText(date);
			  }
			  break;
			  
		  case REQ_CODE_REGION:    //车号前缀地区
			  if (resultCode == Activity.RESULT_OK) {
				  Bundle bundle = data.getExtras();
				  // The dictionary value is cut at its first space with MyText.getAfterStr. A
				  // non-empty region also seeds the plate field, with the cursor at its end, so
				  // the user types the rest.
				  String region = MyText.getAfterStr(bundle.getString("value")," ");
				  editTextPrefix.setText(region);
				  if(region.length() > 0) {
					  editTextQueryCarId.setText(region);
					  editTextQueryCarId.setSelection(region.length());
				  }
			  }
			  break;
			  
		  case REQ_CODE_LETTER:    //车号前缀字母
			  if (resultCode == Activity.RESULT_OK) {
				  Bundle bundle = data.getExtras();
				  String letter = MyText.getAfterStr(bundle.getString("value")," ");
				  editTextLetter.setText(letter);
				  
				  //前缀
				  String prefix = editTextPrefix.getText().toString() + letter;
				  if(prefix.length() > 0) {
					  editTextQueryCarId.setText(prefix);
					  editTextQueryCarId.setSelection(prefix.length());
				  }
			  }
			  break;
			  
		  case REQ_CODE_MODIFY_UNDERTAKE:    //修改车辆承接信息
			  // Rebinds whatever the result code is, reloading as many rows as were shown so edits
			  // appear without losing the loaded depth.
			  mListener.onNoticeBindList(MyConstant.LIST_EDIT);
			  break;
			  
		  case REQ_CODE_UPLOAD_UNDERTAKE:    //上传车辆承接信息
			  if(Activity.RESULT_OK == resultCode) {
				  // Uploaded rows leave this list, so the rebind fetches that many fewer. With 20
				  // rows loaded and 1 uploaded, it fetches 19.
				  int uploadRownum = data.getIntExtra("rownum", 0);
				  mListener.onNoticeBindList(MyConstant.LIST_UPLOAD, uploadRownum);
			  }
			  break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean ret  = false;
		String  selRegId= "";
		

		// Reached on systems where init registered a context menu. The record id is read back from
		// the pressed row's txt_id view.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		TextView tvId = (TextView)info.targetView.findViewById(R.id.txt_id);
		selRegId = tvId.getText().toString();
		
		// An empty id makes the handler return false without acting.
		if(selRegId != null && selRegId.length() > 0)
		{
			switch(item.getItemId())
			{
				case LIST_CONTEXT_MENU_UPLOAD:      //上传信息
					listUpload(selRegId);
					break;
					
				case LIST_CONTEXT_MENU_EDIT:		//修改记录信息
					listEdit(selRegId);
					break;
					
				case LIST_CONTEXT_MENU_DELETE:		//删除记录信息
					listDel(selRegId);
					break;
			}
			
			ret = super.onContextItemSelected(item);
		}
		
		return ret;
	}
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		Map<String, String> item = null;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The code treats MyListView positions as one ahead of mData indexes, so position-1 picks
		// the row; the long-click path in init does the same.
		item = mData.get(info.position-1);
		
		menu.setHeaderTitle(item.get("F_CAR_ID").toString());
		
		// Uploaded records offer only delete.
		if(!isUploaded) {
			menu.add(0, LIST_CONTEXT_MENU_UPLOAD, 0, "上传信息");
			menu.add(0, LIST_CONTEXT_MENU_EDIT, 1, "修改信息");
		}
		menu.add(0, LIST_CONTEXT_MENU_DELETE, 2, "删除信息");
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	private void setView() {
		
		setContentView(R.layout.activity_worker_no_upload);
		
		//绑定控件
		mBack = (ImageButton)findViewById(R.id.imageButtonBack);
		mMore = (TextView)findViewById(R.id.textViewMore);
		mTitle= (TextView)findViewById(R.id.textViewTitle);
		mTxtListMsg = (TextView)findViewById(R.id.txt_list_msg);
		
		//设置控件
		mMore.setVisibility(View.VISIBLE);
        mMore.setText(getString(R.string.btn_query_normal));	
        mTitle.setText(isUploaded ? "已上传承接记录" : "未上传承接记录");
        mContext = this;
        
        //查询界面
        queryView = LayoutInflater.from(mContext).inflate(R.layout.activity_undertake_query, null);
        editTextPrefix = (EditText)queryView.findViewById(R.id.editTextPrefix);
        editTextLetter = (EditText)queryView.findViewById(R.id.editTextLetter);
        editTextQueryCarId = (EditText)queryView.findViewById(R.id.editCarId);
        editTextQueryOwner = (EditText)queryView.findViewById(R.id.editOwner);
        editTextQueryBrand = (EditText)queryView.findViewById(R.id.editBrand);
        editTextQueryVin   = (EditText)queryView.findViewById(R.id.editVin);
        editTextQueryUploadMin = (EditText)queryView.findViewById(R.id.editTextUploadTimeMin);
        editTextQueryUploadMax = (EditText)queryView.findViewById(R.id.editTextUploadTimeMax);
        checkboxAccident = (CheckBox)queryView.findViewById(R.id.checkBoxAccident);
        checkboxSuspect = (CheckBox)queryView.findViewById(R.id.checkBoxSuspect);
        radioButtonQueryAll = (RadioButton)queryView.findViewById(R.id.rbtTakeAll);
        radioButtonQueryTake = (RadioButton)queryView.findViewById(R.id.rbtTake);
        radioButtonQueryNotTake = (RadioButton)queryView.findViewById(R.id.rbtNoTake);
        
        // Must come after the query fields are bound, because the dialog attaches queryView.
        createQueryDialog();
        
        
        listViewLongClickView = LayoutInflater.from(mContext).inflate(R.layout.activity_undertake_list_click, null);
        
		//事件绑定
		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
		editTextQueryUploadMin.setOnClickListener(this);
		editTextQueryUploadMax.setOnClickListener(this);
		editTextPrefix.setOnClickListener(this);
		editTextLetter.setOnClickListener(this);
	}

	private void init() {
		
		mUndertakeObj = new Undertake();
		mData = new ArrayList<Map<String,String>>();
		
		mContext = this;
		mListView = (MyListView)findViewById(R.id.listView);
		mHandler = new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
		mListener= new MyOnRefreshListener();
		
		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
        mListView.setOnItemClickListener(new MyListItemOnClickListener());
        mListView.setFastScrollEnabled(true);
        
        //旧版本系统用上下文菜单，较新版本用长按弹出菜单
        int nVer = Build.VERSION.SDK_INT;
        if(nVer <= MyApp.LIST_DIALOG_MIN_VERSION)
        {
        	registerForContextMenu(mListView);
        }
        else
    	{
    		 mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

    				@Override
    				public boolean onItemLongClick(AdapterView<?> parent,
    						View view, int position, long id) {
    					
    						// position-1 maps the list position onto mData, as in
    						// onCreateContextMenu.
    						createListViewDialog(mData.get(position-1));
    					
    					return true;
    				}
        	 });
    	}
        
        // Sets selection to the default before the first bind.
        clearQureyDlg();
        
        //初始绑定列表
        mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}
	
	/**
	 * 初始化查询界面
	 */
	private void clearQureyDlg(){
		  
		  // Only the form and selection are reset here; the list keeps its rows until the next
		  // bind.
		  editTextPrefix.setText("");
		  editTextLetter.setText("");
		  editTextQueryCarId.setText("");
	      editTextQueryOwner.setText("");
	      editTextQueryBrand.setText("");
	      editTextQueryVin.setText("");
	      editTextQueryUploadMin.setText("");
	      editTextQueryUploadMax.setText("");
	      checkboxAccident.setChecked(false);
	      checkboxSuspect.setChecked(false);
	      radioButtonQueryAll.setChecked(true);
	      radioButtonQueryTake.setChecked(false);
	      radioButtonQueryNotTake.setChecked(false);
	      
	      selection = defaultSelection;
	}
	
	/**
	 * 创建底部弹出菜单
	 */
	private void createListViewDialog(Map<String, String> item)
	{
		// A new dialog and menu view are built on every long press, so each one carries the
		// current row's title.
		listviewDlg = new AlertDialog.Builder(this).create();
		listviewDlg.setTitle(item.get("F_CAR_ID"));
		
		
		listViewLongClickView = LayoutInflater.from(mContext).inflate(R.layout.activity_undertake_list_click, null);
		
		TextView  menuUpload = (TextView)listViewLongClickView.findViewById(R.id.menu_upload);
		TextView  menuEdit = (TextView)listViewLongClickView.findViewById(R.id.menu_edit);
		TextView  menuDel = (TextView)listViewLongClickView.findViewById(R.id.menu_del);
		
		ListLongListener listener = new ListLongListener();
		
		menuUpload.setOnClickListener(listener);
		menuEdit.setOnClickListener(listener);
		menuDel.setOnClickListener(listener);
		if(isUploaded) {
			menuUpload.setVisibility(View.GONE);
			menuEdit.setVisibility(View.GONE);
		}
	 
		listviewDlg.setView(listViewLongClickView, 0, 0, 0, 0);
		// Set before show so that ListLongListener acts on this row.
		currentItem = item;
		listviewDlg.show();
	}
	
	/**
	 * 长按事件
	 */
	public class ListLongListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {

			// If no row was captured, an error toast is shown and the dialog stays open.
			if(currentItem == null) {
					Toast.makeText(mContext, "错误代码 101", Toast.LENGTH_LONG).show();
			}
			else {
				// The key comes from the row map, unlike the context-menu path, which reads it
				// from the row view.
				String id = currentItem.get("F_REG_ID");
	
				switch(v.getId()){
					case R.id.menu_upload:     listUpload(id);         break;
					case R.id.menu_edit:       listEdit(id);           break;
					case R.id.menu_del:        listDel(id);            break;
				}
				
				listviewDlg.hide();
				listviewDlg.dismiss();
			}
		}
	}
	
	/**
	 * 上传信息
	 */
	private void listUpload(String id) {
		
		// Upload is handed to ComActivity with the UPLOAD_CAR type and the record id. Its result,
		// including the uploaded row count, returns under REQ_CODE_UPLOAD_UNDERTAKE.
		Intent uploadIntent = new Intent(this, ComActivity.class);
		uploadIntent.putExtra("type", ComActivity.UPLOAD_CAR);
		uploadIntent.putExtra("key", id);
		startActivityForResult(uploadIntent, REQ_CODE_UPLOAD_UNDERTAKE);
	}
	
	/**
	 * 修改信息
	 */
	private void listEdit(final String id) {
		
		// Whatever the edit screen returns, onActivityResult triggers a LIST_EDIT rebind.
		Intent editIntent = new Intent(mContext, UndertakeEditActivity.class);
		editIntent.putExtra("regId", id);
		startActivityForResult(editIntent, REQ_CODE_MODIFY_UNDERTAKE);
	}
	
	/**
	 * 删除信息
	 */
	private void listDel(final String id) 
	{
		// The delete starts only after the user confirms. A new task is made for each confirmation
		// because an AsyncTask instance can run only once.
		MyMsg.confirm(mContext, "确定要删除吗？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				DelInfoTask task = new DelInfoTask(UndertakeNoUploadActivity.this);
				
				try
				{
					// Any exception from starting the task is only logged; no progress dialog or
					// toast follows.
					task.execute(id);
				}
				catch(Exception x)
				{
					MyLog.e("UndertakeNoupLoadActivity->onContextItemSelected()" + x.getMessage());
				}
			}
		});
	}
	
	/**
	 * 执行删除指定承接信息任务处理
	 */
	class DelInfoTask extends AsyncTask<String, Void, Void> 
	{
		private Context context = null;
		private MyProgressDlg progress = null;
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes background writes
		 * visible to onPostExecute.
		 */
		private boolean taskRet = false;
		
		public DelInfoTask(Context context) 
		{
			this.context = context;
			// Created with an empty message, which onPreExecute fills in before showing it.
			progress = new MyProgressDlg(context, "");
		};
		
		@Override
		protected void onPreExecute() 
		{
			progress.setMessage("正在删除车辆承接信息...");
			progress.show();
		}
		
		@Override
		protected Void doInBackground(String... params) 
		{
			try
			{
				//操作对象
				taskRet = mUndertakeObj.deleteUndertake(params[0], isUploaded);
			}
			catch (Exception x)
			{
				MyLog.e("UndertakeNoUploadActivity->doInBackground()" + x.getMessage());
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			if(taskRet)
			{
				// On success, the list reloads with one row fewer before the progress dialog
				// closes.
				// A screen closed meanwhile has no list left to reload.
				if (mListView != null)
					mListener.onNoticeBindList(MyConstant.LIST_DELETE);
				progress.close();
				progress = null;
				MyMsg.toastSC(context, "删除成功");
			}
			else
			{
				progress.close();
				progress = null;
				MyMsg.toastSC(context, "删除失败");
			}
		}
	}    
	
	/**
	 * 查询
	 */
	private void getQuery() {
		
		// Each query starts again from the default condition, so criteria from earlier queries do
		// not pile up.
		selection = defaultSelection;
		//单引号转义，避免拼接出错误的SQL
		String owner = editTextQueryOwner.getText().toString().replace("'", "''");
      	String carId = editTextQueryCarId.getText().toString().replace("'", "''");
      	String brand = editTextQueryBrand.getText().toString().replace("'", "''");
      	String vin   = editTextQueryVin.getText().toString().replace("'", "''");
      	// Both time fields go through MyDateTime.toShort before being used as date prefixes.
      	String maxTime = MyDateTime.toShort(editTextQueryUploadMax.getText().toString());
      	String minTime = MyDateTime.toShort(editTextQueryUploadMin.getText().toString());
      	
      	//所有者条件
      	if(owner.length() > 0)
      	   selection += " AND F_OWNER LIKE '%" + owner + "%'" ;
      	
      	//车牌号条件
      	if(carId.length() > 0)
      	   selection += " AND F_CAR_ID LIKE '%" + carId + "%'" ;
      	
      	//品牌条件
      	if(brand.length() > 0)
      	   selection += " AND F_BRAND LIKE '%" + brand + "%'" ;
      	
      	//VIN条件
      	if(vin.length() > 0)
      	   selection += " AND F_VIN LIKE '%" + vin + "%'" ;
      	
      	//是否事故车辆
      	if(checkboxAccident.isChecked()) 
      		selection += " AND F_ACCIDENT='1'";
      	
      	//是否可疑车辆
      	if(checkboxSuspect.isChecked()) 
      		selection += " AND F_SUSPECT='1'";
      	
      	//承接来源
      	if(radioButtonQueryTake.isChecked())
      		 selection += " AND F_IS_TAKE='1'";
      	else if(radioButtonQueryNotTake.isChecked())	
      		 selection += " AND F_IS_TAKE='0'";
      	
      	//上传日期时间条件
		if(maxTime.trim().length() > 0 && minTime.trim().length() > 0) {
			
			// Appending 000000 and 235959 stretches the bounds to the start and end of their days.
			// A range whose min and max fall on the same date therefore still matches that whole
			// day; the comparison is between strings.
			selection += " AND (F_UPLOAD_TIME BETWEEN '"+minTime + "000000"+"' AND '" + maxTime + "235959')";
		}
      	else if(minTime.trim().length() >0 ) {
	       
	    	// With only one bound, the same start-of-day or end-of-day padding gives a one-sided
	    	// condition.
	    	selection += " AND F_UPLOAD_TIME>='" + minTime + "000000'" ;
        }
      	else if(maxTime.trim().length() > 0) {
      		
      		selection += " AND F_UPLOAD_TIME<='" + maxTime + "235959'" ;
      	}
	}
	
	/**
	 * 查询对话框
	 */
	private void createQueryDialog(){
		
  		// Cancel closes the dialog. Confirm builds the selection and rebinds with LIST_QUERY.
  		// Clear resets the form but keeps the dialog open.
  		queryDlg = new AlertDialog.Builder(this).create();
  		queryDlg.setTitle("车辆承接信息查询");
	   
		// 取消按钮
		queryDlg.setButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Passing true restores the field in case an earlier Clear set it false; otherwise
				// Cancel would not close the dialog.
				controlDialog(dialog, true);
			}
		});
	  
		// 确定按钮
		queryDlg.setButton2("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				// getQuery must run before the rebind so onBindList sees the new condition.
				// LIST_QUERY keeps that condition rather than resetting it.
				getQuery();
				mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				controlDialog(dialog, true);
			}
			
		});

		queryDlg.setButton3("清空", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				clearQureyDlg();
				// Passing false keeps the dialog open so the user can enter new criteria at once.
				controlDialog(dialog, false);
			}
			
		});
		
		queryDlg.setView(queryView, 0, 0, 0, 0);
	}
	
	/**
	 * 对话框操作，用反射设置mShowing：isClose = true时按钮点击后关闭对话框，
	 * isClose = false时对话框保持打开
	 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		
		try {
			// The field is looked up on the dialog's superclass. Any reflection failure is only
			// printed, and the button then keeps the dialog's normal closing behaviour.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// mShowing为false时对话框不会被关闭
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * 列表适配器
	 */
	private final class MyListViewAdapter extends BaseAdapter {

		private Context context = null;
		private List<Map<String, String>> data = null;

		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			// Holds the activity's mData by reference, so after onBindList changes that list,
			// notifyDataSetChanged is enough to refresh the rows.
			this.data = data;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(context).inflate(R.layout.list_item_no_upload, null);

			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right); // 车辆类型显示
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);

			txtMemoRight.setVisibility(View.VISIBLE);

			try 
			{
				// 设置title
				String id      = data.get(position).get("F_REG_ID");
				String name    = data.get(position).get("F_OWNER");
				String carId   = data.get(position).get("F_CAR_ID");
				String brand   = data.get(position).get("F_BRAND");
				String suspect = data.get(position).get("F_SUSPECT"); // 可疑车辆
				String accident= data.get(position).get("F_ACCIDENT"); // 事故车辆
				// F_TYPE is shown from after its first space, the same way dictionary picks are
				// trimmed.
				String carType    = MyText.getAfterStr(data.get(position).get("F_TYPE")," ");// 车辆类型
				
				// The item click and context-menu handlers read this id back to find the record.
				txtId.setText(id);
				txtTitle.setText(carId);
				txtMemoRight.setText(carType);		
					
				txtMemo.setText("车主：" + name + "    品牌：" + brand);
				
				// The normal icon is used only when both flags are exactly "0". A "1", a missing
				// flag or any other value gives the problem icon.
				if ("0".equals(suspect) && "0".equals(accident)) // 一般车辆
					imgListImg.setImageResource(R.drawable.home_info_receive);
				else
					imgListImg.setImageResource(R.drawable.home_info_receive_problem);
			}
			catch (Exception ex) 
			{
				// A failure while filling a row is logged, and the partly filled view is still
				// returned.
				MyLog.e("MyListViewAdapter->getView()" + ex.getMessage());
			}

			return view;
		}
	}
	
	/**
	 * 执行刷新列表
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {

		@Override
		public void onRefresh() {
			// Pull-to-refresh uses LIST_REFRESH, which also drops any query condition.
			mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		@Override
		public void onLoadMore() {
			mListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		/**
		 * Shortcut with no rows to subtract, used by every caller except the upload result.
		 */
		public void onNoticeBindList(int operFlag) {
			onNoticeBindList(operFlag, 0);
		}
		
		/**
		 * @param rownum 上传返回时从列表中减去的记录数
		 */
		public void onNoticeBindList(int operFlag, int rownum) {
			// onBindList, the callback that takes the same flag and rownum, closes this progress
			// indicator in its finally block.
			mListView.startProgressDialog();
			
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			
			mListView.bindList(data);
		}

		@Override
		public void onBindList(int operFlag, int rownum) {

			try 
			{
				// Each branch sets an offset and a row count, reading mData.size() before
				// clearing, so the order matters. With 35 rows shown, LIST_EDIT reloads 35,
				// LIST_DELETE reloads 34, and LIST_UPLOAD with rownum 3 reloads 32.
				if (MyConstant.LIST_REFRESH == operFlag) // 初始化
				{
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					selection = defaultSelection;
					mData.clear();
				}
				else if (MyConstant.LIST_LOAD_MORE == operFlag) // 加载更多
				{
					// Existing rows are kept, and one page is fetched starting after them.
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				}
				else if (MyConstant.LIST_ADD == operFlag) // 重置查询条件并重新加载
				{
					mStartRowIndex = 0;
					// If at least one page is shown, one more row than shown is fetched. With 35
					// rows and a smaller page size, 36 rows come back; otherwise one page is
					// fetched.
					mEndRowIndex = mData.size() >= MyConstant.LIST_PAGE_SIZE ? mData.size() + 1 : MyConstant.LIST_PAGE_SIZE;
					selection = defaultSelection;
					mData.clear();
				}
				else if (MyConstant.LIST_EDIT == operFlag) // 刷新
				{
					mStartRowIndex = 0;
					mEndRowIndex = mData.size();
					mData.clear();
				}
				else if (MyConstant.LIST_DELETE == operFlag) // 删除一条
				{
					mStartRowIndex = 0;
					// Assumes exactly one row left the table.
					mEndRowIndex = mData.size() - 1;
					mData.clear();
				}
				else if (MyConstant.LIST_QUERY == operFlag) // 除条件处的重置，即同初始化查询，除了搜索条件没被删
				{
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				}
				else if (MyConstant.LIST_UPLOAD == operFlag) // 上传返回， 减去上传返回的个数
				{
					mStartRowIndex = 0;
					mEndRowIndex = mData.size() - rownum;
					mData.clear();
				}

				// Passes the shared selection, null for the second argument, and the offset and
				// count chosen above.
				List<Map<String, String>> lstData = mUndertakeObj.getUndertakeList(selection, null,mStartRowIndex, mEndRowIndex);
					
				// A null or empty result leaves mData empty for the clearing flags, and unchanged
				// for load more.
				if (null != lstData && lstData.size() > 0) 
				{
					if (MyConstant.LIST_LOAD_MORE == operFlag) 
					{
						for (Map<String, String> map : lstData) 
						{
							mData.add(map);
						}
					} 
					else 
					{
						mData.addAll(lstData);
					}
				}

				// The count is the number of rows loaded so far, not the total number of matching
				// rows.
				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();

				// Only a fresh refresh or query jumps to the top; the other rebinds keep the
				// scroll position.
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag)
					mListView.setSelectionFromTop(0, 0);
			}
			finally 
			{
				// The finally block closes the progress dialog even if the query throws.
				mListView.finishProgressDialog();
			}
		}
	}
	
	/**
	 * 列表单击事件
	 */
	private final class MyListItemOnClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if(!MyClickUtils.isFastDoubleClick()) {
			
				Intent intent = new Intent(mContext, UndertakeDetailActivity.class);
				TextView tvRegId = (TextView) view.findViewById(R.id.txt_id);
				// The id is taken from the row's txt_id text and passed under regId as a
				// CharSequence.
				intent.putExtra("regId", tvRegId.getText());
				startActivity(intent);
				// Keeps the clicked row at its current on-screen offset.
				mListView.setSelectionFromTop(position, view.getTop());
			}
		}
	}
}
