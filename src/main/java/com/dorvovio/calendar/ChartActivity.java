/*
 * Shows a reading chart from the JSON object in the launching intent's "chartData" extra, in one
 * of two modes. Zohar mode gives volume, page, chapter or verse for a chosen edition, and Kitvei
 * Ha'Ari mode gives volume and page under portion headers. The menu button's visibility is the
 * mode flag that isZoharMode reads. showChart adds one placeholder per entry of the chosen array,
 * and IconicAdapter.getView fills each row from the entry at the same position. The chosen edition
 * persists in the "KabCal" preferences under "edition".
 */
package com.dorvovio.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChartActivity extends Activity {

    ListView listView;
    JSONObject chart;
    /**
     * The array currently shown; getView indexes it by list position, so it must match the
     * placeholders showChart adds to the adapter.
     */
    JSONArray chartArray;

    /**
     * Display name of the selected Zohar edition, the same text as the menu titles and the menu
     * button; getEdition turns it into a JSON key, and this default maps to ENGLISH_EDITION_NEW.
     */
    String zoharEdition = "English Zohar Newer Editions";
    /**
     * Keys of the per-edition objects inside each Zohar portion; getView compares getEdition's
     * result with these fields by reference, and getEdition returns these same field objects.
     */
    String HEBREW_EDITION = "Hebrew";
    String ENGLISH_EDITION_1 = "English 1";
    String ENGLISH_EDITION_NEW = "English New";
    String SACRED_EDITION_1 = "Sacred 1";
    String SACRED_EDITION_2 = "Sacred 2";
    String SACRED_EDITION_INTL = "Sacred Intl";
    String KITVEI_HA_ARI = "Kitvei Ha'Ari";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflate with the custom fonts: the ViewPump wrapper from
        // Android 10 (API 29) up, the Calligraphy wrapper below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chart);

        try {
            chart = new JSONObject(getIntent().getStringExtra("chartData"));
        }
        catch (JSONException e) { e.printStackTrace(); }

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.buttonMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });

        findViewById(R.id.radioButtonZohar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current Zohar edition and shows the menu button before calling
                // showChart, because the button's visibility is what selects the Zohar array.
                getSharedPreferences("KabCal", Context.MODE_PRIVATE).edit().putString("edition", zoharEdition).apply();
                Button b = findViewById(R.id.buttonMenu);
                b.setText(zoharEdition);
                b.setVisibility(View.VISIBLE);
                showChart();
            }
        });

        findViewById(R.id.radioButtonAri).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.buttonMenu).setVisibility(View.INVISIBLE);
                getSharedPreferences("KabCal", MODE_PRIVATE).edit().putString("edition", KITVEI_HA_ARI).apply();
                showChart();
            }
        });

        adapter = new IconicAdapter(new ArrayList<String>());
        listView = findViewById(R.id.listView1);
        listView.setAdapter(adapter);

        // Restores the saved mode, and a missing preference falls back to the default Zohar
        // edition; RadioGroup.check does not fire the click listeners above, so the preference is
        // not rewritten here.
        String edition = getSharedPreferences("KabCal", MODE_PRIVATE).getString("edition", zoharEdition);
        if (edition.equals(KITVEI_HA_ARI)) {
            findViewById(R.id.buttonMenu).setVisibility(View.INVISIBLE);
            ((RadioGroup)findViewById(R.id.radioGroup)).check(R.id.radioButtonAri);
        } else {
            zoharEdition = edition;
            ((Button)findViewById(R.id.buttonMenu)).setText(edition);
        }

        showChart();
    }

    private boolean isZoharMode() { return findViewById(R.id.buttonMenu).getVisibility() == View.VISIBLE; }

    private void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Button b = findViewById(R.id.buttonMenu);
                // The tapped title becomes the edition name, so each title in menu_chart must
                // match a case in getEdition; any other title maps to an empty key, and no edition
                // branch in getView fills the row text.
                zoharEdition = item.getTitle().toString();
                b.setText(zoharEdition);
                getSharedPreferences("KabCal", Context.MODE_PRIVATE).edit().putString("edition", zoharEdition).apply();
                showChart();
                return true;
            }
        });

        popup.getMenuInflater().inflate(R.menu.menu_chart, popup.getMenu());
        popup.show();
    }

    private void showChart() {

        adapter.clear();
        chartArray = null;
        try { chartArray = chart.getJSONArray(isZoharMode() ? "Zohar Scanning" : "Ari Scanning"); }
        catch (JSONException e) { e.printStackTrace(); }
        if (chartArray == null) return;

        int arraySize = chartArray.length();
        String lastPortion = "";
        for (int i = 0; i < arraySize; i++) {

            // The string only sets the row count; getView reads each row's content from chartArray
            // at the same position.
            adapter.add("cell");

            // In Ari mode, blanks the portion of each entry that repeats the one before it, so a
            // header shows only at the start of each run: portions A, A, B become A, "", B. The
            // change is written into the shared chart object, and running it again on the blanked
            // data gives the same result.
            if (!isZoharMode()) {
                try {
                    JSONObject tuple = chartArray.getJSONObject(i);
                    String portion = tuple.getString("portion");
                    if (portion.equals(lastPortion)) {
                        tuple.put("portion", "");
                        chartArray.put(i, tuple);
                    }
                    lastPortion = portion;
                } catch (JSONException e) { e.printStackTrace(); }
            }
        }
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }

    IconicAdapter adapter;

    class IconicAdapter extends ArrayAdapter<String> {

        IconicAdapter(ArrayList<String> al) {
            super(ChartActivity.this, R.layout.chart_list_cell, R.id.text, al);
        }

        /**
         * Each position below the 100 types declared is its own view type, so a row view is only
         * reused for the same position; rows further down are not reused.
         */
        public int getItemViewType(int position) { return position < getViewTypeCount() ? position : IGNORE_ITEM_VIEW_TYPE; }
        public int getViewTypeCount() { return 100; }

        public View getView(int position, View convertView, ViewGroup parent) {

            View row = super.getView(position, convertView, parent);
            TextView header = row.findViewById(R.id.header);
            TextView text = row.findViewById(R.id.text);
            TextView description = row.findViewById(R.id.description);
            // Reset on every bind because the digit check below may have hidden it on an earlier
            // pass.
            description.setVisibility(View.VISIBLE);

            try {
                Button b = findViewById(R.id.buttonMenu);
                String edition = getEdition(b.getText().toString());
                JSONObject tuple = chartArray.getJSONObject(position);

                if (isZoharMode()) {

                    // Each Zohar entry is an object whose first name is the portion, mapping to
                    // one object per edition that holds any of vol, page, chap and ver as strings.
                    String portion = tuple.names().get(0).toString();
                    header.setText(portion.toUpperCase());
                    header.setVisibility(View.VISIBLE);
                    tuple = tuple.getJSONObject(portion);

                    // A portion with no data for the edition counts as empty, so the row says the
                    // edition is unavailable.
                    JSONObject jsonEdition = tuple.has(edition) ? tuple.getJSONObject(edition) : new JSONObject();
                    String vol = "";
                    if (jsonEdition.has("vol")) vol = jsonEdition.getString("vol");
                    String page = "";
                    if (jsonEdition.has("page")) page = jsonEdition.getString("page");
                    String chap = "";
                    if (jsonEdition.has("chap")) chap = jsonEdition.getString("chap");
                    String ver = "";
                    if (jsonEdition.has("ver")) ver = jsonEdition.getString("ver");

                    // Each edition shows different fields, and missing ones stay empty, so a
                    // Hebrew entry with only page "12" gives "Volume , Chapter " and "Pages 12".
                    if (edition == HEBREW_EDITION) {
                        text.setText(String.format("Volume %s, Chapter %s", vol, chap));
                        description.setText(String.format("Pages %s", page));
                    }
                    else if (edition == ENGLISH_EDITION_1 || edition == ENGLISH_EDITION_NEW) {
                        text.setText(String.format("Volume %s", vol));
                        description.setText(String.format("Pages %s", page));
                    }
                    else if (edition == SACRED_EDITION_1 || edition == SACRED_EDITION_2 || edition == SACRED_EDITION_INTL) {
                        text.setText(String.format("Pages %s", page));
                        description.setText(String.format("Verses %s", ver));
                    }

                    // A part with no digit counts as empty. The description is hidden, and the
                    // text is blanked, or says the edition is unavailable when the description is
                    // hidden too. In the Hebrew example above, the text is blanked while "Pages
                    // 12" stays.
                    if (!description.getText().toString().matches(".*\\d.*")) description.setVisibility(View.GONE);
                    if (!text.getText().toString().matches(".*\\d.*"))
                        text.setText(description.getVisibility() == View.GONE ? "Not available in this edition" : "");
                }
                else {

                    String portion = "";
                    if (tuple.has("portion")) portion = tuple.getString("portion");
                    String vol = "";
                    if (tuple.has("vol")) vol = tuple.getString("vol");
                    String page = "";
                    if (tuple.has("page")) page = tuple.getString("page");

                    header.setText(portion.toUpperCase());
                    header.setVisibility(portion.isEmpty() ? View.GONE : View.VISIBLE);
                    row.setPadding(0, 5, 0, 0);
                    text.setText(String.format("Volume %s", vol));
                    description.setText(String.format("Pages %s", page));
                }
                // Rows that start a portion group get 30 px of top padding and others get 5; a
                // JSONException leaves the row as the superclass built it.
                row.setPadding(0, header.getVisibility() == View.VISIBLE ? 30 : 5, 0, 0);
            }
            catch (JSONException e) { e.printStackTrace(); }
            return row;
        }
    }

    /**
     * Maps a menu display name to its edition key; an unknown name returns "", which matches no
     * edition object.
     */
    private String getEdition(String displayName) {
        switch (displayName) {
            case "English Zohar Newer Editions":
                return ENGLISH_EDITION_NEW;
            case "English Zohar 1st Edition":
                return ENGLISH_EDITION_1;
            case "Hebrew Zohar":
                return HEBREW_EDITION;
            case "Sacred Zohar Int'l Editions":
                return SACRED_EDITION_INTL;
            case "Sacred Zohar 1":
                return SACRED_EDITION_1;
            case "Sacred Zohar 2":
                return SACRED_EDITION_2;
        }

        return "";
    }
}
