package com.lanrirex.mathdefenselibrary.components;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class URI {

	private Properties properties;
	/**
	 * Reads URI.properties from assets. If opening or parsing fails, properties is null and every
	 * getter falls back to false or "".
	 */
	public URI(Resources res) {
		
		AssetManager assets = res.getAssets();
		
		InputStream uri;
		try {
			uri = assets.open("URI.properties");
			properties = new Properties();
			properties.load(uri);
			uri.close();		
		} catch (IOException e) {
			properties =  null;
		}
	}
	
	public boolean useMarket() {
		// Only the exact text "true" turns the flag on.
		return (properties == null? false: ((String) properties.get("useMarket")).equals("true"));
	}
	
	public boolean useWeb() {
		return (properties == null? false: ((String) properties.get("useWeb")).equals("true"));
	}
	
	public String getMarketURI() {
		return (String) (properties == null? "": properties.get("marketURI"));
	}
	
	public String getWebURI() {
		return (String) (properties == null? "": properties.get("webURI"));
	}
	
	public String getUpgradeMarketURI() {
		return (String) (properties == null? "": properties.get("upgradeMarketURI"));
	}
	
	public String getUpgradeWebURI() {
		return (String) (properties == null? "": properties.get("upgradeWebURI"));
	}
}
