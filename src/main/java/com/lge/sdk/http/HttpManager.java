/*
 * Runs one form-encoded HTTP POST on its own thread and reports the outcome to a Handler as an
 * integer message code. The constructors only store the URL, context, timeout, form pairs, handler
 * and, optionally, country and language codes. run() configures a DefaultHttpClient and builds the
 * request through one of the two getHttpPost overloads, choosing by whether both codes are
 * non-empty. It then executes the request, keeps the body stream and sends the code. A 200
 * response exposes its body through the public isDownloadStream field, which is assigned before
 * the message is sent, so callers start() the thread and read the stream only after the message
 * arrives.
 */
package com.lge.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lge.sdk.common.DeviceInfo;
import com.lge.sdk.common.IABLog;
import com.lge.sdk.common.SecurityUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class HttpManager extends Thread {

    private final String TAG = "HttpManager";
    private URL httpURL = null;
    private Context mContext = null;

    /**
     * Assigned only when a 200 response carries an entity; on every other path it stays null,
     * including a 200 response with no entity, which still reports code 0.
     */
    public InputStream isDownloadStream = null;
    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private int iTimeOut = 30000;


    Handler mHandler = null;
    
    List<NameValuePair> mNameValuePairs;
    
    /**
     * Both stay empty unless the second constructor sets them; run() sends them as the locale
     * headers only when both are non-empty. A null value makes the equals check in run() throw
     * inside the outer try, so the handler receives 9003.
     */
    String COUNTRY_CODE = "";
    String LANGUAGE_CODE= "";
    
    /**
     * TimeOut is in seconds: 15 becomes 15000 ms, while 0 or any negative value falls back to
     * 30000 ms.
     */
    public HttpManager(URL Url,Context context,int TimeOut,List<NameValuePair> nameValuePairs, Handler handler){
        try {
            httpURL = Url;
            mContext = context;
            mNameValuePairs = nameValuePairs;
            mHandler = handler;
            if ( TimeOut <= 0 )
                iTimeOut = 30000;
            else
                iTimeOut = TimeOut * 1000;
            
        } catch ( Exception e ){
            Log.e(TAG,"Construct Error: " + e.toString());
        }
    }
    
    /**
     * Same as the first constructor, plus the codes that replace the device-derived language and
     * country headers in the request.
     */
    public HttpManager(URL Url,Context context,int TimeOut,
            List<NameValuePair> nameValuePairs, Handler handler, String countryCode, 
            String languageCode) 
    {
        try {
            httpURL = Url;
            mContext = context;
            mNameValuePairs = nameValuePairs;
            mHandler = handler;
            if ( TimeOut <= 0 )
                iTimeOut = 30000;
            else
                iTimeOut = TimeOut * 1000;
            
            COUNTRY_CODE = countryCode;
            LANGUAGE_CODE = languageCode;
        } catch ( Exception e ){
            Log.e(TAG,"Construct Error: " + e.toString());
        }
    }
    
    @Override
    public void run(){
        IABLog.v(TAG, "httpManager RUN() Download Steam Start ");
        int ErrorCode = 0;
        StringBuilder buf = new StringBuilder();
        try {
            IABLog.v(TAG, "HttpURLConnection  open");
            
            HttpClient httpClient = new DefaultHttpClient();
            // Turns off the Expect: 100-continue handshake, so the form body is sent together with
            // the headers instead of after a server go-ahead.
            httpClient.getParams().setParameter( CoreProtocolPNames.USE_EXPECT_CONTINUE, false );
            

            // Sent as a header of every request.
            httpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, Arrays.asList(new BasicHeader("Cache-Control", "no-cache")));

            // Timeout : Connection Timeout
            // Timeout : Read Timeout
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, iTimeOut);
            // Both limits take the same value, so a TimeOut of 10 allows up to 10000 ms to connect
            // and up to 10000 ms of silence on each read.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, iTimeOut);
            
            IABLog.v(TAG, " httpManager gethttpPost() Start ");
            
            IABLog.v(TAG,"HttpManager Run COUNTRY_CODE="+COUNTRY_CODE+"---LANGUAGE_CODE="+LANGUAGE_CODE);

            HttpPost httpPost = null;
            // Both codes must be non-empty before they are used; if only one is given, the device
            // values are used for both headers.
            if ( COUNTRY_CODE.equals("") || LANGUAGE_CODE.equals("")) {
                httpPost = getHttpPost();
            } else {
                httpPost = getHttpPost(COUNTRY_CODE, LANGUAGE_CODE);
            }
            
            // getHttpPost returns null when building the request throws. The null is only logged
            // here, so the next step fails inside the inner try and the handler receives 9002.
            if ( httpPost == null )
                IABLog.v(TAG, "Httpmanager Thread running ... HttpPost is NULL");
            
            IABLog.v(TAG, "Httpmanager Thread running  httpPost  addr= " + httpURL.toString());
            try {
                IABLog.v(TAG, "Httpmanager Thread running  httpClient.execute Start ");
                // The same pairs are form-encoded as UTF-8 for the body and also hashed into the
                // Etag header by getHttpPost. With null pairs the POST is sent without a body.
                if ( mNameValuePairs != null )
                    httpPost.setEntity(new UrlEncodedFormEntity(mNameValuePairs, "UTF-8"));
                HttpResponse httpResp = httpClient.execute(httpPost);
                
                IABLog.v(TAG, "HttpURLConnection  httpClient.execute end ");
                
                // For example, a 404 becomes an exception whose message is "404". The inner catch
                // logs it and reports 9002.
                if ( httpResp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) { 
                    
                    IABLog.v(TAG,"HttpURLConnection  response.getStatusLine().getStatusCode() ERRO=" + httpResp.getStatusLine().getStatusCode() );
                    
                    // The connection is let go; the status code becomes the exception message so the
                    // inner catch logs it. The handler only ever sees 9002 for it.
                    httpClient.getConnectionManager().shutdown();
                    throw new Exception(Integer.toString(httpResp.getStatusLine().getStatusCode()));
                }
                
                HttpEntity entities = httpResp.getEntity();
                Header headers[] = httpResp.getAllHeaders();
                
                IABLog.v(TAG,"HttpURLConnection  httpClient.execute headers = " + headers.length );
                if ( entities != null ) {
                    IABLog.v(TAG,"HttpURLConnection  entity is not null");
                    isDownloadStream = entities.getContent();
                    IABLog.v(TAG,"HttpURLConnection  entity getContentLength "+entities.getContentLength());
                    // A length of -1, meaning unknown, does not match here, so a body of unknown
                    // size still reports success (0). Only an explicit zero length gives 9001, and
                    // isDownloadStream is still assigned in that case.
                    if ( entities.getContentLength() == 0 ) {
                        // data not exist
                        ErrorCode = 9001;
                    }
                }
                
            } catch(Exception e) {
                // This catch also covers the non-200 exception thrown above and a null request. It
                // overwrites any earlier code.
                ErrorCode = 9002; // error when connecting
                IABLog.v(TAG,"HttpURLConnection  httpClient.execute Error =" + e.toString());
            }
            
        } catch ( Exception e ){
            // Reached only for failures outside the inner try, such as client setup or a null
            // country or language code.
            ErrorCode = 9003;
            IABLog.v(TAG," Http Manager Thread Error =" + e.toString());
        } 
        IABLog.v(TAG, "Http Manager Thread END ");
        
        // The code arrives as the Message's what field. The handler must not be null, because this
        // call is outside both tries.
        mHandler.sendEmptyMessage(ErrorCode);
    }

    
    /**
     * Builds the POST with the locale, model, platform, connection and device-id headers all taken
     * from DeviceInfo for the URL's host. Any exception, for example from DeviceInfo, is logged
     * and turns the result into null.
     */
    private HttpPost getHttpPost(){
        IABLog.v(TAG, "HttpManager getHttpPost Start............");
        try {
            IABLog.v(TAG, "HttpManager getHttpPost url=" + httpURL.toString() );
            String Etag = "";
            
            HttpPost httpPost = null;
            
            httpPost = new HttpPost( httpURL.toString() );
            IABLog.v(TAG, "Create httpPost ..");
            
            DeviceInfo deviceInfo = new DeviceInfo(mContext, httpURL.getHost());
            IABLog.v(TAG, "deviceInfo() Custruct..deviceInfo="+deviceInfo.LGDeviceID);
            
            // With no pairs, or a null list, the Etag header is sent as an empty string.
            if ( mNameValuePairs != null && mNameValuePairs.size() > 0 ){
                IABLog.v(TAG,"mNameValuePairs size="+mNameValuePairs.size());
                
                String[] params = new String[mNameValuePairs.size()];
                
                for ( int i=0;i<mNameValuePairs.size();i++ ){
                    // Only the values, in list order, are passed to makeEtag. The names appear
                    // only in the log.
                    params[i] = mNameValuePairs.get(i).getValue();
                    
                    IABLog.v(TAG, "HttpManager getHttpPost  NameValuePair  Name="+mNameValuePairs.get(i).getName()+"---value="+mNameValuePairs.get(i).getValue());
                }
                
                SecurityUtil securityUtil = new SecurityUtil();
                Etag  = securityUtil.makeEtag(params);
                
            }
            IABLog.v(TAG, "HttpManager getHttpPost  Make Etag from Params="+Etag);
            
            httpPost.setHeader("Host", httpURL.getHost() );
            httpPost.setHeader("X-LG-Accept", "text/xml");
            httpPost.setHeader("X-LG-Language", deviceInfo.LGLanguage);
            httpPost.setHeader("X-LG-Country", deviceInfo.LGCountry);
            httpPost.setHeader("X-LG-Agent", "LGSDKDEV;1.0");
            httpPost.setHeader("X-LG-Model", deviceInfo.LGModel);
            httpPost.setHeader("X-LG-Platform", deviceInfo.LGPlatform);
            httpPost.setHeader("X-LG-Connection", deviceInfo.LGConnection);
            httpPost.setHeader("X-LG-Etag", Etag);
            httpPost.setHeader("X-LG-Device-ID",deviceInfo.LGDeviceID);
            httpPost.setHeader("X-LG-IABSDK-KEY","YOUR_IABSDK_KEY");
            httpPost.setHeader("Accept-Encoding", "");
            
            IABLog.v(TAG, "Host="+httpURL.getHost());
            IABLog.v(TAG, "X-LG-Accept=text/xml");
            IABLog.v(TAG, "X-LG-Language="+deviceInfo.LGLanguage);
            IABLog.v(TAG, "X-LG-Country="+deviceInfo.LGCountry);
            IABLog.v(TAG, "X-LG-Agent=LGSDKDEV;1.0");
            IABLog.v(TAG, "X-LG-Model="+ deviceInfo.LGModel);
            IABLog.v(TAG, "X-LG-Platform="+deviceInfo.LGPlatform);
            IABLog.v(TAG, "X-LG-Connection="+deviceInfo.LGConnection);
            
            return httpPost;
        } catch ( Exception e ) {
            IABLog.v(TAG, "gethttpPost() Error:"+e.toString());
        }
        return null;
    }

    /**
     * Matches the overload above except that the language and country headers come from the
     * arguments. DeviceInfo is still built for the model, platform, connection and device-id
     * headers, so a change to the header set must be made in both overloads.
     */
    private HttpPost getHttpPost( String countryCode, String languageCode ){
        IABLog.v(TAG, "HttpManager getHttpPost Start............");
        try {
            IABLog.v(TAG, "HttpManager getHttpPost url=" + httpURL.toString() );
            String Etag = "";
            
            HttpPost httpPost = null;
            
            httpPost = new HttpPost( httpURL.toString() );
            IABLog.v(TAG, "Create httpPost ..");
            
            DeviceInfo deviceInfo = new DeviceInfo(mContext, httpURL.getHost());
            IABLog.v(TAG, "deviceInfo() Custruct..deviceInfo=" + deviceInfo.LGDeviceID);
            
            if ( mNameValuePairs != null && mNameValuePairs.size() > 0 ) {
                IABLog.v(TAG,"mNameValuePairs size="+mNameValuePairs.size());
                String[] params = new String[mNameValuePairs.size()];
                for ( int i=0;i<mNameValuePairs.size();i++ ) {
                    params[i] = mNameValuePairs.get(i).getValue();
                    IABLog.v(TAG, "HttpManager getHttpPost  NameValuePair  Name="+mNameValuePairs.get(i).getName()+"---value="+mNameValuePairs.get(i).getValue());
                }
                
                SecurityUtil securityUtil = new SecurityUtil();
                Etag = securityUtil.makeEtag(params);
                
            }
            IABLog.v(TAG, "HttpManager getHttpPost  Make Etag from Params="+Etag);
            
            httpPost.setHeader("Host", httpURL.getHost());
            httpPost.setHeader("X-LG-Accept","text/xml");
            httpPost.setHeader("X-LG-Language",languageCode);
            httpPost.setHeader("X-LG-Country",countryCode);
            httpPost.setHeader("X-LG-Agent","LGSDKDEV;1.0");
            httpPost.setHeader("X-LG-Model",deviceInfo.LGModel);
            httpPost.setHeader("X-LG-Platform",deviceInfo.LGPlatform);
            httpPost.setHeader("X-LG-Connection",deviceInfo.LGConnection);
            httpPost.setHeader("X-LG-Etag",Etag);
            httpPost.setHeader("X-LG-Device-ID",deviceInfo.LGDeviceID);
            httpPost.setHeader("X-LG-IABSDK-KEY","YOUR_IABSDK_KEY");
            httpPost.setHeader("Accept-Encoding", "");
            
            IABLog.v(TAG, "Host=" + httpURL.getHost());
            IABLog.v(TAG, "X-LG-Accept=text/xml");
            IABLog.v(TAG, "X-LG-Language="+languageCode);
            IABLog.v(TAG, "X-LG-Country="+countryCode);
            IABLog.v(TAG, "X-LG-Agent=LGSDKDEV;1.0");
            IABLog.v(TAG, "X-LG-Model="+deviceInfo.LGModel);
            IABLog.v(TAG, "X-LG-Platform="+deviceInfo.LGPlatform);
            IABLog.v(TAG, "X-LG-Connection="+deviceInfo.LGConnection);
            
            return httpPost;
        } catch ( Exception e ) {
            IABLog.v(TAG, "gethttpPost() Error:"+e.toString());
        }
        return null;
    }
}
