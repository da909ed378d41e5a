/*
 * Supplies Dashboard's four pages, Home, Process_Sales, Sales_history and Setting, in tab order 0
 * to 3. All four fragments are created once when the adapter is built, and getItem hands back the
 * same instance every time.
 */
package gbi.intigate.gbipos.dashboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import gbi.intigate.gbipos.home.Home;
import gbi.intigate.gbipos.sale.Process_Sales;
import gbi.intigate.gbipos.saleshistory.Sales_history;
import gbi.intigate.gbipos.setting.Setting;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
	Fragment arr[]={new Home().newInstance(0),new Process_Sales().newInstance(1),new Sales_history().newInstance(2),new Setting().newInstance(3)};

	public SectionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0: return arr[0];
			case 1: return arr[1];
			case 2: return arr[2];
			case 3: return arr[3];
		}
		// Any position outside 0 to 3 yields null.
		return null;
	}

	@Override
	public int getCount() {
		return 4;
	}

}
