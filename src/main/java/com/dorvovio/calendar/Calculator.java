/*
 * Turns bundled JSON assets into per-day calendar records and display cells. Daily records come
 * from one file per Jewish year, while weekly chart records come from the zohar and ari chart
 * files and are expanded into one entry per day. All three caches are static, keyed by "M/d/y"
 * strings and replaced whenever a Calculator is built, so every instance shares the latest ones.
 * Lookups read assets only on a cache miss; cellsForDate reads the daily record and, on days
 * without a Shabbat entry, reaches the chart path through portionForDate.
 */
package com.dorvovio.calendar;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calculator {
    /**
     * Keys look like "3/7/2024": month and day have no leading zero, so asset keys must use the
     * same form for lookups to hit.
     */
    private static HashMap<String, JSONObject> data;
    private static HashMap<String, JSONObject> zoharChartData;
    private static HashMap<String, JSONObject> ariChartData;

    private Context context;
    /**
     * Replacing the static maps here drops anything an earlier instance loaded.
     */
    Calculator(Context context) {
        this.context = context;
        data = new HashMap<>();
        zoharChartData = new HashMap<>();
        ariChartData = new HashMap<>();
    }

    /**
     * Sizes the buffer from available() and reads once; each record is stored under its
     * "Gregorian" value, a later duplicate overwrites an earlier one, and any failure is printed
     * and swallowed, leaving the map as filled so far.
     */
    private void loadJSONFromAsset(int jewishYear) {
        String json;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(String.format("KabCal%d.json", jewishYear));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String key = jsonObject.getString("Gregorian");
                data.put(key, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Each chart entry applies to every day from its own date up to the date of the next entry.
    private void loadJSONChartFromAsset(int centerYear, int centerMonth, String filename) {
        // Only entries from centerMonth of centerYear-1 up to centerMonth of centerYear+1 are
        // expanded. For centerYear 2024 and centerMonth 3, that is March 2023 up to the first
        // entry dated March 2025.
        String json;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonBefore = null;
            int beforeyear = 0;
            int beforemonth = 0;
            int beforeday = 0;
            boolean inWindow = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int year = jsonObject.getInt("Year");
                int month = jsonObject.getInt("Month");
                int day = jsonObject.getInt("Day");
                // inWindow stays on once set, but it is only set by an entry dated exactly in
                // centerMonth of the previous year; if no such entry exists, nothing is loaded.
                if (year == centerYear - 1 && month == centerMonth) {
                    inWindow = true;
                }
                // The break happens before filling, so the span ending at the first entry of
                // centerMonth next year is not filled: with entries 2/24/2025 and 3/3/2025 and
                // centre 2024/3, days 2/24 to 3/2/2025 stay absent.
                if (year == centerYear + 1 && month == centerMonth) {
                    break;
                }
                // Each in-window entry fills the days from the previous entry's date up to, but
                // not including, its own date, using the previous entry's object; the file's first
                // entry has none before it.
                if (inWindow && jsonBefore != null) {
                    // Only year, month and day are set, so the time of day is kept from
                    // getInstance; Calendar months are 0-based, hence the minus one.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, beforeyear);
                    calendar.set(Calendar.MONTH, beforemonth - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, beforeday);
                    // Walks one day at a time up to the current entry's date: previous 3/3/2024
                    // and current 3/10/2024 fill 3/3 through 3/9.
                    while (true) {
                        if (calendar.get(Calendar.YEAR) == year &&
                                calendar.get(Calendar.MONTH) == month - 1 &&
                                calendar.get(Calendar.DAY_OF_MONTH) == day) {
                            break;
                        }
                        // The same "M/d/y" pattern as every lookup, so stored and requested keys
                        // match.
                        String key = new SimpleDateFormat("M/d/y").format(calendar.getTime());
                        // Any filename without "zohar" fills the ari map.
                        if (filename.contains("zohar")) {
                            zoharChartData.put(key, jsonBefore);
                        }
                        else {
                            ariChartData.put(key, jsonBefore);
                        }
                        calendar.add(Calendar.DATE, 1);
                    }
                }
                // Runs for entries before the window too, so the first in-window entry fills from
                // the entry just before it: with 2/26/2023 before 3/5/2023, days 2/26 to 3/4/2023
                // are filled.
                jsonBefore = jsonObject;
                beforeyear = year;
                beforemonth = month;
                beforeday = day;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a miss, the whole file for the Jewish year holding the date is loaded; if the date is
     * still absent, null is returned and the next call for it reads the asset again.
     */
    private JSONObject jsonForDate(Calendar calendar) {
        String key = new SimpleDateFormat("M/d/y").format(calendar.getTime());
        JSONObject json = data.get(key);
        if (json == null) {
            JewishDate jewishDate = new JewishDate(calendar);
            loadJSONFromAsset(jewishDate.getJewishYear());
            json = data.get(key);
        }
        return json;
    }

    /**
     * Null when there is no record or no "Energy" string.
     */
    public String energyOfDate(Calendar calendar) {
        JSONObject jsonObject = jsonForDate(calendar);
        if (jsonObject != null) {
            try {
                return jsonObject.getString("Energy");
            } catch (JSONException e) {}
        }
        return null;
    }

    /**
     * Only a zohar miss triggers loading; both charts are then expanded around the date's
     * Gregorian year and month, with the month moved from 0-based to 1-based.
     */
    public JSONObject jsonChartForDate(Calendar calendar) {
        String key = new SimpleDateFormat("M/d/y").format(calendar.getTime());
        JSONObject zoharJson = zoharChartData.get(key);
        JSONObject ariJson = ariChartData.get(key);
        if (zoharJson == null) {
            JewishDate jewishDate = new JewishDate(calendar);
            loadJSONChartFromAsset(jewishDate.getGregorianYear(), jewishDate.getGregorianMonth() + 1, "zohar_chart.json");
            loadJSONChartFromAsset(jewishDate.getGregorianYear(), jewishDate.getGregorianMonth() + 1, "ari_chart.json");
            zoharJson = zoharChartData.get(key);
            ariJson = ariChartData.get(key);
        }
        // Writes the ari array into the cached zohar object itself, so every day sharing that
        // object sees it; when the ari entry is missing, the zohar object is returned without it.
        if (zoharJson != null && ariJson != null) {
            try {
                zoharJson.put("Ari Scanning", ariJson.getJSONArray("Ari Scanning"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return zoharJson;
    }

    /**
     * Null when there is no chart entry or no "Portion" string.
     */
    public String portionForDate(Calendar calendar) {
        JSONObject json = jsonChartForDate(calendar);
        if (json != null) {
            try {
                return json.getString("Portion");
            } catch (JSONException e) {}
        }
        return null;
    }

    /**
     * One display row; Info rows keep imageResource at 0, and showArrow is set only for Shabbat
     * and portion rows.
     */
    class CellData {
        int imageResource;
        String header;
        String text;
        String description;
        boolean showArrow;
    }

    /**
     * Rows go Shabbat, New Moon, holidays, portion, anniversaries, info; null when no daily record
     * exists, and a missing key stops building and returns the rows added so far.
     */
    public ArrayList<CellData> cellsForDate(Calendar calendar) {
        JSONObject jsonObject = jsonForDate(calendar);
        if (jsonObject == null)
            return null;
        ArrayList<CellData> cells = new ArrayList<>();

        try {
            String shabbatString = jsonObject.getString("Shabbat");
            boolean shabbat = false;
            // Splits on "<br>": "A<br>B<br>C" gives text "A" and description "B\nC"; pieces past
            // the third are dropped.
            if (shabbatString.length() > 0) {
                CellData cellData = new CellData();
                cellData.imageResource = R.drawable.shabbat;
                String[] parsed = shabbatString.split("<br>");
                cellData.header = "SHABBAT";
                cellData.text = parsed[0].trim();
                cellData.description = parsed.length > 1 ? parsed[1].trim() : "";
                if (parsed.length > 2) {
                    cellData.description = parsed[1].trim() + "\n" + parsed[2].trim();
                }
                cellData.showArrow = true;
                cells.add(cellData);
                shabbat = true;
            }
            String newmoonString = jsonObject.getString("New Moon");
            if (newmoonString.length() > 0) {
                CellData cellData = new CellData();
                cellData.imageResource = R.drawable.newmoon;
                cellData.header = "NEW MOON";
                cellData.text = newmoonString;
                cellData.description = "";
                cells.add(cellData);
            }

            JSONArray holidays = jsonObject.getJSONArray("Holiday");
            for (int i = 0; i < holidays.length(); i++) {
                String holidayString = holidays.getString(i);
                CellData cellData = new CellData();
                cellData.imageResource = R.drawable.holiday;
                // Only the first two "<br>" pieces are used.
                String[] parsed = holidayString.split("<br>");
                cellData.header = "HOLIDAYS";
                cellData.text = parsed[0].trim();
                cellData.description = parsed.length > 1 ? parsed[1].trim() : "";
                cells.add(cellData);
            }

            // The portion row replaces nothing but is shown only on days without a Shabbat row.
            if (!shabbat) {
                CellData cellData = new CellData();
                cellData.imageResource = R.drawable.scanning_chart;
                cellData.header = "PORTION OF THE WEEK";
                // Can be null when the charts have no entry for this day.
                cellData.text = portionForDate(calendar);
                cellData.description = "Zohar and Ari Scanning Charts";
                cellData.showArrow = true;
                cells.add(cellData);
            }

            JSONArray tzadikims = jsonObject.getJSONArray("Tzadikim");
            for (int i = 0; i < tzadikims.length(); i++) {
                String tzadikimsString = tzadikims.getString(i);
                CellData cellData = new CellData();
                cellData.imageResource = R.drawable.tzadik;
                // Split on "/": "Name / place" gives text "Name" and description "place"; further
                // pieces are dropped.
                String[] parsed = tzadikimsString.split("/");
                cellData.header = "ANNIVERSARIES";
                cellData.text = parsed[0].trim();
                cellData.description = parsed.length > 1 ? parsed[1].trim() : "";
                cells.add(cellData);
            }

            JSONArray infos = jsonObject.getJSONArray("Info");
            for (int i = 0; i < infos.length(); i++) {
                String infoString = infos.getString(i);
                CellData cellData = new CellData();
                // Single spaces rather than empty strings for header and description.
                cellData.header = " ";
                cellData.text = infoString;
                cellData.description = " ";
                cells.add(cellData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cells;
    }
}
