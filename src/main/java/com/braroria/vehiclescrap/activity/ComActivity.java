/*
 * Confirms and runs one device operation chosen by the caller: device activation, time sync, or
 * one of four upload kinds, each either for one record or as a batch. The caller passes the
 * operation in the "type" extra and, for single uploads, the record key in "key". init fills in
 * the prompt and builds a COM that reports back through ComHandler. Continue starts the COM call,
 * handler messages then move the layout between the confirm panel, a busy state and the finish
 * panel, and Finish or Cancel returns the result, with the uploaded row count in "rownum" on
 * success.
 */
package com.braroria.vehiclescrap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.impls.COM;
import com.braroria.vehiclescrap.impls.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ComActivity extends Activity implements View.OnClickListener {

    /**
     * Values of the "type" extra; single-record kinds upload the caller's key, and batch kinds
     * upload the list that COM builds.
     */
    public static final int UPLOAD_CAR = 3;//上传承接车辆
    public static final int UPLOAD_TAKE = 4;//上传领取信息
    public static final int UPLOAD_WORKER = 5;//上传从业人员信息
    public static final int UPLOAD_LEAVE = 6;//上传从业人员离职
    public static final int UPLOAD_BATCH_CAR = 7;//批量上传承接车辆
    public static final int UPLOAD_BATCH_TAKE = 8;//批量上传领取信息
    public static final int UPLOAD_BATCH_WORKER = 9;//批量上传从业人员信息
    public static final int UPLOAD_BATCH_LEAVE = 10;//批量上传从业人员离职
    public static final int SYNC_TIME = 2;//与服务器校准时间
    public static final int ACTIVE_DEVICE = 1;//设备激活

    private Button buttonContinue = null;
    private Button buttonCancel = null;
    private Button buttonFinish = null;
    private TextView textViewTitle = null;
    private TextView textViewMessage = null;
    private ProgressBar progressBarCom = null;
    private LinearLayout linearLayoutFinish = null;
    private LinearLayout linearLayoutConfirm = null;


    /**
     * Set once in init from the "type" extra and used by onClick and comFinish to pick the branch.
     */
    private int operateType = 0;
    /**
     * Written only by ComHandler: true after a state 1 message and false after state -1; Finish
     * turns it into RESULT_OK or RESULT_CANCELED.
     */
    private boolean operateRet = false;

    private COM com = null;
    private ComHandler comHandler = null;
    /**
     * Keys handed to COM; single uploads append uploadKey, and batch uploads replace the whole
     * list with the one COM returns.
     */
    private List<String> uploadList = null;
    private String uploadKey = "";
    /**
     * Row count from the last success message, returned as "rownum"; reset to 0 whenever a new
     * operation starts or the dialog is cancelled.
     */
    private int uploadRownum = 0;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_com);
        setView();
        init();
    }

    /**
     * Drops the COM and handler references and empties the key list; the handler holds the
     * activity only weakly, so messages that arrive after the activity has been collected are
     * ignored.
     */
    protected void onDestroy() {
        com = null;
        comHandler = null;
        if (uploadList != null) {
            uploadList.clear();
            uploadList = null;
        }
        super.onDestroy();
    }

    /**
     * Back is swallowed so the dialog can close only through its buttons, which keeps the user
     * from leaving while an operation runs and the finish button is disabled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                // Cancel always reports RESULT_CANCELED, which also overwrites the RESULT_OK that
                // comFinish sets after a time sync.
                uploadRownum = 0;
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.buttonFinish:
                // operateRet decides the result: after a state 1 message with rownum 5 the caller
                // gets RESULT_OK and rownum 5, while after a state -1 message it gets
                // RESULT_CANCELED with no data.
                if (operateRet) {
                    Intent data = new Intent();
                    data.putExtra("rownum", uploadRownum);
                    setResult(Activity.RESULT_OK, data);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.buttonContinue:
                uploadRownum = 0;
                switch (operateType) {
                    case ACTIVE_DEVICE:
                        com.activeDevice();
                        break;
                    case SYNC_TIME:
                        // After a successful sync, comFinish relabels Continue, so the same button
                        // first starts the sync and on a second press opens the system date
                        // settings; the activity then finishes with the RESULT_OK that comFinish
                        // already set.
                        if (buttonContinue.getText().toString().trim().equals("设置时间")) {
                            startActivity(new Intent("android.settings.DATE_SETTINGS"));
                            finish();
                        } else {
                            com.syncDateTime();
                        }
                        break;
                    case UPLOAD_CAR:
                        // The list is created on first use, and the caller's key is appended
                        // before the list is passed to COM.
                        if (uploadList == null) {
                            uploadList = new ArrayList<>();
                        }
                        uploadList.add(uploadKey);
                        com.uploadCar(uploadList);
                        break;
                    case UPLOAD_TAKE:
                        if (uploadList == null) {
                            uploadList = new ArrayList<>();
                        }
                        uploadList.add(uploadKey);
                        com.uploadTake(uploadList);
                        break;
                    case UPLOAD_WORKER:
                        if (uploadList == null) {
                            uploadList = new ArrayList<>();
                        }
                        uploadList.add(uploadKey);
                        com.uploadWorker(uploadList);
                        break;
                    case UPLOAD_LEAVE:
                        if (uploadList == null) {
                            uploadList = new ArrayList<>();
                        }
                        uploadList.add(uploadKey);
                        com.uploadLeave(uploadList);
                        break;
                    case UPLOAD_BATCH_CAR:
                        // Any earlier list is discarded and replaced by the one COM returns for
                        // this upload kind.
                        if (uploadList != null) {
                            uploadList.clear();
                            uploadList = null;
                        }
                        uploadList = com.getCarList();
                        com.uploadCar(uploadList);
                        break;
                    case UPLOAD_BATCH_TAKE:
                        if (uploadList != null) {
                            uploadList.clear();
                            uploadList = null;
                        }
                        uploadList = com.getTakeList();
                        com.uploadTake(uploadList);
                        break;
                    case UPLOAD_BATCH_WORKER:
                        if (uploadList != null) {
                            uploadList.clear();
                            uploadList = null;
                        }
                        uploadList = com.getWorkerList();
                        com.uploadWorker(uploadList);
                        break;
                    case UPLOAD_BATCH_LEAVE:
                        if (uploadList != null) {
                            uploadList.clear();
                            uploadList = null;
                        }
                        uploadList = com.getLeaveList();
                        com.uploadLeave(uploadList);
                        break;
                }
                break;
            default:
                uploadRownum = 0;
                break;
        }
    }

    private void setView() {
        buttonContinue = (Button) findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(this);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
        buttonFinish = (Button) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(this);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        progressBarCom = (ProgressBar) findViewById(R.id.progressBarCom);
        progressBarCom.setVisibility(View.GONE);
        linearLayoutFinish = (LinearLayout) findViewById(R.id.linearLayoutFinish);
        linearLayoutFinish.setVisibility(View.GONE);
        linearLayoutConfirm = (LinearLayout) findViewById(R.id.linearLayoutConfirm);
        linearLayoutConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the extras and shows the title and prompt for the operation. It creates the handler
     * before COM because COM is constructed with it.
     */
    private void init() {

        Intent data = getIntent();
        // Bundle.getInt yields 0 when "type" is absent. No case matches 0, so the layout's default
        // texts stay and Continue does nothing.
        operateType = data.getExtras().getInt("type");
        uploadKey = data.getExtras().getString("key");
        switch (operateType) {
            case ACTIVE_DEVICE:
                textViewTitle.setText("设备激活");
                textViewMessage.setText("确定要激活吗？");
                break;
            case SYNC_TIME:
                textViewTitle.setText("时间校准");
                textViewMessage.setText("确定校准时间吗？");
                break;
            case UPLOAD_CAR:
                textViewTitle.setText("承接车辆信息上传");
                textViewMessage.setText("确定要上传承接车辆信息吗？");
                break;
            case UPLOAD_TAKE:
                textViewTitle.setText("车辆领取信息上传");
                textViewMessage.setText("确定要上传车辆领取信息吗？");
                break;
            case UPLOAD_WORKER:
                textViewTitle.setText("从业人员信息上传");
                textViewMessage.setText("确定要上传从业人员信息吗？");
                break;
            case UPLOAD_LEAVE:
                textViewTitle.setText("从业人员离职信息上传");
                textViewMessage.setText("确定要上传从业人员离职信息吗？");
                break;
            case UPLOAD_BATCH_CAR:
                textViewTitle.setText("承接车辆信息上传");
                // Batch prompts append the row count from Settings to the confirmation text.
                textViewMessage.setText("确定要上传承接车辆信息吗？\n\r（每次最多上传" + Settings.getBatchUploadRowNum(this) + "条）");
                break;
            case UPLOAD_BATCH_TAKE:
                textViewTitle.setText("车辆领取信息上传");
                textViewMessage.setText("确定要上传车辆领取信息吗？\n\r（每次最多上传" + Settings.getBatchUploadRowNum(this) + "条）");
                break;
            case UPLOAD_BATCH_WORKER:
                textViewTitle.setText("从业人员信息上传");
                textViewMessage.setText("确定要上传从业人员信息吗？\n\r（每次最多上传" + Settings.getBatchUploadRowNum(this) + "条）");
                break;
            case UPLOAD_BATCH_LEAVE:
                textViewTitle.setText("从业人员离职信息上传");
                textViewMessage.setText("确定要上传从业人员离职信息吗？\n\r（每次最多上传" + Settings.getBatchUploadRowNum(this) + "条）");
                break;
        }
        uploadRownum = 0;
        comHandler = new ComHandler(this);
        com = new COM(this, comHandler);
    }

    /**
     * Called on a state 1 message. Every kind except time sync switches to the finish panel; time
     * sync keeps the confirm panel so that Continue and Cancel can be reused to open the date
     * settings or to decline.
     */
    private void comFinish() {
        if (operateType != SYNC_TIME) {
            progressBarCom.setVisibility(View.GONE);
            linearLayoutConfirm.setVisibility(View.GONE);
            linearLayoutFinish.setVisibility(View.VISIBLE);
            buttonFinish.setText(R.string.btn_know);
            buttonFinish.setEnabled(true);
        } else {
            progressBarCom.setVisibility(View.GONE);
            linearLayoutConfirm.setVisibility(View.VISIBLE);
            linearLayoutFinish.setVisibility(View.GONE);
            buttonContinue.setText("设置时间");
            buttonContinue.setEnabled(true);
            buttonCancel.setText("暂不设置");
        }
        switch (operateType) {
            case ACTIVE_DEVICE:
                // Activation reports RESULT_OK at once, though pressing Finish sets the result
                // again from operateRet.
                setResult(Activity.RESULT_OK);
                break;
            case SYNC_TIME:
                // Shows the phone's current time next to the server time kept in MyApp, so the
                // user can compare them before choosing whether to set the clock.
                String message = String.format("本手机时间:%s\r\n\r\n服务器时间:%s", MyDateTime.getNowLong(true), MyDateTime.toLong(MyApp.getInstance().ServerTime));
                textViewMessage.setText(message);
                setResult(Activity.RESULT_OK);
                break;
            default:
                break;
        }
    }

    /**
     * Applies COM messages to the activity's views. Messages with what 0 and 1 replace the message
     * text with the "msg" string; what 2 carries a "state" of 0 (started), 1 (succeeded, with
     * "rownum") or -1 (failed).
     */
    static class ComHandler extends Handler {
        private WeakReference<ComActivity> refActivity;

        public ComHandler(ComActivity myActivity) {
            refActivity = new WeakReference<>(myActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets the activity be collected while messages are still queued;
            // those messages are then skipped.
            ComActivity myActivity = refActivity.get();
            if (myActivity != null) {
                switch (msg.what) {
                    case 0://信息
                    case 1://进度
                        myActivity.textViewMessage.setText(msg.getData().getString("msg"));
                        break;
                    case 2://状态
                        switch (msg.getData().getInt("state")) {
                            // While the operation runs, the confirm panel is hidden and the finish
                            // button disabled, so no button can be pressed until state 1 or -1
                            // arrives.
                            case 0:
                                myActivity.progressBarCom.setVisibility(View.VISIBLE);
                                myActivity.linearLayoutConfirm.setVisibility(View.GONE);
                                myActivity.linearLayoutFinish.setVisibility(View.VISIBLE);
                                myActivity.buttonFinish.setText("请稍后...");
                                myActivity.buttonFinish.setEnabled(false);
                                break;
                            case 1:
                                myActivity.uploadRownum = msg.getData().getInt("rownum");
                                myActivity.operateRet = true;
                                myActivity.comFinish();
                                break;
                            // On failure the finish panel gets an enabled button, the message text
                            // stays as the last "msg" received, and Finish then returns
                            // RESULT_CANCELED.
                            case -1:
                                myActivity.operateRet = false;
                                myActivity.progressBarCom.setVisibility(View.GONE);
                                myActivity.linearLayoutConfirm.setVisibility(View.GONE);
                                myActivity.linearLayoutFinish.setVisibility(View.VISIBLE);
                                myActivity.buttonFinish.setText(R.string.btn_know);
                                myActivity.buttonFinish.setEnabled(true);
                                break;
                        }
                        break;
                }
            }
        }
    }

}
