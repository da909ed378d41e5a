/*
 * Runs one HTTP request off the UI thread and hands the reply body to a caller implementing
 * Service_listener. A constructor records the endpoint suffix, the JSON body, GET or POST, a
 * position tag to echo back, and whether to show a wait dialog. onPreExecute shows the dialog.
 * doInBackground sends the request to Common.URL plus the suffix and buffers the reply.
 * onPostExecute closes the dialog and calls response or error. The position lets one listener tell
 * several requests apart.
 */
package gbi.intigate.gbipos.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Window;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Service extends AsyncTask {

    JSONObject nameValuePairs;
    String url_sufix;
    Service_listener listener;
    /**
     * Written by doInBackground and read in onPostExecute; null marks any failure to send or
     * receive.
     */
    HttpResponse response = null;
    boolean isPost = true;
    ProgressDialog progressDialog;
    Fragment mf_activty = null;
    Activity mActivity = null;
    /**
     * Passed back unchanged as the second argument of response. Constructors without a position
     * leave it at 0.
     */
    int position = 0;
    boolean isShowProgress = true;

    public Service(Activity activity, String url_sufix, JSONObject nameValuePairs) {

        this.url_sufix = url_sufix;
        this.nameValuePairs = nameValuePairs;
        // The caller must implement Service_listener, otherwise this cast throws
        // ClassCastException at construction.
        this.listener = (Service_listener) activity;
        this.mActivity = activity;
        this.isShowProgress = true;
    }

    public Service(Activity activity, String url_sufix, JSONObject nameValuePairs, int position) {

        this.url_sufix = url_sufix;
        this.nameValuePairs = nameValuePairs;
        this.listener = (Service_listener) activity;
        this.mActivity = activity;
        this.position = position;
        this.isShowProgress = true;
    }

    public Service(Activity activity, String url_sufix, JSONObject nameValuePairs, boolean isPost, int position) {

        this.url_sufix = url_sufix;
        this.nameValuePairs = nameValuePairs;
        this.listener = (Service_listener) activity;
        this.mActivity = activity;
        this.isPost = isPost;
        this.position = position;
        this.isShowProgress = true;
    }

    public Service(Fragment fragment, String url_sufix, JSONObject nameValuePairs, boolean isPost) {
        this.url_sufix = url_sufix;
        this.nameValuePairs = nameValuePairs;
        this.listener = (Service_listener) fragment;
        this.isPost = isPost;
        this.mf_activty = fragment;
        this.isShowProgress = true;
    }
    public Service(Fragment fragment, String url_sufix, JSONObject nameValuePairs, boolean isPost, int position) {
        this.url_sufix = url_sufix;
        this.nameValuePairs = nameValuePairs;
        this.listener = (Service_listener) fragment;
        this.isPost = isPost;
        this.mf_activty = fragment;
        this.position = position;
        this.isShowProgress = true;
    }
    // the char argument only selects this overload, which runs without a progress dialog
    public Service(Fragment fragment, String url_sufix, JSONObject nameValuePairs, boolean isPost, int position, char noProgress) {
        this.url_sufix = url_sufix;
        this.nameValuePairs = nameValuePairs;
        this.listener = (Service_listener) fragment;
        this.isPost = isPost;
        this.mf_activty = fragment;
        this.position = position;
        this.isShowProgress = false;
    }
    /**
     * Turns the dialog off and leaves position at 0, which Setting's GetLanguage request relies on
     * to reach its language branch.
     */
    public Service(Fragment fragment, String url_sufix, JSONObject nameValuePairs, boolean isPost, String isProgress) {
        this.url_sufix = url_sufix;
        this.nameValuePairs = nameValuePairs;
        this.listener = (Service_listener) fragment;
        this.isPost = isPost;
        this.mf_activty = fragment;
        this.isShowProgress = false;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Activity constructors set mActivity, so they take the first branch. The fragment branch
        // needs an attached fragment, since it builds the dialog from the fragment's activity. The
        // message is the stored wait label, which is empty if none was saved.
        if (mActivity != null && isShowProgress) {
            progressDialog = new ProgressDialog(mActivity);

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setCancelable(false);//for not geting cancel at outside click
            progressDialog.setMessage(PrefUtils.getFromPrefs(mActivity, PrefUtils.s_wait, ""));

        } else if(isShowProgress){
            progressDialog = new ProgressDialog(mf_activty.getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            progressDialog.setCancelable(false);//for not geting cancel at outside click
            progressDialog.setMessage(PrefUtils.getFromPrefs(mf_activty.getActivity(), PrefUtils.s_wait, ""));

            progressDialog.show();
        }
        isShowProgress = true;

    }

    @Override
    protected Object doInBackground(Object[] params) {

        // POST sends nameValuePairs as a UTF-8 JSON body. A null body throws inside the try and is
        // reported as error.
        if (isPost) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Common.URL+url_sufix);

            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Accept", "application/json");

            try {
                StringEntity entity = new StringEntity(nameValuePairs.toString(), "UTF-8");
                Log.e("Request", nameValuePairs.toString());
                httpPost.setEntity(entity);
                response = httpClient.execute(httpPost);
                // BufferedHttpEntity copies the body into memory here. The HTTP status is not
                // checked, so any received reply reaches response.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));

            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
        } else {
            HttpClient httpClient = new DefaultHttpClient();
            // GET sends no body, so nameValuePairs is not used on this path.
            HttpGet httpGet = new HttpGet(Common.URL+url_sufix);

            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("Accept", "application/json");

            try {
                response = httpClient.execute(httpGet);
                response.setEntity(new BufferedHttpEntity(response.getEntity()));

            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
        }
        // The result travels in the response field rather than in this return value.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {

        // Only a dialog this task created is closed. A caller's own dialog, as in Setting, is left
        // to the listener.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A null response means the request or the buffering failed, and goes to error instead of
        // response.
        if (response == null) {
            listener.error();
        } else {
            HttpEntity resEntity = response.getEntity();

            try {
                // The body was read in doInBackground, off the UI thread. A read failure there is
                // reported as error().
                listener.response(EntityUtils.toString( resEntity),position);
            } catch (IOException e) {

                e.printStackTrace();
                listener.error();
            }

        }


        super.onPostExecute(o);
    }
}
