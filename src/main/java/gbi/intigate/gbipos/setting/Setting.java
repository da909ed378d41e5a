/*
 * Runs a settings screen that loads a language list and then a currency list from the server, lets
 * the user pick either, and offers logout. Loading starts in setUserVisibleHint with a GetLanguage
 * request. Each reply comes back through response, told apart by position: 0 means languages,
 * which then sends GetCurrency, 20 means currencies, and 10 means a new label set. The callbacks
 * share several fields: language (label ID to text, filled in onResume), the parallel id/name
 * arrays, and isFirstTime. Picking a language stores its ID, fetches labels for it and reopens
 * Dashboard.
 */
package gbi.intigate.gbipos.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gbi.intigate.gbipos.R;
import gbi.intigate.gbipos.Splash;
import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.utils.Fonts;
import gbi.intigate.gbipos.utils.PrefUtils;
import gbi.intigate.gbipos.utils.Service;
import gbi.intigate.gbipos.utils.Service_listener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting extends Fragment implements Service_listener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    Fonts mFonts;
    /**
     * Two pairs of parallel arrays filled by response. Index 0 holds a placeholder (id "0" plus a
     * label text), and server row i sits at index i + 1, so a spinner position indexes both arrays
     * directly.
     */
    private String[] array_CurrencyId, array_CurrenctName, array_LanguageId, array_LanguageName;
    TextView version;
    Button header, b_logout;
    /**
     * Spinner positions of the stored default language and currency, in the same shifted indexing.
     * When no server row matches, they keep their previous value, which starts at 0, the
     * placeholder.
     */
    int Selected_language, Selected_currency;
    public Spinner sp_change_language, sp_change_currency;
    JSONArray json_array = null;
    Map<String, String> language;
    ProgressDialog progressDialog;
    /**
     * Stays true until the currency list has been shown. It limits the loading requests to the
     * first time the page is visible, and stops the language listener from acting on selections
     * made while loading.
     */
    boolean isFirstTime = true;

    /**
     * Not static, so it needs an existing instance. It builds a separate fragment carrying the
     * section number in its arguments bundle.
     */
    public Setting newInstance(int sectionNumber) {
        Setting fragment = new Setting();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Setting() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting, container, false);

        mFonts = new Fonts(getActivity());
        language = new HashMap<String, String>();
        sp_change_language = (Spinner) rootView.findViewById(R.id.sp_change_language);
        sp_change_currency = (Spinner) rootView.findViewById(R.id.sp_change_currency);
        header = (Button) rootView.findViewById(R.id.header);
        b_logout = (Button) rootView.findViewById(R.id.b_logout);
        version = (TextView) rootView.findViewById(R.id.version);

        // Logging out blanks the login flag, auth key, company name and default currency id and
        // name in preferences. It then opens Splash and finishes the host activity.
        b_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //logout


                PrefUtils.saveToPrefs(getActivity().getApplicationContext(),PrefUtils.s_is_loged_in,"");
                PrefUtils.saveToPrefs(getActivity().getApplicationContext(),PrefUtils.s_AuthKey,"");
                PrefUtils.saveToPrefs(getActivity().getApplicationContext(),PrefUtils.s_CompanyName,"");
                PrefUtils.saveToPrefs(getActivity().getApplicationContext(),PrefUtils.s_CurrencyDefaultID,"");
                PrefUtils.saveToPrefs(getActivity().getApplicationContext(),PrefUtils.s_CurrencyDefaultName,"");

                Intent i_logOut=new Intent(getActivity(),Splash.class);
               startActivity(i_logOut);
                getActivity().finish();

            }
        });

        // Position 0 is the placeholder and is never stored. Any other position writes the
        // matching id and name as the new default. The setSelection call in response can also fire
        // this, which re-saves the value already stored.
        sp_change_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.d("item", "" + position);
                if (position != 0) {
                    try {
                        //selected currency id
                        PrefUtils.saveToPrefs(getActivity().getApplicationContext(), PrefUtils.s_CurrencyDefaultID, array_CurrencyId[position]);
                        PrefUtils.saveToPrefs(getActivity().getApplicationContext(), PrefUtils.s_CurrencyDefaultName, array_CurrenctName[position]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The dialog is built here, shown in setUserVisibleHint, and closed by the currency reply
        // or a failure. Its text is the wait label read from preferences at this moment.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);//for not geting cancel at outside click
        progressDialog.setMessage(PrefUtils.getFromPrefs(getActivity(), PrefUtils.s_wait, ""));

        return rootView;
    }

    @Override
    public void error() {
        // Any Service started from this fragment that fails lands here. Dismiss does nothing when
        // this dialog is not showing, as with the Label request, whose Service has its own dialog.
        progressDialog.dismiss();
        Toast.makeText(getActivity().getApplicationContext(), language.get("6593"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void response(String server_response, int position) {
        Log.d("setting", server_response);

        // Position 10 is the Label reply. The raw JSON replaces the stored label set, then
        // Dashboard is started with a slide animation and this activity finishes.
        if (position == 10) {
            PrefUtils.saveToPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, server_response);// set the language

            Intent i = new Intent(getActivity(), Dashboard.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);
            getActivity().finish();
        } else if (position == 20) {
            // Position 20 is the GetCurrency reply, a JSON array of objects with CurrencyID and
            // CurrencyName.
            try {
                json_array = new JSONArray(server_response);
                array_CurrencyId = new String[json_array.length() + 1];
                array_CurrenctName = new String[json_array.length() + 1];
                array_CurrencyId[0] = "0";
                array_CurrenctName[0] = language.get("6684");

                JSONObject json_object = null;
                // The default is matched by name against the stored CurrencyDefaultName. Example:
                // two rows where the second row's name equals the stored name give arrays of
                // length 3 and Selected_currency = 2. With no match, the earlier Selected_currency
                // is kept.
                for (int i = 0; i < json_array.length(); i++) {
                    json_object = json_array.getJSONObject(i);
                    array_CurrencyId[i + 1] = json_object.getString("CurrencyID");
                    array_CurrenctName[i + 1] = json_object.getString("CurrencyName");

                    //selection of default currency
                    if (json_object.getString("CurrencyName").equals(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_CurrencyDefaultName, "")))
                        Selected_currency = i + 1;
                }

                ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.gray_textview, array_CurrenctName);
                adapter.setDropDownViewResource(R.layout.spinertextview);
                sp_change_currency.setAdapter(adapter);
                sp_change_currency.setSelection(Selected_currency);
                // Clearing the flag after the currency spinner is set ends the loading phase.
                // Later visibility changes send no requests, and the language listener starts
                // acting on user picks.
                isFirstTime = false;

                // The dialog shown in setUserVisibleHint stays up through both requests and closes
                // only here, or in the catch below if parsing throws first.
                progressDialog.dismiss();

            } catch (Exception ex) {
                ex.printStackTrace();
                progressDialog.dismiss();
            }
        } else {
            // Any other position is the GetLanguage reply, whose Service was built without a
            // position and so uses 0. The reply is a JSON array of objects with LanguageID and
            // LanguageName.
            try {
                json_array = new JSONArray(server_response);
                array_LanguageId = new String[json_array.length() + 1];
                array_LanguageName = new String[json_array.length() + 1];

                array_LanguageId[0] = "0";

                try {
                    array_LanguageName[0] = language.get("6083");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                JSONObject json_object = null;
                // Example: rows with LanguageID "1" and "247", with no stored language ID, are
                // compared against the default "247". This gives arrays of length 3 and
                // Selected_language = 2.
                for (int i = 0; i < json_array.length(); i++) {
                    json_object = json_array.getJSONObject(i);
                    array_LanguageId[i + 1] = json_object.getString("LanguageID");
                    array_LanguageName[i + 1] = json_object.getString("LanguageName");

                    //selection of default language
                    if (json_object.getString("LanguageID").equals(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_Language_id, "247")))
                        Selected_language = i + 1;
                }


                ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.gray_textview, array_LanguageName);
                adapter.setDropDownViewResource(R.layout.spinertextview);
                sp_change_language.setAdapter(adapter);
                sp_change_language.setSelection(Selected_language);

                // Currencies are requested only after the language list is shown, sending the ID
                // at the selected position ("0" if nothing matched). The char overload keeps a
                // second dialog from appearing, and the reply returns as position 20.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("LanguageID", "" + array_LanguageId[Selected_language]);

                    new Service(this, "GetCurrency", obj, false, 20, 'a').execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A parse failure here means GetCurrency is never sent, and that reply is what
                // would otherwise close the dialog.
                progressDialog.dismiss();
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the label map from the stored JSON array on every resume, and a repeated
        // LabelID overwrites the earlier entry. If nothing is stored, parsing the empty string
        // throws and the catch leaves the layout's texts in place.
        try {
            //set the label String  in to map
            for (int i = 0; i < new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).length(); i++) {
                language.put(new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelID"), new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelText"));
            }


            // 6608
            header.setText(language.get("6608"));
            version.setText(language.get("6705") + ":");
            header.setTypeface(mFonts.getRobotocondensed_bold());
            b_logout.setText(language.get("1314")); //1314

            //set header font
            header.setTypeface(new Fonts(getActivity()).getRobotocondensed_bold());

            // Saves the wait label for later ProgressDialog messages, both this fragment's and
            // those Service builds. The dialog made in onCreateView keeps the text it read
            // earlier.
            PrefUtils.saveToPrefs(getActivity().getApplicationContext(), PrefUtils.s_wait, language.get("6685"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Requests go out only the first time the page becomes visible. The dialog and spinner
        // used here are created in onCreateView, so that must have run before this hint arrives.
        if (isVisibleToUser && isFirstTime) {
            //Fragment is visible
            try {
                JSONObject obj = new JSONObject();

                progressDialog.show();
                // The String overload makes a GET with no Service dialog and position 0, so the
                // reply reaches the language branch of response.
                new Service(this, "GetLanguage", obj, false, "").execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

            sp_change_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Log.d("item", "" + position);
                    // Position 0 is the placeholder, and the isFirstTime check skips selections
                    // made while the lists load. A real pick stores the language ID first, then
                    // POSTs Label with it, and the reply arrives as position 10.
                    if (position != 0 && !isFirstTime) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("LanguageID", "" + array_LanguageId[position]);
                            PrefUtils.saveToPrefs(getActivity().getApplicationContext(), PrefUtils.s_Language_id, array_LanguageId[position]);
                            new Service(Setting.this, "Label", obj, true, 10).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

}
