/*
 * Lets the user pick a date and returns it to the caller as a formatted string in the "date"
 * extra, or returns RESULT_CANCELED.
 */
package com.braroria.vehiclescrap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.braroria.vehiclescrap.R;

public class DateTimeActivity extends Activity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("选取日期:");
        setContentView(R.layout.activity_datetime);

        findViewById(R.id.buttonOK).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.buttonOK:
                DatePicker dpDatePicker = (DatePicker) findViewById(R.id.datePickerDate);
                int year = dpDatePicker.getYear();
                // DatePicker months start at 0, so a picked first month 0 becomes 1 and is
                // formatted as 01; %02d pads month and day to two digits and leaves a four-digit
                // year unchanged.
                int month = dpDatePicker.getMonth() + 1;
                int day = dpDatePicker.getDayOfMonth();
                String date = String.format("%02d-%02d-%02d", year, month, day);
                Intent intent = new Intent();
                intent.putExtra("date", date);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
