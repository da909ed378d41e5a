/*
 * Runs a point-of-sale screen where a seller enters a 10-character buyer account, a description,
 * an amount and, when enabled, a buyer PIN, then submits the sale through Service. Typing the
 * tenth account character starts a buyer lookup whose reply fills the buyer name and stores the
 * buyer's mobile number. Submitting sends the transaction, and a reply containing a TransactionID
 * opens a full-screen result dialog that can send a receipt to a mobile number, prefilled from the
 * lookup. All replies arrive in response(), which branches on the position value. UI labels come
 * from the language map, rebuilt in onResume from a JSON array held in preferences.
 */
package gbi.intigate.gbipos.sale;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gbi.intigate.gbipos.R;
import gbi.intigate.gbipos.utils.Fonts;
import gbi.intigate.gbipos.utils.PrefUtils;
import gbi.intigate.gbipos.utils.Service;
import gbi.intigate.gbipos.utils.Service_listener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Process_Sales extends Fragment implements Service_listener {
	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Static, so every instance of this fragment shares the last currency view inflated.
	 */
	public static TextView currency;
	/**
	 * Maps LabelID to LabelText; created in onResume, so label lookups before the first onResume
	 * see null.
	 */
	Map<String, String> language;
	Button b_process, b_clear, header, dialog_button_send_recipt;
	EditText ed_buyer_details, ed_acc_number, ed_enterpn, ed_price;
	TextView tv_title, tv_date,tv_name;
	/**
	 * Holds the last transaction reply parsed in the else branch of response(); the receipt button
	 * reads TransactionID from it at click time.
	 */
	JSONObject obj = null;
	/**
	 * Filled by the buyer lookup reply and used to prefill the receipt dialog's mobile field;
	 * stays empty if no lookup succeeded.
	 */
	String mobileNumber = "";
	Fonts mFonts;

	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public Process_Sales newInstance(int sectionNumber) {
		// Builds a separate fragment carrying the section number in its arguments bundle; the
		// instance it is called on is left unchanged.
		Process_Sales fragment = new Process_Sales();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public Process_Sales() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.process_sales, container,
				false);
		mFonts=new Fonts(getActivity());
		b_process = (Button) rootView.findViewById(R.id.b_process);
		b_clear = (Button) rootView.findViewById(R.id.b_clear);
		header = (Button) rootView.findViewById(R.id.header);
		ed_acc_number = (EditText) rootView.findViewById(R.id.ed_acc_number);
		ed_acc_number.setSelectAllOnFocus(false);
		ed_buyer_details = (EditText) rootView
				.findViewById(R.id.ed_buyer_details);
		ed_enterpn = (EditText) rootView.findViewById(R.id.ed_enterpn);
		ed_price = (EditText) rootView.findViewById(R.id.ed_price);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		tv_date = (TextView) rootView.findViewById(R.id.tv_date);
		tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		ed_buyer_details.setTypeface(mFonts.getRoboto_light());
		ed_enterpn.setTypeface(mFonts.getRoboto_light());
		ed_price.setTypeface(mFonts.getRoboto_light());
		b_process.setTypeface(mFonts.getRobotocondensed_bold());
		b_clear.setTypeface(mFonts.getRobotocondensed_bold());
		tv_date.setTypeface(mFonts.getRobotocondensed_bold());
		currency=(TextView) rootView.findViewById(R.id.currency);
		currency.setTypeface(mFonts.getRobotocondensed_bold());
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

		tv_date.setText(df.format(c.getTime()));
		tv_title.setTypeface(mFonts.getRobotocondensed_bold());
		tv_name.setTypeface(mFonts.getRobotocondensed_bold());
		header.setTypeface(mFonts.getRobotocondensed_bold());
		// With no stored value the default "false" applies, so the PIN field stays hidden until
		// the preference is set to something else; INVISIBLE keeps its layout space.
		if (PrefUtils.getFromPrefs(getActivity().getApplicationContext(),
				PrefUtils.s_Enable, "false").equals("false")) {
			ed_enterpn.setVisibility(View.INVISIBLE);
		} else {
			ed_enterpn.setVisibility(View.VISIBLE);
		}
		// Clearing the PIN field fires its watcher, which re-enables the price field.
		b_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ed_acc_number.setText("");
				ed_price.setText("");
				ed_buyer_details.setText("");
				ed_enterpn.setText("");
			}
		});
		b_process.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires exactly 10 account characters and non-empty description and price; for
				// example "1234567890" passes, while "123456789" falls to the else branch.
				if (ed_acc_number.getText().toString().length() == 10
						&& ed_buyer_details.getText().toString().length() != 0
						&& ed_price.getText().length() != 0
						&& ed_price.getText().length() != 0) {
					// A PIN of at least 4 characters is required only when the PIN field is shown.
					if (ed_enterpn.getVisibility() == View.VISIBLE&&ed_enterpn.getText().toString().length()<4) {
						Toast.makeText(getActivity().getApplicationContext(),
								language.get("6706"), Toast.LENGTH_LONG).
								show();
					} else {
						processTransaction();
					}
				} else {
					try {
						// Only the first empty field in the order account, description, price gets
						// a message, so an account that is filled but not 10 characters long (say
						// 7) shows none.
						if (ed_acc_number.getText().toString()
								.equalsIgnoreCase("")) {
							Toast.makeText(
									getActivity().getApplicationContext(),
									language.get("5047"), Toast.LENGTH_LONG).show();
						} else if (ed_buyer_details.getText().toString()
								.equalsIgnoreCase("")) {
							Toast.makeText(
									getActivity().getApplicationContext(),
									language.get("6674"), Toast.LENGTH_LONG).show();
						} else if (ed_price.getText().toString()
								.equalsIgnoreCase("")) {
							Toast.makeText(
									getActivity().getApplicationContext(),
									language.get("6674"), Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		ed_acc_number.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		ed_acc_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Below 10 characters the buyer name is cleared, at exactly 10 a lookup is sent,
				// and longer input triggers nothing.
				Log.d("count", "" + s.length());
				if (s.length() < 10) {
					tv_name.setText("");
				} else if (ed_acc_number.getText().toString().length() == 10) {
					try {
						JSONObject obj = new JSONObject();
						obj.put("Buyer", ed_acc_number.getText().toString());
						obj.put("LanguageID",PrefUtils.getFromPrefs(getActivity(), PrefUtils.s_Language_id, "247"));
						obj.put("AuthKey",PrefUtils.getFromPrefs(getActivity(), PrefUtils.s_AuthKey, "qq"));
						// This second put of Buyer replaces the first, so the request carries the
						// fixed prefix followed by the 10 typed characters.
						obj.put("Buyer", "622043"
								+ ed_acc_number.getText().toString());

						// The 10 passed here is the same value response() matches to handle the
						// buyer-details reply.
						new Service(Process_Sales.this,
								"TransactionGetBuyerDetails", obj, true, 10)
								.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		ed_enterpn.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				Log.d("count", "" + s.length());
				// While any PIN is typed the amount field is locked and both backgrounds switch to
				// their disabled style; emptying the PIN restores them.
				if (s.length() > 0) {
					ed_price.setEnabled(false);
					ed_price.setBackgroundResource(R.drawable.inputdis);
					currency.setBackgroundResource(R.drawable.border1);
				} else {
					ed_price.setEnabled(true);
					ed_price.setBackgroundResource(R.drawable.input);
					currency.setBackgroundResource(R.drawable.border);
				}
			}
		});
		return rootView;
	}

	/**
	 * Sends the sale with the same field checks as the click handler, adding the stored auth key,
	 * language and default currency, each defaulting to an empty string.
	 */
	private void processTransaction() {
		if (ed_acc_number.getText().toString().length() == 10
				&& ed_buyer_details.getText().toString().length() > 0
				&& ed_price.getText().toString().length() > 0) {
			try {
				// Moves focus back to the account field so the next sale starts there.
				ed_acc_number.requestFocus();
				JSONObject obj = new JSONObject();
				obj.put("AuthKey", PrefUtils.getFromPrefs(getActivity(),
						PrefUtils.s_AuthKey, ""));
				// Adds the same fixed prefix used in the buyer lookup.
				obj.put("Buyer", "622043" + ed_acc_number.getText().toString());
				obj.put("LanguageID", PrefUtils.getFromPrefs(getActivity(),
						PrefUtils.s_Language_id, ""));
				obj.put("BuyerPIN", ed_enterpn.getText().toString());
				obj.put("TransactionAmount", ed_price.getText().toString());
				obj.put("Discription", ed_buyer_details.getText().toString());
				obj.put("CurrencyID", PrefUtils
						.getFromPrefs(getActivity().getApplicationContext(),
								PrefUtils.s_CurrencyDefaultID, ""));
				// Uses the constructor without a position value, so its reply is handled by the
				// final else branch of response().
				new Service(Process_Sales.this, "TransactionProcessV2", obj,
						true).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when building the request threw, so the PIN is always cleared after a
			// submit attempt that passed the checks.
			ed_enterpn.setText("");
		}
	}

	@Override
	public void error() {
		// Shows the label stored under "6593" in the language map when a request reports an error.
		Toast.makeText(getActivity().getApplicationContext(),
				language.get("6593"), Toast.LENGTH_LONG).
				show();
	}

	@Override
	public void response(final String server_response, int position) {
		Log.d("TransactionProcess", server_response);
		Log.d("Position", "" + position);

		// Position 50 is the value passed with the receipt request in sendRecieptToBuyer; its
		// reply is shown in a simple alert.
		if (position == 50) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						DialogInterface.OnClickListener btn_click = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Only the positive button clears the form; dismissing the
									// cancelable dialog some other way keeps the fields.
									dialog.cancel();
									tv_name.setText("");
									ed_acc_number.setText("");
									ed_buyer_details.setText("");
									ed_price.setText("");
								}

							}
						};
						// Removing every bracket lets a one-element array reply parse as an
						// object, e.g. [{"Result":"x"}] becomes {"Result":"x"}; brackets inside
						// string values are removed too.
						JSONObject obj = new JSONObject(server_response.replace(
								"[", "").replace("]", ""));
						TextView msg = new TextView(getActivity());
						msg.setText(obj.getString("Result"));
						msg.setPadding(10, 10, 10, 10);
						msg.setGravity(Gravity.CENTER);
						msg.setTextSize(18);
						Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setView(msg);
						builder.setCancelable(true);
						builder.setPositiveButton(language.get("6581"),
								btn_click);
						AlertDialog dialog = builder.create();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (position == 10) {
			try {
				// The name is set before the mobile number is read, so a reply without BuyerMobile
				// still shows the name and leaves mobileNumber unchanged.
				tv_name.setText(new JSONObject(server_response)
						.getString("BuyerName"));
				mobileNumber = new JSONObject(server_response)
						.getString("BuyerMobile");
				new JSONObject(server_response).getString("BuyerIsValid")
						.equals("false");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {
				obj = new JSONObject(server_response);
			} catch (Exception e) {
				// An unparsable reply becomes an empty object, which fails the TransactionID check
				// below, so no dialog opens.
				obj = new JSONObject();
			}
			// Tests the serialized text, so "TransactionID" appearing anywhere in a key or value
			// opens the dialog.
			if (obj.toString().contains("TransactionID")) {
				final Dialog dialog = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.setContentView(R.layout.dialog_payment_processed);

				TextView tv_transaction_msg = (TextView) dialog
						.findViewById(R.id.tv_transaction_msg);
				tv_transaction_msg.setTypeface(mFonts.getRobotocondensed_regular());
				TextView tv_transaction_id = (TextView) dialog
						.findViewById(R.id.tv_transaction_id);
				tv_transaction_id.setTypeface(mFonts.getRobotocondensed_bold());
				try {
					tv_transaction_msg.setText(new JSONObject(server_response)
							.getString("Result"));
					tv_transaction_id.setText(new JSONObject(server_response)
							.getString("TransactionID"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				final EditText ed_mobileNo = (EditText) dialog
						.findViewById(R.id.ed_mobileNo);
				ed_mobileNo.setTypeface(mFonts.getRoboto_light());
				ed_mobileNo.setHint(language.get("6678"));
				ed_mobileNo.setText(mobileNumber);
				dialog_button_send_recipt = (Button) dialog
						.findViewById(R.id.dialog_button_send_recipt);
				try {
					if (new JSONObject(server_response).getString(
							"TransactionID").equals("0")) {
						dialog_button_send_recipt.setText(language.get("6679"));
						dialog_button_send_recipt.setVisibility(View.GONE);
						ed_mobileNo.setVisibility(View.GONE);
					} else {
						Vibrator v = (Vibrator) getActivity()
								.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(500);
						try {
							Uri notification = RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(
									getActivity(), notification);
							// Sound failures are caught separately so the form is still cleared
							// and the receipt button shown.
							r.play();
						} catch (Exception e) {
							e.printStackTrace();
						}

					dialog_button_send_recipt.setText(language.get("6679"));
						dialog_button_send_recipt.setVisibility(View.VISIBLE);
						tv_name.setText("");
						ed_acc_number.setText("");
						ed_buyer_details.setText("");
						ed_price.setText("");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				dialog_button_send_recipt.setTypeface(mFonts
						.getRobotocondensed_bold());
				dialog_button_send_recipt
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Needs more than 5 characters: "12345" is rejected with the
									// "4261" label, "123456" sends the receipt and closes the
									// dialog.
									if (ed_mobileNo.getText().toString()
											.length() > 5) {
									sendRecieptToBuyer(ed_mobileNo.getText().toString(),
                                            obj.getString("TransactionID"));
										dialog.dismiss();
									} else {
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
                                                        Toast.makeText(
                                                                getActivity().getApplicationContext(),
                                                                language.get("4261"), Toast.LENGTH_LONG).
                                                                show();
													}
												});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				Button dialog_button_close = (Button) dialog
						.findViewById(R.id.dialog_button_close);
				try {
					dialog_button_close.setText(language.get("1317"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				dialog_button_close.setTypeface(mFonts
						.getRobotocondensed_bold());
				dialog_button_close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Alpha 220 of 255 gives a mostly opaque black backdrop behind the result content.
				Drawable background = new ColorDrawable(
						Color.BLACK);
				background.setAlpha(220);
				dialog.getWindow().setBackgroundDrawable(background);
				// Not cancelable, so only the close button or a successful receipt send removes
				// the dialog.
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	/**
	 * Requests a receipt for the given transaction; the 50 passed to Service routes its reply to
	 * the first branch of response().
	 */
	private void sendRecieptToBuyer(String mobileNumber, String transactionId) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("TransactionID", transactionId);
			obj.put("MobileNumber", mobileNumber);
			obj.put("LanguageID", PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_Language_id, "247"));
			obj.put("AuthKey", PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_AuthKey, ""));
			new Service(Process_Sales.this, "TransactionSendReceiptV2", obj,
					true, 50).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Focus goes to the account field each time the screen resumes.
		ed_acc_number.requestFocus();
		try {
			// The map is replaced before parsing, so an empty or invalid stored array leaves it
			// empty and skips every label, currency and title update below.
			language = new HashMap<String, String>();
			// The stored array is parsed again for the bound and for each lookup; a repeated
			// LabelID keeps the text of its last occurrence.
			for (int i = 0; i < new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(),
					PrefUtils.s_label, "")).length(); i++) {
				language.put(new JSONArray(PrefUtils.getFromPrefs(getActivity().getApplicationContext(),
						PrefUtils.s_label, "")).getJSONObject(i)
						.getString("LabelID"), new JSONArray(PrefUtils
						.getFromPrefs(getActivity().getApplicationContext(),
								PrefUtils.s_label, "")).getJSONObject(i)
						.getString("LabelText"));

			}

			currency.setText(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_CurrencyDefaultName, ""));
			// The header and the process button share the same label.
			header.setText(language.get("6710"));
			b_process.setText(language.get("6710"));
			ed_acc_number.setHint(language.get("6701"));
			b_clear.setText(language.get("3316"));
			ed_buyer_details.setHint(language.get("6676"));
			ed_enterpn.setHint(language.get("6707"));
			ed_price.setHint(language.get("1483"));

			tv_title.setText(PrefUtils.getFromPrefs(getActivity().getApplicationContext(), PrefUtils.s_CompanyName, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
