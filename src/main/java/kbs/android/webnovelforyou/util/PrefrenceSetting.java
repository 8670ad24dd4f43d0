/*
 * Keeps one app-wide SharedPreferences file, named by prefrenceName, behind static get and set
 * helpers for boolean, int and string values. The constructor must run before any helper is
 * called, because it assigns the static pref field that every helper reads. Building another
 * instance replaces pref for all callers.
 */
package kbs.android.webnovelforyou.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrenceSetting {
	
	public static String prefrenceName = "SpareTimePreference";
	Context mContext;
	/**
	 * Shared by all instances; it stays null until the first constructor call, so a helper called
	 * before that throws.
	 */
	public static SharedPreferences pref;
	
	public static String dbCreateFirst = "dbCreateFirst";
	public static String[] checkBoxChecked;
	
	public PrefrenceSetting(Context context){
		mContext = context;
		pref = mContext.getSharedPreferences(prefrenceName, Context.MODE_PRIVATE);
	}
	
    /* Boolean Get / Set  */
	public static void setBooleanSharePreference(String key , Boolean value){
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(key, value);
		// commit writes synchronously, so a value set here can be read back at once, as the widget
		// does right after moving its position.
		prefEditor.commit();
	}    
		
	public static Boolean getBooleanSharePreference(String key , Boolean defValue){
		return pref.getBoolean(key, defValue);
	}
    
	/* int Get / Set  */
	public static void setIntSharePreference(String key , int value){
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}
		
	public static int getIntSharePreference(String key , int defValue){
		return pref.getInt(key, defValue);
	}
	
	/* String Get / Set  */
	public static void setStringSharePreference(String key , String value){
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(key, value);
		prefEditor.commit();
	}
		
	public static String getStringSharePreference(String key , String defValue){
		return pref.getString(key, defValue);
	}
}
