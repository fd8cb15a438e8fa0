package com.dorvovio.calendar;

import static com.dorvovio.calendar.Start.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 1 to 6 and 11: the calendar screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    CalendarActivity calendar;

    @Before
    public void start() throws Exception {
        calendar = Start.calendar();
    }

    static Calendar date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day);
    }

    View row(int id, int position) {
        AbsListView list = calendar.findViewById(id);
        return list.getAdapter().getView(position, null, list);
    }

    String rows(int id) {
        StringBuilder sb = new StringBuilder();
        AbsListView list = calendar.findViewById(id);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(texts(row(id, i))).append('|');
        return sb.toString();
    }

    String title() {
        return ((TextView) calendar.findViewById(R.id.textViewMonth)).getText().toString();
    }

    String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? new Intent() : intent;
    }

    @Test
    public void monthView() throws Exception {
        Start.buy(SubscriptionManager.MONTHLY_SUBSCRIPTION, System.currentTimeMillis());
        calendar.showMonth(date(2026, 12, 10));
        assertEquals("DECEMBER 2026", title());
        String line = ((TextView) calendar.findViewById(R.id.textViewToday)).getText().toString();
        assertTrue(line, line.startsWith("TODAY IS "));
        assertEquals("S\n\n", texts(row(R.id.gridView1, 0)));
        assertEquals("29\n+\n", texts(row(R.id.gridView1, 7)));   // Sunday, November 29
        assertEquals(Color.LTGRAY, ((TextView) row(R.id.gridView1, 7).findViewById(R.id.textView1)).getCurrentTextColor());
        View selected = row(R.id.gridView1, 18);
        assertEquals("10\n\u301c\n", texts(selected));            // "~"
        assertEquals(calendar.getColor(R.color.red), ((ColorDrawable) selected.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) selected.findViewById(R.id.textView1)).getCurrentTextColor());
        assertEquals("20\n\u2013\n", texts(row(R.id.gridView1, 28))); // "&mdash;"
        assertEquals(6 * 7, ((AbsListView) calendar.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertEquals("2\n+\n", texts(row(R.id.gridView1, 41)));   // Saturday, January 2

        // today light grey, beside a selected day of the same month
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DATE, today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        calendar.showMonth(day);
        int first = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1).get(Calendar.DAY_OF_WEEK);
        View cell = row(R.id.gridView1, 7 + first - 1 + today.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(calendar.getColor(R.color.lightGray), ((ColorDrawable) cell.getBackground()).getColor());
    }

    @Test
    public void navigation() throws Exception {
        Start.buy(SubscriptionManager.YEARLY_SUBSCRIPTION, System.currentTimeMillis());
        calendar.showMonth(date(2026, 12, 10));
        calendar.findViewById(R.id.imageButtonNext).performClick();
        assertEquals("JANUARY 2027", title());
        calendar.findViewById(R.id.imageButtonPrev).performClick();
        calendar.findViewById(R.id.imageButtonPrev).performClick();
        assertEquals("NOVEMBER 2026", title());
        AbsListView grid = calendar.findViewById(R.id.gridView1);
        grid.performItemClick(null, 41, 0);                         // Saturday, December 5
        assertEquals("DECEMBER 2026", title());
        assertTrue(texts(row(R.id.listView1, 0)).contains("Sagittarius 25 Kislev 5787"));
        calendar.findViewById(R.id.buttonToday).performClick();
        Calendar today = Calendar.getInstance();
        assertEquals(new java.text.SimpleDateFormat("MMMM yyyy").format(today.getTime()).toUpperCase(), title());
    }

    @Test
    public void dayDetails() throws Exception {
        Start.buy(SubscriptionManager.MONTHLY_SUBSCRIPTION, System.currentTimeMillis());
        calendar.showMonth(date(2027, 1, 23));
        assertEquals("LETTERS OF THE MONTH\nAquarius 15 Shevat 5787\n\u05d0\u05d1\u05d2 \u05d9\u05ea\u05e6\n|"
                + "SHABBAT\nBeshalach\nRest and study\n|HOLIDAYS\nTu B'Shvat\n|Shabbat Shira\n|", rows(R.id.listView1));
        ImageView thumb = row(R.id.listView1, 0).findViewById(R.id.thumb);
        assertEquals(R.drawable.letters_of_the_month5, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        calendar.showMonth(date(2027, 1, 9));
        assertTrue(rows(R.id.listView1).contains("|SHABBAT\nVaera\nRest and study\n|NEW MOON\nRosh Chodesh Shevat\n|"));
        calendar.showMonth(date(2026, 5, 5));
        assertEquals("LETTERS OF THE MONTH\nTaurus 18 Iyar 5786\n\u05d7\u05e7\u05d1 \u05d8\u05e0\u05e2\n|HOLIDAYS\nLag B'Omer\n|"
                + "PORTION OF THE WEEK\nBehar Bechukosai\nZohar and Ari Scanning Charts\n|"
                + "ANNIVERSARIES\nRabbi Shimon bar Yochai\nAuthor of the Zohar\n| \nOmer day 33\n \n|", rows(R.id.listView1));
    }

    ChartActivity chart(int position) {
        AbsListView list = calendar.findViewById(R.id.listView1);
        list.performItemClick(null, position, 0);
        Intent intent = next(calendar);
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
    }

    String chartRows(ChartActivity chart, String edition) {
        if (edition != null) {
            chart.findViewById(R.id.buttonMenu).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            for (int i = 0; i < popup.getMenu().size(); i++)
                if (popup.getMenu().getItem(i).getTitle().equals(edition))
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chart.listView.getAdapter().getCount(); i++)
            sb.append(texts(chart.listView.getAdapter().getView(i, null, chart.listView))).append('|');
        return sb.toString();
    }

    @Test
    public void readingCharts() throws Exception {
        Start.buy(SubscriptionManager.MONTHLY_SUBSCRIPTION, System.currentTimeMillis());
        calendar.showMonth(date(2027, 1, 23));
        assertEquals("BESHALACH\nVolume 18\nPages 63-69\n|", chartRows(chart(1), null));   // the Shabbat row
        calendar.showMonth(date(2027, 1, 25));
        ChartActivity chart = chart(1);                                                   // the portion row
        assertEquals("YISRO\nVolume 5\nPages 133-139\n|", chartRows(chart, null));
        assertEquals("YISRO\nVolume 1, Chapter 25\nPages 133-137\n|", chartRows(chart, "Hebrew Zohar"));
        assertEquals("YISRO\nNot available in this edition\n|", chartRows(chart, "Sacred Zohar 1"));
        chart.findViewById(R.id.radioButtonAri).performClick();
        assertEquals("YISRO\nVolume 1\nPages 24-30\n|Volume 1\nPages 34-40\n|", chartRows(chart, null));
        chart.findViewById(R.id.buttonClose).performClick();
        assertTrue(chart.isFinishing());
        chart = chart(1);
        assertEquals(R.id.radioButtonAri, ((RadioGroup) chart.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals("Kitvei Ha'Ari", chart.getSharedPreferences("KabCal", 0).getString("edition", null));
        chart.findViewById(R.id.radioButtonZohar).performClick();
        assertEquals("YISRO\nVolume 5\nPages 133-139\n|", chartRows(chart, null));
    }
}
