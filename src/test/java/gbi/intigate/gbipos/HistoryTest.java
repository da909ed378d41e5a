/*
 * Drives the sales-history page (pager page 2). historyAfterSales logs in as SHOP, records sales
 * through the sale page and then switches tab. The tests check that the list shows those sales
 * with amount and today's date, that date-range and day-count searches reach the server, and that
 * the date pickers read and write the fields as dd-MM-yyyy.
 */
package gbi.intigate.gbipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gbi.intigate.gbipos.dashboard.Dashboard;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class HistoryTest extends AppTest {
	/**
	 * Matches the dd-MM-yyyy text the history list shows, so today's date can be compared as a
	 * string.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MM-yyyy");

	static TextView field(int id) {
		return view(2, id);
	}

	static ListView list() {
		return view(2, R.id.list);
	}

	static String cell(int row, int id) {
		// Asks the adapter for the row view directly, with no recycled view, so any row from 0 to
		// getCount()-1 can be read whether or not it is laid out.
		return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(id)).getText().toString();
	}

	/** Logs in, makes the given sales on the sale page and opens the history page. */
	static Dashboard historyAfterSales(String... descriptions) {
		Dashboard d = salePage(SHOP, SHOP_PASS);
		for (int i = 0; i < descriptions.length; i++) {
			// Prices are 1, 2, 3 by position, so the third sale shows 3.00; each payment dialog is
			// closed before the next sale.
			sell("1111111111", descriptions[i], String.valueOf(i + 1)).findViewById(R.id.dialog_button_close).performClick();
		}
		d.findViewById(R.id.iv_transaction).performClick();
		return d;
	}

	static void search(int expectedRows) {
		field(R.id.b_search).performClick();
		// Waits until the adapter exists and holds exactly expectedRows rows; a 2020 range gives 0
		// because every sale in a test is dated today.
		await(() -> list().getAdapter() != null && list().getAdapter().getCount() == expectedRows);
	}

	@Test
	public void rangeListsTheMerchantsSalesInOrder() {
		historyAfterSales("History A", "History B", "History Ω");
		// At least 3 rather than exactly 3, since SHOP sales from earlier tests on the same
		// running server may also be listed; the three new ones are the last rows.
		await(() -> list().getAdapter() != null && list().getAdapter().getCount() >= 3);
		int last = list().getAdapter().getCount() - 1;
		assertEquals("History Ω", cell(last, R.id.lv_2));
		assertEquals("History B", cell(last - 1, R.id.lv_2));
		assertEquals("History A", cell(last - 2, R.id.lv_2));
		assertEquals("3.00", cell(last, R.id.lv_3));
		assertEquals(DAY.format(Calendar.getInstance().getTime()), cell(last, R.id.lv_4));
		// The server numbers sales one after another, so Ω's ID is B's plus one.
		assertEquals(Integer.parseInt(cell(last, R.id.lv_1)), Integer.parseInt(cell(last - 1, R.id.lv_1)) + 1);

		field(R.id.startdate).setText("01-01-2020");
		field(R.id.enddate).setText("02-01-2020");
		search(0);
		field(R.id.enddate).setText("31-12-2019");
		field(R.id.b_search).performClick();
		// A reversed range is refused on the device with a toast, and no request is queued.
		assertEquals("The start date is after the end date.", toast());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void dayCountCoversTheLastDaysOnce() {
		historyAfterSales("Days A");
		field(R.id.startdate).setText("01-01-2020");
		field(R.id.enddate).setText("02-01-2020");
		search(0);
		Spinner days = view(2, R.id.dropdown);
		// Picking a day count and searching must list today's sale and then reset the dropdown to
		// 0, so the last search(0) uses the 2020 fields again.
		days.setSelection(3);
		idle();
		field(R.id.b_search).performClick();
		await(() -> list().getAdapter().getCount() > 0);
		assertEquals(0, days.getSelectedItemPosition());
		search(0);
	}

	@Test
	public void datePickersOpenOnTheFieldsDateAndWriteThePick() {
		historyAfterSales();
		field(R.id.startdate).setText("05-11-2020");
		field(R.id.startdate).performClick();
		AlertDialog picking = alert();
		DatePicker picker = picking.findViewById(R.id.dialog_datepicker);
		// Year, month and day are packed into one number; DatePicker months are zero-based, so
		// 05-11-2020 gives 2020*10000 + 10*100 + 5.
		assertEquals(2020 * 10000 + 1000 + 5, picker.getYear() * 10000 + picker.getMonth() * 100 + picker.getDayOfMonth());
		// Month 9 is October, so the field should then read 07-10-2020.
		picker.updateDate(2020, 9, 7);
		picking.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("07-10-2020", field(R.id.startdate).getText().toString());

		field(R.id.enddate).performClick();
		picker = alert().findViewById(R.id.dialog_datepicker);
		Calendar today = Calendar.getInstance();
		// With the end field untouched, the picker opens on today's day.
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
		picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
		// alert() fetches the current picker dialog again before pressing its positive button.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		today.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(DAY.format(today.getTime()), field(R.id.enddate).getText().toString());
	}
}
