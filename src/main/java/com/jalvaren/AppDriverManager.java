package com.jalvaren;

import android.content.Intent;

import com.talbedor.engine.App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import net.adways.appdriver.sdk.AppDriverFactory;
import net.adways.appdriver.sdk.AppDriverTracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches earned points from the reward server, then sends a redeem request that carries the same
 * records back.
 */
public class AppDriverManager {
	
	public static JSONArray jsonArray;
	/** The rewards server's base address. */
	public static String rewardsBaseUrl = "https://rewards.example/AppDriver/";
	
	public static void appDriverInit() {
		System.out.println("AppDriverManager appDriverInit");
		
		System.out.println("SiteId " + App.AppDriver_SiteId);
		System.out.println("SiteKey " + (App.AppDriver_SiteKey != null ? "<set>" : "null"));
		System.out.println("MediaId" + App.AppDriver_MediaId);
		
		// Test mode is set before the request so that the tracker and the reward URLs below follow
		// the same flag.
		AppDriverTracker.setTestMode(App.USE_APPDRIVER_TEST);
		try{
			AppDriverTracker.requestAppDriver(App.activity, App.AppDriver_SiteId, App.AppDriver_SiteKey, 1);
			
		}catch(Exception e){
			System.out.println(e.toString());
		}
	}
	
	public static void displayOfferWall() {
		System.out.println("AppDriverManager displayOfferWall");
		
		System.out.println("App.AppDriver_identifier " + App.AppDriver_identifier);
		Intent intent = new Intent(App.activity, AppDriverFactory.getPromotionClass(App.activity));
        intent.putExtra("MEDIA_ID", App.AppDriver_MediaId);
        intent.putExtra("IDENTIFIER", App.AppDriver_identifier);
        
        try {
                App.activity.startActivity(intent);
        } catch (Exception e) {
        		System.out.println("AppDriverManager displayOfferWall activity start exception");
        		System.out.println(e.toString());
        }
	}
	
	public static void getRewardsRequest(){
		//Get All Rewards points
		System.out.println("AppDriverManager getRewardsRequest");
		BufferedReader rewardsReader = null;
		try{	
			URL apiurl;
			if(App.USE_APPDRIVER_TEST) {
				apiurl = new URL(rewardsBaseUrl + "get_rewards.php?prod=false&appname=neonblitz&market=googleplay&identifier=" + App.AppDriver_identifier);//for test
			}else{
				apiurl = new URL(rewardsBaseUrl + "get_rewards.php?prod=true&appname=neonblitz&market=googleplay&identifier=" + App.AppDriver_identifier); //for production
			}
			URLConnection urlc = apiurl.openConnection();
			rewardsReader= new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			String data = "";	
			String inputLine;
			while ((inputLine = rewardsReader.readLine()) != null) {
				data += inputLine;
			}
			rewardsReader.close();		
			// The body must be a JSON array of objects, each with an integer "point" field; any
			// read or parse error aborts the fetch, credits nothing and sends no redeem.
			jsonArray = new JSONArray(data);
			int points = 0;
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jObj = new JSONObject(jsonArray.getString(i));
				points +=jObj.getInt("point");	
			}
			// Redeems only when the running total with these points is positive; an empty array
			// with a zero total sends nothing. The points are added to the existing total only once
			// the server has taken the redeem, e.g. a total of 10 with records of 5 and 3 becomes
			// 18; else the same records are fetched and credited next time.
			if(App.appDriverPoints + points>0 && sendRedeemRequest()) App.appDriverPoints += points;
		}catch(Exception e){
			System.out.println(e.toString());
			try {
				rewardsReader.close();
			} catch (Exception closeFailed) {
			}
		}
	}
	
	
	/**
	 * Posts the array stored by getRewardsRequest, so a fetch must have succeeded first; the
	 * server reply is only printed. Returns whether the server took the request.
	 */
	public static boolean sendRedeemRequest(){
		//Send Redeem request
		System.out.println("AppDriverManager sendRedeemRequest");
		try{
			String data = jsonArray.toString();
			URL url;
			if(App.USE_APPDRIVER_TEST) {
				url = new URL(rewardsBaseUrl + "redeem_rewards.php?prod=false&appname=neonblitz&market=googleplay&identifier=" + App.AppDriver_identifier);//for test
			}else{
				url = new URL(rewardsBaseUrl + "redeem_rewards.php?prod=true&appname=neonblitz&market=googleplay&identifier=" + App.AppDriver_identifier); //for production
			}
	    	URLConnection conn = url.openConnection();
	    	conn.setDoOutput(true);
	    	OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	    	wr.write(data);
	    	wr.close();
	    		    	
	    	System.out.println("AppDriverManager redeem data = " + data);
	
	    	BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		
	    	String replyLine;
	    	while ((replyLine = rd.readLine()) != null) {
	    		System.out.println(replyLine);			
	    	}
		
	    	rd.close();			
	    	return true;
	    }catch(Exception e){
	    	return false;
	    }
	}
	
	
	
}
