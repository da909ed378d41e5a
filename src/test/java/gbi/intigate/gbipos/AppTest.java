package gbi.intigate.gbipos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.dashboard.SectionsPagerAdapter;
import gbi.intigate.gbipos.login.Login;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import posapi.PosApiStub;

/** Starts the POS API stand-in once and drives the app as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String SHOP = "1234567890", SHOP_PASS = "shop-pass", BOOKS = "0987654321", BOOKS_PASS = "book-pass";
	static HttpServer stub;

	@Before
	public void startStub() throws Exception {
		if (stub == null) {
			stub = PosApiStub.start(URI.create(System.getProperty("gbipos.api.url")).getPort());
		}
	}

	/** Runs the main looper until done holds, as replies from Service's thread arrive. */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static <T extends TextView> T view(Activity a, int id) {
		return a.findViewById(id);
	}

	/** A view of Dashboard's page, from the fragment the pager holds. */
	public static <T extends View> T view(int page, int id) {
		return ((SectionsPagerAdapter) Dashboard.mViewPager.getAdapter()).getItem(page).getView().findViewById(id);
	}

	public static int shownDialogs() {
		return ShadowDialog.getShownDialogs().size();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the sale page and presses process; returns the payment dialog the reply opens. */
	public static Dialog sell(String account, String description, String price) {
		((TextView) view(1, R.id.ed_acc_number)).setText(account);
		await(() -> ((TextView) view(1, R.id.tv_name)).length() > 0 || account.startsWith("3"));
		((TextView) view(1, R.id.ed_buyer_details)).setText(description);
		((TextView) view(1, R.id.ed_price)).setText(price);
		view(1, R.id.b_process).performClick();
		await(() -> dialog().findViewById(R.id.tv_transaction_id) != null && dialog().isShowing());
		return dialog();
	}

	/** First start: Login asks for the languages and the test picks one from its dialog. */
	public static Login loginWithLanguage(int choice) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		await(() -> dialog() instanceof AlertDialog && dialog().isShowing());
		shadowOf((AlertDialog) dialog()).clickOnItem(choice);
		await(() -> !view(login, R.id.login).getText().toString().equals("Login"));
		return login;
	}

	/** Logs in through Login and opens the Dashboard it starts. */
	public static Dashboard dashboard(String key, String password) {
		Login login = loginWithLanguage(0);
		view(login, R.id.ed_key).setText(key);
		view(login, R.id.ed_password).setText(password);
		view(login, R.id.ed_name).setText("Till One");
		view(login, R.id.login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(Dashboard.class, started).setup().get();
	}
}
