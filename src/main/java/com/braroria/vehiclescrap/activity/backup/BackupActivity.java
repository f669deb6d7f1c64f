/*
 * Runs the backup-and-restore screen: it lists the existing backup folders in a spinner and, after
 * the user confirms, copies vehicle data, photos, logs and the data dictionary into or out of one
 * of those folders on a worker thread. The worker threads never touch views. They post numbered
 * messages through runMessage, stopMessage and reloadSpinner to MyHandler, which runs on the UI
 * thread. MyHandler drives a progress dialog, shows the final result and rebuilds the spinner. The
 * state they share is the folder list and the chosen restore folder name.
 */
package com.braroria.vehiclescrap.activity.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyMsg;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.impls.Backup;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;

public class BackupActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {

	private Button buttonBackup = null;// 数据备份按钮
	private Button buttonComeback = null;// 数据恢复按钮
	private TextView txtTitle = null;// 标题

	private Spinner spinnerBakupFile = null;// 备份文件选择框
	/**
	 * Spinner labels, each produced by MyDateTime.toLong from a folder name under the backup root;
	 * it holds a single placeholder entry when there is no backup.
	 */
	private String[] folders = null;// 保存有备份文件夹的名称
	/**
	 * Folder name of the selected backup, turned back from its label by MyDateTime.toShort; it
	 * stays empty until the spinner reports a selection.
	 */
	private String comebackDate = "";// 备份日期

	private ArrayAdapter<String> adapter = null;// 适配器
	private MyHandler myHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		setView();
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		adapter = null;
		folders = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Reverses the toLong conversion done in getBackupDirectory so that ComebackThread can
		// build the real folder path; the placeholder entry instead shows a hint.
		comebackDate = MyDateTime.toShort(folders[position]);
		if (comebackDate.equals("没有备份文件")) {
			MyMsg.info(this, "您还没有进行过数据备份");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored, so a double tap cannot open two confirm dialogs.
		if(!MyClickUtils.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.buttonBackup:// 数据备份
				MyMsg.confirm(this, "确定要备份吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The backup runs off the UI thread only after the user confirms; its
						// progress comes back through myHandler.
						BackupThread backup = new BackupThread();
						Thread backupThread = new Thread(backup);
						backupThread.start();
					}
				});
				break;
				
			case R.id.buttonComeback:// 恢复数据
				MyMsg.confirm(this, "确定要恢复吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ComebackThread comeback = new ComebackThread();
						Thread comebackThread = new Thread(comeback);
						comebackThread.start();
					}
				});
				break;
				
			case R.id.imageButtonBack:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	private void setView() {
		buttonBackup = (Button) this.findViewById(R.id.buttonBackup);
		buttonComeback = (Button) this.findViewById(R.id.buttonComeback);
		txtTitle = (TextView) this.findViewById(R.id.textViewTitle);

		txtTitle.setText("备份与恢复");

		spinnerBakupFile = (Spinner) findViewById(R.id.spinnerBakupFile);
		spinnerBakupFile.setPrompt("请选择数据恢复时间");

		buttonBackup.setOnClickListener(this);
		buttonComeback.setOnClickListener(this);
		findViewById(R.id.imageButtonBack).setOnClickListener(this);

	}

	private void init() {
		folders = null;
		comebackDate = "";
		adapter = null;
		
		// The handler must exist before any worker thread starts, because runMessage, stopMessage
		// and reloadSpinner silently drop messages while it is null.
		myHandler = new MyHandler(this);

		spinnerInit();
	}

	private void spinnerInit() {
		// Fills folders first, because the adapter below wraps that array.
		getBackupDirectory();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, folders);
		// 绑定 Adapter到控件
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBakupFile.setAdapter(adapter);
		spinnerBakupFile.setOnItemSelectedListener(this);
	}
	
	private void getBackupDirectory() {
		String path = MyFile.getSDPath()+"HDVehicleScrap/BACKUP/";
		
		File file = new File(path);
		// The filter accepts every entry, so plain files under the backup root are listed too.
		folders = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return true;
			}
		});
		
		// File.list returns null when the directory is missing or unreadable. Both that case and
		// an empty directory fall back to the placeholder and disable the spinner and the restore
		// button, so a restore cannot start without a backup folder.
		if (folders == null || folders.length<=0) {
			folders = new String[1];
			folders[0] = "没有备份文件";
			spinnerBakupFile.setEnabled(false);
			buttonComeback.setEnabled(false);
		}else{
			int count = folders.length;
			for(int i=0;i<count;i++){
				folders[i] = MyDateTime.toLong(folders[i]);
			}
			
			spinnerBakupFile.setEnabled(true);
			buttonComeback.setEnabled(true);
		}
	}
	
	/**
	 * Message codes handled by MyHandler: 0 shows or updates the progress text, 1 closes the
	 * dialog and reports the result, and 2 rebuilds the spinner.
	 */
	private void runMessage(String msg){
		if(myHandler!=null){
			Bundle data = new Bundle();
			data.putString("msg", msg);
			Message m = new Message();
			m.setData(data);
			m.what = 0;
			myHandler.sendMessage(m);
		}
	}
	private void stopMessage(String msg){
		if(myHandler!=null){
			Bundle data = new Bundle();
			data.putString("msg", msg);
			Message m = new Message();
			m.setData(data);
			m.what = 1;
			myHandler.sendMessage(m);
		}
	}
	private void reloadSpinner(){
		if(myHandler!=null){
			Message m = new Message();
			m.what = 2;
			myHandler.sendMessage(m);
		}
	}

	/**
	 * 备份数据
	 */
	class BackupThread implements Runnable {
		public void run() {
			runMessage("开始备份数据...");
			Backup backup = new Backup();
			
			// Each backup goes into a subfolder of the backup root named by
			// MyDateTime.getNowShort, which is created if it does not exist.
			String desPath = (MyFile.getSDPath()+"HDVehicleScrap/BACKUP/"+MyDateTime.getNowShort()+File.separator);
			if (!MyFile.isExistPath(desPath)){
				MyFile.createDirectory(desPath);
			}
			
			runMessage("正在备份机修数据...");
			// The steps run in a fixed order. A failed vehicle, log or dictionary step reports
			// failure and skips every later step, including the spinner reload.
			if(!backup.backupVehicle(desPath)){
				stopMessage("数据备份失败");
				return;
			}
			
			runMessage("正在备份照片...");
			// The photo step's result is not checked, so a photo problem does not stop the backup.
			backup.backupPhoto(desPath);
			
			runMessage("正在备份日志...");
			if(!backup.backupLog(desPath)){
				stopMessage("数据备份失败");
				return;
			}
			
			runMessage("正在备份数据字典...");
			if(!backup.backupDic(desPath)){
				stopMessage("数据备份失败");
				return;
			}
			// This is queued before the success message. The handler processes messages in order,
			// so the spinner already lists the new folder when the success notice appears.
			reloadSpinner();
			stopMessage("数据备份成功");
		}
	}

	/**
	 * 恢复数据
	 */
	class ComebackThread implements Runnable {
		public void run() {
			runMessage("开始恢复数据...");
			Backup backup = new Backup();
			
			// The source folder comes from the current spinner selection held in comebackDate.
			String srcPath = (MyFile.getSDPath()+"HDVehicleScrap/BACKUP/"+comebackDate+File.separator);
			if (!MyFile.isExistPath(srcPath)){
				MyFile.createDirectory(srcPath);
			}
			
			runMessage("正在恢复机修数据...");
			if(!backup.recoverVehicle(srcPath)){
				stopMessage("数据恢复失败");
				return;
			}
			
			//恢复照片
			runMessage("正在恢复照片...");
			backup.recoverPhoto(srcPath);
			
			runMessage("正在恢复日志...");
			if(!backup.recoverLog(srcPath)){
				stopMessage("数据恢复失败");
				return;
			}
			
			runMessage("正在恢复数据字典...");
			if(!backup.recoverDic(srcPath)){
				stopMessage("数据恢复失败");
				return;
			}
			stopMessage("数据恢复成功");
		}
	}
	
	/**
	 * Static, with only a weak reference to the activity, so queued messages do not keep a
	 * finished activity alive. A message that arrives after the activity has been collected is
	 * dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<BackupActivity> refActivity;
		private ProgressDialog progressDialog;

		public MyHandler(BackupActivity myActivity) {
			refActivity = new WeakReference<BackupActivity>(myActivity);
			progressDialog = new ProgressDialog(myActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BackupActivity myActivity = refActivity.get();
			if (myActivity != null) {
				String message = "";
				switch (msg.what) {
				case 0:
					// The first progress message opens the dialog and later ones only replace its
					// text.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					message = msg.getData().getString("msg");
					progressDialog.setMessage(message);
					break;
				case 1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					message = msg.getData().getString("msg");
					MyMsg.info(myActivity, message);
					break;
				case 2:
					// Rebuilds the folder list and adapter, which also re-evaluates whether the
					// spinner and restore button are enabled.
					myActivity.spinnerInit();
					break;
				}
			}
		}
	}
}
