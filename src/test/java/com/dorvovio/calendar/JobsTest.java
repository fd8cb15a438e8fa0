/*
 * Drives the calendar app through Robolectric, one test per job: the month grid, moving between
 * months, a day's detail rows, the reading charts those rows open, the chart lookup, the range a
 * free or paying user may reach, the legend, the subscription screen and its expiration
 * arithmetic, the wrench menu, the hidden unlock and the date converter. Each test gets a fresh
 * CalendarActivity from Start.calendar() in start(), and most first feed a bought subscription
 * through Start.buy so that months beyond the free range open. Views are read back as text through
 * Start.texts and Start.rows. Activities a click asks for are caught with Start.next and built by
 * hand, since Robolectric records started intents instead of launching them.
 */
package com.dorvovio.calendar;

import static com.dorvovio.calendar.Start.next;
import static com.dorvovio.calendar.Start.rows;
import static com.dorvovio.calendar.Start.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import com.android.billingclient.api.Purchase;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The jobs, each from the app's start (Start.calendar); the splash's hand-over is checked there. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Rebuilt before every test by start(), so no test sees another's screen.
     */
    CalendarActivity calendar;
    /**
     * The app's preferences file; tests read ExpirationTime and unlocked from it and clear it to
     * forget a purchase.
     */
    SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        // Start.calendar() clears the SubscriptionManager singleton before launching, so a
        // purchase bought in one test is not held in memory for the next.
        calendar = Start.calendar();
        prefs = calendar.getSharedPreferences("KabCal", 0);
    }

    /**
     * Takes a one-based month and turns it into Calendar's zero-based field, so date(2026, 12, 10)
     * sets month field 11.
     */
    static Calendar date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day);
    }

    /**
     * Formats a date the way the month title shows it, full month name and year upper-cased, so a
     * date computed at run time can be compared with title().
     */
    static String month(Calendar calendar) {
        return new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()).toUpperCase();
    }

    /**
     * Asks the adapter for a fresh view instead of a laid-out child, so any of the 42 cells can be
     * read. Positions 0 to 6 are weekday letters; day d of a month whose first falls on
     * DAY_OF_WEEK f sits at 7 + (f - 1) + (d - 1) = 5 + f + d.
     */
    View cell(int position) {
        AbsListView grid = calendar.findViewById(R.id.gridView1);
        return grid.getAdapter().getView(position, null, grid);
    }

    String title() {
        return ((TextView) calendar.findViewById(R.id.textViewMonth)).getText().toString();
    }

    String dayRows() {
        return rows(calendar.findViewById(R.id.listView1));
    }

    void click(int id) {
        calendar.findViewById(id).performClick();
    }

    /**
     * Reads the message of the newest alert dialog, which is how the app refuses a month it will
     * not open.
     */
    String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens the wrench popup and hands the item with this id straight to its click listener, as a
     * tap on that item would.
     */
    void menu(int id) {
        click(R.id.imageButtonWrench);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /**
     * Works only where the background is a plain ColorDrawable; any other background throws
     * ClassCastException.
     */
    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void monthView() throws Exception {
        Start.buy(SubscriptionManager.MONTHLY_SUBSCRIPTION, System.currentTimeMillis());
        // December 2026 starts on a Tuesday (DAY_OF_WEEK 3), so its 1st is at 5 + 3 + 1 = 9 and
        // cells 7 and 8 hold the last two days of November.
        calendar.showMonth(date(2026, 12, 10));
        assertEquals("DECEMBER 2026", title());
        assertTrue(((TextView) calendar.findViewById(R.id.textViewToday)).getText().toString().startsWith("TODAY IS "));
        // Six rows of seven: the weekday header row plus five week rows.
        assertEquals(6 * 7, ((AbsListView) calendar.findViewById(R.id.gridView1)).getAdapter().getCount());
        // Each cell holds two TextViews, number then mark; a header cell's second one is empty.
        assertEquals("S\n\n", texts(cell(0)));
        assertEquals("29\n+\n", texts(cell(7)));                  // Sunday, November 29
        // Days outside the shown month get light grey numbers.
        assertEquals(Color.LTGRAY, ((TextView) cell(7).findViewById(R.id.textView1)).getCurrentTextColor());
        assertEquals("10\n\u301c\n", texts(cell(18)));            // "~"
        // The selected day, the 10th at 5 + 3 + 10 = 18, gets a red background and a white number.
        assertEquals(calendar.getColor(R.color.red), background(cell(18)));
        assertEquals(Color.WHITE, ((TextView) cell(18).findViewById(R.id.textView1)).getCurrentTextColor());
        assertEquals("20\n\u2013\n", texts(cell(28)));            // "&mdash;"
        // 41 = 5 + 3 + 33, day 33 counted from the 1st, which runs into January.
        assertEquals("2\n+\n", texts(cell(41)));                  // Saturday, January 2

        // today light grey, beside a selected day of the same month
        Calendar today = Calendar.getInstance();
        // Selects another day of today's month, one day back unless today is the 1st, so today is
        // not also the selected cell and shows its own light grey background.
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DATE, today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        calendar.showMonth(day);
        int first = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1).get(Calendar.DAY_OF_WEEK);
        // Same position rule as cell(): with the 1st on DAY_OF_WEEK 3, a today of the 15th sits at
        // 5 + 3 + 15 = 23.
        assertEquals(calendar.getColor(R.color.lightGray), background(cell(5 + first + today.get(Calendar.DAY_OF_MONTH))));
    }

    @Test
    public void navigation() throws Exception {
        Start.buy(SubscriptionManager.YEARLY_SUBSCRIPTION, System.currentTimeMillis());
        calendar.showMonth(date(2026, 12, 10));
        // The arrows cross the year boundary in both directions.
        click(R.id.imageButtonNext);
        assertEquals("JANUARY 2027", title());
        click(R.id.imageButtonPrev);
        click(R.id.imageButtonPrev);
        assertEquals("NOVEMBER 2026", title());
        ((AbsListView) calendar.findViewById(R.id.gridView1)).performItemClick(null, 41, 0);   // Saturday, December 5
        // November 2026 starts on a Sunday, so position 41 = 5 + 1 + 35 is day 35, a trailing
        // cell; tapping it selects that day and turns the grid to its month.
        assertEquals("DECEMBER 2026", title());
        assertTrue(dayRows().contains("Sagittarius 25 Kislev 5787"));
        click(R.id.buttonToday);
        // The today button returns to the current month from any month shown.
        assertEquals(month(Calendar.getInstance()), title());
    }

    @Test
    public void dayDetails() throws Exception {
        Start.buy(SubscriptionManager.MONTHLY_SUBSCRIPTION, System.currentTimeMillis());
        calendar.showMonth(date(2027, 1, 23));
        // Rows are each closed by '|', and each visible TextView in a row ends with a newline, so
        // the exact string pins row order and content for a Shabbat that is also a holiday.
        assertEquals("LETTERS OF THE MONTH\nAquarius 15 Shevat 5787\n\u05d0\u05d1\u05d2 \u05d9\u05ea\u05e6\n|"
                + "SHABBAT\nBeshalach\nDay of rest\n|HOLIDAYS\nTu B'Shvat\n|Shabbat Shira\n|", dayRows());
        AbsListView list = calendar.findViewById(R.id.listView1);
        // The first row's thumbnail is checked by the drawable resource it was created from.
        ImageView thumb = list.getAdapter().getView(0, null, list).findViewById(R.id.thumb);
        assertEquals(R.drawable.letters_of_the_month5, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        calendar.showMonth(date(2027, 1, 9));
        // A Shabbat that is also a new moon gets its own NEW MOON row after the SHABBAT row.
        assertTrue(dayRows().contains("|SHABBAT\nVaera\nDay of rest\n|NEW MOON\nRosh Chodesh Shevat\n|"));
        calendar.showMonth(date(2026, 5, 5));
        // On a weekday the Omer row's heading and last TextViews are blank, so they read as single
        // spaces.
        assertEquals("LETTERS OF THE MONTH\nTaurus 18 Iyar 5786\n\u05d7\u05e7\u05d1 \u05d8\u05e0\u05e2\n|HOLIDAYS\nLag B'Omer\n|"
                + "PORTION OF THE WEEK\nBehar Bechukosai\nZohar and Ari Scanning Charts\n|"
                + "ANNIVERSARIES\nRabbi Shimon bar Yochai\nAuthor of the Zohar\n| \nOmer day 33\n \n|", dayRows());
    }

    /**
     * Taps a row of the day list and builds the ChartActivity from the intent the tap asked for; a
     * row that opens no chart leaves next() with an empty intent.
     */
    ChartActivity chart(int position) {
        ((AbsListView) calendar.findViewById(R.id.listView1)).performItemClick(null, position, 0);
        return Robolectric.buildActivity(ChartActivity.class, next(calendar)).setup().get();
    }

    /**
     * With an edition title, opens the chart's menu and picks every item whose title matches
     * exactly; a title matching none leaves the edition unchanged. Null reads the chart as it
     * stands.
     */
    String chartRows(ChartActivity chart, String edition) {
        if (edition != null) {
            chart.findViewById(R.id.buttonMenu).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            for (int i = 0; i < popup.getMenu().size(); i++)
                if (popup.getMenu().getItem(i).getTitle().equals(edition))
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        }
        return rows(chart.listView);
    }

    @Test
    public void readingCharts() throws Exception {
        Start.buy(SubscriptionManager.MONTHLY_SUBSCRIPTION, System.currentTimeMillis());
        calendar.showMonth(date(2027, 1, 23));
        assertEquals("BESHALACH\nVolume 18\nPages 63-69\n|", chartRows(chart(1), null));   // the Shabbat row
        calendar.showMonth(date(2027, 1, 25));
        ChartActivity chart = chart(1);                                                   // the portion row
        assertEquals("YISRO\nVolume 5\nPages 133-139\n|", chartRows(chart, null));
        // Switching edition changes the volume and page text of the same portion; an edition
        // without it shows a single not-available line.
        assertEquals("YISRO\nVolume 1, Chapter 25\nPages 133-137\n|", chartRows(chart, "Hebrew Zohar"));
        assertEquals("YISRO\nNot available in this edition\n|", chartRows(chart, "Sacred Zohar 1"));
        chart.findViewById(R.id.radioButtonAri).performClick();
        // Ari scanning gives this portion two rows, matching the two Ari entries checked in
        // chartWindow.
        assertEquals("YISRO\nVolume 1\nPages 24-30\n|Volume 1\nPages 34-40\n|", chartRows(chart, null));
        chart.findViewById(R.id.buttonClose).performClick();
        assertTrue(chart.isFinishing());
        chart = chart(1);
        // The Ari choice outlives the closed chart: the next chart opens with its radio button
        // already checked.
        assertEquals(R.id.radioButtonAri, ((RadioGroup) chart.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        chart.findViewById(R.id.radioButtonZohar).performClick();
        assertEquals("YISRO\nVolume 5\nPages 133-139\n|", chartRows(chart, null));

        // a long chart scrolled to its end and back
        org.json.JSONArray rows = new org.json.JSONArray();
        // 120 rows headed P0 to P119 with empty bodies, so setSelection(110) moves far down the
        // list.
        for (int i = 0; i < 120; i++)
            rows.put(new org.json.JSONObject().put("P" + i, new org.json.JSONObject()));
        chart = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("chartData",
                new org.json.JSONObject().put("Zohar Scanning", rows).toString())).setup().visible().get();
        // visible() gives the list a real layout; idling the main looper after each setSelection
        // lets the layout pass run, so child 0 is the top row after scrolling back.
        chart.listView.setSelection(110);
        shadowOf(Looper.getMainLooper()).idle();
        chart.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P0", ((TextView) chart.listView.getChildAt(0).findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void chartWindow() throws Exception {
        // Calculator is built directly on the activity as its context; no purchase is needed for
        // chart lookups.
        Calculator calculator = new Calculator(calendar);
        long start = System.currentTimeMillis();
        assertEquals("Yisro", calculator.portionForDate(date(2026, 2, 15)));     // the window opens on the first entry
        // The first lookup, loading included, must finish within a second.
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals("Vayikra", calculator.portionForDate(date(2026, 3, 15)));
        // A portion holds from its entry date up to the day before the next entry: the 21st still
        // gives Vayikra, the 22nd gives Tzav.
        assertEquals("Vayikra", calculator.portionForDate(date(2026, 3, 21)));   // to the day before the next entry
        assertEquals("Tzav", calculator.portionForDate(date(2026, 3, 22)));
        assertEquals("Ha'Azinu", calculator.portionForDate(date(2027, 10, 1)));  // another window
        assertEquals(2, calculator.jsonChartForDate(date(2027, 1, 25)).getJSONArray("Ari Scanning").length());
        // Null for a date outside every window.
        assertNull(calculator.portionForDate(date(2028, 1, 1)));
    }

    @Test
    public void freeRangeAndPaywall() throws Exception {
        // Without a purchase the app opens on the month of the date 70 days back.
        Calendar opened = Calendar.getInstance();
        opened.add(Calendar.DATE, -10 * 7);
        assertEquals(month(opened), title());
        Intent intent = new Intent();
        // Steps forward at most three times, stopping at the first tap that asks for another
        // activity; that activity must be the subscription screen.
        for (int i = 0; i < 3 && intent.getComponent() == null; i++) {
            click(R.id.imageButtonNext);
            intent = next(calendar);
        }
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        // Walks back at most 24 months to the earliest free month; one more tap is refused with a
        // dialog and the title stays.
        for (int i = 0; i < 24 && !"APRIL 2026".equals(title()); i++)
            click(R.id.imageButtonPrev);
        click(R.id.imageButtonPrev);
        assertEquals("Previous month is not available.", dialog());
        assertEquals("APRIL 2026", title());

        // A purchase opens later months, but the month after August 2027 is still refused.
        Start.buy(SubscriptionManager.MONTHLY_SUBSCRIPTION, System.currentTimeMillis());
        calendar.showMonth(date(2027, 8, 15));
        click(R.id.imageButtonNext);
        assertEquals("Next month is not yet available.", dialog());
        assertEquals("AUGUST 2027", title());
    }

    @Test
    public void legend() throws Exception {
        menu(R.id.menu_about);
        LegendActivity legend = Robolectric.buildActivity(LegendActivity.class, next(calendar)).setup().get();
        // The legend is a local asset page in a WebView; its button closes the activity.
        assertEquals("file:///android_asset/legend.html", shadowOf((WebView) legend.findViewById(R.id.webView1)).getLastLoadedUrl());
        legend.findViewById(R.id.button1).performClick();
        assertTrue(legend.isFinishing());
    }

    @Test
    public void subscription() throws Exception {
        menu(R.id.menu_subscripton);
        SubscriptionActivity shop = Robolectric.buildActivity(SubscriptionActivity.class, next(calendar)).setup().get();
        shop.findViewById(R.id.buttonMonthySubscription).performClick();           // the stand-in answers unpaid
        shop.findViewById(R.id.buttonYearlySubscription).performClick();
        // Each flow fails with no purchase list, so neither click shows a toast, the cancel link
        // stays hidden and the user is not subscribed.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shop.findViewById(R.id.buttonCancel).getVisibility());
        assertFalse(SubscriptionManager.getInstance().isSubscribed(shop));

        // The expiry keeps the day where the later month has it and falls back to its last day
        // otherwise: a yearly buy on 29 February ends 28 February, a monthly buy on 31 January
        // ends 28 February. The second purchase replaces the stored time even though it is
        // earlier.
        Start.buy(SubscriptionManager.YEARLY_SUBSCRIPTION, date(2028, 2, 29).getTimeInMillis());
        assertEquals(date(2029, 2, 28).getTimeInMillis(), prefs.getLong("ExpirationTime", 0));
        Start.buy(SubscriptionManager.MONTHLY_SUBSCRIPTION, date(2027, 1, 31).getTimeInMillis());
        assertEquals(date(2027, 2, 28).getTimeInMillis(), prefs.getLong("ExpirationTime", 0));
        // A fresh screen reads the stored purchase: checkmark on the monthly button, plain label
        // on the yearly one, cancel link shown.
        shop = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertEquals(R.drawable.checkmark, shadowOf(shop.buttonMonthly.getBackground()).getCreatedFromResId());
        assertEquals("Yearly", shop.buttonYearly.getText().toString());
        assertEquals(View.VISIBLE, shop.buttonCancel.getVisibility());
        shop.buttonMonthly.performClick();
        assertEquals("Subscription is already purchased.", ShadowToast.getTextOfLatestToast());
        calendar.showMonth(date(2027, 8, 15));
        assertEquals("AUGUST 2027", title());
        int[] links = {R.id.buttonTerms, R.id.buttonPrivacy, R.id.buttonCancel};
        String[] pages = {"https://publisher.example/en/terms-of-service", "https://publisher.example/en/privacy-policy",
                "https://play.google.com/store/account/subscriptions?package=com.dorvovio.calendar"};
        // Each link asks for a view intent whose data is the page at the same index of pages.
        for (int i = 0; i < 3; i++) {
            shop.findViewById(links[i]).performClick();
            assertEquals(pages[i], next(shop).getDataString());
        }
        shop.findViewById(R.id.buttonClose).performClick();
        assertTrue(shop.isFinishing());

        // only a bought purchase counts, once the expiration time has passed
        prefs.edit().clear().commit();
        // purchaseState 2 is not PurchaseState.PURCHASED (1), so this purchase does not count, and
        // with the preferences cleared the user is not subscribed.
        SubscriptionManager.getInstance().onPurchasesUpdated(null, java.util.Collections.singletonList(new Purchase(
                "{\"productIds\":[\"" + SubscriptionManager.MONTHLY_SUBSCRIPTION + "\"],\"purchaseState\":2}")));
        assertFalse(SubscriptionManager.getInstance().isSubscribed(calendar));
    }

    @Test
    public void menu() throws Exception {
        click(R.id.imageButtonWrench);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Five items in the wrench menu.
        assertEquals(5, popup.getMenu().size());
        menu(R.id.menu_date_convert);
        assertEquals(DateConvertActivity.class.getName(), next(calendar).getComponent().getClassName());
        menu(R.id.menu_rate);
        assertEquals("market://details?id=com.dorvovio.calendar", next(calendar).getDataString());
        // where no store app answers, the web page
        shadowOf(calendar.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorvovio.calendar"));
        shadowOf(calendar.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        menu(R.id.menu_rate);
        assertEquals(web.getDataString(), next(calendar).getDataString());
        // Turned off again so the later intents need no resolver.
        shadowOf(calendar.getApplication()).checkActivities(false);
        menu(R.id.menu_support);
        // Support opens a chooser; the mail intent rides in its EXTRA_INTENT, and its text carries
        // app version, Android version and device model lines.
        Intent mail = next(calendar).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("App Version:   2.5.0(42)") && text.contains("Android Version:   " + Build.VERSION.RELEASE)
                && text.contains("Device Model:   Robolectric"));
        menu(R.id.menu_subscripton);
        assertEquals(SubscriptionActivity.class.getName(), next(calendar).getComponent().getClassName());
    }

    /**
     * Sends four touch events at (100, 100) at 0, 50, 150 and 200 ms: a time on a whole hundred is
     * a press and any other a release, and the down time is 0 for the first two and 150 for the
     * rest. The app answers with a dialog holding one EditText; the word is typed there, OK is
     * pressed and the main looper is idled so the dialog's work finishes.
     */
    void doubleTapWith(String word) {
        for (long t : new long[] {0, 50, 150, 200})
            calendar.onTouchEvent(MotionEvent.obtain(t < 100 ? 0 : 150, t, t % 100 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shalom Alechem", shadowOf(dialog).getTitle().toString());
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(word);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hiddenUnlock() throws Exception {
        calendar.showMonth(date(2026, 5, 5));                                       // 18 Iyar 5786
        doubleTapWith("Shalom Alechem");
        doubleTapWith("");
        // Neither the greeting itself nor an empty word stores unlocked.
        assertFalse(prefs.contains("unlocked"));
        calendar.showMonth(date(2027, 8, 15));
        // Still locked, so the month past the free range is refused and May stays.
        assertEquals("MAY 2026", title());
        doubleTapWith("Alechem $h@!0m");
        // The accepted word shows a toast and opens months past the free range.
        assertEquals("App Unlocked", ShadowToast.getTextOfLatestToast());
        calendar.showMonth(date(2027, 8, 15));
        assertEquals("AUGUST 2027", title());
    }

    /**
     * Lists each wheel's current item index, Gregorian year, month and day, then Hebrew year,
     * month and day, joined by spaces.
     */
    static String wheels(DateConvertActivity converter) {
        WheelView[] wheels = {converter.gregorianYearWheel, converter.gregorianMonthWheel, converter.gregorianDayWheel,
                converter.hebrewYearWheel, converter.hebrewMonthWheel, converter.hebrewDayWheel};
        StringBuilder sb = new StringBuilder();
        for (WheelView wheel : wheels)
            sb.append(wheel.getCurrentItem()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void dateConverter() throws Exception {
        DateConvertActivity converter = Robolectric.buildActivity(DateConvertActivity.class).setup().get();
        Calendar today = Calendar.getInstance();
        JewishCalendar hebrew = new JewishCalendar(today);
        // The year wheel puts the current year at index 200, months and days count from 0, and the
        // Hebrew year index is Hebrew year minus Gregorian year minus 3560: 5787 with 2027 gives
        // 200.
        int year = today.get(Calendar.YEAR), month = hebrew.getJewishMonth() - 1;
        // In a leap year the Adars take indices 12 and 13: Adar I (month 12) becomes 11 then 12,
        // Adar II (13) becomes 12 then 13, while earlier months keep month - 1.
        if (hebrew.isJewishLeapYear() && month > 10) month++;
        assertEquals("200 " + today.get(Calendar.MONTH) + " " + (today.get(Calendar.DAY_OF_MONTH) - 1) + " "
                + (hebrew.getJewishYear() - year - 3560) + " " + month + " " + (hebrew.getJewishDayOfMonth() - 1), wheels(converter));

        // 200 + 2027 - year is the wheel index for 2027 whatever the current year.
        converter.gregorianYearWheel.setCurrentItem(200 + 2027 - year);
        converter.gregorianMonthWheel.setCurrentItem(0);
        converter.gregorianDayWheel.setCurrentItem(30);
        converter.gregorianMonthWheel.setCurrentItem(1);                            // February has 28 days
        // Moving from the 31st to February clamps the day wheel to index 27, the 28th.
        assertEquals(27, converter.gregorianDayWheel.getCurrentItem());
        converter.gregorianMonthWheel.setCurrentItem(2);
        converter.gregorianDayWheel.setCurrentItem(9);
        converter.findViewById(R.id.buttonConvertToHebrew).performClick();
        String march10 = (200 + 2027 - year) + " 2 9 " + (5787 - year - 3560);
        // Hebrew month index 13 with day index 0 is the 1st of Adar II.
        assertEquals(march10 + " 13 0", wheels(converter));                         // 1 Adar II 5787
        converter.findViewById(R.id.checkBoxAfterSunset).performClick();
        converter.findViewById(R.id.buttonConvertToHebrew).performClick();
        // After sunset the Hebrew day moves one forward, to index 1.
        assertEquals(march10 + " 13 1", wheels(converter));

        converter.hebrewMonthWheel.setCurrentItem(12);                              // 15 Adar I
        converter.hebrewDayWheel.setCurrentItem(14);
        converter.findViewById(R.id.buttonConvertToGregorian).performClick();
        // Gregorian month index 1 with day index 21 is 22 February.
        assertEquals((200 + 2027 - year) + " 1 21 " + (5787 - year - 3560) + " 12 14", wheels(converter));
        converter.hebrewMonthWheel.setCurrentItem(0);                               // 30 Nisan, then Iyar
        converter.hebrewDayWheel.setCurrentItem(29);
        converter.hebrewMonthWheel.setCurrentItem(1);
        // Iyar has 29 days, so day index 29 clamps to 28.
        assertEquals(28, converter.hebrewDayWheel.getCurrentItem());
    }
}
