/*
 * Fetches meta information over HTTP and reports the outcome to a caller's Handler. The
 * constructor builds the request URL and starts an HttpManager, which calls back into httpHandler.
 * On success, httpHandler reads the downloaded stream into sbIStream and parses it as XML into
 * xmlMeta. It then posts what 0, what 303001 with a code/msg map, or what 9003 to the caller's
 * handler. A failure code from the download is passed on as it is.
 */
package com.lge.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lge.sdk.common.CommonUtil;
import com.lge.sdk.common.IABLog;
import com.lge.sdk.common.MultiMessage;
import com.lge.sdk.http.HttpManager;
import com.lge.sdk.xml.XmlMetaInfo;
import com.lge.sdk.xml.XmlParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class IABLibMetaInfo {

	private final String TAG = "IABLibMetaInfo";
    HttpManager httpManager;
    Context mContext;
    URL mHttpURL;
    /**
     * Holds the downloaded body, and both XML parses read from it; the shown code never clears it,
     * so a second delivery would append to the first.
     */
    StringBuilder sbIStream = null;

    // XML object
    public XmlMetaInfo xmlMeta = null;

    // Handler
    Handler mHandler = null;

    public IABLibMetaInfo (
            Context context,
            String host_port,
            int iTimeOut,
            List<NameValuePair> nameValuePairs,
            boolean USE_SSL,
            String countryCode,
            String languageCode,
            Handler handler
    ) throws Exception {

        IABLog.v(TAG, "IABLibMetaInfo Initialize ...");

        sbIStream = new StringBuilder();
        // if host+port type => divide
        String[] HostInfo = host_port.split(":");
        if (HostInfo.length > 1){
            host_port = HostInfo[0];
        }

        mContext = context;
        mHandler = handler;

        // countryCode and languageCode must be non-null, since they are trimmed and upper-cased
        // before HttpManager gets them.
        String countryCodeUpper = countryCode.trim().toUpperCase();
        String languageCodeUpper = languageCode.trim().toUpperCase();

        IABLog.v(TAG, "IABLibMetaInfo Initialize ..host_port=" + host_port);
        IABLog.v(TAG, "IABLibMetaInfo Initialize ..countryCode=" + countryCodeUpper);
        IABLog.v(TAG, "IABLibMetaInfo Initialize ..languageCode=" + languageCodeUpper);


        String strUrl = (USE_SSL ? "https://" : "http://") + host_port + IABLibApiUrl.META_INFO_URL;
        mHttpURL = new URL(strUrl);

        // httpHandler is a field initializer, so it is already set when it is passed here, and
        // every result goes through its parsing before reaching the caller. start is called at
        // once, so the request begins during construction.
        httpManager = new HttpManager(mHttpURL, mContext, iTimeOut, nameValuePairs, httpHandler, countryCodeUpper, languageCodeUpper);
        httpManager.start();

        IABLog.v(TAG, "IABLibMetaInfo IABLibMetaInfo - httpManager Create  strUrl=" + strUrl);

    }

	Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A what of 0 from HttpManager means the download finished; any other value is
            // forwarded unchanged by the else branch.
            if (msg.what == 0) {// 성공
            	
		        // XML Parsing
        	    IABLog.v(TAG, " HTTP Download Handler ...........................");

        	    try {

                    // Load Internet Input Stream
                    if(httpManager.isDownloadStream == null){
                        IABLog.v(TAG, "httpManager Create Error ");
                        throw new Exception( " HttpManager InputStreamFromAPI Error: NULL Stream ");
                    }
                    else{
                        BufferedReader br = new BufferedReader(new InputStreamReader( httpManager.isDownloadStream, "UTF8"));
                        String line = "";
                        while((line = br.readLine()) != null){
                            sbIStream.append(line);
                            IABLog.v(TAG, TAG + " IABLibMetaInfo IStream line=" + line);
                        }
                        br.close();
                    }

                    IABLog.v(TAG, "onCreate IABLibMetaInfo is OK");

                    IABLog.v(TAG, "IABLibMetaInfo getMetaInfo() Start");


                    XmlParser xmlParser = new XmlParser();
                    // The body is parsed twice, from separate byte streams built on the same text,
                    // because each parse consumes its stream.
                    InputStream iStream = new ByteArrayInputStream( sbIStream.toString().getBytes() );
                    xmlMeta = xmlParser.getMetaInfo(iStream);

                    // A CODE of "900" ends here with an empty what 0 message, and the parsed
                    // result stays in the public xmlMeta field.
                    if(xmlMeta.CODE.equals("900")) {

                        mHandler.sendEmptyMessage(0);

                        IABLog.v(TAG, " HTTP Download Handler ...........................END");
                        return;
                    }

                    InputStream iStreamCheck = new ByteArrayInputStream( sbIStream.toString().getBytes() );
                    HashMap<String, Object> hmap = xmlParser.getXmlRevcieveCheck(iStreamCheck);

                    // If code or msg is missing, a substitute map is sent under the same what
                    // 303001. It holds code "2500" and a MultiMessage text for the context's
                    // country and language, so the caller always receives both keys.
                    if(hmap.get("code") == null || hmap.get("msg") == null){
                        String error_msg = MultiMessage.getServiceNotAvailable(CommonUtil.getLGCountry(mContext), CommonUtil.getLGLanguage(mContext));

                        HashMap<String, Object> hmap2 = new HashMap<String, Object>();
                        hmap2.put("code", "2500");
                        hmap2.put("msg", error_msg);

                        mHandler.sendMessage( mHandler.obtainMessage(303001, hmap2));
                    }
                    else{
                        // XML Parsing Check
                        IABLog.v(TAG,  "getXmlRevcieveCheck==============code=" + hmap.get("code"));
                        IABLog.v(TAG,  "getXmlRevcieveCheck==============msg=" + hmap.get("msg"));

                        mHandler.sendMessage( mHandler.obtainMessage(303001, hmap));
                    }
        	    }
        	    catch(Exception e) {
        	    	// An unreadable or unparsable download reports 9003, so the caller still finishes.
        	    	try {
        	    		httpManager.isDownloadStream.close();
        	    	} catch (Exception closeFailed) {
        	    	}
        	    	mHandler.sendEmptyMessage(9003);
        	    }

            } else {  // 에러
                mHandler.sendEmptyMessage(msg.what);
                IABLog.v(TAG, " HTTP Download Handler ...........................ERROR END");
            }
        }
    };
}
