/*
 * Shows a list of districts from a database cursor, narrowed by name as the user types. The state
 * code read from the intent goes into the first query and into every later filter query. The
 * database helper opened in onCreate stays open, because the adapter's filter queries use it. It
 * is closed in onDestroy together with the cursor the adapter holds at that time.
 */
package com.lorvario.rythubazar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

/**
 * Lists the districts of the state chosen in RybStates; tapping one opens RybList with the
 * district's code.
 */
public class RybDistricts extends Activity {

    Context context;
    private SimpleCursorAdapter dataAdapter;
    private DistrictsDbAdapter dbHelper;
    String StateCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ryb_districts);
        context = this;
        // getStringExtra gives null when the extra is absent, and that null is then passed as is
        // to every district query.
        StateCode = getIntent().getStringExtra(RybStates.Selected_State);
        dbHelper = new DistrictsDbAdapter(this);
        dbHelper.open();
        displayListView();
    }

    @Override
    protected void onDestroy() {
        // The adapter swaps in the cursor from each filter query, so this closes whichever cursor
        // it holds now. dataAdapter is always set here, since onCreate builds it before any
        // destroy can happen.
        dataAdapter.getCursor().close();
        dbHelper.close();
        super.onDestroy();
    }

    private void displayListView() {

        // Starts with an empty name, the same call the filter makes before any text is typed.
        Cursor cursor = dbHelper.fetchDistrictByNameandStateCode("", StateCode);

        // The adapter owns this cursor from here on. Flags 0 means no automatic requery. Each row
        // shows only the district name, placed in R.id.label.
        dataAdapter = new SimpleCursorAdapter(this, R.layout.districtsrowlayout, cursor,
                new String[] { DistrictsDbAdapter.KEY_DistrictName }, new int[] { R.id.label }, 0);

        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(dataAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // The item at a position is the adapter's cursor moved to that row, so the code is
                // read from the row that was tapped.
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                Intent intent = new Intent(context, RybList.class);
                // The district code goes under RybList's Selected_RythuBazarCode key, which is the
                // extra RybList reads.
                intent.putExtra(RybList.Selected_RythuBazarCode,
                        cursor.getString(cursor.getColumnIndexOrThrow(DistrictsDbAdapter.KEY_DistrictCode)));
                startActivity(intent);
            }
        });

        EditText myFilter = (EditText) findViewById(R.id.myFilter);
        myFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change of text starts a new filter, and its result replaces the adapter's
                // cursor when the query returns.
                dataAdapter.getFilter().filter(s.toString());
            }
        });

        // Narrows by name within the chosen state.
        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                // The constraint is the text that onTextChanged passed in, which is never null
                // because it comes from toString().
                return dbHelper.fetchDistrictByNameandStateCode(constraint.toString(), StateCode);
            }
        });
    }
}
