/*
 * Runs an in-app purchase screen in which a WebView loads a server-built purchase page and two
 * dialog WebViews handle sign-in and purchase-password confirmation; results go back to the caller
 * through setResult and finish. onCreate decrypts default endpoints into META_INFO. If the stored
 * user is already known, it loads the purchase page at once; an unknown user instead gets the
 * login dialog from onResume. A successful login saves the user to shared preferences, fetches
 * server meta info through handlerMeta, copies it into META_INFO and IABLibSetting.HOST_PORT, then
 * loads the purchase page. Page JavaScript calls back through BridgeAction, whose methods hop to
 * the main thread via handlers before they open dialogs, run scripts or finish the activity.
 */
package com.lge.sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.lge.lgworld.iab.ILGIabCertifyService;
import com.lge.sdk.api.IABLibMetaInfo;
import com.lge.sdk.common.AES;
import com.lge.sdk.common.CommonCode;
import com.lge.sdk.common.CommonCode.FinishPart;
import com.lge.sdk.common.CommonCode.PhoneClientStatus;
import com.lge.sdk.common.CommonUtil;
import com.lge.sdk.common.DeviceInfo;
import com.lge.sdk.common.IABLog;
import com.lge.sdk.common.MultiMessage;
import com.lge.sdk.core.IABUser.EnumUserType;
import com.lge.sdk.web.IABWebChromeClient;
import com.lge.sdk.web.IABWebView;
import com.lge.sdk.web.IABWebViewClient;
import com.lge.sdk.xml.XmlLogin;
import com.lge.sdk.xml.XmlMetaInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Expects an IABLibSetting under EXTRA_IAB_SETTING in the launching intent. Every exit goes
 * through setFinish, which reports result code 501001 and puts the outcome in the result extras.
 */
public class IABLibActivity extends Activity {

	/** 로그인, 비밀번호 확인 Dialog ID */
	final static int iLoginDialog 	= 0x15f91;	
	/**
	 * Both IDs go to showDialog. onCreateDialog builds each dialog once, onPrepareDialog reloads
	 * its page every time it is shown, and any other ID yields no dialog.
	 */
	final static int iConfirmDialog = 0x15f92;
	
	ILGIabCertifyService mILGIabCertifyService;
	
	final String TAG = "IABLibActivity";
	
	/**
	 * First filled by setDecryptMetaInfo with defaults, then overwritten field by field by
	 * getMetaInfo after a successful meta read; its DOMAIN, COUNTRY, LANGUAGE and URL paths feed
	 * every page URL built here.
	 */
	XmlMetaInfo META_INFO = new XmlMetaInfo();

	public static final String EXTRA_IAB_SETTING = "com.lge.sdk.core.IABLibActivity.EXTRA_IAB_SETTING";	//인증부 정보 KEY
	
	LinearLayout linear = null;
	/**
	 * Apart from being passed to setDecryptMetaInfo, it is only checked with getVerifySettingInfo;
	 * the endpoint values themselves are read from IABLibSetting's static fields.
	 */
	IABLibSetting ENC_SETTING =  null; // 암호화 된 환경설정 값	
	/**
	 * Created on the main thread in setHandler, so messages sent from JavaScript bridge threads or
	 * from the web view client open dialogs and finish on the UI thread.
	 */
	Handler handlerCommon = null;	//Common Dialog Call 시 사용
	/**
	 * Handed to IABLibMetaInfo as the reply channel; a message with what 0 means success and
	 * anything else means failure.
	 */
	Handler handlerMeta   = null; //Meta Info 통신
	
	IABWebView iabWebView 		= null; // 구매처리 및 인증 URL
	/**
	 * The login and confirm views are never added to the layout; onCreateDialog hands them to the
	 * two dialogs and onPrepareDialog reloads them on each show.
	 */
	WebView webLogin 			= null; // 로그인 URL
	WebView webConfirm 			= null; // 구매암호 확인 URL
	
	IABWebViewClient iabWebClient = null;
	
	/**
	 * Read from preferences by CommonUtil.getIABUser. Its USER_TYPE chooses between loading the
	 * purchase page and opening the login dialog, and it is re-read after a successful login.
	 */
	IABUser iabUser 			= null; // 폰의 사용자 정보
	Editor editor = null; // 인증부 정보 저장 시 사용
	IABLibMetaInfo apiMeta   = null;
	XmlMetaInfo xmlMeta = null;
	
	boolean bReadPhoneUserID = false;
	/**
	 * True only after getMetaInfo accepts a response with code 900; onKeyUp ends the activity on
	 * back only when it is set.
	 */
	boolean bReadMetaInfo  	 = false;
	boolean bOnResume 		 = false;
	/**
	 * Set by doEndOtherSignIn and cleared in onResume; while set, cancelling the login dialog
	 * keeps the purchase page instead of finishing.
	 */
	boolean bChangeLoginID 	 = false;	//로그인 사용자 변경 여부
	
	/**
	 * Replaced with a new ProgressDialog each time a dialog is prepared. handlerMeta dismisses it
	 * without a null check, which relies on the meta request only ever starting after the login
	 * dialog was prepared.
	 */
	ProgressDialog mProgressDlg     = null;					//Dialog loading bar
	/**
	 * Message 100 shows mProgressDlg and 200 dismisses it; both check isShowing first, so repeated
	 * sends do nothing extra.
	 */
	Handler 	   handlerProgressDlg = null;
	
	//해당국가에서 제공하지 않는 서비스 공백메시지
	String SERVICE_NOT_AVAILABLE 	= "";
	

	/** 로그인 Dialog Call */
	IABLibLogin 	loginDlg 	= null;								
	
	/** 구매암호확인 Dialog Call */
	IABLibConfirm confirmDlg = null;		
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IABLog.v(TAG, " onCreate.........................................................................................................................");
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Localized from the device country and language; used as the end message for most server
		// and web errors below.
		SERVICE_NOT_AVAILABLE = MultiMessage.getServiceNotAvailable(CommonUtil.getLGCountry(this),CommonUtil.getLGLanguage(this));
		
		
		// Must run before the IABWebViewClient below is built, because that client receives
		// handlerCommon and would otherwise get null.
		setHandler();
		
		/** 단말기의 IAB사용자 정보 */
		iabUser = CommonUtil.getIABUser(this);
		IABLog.v(TAG, "iabUser USER_SEQ_NO=" + iabUser.USER_SEQ_NO);
		IABLog.v(TAG, "iabUser COUNTRY_CODE=" + iabUser.COUNTRY_CODE);
		IABLog.v(TAG, "iabUser LANGUAGE_CODE=" + iabUser.LANGUAGE_CODE);
		IABLog.v(TAG, "iabUser NETWORK=" + iabUser.NETWORK);
		IABLog.v(TAG, "iabUser USER_TYPE=" + iabUser.USER_TYPE);
				
		iabWebClient = new IABWebViewClient(this, handlerCommon); 
				
		CommonUtil common = new CommonUtil();
		// The loading dialog sits in a static field of IABWebViewClient so the web client and this
		// activity share it; showPurchasePage and loadURL_ConfirmPW change its message.
		IABWebViewClient.mProgressDlg  = common.getProgressDialog(this, "", "Loading ...");
		// Cancelling the loading dialog stops the purchase page and ends with code 2999; with
		// setFinish's own pause, the caller waits about 100 ms in total.
		IABWebViewClient.mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				iabWebView.stopLoading();
				try{					
					Thread.sleep(50);
					setFinish(FinishPart.IAB_WEBVIEW_PROGRESS, "2999", "cancelled");
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		});
		
		//LG SmartWorld이 설치되어 있지않은 경우 체크 
		try{			
			// When the client app is reported as not installed, the activity finishes with code
			// 6007. The catch only logs exceptions from the check, and onCreate carries on in both
			// cases.
			if(CommonUtil.isInstallLGSmartWorld(this) == PhoneClientStatus.NOT_INSTALL){
				IABLog.v(TAG, "LG SmartWorld Not Install");
				setFinish(FinishPart.IAB_ACTIVITY, "6007", MultiMessage.getInstallSmartWorld(CommonUtil.getLGCountry(this),CommonUtil.getLGLanguage(this)));
			}
		} catch(Exception e){
			IABLog.v(TAG, "ILGIabCertifyService bind service Error:"+e.toString());					
		}
		
		IABLog.v(TAG, "ILGIabCertifyService.class.getName()="+ILGIabCertifyService.class.getName());
			
	    //1. 인증부 정보 SETTING	    
	    ENC_SETTING = (IABLibSetting)this.getIntent().getSerializableExtra(EXTRA_IAB_SETTING);
				
		Log.v(TAG, "OnCreate.......................................................................................................................................");
		Log.v(TAG, "ENC_SETTING HOST_PORT="+IABLibSetting.HOST_PORT);	
		Log.v(TAG, ".......................................................................................................................................................");		
		
		// Seeds META_INFO with decrypted defaults so the login dialog can build its URL before any
		// server meta info arrives.
		setDecryptMetaInfo(ENC_SETTING);
		
		// Built after iabWebClient exists, since setIABWebView attaches that client.
		iabWebView 	 = setIABWebView();	//IAB WebView
		webLogin 	 = setWebViewLogin();	//Dialog Login
		webConfirm   = setWebViewConfirm();	//Dialog Confirm
		
		linear   = this.setLinearLayout();
		linear.addView(iabWebView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.setContentView(linear);

		// A failed settings check finishes with the IAB_SETTING_INITIALIZE part; the layout is
		// already in place by then.
		if(!ENC_SETTING.getVerifySettingInfo())	{
			IABLog.v(TAG, "IABLibActivity onCreate setting.getVerifySettingInfo() ");	
			setFinish(FinishPart.IAB_SETTING_INITIALIZE,"OnCreate", "초기 설정값 오류");
		}
                
       // 2. 사용자 정보 에 따라 로그인 및 IAB페이지 보여줌.
       if(iabUser.USER_TYPE == EnumUserType.PHONE_CLIENT || iabUser.USER_TYPE == EnumUserType.LIBRARY){
       	// Known users skip login and load the purchase page directly; users of type NON reach the
       	// login dialog through onResume instead.
       	IABLog.v(TAG, " onCreate..............EnumUserType.PHONE_CLIENT OR LIBRARY getReadMetaInfo( ) Call");
       	showPurchasePage();	// 구매화면을 보여줌.
       } else {
       	IABLog.v(TAG, " onCreate.........................................................................................................................EnumUserType.NONE ");   
       }
			
    }
	
	/**
	 * Builds the main purchase view with JavaScript on and the billingSDK bridge attached. Caching
	 * is off, so every load reaches the server, and password saving is off. iabWebClient is its
	 * client, so that client's progress dialog and handlerCommon messages apply.
	 */
	private IABWebView setIABWebView(){
		IABWebView iwebView = new IABWebView(this);
		
		iwebView.addJavascriptInterface(new BridgeAction(this), "billingSDK");	// Bridge Interface 추가
		
		iwebView.getSettings().setAppCacheEnabled(false);
		iwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);		
		
		iwebView.getSettings().setJavaScriptEnabled(true); // 자바스크립트 사용 여부
		iwebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  //자바스크립트 창 자동 열기 허용
		iwebView.setHorizontalScrollBarEnabled(false); //가로 스크롤바 사용 여부
		iwebView.setVerticalScrollbarOverlay(true);
		iwebView.getSettings().setLoadsImagesAutomatically(true); // 로딩시 이미지 로드 여부
		iwebView.setWebChromeClient(new IABWebChromeClient());
		iwebView.getSettings().setSavePassword(false); //사용자 비밀번호 저장여부
		iwebView.setWebViewClient(iabWebClient);
		iwebView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				IABLog.v(TAG, "WebView setOnClickListener ...................");
			}
		});
		
		return iwebView;
	}
	
	/**
	 * Login dialog view with JavaScript and the billingSDK bridge but default caching;
	 * onPrepareDialog sets its WebViewClient on every show.
	 */
	private WebView setWebViewLogin(){
		
		WebView webView = new WebView(this);
						
		webView.addJavascriptInterface(new BridgeAction(this), "billingSDK");	// Bridge Interface 추가
				
		webView.getSettings().setJavaScriptEnabled(true); // 자바스크립트 사용 여부			
		webView.getSettings().setLoadsImagesAutomatically(true); // 로딩시 이미지 로드 여부
		webView.setWebChromeClient(new IABWebChromeClient());
		
		return webView;
	}
	
	/**
	 * Same setup as the login view; onPrepareDialog installs a client that dismisses the progress
	 * dialog when a page finishes.
	 */
	private WebView setWebViewConfirm(){
		
		WebView webView = new WebView(this);
						
		webView.addJavascriptInterface(new BridgeAction(this), "billingSDK");	// Bridge Interface 추가
				
		webView.getSettings().setJavaScriptEnabled(true); // 자바스크립트 사용 여부		
		webView.getSettings().setLoadsImagesAutomatically(true); // 로딩시 이미지 로드 여부
		webView.setWebChromeClient(new IABWebChromeClient());
		
		return webView;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IABLog.v("IAB" , "IABLibActivity - onActivityResult- resultCode="+resultCode+" -- data="+data.getStringExtra("LOGIN_RESULT_NAME"));
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	protected void onResume(){
		IABLog.v(TAG, " onResume............................................");			
		
		// Each resume of a NON user reopens the login dialog through handlerCommon and clears
		// bChangeLoginID, so a cancel there ends the activity.
		if(iabUser.USER_TYPE == EnumUserType.NON){
			IABLog.v(TAG, " onResume............................................ Call Login Dialog");
			bChangeLoginID = false;
			handlerCommon.sendEmptyMessage(301005); //call Dialog
		} 
		
		bOnResume = true;
		
		super.onResume();
	}

	@Override
	protected void onPause(){
		IABLog.v(TAG, " onPause............................................");			
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{		
		super.onStop();		
		IABLog.v(TAG, "IABLibActivity onStop.");			
	}
	
	/**
	 * Starts the meta request with SDK version 1.0 as its only form parameter. The reply arrives
	 * on handlerMeta, which calls getMetaInfo on success; if the constructor throws, the activity
	 * finishes with code 2999.
	 */
	void getReadMetaInfo(String host_port, int time_out, String countryCode, String languageCode)
	{		
		Log.v(TAG, " getReadMetaInfo().............. ENC_SETTING.HOST_PORT=" + IABLibSetting.HOST_PORT);			
		
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sdkversion", "1.0")); //단말의 SDK 버전			
			
			Log.v(TAG, "getReadMetaInfo -------------------------------- host_port=:"+host_port);
			Log.v(TAG, "getReadMetaInfo -------------------------------- countryCode=:"+countryCode);
			Log.v(TAG, "getReadMetaInfo -------------------------------- languageCode=:"+languageCode);
				
			// apiMeta keeps the request object so getMetaInfo can read its xmlMeta later; USE_SSL
			// is the shared static setting.
			apiMeta = new IABLibMetaInfo(this, host_port, time_out, nameValuePairs, IABLibSetting.USE_SSL, countryCode, languageCode, handlerMeta);				
		}
		catch(Exception e){			
			Log.v(TAG, "handlerNotice -------------------------------- IABLibMetaInfo() ERROR ");		
			setFinish(FinishPart.IAB_META_INFO_READ, "2999", "Meta Info Error");
		}		
	}
	
	/**
	 * Accepts the response only when its CODE is 900. It then copies every trimmed field over
	 * META_INFO, uppercasing COUNTRY and LANGUAGE, and loads the purchase page; a null response or
	 * any other code finishes with 2999.
	 */
	private void getMetaInfo()
	{
		xmlMeta = apiMeta.xmlMeta;	
		
		if (xmlMeta != null)
		{
			Log.v(TAG, "getMetaInfo() is OK");		
			// CODE is compared untrimmed here but trimmed in the final check, so a value such as "
			// 900" with a leading space leaves bReadMetaInfo false and ends the activity.
			if (xmlMeta.CODE.equals("900")) {
				
				META_INFO.CODE  					= xmlMeta.CODE.trim();	
				META_INFO.MSG 						= xmlMeta.MSG.trim();
				META_INFO.TIMEOUT 					= xmlMeta.TIMEOUT.trim();
				META_INFO.URL01_API_PURCHASE_LIST  	= xmlMeta.URL01_API_PURCHASE_LIST.trim();
				META_INFO.URL02_API_PURCHASE_AUTH  	= xmlMeta.URL02_API_PURCHASE_AUTH.trim();
				META_INFO.URL03_API_ITEM_LIST  		= xmlMeta.URL03_API_ITEM_LIST.trim();
				META_INFO.URL04_API_ITEM_DETAIL  	= xmlMeta.URL04_API_ITEM_DETAIL.trim();
				META_INFO.URL05_WV_LOGIN_URL  		= xmlMeta.URL05_WV_LOGIN_URL.trim();
				META_INFO.URL06_WV_CONFIRM_URL  	= xmlMeta.URL06_WV_CONFIRM_URL.trim();
				META_INFO.URL07_PURCHASE_PAGE_URL	= xmlMeta.URL07_PURCHASE_PAGE_URL.trim();
				META_INFO.URL08_PURCHASE_RETURN_URL = xmlMeta.URL08_PURCHASE_RETURN_URL.trim();
				META_INFO.URL09_PHONECLIENT_URL 	= xmlMeta.URL09_PHONECLIENT_URL.trim();
				META_INFO.URL10_CREDIT_CARD_URL 	= xmlMeta.URL10_CREDIT_CARD_URL.trim();
				META_INFO.URL11_CREDIT_RETURN_URL 	= xmlMeta.URL11_CREDIT_RETURN_URL.trim();
				META_INFO.URL12_TEMP_URL1           = xmlMeta.URL12_TEMP_URL1.trim();
				META_INFO.URL13_TEMP_URL2           = xmlMeta.URL13_TEMP_URL2.trim();
				META_INFO.URL14_TEMP_URL3           = xmlMeta.URL14_TEMP_URL3.trim();
				META_INFO.URL15_TEMP_URL4           = xmlMeta.URL15_TEMP_URL4.trim();				
				META_INFO.DOMAIN  	  				= xmlMeta.DOMAIN.trim();
				META_INFO.COUNTRY   				= xmlMeta.COUNTRY.trim().toUpperCase(); /** 기본 국가 정보Default */
				META_INFO.LANGUAGE  				= xmlMeta.LANGUAGE.trim().toUpperCase(); /** 기본 언어 정보Default */					
				
				if("LGSDKDEV".equals("LGSDKDEV")) {
					IABLibSetting.HOST_PORT = "www." + xmlMeta.DOMAIN.trim();	
				} else {
					IABLibSetting.HOST_PORT = xmlMeta.COUNTRY.trim().toUpperCase()+ "." + xmlMeta.DOMAIN.trim();
				}
				
				IABLog.v(TAG, "---------------------------------------------------------------------------------------------------------");
				IABLog.v(TAG, "META HOST_PORT="+IABLibSetting.HOST_PORT);
				IABLog.v(TAG, "---------------------------------------------------------------------------------------------------------");
				IABLog.v(TAG, "MetaInfo - HTTP_HEADER_SDK_NAME=LGSDKDEV --- HOST_PORT="+IABLibSetting.HOST_PORT);	
				IABLog.v(TAG, "MetaInfo - URL01_API_PURCHASE_LIST="+xmlMeta.URL01_API_PURCHASE_LIST);	
				IABLog.v(TAG, "MetaInfo - URL02_API_PURCHASE_AUTH="+xmlMeta.URL02_API_PURCHASE_AUTH);	
				IABLog.v(TAG, "MetaInfo - URL03_API_ITEM_LIST="+xmlMeta.URL03_API_ITEM_LIST);	
				IABLog.v(TAG, "MetaInfo - URL04_API_ITEM_DETAIL="+xmlMeta.URL04_API_ITEM_DETAIL);
				IABLog.v(TAG, "MetaInfo - URL05_WV_LOGIN_URL="+xmlMeta.URL05_WV_LOGIN_URL);	
				IABLog.v(TAG, "MetaInfo - URL06_WV_CONFIRM_URL="+xmlMeta.URL06_WV_CONFIRM_URL);	
				IABLog.v(TAG, "MetaInfo - URL07_PURCHASE_PAGE_URL="+xmlMeta.URL07_PURCHASE_PAGE_URL);	
				IABLog.v(TAG, "MetaInfo - URL08_PURCHASE_RETURN_URL="+xmlMeta.URL08_PURCHASE_RETURN_URL);
				IABLog.v(TAG, "MetaInfo - URL09_PHONECLIENT_URL="+xmlMeta.URL09_PHONECLIENT_URL);	
				IABLog.v(TAG, "MetaInfo - URL10_CREDIT_CARD_URL="+xmlMeta.URL10_CREDIT_CARD_URL);	
				IABLog.v(TAG, "MetaInfo - URL11_CREDIT_RETURN_URL="+xmlMeta.URL11_CREDIT_RETURN_URL);	
				IABLog.v(TAG, "MetaInfo - DOMAIN="+xmlMeta.DOMAIN);   
				IABLog.v(TAG, "MetaInfo - COUNTRY="+xmlMeta.COUNTRY);
				IABLog.v(TAG, "MetaInfo - LANGUAGE="+xmlMeta.LANGUAGE);	
				
				bReadMetaInfo = true;
			
			} else {
				bReadMetaInfo = false;
			}
		} 
		else{
			bReadMetaInfo = false;
			Log.v(TAG, "onCreate IABLibMetaInfo is ERROR ");
		}		
		
		 // bReadMetaInfo is true only after a 900 code, so this check passes exactly when the copy
		 // above ran.
		 if(bReadMetaInfo && xmlMeta.CODE.trim().equals("900")){
			
			showPurchasePage();
		}else{
			Log.v(TAG, "getMetaInfo -------------------------------- ERROR ");
			setFinish(FinishPart.IAB_META_INFO_READ, "2999", "Meta Info Error");
		}
        
	}
	
	
	/**
	 * Decrypts each default URL path plus DOMAIN, COUNTRY and LANGUAGE from IABLibSetting's static
	 * fields into META_INFO; CODE, MSG and TIMEOUT keep whatever they held.
	 */
	private void setDecryptMetaInfo(IABLibSetting pEncSetting)
	{
		//암호화 해제	
		META_INFO.URL01_API_PURCHASE_LIST = AES.DecryptAES(IABLibSetting.URL01_API_PURCHASE_LIST);
		META_INFO.URL02_API_PURCHASE_AUTH = AES.DecryptAES(IABLibSetting.URL02_API_PURCHASE_AUTH);
		META_INFO.URL03_API_ITEM_LIST = AES.DecryptAES(IABLibSetting.URL03_API_ITEM_LIST);
		META_INFO.URL04_API_ITEM_DETAIL = AES.DecryptAES(IABLibSetting.URL04_API_ITEM_DETAIL);
		META_INFO.URL05_WV_LOGIN_URL = AES.DecryptAES(IABLibSetting.URL05_WV_LOGIN_URL);
		META_INFO.URL06_WV_CONFIRM_URL = AES.DecryptAES(IABLibSetting.URL06_WV_CONFIRM_URL);
		META_INFO.URL07_PURCHASE_PAGE_URL = AES.DecryptAES(IABLibSetting.URL07_PURCHASE_PAGE_URL);
		META_INFO.URL08_PURCHASE_RETURN_URL = AES.DecryptAES(IABLibSetting.URL08_PURCHASE_RETURN_URL);
		META_INFO.URL09_PHONECLIENT_URL = AES.DecryptAES(IABLibSetting.URL09_PHONECLIENT_URL);
		META_INFO.URL10_CREDIT_CARD_URL = AES.DecryptAES(IABLibSetting.URL10_CREDIT_CARD_URL);
		META_INFO.URL11_CREDIT_RETURN_URL = AES.DecryptAES(IABLibSetting.URL11_CREDIT_RETURN_URL);
		META_INFO.URL12_TEMP_URL1 = AES.DecryptAES(IABLibSetting.URL12_TEMP_URL1);
		META_INFO.URL13_TEMP_URL2 = AES.DecryptAES(IABLibSetting.URL13_TEMP_URL2);
		META_INFO.URL14_TEMP_URL3 = AES.DecryptAES(IABLibSetting.URL14_TEMP_URL3);
		META_INFO.URL15_TEMP_URL4 = AES.DecryptAES(IABLibSetting.URL15_TEMP_URL4);
		
		META_INFO.DOMAIN = AES.DecryptAES(IABLibSetting.DOMAIN);
		META_INFO.COUNTRY = AES.DecryptAES(IABLibSetting.COUNTRY);
		META_INFO.LANGUAGE = AES.DecryptAES(IABLibSetting.LANGUAGE);
		
		
		IABLog.v(TAG, "META_INFO - CODE="+META_INFO.CODE);	        
        IABLog.v(TAG, "META_INFO - COUNTRY="+META_INFO.COUNTRY);				
		IABLog.v(TAG, "META_INFO - LANGUAGE="+META_INFO.LANGUAGE);	        
		IABLog.v(TAG, "META_INFO - DOMAIN="+META_INFO.DOMAIN);	 
		IABLog.v(TAG, "META_INFO - URL01_API_PURCHASE_LIST="+META_INFO.URL01_API_PURCHASE_LIST);	        
        IABLog.v(TAG, "META_INFO - URL02_API_PURCHASE_AUTH="+META_INFO.URL02_API_PURCHASE_AUTH);
		IABLog.v(TAG, "META_INFO - URL03_API_ITEM_LIST="+META_INFO.URL03_API_ITEM_LIST);	        
        IABLog.v(TAG, "META_INFO - URL04_API_ITEM_DETAIL="+META_INFO.URL04_API_ITEM_DETAIL);
		IABLog.v(TAG, "META_INFO - URL05_WV_LOGIN_URL="+META_INFO.URL05_WV_LOGIN_URL);	        
        IABLog.v(TAG, "META_INFO - URL06_WV_CONFIRM_URL="+META_INFO.URL06_WV_CONFIRM_URL);	        
        IABLog.v(TAG, "META_INFO - URL07_PURCHASE_PAGE_URL="+META_INFO.URL07_PURCHASE_PAGE_URL);
		IABLog.v(TAG, "META_INFO - URL08_PURCHASE_RETURN_URL="+META_INFO.URL08_PURCHASE_RETURN_URL);	        
        IABLog.v(TAG, "META_INFO - URL09_PHONECLIENT_URL="+META_INFO.URL09_PHONECLIENT_URL);
		IABLog.v(TAG, "META_INFO - URL10_CREDIT_CARD_URL="+META_INFO.URL10_CREDIT_CARD_URL);
        IABLog.v(TAG, "META_INFO - URL11_CREDIT_RETURN_URL="+META_INFO.URL11_CREDIT_RETURN_URL);
        IABLog.v(TAG, "META_INFO - DOMAIN="+META_INFO.DOMAIN);
        IABLog.v(TAG, "META_INFO - COUNTRY="+META_INFO.COUNTRY);
        IABLog.v(TAG, "META_INFO - LANGUAGE="+META_INFO.LANGUAGE);
        
	}


	/**
	 * Builds the three handlers on the calling thread, which is the main thread when called from
	 * onCreate; they must exist before any web view, dialog or meta request posts to them.
	 */
	protected void setHandler() {
		
		/** Common을 사용하는 Handler*/
		handlerCommon =  new Handler(){
			@Override
			public void handleMessage(Message msg)	{
				IABLog.v(TAG, " handlerCommon...................................................................................................................");
				
				switch(msg.what)	{
					// 301001 only logs, while 301005 and 301006 open the login and confirm
					// dialogs.
					case 301001:
						IABLog.v(TAG, " setHandler - handlerCommon - Dismiss...");
					break;
					
					case 301005: //call Login Dialog
						IABLog.v(TAG, " setHandler - handlerCommon - iLoginDialog...");
						showDialog(iLoginDialog);
					break;
					
					case 301006: //call Confirm Dialog
						IABLog.v(TAG, " setHandler  - handlerCommon -  iLoginDialog...");
						showDialog(iConfirmDialog);
					break;
					
					// 8001 and 8002 are handled alike: stop loading and finish with the localized
					// message and the code as a string, for example "8001".
					case 8001:	//Service Not Available
						iabWebView.stopLoading();
						setFinish(FinishPart.IAB_WEBVIEW, Integer.toString(msg.what), SERVICE_NOT_AVAILABLE);
					break;
					
					case 8002:	//Service Not Available
						iabWebView.stopLoading();
						setFinish(FinishPart.IAB_WEBVIEW, Integer.toString(msg.what), SERVICE_NOT_AVAILABLE);
					break;
					
				}
			}
		};
		
		
		handlerMeta =  new Handler(){
			@Override
			public void handleMessage(Message msg) 	{
				
				IABLog.v(TAG, "handlerMeta -------------------------------- handleMessage msg.what="+msg.what);
				IABLog.v(TAG, "handlerMeta -------------------------------- getMetaInfo() 조회");
				
				// The progress dialog made by onPrepareDialog is dismissed before the reply is
				// handled, whatever the outcome.
				if(mProgressDlg.isShowing()){
					mProgressDlg.dismiss();
				}	
				
				// what 0 means the request succeeded; otherwise msg.obj may carry a map with
				// "code" and "msg" keys.
				if (msg.what ==0 ) 
				{					
					getMetaInfo();    
				}
				else
				{
					HashMap hMap = (HashMap)msg.obj;		            
					if(hMap != null){
						// The server code is passed on only when both keys are present; a missing
						// map or key finishes with 2500. In every case the server message is
						// replaced by the localized one.
						if(hMap.get("code") != null && hMap.get("msg") != null){
							String code = hMap.get("code").toString();
							setFinish(CommonCode.FinishPart.IAB_META_INFO_READ, code, SERVICE_NOT_AVAILABLE);							
						} else
							setFinish(CommonCode.FinishPart.IAB_META_INFO_READ, "2500", SERVICE_NOT_AVAILABLE);
					} else
						setFinish(CommonCode.FinishPart.IAB_META_INFO_READ, "2500", SERVICE_NOT_AVAILABLE);
				}
				
			}
		};		
		
		
		handlerProgressDlg = new Handler() {
			@Override
	        public void handleMessage(Message msg) {
				IABLog.v(TAG, "handlerProgressDlg=================msg="+msg.getData().toString());
				switch (msg.what) {
					case 100:
						if(mProgressDlg != null && !mProgressDlg.isShowing()){
							mProgressDlg.show();
						}
						break;
						
					case 200:
						if(mProgressDlg != null && mProgressDlg.isShowing()){
							mProgressDlg.dismiss();
						}
						break;
				}
			}
		};
	}
	
	
	/**
	 * 키보드 입력 
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		IABLog.v(TAG, "onKeyUp keyCode="+keyCode+" - event="+event.toString());
		// Back ends the activity with 2999 only after onResume has run and meta info was read; the
		// event still goes to super.onKeyUp in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (bOnResume)
			{
				if (bReadMetaInfo) {							
					setFinish(FinishPart.IAB_WEBVIEW, "2999", "2999");
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Vertical, centered, white container holding only the purchase web view.
	 */
	private LinearLayout setLinearLayout()
	{
		LinearLayout linear = new LinearLayout(this);   	
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);
		linear.setBackgroundColor(Color.WHITE);
		
		return linear;	
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();	    	
	}
  
    /**
     *  구매화면을 호출 
     */
    private void showPurchasePage()
	{
		// Re-reads the user from preferences instead of using the field, so it sees data saved by
		// a login just before. It builds a plain query string, encrypts it with AES.EncryptAES,
		// then appends countryCode and languageCode in plain text after the encrypted value.
		IABLog.v(TAG, "IABLibActivity showPurchasePage start.....");  
		//단말기의 정보를 가져옴. 
		DeviceInfo dcInfo = new DeviceInfo(this, IABLibSetting.HOST_PORT);
		
		IABLog.v(TAG, "IABLibActivity showPurchasePage dcInfo.LGPlatform="+dcInfo.LGPlatform);				
        IABLog.v(TAG, "IABLibActivity showPurchasePage dcInfo.AndroidModel="+dcInfo.AndroidModel);
        IABLog.v(TAG, "IABLibActivity showPurchasePage dcInfo.AndroidVersion="+dcInfo.AndroidVersion);
        IABLog.v(TAG, "IABLibActivity showPurchasePage dcInfo.AndroidRelease="+dcInfo.AndroidRelease);
        IABLog.v(TAG, "IABLibActivity showPurchasePage dcInfo.AndroidReleaseSDK_INT="+dcInfo.AndroidReleaseSDK_INT);
        
    	// Resets the shared progress message, which loadURL_ConfirmPW may have changed to
    	// "Processing ...".
    	IABWebViewClient.mProgressDlg.setMessage("Loading ...");

		long lTime = System.currentTimeMillis();
		Date dayTime = new Date(lTime);		
		// The day and time formats are joined into a 14-digit yyyyMMddHHmmss stamp in the device's
		// default time zone.
		SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss");
        	
		/** 단말기의 IAB 사용자 정보 */
		IABUser iabUser = CommonUtil.getIABUser(this);			
		// Codes are uppercased, so a stored "us" is sent as "US".
		String UserLanguageCode = iabUser.LANGUAGE_CODE.toUpperCase();      
        String UserCountryCode  = iabUser.COUNTRY_CODE.toUpperCase();
        
        String UserHostPort = "";
        if("LGSDKDEV".equals("LGSDKDEV")) {
        	UserHostPort = IABLibSetting.HOST_PORT;
        } else {
        	UserHostPort = UserCountryCode+ "." + META_INFO.DOMAIN;	
        }	   
        
        String sUrl = "https://"+ UserHostPort + META_INFO.URL07_PURCHASE_PAGE_URL;
        String param = "";        
        param += "usr_no="+iabUser.USER_SEQ_NO;
		param += "&proposal_id="+IABLibSetting.PROPOSAL_ID;
		param += "&item_id="+IABLibSetting.ITEM_ID;
		param += "&down_ins_mod=3";
		// The return URL's host is the user's country code in front of a fixed domain, not
		// HOST_PORT.
		param += "&ret_url=https://"+UserCountryCode+".lgworld.com"+META_INFO.URL08_PURCHASE_RETURN_URL;		
		param += "&platform_code="+dcInfo.AndroidVersion;
		// Joins the device model and META_INFO.COUNTRY with a hyphen; model "M1" and country "US"
		// give "M1-US".
		param += "&model_code="+dcInfo.AndroidModel+"-"+META_INFO.COUNTRY;
		param += "&network=";
		param += "&iab_mode=Y"; // support IAB
		param += "&time="+sdfDay.format(dayTime)+sdfTime.format(dayTime);
		param += "&screensize="+dcInfo.SCREEN_WIDTH;
		param += "&release="+dcInfo.AndroidReleaseSDK_INT;		 
		param += "&languageCode="+UserLanguageCode;
		param += "&countryCode="+UserCountryCode;
		
		String encParam = AES.EncryptAES(param);
		// The final URL reads ?param=X&countryCode=US&languageCode=EN, where X is the encrypted
		// text and the two plain pairs repeat values also inside it.
		encParam += "&countryCode="+UserCountryCode+"&languageCode="+UserLanguageCode;         
	    sUrl += "?param="+encParam; 	
        IABLog.v(TAG, "IABLibActivity showPurchasePage() ===============================================");
        IABLog.v(TAG, "IABLibActivity showPurchasePage() param="+param);
        IABLog.v(TAG, "IABLibActivity showPurchasePage() URL="+sUrl);
        IABLog.v(TAG, "IABLibActivity META_INFO.COUNTRY="+META_INFO.COUNTRY);
        IABLog.v(TAG, "IABLibActivity META_INFO.LANGUAGE="+META_INFO.LANGUAGE);
        IABLog.v(TAG, "IABLibActivity showPurchasePage() ===============================================");           
       	
       	//WebView HTTP HEADER 추가 부분. 
		HashMap hMap = CommonUtil.getWebViewHttpHeader(UserCountryCode, UserLanguageCode);
		
	    // A null purchase view ends with code 6102 instead of loading.
	    if(iabWebView == null){
			setFinish(FinishPart.IAB_WEBVIEW, "6102", SERVICE_NOT_AVAILABLE);
		}else{
			iabWebView.loadUrl(sUrl, hMap);
		}	          
        	    
	}

        
	
	/**
	 * The framework calls this once per ID. strURL stays empty because onPrepareDialog loads the
	 * real URL into the shared web view each time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	        
		String strURL = "";
        
		switch(id) {
		
			/** 로그인 Dialog */
			case iLoginDialog:
				loginDlg = new IABLibLogin(this, android.R.style.Theme_Dialog, strURL, webLogin);
		        loginDlg.setOnDismissListener(new OnDismissListener() {
		        	
		        	@Override
		        	public void onDismiss(DialogInterface dialog) {
		        		IABLog.v(TAG, "onCreateDialog/////////////////////////////////////////////////////////   onDismiss");
		        		IABLibLogin loginTmpDlg = (IABLibLogin)dialog;		        		
		        		XmlLogin xmlLogin = loginTmpDlg.XML_LOGIN;
		        		
		        		// The dismissed dialog's XML_LOGIN decides the outcome by STATUS OK, FAIL
		        		// or CANCEL; any other status only closes the dialog.
		        		if(xmlLogin.STATUS.equals("OK")) {
		        			IABLog.v("IAB" , "IABLibActivity - onActivityResult------------------- LOGIN_DATA_SUCCESS ");		    							    						    					
		    					
		    				String userSeqNo  = xmlLogin.USER_SEQ_NO.trim();	
		    				String countryCode = xmlLogin.COUNTRY_CODE.trim();
			    			String languageCode = xmlLogin.LANGUAGE_CODE.trim();
		    				String network = xmlLogin.NETWORK.trim();
		    				String accounttype = xmlLogin.ACCOUNTTYPE.trim();
		    					    									    					
		    				IABLog.v("IAB" , "IABLibActivity - onActivityResult------------------- userSeqNo="+userSeqNo);
		    				IABLog.v("IAB" , "IABLibActivity - onActivityResult------------------- countryCode="+countryCode);
		    				IABLog.v("IAB" , "IABLibActivity - onActivityResult------------------- languageCode="+languageCode);
		    				IABLog.v("IAB" , "IABLibActivity - onActivityResult------------------- network="+network);
		    				IABLog.v("IAB" , "IABLibActivity - onActivityResult------------------- accounttype="+accounttype);
		    					    					    			
		    				//LoadSharedPreferences
		    				editor = CommonUtil.getIPreference(IABLibActivity.this).edit(); // edit() returns an instance of the SharedPreferences.Editor class
			    			// All five login values plus a LIBRARY user type are written in one
			    			// commit. Only a successful commit re-reads iabUser and starts the
			    			// meta request; otherwise the dialog closes and the activity stays
			    			// open.
			    			editor.putString("userSeqNo", userSeqNo);
			    			editor.putString("countryCode", countryCode);
			    			editor.putString("languageCode", languageCode);
			    			editor.putString("network", network);
			    			editor.putString("accounttype", accounttype);
			    			editor.putString("usertype", IABUser.EnumUserType.LIBRARY.toString());	    			
			    			boolean bCommit = editor.commit();
			    			
			    			IABLog.v("IAB" , "IABLibActivity - onActivityResult------------------- LOGIN_DATA SAVE bCommit="+bCommit);
			    					    				    			
			    			if(bCommit){
		    					//Login Success	    						    						    			
			    				iabUser = CommonUtil.getIABUser(IABLibActivity.this);
		    					
		    					IABLog.v("IAB" , "IABLibActivity - onActivityResult------------------- iabUser.USER_SEQ_NO ="+iabUser.USER_SEQ_NO+"---USER_TYPE="+iabUser.USER_TYPE);
		    					/** Meta Info 접근 */
		    					String MetaUrl = "www." + META_INFO.DOMAIN;
		    					getReadMetaInfo(MetaUrl, IABLibSetting.TIME_OUT, countryCode, languageCode);
		    					IABLog.v("IAB" , "IABLibActivity - Login ------------------ Call getReadMetaInfo ");
		    					IABLog.v("IAB" , "IABLibActivity - Login ------------------ Call getReadMetaInfo MetaUrl="+MetaUrl);		    						    									    						
		    				}
		    					
		        		} else if(xmlLogin.STATUS.equals("FAIL")){
		        			IABLog.v("IAB" , "IABLibActivity - onActivityResult--------------------LOGIN_DATA_FAIL");
		        			setFinish(CommonCode.FinishPart.IAB_LOGIN, xmlLogin.CODE, xmlLogin.MSG);
		    			} else if(xmlLogin.STATUS.equals("CANCEL")){
		    				IABLog.v("IAB" , "IABLibActivity - onActivityResult--------------------LOGIN_DATA_CANCEL");
		    				// When the user chose another ID from the purchase page, cancelling
		    				// returns to that page instead of finishing with the login code.
		    				if(!bChangeLoginID){	//다른 사용자 변경 시 로그인화면 비활성화 이후 결재 시 이전화면 복귀
		    					//Cancel
		    					setFinish(CommonCode.FinishPart.IAB_LOGIN, xmlLogin.CODE, xmlLogin.MSG);
		    				}
		    			}
		        		
		        		loginTmpDlg.dismiss();
		        		loginDlg.dismiss();
		        	}
		        });
		
				return loginDlg;
		        
			/** 구매암호 확인 Dialog */
	        case iConfirmDialog:
	        	confirmDlg = IABLibConfirm.getInstance(this, android.R.style.Theme_Dialog, strURL, webConfirm);
	        	confirmDlg.setOnDismissListener(new OnDismissListener() {		        		 		        	
		        	@Override
		        	public void onDismiss(DialogInterface dialog) {
		        		IABLibConfirm confirmTmpDlg = (IABLibConfirm)dialog;		        		
		        		XmlLogin xmlLogin = confirmTmpDlg.XML_LOGIN;
		        		
		        		IABLog.v(TAG, " iConfirmDialog onCreateDialog/////////////////////////////////////////////////////////   onDismiss");
		        		// Only STATUS OK with CODE "0" submits the purchase. FAIL only logs and
		        		// leaves the page as it is, and CANCEL runs f_setChangeFlgs in the page
		        		// script.
		        		if(xmlLogin.STATUS.equals("OK")){
		        			if(xmlLogin.CODE.equals("0"))	// 구매암호 확인 성공
		        				loadURL_ConfirmPW();        		
		        		}
		        		else if(xmlLogin.STATUS.equals("FAIL")){
		        			IABLog.v(TAG, " iConfirmDialog onCreateDialog -  onDismiss Confirm 실패");
		        		}		
		        		else if(xmlLogin.STATUS.equals("CANCEL")){
		        			IABLog.v(TAG, " iConfirmDialog onCreateDialog -  onDismiss Confirm 취소");
		        			iabWebView.loadUrl("javascript:f_setChangeFlgs()");
		        		}	
		        		
		        		confirmTmpDlg.dismiss();
		        		confirmDlg.dismiss();
		        	}
		        });
	        	
				return confirmDlg;
	        
			default:
		        return null;
		}
	}
	
	@Override
	 protected void onPrepareDialog(int id, Dialog dialog) 
	{
		
		/** 단말기의 정보를 가져옴. */
		DeviceInfo dcInfo = new DeviceInfo(this, IABLibSetting.HOST_PORT);		
		
        /** 단말기의 IAB 사용자 정보 */
        
        IABUser iabUser = CommonUtil.getIABUser(this);
        
        // Country and language fall back to META_INFO as a pair when either stored code is blank.
        // For example, country "US" with an empty language uses META_INFO.COUNTRY and
        // META_INFO.LANGUAGE for both.
        String UserCountryCode;
        String UserLanguageCode;
        if (iabUser.COUNTRY_CODE.trim().equals("") || iabUser.LANGUAGE_CODE.trim().equals(""))
        {
        	// Country_Code/Language_code 값이 없으면 Meta Info에 있는 값으로 설정
        	UserCountryCode  		 = META_INFO.COUNTRY;
        	UserLanguageCode 		 = META_INFO.LANGUAGE;  	
        } else {
        	UserCountryCode = iabUser.COUNTRY_CODE.toUpperCase();
        	UserLanguageCode = iabUser.LANGUAGE_CODE.toUpperCase();
        }
        
        String UserHostPort ="";
        // The host comes from IABLibSetting.HOST_PORT, as in showPurchasePage.
        if("LGSDKDEV".equals("LGSDKDEV")){
        	UserHostPort = IABLibSetting.HOST_PORT;
        }else{
        	UserHostPort = UserCountryCode+ "." + META_INFO.DOMAIN;	
        }        
        	                
        IABLog.v(TAG, "////////////////////////////////////////////////// onPrepareDialog ////////////////////////////////////////////////////");
        
		// The base preparation runs before the per-dialog setup below.
		super.onPrepareDialog(id, dialog);
		
		HashMap hMap;
		
    	String param = "";
		switch(id)
		{
			/** 로그인 Dialog */
			case iLoginDialog: 				
				IABLog.v(TAG, " onPrepareDialog - Login  - mProgressDlg -  new ProgressDialog()");
				// A fresh progress dialog bound to the dialog's context replaces any earlier one;
				// it is shown via message 100 and dismissed when the login page finishes.
				mProgressDlg = new ProgressDialog(dialog.getContext());
			
				mProgressDlg.setMessage("Loading ...");
				
				mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {			
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						boolean result = true;
						
						// Back closes the progress dialog and returns false, so the key is
						// reported as not consumed; every other key is reported as consumed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							result = false;
						}
						return result;
					}
				});

				IABLog.v(TAG, " onPrepareDialog - Login  - handlerProgressDlg -  sendEmptyMessage(100)");
				handlerProgressDlg.sendEmptyMessage(100);
				
            	IABLog.v(TAG, " onPrepareDialog - Login  - UserCountryCode -  UserLanguageCode Check");
				if(UserCountryCode.trim().equals("") && UserLanguageCode.trim().equals("")){            		
            		param += "countryCode="+ META_INFO.COUNTRY;
            		param += "&languageCode=" + META_INFO.LANGUAGE;	
            		IABLog.v(TAG, " onPrepareDialog - Login  - UserCountryCode -  UserLanguageCode Null ==> Meta_Info Login");
            	}else{
            		// The login page gets country and language as a plain query, unencrypted,
            		// followed by screen width and SDK level.
            		param += "countryCode="+ UserCountryCode;
            		param += "&languageCode=" + UserLanguageCode;
            		IABLog.v(TAG, " onPrepareDialog - Login  - UserCountryCode -  UserLanguageCode UserInfo OK ");
            	}
            	
				param += "&screensize="+dcInfo.SCREEN_WIDTH;
				param += "&release="+dcInfo.AndroidReleaseSDK_INT;
				
				IABLog.v(TAG, "IABLibActivity onPrepareDialog - Login ------------------- Login param="+param);
					            
		        String strURL = "https://"+ UserHostPort + META_INFO.URL05_WV_LOGIN_URL.trim() + "?" + param; 
		        IABLog.v(TAG, "IABLibActivity onPrepareDialog -------------- ENC_SETTING.USE_SSL="+ IABLibSetting.USE_SSL);
		        IABLog.v(TAG, "IABLibActivity onPrepareDialog -------------- Login URL="+strURL);
		        
		        // The client is replaced on every show. onPageFinished sends 200 to dismiss the
		        // progress dialog, while load and SSL errors only log and fall back to
		        // WebViewClient's defaults, which cancel the load on an SSL error.
		        webLogin.setWebViewClient(new WebViewClient()	{
					@Override
					public void onPageFinished(WebView view, String url)
					{
						handlerProgressDlg.sendEmptyMessage(200);
						IABLog.v(TAG, " onPrepareDialog - Login onPageFinished  ---------------------  ");
						super.onPageFinished(view, url);
					}					
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						IABLog.v(TAG, " onPrepareDialog - Login onReceivedError  ---------------------  ");
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
			
					@Override
					public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error)
					{
						IABLog.v(TAG, " onPrepareDialog - Login onReceivedSslError  ---------------------  ");
						super.onReceivedSslError(view, handler, error);
					}					
				});		                
		       
				hMap = CommonUtil.getWebViewHttpHeader(UserCountryCode, UserLanguageCode);
				IABLog.v(TAG, " onPrepareDialog HEADER======================================= ");
				IABLog.v(TAG, "COUNTRY="+META_INFO.COUNTRY);
				IABLog.v(TAG, "LANGUAGE="+META_INFO.LANGUAGE);
				IABLog.v(TAG, "Agent="+hMap.get("X-LG-Agent").toString());
				IABLog.v(TAG, "Country="+hMap.get("X-LG-Country").toString());
				IABLog.v(TAG, "Language="+hMap.get("X-LG-Language").toString());
								
				IABLog.v(TAG, " onPrepareDialog  - webLogin loadUrl"); 
				webLogin.setBackgroundColor(Color.TRANSPARENT);	//transparent 
				webLogin.loadUrl(strURL, hMap);
			
			break;
							
			/** 구매암호 확인 Dialog */
			case iConfirmDialog:				
				
				String accounttype;
				// The account type is "ID" when the stored value is empty or exactly "ID"; any
				// other value, for example "MAIL", is sent as "EMAIL".
				if (!iabUser.ACCOUNTTYPE.equals("") && !iabUser.ACCOUNTTYPE.equals("ID")) {
					accounttype = "EMAIL";
				} else {
					accounttype = "ID";
				}
								
				IABLog.v(TAG, " onPrepareDialog  - iConfirmDialog  mProgressDlg -  new ProgressDialog()");
				mProgressDlg = new ProgressDialog(dialog.getContext());
				mProgressDlg.setMessage("Loading ...");
				
				mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {			
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						boolean result = true;
						
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							result = false;
						}
						return result;
					}
				});

				IABLog.v(TAG, " onPrepareDialog  - iConfirmDialog  handlerProgressDlg -  new sendEmptyMessage(100)");
				handlerProgressDlg.sendEmptyMessage(100);

				// Only the user number and account type are encrypted; country, language, screen
				// width and release follow in plain text, and the whole string goes after ?param=
				// below.
				param += AES.EncryptAES("userseqno=" + iabUser.USER_SEQ_NO + "&accounttype=" + accounttype);
				param += "&countryCode="+ UserCountryCode;
				param += "&languageCode=" + UserLanguageCode;
				param += "&screensize="+dcInfo.SCREEN_WIDTH;
				param += "&release="+dcInfo.AndroidReleaseSDK_INT;
				
				IABLog.v(TAG, "IABLibActivity onPrepareDialog ----- Confirm param=" + "userseqno=" + iabUser.USER_SEQ_NO + "&accounttype=" + accounttype);
				IABLog.v(TAG, "IABLibActivity onPrepareDialog ----- " + " Confirm param=" + param);				
		       
		        String strCfmURL = "https://"+ UserHostPort +META_INFO.URL06_WV_CONFIRM_URL.trim()+ "?param=" + param;
		        IABLog.v(TAG, "IABLibActivity onPrepareDialog ---------------------------------------------------------strCfmURL="+strCfmURL);
		        		 		    	
				// Unlike the login view, this client overrides only page completion.
				webConfirm.setWebViewClient(new WebViewClient()  {
					@Override
					public void onPageFinished(WebView view, String url)
					{						
						handlerProgressDlg.sendEmptyMessage(200);
						IABLog.v(TAG, " onPrepareDialog onPageFinished  ------------- getWidth="+webConfirm.getWidth()+"---getHeight="+webConfirm.getHeight());
						super.onPageFinished(view, url);
					}
				});
				
				hMap = CommonUtil.getWebViewHttpHeader(UserCountryCode, UserLanguageCode);
				webConfirm.setBackgroundColor(Color.TRANSPARENT);	//transparent
				webConfirm.loadUrl(strCfmURL, hMap);
			break;
		}	
	}

	/** LGSmartWorld 구매 Activity 종료 및 결과 전달 */
	private void setFinish(FinishPart finishPart, String code, String msg){
		
		/** 결과전달을 위한 객체 */
		Intent i = new Intent();
		
		// Every exit path ends here. After a 50 ms pause on the calling thread, the part, code and
		// message go into the result intent under fixed keys, and the activity finishes with
		// result code 501001 whether it succeeded or failed.
		IABLog.v(TAG, "setFinish===========================================");
		try{					
    		Thread.sleep(50);
    	}catch(InterruptedException e){
    		e.printStackTrace();
    	}
		
		i.putExtra("IAB_ACTIVITY_FINISH_PART", finishPart.toString());
		i.putExtra("IAB_ACTIVITY_FINISH_CODE", code);
		i.putExtra("IAB_ACTIVITY_FINISH_NAME", msg);		
		
		setResult(501001, i);
		finish();
	}
	
	

	
	
	/** 구매암호확인 성공 시, 구매처리 스크립트 실행 */
	private void loadURL_ConfirmPW(){		
		
		// Runs the page's billingSubmit script after a successful password check, relabelling the
		// shared progress dialog first; it does nothing when the view is null.
		if(iabWebView != null){
			IABLog.v(TAG, " iConfirmDialog onCreateDialog -  onDismiss Confirm 성공 --> loadURL_ConfirmPW() 호출");
			IABLog.v(TAG, "loadURL_ConfirmPW......... Call javascript:billingSubmit().");
			IABWebViewClient.mProgressDlg.setMessage("Processing ... ");
			iabWebView.loadUrl("javascript:billingSubmit()");	        				
		}
		
	}
	
	/**
	 * Runs the same billingSubmit script as after password confirmation, but leaves the progress
	 * message unchanged.
	 */
	private void loadURL_cardReg(){		
		
		if(iabWebView != null){
			
			iabWebView.loadUrl("javascript:billingSubmit()");	        				
		}
		
	}
	
	
	/**
	 * BridgeAction 클래스는 자바스크립트로 부터 넘어오는 Bridge 호출에 대하여 처리
	 * */
	public class BridgeAction{
		
		Context mContext;
		/**
		 * Created on the thread that builds the bridge, the main thread in onCreate, so runnables
		 * posted here run on the UI thread even though WebView calls bridge methods on a
		 * background thread.
		 */
		Handler mHandler = new Handler();
		String ReturnMsg = "";
		
		BridgeAction(Context c){
			mContext = c;
		}
		
		/**
		 * Commit Dialog Call
		 */
		@JavascriptInterface
		public void openConfirmPassword() {
			IABLog.v("BridgeAction", "openConfirmPassword =============================Open Commit ");
			// Goes through handlerCommon because showDialog has to run on the main thread.
			handlerCommon.sendEmptyMessage(301006); //call Dialog	
		};
		
		/**
		 * LG Smart World 정액제 및 전자결제 처리후 호출 되는 함수
		 * LG Smart World Bridge 실행
		 * @param resultCd 	: 처리 결과 코드
		 * @param resultMsg : 처리 결과 메세지
		 */
		@JavascriptInterface
		public void bridgeEndBillingSubmit(final String resultCd, final String resultMsg)
		{
			IABLog.v("BridgeAction", "bridgeEndBillingSubmit =============================resultCd="+resultCd);
			IABLog.v("BridgeAction", "bridgeEndBillingSubmit =============================resultMsg="+resultMsg);
			mHandler.post(new Runnable() {
				
				public void run() {
					IABLog.v("BridgeAction", "bridgeEndBillingSubmit =============================Runnable");						
					
					// Codes CREDIT_PROCESS_9997 to 9999 only log and keep the activity open.
					// PSUCCESS and the credit error group finish with the page's message, and the
					// WEBVIEW_SYS group finishes with the localized message instead. 2103 clears
					// the user before finishing, "2201" reloads the purchase page, and any other
					// code finishes with its own message.
					if(resultCd.equals(IABLibBridgeCode.CREDIT_PROCESS_9997) || resultCd.equals(IABLibBridgeCode.CREDIT_PROCESS_9998) || resultCd.equals(IABLibBridgeCode.CREDIT_PROCESS_9999) ){
						IABLog.v("BridgeAction", "bridgeEndBillingSubmit  구매처리 Code="+resultCd+", Msg="+resultMsg);
					} else if(resultCd.equals(IABLibBridgeCode.CREDIT_PROCESS_PSUCCESS)){					
						IABLog.v("BridgeAction", "bridgeEndBillingSubmit  Code="+resultCd+", Msg="+resultMsg);
						setFinish(FinishPart.IAB_BRIDGE_END_BILLING, resultCd, resultMsg);
					} else if(resultCd.equals(IABLibBridgeCode.WEBVIEW_SYS_2001) || resultCd.equals(IABLibBridgeCode.WEBVIEW_SYS_2003) || resultCd.equals(IABLibBridgeCode.WEBVIEW_SYS_2102) || resultCd.equals(IABLibBridgeCode.WEBVIEW_SYS_2104) || resultCd.equals(IABLibBridgeCode.WEBVIEW_SYS_2500) ){
						setFinish(FinishPart.IAB_BRIDGE_END_BILLING, resultCd, SERVICE_NOT_AVAILABLE);	
					}else if(resultCd.equals(IABLibBridgeCode.WEBVIEW_SYS_2103)){ //로그인 오류
						iabUser.Clear();
						IABLog.v("BridgeAction", "bridgeEndBillingSubmit  resultCd="+resultCd+" ---- resultMsg="+resultMsg);
						setFinish(FinishPart.IAB_BRIDGE_END_BILLING, resultCd, resultMsg);
					} else if(resultCd.equals(IABLibBridgeCode.WEBVIEW_CREDIT_2211) || resultCd.equals(IABLibBridgeCode.WEBVIEW_CREDIT_2212) || resultCd.equals(IABLibBridgeCode.WEBVIEW_CREDIT_2213)  || resultCd.equals(IABLibBridgeCode.WEBVIEW_CREDIT_2214) || resultCd.equals(IABLibBridgeCode.WEBVIEW_CREDIT_2215) || resultCd.equals(IABLibBridgeCode.WEBVIEW_CREDIT_2216) ){
						setFinish(FinishPart.IAB_BRIDGE_END_BILLING, resultCd, resultMsg);
					}  else if(resultCd.equals("2201")){// 구매화면 다시 호출
						IABLog.v("BridgeAction", "bridgeEndBillingSubmit  resultCd="+resultCd+" ---- resultMsg="+resultMsg);
						// showPurchasePage re-reads the user and makes a new time stamp, so the
						// reload sends fresh parameters.
						showPurchasePage();
					}else {				
						setFinish(FinishPart.IAB_BRIDGE_END_BILLING, resultCd, resultMsg);
					}
				}
			});
		};
		
		
		 /**
		  * 신용카드 등록 완료 후
		  * @param code : 처리결과 코드
		  * @param msg : 등록 메세지
		  */
		 @JavascriptInterface
		 public void bridgeEndRegisterCreditcard(String code, String msg)	{
				  IABLog.v("BridgeAction", "bridgeEndRegisterCreditcard =============================code="+code);
				  IABLog.v("BridgeAction", "bridgeEndRegisterCreditcard =============================msg="+msg);

				  // The script has to run on the main thread, hence the post; code and msg are
				  // only logged.
				  mHandler.post(new Runnable() {
					  public void run() {
						  loadURL_cardReg();			//WebView javascript 실행
					  }
				  });
		  }
		  
		  /**
		   * 다른 아이디로 로그인
		   */
		  @JavascriptInterface
		  public void doEndOtherSignIn(){
			  IABLog.v("BridgeAction", "doEndOtherSignIn =============================");
			  // Set before the dialog opens, so a cancel in it keeps the purchase page. It is
			  // written on the bridge thread and read on the main thread in the dismiss listener.
			  bChangeLoginID = true;
			  handlerCommon.sendEmptyMessage(301005); //call Dialog
		  }
		
	}	
	
}
