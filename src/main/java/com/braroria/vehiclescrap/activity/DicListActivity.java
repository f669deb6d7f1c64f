/*
 * Lists the rows of a dictionary table from a local SQLite file as "ID name" entries, filters them
 * as the user types and returns the chosen entry. The table comes from the "table" extra. Each
 * text change re-runs bindDicList with or without a LIKE filter, and a tap sends the entry text
 * back in the "value" extra.
 */
package com.braroria.vehiclescrap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehiclescrap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DicListActivity extends Activity {

    private EditText editFind = null;
    private ListView lstDic = null;
    /**
     * Table queried by bindDicList, taken from the caller's "table" extra.
     */
    private String tableName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_dic);
        Intent intent = getIntent();
        tableName = intent.getExtras().getString("table");
        setTitle(intent.getExtras().getString("title"));
        setTitle(intent.getExtras().getString("title"));
        setView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setView() {
        editFind = (EditText) findViewById(R.id.editTextFindDic);
        editFind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text restores the full list. Otherwise the untrimmed
                // text is wrapped in % so it matches anywhere in the combined ID and name.
                if (s != null && !s.toString().trim().equals("")) {
                    bindDicList("F_DIC LIKE ?", new String[]{"%" + s.toString() + "%"});
                } else {
                    bindDicList(null, null);
                }
            }
        });
        lstDic = (ListView) findViewById(R.id.listDic);
        lstDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Each list item is the row map, so its text has the form {F_DIC=value}.
                // substring(7) drops "{F_DIC=" and the next line drops the closing brace, so
                // {F_DIC=01 Name} yields 01 Name.
                String value = lstDic.getItemAtPosition(position).toString().substring(7);
                intent.putExtra("value", value.substring(0, value.length() - 1));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        bindDicList(null, null);
    }

    /**
     * Opens the dictionary database, selects F_ID and F_NAME joined by a space as F_DIC, ordered
     * by F_ID, and replaces the adapter. A null result shows an empty list, query errors are
     * logged, and the database is closed only if opening it succeeded.
     */
    private void bindDicList(String selection, String[] selectionArgs) {
        MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/dic.db3");
        if (sqlite.open()) {
            try {
                List<Map<String, String>> dicList = sqlite.query(tableName, new String[]{"F_ID||' '||F_NAME AS F_DIC"}, selection, selectionArgs, "F_ID ASC", null);
                if (dicList == null) {
                    dicList = new ArrayList<>();
                }
                SimpleAdapter adapter = new SimpleAdapter(this, dicList, R.layout.item_list_dic, new String[]{"F_DIC"}, new int[]{R.id.textViewDic});
                lstDic.setAdapter(adapter);
            } catch (Exception ex) {
                MyLog.e("DicListActivity->bindDicList()" + ex.getMessage());
            } finally {
                sqlite.close();
            }
        }
    }
}
