/*
 * Fetches one day's weather from a JSON web feed and keeps a condition text and a temperature
 * string for callers. A constructor builds the query URL from a single location value or a
 * latitude/longitude pair. loadWeather opens the connection through conectar and reads the body
 * with convertStreamToString. It checks the body with org.json, maps it onto Meteo with Gson, and
 * stores the first current condition's description and temperature. setUnit must be called before
 * loadWeather to affect the unit; the getters return whatever the last load stored.
 */
package org.lanbetec.meteo;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Meteorology {
	/**
	 * Query URL; the no-argument constructor leaves it null.
	 */
	private StringBuilder web;
	private String weatherCondition = "";
	private String weatherTemp = "";
	/**
	 * 0 selects Celsius in loadWeather; any other value selects Fahrenheit.
	 */
	private int unitPos = 0;
	
	public Meteorology() {}
	
	public Meteorology(String ip) {
		web = new StringBuilder("http://free.worldweatheronline.com/feed/weather.ashx?q=");
	    // The value is appended without URL encoding as the q parameter.
	    web.append(ip);
        web.append("&format=json&num_of_days=1&key=YOUR_API_KEY");
    }
    
    public Meteorology(String lat, String lng) {
		web = new StringBuilder("http://free.worldweatheronline.com/feed/weather.ashx?q=");
		// Coordinates are sent as "lat,lng", for example "40.4,-3.7".
		web.append(lat+","+lng);
        web.append("&format=json&num_of_days=1&key=YOUR_API_KEY");
    }
    
    public String loadWeather() {
    	// Returned only when an exception reaches the outer catch; success gives "OK", and Gson
    	// failures give "KOparse" or "KOex".
    	String result = "KO";
    	
    	try
        {
    		HttpURLConnection http = conectar(web.toString());
    		
    		InputStream urlInputStream = null;
   
    		try {
    			urlInputStream = http.getInputStream();
    		} catch (IOException e2) {
    			Log.d("SL:STREAM", "" + e2.getMessage());
    			Log.d("SL:CONTsize", "" + http.getContentLength());
    			try{
    			   Log.d("SL:FICHERO", "" + http.getResponseMessage());
    			}catch (IOException e1){}    			
    		}
                   
    		String jsontext = null;
    		try {
    			jsontext = convertStreamToString(urlInputStream); 		    		
    		} catch (IOException e) {
	    		Log.d("SL:toSTRING",e.getMessage());
    		} 
        	
	    	Gson gson = new Gson();
	    	Meteo meteo = new Meteo();
        	// Starts empty so that a failed parse leaves length zero and the Gson step is skipped.
        	JSONObject jsondata = new JSONObject();
        	try {
        		// An empty or non-JSON body throws JSONException here, which is only logged.
        		jsondata = new JSONObject(jsontext);
        	} catch (JSONException e) {
        		Log.d("SL:JSONe", e.getMessage());
        		e.printStackTrace();
        	}
        	
        	if(jsondata.length()> 0)
        	{
        		try {	        		      						
        			// Gson reads the text form of the already-parsed object.
        			meteo = gson.fromJson(jsondata.toString(), Meteo.class);	        		
        		} catch (JsonParseException e) {
        			Log.d("SL:PARSE",jsondata.toString());
					e.printStackTrace();
					// The connection is released before each early return, as on the normal path.
					http.disconnect();
					return "KOparse";
				} catch (Exception e) {
	        		Log.d("SL:JEX", e.getMessage());
					e.printStackTrace();   
					http.disconnect();
					return "KOex";
				}
        	}
        	
        	http.disconnect();
    		
        	// Only the first current condition and its first description are used; an empty list
        	// throws and lands in the outer catch, which returns "KO".
        	setWeatherCondition(meteo.data.current_condition.get(0).weatherDesc.get(0).value);
    		
    		// With unitPos 0 and temp_C 12, this stores "12 ºC".
    		if(unitPos==0)
    			setWeatherTemp(meteo.data.current_condition.get(0).temp_C+" ºC");    		
    		else
    			setWeatherTemp(meteo.data.current_condition.get(0).temp_F+" ºF");
        	
        	return "OK";
        } 
        catch (Exception ex) {
        	// Clears earlier values so a failed load leaves no stale weather behind.
        	setWeatherCondition("");
        	setWeatherTemp("");
        	
        	Log.d("SL", ex.getMessage());
        	ex.printStackTrace();
        }
    	
    	return result;
    }
	
	//Public methods
	public void setWeatherCondition(String weatherCondition) {
		this.weatherCondition = weatherCondition;
	}

	public String getWeatherCondition() {
		return this.weatherCondition;
	}
	
	public void setWeatherTemp(String weatherTemp) {
		this.weatherTemp = weatherTemp;
	}
	
	public String getWeatherTemp() {
		return this.weatherTemp;
	}
	
	public void setUnit(int unit) {
		this.unitPos = unit;
	}
	
	/**
	 * Reads the stream as UTF-8 line by line, ending each line with "\n", and closes the stream
	 * even when reading fails.
	 */
	public static String convertStreamToString(InputStream is) 
            throws IOException {
    	if (is != null) {
    		StringBuilder sb = new StringBuilder();
    		String line;

    		try {
    			BufferedReader reader = new BufferedReader(
    					new InputStreamReader(is, "UTF-8"));
    			while ((line = reader.readLine()) != null) {
    				sb.append(line).append("\n");
    			}
    		} finally {
    			is.close();
    		}
    		
    		return sb.toString();
    	} else return "";        
    }
    
    /**
     * Only opens the connection object; the request itself is sent when loadWeather calls
     * getInputStream.
     */
    private HttpURLConnection conectar(String surl){
    	HttpsURLConnection https=null;
    	HttpURLConnection http=null;
    	
    	URL url=null;
    	try {
    		url = new URL(surl);
    	} catch (MalformedURLException e) {
    		Log.d("RTIME:URL", e.getMessage());
    	}
    	
    	// https URLs are opened as HttpsURLConnection, but both branches return the same
    	// HttpURLConnection type.
    	if (url.getProtocol().toLowerCase().equals("https")){
    			try {
    				https = (HttpsURLConnection) url.openConnection();
    			} catch (IOException e) {
    				Log.d("RTIME:OPENCONs", e.getMessage());
    			}
    			
    			http = https;
    			Log.d("RTIME CON",https.toString());
    	} else {
    		try {
    			http = (HttpURLConnection) url.openConnection();
    		} catch (IOException e) {
    			Log.d("RTIME:OPENCONn", e.getMessage());
    		}
    	}
    	
    	// Sets the process-wide default, which then answers authentication challenges for every
    	// later connection, not just this one.
    	Authenticator.setDefault(new MyAuthenticator());
    	
    	return http;
    }
    
    /**
     * Prints its details to standard output, tagged 1 to 3, rather than through the Android log.
     */
    public static class MyAuthenticator extends Authenticator {
    	// Logs the request details and answers with empty credentials
    	@Override
    	protected PasswordAuthentication getPasswordAuthentication() {
    		String promptString = getRequestingPrompt();  
    		System.out.println("1" + promptString);  
    		String hostname = getRequestingHost();  
    		System.out.println("2"+hostname);  
    		InetAddress ipaddr = getRequestingSite();  
    		System.out.println("3"+ipaddr);
    		String username = "";
    		String password = "";
    		return new PasswordAuthentication(username, password.toCharArray());
    		}
    	}
}
