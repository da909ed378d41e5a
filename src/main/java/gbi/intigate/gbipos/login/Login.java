/*
 * Drives sign-in and the choice of display language through numbered service replies that all
 * arrive at response. On first launch it requests the language list (reply 10) and shows a
 * single-choice dialog. The choice saves the language id and requests labels (reply 1). That reply
 * caches the labels, marks the language as set and fills the hints. Later launches rebuild the
 * label map from prefs. The login button validates the fields and sends LoginV3, whose case-0
 * reply either shows the server's message or saves the session and opens Dashboard.
 */
package gbi.intigate.gbipos.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import gbi.intigate.gbipos.R;
import gbi.intigate.gbipos.dashboard.Dashboard;
import gbi.intigate.gbipos.utils.Fonts;
import gbi.intigate.gbipos.utils.PrefUtils;
import gbi.intigate.gbipos.utils.Service;
import gbi.intigate.gbipos.utils.Service_listener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements Service_listener{

	EditText  ed_key;
	EditText  ed_password;
	EditText  ed_name;
	Fonts mFonts;

	Button login;  
	/**
	 * Stays 0 until it is read from prefs or picked in the language dialog.
	 */
	int selected_languageid;

	/**
	 * Maps LabelID to LabelText for hints, toasts and dialog buttons; it is null until labels come
	 * from prefs or from the reply-1 handler.
	 */
	Map<String, String> language;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	getWindow().getAttributes().windowAnimations = R.style.Fade;
      
		setContentView(R.layout.activity_login);

		// A missing flag reads as "0", so a first launch asks for the language list, and that
		// reply returns to response with position 10.
		if(PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_is_language, "0").equals("0")){
			try{

				JSONObject obj=new JSONObject();
				new Service(this, "GetLanguage", obj,false,10).execute();

			}catch (Exception e) {
				e.printStackTrace();
			}

		}else{
			try {
				// The saved language is sent with LoginV3.
				selected_languageid=Integer.parseInt(PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_Language_id, "0"));
				language=new HashMap<String, String>();
				for(int i=0;i<new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_label, "")).length();i++){
					language.put(new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelID"), new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelText"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
       
		mFonts = new Fonts(this);
		ed_key    = (EditText) findViewById(R.id.ed_key);
		ed_key.setText("");
		ed_password    = (EditText) findViewById(R.id.ed_password); 
		ed_password.setTypeface(mFonts.getRoboto_light());
		ed_key.setText("");
		ed_name   = (EditText) findViewById(R.id.ed_name);
	
		ed_name.setText("");
		
		ed_name.setTypeface(mFonts.getRoboto_light());
		login = (Button) findViewById(R.id.login);
		login.setTypeface(mFonts.getRobotocondensed_bold());

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The key must be exactly 10 characters and the password and name at least 2
					// each; a 9-character key falls through to the toast.
					if(ed_key.getText().toString().length()==10&&ed_password.getText().toString().length()>1&&ed_name.getText().toString().length()>1){
						JSONObject obj=new JSONObject();
						// The fixed prefix is concatenated with the key, so a key of 0123456789
						// gives the username 6220430123456789.
						obj.put("Username", "622043"+ed_key.getText().toString());
						obj.put("Password", ed_password.getText().toString());
						obj.put("DeviceKey", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId()); 
						obj.put("FullName", ed_name.getText().toString());
						obj.put("LanguageID", selected_languageid); 
						
						
					
						new Service(Login.this, "LoginV3", obj).execute();
					}else{
						// If the labels have not loaded yet, language is null, get throws, and the
						// catch only prints the trace, so no toast appears.
						Toast.makeText(getApplicationContext(),language.get("6674"),Toast.LENGTH_LONG).show();
					}

				}catch (Exception e) {
					e.printStackTrace();
				}


			}

		});
		// On a first launch language is still null here, so the catch skips these hints and the
		// reply-1 handler sets them later.
		try {
			ed_key.setHint(language.get("6709"));
			ed_password.setHint(language.get("6620"));
			ed_name.setHint(language.get("6686"));
			login.setText(language.get("2340"));
		} catch (Exception e) {
		}
	}

	@Override
	public void error() {
		Log.d("Error", "error");
		// With no labels cached yet there is no text to show.
		if(language!=null){
			Toast.makeText(getApplicationContext(),language.get("6593"),Toast.LENGTH_LONG).show();
		}

	}
	@Override
	public void response(String server_response,int position) {
		Log.d("Service id",position+"");
		// The login reply carries the auth key, so it is kept out of the log
		if(position!=0){
			Log.d("Server response",server_response);
		}
		// Position 0 is handled as the login result, 1 as the label list, and 10 as the language
		// list; other positions are ignored.
		switch (position) {
		case 0:
			try {
				final JSONObject obj=new JSONObject(server_response);

				// An AuthKey of "0" is treated as a rejected login. The dialog is posted with
				// runOnUiThread so that it is built on the UI thread.
				if(obj.getString("AuthKey").equals("0")){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								
								final AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
								builder.setMessage(obj.getString("ReplyMessageShownToUser"))
								.setCancelable(false)

								.setNegativeButton(language.get("6581"),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								final AlertDialog alert = builder.create();	 

								alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
								alert.show();
								
								



							} catch (Exception e) {

							}
						}
					});
				}else {
					// Session values are saved before Dashboard starts. finish removes this
					// activity, so Back from Dashboard does not return to the login screen.
					PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_AuthKey, obj.getString("AuthKey"));
					PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_Enable, obj.getString("EnablePIN"));
					PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_CompanyName, obj.getString("CompanyName"));
					PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_CurrencyDefaultID, obj.getString("CurrencyDefaultID"));
					PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_CurrencyDefaultName, obj.getString("CurrencyDefaultName"));
					PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_is_loged_in,"1");
					Intent i_move = new Intent(Login.this, Dashboard.class);
					PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_reload,"0");
					startActivity(i_move);
					finish();




				}





			} catch (JSONException e) {
				e.printStackTrace();
			} 
			break;
		case 1:
			// The raw reply becomes the label cache, and the flag set to "1" makes later launches
			// skip the language request.
			PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_label, server_response);
			PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_is_language,"1");
			try {
				language=new HashMap<String, String>();
				for(int i=0;i<new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_label, "")).length();i++){
					language.put(new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelID"), new JSONArray(PrefUtils.getFromPrefs(getApplicationContext(), PrefUtils.s_label, "")).getJSONObject(i).getString("LabelText"));
				}
				ed_key.setHint(language.get("6709"));
				ed_password.setHint(language.get("6620"));
				ed_name.setHint(language.get("6686"));
				login.setText(language.get("2340"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case 10:
			Log.d("response", server_response);
			try {
				// Any malformed entry throws before the dialog is posted, so no choice is offered
				// and the stack trace is only printed.
				JSONArray arr =new JSONArray(server_response);
				// These are parallel arrays: index i of language_id and language_name describe the
				// same language, and the dialog index picks both.
				language_name=new String[arr.length()];
				language_id=new int[arr.length()];
				for(int i=0;i<arr.length();i++){
					language_id[i]=arr.getJSONObject(i).getInt("LanguageID");
					language_name[i]=(arr.getJSONObject(i).getString("LanguageName"));
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						SingleChoiceWithRadioButton();
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}
	int[] language_id;
	
	
	
	
	
	String[] language_name;
	private void SingleChoiceWithRadioButton() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
		// A checked index of -1 shows the list with no item preselected.
		builder.setSingleChoiceItems(language_name, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// which indexes both parallel arrays; picking the second name, for
						// example, takes language_id[1].
						selected_languageid= language_id[which];
						JSONObject objj=new JSONObject();
						try {
							// The id is sent as a string here, whereas LoginV3 sends it as a
							// number.
							objj.put("LanguageID",selected_languageid+"");
						
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The choice is stored so that the next onCreate reads it back into
						// selected_languageid.
						PrefUtils.saveToPrefs(getApplicationContext(), PrefUtils.s_Language_id,selected_languageid+"");
						// Request code 1 routes the label reply to case 1 of response.
						new Service(Login.this, "Label", objj,1).execute();
						
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	
}
