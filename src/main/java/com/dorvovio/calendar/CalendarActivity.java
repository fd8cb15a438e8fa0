/*
 * Shows a month grid of days, each labelled with an energy string from Calculator, and below it a
 * list of detail rows for the selected day. Every way of moving (the previous, next and today
 * buttons, and tapping a grid cell) goes through showMonth. showMonth widens the month to whole
 * Sunday-to-Saturday weeks and checks both ends with isDatePurchased. If a check fails it hands
 * off to checkSubscription; otherwise it stores selectedDate, rebuilds the grid, and calls
 * showDate, which refills the shared cells list that the list adapter and its click handler read.
 * onCreate and onResume both move an unavailable starting date back seventy days before the first
 * redraw.
 */
package com.dorvovio.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("deprecation")
public class CalendarActivity extends Activity {

    /**
     * Row height for grid cells and spacing for the grid lines: one eighth of the screen width in
     * pixels, for example 135 for a 1080-pixel-wide display.
     */
    private final int TILE_H = Resources.getSystem().getDisplayMetrics().widthPixels / 8;

    /**
     * Re-entry guard for showMonth; it is set at the start and cleared on both of that method's
     * exits.
     */
    private Boolean busyShowMonth = false;

    private Calculator calculator;

    /**
     * The day whose month is drawn and whose detail rows are listed; it is only replaced once
     * showMonth has accepted a new date.
     */
    private Calendar selectedDate;
    /**
     * Set by showDate; list row p reads entry p-1 because row 0 is the letters-of-the-month
     * header.
     */
    private ArrayList<Calculator.CellData> cells;

    private GestureDetector gestureDetector;

    private ListView listView;
    private IconicAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // From Q onwards the base context is wrapped with ViewPump, and on older releases with
        // Calligraphy, before it is passed to super.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Only touches that no child view consumes reach this detector, through onTouchEvent.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                JewishDate jewishDate = new JewishDate(selectedDate);
                // The dialog opens only when the selected date falls on Jewish day 18 of month 2.
                if (jewishDate.getJewishDayOfMonth() == 18 && jewishDate.getJewishMonth() == 2) {
                    hevreBackDoor();
                }
                return true;
            }
        });

        calculator = new Calculator(getApplicationContext());

        selectedDate = Calendar.getInstance();
        // Today is moved back 70 days if it fails the check. Seventy days is past the 35-day free
        // window, so the date then passes, provided Calculator has an energy value for it.
        if (!isDatePurchased(selectedDate)) {
            selectedDate.setTime(daysBeforeToday(10 * 7));
        }

        findViewById(R.id.imageButtonWrench).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });
        findViewById(R.id.imageButtonPrev).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Calendar prevMonth = Calendar.getInstance();
                // A copy is shifted so that selectedDate stays unchanged if showMonth refuses the
                // move. Adding a month clamps the day, so March 31 becomes the last day of
                // February.
                prevMonth.setTime(selectedDate.getTime());
                prevMonth.add(Calendar.MONTH, -1);
                showMonth(prevMonth);
            }
        });
        findViewById(R.id.imageButtonNext).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Calendar nextMonth = Calendar.getInstance();
                nextMonth.setTime(selectedDate.getTime());
                nextMonth.add(Calendar.MONTH, +1);
                showMonth(nextMonth);
            }
        });
        Button todayButton = findViewById(R.id.buttonToday);
        todayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Calendar today = Calendar.getInstance();
                showMonth(today);
            }
        });

        TextView monthTextView = findViewById(R.id.textViewMonth);
        monthTextView.setTextColor(Color.DKGRAY);

        adapter = new IconicAdapter(new ArrayList<String>());
        listView = findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose cell is flagged showArrow open the chart. Row 0 and empty-list
                // states never index cells.
                if (position > 0 && cells.get(position - 1).showArrow) {
                    showChart();
                }
            }
        });

        showMonth(selectedDate);
    }

    private void showMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMenuItemSelected(item);
                return true;
            }
        });
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.calendar, popup.getMenu());
        popup.show();
    }

    private void showChart() {
        // The chart data for selectedDate travels to ChartActivity as a JSON string in the
        // "chartData" extra.
        JSONObject jsonObject = calculator.jsonChartForDate(selectedDate);
        Intent intent = new Intent(this, ChartActivity.class);
        intent.putExtra("chartData", jsonObject.toString());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionManager.getInstance().finish(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // selectedDate is checked again after the purchase restore, because the subscription state
        // may differ from when the activity was last shown, for example after returning from
        // SubscriptionActivity.
        SubscriptionManager.getInstance().restorePurchases();
        if (!isDatePurchased(selectedDate)) {
            selectedDate.setTime(daysBeforeToday(10 * 7));
        }
        showMonth(selectedDate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The gesture detector sees each touch first, and a double tap is consumed here.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows a text-input dialog. On OK, the trimmed text is compared with a fixed string, and a
     * match writes the boolean "unlocked" into the "KabCal" preferences and shows a toast.
     */
    private void hevreBackDoor() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle("Shalom Alechem");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setView(input);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString().trim();
                if (text.equals("Alechem $h@!0m")) {
                    SharedPreferences.Editor editor = getSharedPreferences("KabCal", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("unlocked", true);
                    // apply writes in the background, so the call does not block the click
                    // handler.
                    editor.apply();

                    Toast.makeText(CalendarActivity.this, "App Unlocked", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * A date with no energy value is refused even for subscribers. Otherwise a subscriber may see
     * any date, and everyone else only dates at least 35 days in the past. For example, with today
     * as June 30, May 20 passes and June 10 does not.
     */
    private Boolean isDatePurchased(Calendar calendar) {
        String key = calculator.energyOfDate(calendar);
        if (key == null) {
            return false;
        }
        if (SubscriptionManager.getInstance().isSubscribed(this)) {
            return true;
        }
        if (calendar.getTime().compareTo(daysBeforeToday(5 * 7)) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Subtracts whole days from the current moment, keeping the time of day, so comparisons with
     * this value include the clock time.
     */
    private Date daysBeforeToday(int days) {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, -days);
        return today.getTime();
    }

    /**
     * Compares only year, month and day-of-month, ignoring the time of day.
     */
    private Boolean isSameDate(Calendar calendar1, Calendar calendar2) {
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds the visible range: from walks back to day 1 and then to Sunday, and to walks forward
     * to the month's last day and then to Saturday. For March 15, 2023 (March 1 is a Wednesday),
     * from is Sunday, February 26 and to is Saturday, April 1.
     */
    void showMonth(final Calendar selected) {

        if (busyShowMonth) {
            return;
        }
        busyShowMonth = true;

        final Calendar today = Calendar.getInstance();
        final Calendar from = Calendar.getInstance();
        final Calendar to = Calendar.getInstance();

        from.setTime(selected.getTime());
        to.setTime(selected.getTime());
        while (from.get(Calendar.DAY_OF_MONTH) > 1) {
            from.add(Calendar.DATE, -1);
        }
        while (from.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) {
            from.add(Calendar.DATE, -1);
        }
        while (to.get(Calendar.DAY_OF_MONTH) < selected.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            to.add(Calendar.DATE, +1);
        }
        while (to.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY) {
            to.add(Calendar.DATE, +1);
        }

        // Both ends of the visible range must pass, so a partly unavailable week blocks the whole
        // month; checkSubscription then picks the message or the subscription screen.
        if (!isDatePurchased(from) || !isDatePurchased(to)) {
            checkSubscription(to);
            busyShowMonth = false;
            return;
        }

        // Stored before anything is drawn, because the month title, the grid adapter and showDate
        // all read selectedDate.
        selectedDate = selected;

        // Set month and date
        int todayDate = today.get(Calendar.DAY_OF_MONTH);
        ((TextView) findViewById(R.id.textViewToday)).setText(
                String.format("Today is %s %d%s, %d", new SimpleDateFormat("MMMM").format(today.getTime()), todayDate, getDayOfMonthSuffix(todayDate), today.get(Calendar.YEAR)).toUpperCase());
        // Month name and year of the shown month in upper case, such as "MARCH 2023".
        TextView monthTextView = findViewById(R.id.textViewMonth);
        monthTextView.setText(
                String.format("%s %d", new SimpleDateFormat("MMMM").format(selectedDate.getTime()), selectedDate.get(Calendar.YEAR)).toUpperCase());

        // Number of grid rows: one per week plus the weekday header row.
        int weeks = 1 + (int) Math.ceil((to.getTimeInMillis() - from.getTimeInMillis()) * 1.0 / (24 * 60 * 60 * 1000) / 7);

        // One placeholder item per grid cell.
        List<String> listItems = new ArrayList<>();
        // The strings are placeholders only; getView overwrites every cell's text.
        for (int i = 0; i < weeks * 7; i++) {
            listItems.add("item");
        }

        // Adapter that puts the date and energy into each cell and colors
        // the background of today and the selected date
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.calendar_item, R.id.textView1, listItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A fixed height makes the rows line up with the grid lines drawn below at
                // multiples of TILE_H.
                params.height = TILE_H;
                TextView textView1 = view.findViewById(R.id.textView1);
                TextView textView2 = view.findViewById(R.id.textView2);
                // Positions 0 to 6 are the weekday header. The header starts on Sunday because
                // from is always a Sunday.
                if (position < 7) {

                    textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);

                    String[] weekdays = {"S", "M", "T", "W", "T", "F", "S"};
                    textView1.setText(weekdays[position]);
                    textView2.setText(null);

                } else {

                    // A cell at position p shows the day p-7 days after from; for example,
                    // position 10 is from plus 3 days.
                    int day = position - 7;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(from.getTime());
                    for (int i = 0; i < day; i++) {
                        calendar.add(Calendar.DATE, +1);
                    }

                    // Background priority: today is light gray and other days are white. The
                    // selected day overrides both with red and white text. Days outside the shown
                    // month get light gray text.
                    if (isSameDate(calendar, today)) {
                        view.setBackgroundColor(getResources().getColor(R.color.lightGray));
                    } else {
                        view.setBackgroundColor(Color.WHITE);
                    }
                    int textColor = (calendar.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) ? Color.BLACK : Color.LTGRAY);
                    if (isSameDate(calendar, selectedDate)) {
                        view.setBackgroundColor(getResources().getColor(R.color.red));
                        textColor = Color.WHITE;
                    }
                    String dayString = String.format("%d", calendar.get(Calendar.DAY_OF_MONTH));

                    // Days with no energy value are left blank. The entity "&mdash;" is shown as
                    // an en dash and "~" as a wave dash.
                    String energyString = calculator.energyOfDate(calendar);
                    if (energyString == null) {
                        textView1.setText(null);
                        textView2.setText(null);
                    } else {
                        if (energyString.equals("&mdash;")) {
                            energyString = "\u2013";
                        }
                        if (energyString.equals("~")) {
                            energyString = "\u301c";
                        }
                        textView1.setText(dayString);
                        textView2.setText(energyString);
                        textView1.setTextColor(textColor);
                        textView2.setTextColor(textColor);
                    }
                }
                return view;
            }
        };

        // Grid view that holds the cells
        GridView gridview = findViewById(R.id.gridView1);

        // Wire them together
        gridview.setAdapter(adapter);
        // Tapping a day redraws around that day, so a tap on a grey day from a neighbouring month
        // switches to that month. Taps on the header row are ignored.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if (position >= 7) {
                    int day = position - 7;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(from.getTime());
                    for (int i = 0; i < day; i++) {
                        calendar.add(Calendar.DATE, +1);
                    }
                    showMonth(calendar);
                }
            }
        });

        // Runs after selectedDate has been updated, so the list describes the newly selected day.
        showDate();

        // Remove old grid lines
        RelativeLayout linesLayout = findViewById(R.id.gridLinesLayout);
        // Each showMonth adds a fresh set of lines, so the old ones must be removed first.
        linesLayout.removeAllViews();

        // Draw some horizontal grid lines for the cells.
        for (int i = 0; i < weeks - 2; i++) {
            View line = new View(this);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // Because the top margin is a multiple of TILE_H, each line falls on a boundary
            // between cell rows.
            rlp.setMargins(0, TILE_H * (i + 2), 0, 0);
            line.setLayoutParams(rlp);
            line.setBackgroundColor(getResources().getColor(R.color.darkGray));
            linesLayout.addView(line);
        }

        busyShowMonth = false;
    }

    /**
     * Days 11 to 13 always take "th". Otherwise the last digit decides, so 1 gives "st", 22 gives
     * "nd", 23 gives "rd", and 12 gives "th".
     */
    private String getDayOfMonthSuffix(final int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private void checkSubscription(Calendar to) {

        // If the last visible day is 100 or more days old, the 35-day age rule already passes for
        // it, so the refusal came from missing energy data in the past.
        if (to.getTime().compareTo(daysBeforeToday(100)) <= 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setMessage("Previous month is not available.");

            dialog.setPositiveButton("OK", null);
            dialog.show();
            return;
        }

        // If the last visible day has no energy value, the data does not reach that far yet. Only
        // when both checks fall through is the user sent to the subscription screen.
        if (calculator.energyOfDate(to) == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setMessage("Next month is not yet available.");

            dialog.setPositiveButton("OK", null);
            dialog.show();
            return;
        }

        manageSubscription();
    }

    private void manageSubscription() {
        // Reached from a blocked month and from the subscription menu item.
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    private void showDate() {

        // The list is cleared first, so if Calculator returns null, the list stays empty and no
        // row click can read cells.
        adapter.clear();

        cells = calculator.cellsForDate(selectedDate);
        if (cells == null) {
            return;
        }

        int count = cells.size();
        // Adds count+1 rows: row 0 for the letters-of-the-month header and rows 1 to count for the
        // cells.
        for (int i = 0; i <= count; i++) {
            adapter.add("cell");
        }

        adapter.notifyDataSetChanged();
        // Returns the list to its top after each new date.
        listView.smoothScrollToPosition(0);
    }

    /**
     * List adapter for the detail rows. Its row content comes from selectedDate and cells rather
     * than from the placeholder strings.
     */
    class IconicAdapter extends ArrayAdapter<String> {

        IconicAdapter(ArrayList<String> list) {
            super(CalendarActivity.this, R.layout.list_cell, R.id.text, list);
        }

        @Override
        public int getViewTypeCount() {
            // Every position is its own view type, so a recycled row is only reused at the same
            // position. Positions must stay below 100 for their types to fall in range.
            return 100;
        }

        @Override
        public int getItemViewType(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView headerTV = view.findViewById(R.id.header);
            TextView textTV = view.findViewById(R.id.text);
            TextView descrTV = view.findViewById(R.id.description);
            ImageView thumbIV = view.findViewById(R.id.thumb);
            ImageView arrowIV = view.findViewById(R.id.arrow);

            // Visibility, sizes, colours and the arrow are reset on every bind before the
            // position-specific changes are made.
            descrTV.setVisibility(View.VISIBLE);
            headerTV.setVisibility(View.VISIBLE);

            textTV.setTextSize(15);
            descrTV.setTextSize(13);
            descrTV.setTextColor(Color.DKGRAY);
            arrowIV.setVisibility(View.GONE);

            // Row 0 shows the month's letters image, then a line such as "Taurus 18 Iyar 5783"
            // built from the sign name, the Jewish day, the Hebrew month name and the Jewish year.
            // The description line uses a font loaded from the app's assets.
            if (position == 0) {
                JewishDate jewishDate = new JewishDate(selectedDate);
                thumbIV.setImageResource(lettersOfTheMonth(jewishDate));
                headerTV.setText("LETTERS OF THE MONTH");
                textTV.setText(String.format("%s %d %s %d", englishMonthName(jewishDate), jewishDate.getJewishDayOfMonth(), hebrewMonthName(jewishDate), jewishDate.getJewishYear()));
                descrTV.setText(anaBekoach(jewishDate));
                descrTV.setTypeface(Typeface.createFromAsset(getAssets(), "VistaAshurit.ttf"));
            } else {
                if (position <= cells.size()) {
                    Calculator.CellData cellData = cells.get(position - 1);
                    thumbIV.setImageResource(cellData.imageResource);
                    headerTV.setText(cellData.header);
                    // Only show header once (don't repeat if it was the same above)
                    if (position > 1 && cells.get(position - 2).header.equalsIgnoreCase(cellData.header)) {
                        headerTV.setVisibility(View.GONE);
                    }
                    textTV.setText(cellData.text);
                    descrTV.setText(cellData.description);
                    // An empty description hides its line so the row does not leave a blank gap.
                    if (cellData.description.isEmpty()) {
                        descrTV.setVisibility(View.GONE);
                    }
                    if (cellData.showArrow) {
                        arrowIV.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Fallback row that shows the text "Legend" with an arrow and no image.
                    thumbIV.setImageResource(0);
                    textTV.setText("Legend");
                    descrTV.setVisibility(View.GONE);
                    headerTV.setVisibility(View.GONE);
                    arrowIV.setVisibility(View.VISIBLE);
                }
            }

            return (view);
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    private int lettersOfTheMonth(JewishDate jewishDate) {
        switch (jewishDate.getJewishMonth()) {
            default:
                return 0;
            case 7:
                return R.drawable.letters_of_the_month1;
            case 8:
                return R.drawable.letters_of_the_month2;
            case 9:
                return R.drawable.letters_of_the_month3;

            case 10:
                return R.drawable.letters_of_the_month4;
            case 11:
                return R.drawable.letters_of_the_month5;
            case 12:
            case 13:
                return R.drawable.letters_of_the_month6;

            case 1:
                return R.drawable.letters_of_the_month8;
            case 2:
                return R.drawable.letters_of_the_month9;
            case 3:
                return R.drawable.letters_of_the_month10;

            case 4:
                return R.drawable.letters_of_the_month11;
            case 5:
                return R.drawable.letters_of_the_month12;
            case 6:
                return R.drawable.letters_of_the_month13;
        }
    }

    /**
     * Uses the same numbering from Nisan as 1, with months 12 and 13 both giving "Pisces". Other
     * values give null, which String.format prints as "null".
     */
    private String englishMonthName(JewishDate jewishDate) {
        switch (jewishDate.getJewishMonth()) {
            default:
                return null;
            case 1:
                return "Aries";
            case 2:
                return "Taurus";
            case 3:
                return "Gemini";
            case 4:
                return "Cancer";
            case 5:
                return "Leo";
            case 6:
                return "Virgo";
            case 7:
                return "Libra";
            case 8:
                return "Scorpio";
            case 9:
                return "Sagittarius";
            case 10:
                return "Capricorn";
            case 11:
                return "Aquarius";
            case 12:
            case 13:
                return "Pisces";
        }
    }

    private String hebrewMonthName(JewishDate jewishDate) {
        switch (jewishDate.getJewishMonth()) {
            default:
                return null;
            case 1:
                return "Nisan";
            case 2:
                return "Iyar";
            case 3:
                return "Sivan";
            case 4:
                return "Tamuz";
            case 5:
                return "Av";
            case 6:
                return "Elul";
            case 7:
                return "Tishrei";
            case 8:
                return "Heshvan";
            case 9:
                return "Kislev";
            case 10:
                return "Tevet";
            case 11:
                return "Shevat";
            case 12:
                // Month 12 is "Adar I" only in a leap year, when month 13 also exists; otherwise
                // it is plain "Adar".
                return jewishDate.isJewishLeapYear() ? "Adar I" : "Adar";
            case 13:
                return "Adar II";
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    private String anaBekoach(JewishDate jewishDate) {
        switch (jewishDate.getJewishMonth()) {
            default:
                return null;
            case 1:
            case 8:
                return "\u05e0\u05d2\u05d3 \u05d9\u05db\u05e9";
            case 2:
            case 7:
                return "\u05d7\u05e7\u05d1 \u05d8\u05e0\u05e2";
            case 3:
            case 6:
                return "\u05d9\u05d2\u05dc \u05e4\u05d6\u05e7";
            case 4:
                return "\u05e9\u05e7\u05d5 \u05e6\u05d9\u05ea";
            case 5:
                return "\u05d1\u05d8\u05e8 \u05e6\u05ea\u05d2";
            case 9:
            case 12:
            case 13:
                return "\u05e7\u05e8\u05e2 \u05e9\u05d8\u05df";
            case 10:
            case 11:
                return "\u05d0\u05d1\u05d2 \u05d9\u05ea\u05e6";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calendar, menu);
        return true;
    }

    /**
     * The popup listener sends its clicks here and returns true itself, so the value returned from
     * this method is not used on that path.
     */
    public boolean onMenuItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_date_convert:
                startActivity(new Intent(getApplicationContext(), DateConvertActivity.class));
                break;
            case R.id.menu_about:
                openAboutDialog();
                break;
            case R.id.menu_rate:
                // The store app's market URI is tried first. If no activity can handle it,
                // ActivityNotFoundException falls back to the store web page.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.menu_support:
                openSupportDialog();
                break;
            case R.id.menu_subscripton:
                manageSubscription();
                break;
        }

        return (super.onOptionsItemSelected(item));
    }

    private void openAboutDialog() {
        Intent intent = new Intent(getApplicationContext(), LegendActivity.class);
        startActivity(intent);
    }

    private void openSupportDialog() {
        // Builds a support email with a fixed subject and a footer listing the app's version name
        // and code, the Android release and the device name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","apps@support.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Kabbalistic Calendar App Support");
        String versionName = "Unknown version";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The version stays "Unknown version" if the package lookup throws.
            versionName = pInfo.versionName + "(" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String androidVersion = Build.VERSION.RELEASE;
        String deviceName = getDeviceName();
        intent.putExtra(Intent.EXTRA_TEXT,
                "\n\n\n------------------------------------\n" +
                        String.format("App Version:   %s\n",  versionName) +
                        String.format("Android Version:   %s\n", androidVersion) +
                        String.format("Device Model:   %s\n", deviceName) +
                        "------------------------------------\n");
        // A chooser lets the user pick which mail app sends the message.
        startActivity(Intent.createChooser(intent, "Send email to support:"));
    }

    /**
     * If the model name already begins with the manufacturer name (a case-sensitive test), only
     * the model is used; otherwise the two are joined. For example, manufacturer "acme" and model
     * "X1" give "Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Otherwise only the first character is upper-cased when needed,
     * and the rest is left as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
