/*
 * Covers Login: the first-start language dialog and the cached labels afterwards, a login that
 * stores the merchant's settings and opens Dashboard, a refused login that shows the server's
 * message, and input refused on the device before any request.
 */
package gbi.intigate.gbipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.login.Login;
import gbi.intigate.gbipos.utils.PrefUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
	/**
	 * Application context for reading the SharedPreferences that Login writes.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartChoosesALanguageAndLaterStartsUseTheCache() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		AlertDialog choice = alert();
		// Two languages are offered; item 1 is Deutsch, whose id is stored as 249 once picked.
		assertEquals(2, choice.getListView().getCount());
		assertEquals("Deutsch", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(1);
		await(() -> view(login, R.id.login).getText().toString().equals("Anmelden"));
		assertEquals("Passwort", view(login, R.id.ed_password).getHint().toString());
		assertEquals("249", PrefUtils.getFromPrefs(app, PrefUtils.s_Language_id, ""));

		// A second Login on the same prefs takes its labels from the cache, so the German hint
		// shows and no request is queued.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("Händlerschlüssel (10 Ziffern)", view(again, R.id.ed_key).getHint().toString());
		assertTrue(requests.isEmpty());
		// Making LoginV3 fail only captures its request body, which shows that the cached language
		// id is sent as the number 249.
		List<String> sent = failing("LoginV3");
		view(filledIn(SHOP, SHOP_PASS), R.id.login).performClick();
		idle();
		assertEquals(249, new JSONObject(sent.get(0)).getInt("LanguageID"));
	}

	@Test
	public void unreachableServerOnFirstStartLeavesTheForm() {
		// With the server stopped the language request fails, and Login must keep its default
		// button text and stay open.
		stopStub();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		idle();
		assertEquals("Login", view(login, R.id.login).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rightPasswordLogsInAndOpensDashboard() {
		Login login = filledIn(SHOP, SHOP_PASS);
		view(login, R.id.login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(Dashboard.class.getName(), opened(login));
		// Any non-empty auth key passes, since the server issues a random one per login.
		assertFalse(PrefUtils.getFromPrefs(app, PrefUtils.s_AuthKey, "").isEmpty());
		assertEquals("Corner Shop", PrefUtils.getFromPrefs(app, PrefUtils.s_CompanyName, ""));
		assertEquals("1", PrefUtils.getFromPrefs(app, PrefUtils.s_CurrencyDefaultID, ""));
		assertEquals("USD", PrefUtils.getFromPrefs(app, PrefUtils.s_CurrencyDefaultName, ""));
		assertEquals("1", PrefUtils.getFromPrefs(app, PrefUtils.s_is_loged_in, ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Login login = filledIn(SHOP, "wrong");
		view(login, R.id.login).performClick();
		assertEquals("The merchant key or password is wrong.", shadowOf(alert()).getMessage().toString());
		// A null default proves the key was never written, not merely left empty.
		assertNull(PrefUtils.getFromPrefs(app, PrefUtils.s_AuthKey, null));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void shortKeyIsRefusedWithoutARequest() {
		// A five-digit key fails the check on the device, so nothing reaches the request queue.
		Login login = filledIn("12345", SHOP_PASS);
		view(login, R.id.login).performClick();
		assertEquals("Please fill in every field.", toast());
		assertTrue(requests.isEmpty());
	}
}
