/*
 * Checks the entry points: Splash choosing Login or Dashboard from the saved login flag,
 * Dashboard's four pager pages and tab bar, the home page's buttons moving the pager, and the
 * confirmation shown on back.
 */
package gbi.intigate.gbipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.login.Login;
import gbi.intigate.gbipos.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void splashOpensLoginOrDashboard() {
		// Fresh prefs hold no login flag, so Splash opens Login; after "1" is saved it opens
		// Dashboard.
		assertEquals(Login.class.getName(), opened(Robolectric.buildActivity(Splash.class).setup().get()));
		PrefUtils.saveToPrefs(RuntimeEnvironment.getApplication(), PrefUtils.s_is_loged_in, "1");
		assertEquals(Dashboard.class.getName(), opened(Robolectric.buildActivity(Splash.class).setup().get()));
	}

	@Test
	public void dashboardShowsFourPagesAndTabsMoveThePager() {
		Dashboard d = dashboard(SHOP, SHOP_PASS);
		for (Fragment page : d.getSupportFragmentManager().getFragments()) {
			// Each page fragment must be attached with its view built, or view(page, id) would get
			// a null view.
			assertTrue(page.isAdded() && page.getView() != null);
		}
		assertEquals(4, d.getSupportFragmentManager().getFragments().size());
		assertEquals("Sales history", view(d, R.id.tv_transaction).getText().toString());

		d.findViewById(R.id.iv_transaction).performClick();
		assertEquals(2, Dashboard.mViewPager.getCurrentItem());
		// The selected tab's label turns black, the others white, and its icon switches to the
		// selected drawable.
		assertEquals(Color.BLACK, view(d, R.id.tv_transaction).getCurrentTextColor());
		assertEquals(Color.WHITE, view(d, R.id.tv_home).getCurrentTextColor());
		assertEquals(R.drawable.transaction_selected,
				shadowOf(((ImageView) d.findViewById(R.id.iv_transaction)).getDrawable()).getCreatedFromResId());

		int[] buttons = {R.id.b_processBBx, R.id.b_salesHistory, R.id.b_setting};
		for (int i = 0; i < 3; i++) {
			// The home buttons lead to pages 1, 2 and 3 in order: sell, history, settings.
			view(0, buttons[i]).performClick();
			assertEquals(i + 1, Dashboard.mViewPager.getCurrentItem());
		}
		assertEquals("Sell", ((TextView) view(0, R.id.b_processBBx)).getText().toString());
	}

	@Test
	public void backAsksBeforeLeaving() {
		Dashboard d = dashboard(SHOP, SHOP_PASS);
		// Back on Dashboard does not leave at once; it shows a confirmation dialog.
		d.onBackPressed();
		assertTrue(dialog().isShowing());
		assertEquals("Do you want to leave GBI POS?",
				((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
	}
}
