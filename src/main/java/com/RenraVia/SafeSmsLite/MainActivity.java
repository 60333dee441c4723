package com.RenraVia.SafeSmsLite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends ActionBarActivity {

	private static String pwd = "";
	private boolean mBound;

	private static final int NOTIFICA = 1234;
	private SafeService mSafeSmsService = null;
	private final int[] valore = { 0, 0, 0, 0 };
	private int idxnum = 0;	

	private final BroadcastReceiver mSMSReceived = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				try {
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] msgs = new SmsMessage[pdus.length];
					
					String num = "";
					String testo = "";
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						num = msgs[i].getOriginatingAddress();
						testo = testo + msgs[i].getMessageBody();
					}
					
					int idcontatto = numIsPresenteInListaBloccati(num);
										
					if (idcontatto != -1) {

						if (!Opzioni.isfullVersion() && !Opzioni.isUnlimitedsms() && Utils.getNumSmsRimanenti(MyApplication.getContext()) <= 0) {
							Toast.makeText(MainActivity.this.getBaseContext(), getString(R.string.noSpazioPerAltriSms), Toast.LENGTH_LONG).show();
							HTUtils.inviaFlurry("RICEZIONE SMS MA SPAZIO SMS FINITO");
						} else {
							
							abortBroadcast();							
							
							if (!Opzioni.isNotificheSonore()) {
								AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
								am.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
							}							
							
							saveSms(idcontatto, testo);
							
							HTUtils.inviaFlurry("RICEZIONE SMS");
							
							setResultData(null);

							cancellaEventualeSMS(num, testo, false);
														
							if (MyApplication.contattiRefresh != null) {
								final Message tmsg = MyApplication.contattiRefresh.obtainMessage();
								final Bundle b = new Bundle();
								b.putString("REFRESH", "REFRESH");
								tmsg.setData(b);
								MyApplication.contattiRefresh.sendMessage(tmsg);
								Log.d("REFRESH","REFRESH");
							}
							
							final String numero = num;
							final String msg = testo;
							
							@SuppressWarnings("rawtypes")
							Handler handler = new Handler();							
							Runnable r = new Runnable() {
								@Override
								public void run() {
									cancellaEventualeSMS(numero, msg, true);
								}
							};
							handler.postDelayed(r, 2500);							
						}
					}
				} catch (Exception e) {
					HTUtils.inviaFlurry("PROBLEMA RICEZIONE SMS");
				}
			}
		}
	};
	

	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName className) {
			mSafeSmsService = null;
		}

		public void onServiceConnected(ComponentName className, IBinder binder) {
			mSafeSmsService = ((SafeService.MyBinder) binder).getService();
			mBound = true; 
			try {				
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					boolean back = extras.getBoolean("VaiInBAckground",false);
					if (back) {
						Bundle extr = new Bundle();
						getIntent().replaceExtras(extr);   //cancella extras
						onBackPressed();					
					}
				}
			}catch(Exception e) {}			
			
		}
	};
	
    public final Handler gestisciTapJoy = new Handler() {           
        @Override           
        public void handleMessage(Message msg) {              
        	final Bundle bundle = msg.getData();
        	if (bundle.containsKey(TapJoyHelper.TEXT)) {
        		Toast.makeText(MainActivity.this, bundle.getString(TapJoyHelper.TEXT), Toast.LENGTH_SHORT).show();
        	}
        }           
    };	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false); 

		setContentView(R.layout.main2);
		
		final IntentFilter fp = new IntentFilter();
		fp.addAction("android.provider.Telephony.SMS_RECEIVED");
		fp.setPriority(999);
		registerReceiver(mSMSReceived, fp);		
		
		HTUtils.initFlurry(this);
		HTUtils.inviaFlurry("AVVIO APP");		
		
		bindService(new Intent(this, SafeService.class), mConnection, Context.BIND_AUTO_CREATE);
		
		TextView txtVersion = (TextView)findViewById(R.id.textVersion);
		txtVersion.setText(HTUtils.getVersion(this));
		
		configKey(1, R.id.lay_key1);
		configKey(2, R.id.lay_key2);
		configKey(3, R.id.lay_key3);
		configKey(4, R.id.lay_key4);
		configKey(5, R.id.lay_key5);
		configKey(6, R.id.lay_key6);
		configKey(7, R.id.lay_key7);
		configKey(8, R.id.lay_key8);
		configKey(9, R.id.lay_key9);
		configKey(0, R.id.lay_key0);
		
        View btnCanc = findViewById(R.id.lay_keycanc);
        btnCanc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				if (idxnum > 0) {
					idxnum--;
					valore[idxnum] = 0;
					changePallino(idxnum, false);
				}
            }
        });
        
		Opzioni.caricaConfigurazioni(MyApplication.getContext());
		
		if(!Opzioni.isfullVersion()) {
			if (Opzioni.isTapJoyEnabled()) {
				TapJoyHelper.AttivaTapJoy(this);	
			} 
		}
	}
	
    @Override
    public void onStart() {
    	 super.onStart();
    	 TapJoyHelper.tjhandler = gestisciTapJoy;
    }
	
	void configKey(int num, int k) {
		TextView t = (TextView) findViewById(k);
		t.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (idxnum < 4) {
					valore[idxnum] = num;
					changePallino(idxnum, true);
					idxnum++;
					if (idxnum > 3) {
						checkCode();
					}
				}
			}
		});
	}
	
	void changePallino(int indice, boolean isAttivo) {
		switch (indice) {
		case 0:
			ImageView img = (ImageView) findViewById(R.id.imageView1);
			setCirleImg(img, isAttivo);
			break;
		case 1:
			ImageView img1 = (ImageView) findViewById(R.id.imageView2);
			setCirleImg(img1, isAttivo);
			break;
		case 2:
			ImageView img2 = (ImageView) findViewById(R.id.imageView3);
			setCirleImg(img2, isAttivo);
			break;
		case 3:
			ImageView img3 = (ImageView) findViewById(R.id.imageView4);
			setCirleImg(img3, isAttivo);
			break;
		}
	}

	void setCirleImg(ImageView img, boolean isAttivo) {
		if (isAttivo) {
			img.setImageResource(R.drawable.cerchio_b);
		} else {
			img.setImageResource(R.drawable.cerchio_g);
		}
	}
	
	@SuppressWarnings("deprecation")
	void applicaTema() {
		View rl = findViewById(R.id.layout);
		Utils.setTema(this, rl);
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(this, false)));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}	

	@Override
	public void onResume() {
		super.onResume();

		settaLayout();
		Opzioni.caricaConfigurazioni(MyApplication.getContext());
		
		// Cancella notifiche
		final NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNM.cancel(NOTIFICA);		
		
        Utils.initAds(this, R.id.layAds);
        applicaTema();
	}

	private void settaLayout() {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		pwd = settings.getString("password1", "1234");
		Opzioni.setfullVersion(settings.getBoolean("fullVersion", false));
		
		TextView tx = (TextView) findViewById(R.id.textView1);
		if (pwd.equals("1234")) {
			tx.setText(R.string.setPwd);
		} else {
			tx.setText(R.string.insertPwd);
		}
	}
	
	private void checkCode() {

		final String pwdtemp = String.valueOf(valore[0]) + String.valueOf(valore[1]) + String.valueOf(valore[2]) + String.valueOf(valore[3]); 
		if (pwd != null && pwd.equals(pwdtemp)) {
			resetVar();
			
			final Intent intent = new Intent(this, ListaContatti.class);
			startActivity(intent);			
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (pwd != null && pwdtemp.equals("9999") && !pwd.equals(pwdtemp)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.attenzione);
			alert.setMessage(R.string.vuoiproseguire);
			alert.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
		            		MyApplication.getDatabase().delete("dbsms", null, null);
		            		MyApplication.getDatabase().delete("contatti", null, null);

		            		resetVar();

							final Intent intent = new Intent(MainActivity.this, ListaContatti.class);
							startActivity(intent);			
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}
					});

			alert.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							resetVar();
						}
					});

			alert.show();				
		} else {
			
			resetVar();
			Toast.makeText(this, getString(R.string.wrongPwd), Toast.LENGTH_SHORT).show();
		}
	}

	void resetVar() {
		ImageView img = (ImageView) findViewById(R.id.imageView1);
		img.setImageResource(R.drawable.cerchio_g);
		ImageView img1 = (ImageView) findViewById(R.id.imageView2);
		img1.setImageResource(R.drawable.cerchio_g);
		ImageView img2 = (ImageView) findViewById(R.id.imageView3);
		img2.setImageResource(R.drawable.cerchio_g);
		ImageView img3 = (ImageView) findViewById(R.id.imageView4);
		img3.setImageResource(R.drawable.cerchio_g);
		valore[3] = valore[2] = valore[1] = valore[0] = 0;
		idxnum = 0;
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mSMSReceived);
		if (mBound) {
			unbindService(mConnection);
		}
		HTUtils.endFlurry(this);
	}
	
	void cancellaEventualeSMS(String numero, String testo, Boolean ripristinaSuono) {
		
		Cursor cursor2 = null;
		final String[] projection2 = new String[] { "_id" };

		final java.util.Date d = new java.util.Date();
		final String selection2 = "address LIKE ? AND body = ? AND ("+d.getTime()+" - date < 60000)";
		final String[] selectionArgs2 = new String[] { numero, testo };

		try {
			cursor2 = getContentResolver().query(Uri.parse("content://sms"), projection2, selection2, selectionArgs2, "date  DESC LIMIT 50");

			while (cursor2.moveToNext()) {
				final String id = cursor2.getString(cursor2.getColumnIndex("_id"));
				
				aggiornaStatoSms(id);
				
				// cancella dai sms di android
				getContentResolver().delete(Uri.parse("content://sms/"+id), null, null);
				
				String SMS_MIME_TYPE = "vnd.android-dir/mms-sms";
				Intent defineIntent = new Intent(Intent.ACTION_MAIN);
				defineIntent.setType(SMS_MIME_TYPE);						
				int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
				defineIntent.setFlags(flags);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, defineIntent, 0);
				pendingIntent.send();
			}
		} catch (Exception e) {

		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
		}
		if (ripristinaSuono) {
			AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
		}					
	}
	
	void aggiornaStatoSms(String id) {
		try {
			final ContentValues newValues = new ContentValues();
			newValues.put("read", "1");
			
			getContentResolver().update(Uri.parse("content://sms/"), newValues, " _ID=" + id, null);
		}catch(Exception e) {
			Utils.scriviLogD("ERRORE UPDATE", e.getMessage());
		}
	}

	int numIsPresenteInListaBloccati(String numero) {
		int idcontatto = -1;
		
		Cursor cursor1 = null;
		String numeroPulito = Utils.pulisciNumero(numero);
		String percento = (numeroPulito.length()>=5) ? "%" : "";
		try {
			if (!MyApplication.getDatabase().isOpen()) {
				MyApplication.setDatabase(MyApplication.getHelper().getWritableDatabase());
			}
			
			cursor1 = MyApplication.getDatabase().query("contatti", new String[] { "_id" }, "numero LIKE ?", new String [] { percento + numeroPulito + percento }, null, null, null);
			
			if (cursor1.getCount()>0) {
				while (cursor1.moveToNext()) {
					idcontatto = cursor1.getInt(0);
				}
			} else {
				idcontatto = -1;
			}
		} catch (Exception e) {

		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
		}
		return idcontatto;
	}	
	
	void saveSms(int idContatto, String testo) {
		
		final ContentValues values = new ContentValues();
		values.put("contattoid", idContatto);
		values.put("body", testo);
		values.put("data", new Date().getTime());
		values.put("ricevuto", true);
		values.put("cancellato", 0);
        final long insertCount = MyApplication.getDatabase().insert("dbsms", null, values);		

        if(insertCount != -1) {
        	
        	Utils.setSmsLetti(idContatto, true);
  
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    		String frase = settings.getString("fraseScelta",getString(R.string.frase1));

    		creaNotifica(NOTIFICA, getString(R.string.attenzione), getString(R.string.attenzione), frase, true, true);
    		
    		if(!Opzioni.isfullVersion()) {        	
	        	int numSmsRimanenti = Utils.getNumSmsRimanenti(this);
	        	numSmsRimanenti--;
	        	Utils.impostaPreferenza("smsrimanenti", numSmsRimanenti);				
			}
        } else  {
    		Toast.makeText(getBaseContext(), getString(R.string.smsNoSaved), Toast.LENGTH_LONG).show();
        }
	}
	
	@SuppressWarnings("deprecation")
	void creaNotifica(int idNotifica, String tickerText, String contentTitle, String contentText, boolean cancellabile, boolean opzioniAggiuntive) {
		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon;
		if (Opzioni.usaIconaAndroid()) {
			icon = R.drawable.ic_android_l;
		} else if(Opzioni.usaIconaVuota()) {
			icon = R.drawable.empty;
		}else {
			icon = R.drawable.ic_icona_mini;
		}			
		
		final Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		
		final Intent notificationIntent = new Intent(this, MainActivity.class);
		if(Opzioni.notificaCliccabile() || (Build.VERSION.SDK_INT < 14)) {
			final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		} else {
			notification.setLatestEventInfo(this, contentTitle, contentText, null);
		}
		
		if(!cancellabile) {
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}
		
		if (opzioniAggiuntive) {
			if (Opzioni.isNotificheSonore()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			if (Opzioni.isNotificheVibranti()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			if (Opzioni.isNotificheFlashingLed()) {
				notification.defaults |= Notification.DEFAULT_LIGHTS;
			}
		}

		mNotificationManager.notify(idNotifica, notification);
	}
	
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
		
		HTUtils.inviaFlurry("MINIMIZZA");
		if (mSafeSmsService != null) {
			mSafeSmsService.vaiInForeground();
		}
	}

	void confermaUscita() {
		if (Opzioni.chiediPwdSuUscita() && !pwd.equals("1234")) {
			showPwdDialog(MainActivity.this, R.string.selectOldPwd);
		} else {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.attenzione);
			alert.setMessage(R.string.vuoiuscire);
			alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Utils.playSound(MainActivity.this, R.raw.button);
							chiudiApp();
						}
					});

			alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Utils.playSound(MainActivity.this, R.raw.button);									
						}
					});

			alert.show();
		}
	}

	void showPwdDialog(Context mContext, int testo) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getString(testo));
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText ed1 = new EditText(mContext);
		ed1.setWidth(240);
		ed1.setPadding(4, 0, 4, 10);
		ed1.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter maxLengthFilter = new InputFilter.LengthFilter(4);
		ed1.setFilters(new InputFilter[]{maxLengthFilter});
		ll.addView(ed1);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		final String pwd = settings.getString("password1", "1234");

		Button b1 = new Button(mContext);
		b1.setText("OK");		
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ed1.getText().length() > 0&& pwd.equals(ed1.getText().toString())) {
					dialog.dismiss();
					chiudiApp();
				} else {
					dialog.dismiss();
				}
			}
		});

		ll.addView(b1);
		dialog.setContentView(ll);
		dialog.show();
	}
	
	void chiudiApp() {		
		finish();
	}	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
       switch (item.getItemId()) {
           case R.id.mailAuthor:
               Utils.apriProgrammaInvioMail(this);
               break;
           case R.id.moreApp:
               Utils.showMoreAppDialog(this);
               break;
           case R.id.Close:
               confermaUscita();
               break;               
           case R.id.temi:
               scegliTema();
               break;              
           default:
           	ret = false;
           	break;
       }
       return ret;
   }	
    
    void scegliTema() {

    	ArrayList<String> atemi = new ArrayList<String>();
    	atemi.add(getString(R.string.Blu));
    	atemi.add(getString(R.string.Giallo));
    	atemi.add(getString(R.string.Rosso));
    	atemi.add(getString(R.string.Verde));
    	atemi.add(getString(R.string.VerdeScuro));
    	atemi.add(getString(R.string.Celeste));
    	final CharSequence[] temi = atemi.toArray(new String[atemi.size()]);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.choosetheme));
    	builder.setItems(temi, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			
    			Opzioni.setNumeroTema(item+1);
    			Opzioni.salvaConfigurazioni(getBaseContext());
    			applicaTema();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();    
    }    
}
