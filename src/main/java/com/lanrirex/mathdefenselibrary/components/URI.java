/*
 * Reads link settings once, at construction, from an assets file named URI.properties. Each getter
 * returns its key's value, or false or an empty string when the file could not be loaded.
 */
package com.lanrirex.mathdefenselibrary.components;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class URI {

	private Properties properties;
	public URI(Resources res) {
		
		AssetManager assets = res.getAssets();
		
		InputStream uri;
		try {
			uri = assets.open("URI.properties");
			properties = new Properties();
			properties.load(uri);
			uri.close();		
		} catch (IOException e) {
			// A null properties marks a failed load, and every getter checks for it before use.
			properties =  null;
		}
	}
	
	public boolean useMarket() {
		// Only the exact lowercase text "true" counts; "TRUE" or "yes" give false.
		return (properties == null? false: properties.getProperty("useMarket").equals("true"));
	}
	
	public boolean useWeb() {
		return (properties == null? false: properties.getProperty("useWeb").equals("true"));
	}
	
	public String getMarketURI() {
		return (properties == null? "": properties.getProperty("marketURI"));
	}
	
	public String getWebURI() {
		return (properties == null? "": properties.getProperty("webURI"));
	}
	
	public String getUpgradeMarketURI() {
		return (properties == null? "": properties.getProperty("upgradeMarketURI"));
	}
	
	public String getUpgradeWebURI() {
		return (properties == null? "": properties.getProperty("upgradeWebURI"));
	}
}
