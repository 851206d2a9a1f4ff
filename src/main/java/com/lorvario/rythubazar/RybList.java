/*
 * Lists the markets of one district, read from the launching intent, and narrows the list as the
 * user types part of a market name. A tap saves the chosen market's code and name to the shared
 * preferences and starts AsyncCallWS. That task reads the code back and fetches today's prices
 * through WebService only when RybPriceDbAdapter holds no record for today and a network is up. It
 * then opens RybVegetables. The RbazarsDbAdapter opened in onCreate serves the cursors and filter
 * queries until onDestroy closes it.
 */
package com.lorvario.rythubazar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

public class RybList extends Activity {

    Context context;
    private SimpleCursorAdapter dataAdapter;
    private RbazarsDbAdapter dbHelper;

    /**
     * Serves only as the key under which the launching intent passes the district code.
     */
    public static final String Selected_RythuBazarCode = "";
    ProgressDialog dialog;
    Intent intent;
    ProgressBar pg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ryb_list);
        context=this;
        pg= (ProgressBar)findViewById(R.id.progressBar1);
        dbHelper = new RbazarsDbAdapter(this);
        dbHelper.open();
        //Generate ListView from SQLite Database
        displayListView();

    }

    @Override
    protected void onDestroy() {
        // Closes the adapter's current cursor, possibly one swapped in by a filter query, before
        // the database it reads from.
        dataAdapter.getCursor().close();
        dbHelper.close();
        super.onDestroy();
    }

    private void displayListView() {

        // A missing extra is null, which falls into fetchRythubazarsByDistrictCode's empty case
        // and lists every market.
        String DistrictCode = getIntent().getStringExtra(Selected_RythuBazarCode);

        Cursor cursor = dbHelper.fetchRythubazarsByDistrictCode(DistrictCode);

        // The desired columns to be bound
        String[] columns = new String[] {
                RbazarsDbAdapter.KEY_RythuBazarName,RbazarsDbAdapter.KEY_DistrictCode,RbazarsDbAdapter.KEY_RythuBazarCode,RbazarsDbAdapter.KEY_IdRythuBazar,RbazarsDbAdapter.KEY_IsVisible,RbazarsDbAdapter.KEY_ROWID
        };

        // the XML defined views which the data will be bound to
        int[] to = new int[] {
                R.id.Rybname,
        };

        // With one view id in "to", only the first column, the market name, is shown in each row.
        // The other columns only need to exist in the cursor, including _id, which CursorAdapter
        // requires.
        dataAdapter = new SimpleCursorAdapter(
                this, R.layout.ryblistrowlayout,
                cursor,
                columns,
                to,
                0);

        ListView listView = (ListView) findViewById(R.id.listView1);
        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // Get the selected rythu bazar's code and name from this row in the database.
                String vCode =  cursor.getString(cursor.getColumnIndexOrThrow("RythuBazarCode"));
                String vName =  cursor.getString(cursor.getColumnIndexOrThrow("RythuBazarName"));
                SharedPreferences settings = getSharedPreferences(RybConstants.PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("RythuBazarCode",vCode);
                editor.putString("RythuBazarName",vName);
                // commit stores both values before the task starts, and doInBackground reads the
                // code from these preferences rather than receiving it as a parameter.
                editor.commit();
                Toast.makeText(getApplicationContext(), vName,
                        Toast.LENGTH_SHORT).show();


                // A new task is built for each tap because an AsyncTask instance can execute only
                // once.
                AsyncCallWS task = new AsyncCallWS();
                //Call execute
                task.execute();

            }
        });

        EditText myFilter = (EditText) findViewById(R.id.myFilter);
        myFilter.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Passes the text to the adapter's filter, which runs runQuery below off the UI
                // thread and swaps in the resulting cursor.
                dataAdapter.getFilter().filter(s.toString());
            }
        });

        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                // Matches the typed text anywhere in the market name; empty text returns all
                // markets sorted by name.
                return dbHelper.fetchRythubazarsByName(constraint.toString());
            }
        });

    }

    //region Async Task
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            SharedPreferences settings = getSharedPreferences(RybConstants.PREF_NAME, Context.MODE_PRIVATE);
            String rybCode = settings.getString("RythuBazarCode","");

            RybPriceDbAdapter padaptor=new RybPriceDbAdapter(context);
            padaptor.open();
            // The web service is called only when this market has no price record for today and a
            // network is available; otherwise nothing is fetched.
            if(!padaptor.IsTodaysrecordExist(rybCode)) {
                if (WebService.isNetworkAvailable(context)) {
                    WebService.invokeGetTodayAllRythubazarsPricesJsonWS(context, "", "",rybCode, false);
                }
            }
            padaptor.close();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground. Dismissing sits inside try because it
            // can throw once the dialog's window is gone, and the field is cleared either way.
            pg.setVisibility(View.INVISIBLE);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                dialog = null;
            }

            // RybVegetables opens whether or not a download happened.
            intent = new Intent(context, RybVegetables.class);
            startActivity(intent);
        }
        @Override
        protected void onPreExecute() {
            // Shows both the inline progress bar and a modal dialog until onPostExecute hides
            // them.
            pg.setVisibility(View.VISIBLE);
            dialog = ProgressDialog.show(context, "Loading", "Please wait...", true);
        }
        @Override
        protected void onProgressUpdate(Void... values) {}

    }
    //endregion
}
