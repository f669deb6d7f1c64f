/*
 * Lets the user pick a car type in two steps from the T_CarType table, then returns the chosen
 * row's text to the caller. The fields level and parentType are shared by the click handlers and
 * BindListTask. Each change of level is followed by bindList, which runs a new task to query the
 * table and replace the list's adapter. A tap on a top-level row opens its children. A tap on a
 * child sends back its text as extra "value" with RESULT_OK. At the sub level, Back returns to the
 * top level instead of closing.
 */
package com.braroria.vehiclescrap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.utils.MyLog;
import com.braroria.utils.MyProgressDlg;
import com.braroria.utils.MySqlite;
import com.braroria.vehiclescrap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarTypeActivity extends Activity implements View.OnClickListener {

	private final int LEVEL_SUP=1;
	private final int LEVEL_SUB=2;
	private ListView listViewCarType=null;
	private Button buttonBack=null;
	/**
	 * setView reads this to decide whether the back button starts hidden.
	 */
	private int level=LEVEL_SUP;
	/**
	 * Holds the first character of the tapped top-level ID, for example "A" from "A00 name". The
	 * sub-level query uses it as a LIKE prefix.
	 */
	private String parentType="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(level==LEVEL_SUB){
				level=LEVEL_SUP;
				bindList();
				buttonBack.setVisibility(View.GONE);
				// Back from the sub level returns to the top level instead of closing
				return true;
			}
			// At the top level the caller receives RESULT_CANCELED with no data, and the default
			// handling then closes the activity.
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonBack:
			level=LEVEL_SUP;
			bindList();
			buttonBack.setVisibility(View.GONE);
			break;
		}		
	}

	private void setView(){
		setContentView(R.layout.activity_list_cartype);
		setTitle("请选择车辆类型");
		listViewCarType=(ListView)findViewById(R.id.listViewCarType);
		listViewCarType.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The row text is the F_DIC column, which is the ID, a space, and the name, as in
				// "A01 name".
				String value=((TextView)view.findViewById(R.id.textViewDic)).getText().toString();
				if(level==LEVEL_SUB){
					Intent data=new Intent();
					data.putExtra("value",value);
					setResult(RESULT_OK,data);
					finish();
				}else if(level==LEVEL_SUP && value.trim().length()>1){
					level=LEVEL_SUB;
					parentType=value.substring(0, 1);
					bindList();
					buttonBack.setVisibility(View.VISIBLE);
				}
			}					
		});
		buttonBack=(Button)findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);
		
		// onCreate runs this before level can change, so in practice the button starts hidden.
		if(level==LEVEL_SUP)
			buttonBack.setVisibility(View.GONE);
		else if(level==LEVEL_SUB)
			buttonBack.setVisibility(View.VISIBLE);		
	}
	
	private void init()
	{
		bindList();
	}
	
	private void bindList()
	{
		// An AsyncTask can run only once, so each refresh builds a new task.
		BindListTask task=new BindListTask(this);
		try{
			task.execute();
		}
		catch(Exception x){
			MyLog.e("CarTypeActivity->bindList()"+x.getMessage());
		}
	} 

	class BindListTask extends AsyncTask<Void, Void, Void>  
	{
	   		/**
	   		 * The dialog is created on the UI thread in the constructor, shown in onPreExecute and
	   		 * closed in onPostExecute.
	   		 */
	   		private MyProgressDlg progress=null;
	   		private SimpleAdapter adapter=null;
	   		
	    	public BindListTask(Context context){
	    		progress=new MyProgressDlg(context,"");
	    	}
	        @Override
	        protected void onPreExecute() {
	        	progress.setMessage("正在加载...");
	        	progress.show();
	        }
	          
			@Override
			protected Void doInBackground(Void... params) {
				MySqlite db=MySqlite.getInstance("HDVehicleScrap/database/dic.db3");
				// If the database fails to open, adapter stays null and the list keeps its current
				// rows, but the dialog still closes.
				if(db.open()){
					try
					{
						List<Map<String,String>> listCarType=null;
						if(level==LEVEL_SUP){
							// In LIKE, "_" matches exactly one character, so "_00" selects
							// three-character IDs ending in "00", sorted ascending.
							listCarType= db.query("T_CarType",
									new String[] { "F_ID||' '||F_NAME AS F_DIC" },
									"F_ID LIKE ?",
									new String[] {"_00"},	"F_ID ASC",null);
						}
						else if(level==LEVEL_SUB){
							// Selects every ID starting with the parent's character except the
							// parent itself: parentType "A" matches "A%" but excludes "A00".
							listCarType= db.query("T_CarType",
									new String[] { "F_ID||' '||F_NAME AS F_DIC" },
									"F_ID LIKE ? AND F_ID<>?",
									new String[] {parentType+"%",parentType+"00"},	"F_ID ASC",null);
						}
												
						// A null result becomes an empty list, so the adapter clears the view
						// instead of failing.
						if(listCarType==null)
							listCarType=new ArrayList<Map<String,String>>();
						
						// The adapter is built off the UI thread and attached to the ListView only
						// in onPostExecute.
						adapter = new SimpleAdapter(CarTypeActivity.this, listCarType,
								R.layout.item_list_dic, new String[] { "F_DIC" } , new int[] { R.id.textViewDic });
					}	
					catch(Exception x)
					{
						MyLog.e("BindListTask->doInBackground()"+x.getMessage());
					}
					finally{
						db.close();
					}			
				}
				return null;
			}
				
			@Override
			protected void onPostExecute(Void result) {
				// adapter is null when the query threw or the database did not open.
				if (adapter != null)
		    		listViewCarType.setAdapter(adapter);
		    	progress.close();
		    	progress=null;
			}
	}  	
}
