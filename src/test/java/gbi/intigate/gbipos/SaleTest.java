/*
 * Tests the sale page (pager page 1): buyer lookup once the account has ten digits, the payment
 * dialog and cleared form after a sale, the PIN field that follows the merchant's setting, field
 * checks made before any request, the receipt number check, and the handling of unreadable or
 * unreachable replies. BOOKS is the merchant whose login turns the PIN field on.
 */
package gbi.intigate.gbipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class SaleTest extends AppTest {

	static TextView field(int id) {
		return view(1, id);
	}

	/**
	 * Reads text from a view inside a dialog rather than from the page.
	 */
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void tenDigitsLookUpTheBuyer() {
		salePage(SHOP, SHOP_PASS);
		field(R.id.ed_acc_number).setText("1111111111");
		await(() -> field(R.id.tv_name).getText().toString().equals("Anna Buyer"));
		// Dropping to nine digits clears the shown name at once, with no request awaited.
		field(R.id.ed_acc_number).setText("111111111");
		assertEquals("", field(R.id.tv_name).getText().toString());
	}

	@Test
	public void saleOpensThePaymentDialogAndClearsTheForm() {
		salePage(SHOP, SHOP_PASS);
		Dialog paid = sell("1111111111", "Coffee", "12.5");
		// 12.5 is shown with two decimals, and the currency is the merchant's default from login.
		assertEquals("Payment of 12.50 USD from Anna Buyer accepted.", text(paid, R.id.tv_transaction_msg));
		// An ID of 0 marks a refused sale, as the second sale below shows.
		assertNotEquals("0", text(paid, R.id.tv_transaction_id));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.dialog_button_send_recipt).getVisibility());
		// The mobile field is pre-filled with the number the buyer lookup returned.
		assertEquals("5550101", text(paid, R.id.ed_mobileNo));
		// A sale empties every field, the name label included; joining the texts keeps this to one
		// assertion.
		assertEquals("", field(R.id.ed_acc_number).getText().toString() + field(R.id.ed_buyer_details).getText()
				+ field(R.id.ed_price).getText() + field(R.id.tv_name).getText());

		paid.findViewById(R.id.dialog_button_close).performClick();
		// The server does not know this account, so the reply carries ID 0 and a reason.
		Dialog refused = sell("3333333333", "Tea", "2");
		assertEquals("0", text(refused, R.id.tv_transaction_id));
		assertEquals("Unknown buyer.", text(refused, R.id.tv_transaction_msg));
		// For a refused sale the receipt button is hidden and the form keeps its input for
		// correction.
		assertEquals(View.GONE, refused.findViewById(R.id.dialog_button_send_recipt).getVisibility());
		assertEquals("3333333333", field(R.id.ed_acc_number).getText().toString());
	}

	@Test
	public void pinFieldFollowsTheMerchantsSetting() {
		salePage(BOOKS, BOOKS_PASS);
		assertEquals(View.VISIBLE, field(R.id.ed_enterpn).getVisibility());
		field(R.id.ed_acc_number).setText("2222222222");
		await(() -> field(R.id.tv_name).length() > 0);
		field(R.id.ed_buyer_details).setText("Novel");
		field(R.id.ed_price).setText("20");
		field(R.id.ed_enterpn).setText("98");
		// Typing a PIN disables the price field and gives it the inputdis background; clearing the
		// PIN enables it again.
		assertFalse(field(R.id.ed_price).isEnabled());
		assertEquals(R.drawable.inputdis, shadowOf(field(R.id.ed_price).getBackground()).getCreatedFromResId());
		field(R.id.b_process).performClick();
		// A two-digit PIN is refused on the device, before any request.
		assertEquals("Enter a PIN of at least 4 digits.", toast());
		assertTrue(requests.isEmpty());
		field(R.id.ed_enterpn).setText("");
		assertTrue(field(R.id.ed_price).isEnabled());

		// Logging in as SHOP on a new dashboard hides the PIN field again; INVISIBLE keeps its
		// space in the layout.
		salePage(SHOP, SHOP_PASS);
		assertEquals(View.INVISIBLE, field(R.id.ed_enterpn).getVisibility());
	}

	@Test
	public void missingFieldsAreNamedAndNothingIsSent() {
		salePage(SHOP, SHOP_PASS);
		field(R.id.b_process).performClick();
		// The account number is checked first with its own message; the other empty fields share
		// one message.
		assertEquals("Enter the buyer's account number.", toast());
		field(R.id.ed_acc_number).setText("1111111111");
		await(() -> field(R.id.tv_name).length() > 0);
		field(R.id.b_process).performClick();
		assertEquals("Please fill in every field.", toast());
		field(R.id.ed_buyer_details).setText("Cake");
		// A description alone is still refused while the price is empty.
		field(R.id.ed_price).setText("");
		field(R.id.b_process).performClick();
		assertEquals("Please fill in every field.", toast());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void receiptGoesToANumberLongerThanFive() {
		salePage(SHOP, SHOP_PASS);
		Dialog paid = sell("1111111111", "Bread", "3");
		String id = text(paid, R.id.tv_transaction_id);
		((TextView) paid.findViewById(R.id.ed_mobileNo)).setText("55501");
		// Five digits is too short: a toast, and the dialog stays open for another try.
		paid.findViewById(R.id.dialog_button_send_recipt).performClick();
		assertEquals("Enter a valid mobile number.", toast());
		assertTrue(paid.isShowing());

		((TextView) paid.findViewById(R.id.ed_mobileNo)).setText("555019");
		// Six digits is enough; the dialog closes and the server's reply is shown in a dialog
		// whose view is a TextView.
		paid.findViewById(R.id.dialog_button_send_recipt).performClick();
		assertFalse(paid.isShowing());
		assertEquals("Receipt for sale " + id + " sent to 555019.",
				((TextView) shadowOf(alert()).getView()).getText().toString());
	}

	@Test
	public void unreadableSaleReplyOpensNoPaymentDialog() {
		salePage(SHOP, SHOP_PASS);
		sell("1111111111", "Soap", "2").findViewById(R.id.dialog_button_close).performClick();
		// From here the sale endpoint answers 502 with a plain-text body.
		failing("TransactionProcessV2");
		// first on the page with an earlier sale, then on a new page with none
		for (int page = 0; page < 2; page++) {
			process("1111111111", "Soap", "2");
			idle();
			// dialog() is the latest dialog, which must not be showing after the unreadable reply.
			assertFalse(dialog().isShowing());
			// A fresh dashboard, so the second pass runs on a page that has made no sale.
			salePage(SHOP, SHOP_PASS);
		}
	}

	@Test
	public void unreachableServerIsReported() {
		salePage(SHOP, SHOP_PASS);
		// Stopping the server after login makes the buyer lookup the first request to fail.
		stopStub();
		field(R.id.ed_acc_number).setText("1111111111");
		idle();
		assertEquals("The server could not be reached.", toast());
	}

	@Test
	public void clearEmptiesTheFormAndCurrencyShowsTheDefault() {
		salePage(SHOP, SHOP_PASS);
		// The currency label shows the default name saved at login.
		assertEquals("USD", field(R.id.currency).getText().toString());
		field(R.id.ed_acc_number).setText("1111111111");
		field(R.id.ed_buyer_details).setText("Milk");
		field(R.id.ed_price).setText("1");
		field(R.id.ed_enterpn).setText("1");
		field(R.id.b_clear).performClick();
		assertEquals("", field(R.id.ed_acc_number).getText().toString() + field(R.id.ed_buyer_details).getText()
				+ field(R.id.ed_price).getText() + field(R.id.ed_enterpn).getText());
	}
}
