/*
 * Runs one HTTP request to the app server off the UI thread and delivers a ResultObject to a
 * Callback. The constructor sets path, params, method and content type and creates the result.
 * onPreExecute announces the start, shows progress and cancels when offline. doInBackground
 * appends path to the shared static domain and calls GET, which sends the request and fills the
 * result from the JSON reply or with an error message. On host, connect, timeout or other I/O
 * failures GET asks CHECK_URL for another server base; if that base answers, it becomes the domain
 * for all later tasks.
 */
package com.jalrodex.android.security.shredderenterprise.webservice;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request, since an AsyncTask runs only once; the same result object is
 * filled in place and handed to every callback method.
 */
public class LoadTask extends AsyncTask<Void, Void, ResultObject> {

    /**
     * Queried only after a network failure; its plain-text body is taken as a candidate server
     * base when it begins with "https:".
     */
    public static String CHECK_URL="https://address-lookup.example/get_server_address";

    /**
     * Static and mutable, so a switch made by checkForAlternateDomain changes the base for every
     * later task; path is appended with no separator, so the base must end with "/".
     */
    public static String domain="https://app-server.example/dfsapp/appService/";

    /**
     * Sent only as the Content-Type header; POST and PUT bodies are always built as form pairs
     * whichever constant is chosen.
     */
    public static final String ContentType_JSON = "application/json";
    public static final String ContentType_URL = "application/x-www-form-urlencoded";


    /**
     * onStart is called from onPreExecute, onComplete from onPostExecute and onStopped from
     * onCancelled, all with the task's single result object.
     */
    public interface Callback
    {
        void onStart(ResultObject resultObject);
        void onComplete(ResultObject resultObject);
        void onStopped(ResultObject cancelResultObject);
    }

    public enum REQUEST_TYPE
    {
        GET,POST,PUT,DELETE
    }
    /**
     * Appended verbatim to the URI for GET only, so it must carry its own leading "?".
     */
    public String queryString;

    public REQUEST_TYPE requestType;
    /**
     * True from the end of onPreExecute until onPostExecute or onCancelled resets it.
     */
    public boolean isDoingJob;

    public String path = "";

    /**
     * Sent as form pairs for POST and PUT only; GET and DELETE ignore it.
     */
    public Map<String, String> requestParams = new HashMap<String, String>();

    public String contentType;
    /**
     * When set, it replaces the result message on cancellation; otherwise the existing message is
     * kept.
     */
    public String cancelMessage;
    public Callback callback;
    public ResultObject result;
    public String requestName;
    public boolean silentToUi;

    public LoadTask() {}

    /**
     * Sends whichever method requestType selects to the full URI given and fills result in place.
     * Any reply body that parses as JSON becomes the result through setResult, because the HTTP
     * status code is never read. Each failure type sets a message with its own numeric suffix and
     * CALLBACK_ERROR.
     */
    public void GET(String path) {
        try
        {
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            // Both the connect and read timeouts are 10000 ms, so a dead server fails after about
            // 10 s per phase.
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(basicHttpParams, 10000);
            HttpClient client = new DefaultHttpClient(basicHttpParams);
            HttpRequestBase httpRequestBase = null;
            String uri = path;

            if (REQUEST_TYPE.GET == requestType)
            {
                if (queryString != null) {
                    // For example, URI ".../login" with queryString "?id=5" becomes
                    // ".../login?id=5".
                    uri = new StringBuffer(uri).append(queryString).toString();
                }
                httpRequestBase = new HttpGet(uri);
            }
            else if (REQUEST_TYPE.POST == requestType)
            {
                httpRequestBase = new HttpPost(uri);
                if (requestParams != null && requestParams.size() > 0)
                {
                    // The form fields follow HashMap iteration order, so their order in the body
                    // is not defined.
                    Set<String> keys = requestParams.keySet();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (String key : keys) {
                        nameValuePairs.add(new BasicNameValuePair(key, requestParams.get(key)));
                    }
                    ((HttpPost) httpRequestBase).setEntity(new UrlEncodedFormEntity(nameValuePairs));
                }
            }
            else if (REQUEST_TYPE.DELETE == requestType)
            {
                httpRequestBase = new HttpDelete(uri);
            }
            else if (REQUEST_TYPE.PUT == requestType)
            {
                httpRequestBase = new HttpPut(uri);
                if (requestParams != null && requestParams.size() > 0)
                {
                    Set<String> keys = requestParams.keySet();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (String key : keys) {
                        nameValuePairs.add(new BasicNameValuePair(key, requestParams.get(key)));
                    }
                    ((HttpPut) httpRequestBase).setEntity(new UrlEncodedFormEntity(nameValuePairs));
                }
            }
            httpRequestBase.setHeader("Content-Type", contentType);

            HttpResponse httpResponse = client.execute(httpRequestBase);
            InputStream inputStream = null;
            // A response can have no entity, so the stream is null-checked before reading.
            inputStream = httpResponse.getEntity() == null ? null : httpResponse.getEntity().getContent();
            if (inputStream != null)
            {
                // The whole body is read before the connection manager is shut down; each call
                // creates its own client, so shutting it down affects only this request.
                String source = convertInputStreamToString(inputStream);
                client.getConnectionManager().shutdown();
                // A body that is not a JSON object throws JSONException and ends up with code 121.
                JSONObject resultSet = new JSONObject(source);

                if (source != null) {
                    setResult(resultSet);
                }
                else
                {
                    result.message = "Unable to fetch data! check connectivity...";
                    result.status = false;
                    result.callback_type = ResultObject.CALLBACK_ERROR;
                }
            } else
            {
                // No entity was returned, so there is nothing to parse.
                result.message = "Unknown Error! check connectivity.";
                result.status = false;
                result.callback_type = ResultObject.CALLBACK_ERROR;
            }
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            result.message = "Unable to communicate with server, check connectivity.(111)";
            result.status = false;
            result.callback_type = ResultObject.CALLBACK_ERROR;
            // The error fields are set before the fallback, so they remain if it fails; a
            // successful replay overwrites them through setResult.
            checkForAlternateDomain(CHECK_URL);
        }
        catch (JSONException e)
        {
            // Parse, encoding and protocol failures do not try another server, because the host
            // was reached.
            e.printStackTrace();
            result.message = "Unable to communicate with server, check connectivity.(121)";
            result.status = false;
            result.callback_type = ResultObject.CALLBACK_ERROR;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            result.message = "Unable to communicate with server, check connectivity.(131)";
            result.status = false;
            result.callback_type = ResultObject.CALLBACK_ERROR;
        }
        catch (ClientProtocolException e)
        {
            result.message = "Unable to communicate with server, check connectivity.(141)";
            result.status = false;
            result.callback_type = ResultObject.CALLBACK_ERROR;
            e.printStackTrace();
        }
        catch (HttpHostConnectException e)
        {
            e.printStackTrace();
            result.message = "Unable to communicate with server, check connectivity.(151)";
            result.status = false;
            result.callback_type = ResultObject.CALLBACK_ERROR;
            checkForAlternateDomain(CHECK_URL);
        }
        catch (ConnectTimeoutException e)
        {
            e.printStackTrace();
            result.message = "Unable to communicate with server, check connectivity.(171)";
            result.status = false;
            result.callback_type = ResultObject.CALLBACK_ERROR;
            checkForAlternateDomain(CHECK_URL);
        }
        catch (IOException e)
        {
            // HttpHostConnectException, ConnectTimeoutException, UnknownHostException and the
            // other specific catches are all IOExceptions, so they must stay above this catch or
            // it would take them first.
            e.printStackTrace();
            result.message = "Unable to communicate with server, check connectivity.(161)";
            result.status = false;
            result.callback_type = ResultObject.CALLBACK_ERROR;
            checkForAlternateDomain(CHECK_URL);
        }
    }

    /**
     * Joins lines with no separator, using the platform default charset. For example, "{\"a\":"
     * and "1}" on two lines become "{\"a\":1}". An empty stream gives "". The stream is closed
     * even when reading fails.
     */
    public static String convertInputStreamToString(
            InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while ((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;
    }

    /**
     * Sends a local broadcast through the application context; the receivers listening for this
     * action decide what to show.
     */
    public final void showProgress()
    {
        Intent intent=new Intent(StaticValues.INTENT_LOCAL_UI_BROADCAST);
        intent.putExtra(StaticValues.KEY_LOCAL_UI_SHOW_BD_PROGRESS, StaticValues.VALUE_LOCAL_UI_SHOW_BD_PROGRESS_SHOW);
        LocalBroadcastManager.getInstance(DFSshredderEnterprise.appContext).sendBroadcast(intent);
    }

    public final void hideProgress()
    {
        Intent intent=new Intent(StaticValues.INTENT_LOCAL_UI_BROADCAST);
        intent.putExtra(StaticValues.KEY_LOCAL_UI_SHOW_BD_PROGRESS, StaticValues.VALUE_LOCAL_UI_SHOW_BD_PROGRESS_HIDE);
        LocalBroadcastManager.getInstance(DFSshredderEnterprise.appContext).sendBroadcast(intent);
    }

    /**
     * Fills the result from a server's answer.
     */
    public final void setResult(JSONObject resultSet)
    {
        // Missing keys fall back to defaults: data null, activation and msg "", and status false.
        // The result is still marked completed when status is false, so callbacks must check
        // status.
        result.data = resultSet.optJSONObject("data");
        result.activation = resultSet.optString("activation");
        result.message = resultSet.optString("msg");
        result.status = resultSet.optBoolean("status");
        if(resultSet.has("responseTime"))
            new PrefUtils().setLastActivationCheckTime(resultSet.optLong("responseTime"));
        result.callback_type = ResultObject.CALLBACK_COMPLETED;
    }

    /**
     * Works in two modes chosen by the URL prefix. Called with CHECK_URL, it sends a plain GET,
     * reads the body as a server base and, when the base differs from the current domain, calls
     * itself with it. Called with a base, it replays the current request there with the same path,
     * query, params and header. It adopts that base only when the reply is JSON containing "data".
     * The recursion stops there because a base never has the lookup prefix. Failures are only
     * logged, so the error from GET stands.
     */
    public void checkForAlternateDomain(final String url)
    {
        try
        {
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(basicHttpParams, 10000);
            HttpClient client = new DefaultHttpClient(basicHttpParams);
            HttpRequestBase httpRequestBase = null;
            String uri = url;

            // A candidate server address gets the original request replayed against it
            if(!uri.startsWith("https://address-lookup."))
            {
                // For example, a base ending in "appService/" with path "login" gives
                // ".../appService/login".
                uri= new StringBuffer(uri).append(path).toString();
                if (REQUEST_TYPE.GET == requestType)
                {
                    if (queryString != null) {
                        uri = new StringBuffer(uri).append(queryString).toString();
                    }
                    httpRequestBase = new HttpGet(uri);
                }
                else if (REQUEST_TYPE.POST == requestType)
                {
                    httpRequestBase = new HttpPost(uri);
                    if (requestParams != null && requestParams.size() > 0)
                    {
                        Set<String> keys = requestParams.keySet();
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        for (String key : keys) {
                            nameValuePairs.add(new BasicNameValuePair(key, requestParams.get(key)));
                        }
                        ((HttpPost) httpRequestBase).setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    }
                }
                else if (REQUEST_TYPE.DELETE == requestType)
                {
                    httpRequestBase = new HttpDelete(uri);
                }
                else if (REQUEST_TYPE.PUT == requestType)
                {
                    httpRequestBase = new HttpPut(uri);
                    if (requestParams != null && requestParams.size() > 0)
                    {
                        Set<String> keys = requestParams.keySet();
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        for (String key : keys) {
                            nameValuePairs.add(new BasicNameValuePair(key, requestParams.get(key)));
                        }
                        ((HttpPut) httpRequestBase).setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    }
                }
                httpRequestBase.setHeader("Content-Type", contentType);
            }
            InputStream inputStream = null;
            // A null request means lookup mode, which sends a plain GET of the URL.
            HttpResponse httpResponse = client.execute(httpRequestBase==null?new HttpGet(url):httpRequestBase);
            inputStream = httpResponse.getEntity() == null ? null : httpResponse.getEntity().getContent();
            if (inputStream != null)
            {
                String source = convertInputStreamToString(inputStream);
                client.getConnectionManager().shutdown();

                if (url.startsWith("https://address-lookup."))
                {
                    StringBuffer buffer=new StringBuffer(source);
                    // The current domain is skipped, case-insensitively, because the request just
                    // failed against it.
                    if (source.startsWith("https:") && !source.toLowerCase().equalsIgnoreCase(LoadTask.domain)) {
                        checkForAlternateDomain(buffer.toString());
                    }
                }
                else
                {
                    try
                    {
                        JSONObject resultSet = new JSONObject(source);
                        // The candidate has already answered the request itself; its answer is the result,
                        // as sending the request again would repeat a POST, PUT or DELETE.
                        if(resultSet.has("data") && url!=null && url.startsWith("https")) {
                            // Changing the static domain redirects every later task, not only this
                            // one.
                            LoadTask.domain = url;
                            setResult(resultSet);
                        }
                    }catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelled() {
        isDoingJob=false;
        super.onCancelled();
        result.status=false;
        if(cancelMessage!=null) result.message=cancelMessage;
        result.data=null;
        result.activation=null;
        result.callback_type=ResultObject.CALLBACK_ERROR;

        if(callback!=null)
            callback.onStopped(result);
        hideProgress();
    }

    @Override
    public void onPreExecute() {
        // Callbacks see "started" before any network work, and progress is shown before the
        // connectivity check.
        result.callback_type=ResultObject.CALLBACK_STARTTED;
        if(callback!=null)
            callback.onStart(result);
        showProgress();
        super.onPreExecute();
        if(!new ConnectivityUtils().isOnline())
        {
            result.message="Unknown Error! check connectivity.";
            // cancel(true) makes the task end in onCancelled rather than onPostExecute, and the
            // offline message set above reaches onStopped.
            cancel(true);
        }
        // Set even when cancel was just requested; onCancelled clears it again.
        isDoingJob=true;
    }

    @Override
    public ResultObject doInBackground(Void... params) {
        // Reads the static domain at run time, so a switch made by an earlier task's fallback
        // applies here.
        StringBuffer url=new StringBuffer(LoadTask.domain);
        url.append(path);
        GET(url.toString());
        return result;
    }

    @Override
    public void onPostExecute(ResultObject resultObject) {

        isDoingJob=false;
        // The field result is the same object that doInBackground returned.
        if(callback!=null && result!=null) {
            callback.onComplete(result);
        }
        hideProgress();
        super.onPostExecute(resultObject);
    }

    /**
     * resultTag and what are copied into the result so callbacks can tell requests apart. path is
     * trimmed, so it must not be null. requestParams is kept by reference, so later changes to
     * that map reach the request.
     */
    public LoadTask(String resultTag, int what, String path, Map<String, String> requestParams, REQUEST_TYPE requestType, String contentType, boolean silent, Callback callback)
    {
        this.path = path.trim();
        this.requestParams=requestParams;
        this.requestType=requestType;
        this.contentType=contentType;
        this.requestName=resultTag;
        this.silentToUi=silent;
        this.result=new ResultObject();
        this.result.what=what;
        this.result.isSilentToUi=silent;
        this.result.request=this.requestName;
        this.callback=callback;
    }
}
