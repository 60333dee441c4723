/*
 * Keeps the user's settings in static fields and moves them to and from the default
 * SharedPreferences. The getters return the field initializers until caricaConfigurazioni has run;
 * salvaConfigurazioni writes back only the theme number. Other methods read or write single keys
 * directly: extra SMS and contact counts, a timestamp until which ads are suppressed, the
 * one-click window, and arbitrary boolean options. apriMarket opens a store page for a package and
 * shows a toast if starting it fails.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Date;

final class Opzioni {
	private static final String APP_PNAME = "com.RenraVia.SafeSmsLite";
	public static final String APP_TITLE = "Safe Sms Lite";
	
	/**
	 * Preference keys for the extra SMS and contact counts and for the no-ads timestamp.
	 */
	private static final String CONTATTIEXTRA = "contattiextra";
	private static final String SMSEXTRA = "smsextra";
	private static final String ADSEXTRATIMESTAMP = "adsextra";
	
	private static boolean EnableSound = true;
	private static boolean notificheSonore = false;
	private static boolean notificheVibranti = false;
	private static boolean notificheFlashingLed = false;
	private static boolean usaIconaAndroid = false;
	private static boolean usaIconaVuota = false;
	private static boolean chiediPwdSuUscita = false;
	private static boolean fullVersion = false;
	private static boolean mostraNumeri = false;
	private static boolean mostraNotificaAndroid = true;
	private static boolean notificaCliccabile = true;
	private static int numeroTema = 1;
	private static boolean AutoStart = true;
	/**
	 * Length of the one-click window in minutes, since puoiNasconderPerOneClick multiplies it by
	 * 60000. lastClickAdsTime is the epoch-millisecond time of the last recorded click, with 0
	 * meaning none.
	 */
	private static int oneClickAdsTime = 0;
	private static long lastClickAdsTime = 0;
	private static boolean TapJoyEnabled;
	
	public static final String UNLIMITEDSMS = "unlimitedsms";
	public static final String UNLIMITEDCONTACTS = "unlimitedcontact";
	public static final String UNLIMITEDNOADS = "unlimitednoads";
	private static boolean unlimitedsms = false;
	private static boolean unlimitedcontact = false;
	private static boolean unlimitednoads = false;
	
	private static final String ONE_CLICK_ADS = "oneClickAds";
	private static final String LAST_CLICK_ADS = "lastClickAds";
	
	public static boolean isNotificheVibranti() {
		return notificheVibranti;
	}
	private static void setNotificheVibranti(boolean notificheVibranti) {
		Opzioni.notificheVibranti = notificheVibranti;
	}
	public static boolean isEnableSound() {
		return EnableSound;
	}
	private static void setEnableSound(boolean enableSound) {
		EnableSound = enableSound;
	}
	public static boolean isfullVersion() {
		return fullVersion;
	}
	public static void setfullVersion(boolean fullvers) {
		fullVersion = fullvers;
	}
	private static int getOneClickAdsTime() {
		return oneClickAdsTime;
	}
	public static void setOneClickAdsTime(int time) {
		oneClickAdsTime = time;
	}
	/**
	 * True only when both a click time and a window length are set and less than the window has
	 * passed. Example: with oneClickAdsTime 30 and a click 10 minutes ago, 600000 is below
	 * 1800000, so it returns true.
	 */
	public static boolean puoiNasconderPerOneClick(){
		if ((lastClickAdsTime != 0) && (oneClickAdsTime != 0)){
			// ora in millisecondi
			Date d = new Date();
			long curMillis = d.getTime();
			if ((curMillis - lastClickAdsTime) < (60000 * oneClickAdsTime))
				return true;
		}
		return false;
	}
	public static int getNumeroTema() {
		return numeroTema;
	}
	public static void setNumeroTema(int numTema) {
		Opzioni.numeroTema = numTema;
	}
	public static boolean isAutostart() {
		return AutoStart;
	}
	private static void setAutostart(boolean autostart) {
		Opzioni.AutoStart = autostart;
	}
	public static boolean isNotificheSonore() {
		return notificheSonore;
	}
	private static void setNotificheSonore(boolean notificheSonore) {
		Opzioni.notificheSonore = notificheSonore;
	}
	public static boolean isNotificheFlashingLed() {
		return notificheFlashingLed;
	}
	private static void setNotificheFlashingLed(boolean notificheFlashingLed) {
		Opzioni.notificheFlashingLed = notificheFlashingLed;
	}
	public static boolean mostraNumeri() {
		return mostraNumeri;
	}
	private static void setmostraNumeri(boolean pmostraNumeri) {
		mostraNumeri = pmostraNumeri;
	}
	public static boolean usaIconaAndroid() {
		return usaIconaAndroid;
	}
	private static void setUsaIconaAndroid(boolean enableAndroidIcon) {
		usaIconaAndroid = enableAndroidIcon;
	}
	public static boolean mostraNotificaAndroid() {
		return mostraNotificaAndroid;
	}
	private static void setmostraNotificaAndroid(boolean showAndroidNotif) {
		mostraNotificaAndroid = showAndroidNotif;
	}
	public static boolean notificaCliccabile() {
		return notificaCliccabile;
	}
	private static void setnotificaCliccabile(boolean cliccabile) {
		notificaCliccabile = cliccabile;
	}
	public static boolean usaIconaVuota() {
		return usaIconaVuota;
	}
	private static void setUsaIconaVuota(boolean enableEmptyIcon) {
		usaIconaVuota = enableEmptyIcon;
	}
	public static boolean chiediPwdSuUscita() {
		return chiediPwdSuUscita;
	}
	private static void setchiediPwdSuUscita(boolean enablechiediPwdSuUscita) {
		chiediPwdSuUscita = enablechiediPwdSuUscita;
	}
	
	static final int smsdiPartenza = 25;
	static final int contattidiPartenza = 3;
	public static final int smsPerVoto = 10;
	public static final int contattiPerVoto = 1;
	public static final int numPerRandomAds = 5;
	public static final int isDistX = 0;
	
	public static void apriMarket(Context cnt){
		apriMarket(cnt, APP_PNAME);
	}
	
	public static void apriMarket(Context cnt, String nome){
		try
    	{
    		// Hands the market-scheme URI to whatever activity claims it. FLAG_ACTIVITY_NEW_TASK
    		// lets this start from a non-activity context such as the application context.
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + nome));
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		cnt.startActivity(i);
    		
    	} 
    	catch (Exception e) 
    	{
            Toast.makeText(cnt, cnt.getString(R.string.impossibileEseguire), Toast.LENGTH_SHORT).show();
        }
	}
	public static void setTapJoyEnabled(boolean isTapJoyEnabled) {
		Opzioni.TapJoyEnabled = isTapJoyEnabled;
	}
	public static boolean isTapJoyEnabled() {
		return TapJoyEnabled;
	}
	
	/**
	 * Some defaults here differ from the field initializers. With no stored values, EnableSound
	 * and AutoStart become false rather than true, the theme becomes 4 rather than 1, and
	 * usaIconaAndroid becomes true rather than false.
	 */
	public static void caricaConfigurazioni(Context cnt){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		Opzioni.setEnableSound(settings.getBoolean("EnableSound", false));
		Opzioni.setmostraNumeri(settings.getBoolean("showNumber", false));
		Opzioni.setmostraNotificaAndroid(settings.getBoolean("showNotif", true));
		Opzioni.setnotificaCliccabile(settings.getBoolean("clickNotif", true));
		Opzioni.setNotificheSonore(settings.getBoolean("NotificheSonore", false));
		Opzioni.setNotificheVibranti(settings.getBoolean("NotificheVibranti", false));
		Opzioni.setNotificheFlashingLed(settings.getBoolean("NotificheFlashingLed", false));
		Opzioni.setUsaIconaAndroid(settings.getBoolean("usaIconaAndroid", true));
		Opzioni.setUsaIconaVuota(settings.getBoolean("usaIconaVuota", false));
		Opzioni.setchiediPwdSuUscita(settings.getBoolean("chiediPwdSuUscita", false));
		Opzioni.setfullVersion(settings.getBoolean("fullVersion", false));
		Opzioni.setAutostart(settings.getBoolean("AutoStart", false));
		Opzioni.setNumeroTema(settings.getInt("NumeroTema", 4));
		Opzioni.oneClickAdsTime = settings.getInt(ONE_CLICK_ADS, 0);
		Opzioni.lastClickAdsTime = settings.getLong(LAST_CLICK_ADS, 0);
		Opzioni.setUnlimitedsms(settings.getBoolean(UNLIMITEDSMS, false));
		Opzioni.setUnlimitedcontact(settings.getBoolean(UNLIMITEDCONTACTS, false));
		Opzioni.setUnlimitednoads(settings.getBoolean(UNLIMITEDNOADS, false));
		Opzioni.setTapJoyEnabled(settings.getBoolean("enableTapJoy", true));
	}
	
	/**
	 * Persists only the theme number; no other setting changed in memory is saved here. commit
	 * writes synchronously.
	 */
	public static void salvaConfigurazioni(Context cnt){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("NumeroTema", Opzioni.getNumeroTema());
		editor.commit();
	}
	
	public static void salvaConfigurazioniOneClick(Context cnt){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ONE_CLICK_ADS, Opzioni.getOneClickAdsTime());
		editor.commit();
	}
	/**
	 * Records the current time both in memory and in preferences, which starts a new window for
	 * puoiNasconderPerOneClick.
	 */
	public static void salvaLastTimeClick(Context cnt){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		SharedPreferences.Editor editor = settings.edit();
		Date d = new Date();
		long curMillis = d.getTime();
		lastClickAdsTime = curMillis;
		editor.putLong(LAST_CLICK_ADS, curMillis);
		editor.commit();
	}
	
	public static int getNumContattiExtra(Context cnt){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		int c = settings.getInt(CONTATTIEXTRA, 0);
		return c;
	}
	public static int getNumSmsExtra(Context cnt){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		int c = settings.getInt(SMSEXTRA, 0);
		return c;
	}
	
	/**
	 * Resets a stored timestamp that is already in the past to 0 and writes the 0 back, so the
	 * result is either 0 or a future time.
	 */
	public static long getTsAdsExtra(Context cnt){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		Long tmp = settings.getLong(ADSEXTRATIMESTAMP, 0);
		if ((tmp != 0) && (tmp < new Date().getTime())){
			tmp = Long.valueOf(0);
			setTsAdsExtra(cnt, tmp);
		}
		return tmp;
	}

	public static void setTsAdsExtra(Context cnt, long ts) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cnt);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(ADSEXTRATIMESTAMP, ts);
		editor.commit();
	}
	
	/**
	 * Overwrites the stored count rather than adding to it.
	 */
	public static void setNumSmsExtra(Activity rewards, int numSmsAcquistatiExtra) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(rewards);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SMSEXTRA, numSmsAcquistatiExtra);
		editor.commit();
	}
	
	public static void setNumContattiExtra(Activity rewards, int numContattiAcquistatiExtra) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(rewards);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CONTATTIEXTRA, numContattiAcquistatiExtra);
		editor.commit();
	}
	
	public static boolean isUnlimitedsms() {
		return unlimitedsms;
	}
	public static void setUnlimitedsms(boolean unlimitedsms) {
		Opzioni.unlimitedsms = unlimitedsms;
	}
	public static boolean isUnlimitedcontact() {
		return unlimitedcontact;
	}
	public static void setUnlimitedcontact(boolean unlimitedcontact) {
		Opzioni.unlimitedcontact = unlimitedcontact;
	}
	public static boolean isUnlimitednoads() {
		return unlimitednoads;
	}
	public static void setUnlimitednoads(boolean unlimitednoads) {
		Opzioni.unlimitednoads = unlimitednoads;
	}
	/**
	 * Writes any boolean under the given key, such as UNLIMITEDSMS. The matching static field
	 * changes only at the next caricaConfigurazioni.
	 */
	public static void setOpzione(Activity rewards, String opzione, boolean valore){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(rewards);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(opzione, valore);
		editor.commit();
	}
	
	/**
	 * True only while the stored timestamp lies in the future. Reading it through getTsAdsExtra
	 * also clears an expired value.
	 */
	public static boolean isInNoAdsTime(Context cnt){
		boolean es = false;
		long t = getTsAdsExtra(cnt);
		long now = new Date().getTime();
		if (t > now)
			es = true;
		return es;
	}
		
}
