/*
 * Static helpers shared across the SMS app: phone number clean-up, theme colouring of views,
 * emoticon image spans, preference counters, the ad banner, image loading with downsampling and
 * rotation, and database writes for imported messages and unread flags. The theme helpers all read
 * Opzioni.getNumeroTema() and map values 1 to 6 to colour resources, falling back to blue for any
 * other value. The preference helpers use the default SharedPreferences. ImportSms decrements the
 * "smsrimanenti" counter that getNumSmsRimanenti reads. getBitmap calls getOrientation and
 * getScale, and each of these queries or opens the URI on its own before the final decode.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Utils implements Costanti
{

	// **********************************************************************
	// ******************DICHIARAZIONI VARIABILI*****************************
		
	public static final HashMap<String, Integer> emoticons = new HashMap<String, Integer>();

	/**
	 * Fills the emoticons table with text codes and their drawables, which addSmiledText scans
	 * for. No key is a prefix of another, so at most one key can match at a given position, and
	 * the unordered HashMap iteration does not change the result. A new key that is a prefix of an
	 * existing one would make the chosen image depend on iteration order.
	 */
	static
	{
	    emoticons.put(":)", R.drawable.smile);
	    emoticons.put(":-)", R.drawable.smile);
	    emoticons.put(":-D", R.drawable.bigsmile);
	    emoticons.put("^_^", R.drawable.bigsmile);
	    emoticons.put(":(", R.drawable.sad);
	    emoticons.put(":-(", R.drawable.sad);
	    emoticons.put(":'-(", R.drawable.crying2);
	    emoticons.put(":-P", R.drawable.tongue);
	    emoticons.put("<3", R.drawable.heart);
	    emoticons.put(":-|", R.drawable.normale);
	    emoticons.put(":$",R.drawable.rosso);
	    emoticons.put("B-)",R.drawable.figo);
	    emoticons.put(":-S",R.drawable.confuso);
	    emoticons.put(";-)",R.drawable.occhiolino);
	    emoticons.put(":-O",R.drawable.boccaaperta);
	    emoticons.put(":-*",R.drawable.kiss);
	    emoticons.put(":-@",R.drawable.angry);
	    emoticons.put("@>--",R.drawable.flower);
	    emoticons.put(":O)",R.drawable.dog);
	    emoticons.put("=^.^=",R.drawable.cat);
	}

	//********************************************************************
	// **********************CLASSI****************************************
	//COMPARATORE
	public static class MsgComparator implements Comparator<MsgContatti> 
	{
		@Override
	    public int compare(MsgContatti o1, MsgContatti o2) 
		{
			// Sorts by nome with String.compareTo, so the order is case-sensitive: uppercase ASCII
			// letters come before lowercase ones. A null nome in o1 throws NullPointerException.
			return o1.nome.compareTo(o2.nome);
	    }

	}
	
	
	//********************************************************************
	// **********************METODI****************************************
	
	public static void scriviLogD(String fNome, String testo)
	{
	}

	/**
	 * Shows a title-less modal dialog that lists related apps. Each addApp call appends one
	 * tappable row to the linScroll container, in call order. The close button is tinted with the
	 * current theme before the dialog is shown.
	 */
	public static void showMoreAppDialog(final Activity act) 
	{
		//Apro una dialog modale
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mycustomdialog);
		final LinearLayout ll=(LinearLayout)dialog.findViewById(R.id.linScroll);
		
		final TextView tv=(TextView)dialog.findViewById(R.id.txt_titolo);
		tv.setText(act.getString(R.string.moreApp));
		tv.setTextColor(Color.BLACK);
		
		addApp(act, ll, R.drawable.ico_safevideo, R.string.app_safevideoInfo, "com.RenraVia.SafeVideo");
		addApp(act, ll, R.drawable.ico_blacklist, R.string.app_blacklistInfo,"com.RenraVia.blacklistcontacts");
		addApp(act, ll, R.drawable.ico_flashcall, R.string.app_flashcallinfo,"com.RenraVia.flashcall");
		addApp(act, ll, R.drawable.ico_safephoto, R.string.app_safephotoInfo,"com.RenraVia.SafePhoto");
		addApp(act, ll, R.drawable.ico_silencer, R.string.app_silencerInfo,"com.RenraVia.silencer");
		addApp(act, ll, R.drawable.ico_wiredsms, R.string.app_wiredsmsInfo,"com.RenraVia.WiredSmsTabletLite");
		addApp(act, ll, R.drawable.ico_irecycle2, R.string.app_irecycleInfo,"com.RenraVia.IRecycle");
		
		Button b3=(Button) dialog.findViewById(R.id.btn_chiudi);
		setTema(act, b3);
		b3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Appends one horizontal row to lin, with the icon first and the description after it. Tapping
	 * anywhere on the row passes the package name in link to Opzioni.apriMarket.
	 */
	private static void addApp(final Activity act, LinearLayout lin, int icona, int testo, final String link) 
	{
		LinearLayout ll=new LinearLayout(act);
		
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Opzioni.apriMarket(act.getBaseContext(), link);
				
			}
		});
		
		
		ImageView im=new ImageView(act);
		im.setImageResource(icona);
		ll.addView(im);
		
		TextView tv=new TextView(act);
		tv.setText(act.getString(testo));
		
		// The text view is the only weighted child of the row, so it takes the width left beside
		// the icon.
		LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f);	
		tv.setLayoutParams(l);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
	
		lin.addView(ll);
	}

	//FORMATTA UN NUMERO, ELIMINA SPAZI, TRATTINI, ECC.
	public static String pulisciNumero(String numero)
	{
		// A null number gives back an empty result rather than throwing.
		String num="";
		if (numero==null)
			num="";
		else
		{
			// Spaces and dashes are removed before EliminaPrefisso runs, so its length check
			// counts only digits and the "+". For example, "+44 20 7946-0000" becomes
			// "+442079460000" (13 characters). "44" does not match the pattern, so three
			// characters are dropped, giving "2079460000".
			num=EliminaPrefisso(numero.replace(" ", "").replace("-", ""));
			// Removes any "+" that EliminaPrefisso left in place. For example, "+12345" is shorter
			// than 9 characters, keeps its "+", and comes out as "12345".
			num = num.replace("+", "");
			scriviLogD("Pulizia Numero", "P: "+numero+" D:"+num);
		}
		return num;
	}
	
	private static String EliminaPrefisso (String num)
	{
		// Strips four characters (the "+" and a three-digit ITU-T E.164 country code) or else
		// three (the "+" and a two-digit code; a one-digit code also loses the first local digit,
		// as the numbers already stored were cleaned) only when the number starts with "+" and has
		// at least 9 characters; numbers without "+" keep any prefix they carry.
		boolean elimina = (num.startsWith("+") & num.length()>=9);
        if(elimina) num=num.substring(num.matches("\\+(2[1-689]|3[578]|42|5[09]|6[7-9]|8[0357-9]|9[679]).*") ? 4 : 3);
		return num;
	}

	/**
	 * Delays the banner setup by 150 ms through a Handler bound to the calling thread's Looper, so
	 * the caller must be on a thread that has one, normally the UI thread. The container with id
	 * layer is looked up when the Runnable runs, not when initAds is called.
	 */
	public static void initAds(final Activity act, final int layer) 
	{
		final Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				
				LinearLayout ll=(LinearLayout)act.findViewById(layer);
				// A banner is added only when all four Opzioni checks are false. If any is true,
				// the container is emptied and set to GONE so it takes no layout space.
				if(!Opzioni.isfullVersion() && !Opzioni.isUnlimitednoads() && !Opzioni.puoiNasconderPerOneClick()&& !Opzioni.isInNoAdsTime(act))
				{
					// Clearing first keeps repeated calls from stacking several banners in the
					// same container.
					ll.removeAllViews();
					ll.setVisibility(View.VISIBLE);
					
					AdView adView = new AdView(act);
					// One of two ad unit ids is chosen on each call, depending on whether
					// MyApplication.getRandomNumber(2) returns 0.
					if(MyApplication.getRandomNumber(2)==0)
						adView.setAdUnitId("YOUR_AD_UNIT_ID_1");
					else
						adView.setAdUnitId("YOUR_AD_UNIT_ID_2");
					
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdListener(new AdListener() {
						@Override
						public void onAdOpened() {
							// Opening an ad records the time through Opzioni.salvaLastTimeClick.
							Opzioni.salvaLastTimeClick(act);
						}
					});
					// Initiate a generic request to load it with an ad
			        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			        				.addTestDevice("YOUR_TEST_DEVICE_ID")
			        		        .build();
			        // The request marks the emulator and one device id as test devices.
			        adView.loadAd(adRequest);

					// Index 0 puts the banner first in the container.
					ll.addView(adView, 0);
				}
				else
				{	
					ll.removeAllViews();
					ll.setVisibility(View.GONE);
				}
				
			}
		}, 150);
		
	}

	/**
	 * Writes an int to the application's default SharedPreferences. commit() writes synchronously
	 * before it returns, so a later read such as getNumSmsRimanenti sees the new value.
	 */
	public static void impostaPreferenza(String preference, int valore) 
	{
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(preference, valore);
        editor.commit();
		
	}
	
	/**
	 * The Boolean overload, which does the same synchronous commit to the same default
	 * preferences.
	 */
	public static void impostaPreferenza(String preference, Boolean valore) 
	{
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(preference, valore);
        editor.commit();
		
	}

	/**
	 * Plays a sound resource once when Opzioni reports sound enabled. MediaPlayer.create returns
	 * null when it cannot prepare the resource. The NullPointerException that follows, like any
	 * other exception here, is swallowed, so the call simply does nothing.
	 */
	public static void playSound(final Activity act, int suono) 
	{
		try
		{
			if (Opzioni.isEnableSound())
			{
				MediaPlayer mp = MediaPlayer.create(act, suono);
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						// Each call creates its own player, and this listener resets and releases
						// it when playback ends. Overlapping calls therefore play at the same
						// time.
						mp.reset();
						mp.release();
					}
				});
			}
		} catch (Exception e)
		{

		}
	}

	/**
	 * Opens the system chooser for a plain-text ACTION_SEND mail. It is addressed to the
	 * _authorMail string resource, with the full app name as subject and the text from
	 * getInfoForSupport as body. HTUtils.inviaFlurry receives "SEND MAIL" before the chooser
	 * starts.
	 */
	public static void apriProgrammaInvioMail(Activity act) 
	{
		Intent mail_Intent = new Intent(android.content.Intent.ACTION_SEND);
		mail_Intent.setType("text/plain");
		mail_Intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{MyApplication.getContext().getString(R.string._authorMail)});
		mail_Intent.putExtra(android.content.Intent.EXTRA_SUBJECT, MyApplication.getContext().getString(R.string._app_nameCompleto));
		mail_Intent.putExtra(android.content.Intent.EXTRA_TEXT, getInfoForSupport());
		Intent chooser=Intent.createChooser(mail_Intent, "Send Mail");
		
		HTUtils.inviaFlurry("SEND MAIL");
		
		act.startActivity(chooser);

	}

	private static String getInfoForSupport() {
		// The four leading newlines leave blank lines above the device details in the mail body.
		String info="\n\n\n\n";
		info+="SMARTPHONE: "+ getModello();
		info+="\nVERSION: "+ Build.VERSION.RELEASE;
		// "U" when Opzioni reports the full version, "L" otherwise.
		info+="\nTYPE: "+ (Opzioni.isfullVersion()?"U":"L");
		try {
			// Adds versionName and versionCode joined by " - ". If the lookup throws
			// NameNotFoundException, this line is skipped and the rest of the text is still
			// returned.
			info+="\nAPP VERSION: "+MyApplication.getContext().getPackageManager().getPackageInfo(MyApplication.getContext().getPackageName(), 0).versionName+ " - " +MyApplication.getContext().getPackageManager().getPackageInfo(MyApplication.getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	
	/**
	 * Avoids naming the manufacturer twice. With MANUFACTURER "Foo", MODEL "Foo X1" gives "Foo X1"
	 * and MODEL "X1" also gives "Foo X1". startsWith is case-sensitive, so MODEL "foo X1" gives
	 * "Foo foo X1".
	 */
	private static String getModello()
    {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer))
            {
                    return model;
            } else
            {
                    return manufacturer + " " + model;
            }
    }

	
	/**
	 * Loads a small, upright bitmap from a content URI. getOrientation supplies the stored
	 * rotation and getScale a power-of-two sample size, and the decoded pixels are then copied
	 * through the rotation matrix. Returns null when the stream cannot be opened (the IOException
	 * is caught) or when decoding yields no bitmap.
	 */
	public static Bitmap getBitmap(Activity act, Uri selectedImageUri) 
	{
	    Bitmap bitmap = null;
	    int rotationInDegrees = getOrientation(act, selectedImageUri);
	    Matrix matrix = new Matrix();
	    if (rotationInDegrees != 0f) { matrix.preRotate(rotationInDegrees); }
		
	    Bitmap sourceBitmap = null;
	    try 
	    {
	    	BitmapFactory.Options o=new BitmapFactory.Options();
	    	o.inSampleSize=getScale(act, selectedImageUri);
			InputStream in = act.getContentResolver().openInputStream(selectedImageUri);
			 sourceBitmap = BitmapFactory.decodeStream(in,null, o);
			in.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	    if (sourceBitmap != null) 
	    {
	        // filter=true smooths pixels when the matrix rotates the image.
	        bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
	    }
	    return bitmap;	
	}

	/**
	 * Reads the MediaStore orientation column in degrees, which getBitmap passes to
	 * Matrix.preRotate. A null cursor or any row count other than one gives 0, meaning no
	 * rotation.
	 */
	private static int getOrientation(Context context, Uri photoUri) 
	{
	    Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

	    if (cursor == null || cursor.getCount() != 1) 
	    {
	        if (cursor != null)
	            cursor.close();
	        return 0; /* Assume it's 0. */
	    }

	    cursor.moveToFirst();
	    int orientation = cursor.getInt(0);
	    cursor.close();
	    return orientation;
	}

	/**
	 * Decodes only the bounds of the image, then doubles the sample size until halving once more
	 * would bring both sides to 75 pixels or fewer.
	 */
	private static int getScale(Activity act, Uri selectedImageUri) 
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		/*
		 * finds the resolution of the image without loading it into memory.
		 */
		try {
			InputStream in = act.getContentResolver().openInputStream(selectedImageUri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The new size we want to scale to
		final int REQUIRED_SIZE = 75;
		// Find the correct scale value. It should be the power of 2.
		int scale = 1;
		// Example for a 1000x600 image: at scale 1, 2 and 4 the width check (500, 250, 125) is
		// still above 75. At scale 8, 1000/8/2=62 and 600/8/2=37, so the loop stops and returns 8,
		// which decodes to about 125x75. When both sides are 151 or less, the scale stays at 1.
		while (o.outWidth / scale / 2 > REQUIRED_SIZE
				|| o.outHeight / scale / 2 > REQUIRED_SIZE) {
			scale *= 2;
		}

		return scale;

	}

	/**
	 * Resolves a content URI to the file path in the MediaStore DATA column.
	 */
	public static String getPath(Activity act, Uri uri) 
	{

	    String path=null;
	    String[] projection = {MediaStore.Images.Media.DATA };
	    CursorLoader cursorLoader = new CursorLoader(act, uri, projection, null, null, null);        
	    Cursor cursor = null;
	    try 
	    {
	      // Runs the query synchronously on the calling thread. No row or no data column gives null.
	      cursor = cursorLoader.loadInBackground();
	      if(cursor==null) return path;
	      int column_index = 
	              cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	      if (column_index >= 0 && cursor.moveToFirst())
	      path=cursor.getString(column_index);
	    } finally 
	    {
	      // Closing in finally also releases the cursor if getString throws.
	      if (cursor != null) {
	        cursor.close();
	      }
	    }
	    return path;
	}

	/**
	 * Reads the "haVotato" flag, which is false until true is stored under that key.
	 */
	public static boolean haVotato(Context cont)
	{
		return PreferenceManager.getDefaultSharedPreferences(cont).getBoolean("haVotato", false);
	}
	
	/**
	 * Remaining SMS allowance, 25 until a value is stored. ImportSms lowers it on each saved
	 * message when the app is not the full version.
	 */
	public static int getNumSmsRimanenti(Context cont)
	{
		return PreferenceManager.getDefaultSharedPreferences(cont).getInt("smsrimanenti", 25);
	}
	
	/**
	 * Same pattern with the key "contattirimanenti", which defaults to 3.
	 */
	public static int getNumContattiRimanenti(Context cont)
	{
		return PreferenceManager.getDefaultSharedPreferences(cont).getInt("contattirimanenti", 3);
	}

	/**
	 * An unknown id makes findViewById return null. The resulting NullPointerException is caught
	 * and passed to scriviLogD, so nothing changes on screen.
	 */
	public static void setViewVisibility(Activity a, final int view, int visibility)
	{
		try
		{
			View txt=a.findViewById(view);
			txt.setVisibility(visibility);
		}catch (Exception e)
		{
			scriviLogD("setViewVisibility",e.getMessage());
		}
		
	}
	
	public static String getPersonalPicture(Context cont)
	{
		return PreferenceManager.getDefaultSharedPreferences(cont).getString("personalPicture", "");
	}

	/**
	 * Stores the picture reference as a string under "personalPicture" with a synchronous commit.
	 * getPersonalPicture reads the same key.
	 */
	public static void setPersonalPicture(Context cont, String uriPicture) 
	{
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(cont);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("personalPicture", uriPicture);
        editor.commit();
		
	}
	
	/**
	 * Applies the opaque theme colour.
	 */
	public static void setTema(Context cont, View view)
	{
		setTema(cont, view, false);
	}
	
	/**
	 * Theme numbers 1 to 6 select blu, giallo, rosso, verde, verdescuro and celeste, or their
	 * _semi variants when semitrasparente is true. Any other number falls back to blu, like theme
	 * 1. Exceptions, such as from a null view, are swallowed and leave the background unchanged.
	 */
	public static void setTema(Context cont, View view, boolean semitrasparente)
	{
		int tema=Opzioni.getNumeroTema();
		try
		{
			if(!semitrasparente)
			{
				switch (tema)
				{
					case 1: view.setBackgroundColor(cont.getResources().getColor(R.color.blu));
							break;
					case 2: view.setBackgroundColor(cont.getResources().getColor(R.color.giallo));
							break;
					case 3: view.setBackgroundColor(cont.getResources().getColor(R.color.rosso));
							break;
					case 4: view.setBackgroundColor(cont.getResources().getColor(R.color.verde));
							break;
					case 5: view.setBackgroundColor(cont.getResources().getColor(R.color.verdescuro));
							break;
					case 6: view.setBackgroundColor(cont.getResources().getColor(R.color.celeste));
							break;
					default: view.setBackgroundColor(cont.getResources().getColor(R.color.blu));
							break;
				
				}
			}else
			{
				switch (tema)
				{
					case 1: view.setBackgroundColor(cont.getResources().getColor(R.color.blu_semi));
							break;
					case 2: view.setBackgroundColor(cont.getResources().getColor(R.color.giallo_semi));
							break;
					case 3: view.setBackgroundColor(cont.getResources().getColor(R.color.rosso_semi));
							break;
					case 4: view.setBackgroundColor(cont.getResources().getColor(R.color.verde_semi));
							break;
					case 5: view.setBackgroundColor(cont.getResources().getColor(R.color.verdescuro_semi));
							break;
					case 6: view.setBackgroundColor(cont.getResources().getColor(R.color.celeste_semi));
							break;
					default: view.setBackgroundColor(cont.getResources().getColor(R.color.blu_semi));
							break;
				
				}
				
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Tints the existing background instead of replacing it. SRC_ATOP draws the theme colour only
	 * over the drawable's non-transparent pixels.
	 */
	public static void setTemaBack(Context cont, View view)
	{
		setTemaBack(cont, view, PorterDuff.Mode.SRC_ATOP);
	}
	
	/**
	 * Uses the same theme mapping as setTema. The view must already have a background, because a
	 * null drawable throws NullPointerException here and nothing catches it.
	 */
	private static void setTemaBack(Context cont, View view, PorterDuff.Mode modo)
	{
		int tema=Opzioni.getNumeroTema();
	   
	    Drawable d = view.getBackground();
		switch (tema)
		{
			case 1: d.setColorFilter(cont.getResources().getColor(R.color.blu), modo);
					break;
			case 2: d.setColorFilter(cont.getResources().getColor(R.color.giallo), modo);
					break;
			case 3: d.setColorFilter(cont.getResources().getColor(R.color.rosso), modo);
					break;
			case 4: d.setColorFilter(cont.getResources().getColor(R.color.verde), modo);
					break;
			case 5: d.setColorFilter(cont.getResources().getColor(R.color.verdescuro), modo);
					break;
			case 6: d.setColorFilter(cont.getResources().getColor(R.color.celeste), modo);
					break;
			default:d.setColorFilter(cont.getResources().getColor(R.color.blu), modo);
					break;
		
		}

		view.setBackgroundDrawable(d);
	}
	
	/**
	 * Same tint as setTemaBack, applied to the ImageView's image drawable. A view with no image
	 * throws NullPointerException.
	 */
	public static void setTemaImg(Context cont, ImageView view)
	{
		int tema=Opzioni.getNumeroTema();
	   
	    Drawable d = view.getDrawable();
	    
		switch (tema)
		{
			case 1: d.setColorFilter(cont.getResources().getColor(R.color.blu), PorterDuff.Mode.SRC_ATOP);
					break;
			case 2: d.setColorFilter(cont.getResources().getColor(R.color.giallo), PorterDuff.Mode.SRC_ATOP);
					break;
			case 3: d.setColorFilter(cont.getResources().getColor(R.color.rosso), PorterDuff.Mode.SRC_ATOP);
					break;
			case 4: d.setColorFilter(cont.getResources().getColor(R.color.verde), PorterDuff.Mode.SRC_ATOP);
					break;
			case 5: d.setColorFilter(cont.getResources().getColor(R.color.verdescuro), PorterDuff.Mode.SRC_ATOP);
					break;
			case 6: d.setColorFilter(cont.getResources().getColor(R.color.celeste), PorterDuff.Mode.SRC_ATOP);
					break;
			default:d.setColorFilter(cont.getResources().getColor(R.color.blu), PorterDuff.Mode.SRC_ATOP);
					break;
		
		}

		view.setImageDrawable(d);
	}

	/**
	 * Returns the colour setTema would apply for the same theme and flag. If a lookup throws, it
	 * falls back to opaque verdescuro even when semitrasparente is true.
	 */
	public static int getColour(Context cont,boolean semitrasparente)
	{
		int tema=Opzioni.getNumeroTema();
		int color=0;
		try
		{
			if(!semitrasparente)
			{
				switch (tema)
				{
					case 1: color=cont.getResources().getColor(R.color.blu);
							break;
					case 2: color=cont.getResources().getColor(R.color.giallo);
							break;
					case 3: color=cont.getResources().getColor(R.color.rosso);
							break;
					case 4: color=cont.getResources().getColor(R.color.verde);
							break;
					case 5: color=cont.getResources().getColor(R.color.verdescuro);
							break;
					case 6: color=cont.getResources().getColor(R.color.celeste);
							break;
					default: color=cont.getResources().getColor(R.color.blu);
							break;
				
				}
			}else
			{
				switch (tema)
				{
					case 1: color=cont.getResources().getColor(R.color.blu_semi);
							break;
					case 2: color=cont.getResources().getColor(R.color.giallo_semi);
							break;
					case 3: color=cont.getResources().getColor(R.color.rosso_semi);
							break;
					case 4: color=cont.getResources().getColor(R.color.verde_semi);
							break;
					case 5: color=cont.getResources().getColor(R.color.verdescuro_semi);
							break;
					case 6: color=cont.getResources().getColor(R.color.celeste_semi);
							break;
					default: color=cont.getResources().getColor(R.color.blu_semi);
							break;
				
				}
				
			}
		} catch (Exception e)
		{
			color=cont.getResources().getColor(R.color.verdescuro);
		}
		return color;
	}

	/**
	 * Puts ImageSpans over emoticon codes in s, editing it in place. When not loading and start is
	 * above 5, the scan begins 5 characters before start, so a 5-character code ending at start,
	 * such as "=^.^=", is still found. For example, start 12 scans from 7, while start 5 or
	 * inLoading scans from 0.
	 */
	public static void addSmiledText(Context ch,Editable s,boolean inLoading,int start)
	{
		int inizio=0;
		if(start>5 && !inLoading)
			inizio=start-5;
		
	    for (int index = inizio; index < s.length(); index++) 
	    {	
	        for (Map.Entry<String, Integer> entry : emoticons.entrySet()) 
	        {
	            int length = entry.getKey().length();
	            // Skips keys that would run past the end of the text.
	            if (index + length > s.length())
	                continue;
	            if (s.subSequence(index, index + length).toString().equals(entry.getKey())) 
	            {
	                s.setSpan(new ImageSpan(ch, entry.getValue()), index, index+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                // After a match, the index jumps past the code, so matches never overlap. For
	                // ":-)" at index 3, the index becomes 5 and the loop increment moves it to 6.
	                // The break ends the key loop because no other key can match at the same
	                // index.
	                index += length - 1;
	                break;
	            }
	        }
	    }

	}
	
	/**
	 * Same scan, starting from the view's selection start. Each check copies the whole text into a
	 * new SpannableString. On a match, the copy with its new span is set back on the view, so
	 * later copies carry the earlier spans.
	 */
	public static void addSmiledText(Context ch,TextView s,boolean inLoading)
	{
		int inizio=0;
		if(s.getSelectionStart()>5 && !inLoading)
			inizio=s.getSelectionStart()-5;
		
	    for (int index = inizio; index < s.length(); index++) 
	    {	
	        for (Map.Entry<String, Integer> entry : emoticons.entrySet()) 
	        {
	            int length = entry.getKey().length();
	            if (index + length > s.length())
	                continue;
	            
	            SpannableString ss = new SpannableString(s.getText());
	            if (ss.subSequence(index, index + length).toString().equals(entry.getKey())) 
	            {
	                ss.setSpan(new ImageSpan(ch, entry.getValue()), index, index+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                index += length - 1;
	                s.setText(ss);
	                break;
	            }
	        }
	    }

	}

	/**
	 * Inserts one message row into dbsms with cancellato set to 0. On success outside the full
	 * version, the remaining-SMS counter is lowered: with no stored value, it reads the default 25
	 * and stores 24. If insert returns -1, a toast is shown and the counter is left unchanged.
	 */
	public static void ImportSms(Context ch, int idContatto, String testo, long data, boolean ricevuto)
	{
		ContentValues values = new ContentValues();
		values.put("contattoid", idContatto);
		values.put("body", testo);
		values.put("data", data);
		values.put("ricevuto", ricevuto);
		values.put("cancellato", 0);

		if (MyApplication.getDatabase().insert("dbsms", null, values)!=-1)
		{
			// Se la versione è lite aggiorno i SMS disponibili
			if (!Opzioni.isfullVersion())
			{
				int numSmsRimanenti = getNumSmsRimanenti(ch);
				numSmsRimanenti--;
				impostaPreferenza("smsrimanenti", numSmsRimanenti);
			}
		}else
				Toast.makeText(ch, ch.getString(R.string.smsNoSaved), Toast.LENGTH_LONG).show();
		values.clear();
		
	}

	/**
	 * Shows the message with yes and no buttons bound to the two listeners. Builder.show creates
	 * and displays the dialog itself.
	 */
	public static void DialogYesNo(Context cnt, int stringId, DialogInterface.OnClickListener yesClick, DialogInterface.OnClickListener noClick)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
		builder.setMessage(stringId).setPositiveButton(R.string.yes, yesClick).setNegativeButton(R.string.no, noClick);
		builder.create();
		builder.show();
	}

	//METTE LO STATO SMSNONLETTI DI UN CONTATTO
	public static void setSmsLetti(int idContatto, boolean cisonosmsnonletti)
	{
		ContentValues values = new ContentValues();
		values.put("smsnonletti", cisonosmsnonletti);

		// Updates only the contact whose _id equals idContatto, passed as a selection argument. A
		// count of 0 means no row has that id.
		int num = MyApplication.getDatabase().update("contatti", values, "_id = ?", new String[]
		{ idContatto + "" });

		if (num == 0)
			scriviLogD("ERRORE", "StatoSmsNONAggiornato");

		values.clear();
	}

	/**
	 * Creates an explicit Intent from an implicit Intent for a service.
	 *
	 * @param context
	 *            application context for extracting package information
	 * @param implicitIntent
	 *            the implicit intent
	 * @return the explicit intent, or null unless exactly one service matches
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent)
	{

		// Retrieve all services that can match the given intent

		PackageManager pm = context.getPackageManager();

		// queryIntentServices lists every service whose intent filter matches.
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

		// Make sure services exist

		Intent explicitIntent = null;

		// Two matching services give null, just as none do, so a caller cannot tell an ambiguous
		// match from a missing service.
		if (resolveInfo != null && resolveInfo.size() == 1)
		{

			ResolveInfo serviceInfo = resolveInfo.get(0);

			// Get component info and create ComponentName

			String packageName = serviceInfo.serviceInfo.packageName;

			String className = serviceInfo.serviceInfo.name;

			ComponentName component = new ComponentName(packageName, className);

			// Create a new intent. Use the old one for extras and such reuse
			explicitIntent = new Intent(implicitIntent);

			// Set the component to be explicit
			explicitIntent.setComponent(component);

		}

		return explicitIntent;

	}
	
}
