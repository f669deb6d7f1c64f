/*
 * Provides an on-screen keypad for editing an ID card number that arrives in the launching
 * intent's "cardid" extra. Digit keys and X append to the field, and Del removes the last
 * character. OK validates the trimmed text with MyIDCard.check at the level from Settings, then
 * returns it under "cardid" with RESULT_OK. Cancel and the Back key return RESULT_CANCELED. The
 * launching intent must carry extras, because setView calls getString on getExtras() directly.
 */
package com.braroria.vehiclescrap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyMsg;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.impls.Settings;

public class CardIdActivity extends Activity implements View.OnClickListener{

	private EditText editTextCardId=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardid);
		setTitle("请输入证件号码:");	
		setView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {         
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.buttonNum0:
				editTextCardId.getText().append("0");
				break;
			case R.id.buttonNum1:
				editTextCardId.getText().append("1");
				break;
			case R.id.buttonNum2:
				editTextCardId.getText().append("2");
				break;
			case R.id.buttonNum3:
				editTextCardId.getText().append("3");
				break;
			case R.id.buttonNum4:
				editTextCardId.getText().append("4");
				break;
			case R.id.buttonNum5:
				editTextCardId.getText().append("5");
				break;
			case R.id.buttonNum6:
				editTextCardId.getText().append("6");
				break;
			case R.id.buttonNum7:
				editTextCardId.getText().append("7");
				break;
			case R.id.buttonNum8:
				editTextCardId.getText().append("8");
				break;
			case R.id.buttonNum9:
				editTextCardId.getText().append("9");
				break;
			case R.id.buttonX:
				editTextCardId.getText().append("X");
				break;
			case R.id.buttonDel:
				// The length comes from the trimmed text. Deleting from length-1 to length removes
				// one character, so "123" becomes "12", and an empty field is left alone.
				int length=editTextCardId.getText().toString().trim().length();
				if(length>0)
					editTextCardId.getText().delete(length-1, length);
				break;
			case R.id.buttonCancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.buttonOK:
				// The check runs on the trimmed text, while the extra at 314 carries the field
				// text exactly as typed.
				if (!MyIDCard.check(editTextCardId.getText().toString().trim(),Settings.getCardIdCheckLevel(this))) {
					MyMsg.toastS(this, "身份证号码有误,请检查");
					// On a failed check, break keeps the screen open with the text so the user can
					// correct it.
					break;
				}				
				Intent intent = new Intent();
				intent.putExtra("cardid", editTextCardId.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;			
		}
	}

	private void setView(){
		editTextCardId=(EditText)findViewById(R.id.editTextCardId);
		// Loads the number passed in by the caller so the user edits it rather than starting
		// empty.
		editTextCardId.setText(getIntent().getExtras().getString("cardid"));
		findViewById(R.id.buttonNum0).setOnClickListener(this);
		findViewById(R.id.buttonNum1).setOnClickListener(this);
		findViewById(R.id.buttonNum2).setOnClickListener(this);
		findViewById(R.id.buttonNum3).setOnClickListener(this);
		findViewById(R.id.buttonNum4).setOnClickListener(this);
		findViewById(R.id.buttonNum5).setOnClickListener(this);
		findViewById(R.id.buttonNum6).setOnClickListener(this);
		findViewById(R.id.buttonNum7).setOnClickListener(this);
		findViewById(R.id.buttonNum8).setOnClickListener(this);
		findViewById(R.id.buttonNum9).setOnClickListener(this);
		findViewById(R.id.buttonX).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
		findViewById(R.id.buttonDel).setOnClickListener(this);
		findViewById(R.id.buttonOK).setOnClickListener(this);
	}	
}
