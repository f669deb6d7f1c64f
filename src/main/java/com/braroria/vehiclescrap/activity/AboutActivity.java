/*
 * Shows a simple about screen: setView fills in the title and a version line, and the back image
 * button closes the activity through onClick.
 */
package com.braroria.vehiclescrap.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braroria.utils.MyApp;
import com.braroria.vehiclescrap.R;

public class AboutActivity extends Activity implements View.OnClickListener{

	private TextView textViewTitle=null;
	private ImageButton imageButtonBack=null;
	private TextView textViewBuild=null;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState);
	        setView();
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any match on its id ends the
		// screen.
		if(v.getId()==imageButtonBack.getId()){
			finish(); 
		}
	}
	
	private void setView(){
		setContentView(R.layout.activity_about);
		textViewTitle=(TextView)findViewById(R.id.textViewTitle);
		imageButtonBack=(ImageButton)findViewById(R.id.imageButtonBack);
		textViewBuild=(TextView)findViewById(R.id.textViewBuild);
		textViewTitle.setText("关于");
		// The version from MyApp.getVersion gets a "V" prefix and goes in front of the text the
		// layout already holds, which stays as a suffix.
		textViewBuild.setText("版本："+"V"+MyApp.getVersion(this)+" "+textViewBuild.getText().toString());
		imageButtonBack.setOnClickListener(this);
	}
}
