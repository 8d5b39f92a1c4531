/*
 * Stores and serves ad settings that mediation delivers as one space-separated key=value string.
 * writeConfiguration splits that string with Util.getVal and saves one SharedPreferences entry per
 * Fields key in the private "ad_config" file. readConfiguration loads those entries back into an
 * in-memory array indexed by Fields ordinal. getVal and getPlacementId only see what the last
 * readConfiguration call loaded, so an instance must read before it answers anything but empty
 * strings.
 */
package se.galvolin.rumble.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AdConfiguration {
	public static String AD_CONFIG = "ad_config";
	/**
	 * One slot per Fields constant, indexed by ordinal, so the order of Fields decides which
	 * stored value each getter returns.
	 */
	private String [] mFields = new String[ Fields.values().length];
	
	public AdConfiguration(){
		// Starting with empty strings means getVal returns "" rather than null before
		// readConfiguration.
		for( int i=0;i<mFields.length; ++i){
			mFields[i] = new String();
		}
	}

	public enum Fields{
		Start("start"),
		Placements("placements"),
		VungleAppId("vungleAppId"),
		TapForTapApiKey("tapForTapApiKey"),
		ChartBoostAppId("chartboostAppId"),
		ChartBoostAppSig("chartboostAppSig");
		
		private String mName;
		
		Fields(String name) {
			mName = name;
		}
		
		public String toString() {
			return mName;
		}
	}
	
	public enum Placements{
		Main("mainview"),
		Premium("premiumview"),
		GameSummary("gamesummary");
		
		private String mName;
		
		Placements(String name){
			mName = name;
		}
		
		public String toString(){
			return mName;
		}
	};
	
	public enum AdNetworks{
		Vungle("Vungle"),
		ChartBoost("Chartboost"),
		TapForTap("TapForTap");
		
		private String mName;
		
		AdNetworks(String name){
			mName = name;
		}
		
		public String toString(){
			return mName;
		}
	};
	
	public boolean readConfiguration( Activity a){
		boolean result = false;
		
		try{
			SharedPreferences prefs = a.getSharedPreferences(
					AD_CONFIG, Context.MODE_PRIVATE);

			for ( int i=0; i<mFields.length; ++i){
				mFields[i] = prefs.getString(Fields.values()[i].toString(), "");
			}			
			result = true;
		}catch (Exception e) {
		}
		return result;
	}

	public boolean writeConfiguration(String data, Activity a){
		boolean result = false;
		
		try{
			SharedPreferences prefs = a.getSharedPreferences(
					AD_CONFIG, Context.MODE_PRIVATE);

			SharedPreferences.Editor spe = prefs.edit();

			for( int i=0; i<Fields.values().length; ++i){
				String name = Fields.values()[i].toString();
				// A key that is missing from data makes Util.getVal return null, and that null is
				// what gets passed to putString.
				spe.putString(name, Util.getVal(name, data));
			}			
			
			result = spe.commit();
		}catch (Exception e) {
		}
		return result;
	}

	public String getVal( final Fields field){
		return mFields[field.ordinal()];
	}
	
	/**
	 * The placements value is a comma list of name:id pairs, for example
	 * "mainview:11,gamesummary:33", where GameSummary returns "33". The first entry that contains
	 * the name is used. An entry without a colon ends in the catch, and no match returns null.
	 */
	public String getPlacementId( final Placements p ){
		try{
			String placements = mFields[ Fields.Placements.ordinal()];
			String [] ps = placements.split(",", 0);
			for( int i=0; i < ps.length; ++i){
				if( ps[i].contains(p.toString()) ){
					String [] temp = ps[i].split(":", 0);
					return temp[1];
				}
			}
		}catch( Exception e){
		}
			return null;
	}
}
