package gbi.intigate.gbipos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.dashboard.SectionsPagerAdapter;
import gbi.intigate.gbipos.login.Login;
import gbi.intigate.gbipos.utils.PrefUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import posapi.PosApiStub;

/** Starts the POS API stand-in once and drives the app as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String SHOP = "1234567890", SHOP_PASS = "shop-pass", BOOKS = "0987654321", BOOKS_PASS = "book-pass";
	static HttpServer stub;
	/** Service's background work, held until await() runs it, so that replies come in a set order. */
	static final List<Runnable> requests = new ArrayList<>();
	static final List<String> failing = new ArrayList<>();

	@Before
	public void startStub() throws Exception {
		if (stub != null) {
			failing.forEach(stub::removeContext);
		}
		failing.clear();
		if (stub == null) {
			stub = PosApiStub.start(URI.create(System.getProperty("gbipos.api.url")).getPort());
		}
		requests.clear();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
	}

	/** From now on endpoint answers as a failing proxy would; returns the request bodies it gets. */
	public static List<String> failing(String endpoint) {
		List<String> bodies = new ArrayList<>();
		String path = URI.create(System.getProperty("gbipos.api.url")).getPath() + endpoint;
		failing.add(path);
		stub.createContext(path, exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "Bad gateway".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(502, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		return bodies;
	}

	/** Stops the stand-in, so that requests find no server; the next test starts it again. */
	public static void stopStub() {
		stub.stop(0);
		stub = null;
	}

	/** Sends the requests made so far and runs the main looper until done holds. */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 20; i++) {
			while (!requests.isEmpty()) {
				requests.remove(0).run();
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	public static void idle() {
		await(() -> true);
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

	/** Waits for a message or choice dialog (not Service's progress dialog) and returns it. */
	public static AlertDialog alert() {
		await(() -> dialog() instanceof AlertDialog && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
		return (AlertDialog) dialog();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the sale page and presses process. */
	public static void process(String account, String description, String price) {
		((TextView) view(1, R.id.ed_acc_number)).setText(account);
		idle();
		((TextView) view(1, R.id.ed_buyer_details)).setText(description);
		((TextView) view(1, R.id.ed_price)).setText(price);
		view(1, R.id.b_process).performClick();
	}

	/** Makes a sale; returns the payment dialog the reply opens. */
	public static Dialog sell(String account, String description, String price) {
		process(account, description, price);
		await(() -> dialog().findViewById(R.id.tv_transaction_id) != null && dialog().isShowing());
		return dialog();
	}

	/** First start: Login asks for the languages and the test picks one from its dialog. */
	public static Login loginWithLanguage(int choice) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		shadowOf(alert()).clickOnItem(choice);
		await(() -> !view(login, R.id.login).getText().toString().equals("Login"));
		return login;
	}

	/** Opens Login (choosing the first language unless labels are cached) and fills in its fields. */
	public static Login filledIn(String key, String password) {
		Login login = PrefUtils.getFromPrefs(RuntimeEnvironment.getApplication(), PrefUtils.s_is_language, "0").equals("1")
				? Robolectric.buildActivity(Login.class).setup().get() : loginWithLanguage(0);
		view(login, R.id.ed_key).setText(key);
		view(login, R.id.ed_password).setText(password);
		view(login, R.id.ed_name).setText("Till One");
		return login;
	}

	/** The class name of the next activity that a has started. */
	public static String opened(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Logs in through Login and opens the Dashboard it starts. */
	public static Dashboard dashboard(String key, String password) {
		Login login = filledIn(key, password);
		view(login, R.id.login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(Dashboard.class, started).setup().get();
	}

	/** Logs in and opens the sale page. */
	public static Dashboard salePage(String key, String password) {
		Dashboard d = dashboard(key, password);
		d.findViewById(R.id.iv_sell).performClick();
		return d;
	}
}
