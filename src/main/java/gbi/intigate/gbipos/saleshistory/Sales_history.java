/*
 * Shows a transaction history screen: the user picks a date range or a preset day count, and the
 * code requests "TransactionHistory" records from a Service and lists them. onCreateView binds the
 * views, sets the default range from the first of the current month to today, and wires the day
 * spinner, the date fields and the search button. The spinner sets isDays and int_days, and
 * getData reads those flags or the two date texts to build the request. response parses the JSON
 * reply into Handler_user_review items for the ListView, and error shows a toast. UI text comes
 * from a label map that onCreateView and onResume rebuild from preferences.
 */
package gbi.intigate.gbipos.saleshistory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gbi.intigate.gbipos.R;
import gbi.intigate.gbipos.adapter.Handler_user_review;
import gbi.intigate.gbipos.adapter.offer_review_adapter;
import gbi.intigate.gbipos.utils.Fonts;
import gbi.intigate.gbipos.utils.PrefUtils;
import gbi.intigate.gbipos.utils.Service;
import gbi.intigate.gbipos.utils.Service_listener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that also acts as the Service_listener for its own history requests, so the reply or
 * failure comes back through response and error.
 */
public class Sales_history extends Fragment implements Service_listener {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Spinner adapter kept as a field so getData can set it again after a preset search.
     */
    ArrayAdapter adapter;
    /**
     * Spinner entries: index 0 is a prompt and indexes 1 to 3 hold day counts as text.
     */
    private String[] array_SelectDays;
    Button b_search;
    Spinner dropdown;
    TextView enddate;
    Button header;
    /**
     * Label id to display text, filled from the JSON label array stored in preferences.
     */
    Map<String, String> language;
    ListView lv;

    Handler_user_review[] mHandler_user_review;
    TextView startdate;
    TextView tv_ammount;
    TextView tv_date;
    TextView tv_title;
    TextView tv_tno;
    /**
     * Last parsed server reply.
     */
    JSONArray arr = null;
    /**
     * Set when a day count is chosen in the spinner; getData then uses it instead of the two date
     * fields and clears it after sending.
     */
    boolean isDays = false;
    /**
     * Number of days back from today for a preset search; only read while isDays is true.
     */
    int int_days = 0;
    Fonts mFonts;
    /**
     * Builds a separate instance carrying the section number in its arguments; the instance it is
     * called on is not changed.
     */
    public Sales_history newInstance(int sectionNumber) {
        Sales_history fragment = new Sales_history();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout, applies fonts and default texts, and attaches the listeners that lead
     * to showDatePicker and getData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sales_history, container, false);
        mFonts = new Fonts(getActivity());
        this.lv = (ListView) rootView.findViewById(R.id.list);
        this.header = (Button) rootView.findViewById(R.id.header);
        header.setTypeface(mFonts.getRobotocondensed_bold());
        this.b_search = (Button) rootView.findViewById(R.id.b_search);
        b_search.setTypeface(mFonts.getRobotocondensed_bold());
        this.tv_title = (TextView) rootView.findViewById(R.id.title);
        this.tv_date = (TextView) rootView.findViewById(R.id.date);
        Calendar c = Calendar.getInstance();
        // Header date, as day, short month name and year.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        this.tv_date.setText(df.format(c.getTime()));
        tv_date.setTypeface(mFonts.getRobotocondensed_bold());
        this.tv_title.setTypeface(mFonts.getRobotocondensed_bold());
        this.tv_title.setText(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_CompanyName, ""));
        Calendar cc = Calendar.getInstance();
        // The start date defaults to the 1st of the current month. On the 17th, the range is the
        // 1st through the 17th.
        cc.set(Calendar.DAY_OF_MONTH, 1);
        System.out.println(cc.getTime());
        this.startdate = (TextView) rootView.findViewById(R.id.startdate);
        startdate.setTypeface(mFonts.getRoboto_light());
        startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1);
            }
        });
        this.enddate = (TextView) rootView.findViewById(R.id.enddate);
        enddate.setTypeface(mFonts.getRoboto_light());
        enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(2);
            }
        });
        // Same dd-MM-yyyy pattern that showDatePicker and getData use to parse these fields, so
        // they must stay in step.
        SimpleDateFormat dff = new SimpleDateFormat("dd-MM-yyyy");
        startdate.setText(dff.format(cc.getTime()));
        enddate.setText(dff.format(c.getTime()));
        this.dropdown = (Spinner) rootView.findViewById(R.id.dropdown);
        // Four slots: the prompt plus the three day counts.
        this.array_SelectDays = new String[4];
        try {
            this.language = new HashMap<String, String>();
            // The stored label text is parsed again as a JSON array for the length check and for
            // each read. Each element needs LabelID and LabelText; an empty or malformed value
            // throws, and the catch leaves the map as far as it got.
            for (int i = 0; i < new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).length(); i++) {
                this.language.put(new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelID"), new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelText"));
            }
            this.header.setText(this.language.get("6687"));
            this.b_search.setText(this.language.get("729"));
            this.tv_ammount.setText(this.language.get("1483"));
            this.tv_date.setText(this.language.get("783"));
            this.tv_tno.setText(this.language.get("6681"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the label is missing, Map.get returns null and string concatenation prints it as
            // "null".
            this.array_SelectDays[0] = this.language.get("6683") + " 30,60,90";
            this.array_SelectDays[1] = "30";
            this.array_SelectDays[2] = "60";
            this.array_SelectDays[3] = "90";
            this.adapter = new ArrayAdapter(getActivity(), R.layout.gray_textview, this.array_SelectDays);
            this.adapter.setDropDownViewResource(R.layout.spinertextview);
            this.dropdown.setAdapter(this.adapter);
            this.dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // position 0 is the prompt entry, not a day count
                    if (position != 0) {
                        Sales_history.this.isDays = true;
                        // Takes the day count from the chosen entry; position 2 gives "60", so
                        // int_days becomes 60.
                        Sales_history.this.int_days = Integer.parseInt(Sales_history.this.array_SelectDays[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Column header views are bound here. From now on tv_date points to the tv_date view, not
        // the date view used above, so later label updates go to the column header.
        this.tv_tno = (TextView) rootView.findViewById(R.id.tv_tno);
        tv_tno.setTypeface(mFonts.getRoboto_medium());
        this.tv_ammount = (TextView) rootView.findViewById(R.id.tv_ammount);
        tv_ammount.setTypeface(mFonts.getRoboto_medium());
        this.tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        tv_date.setTypeface(mFonts.getRoboto_medium());
        // Search sends a request using either the preset day count or the two date fields.
        this.b_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sales_history.this.getData();
            }
        });
        return rootView;
    }

    /**
     * Rebuilds the label map and sets the button and column header texts each time the fragment
     * resumes, so text changes saved in preferences show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            this.language = new HashMap<String, String>();
            for (int i = 0; i < new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).length(); i++) {
                this.language.put(new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelID"), new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelText"));
            }
            this.header.setText(this.language.get("6687"));
            this.b_search.setText(this.language.get("729"));
            this.tv_tno.setText(this.language.get("6681"));
            this.tv_ammount.setText(this.language.get("1483"));
            this.tv_date.setText(this.language.get("783"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date dialog. A whichDate of 1 edits the start date and any other value edits the end
     * date. The dialog opens on the field's current date, or on today if that text does not parse.
     */
    public void showDatePicker(final int whichDate) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View customView = inflater.inflate(R.layout.datepicker_layout, null);
        dialogBuilder.setView(customView);
        final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.dialog_datepicker);
        final TextView dateTextView = (TextView) customView.findViewById(R.id.dialog_dateview);
        // Both formatters use Locale.ENGLISH, so the text is read the same way whatever the device
        // locale.
        final SimpleDateFormat dateViewFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Calendar myCalendar = Calendar.getInstance();
        Calendar newCalendar = Calendar.getInstance();
        try {
            // Stops the picker at the present moment, so no future date can be chosen.
            datePicker.setMaxDate(newCalendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar choosenDate = Calendar.getInstance();
        // The zero-based Calendar.MONTH matches what DatePicker.init and calendar.set expect.
        int year = choosenDate.get(Calendar.YEAR);
        int month = choosenDate.get(Calendar.MONTH);
        int day = choosenDate.get(Calendar.DAY_OF_MONTH);
        // If the field text does not parse, the catch keeps today's year, month and day from
        // choosenDate.
        if (whichDate == 1) {
            try {
                myCalendar.setTime(formatter.parse(this.startdate.getText().toString()));
                year = myCalendar.get(Calendar.YEAR);
                month = myCalendar.get(Calendar.MONTH);
                day = myCalendar.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                myCalendar.setTime(formatter.parse(this.enddate.getText().toString()));
                year = myCalendar.get(Calendar.YEAR);
                month = myCalendar.get(Calendar.MONTH);
                day = myCalendar.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Calendar calendar = Calendar.getInstance();
        // set changes only the date fields; the time of day stays as now, and only the formatted
        // date is used.
        calendar.set(year, month, day);
        dateTextView.setText(dateViewFormatter.format(calendar.getTime()));
        // Button captions come from the label map, so a missing id leaves that caption null.
        dialogBuilder.setNegativeButton(this.language.get("2318"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(this.language.get("6581"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar c1 = Calendar.getInstance();
                // The date is read from the picker when the user confirms; the preview text has no
                // effect on it.
                c1.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (whichDate == 1) {
                    // Written back in dd-MM-yyyy so getData and a later showDatePicker can parse
                    // it.
                    Sales_history.this.startdate.setText(dateViewFormatter.format(c1.getTime()));
                } else {
                    Sales_history.this.enddate.setText(dateViewFormatter.format(c1.getTime()));
                }
                dialog.dismiss();
            }
        });
        // The dialog is created before init so the change listener can reach it. The positive
        // button exists only after show, and the listener only fires on user
        // changes after that.
        final AlertDialog dialog = dialogBuilder.create();
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar choosenDate = Calendar.getInstance();
                choosenDate.set(year, monthOfYear, dayOfMonth);
                dateTextView.setText(dateViewFormatter.format(choosenDate.getTime()));
                // Preview text turns black after the user changes the date.
                dateTextView.setTextColor(Color.parseColor("#000000"));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        });
        dialog.show();
    }

    /**
     * Called when the request fails; shows the label text for that case as a long toast.
     */
    @Override
    public void error() {
        Toast.makeText(getActivity().getApplicationContext(), this.language.get("6593"), Toast.LENGTH_LONG).show();
    }

    /**
     * Expects a JSON array of objects, each with Amount, Date, Discription and TransactionID as
     * strings. A missing key or non-array reply throws into the catch, and the list keeps its
     * previous adapter.
     */
    @Override
    public void response(String server_response, int position) {
        Log.d("Response Sales History", server_response);
        try {
            this.arr = new JSONArray(server_response);
            // The array is sized from the reply, so an empty reply gives the adapter a zero-length
            // array.
            this.mHandler_user_review = new Handler_user_review[this.arr.length()];
            if (this.arr != null && this.arr.length() > 0) {
                // Runs from the last element to the first, but each item goes to its own index, so
                // the list keeps the reply's order.
                for (int i = this.arr.length() - 1; i >= 0; i--) {
                    Handler_user_review temp = new Handler_user_review();
                    temp.setAmount(this.arr.getJSONObject(i).getString("Amount"));
                    temp.setDate(this.arr.getJSONObject(i).getString("Date"));
                    temp.setDiscription(this.arr.getJSONObject(i).getString("Discription"));
                    temp.setTransactionID(this.arr.getJSONObject(i).getString("TransactionID"));
                    this.mHandler_user_review[i] = temp;
                }
            }
            // A new adapter is set on every reply, so results replace the previous list.
            this.lv.setAdapter(new offer_review_adapter(getActivity(), this.mHandler_user_review));
            this.lv.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and sends one history request with auth key, language id and a start and end date in
     * dd-MM-yyyy. A preset day count takes priority over the date fields.
     */
    public void getData() {
        JSONObject obj;
        if (this.isDays) {
            Calendar calendar = Calendar.getInstance();
            // Counts back from now: with int_days 30 the start is 30 days before today and the end
            // is today. The date fields on screen are not changed.
            calendar.add(Calendar.DAY_OF_MONTH, -this.int_days);
            String StartDate = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
            String EndDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
            try {
                obj = new JSONObject();
                obj.put("AuthKey", PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_AuthKey, ""));
                // Falls back to language id 247 when none is stored.
                obj.put("LanguageID", PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_Language_id, "247"));
                obj.put("StartDate", StartDate);
                obj.put("EndDate", EndDate);
                new Service(this, "TransactionHistory", obj, true).execute();
                // The flag is cleared once the request is sent, so the next search uses the date
                // fields unless a preset is chosen again. Setting the adapter again returns the
                // spinner to its prompt entry.
                this.isDays = false;
                this.dropdown.setAdapter(this.adapter);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date d1 = sdf.parse(this.startdate.getText().toString());
            Date d2 = sdf.parse(this.enddate.getText().toString());
            // The range is inclusive: equal start and end dates are sent, and an end before the
            // start only shows the label 6702 toast.
            if (d2.after(d1) || d2.equals(d1)) {
                obj = new JSONObject();
                obj.put("AuthKey", PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_AuthKey, ""));
                obj.put("LanguageID", PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_Language_id, "247"));
                obj.put("StartDate", this.startdate.getText().toString());
                obj.put("EndDate", this.enddate.getText().toString());
                new Service(this, "TransactionHistory", obj, true).execute();
                return;
            }
            Toast.makeText(getActivity(), this.language.get("6702"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getData();
        }
    }
}
