/*
 * Shows a password-only login screen. Before the views are wired, it runs Login's config setup,
 * database setup and log clearing. The login button checks the trimmed password with
 * Login.checkPwd; on success it opens HomeActivity and closes itself, otherwise it shows a toast.
 * A checkbox switches the field between masked and plain display.
 */
package com.braroria.vehiclescrap.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.braroria.utils.MyMsg;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.home.HomeActivity;
import com.braroria.vehiclescrap.impls.Login;

public class LoginActivity extends Activity implements View.OnClickListener {
	//控件对象
	private EditText mEdtPwd;
	private CheckBox mCkbShowPwd;
	private Button mBtnLogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// setInit runs on every onCreate, so the config, database and log steps repeat whenever
		// this activity is created again.
		setInit();	//设置初始化
		setView();	//设置控件
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// Trimming makes whitespace-only input count as empty, and checkPwd receives the same
			// trimmed text.
			if(mEdtPwd.getText().toString().trim().equals("")){
				MyMsg.toastSC(this, "请输入登录密码");
			}else{
				if(Login.checkPwd(mEdtPwd.getText().toString().trim(), this)){		//密码正确
					startActivity(new Intent(this, HomeActivity.class));
					// Finishing removes the login screen, so pressing Back on HomeActivity does
					// not return here.
					finish();
				}else{		//密码错误
					MyMsg.toastSC(this, "登录密码错误");
				}
			}
			break;
		}
	}

	/**
	 * 设置界面控件
	 */
	private void setView() {
		mEdtPwd = (EditText)findViewById(R.id.edtPwd);
		mCkbShowPwd = (CheckBox)findViewById(R.id.ckbShowPwd);
		mBtnLogin = (Button)findViewById(R.id.btnLogin);
		
		mCkbShowPwd.setOnCheckedChangeListener(new MyCkbOnCheckedChangeListener());
		
		mBtnLogin.setOnClickListener(this);
	}

	/**
	 * 初始化配置、数据库并清除日志
	 */
	private void setInit() {
		Login mLogin = new Login();
		//初始化配置
		mLogin.initConfig(this);
		//初始化数据库
		mLogin.initDatabase(this);
		//清除日志
		mLogin.clearLog(this);
	}
	
	/**
	 * 显示密码CheckBox监听器
	 */
	private final class MyCkbOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
    	@Override
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    		if(isChecked){	//明文显示
    			mEdtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
    		}else{		//密文显示
    			mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
    		}
    		CharSequence text = mEdtPwd.getText();
    		// After the transformation method is swapped, the selection is set to the text length,
    		// for example 6 for a six-character password, so the cursor sits after the last
    		// character.
    		if (text instanceof Spannable) {//EditText当前内容重新设置光标
    			Spannable spanText = (Spannable) text;
    			Selection.setSelection(spanText, text.length());
    		}
    	}
    }
}
