/*
 * Hosts a four-page ViewPager under a footer of four tabs, each an icon with a label. A tap on a
 * footer icon and a swipe to a page both end in one of the click_ methods, which mark that tab as
 * selected and the other three as unselected. Footer label texts and dialog texts are read from a
 * map built from a JSON array of LabelID/LabelText pairs stored in preferences. A layout listener
 * hides the footer while the soft keyboard is open. Pressing back asks before the app is sent to
 * the home screen.
 */
package gbi.intigate.gbipos.dashboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gbi.intigate.gbipos.R;
import gbi.intigate.gbipos.sale.Process_Sales;
import gbi.intigate.gbipos.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class Dashboard extends ActionBarActivity implements View.OnClickListener{

	ImageView iv_home,iv_sell,iv_setting,iv_transaction;
	TextView tv_home,tv_sell,tv_transaction,tv_setting;

	/**
	 * Both fields are static, so any code in the app can reach the adapter and the pager of the
	 * most recently created Dashboard.
	 */
	static SectionsPagerAdapter mSectionsPagerAdapter;

	public static ViewPager mViewPager;

	Map<String,String>language;

	LinearLayout footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The map must exist before init() runs, because init() fills it, and onBackPressed later
		// reads it.
		language=new HashMap<String, String>();

		getSupportActionBar().hide();
        setContentView(R.layout.dashboard);

		// init() must run before the pager is wired up, because onPageSelected calls the click_
		// methods, which use the views that init() looks up.
		init();

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// With a limit of 4 and only four pages, every page is at most three positions away from
		// the current one, so all four stay alive.
		mViewPager.setOffscreenPageLimit(4);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float v, int i1) {
				Log.d("Position", "" + position);
			}

			@Override
			public void onPageSelected(int position) {
				Log.e("Position", "" + position);
				// Positions 0 to 3 match the pager adapter's four pages, and any other position
				// changes nothing.
				switch (position) {
					case 0:
						click_home();
						break;
					case 1:
						click_sell();
						break;
					case 2:
						click_transaction();
						break;
					case 3:
						click_setting();
						break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
    }

	private void init(){
		footer=(LinearLayout)findViewById(R.id.footer);
		iv_home=(ImageView)findViewById(R.id.iv_home);

		// This runs on every layout pass, so the footer is hidden and shown again as the keyboard
		// opens and closes.
		footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(isKeyboardShown(iv_home.getRootView())){
					footer.setVisibility(View.GONE);
				}else{
					footer.setVisibility(View.VISIBLE);
				}
			}
		});

		iv_sell=(ImageView)findViewById(R.id.iv_sell);
		iv_setting=(ImageView)findViewById(R.id.iv_setting);
		iv_transaction=(ImageView)findViewById(R.id.iv_transaction);
		tv_home=(TextView)findViewById(R.id.tv_home);
		tv_sell=(TextView)findViewById(R.id.tv_sell);
		tv_transaction=(TextView)findViewById(R.id.tv_transaction);
		tv_setting=(TextView)findViewById(R.id.tv_setting);

		try {
			// The array must hold objects with string fields LabelID and LabelText, and a repeated
			// LabelID keeps the last text. An empty or invalid preference makes the JSONArray
			// constructor throw, so the map stays empty and the labels keep their layout text.
			for (int i = 0; i < new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(),PrefUtils.s_label,"")).length(); i++) {
				language.put(new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(),PrefUtils.s_label,"")).getJSONObject(i).getString("LabelID"),
						new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(),PrefUtils.s_label,"")).getJSONObject(i).getString("LabelText"));
			}
			Log.d("language", language.toString());

			// An ID that is not in the map gives null here.
			tv_home.setText(language.get("902"));
			tv_sell.setText(language.get("6710"));
			tv_transaction.setText(language.get("6687"));
			tv_setting.setText(language.get("6608"));
		}catch (Exception e){
			e.printStackTrace();
		}

		iv_home.setOnClickListener(this);
		iv_sell.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		iv_transaction.setOnClickListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Each click_ method sets all four icons and all four text colours, so the footer's look
	 * depends only on the last method called.
	 */
	public void click_home(){
		iv_home.setImageResource(R.drawable.home_selected);
		iv_sell.setImageResource(R.drawable.sell_blue);
		iv_setting.setImageResource(R.drawable.settings_blue);
		iv_transaction.setImageResource(R.drawable.transaction_blue);

		tv_home.setTextColor(Color.parseColor("#000000"));
		tv_sell.setTextColor(Color.parseColor("#ffffff"));
		tv_transaction.setTextColor(Color.parseColor("#ffffff"));
		tv_setting.setTextColor(Color.parseColor("#ffffff"));

	}

	public void click_sell(){
		// This reads the static currency view of Process_Sales, so that view must already be
		// assigned before the sell tab is selected.
		Process_Sales.currency.setText(PrefUtils.getFromPrefs(getApplicationContext(),PrefUtils.s_CurrencyDefaultName,""));
		iv_home.setImageResource(R.drawable.home_blue);
		iv_sell.setImageResource(R.drawable.sell_selected);
		iv_setting.setImageResource(R.drawable.settings_blue);
		iv_transaction.setImageResource(R.drawable.transaction_blue);

		tv_home.setTextColor(Color.parseColor("#ffffff"));
		tv_sell.setTextColor(Color.parseColor("#000000"));
		tv_transaction.setTextColor(Color.parseColor("#ffffff"));
		tv_setting.setTextColor(Color.parseColor("#ffffff"));
	}

	public void click_setting(){
		iv_home.setImageResource(R.drawable.home_blue);
		iv_sell.setImageResource(R.drawable.sell_blue);
		iv_setting.setImageResource(R.drawable.settings_selected);
		iv_transaction.setImageResource(R.drawable.transaction_blue);

		tv_home.setTextColor(Color.parseColor("#ffffff"));
		tv_sell.setTextColor(Color.parseColor("#ffffff"));
		tv_transaction.setTextColor(Color.parseColor("#ffffff"));
		tv_setting.setTextColor(Color.parseColor("#000000"));
	}

	public void click_transaction(){
		iv_home.setImageResource(R.drawable.home_blue);
		iv_sell.setImageResource(R.drawable.sell_blue);
		iv_setting.setImageResource(R.drawable.settings_blue);
		iv_transaction.setImageResource(R.drawable.transaction_selected);

		tv_home.setTextColor(Color.parseColor("#ffffff"));
		tv_sell.setTextColor(Color.parseColor("#ffffff"));
		tv_transaction.setTextColor(Color.parseColor("#000000"));
		tv_setting.setTextColor(Color.parseColor("#ffffff"));
	}

	@Override
	public void onClick(View v) {
		// setCurrentItem fires onPageSelected only when the page actually changes, so the direct
		// click_ call also updates the footer when the tapped tab's page is already showing.
		switch (v.getId()){
			case R.id.iv_home:
				click_home();
				mViewPager.setCurrentItem(0,true);
				break;
			case R.id.iv_sell:
				mViewPager.setCurrentItem(1,true);
				click_sell();
				break;
			case R.id.iv_transaction:
				mViewPager.setCurrentItem(2,true);
				click_transaction();
				break;
			case R.id.iv_setting:
				mViewPager.setCurrentItem(3,true);
				click_setting();
				break;
		}
	}


	@Override
	public void onBackPressed() {
		// Dialog texts come from the label map, so a missing ID leaves that text null.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Dashboard.this);

		alertDialog.setTitle("GBI POS");

		alertDialog.setMessage(language.get("6670"));

		alertDialog.setPositiveButton(language.get("6581"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Starting the home-screen intent moves the app to the background without
						// finishing the activity. Resetting to page 0 means the app shows the home
						// tab when the user returns.
						Intent inte_home = new Intent(Intent.ACTION_MAIN);
						inte_home.addCategory(Intent.CATEGORY_HOME);
						startActivity(inte_home);
						click_home();
						mViewPager.setCurrentItem(0, true);
					}
				});

// Setting Negative Button
		alertDialog.setNegativeButton(language.get("2318"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog, and the activity stays as it was.
						dialog.cancel();
					}
				});

// Showing Alert Message
		alertDialog.show();
	}

	private boolean isKeyboardShown(View rootView) {
		/* Minimum height difference, in dp, treated as an open soft keyboard */
		final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;

		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		/* heightDiff = rootView height - status bar height (r.top) - visible frame height (r.bottom - r.top) */
		int heightDiff = rootView.getBottom() - r.bottom;
		/* Threshold size: dp to pixels, multiply with display density */
		boolean isKeyboardShown = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;

		Log.d("KEYBOARD", "isKeyboardShown ? " + isKeyboardShown + ", heightDiff:" + heightDiff + ", density:" + dm.density
				+ "root view height:" + rootView.getHeight() + ", rect:" + r);

		return isKeyboardShown;
	}

}
