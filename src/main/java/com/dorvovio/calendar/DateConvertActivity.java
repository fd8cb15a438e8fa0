/*
 * Converts dates both ways between the Gregorian and Hebrew calendars, using three scroll wheels
 * per calendar and the zmanim library's JewishCalendar. Each year wheel covers 200 years back and
 * 100 ahead, with item 200 on the current year, so an item index turns into a year by a fixed
 * offset from today's year. Any change on a calendar's wheels rebuilds its day wheel to fit the
 * month's length. The convert buttons copy one set of wheels onto the other, and the screen opens
 * with today's date converted to Hebrew.
 */
package com.dorvovio.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DateConvertActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_convert);

        gregorianYearWheel = findViewById(R.id.year);
        gregorianMonthWheel = findViewById(R.id.month);
        gregorianDayWheel = findViewById(R.id.day);

        hebrewYearWheel = findViewById(R.id.heb_year);
        hebrewMonthWheel = findViewById(R.id.heb_month);
        hebrewDayWheel = findViewById(R.id.heb_day);

        // Fires on changes to any of the three Gregorian wheels, day wheel included, so the day
        // list is rebuilt and the selected day clamped each time.
        OnWheelChangedListener gregorianListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateGregorianDays();
            }
        };
        OnWheelChangedListener hebrewListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateHebrewDays();
            }
        };

        // date

        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        // Item 200 is the current year, the same offset that convertToHebrew and
        // updateGregorianDays subtract.
        DateNumericAdapter yearAdapter = new DateNumericAdapter(this, curYear - 200, curYear + 100, 200);
        yearAdapter.setTextSize(fontSize);
        gregorianYearWheel.setViewAdapter(yearAdapter);
        gregorianYearWheel.setCurrentItem(200);
        gregorianYearWheel.addChangingListener(gregorianListener);

        int curMonth = c.get(Calendar.MONTH);
        String months[] = new String[]{"January", "February", "March", "April", "May", "June", "July",
                "August", "September", "October", "November", "December"};
        DateArrayAdapter monthAdapter = new DateArrayAdapter(this, months, curMonth);
        monthAdapter.setTextSize(fontSize);
        gregorianMonthWheel.setViewAdapter(monthAdapter);
        gregorianMonthWheel.setCurrentItem(curMonth);
        gregorianMonthWheel.addChangingListener(gregorianListener);

        // Builds the day list for the current month before selecting today, so that day's item
        // exists; the listener is added afterwards, so this setup does not trigger it.
        updateGregorianDays();
        gregorianDayWheel.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        gregorianDayWheel.addChangingListener(gregorianListener);

        // Item 200 here is the current Gregorian year plus 3760, and convertToHebrew and jewCal
        // use the same curYear + 3560 base.
        DateNumericAdapter hebYearAdapter = new DateNumericAdapter(this, curYear + 3560, curYear + 3860, 200);
        hebYearAdapter.setTextSize(fontSize);
        hebrewYearWheel.setViewAdapter(hebYearAdapter);
        hebrewYearWheel.setCurrentItem(200);
        hebrewYearWheel.addChangingListener(hebrewListener);

        String hebMonths[] = new String[]{"Nissan", "Iyar", "Sivan", "Tamus", "Av", "Elul", "Tishrei", "Cheshvan",
                "Kislev", "Tevet", "Shevat", "Adar", "Adar I", "Adar II"};
        DateArrayAdapter hebMonthAdapter = new DateArrayAdapter(this, hebMonths, 0);
        hebMonthAdapter.setTextSize(fontSize);
        hebrewMonthWheel.setViewAdapter(hebMonthAdapter);
        hebrewMonthWheel.addChangingListener(hebrewListener);
        hebrewDayWheel.addChangingListener(hebrewListener);

        updateHebrewDays();

        convertToHebrew();

        findViewById(R.id.buttonConvertToHebrew).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { convertToHebrew(); }
        });

        findViewById(R.id.buttonConvertToGregorian).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { convertToGregorian(); }
        });
    }

    void convertToHebrew() {

        Calendar c = Calendar.getInstance();
        Calendar d = Calendar.getInstance();
        d.set(Calendar.YEAR, gregorianYearWheel.getCurrentItem() + c.get(Calendar.YEAR) - 200);
        d.set(Calendar.MONTH, gregorianMonthWheel.getCurrentItem());
        d.set(Calendar.DAY_OF_MONTH, gregorianDayWheel.getCurrentItem() + 1);

        // After sunset the Hebrew date has already moved on, so the Gregorian date is advanced by
        // one day before converting.
        if (((CheckBox)findViewById(R.id.checkBoxAfterSunset)).isChecked()) d.add(Calendar.DATE, 1);
        JewishCalendar jewCal = new JewishCalendar(d);

        hebrewYearWheel.setCurrentItem(jewCal.getJewishYear() - (c.get(Calendar.YEAR) + 3560));

        int month = jewCal.getJewishMonth() - 1;
        if (jewCal.isJewishLeapYear() && month > 10) month++;
        hebrewMonthWheel.setCurrentItem(month);

        hebrewDayWheel.setCurrentItem(jewCal.getJewishDayOfMonth() - 1);
    }

    void convertToGregorian() {

        ((CheckBox)findViewById(R.id.checkBoxAfterSunset)).setChecked(false);        // must reset this flag for the conversion to work out correctly

        Calendar c = Calendar.getInstance();
        JewishCalendar jewCal = jewCal();

        // The library's Gregorian month is zero-based like Calendar.MONTH, so it is the wheel
        // index directly; year and month are set before the day because each set rebuilds the day
        // list through the listener.
        gregorianYearWheel.setCurrentItem(jewCal.getGregorianYear() - (c.get(Calendar.YEAR) - 200));
        gregorianMonthWheel.setCurrentItem(jewCal.getGregorianMonth());
        gregorianDayWheel.setCurrentItem(jewCal.getGregorianDayOfMonth() - 1);

        convertToHebrew();          // this is here to normalize a zmanim.JewishCalendar with a java.util.Calendar
    }

    void updateGregorianDays() {

        Calendar c = Calendar.getInstance();
        // start from the first day so a short month does not roll over into the next one
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) + gregorianYearWheel.getCurrentItem() - 200);
        c.set(Calendar.MONTH, gregorianMonthWheel.getCurrentItem());
        int maxDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateNumericAdapter adapter = new DateNumericAdapter(this, 1, maxDays, c.get(Calendar.DAY_OF_MONTH) - 1);
        adapter.setTextSize(fontSize);
        gregorianDayWheel.setViewAdapter(adapter);
        // Keeps the chosen day when it fits and clamps it otherwise, so the 31st becomes the 28th
        // on moving to February in a common year.
        int day = Math.min(maxDays, gregorianDayWheel.getCurrentItem() + 1);
        gregorianDayWheel.setCurrentItem(day - 1);
    }

    void updateHebrewDays() {

        JewishCalendar c = jewCal();
        // The day list length comes from the month chosen on the wheels, and the selected day is
        // then clamped to it, so day 30 becomes 29 in a 29-day month.
        DateNumericAdapter adapter = new DateNumericAdapter(this, 1, c.getDaysInJewishMonth(), 0);
        adapter.setTextSize(fontSize);
        hebrewDayWheel.setViewAdapter(adapter);
        int maxDays = c.getDaysInJewishMonth();
        int day = Math.min(maxDays, hebrewDayWheel.getCurrentItem() + 1);
        hebrewDayWheel.setCurrentItem(day - 1);
    }

    JewishCalendar jewCal() {

        Calendar c = Calendar.getInstance();
        // Starts at the first of month 1 in the selected year, so the leap-year check below uses
        // that year before month and day are set.
        JewishCalendar jewCal = new JewishCalendar(hebrewYearWheel.getCurrentItem() + c.get(Calendar.YEAR) + 3560, 1, 1);

        int month = hebrewMonthWheel.getCurrentItem() + 1;
        // Maps wheel items 12 and 13 back to library months: in a leap year Adar I (item 12)
        // becomes 12 and Adar II (item 13) becomes 13, and in a common year both become 12, plain
        // Adar.
        if (month > 12) month = jewCal.isJewishLeapYear() ? month - 1 : 12;

        jewCal.setJewishMonth(month);
        jewCal.setJewishDayOfMonth(hebrewDayWheel.getCurrentItem() + 1);

        return jewCal;
    }

    // wheel

    WheelView gregorianYearWheel;
    WheelView gregorianMonthWheel;
    WheelView gregorianDayWheel;
    WheelView hebrewYearWheel;
    WheelView hebrewMonthWheel;
    WheelView hebrewDayWheel;
    private int fontSize = 25;

    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentItem;
        int currentValue;

        public DateArrayAdapter(Context context, String items[], int current) {
            super(context, items);
            currentValue = current;
            // Each caller in this class follows with setTextSize(fontSize), which replaces this
            // 16.
            setTextSize(16);
        }

        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    private class DateNumericAdapter extends NumericWheelAdapter {
        int currentItem;
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            currentValue = current;
            setTextSize(16);
        }

        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
