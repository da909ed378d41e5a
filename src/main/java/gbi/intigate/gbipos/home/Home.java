/*
 * Runs the home page of the dashboard pager, which is three buttons that each move the shared
 * static Dashboard.mViewPager to page 1, 2 or 3 with a smooth scroll. onCreateView inflates the
 * layout, applies the font and wires the clicks. onResume, which the fragment lifecycle runs after
 * it, then replaces the button text with labels from the JSON array cached under
 * PrefUtils.s_label.
 */
package gbi.intigate.gbipos.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import gbi.intigate.gbipos.R;
import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.utils.Fonts;
import gbi.intigate.gbipos.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class Home extends Fragment {
	Fonts mFonts;
	private static final String ARG_SECTION_NUMBER = "section_number";

	Button b_sale, b_history, b_setting;

	public Home() {
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public Home newInstance(int sectionNumber) {
		Home fragment = new Home();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home, container, false);
		mFonts = new Fonts(getActivity());
		
		b_sale=(Button)rootView.findViewById(R.id.b_processBBx);
		b_sale.setTypeface(mFonts.getRobotocondensed_regular());
		b_sale.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Dashboard.mViewPager.setCurrentItem(1, true);
			}
		});
		
		b_sale.setText(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), "", ""));
		
		b_history=(Button)rootView.findViewById(R.id.b_salesHistory);
		b_history.setTypeface(mFonts.getRobotocondensed_regular());
		b_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Dashboard.mViewPager.setCurrentItem(2, true);
			}
		});
		
		b_setting=(Button)rootView.findViewById(R.id.b_setting);
		b_setting.setTypeface(mFonts.getRobotocondensed_regular());
		b_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dashboard.mViewPager.setCurrentItem(3, true);				
			}
		});
		
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Any parse or lookup error ends in the empty catch, so the buttons keep whatever text
		// they already had.
		try {
			Map<String, String> language=new HashMap<String, String>();
	    	// Builds a LabelID-to-LabelText map, parsing the stored string again for the bound
	    	// check and for each entry; for example [{"LabelID":"6710","LabelText":"Sale"}] gives
	    	// {6710=Sale}, and a missing id later yields null from get.
	    	for(int i=0;i<new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).length();i++){
	    		language.put(new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelID"), new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelText"));
	    	}
			b_sale.setText(language.get("6710"));
			b_history.setText(language.get("6687"));
			b_setting.setText(language.get("6608"));
		} catch (Exception e) {}
	}
}
