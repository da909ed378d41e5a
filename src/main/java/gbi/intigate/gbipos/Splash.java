package gbi.intigate.gbipos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.login.Login;
import gbi.intigate.gbipos.utils.PrefUtils;

/**
 * Launcher: opens Dashboard when Login has marked the user logged in, else Login, and finishes.
 */
public class Splash extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_is_loged_in, "").equals("1")) {
			startActivity(new Intent(this, Dashboard.class));
		} else {
			startActivity(new Intent(this, Login.class));
		}
		finish();
	}
}
