/*
 * Tests the settings page (pager page 3). It loads the language and currency lists into spinners
 * preselected from the saved choices; a currency choice becomes the default for later sales, a
 * language choice saves its id and restarts Dashboard with new labels, and logout clears the login
 * keys but keeps the language.
 */
package gbi.intigate.gbipos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.login.Login;
import gbi.intigate.gbipos.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	static Spinner spinner(int id) {
		return view(3, id);
	}

	/** Logs in and opens the settings page, which loads the languages and then the currencies. */
	static Dashboard settings() {
		Dashboard d = dashboard(SHOP, SHOP_PASS);
		d.findViewById(R.id.iv_setting).performClick();
		// The page shows a wait dialog while loading; once it closes, both lists have arrived or
		// failed.
		await(() -> !dialog().isShowing());
		return d;
	}

	@Test
	public void loadFillsBothSpinnersWithTheSavedChoices() {
		settings();
		Spinner languages = spinner(R.id.sp_change_language), currencies = spinner(R.id.sp_change_currency);
		// Three entries, a prompt at position 0 plus two languages, with English preselected as
		// the saved language.
		assertEquals(3, languages.getCount());
		assertEquals("Choose a language", languages.getItemAtPosition(0));
		assertEquals("English", languages.getSelectedItem());
		assertEquals(4, currencies.getCount());
		// USD, the SHOP merchant's default from login, is preselected.
		assertEquals("USD", currencies.getSelectedItem());
	}

	@Test
	public void failedLoadClosesTheWaitDialog() {
		Dashboard d = dashboard(SHOP, SHOP_PASS);
		// Fails each load in turn, first currencies, then languages, then the whole server (null);
		// each time the wait dialog must close.
		String[] failures = {"GetCurrency", "GetLanguage", null};
		for (String endpoint : failures) {
			if (endpoint != null) {
				failing(endpoint);
			} else {
				stopStub();
			}
			// Home and then settings again, so each pass starts a new load.
			d.findViewById(R.id.iv_home).performClick();
			d.findViewById(R.id.iv_setting).performClick();
			await(() -> !dialog().isShowing());
		}
		// The latest toast comes from the last pass, with the server stopped.
		assertEquals("The server could not be reached.", toast());
	}

	@Test
	public void chosenCurrencyBecomesTheDefaultForSales() {
		Dashboard d = settings();
		// Position 3 is GBP and is saved as currency id 3 with no further tap.
		spinner(R.id.sp_change_currency).setSelection(3);
		idle();
		assertEquals("3", PrefUtils.getFromPrefs(app, PrefUtils.s_CurrencyDefaultID, ""));
		d.findViewById(R.id.iv_sell).performClick();
		// The sale page and the payment message both use the new default.
		assertEquals("GBP", ((TextView) view(1, R.id.currency)).getText().toString());
		assertEquals("Payment of 4.00 GBP from Anna Buyer accepted.",
				((TextView) sell("1111111111", "Jam", "4").findViewById(R.id.tv_transaction_msg)).getText().toString());
	}

	@Test
	public void chosenLanguageRelabelsTheRestartedDashboard() {
		Dashboard d = settings();
		// Position 2, after the prompt, is Deutsch; choosing it saves 249 and restarts Dashboard.
		spinner(R.id.sp_change_language).setSelection(2);
		await(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals("249", PrefUtils.getFromPrefs(app, PrefUtils.s_Language_id, ""));
		Intent restart = shadowOf(d).getNextStartedActivity();
		// The restarted Dashboard reads the German labels.
		Dashboard again = Robolectric.buildActivity(Dashboard.class, restart).setup().get();
		assertEquals("Start", view(again, R.id.tv_home).getText().toString());
		assertEquals("Verkaufen", view(again, R.id.tv_sell).getText().toString());
	}

	@Test
	public void logoutClearsTheLoginAndKeepsTheLanguage() {
		Dashboard d = settings();
		view(3, R.id.b_logout).performClick();
		for (String key : new String[] {PrefUtils.s_is_loged_in, PrefUtils.s_AuthKey, PrefUtils.s_CompanyName,
				PrefUtils.s_CurrencyDefaultID, PrefUtils.s_CurrencyDefaultName}) {
			// The login keys are set to empty strings, not removed, since a removed key would
			// return the null default here.
			assertEquals("", PrefUtils.getFromPrefs(app, key, null));
		}
		// 247 is the id saved when the first language was picked before login.
		assertEquals("247", PrefUtils.getFromPrefs(app, PrefUtils.s_Language_id, ""));
		Intent opened = shadowOf(d).getNextStartedActivity();
		assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
		// Splash, run with the cleared flag, sends the user on to Login.
		Splash splash = Robolectric.buildActivity(Splash.class, opened).setup().get();
		assertEquals(Login.class.getName(), opened(splash));
	}
}
