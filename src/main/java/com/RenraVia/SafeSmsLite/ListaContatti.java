/*
 * Drives the app's main contacts screen: a navigation drawer switches between an inbox and a trash
 * folder, and the content area lists the app's own protected contacts, read from the local
 * "contatti" table together with each contact's latest message from "dbsms". Contacts can be
 * imported from the phone book or typed in by hand, given a picture, soft-deleted into the trash,
 * restored, or removed for good. Each insert or delete adjusts the remaining contact and SMS
 * quotas kept in preferences. The field cartellaCorrente is shared state that decides which rows
 * are listed, which menu entries appear and whether a delete moves rows to the trash or erases
 * them. The screen also handles the full-version upgrade through billing services and code
 * redemption, the password setup dialogs, themes, ads and coin balances, with Handlers letting
 * background helpers call back into it.
 */
package com.RenraVia.SafeSmsLite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.IInAppBillingService;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;
import com.nokia.payment.iap.aidl.INokiaIAPService;
import com.tapjoy.TapjoyConnect;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaContatti extends ActionBarActivity  {
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult; 1001 is used
	 * for the billing purchase flow.
	 */
	private static final int PICK_CONTACT = 1;
	private static final int SELECT_PICTURE = 2;
	private static final int AGGIORNAMENTO_SETTAGGI = 3;

	/**
	 * Used as the dialog context by methods that take a Context, so they can be shared with static
	 * helpers.
	 */
	private final Context ctx = this;
	/**
	 * Launch count at which the full-version dialog is shown and the counter is reset in
	 * setExtraDialog.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 8;
	/**
	 * Rebuilt on every caricaLista call; context menu, swipe dismiss and theme changes all index
	 * into this adapter by list position.
	 */
	private ContattiArrayAdapter msgContattiArrayAdapter;
	/**
	 * Group id given to every context menu entry so onContextItemSelected can ignore items from
	 * other menus.
	 */
	private static final int CONTEXT_MENU_GROUP = 0;
	IInAppBillingService mService;
	private final boolean hasHeader = true;
	/**
	 * Contact id whose picture is being chosen; it is also persisted under the "contattoid"
	 * preference so the result handler can read it back.
	 */
	private static String tmpIdContact = "";
	/**
	 * Product id used by every purchase path and by code redemption; a purchase or owned item
	 * counts only when its id equals this string.
	 */
	private static final String iapItem0 = "fullversion"; /* Full Version */
	private INokiaIAPService mServiceN = null;
	public String idGCM;
	/**
	 * Both service fields are filled from the same binder and cleared together; onDestroy unbinds
	 * only while mService is non-null.
	 */
	final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mServiceN = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			mServiceN = INokiaIAPService.Stub.asInterface(service);
		}
	};
	/**
	 * Opens the conversation for the tapped contact, passing its numeric id, photo URI and the
	 * current folder so ListaSms can show the same view.
	 */
	private final AdapterView.OnItemClickListener listaOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Utils.playSound(ListaContatti.this, R.raw.button);
			Intent intent = new Intent(ListaContatti.this, ListaSms.class);
			Bundle b = new Bundle();
			// The contact id is stored as a String in MsgContatti and parsed here; a non-numeric
			// id would throw NumberFormatException.
			b.putInt("contattoid", Integer.parseInt(msgContattiArrayAdapter.getItem(position).id));
			String foto = msgContattiArrayAdapter.getItem(position).urifoto;
			b.putString("contattoimg", foto);
			b.putInt("cartella", cartellaCorrente);
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_out_left,  R.anim.slide_in_right);
		}

	};

	/**
	 * Receives the reply to the "getCode" call queued by showInsertCodeDialog, which installs this
	 * handler as WebConnect.transhandler; any message carrying the getCode key unlocks the full
	 * version.
	 */
	public final Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().containsKey("getCode")) {
				registraPassaggioAFullVersion();
			}
		}
	};

	/**
	 * Published as MyApplication.contattiRefresh in onResume and cleared in onPause, so refresh
	 * requests reach the list only while the screen is in the foreground; any message reloads it.
	 */
	public final Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			caricaLista();
		}
	};

	/**
	 * Installed as TapJoyHelper.tjhandler in onStart; a bundle with the UPDCOINS key carries the
	 * coin currency name and VALORE its amount.
	 */
	public final Handler gestisciTapJoy = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey(TapJoyHelper.UPDCOINS)) {
				aggiornaCoin(bundle.getInt(TapJoyHelper.VALORE), bundle.getString(TapJoyHelper.UPDCOINS));
			}
		}
	};

	InAppObserver observer = null;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private List<DrawerItem> dataList;
	private CustomDrawerAdapter adapter;
	/**
	 * Folder currently shown; it selects rows in estraiListaContatti, hides the add button and
	 * restore entry outside the inbox, and chooses soft or hard delete in cancellaContatto.
	 */
	private int cartellaCorrente = MyApplication.CARTELLA_INBOX;
	/**
	 * Number of soft-deleted contacts, recomputed on every list load and shown in the trash label
	 * of the drawer.
	 */
	private int numcancellati = 0;

	/**
	 * Builds the drawer and action bar toggle, loads the contacts fragment and configuration,
	 * computes remaining quotas and, on API 19 and later, shows the alert unless the user opted
	 * out.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
		getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.fragment_layout);
		mTitle = mDrawerTitle = this.getTitle();

		// Initializing
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Getting reference to the DrawerLayout

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// Getting reference to the ListView 
          
		View header = getLayoutInflater().inflate(R.layout.header, null);
		// The header takes row 0 of the drawer list, which is why the drawer click handler ignores
		// position 0; it is added before setAdapter, which older ListView versions require.
		mDrawerList.addHeaderView(header);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Creating an ArrayAdapter to add items to the listview mDrawerList
		dataList = getNomiCartelle();
		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);

		mDrawerList.setAdapter(adapter);

		// Setting item click listener for the listview mDrawerList
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this,	mDrawerLayout, R.string.drawer_open,R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				// calling onPrepareOptionsMenu() to show action bar icons
				supportInvalidateOptionsMenu();
			}
               
			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
				
				// calling onPrepareOptionsMenu() to hide action bar icons
				supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Puts the fragment holding the contacts list into the content frame before onStart looks
		// up its views.
		selectItem();

		Opzioni.caricaConfigurazioni(MyApplication.getContext());

		setValoriRimanenti();

		// On KitKat and later, show the alert until the user opts out
		if (Build.VERSION.SDK_INT >= 19) {    
			// The stored option is compared with "1"; mostraAlertKitKat writes "0" when the user
			// ticks the checkbox, which stops later launches from showing it.
			if (MySQLiteHelper.getOpzione(MySQLiteHelper.OPZIONE_MOSTRAKITKATALERT).equals("1")) {
				mostraAlertKitKat();
			}    
		}    
	}

	/**
	 * Builds the two drawer rows in fixed order, inbox then trash, marking as checked the one
	 * matching cartellaCorrente; the trash label embeds numcancellati, e.g. "Trash (3)".
	 */
	private List<DrawerItem> getNomiCartelle() {
		List<DrawerItem> ldi = new ArrayList<DrawerItem>();

		//0
		ldi.add(new DrawerItem(getString(R.string.inbox), cartellaCorrente == MyApplication.CARTELLA_INBOX));
		//1
		ldi.add(new DrawerItem(getString(R.string.trash) + " (" + numcancellati + ")", cartellaCorrente == MyApplication.CARTELLA_CESTINO));
       
		return ldi;
	}

	/**
	 * Shows the alert dialog; the checkbox is read only when OK is pressed, so dismissing by other
	 * means keeps the alert enabled.
	 */
	void mostraAlertKitKat() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_news);
		dialog.setTitle("KITKAT ALERT");
		dialog.show();

		TextView t1 = (TextView)dialog.findViewById(R.id.textView);
		t1.setText("KITKAT ALERT!"); 
		t1 = (TextView)dialog.findViewById(R.id.textView2);
		t1.setText(getString(R.string.alertkitkat));

		final CheckBox cb = (CheckBox)dialog.findViewById(R.id.checkBox);
		cb.setText(getString(R.string.nonmostrare));  

		Button okBtn = (Button)dialog.findViewById(R.id.btn_ok);
		Utils.setTema(this, okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				if (cb.isChecked()) {
					MySQLiteHelper.setOpzione(MySQLiteHelper.OPZIONE_MOSTRAKITKATALERT, "0");
				}  
				dialog.dismiss();
			}
		});
	}

	/** Swaps fragments in the main content view */
	private void selectItem() {
		// Create the fragment holding the contacts list
		Fragment fragment = new ContattiFragment();

		// Insert the fragment by replacing any existing fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace drops any fragment already in content_frame, so calling this again does not
		// stack lists.
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

		// Highlight the first item and close the drawer
		mDrawerList.setItemChecked(0, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Fragment that appears in the "content_frame", shows the contacts list
	 */
	public static class ContattiFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.lista_contatti, container, false);
			getActivity().setTitle("Fragment");
			return rootView;
		}

	}

	/**
	 * Switches folders from the drawer; row 0 is the header and is skipped, otherwise the row
	 * position becomes the folder code, the list is reloaded and the drawer labels are rebuilt.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position != 0) {
				cartellaCorrente = position-1+1; 
				caricaLista();
				mDrawerLayout.closeDrawer(mDrawerList);
				settaTestiNavDrawer();
			}
		}
	}

	/**
	 * Initialises WebConnect with device data and queues three calls: the connection call with the
	 * country, a version check and a time call; any exception is swallowed so startup continues
	 * offline.
	 */
	void inizializzaConnessioneWeb() {
		try {
			this.initWebConnect();

			List<NameValuePair> tmpparam = new LinkedList<NameValuePair>();
			WebConnect.addBasesToList(tmpparam);
			WebConnect.addParamToList(tmpparam,false,WebConnect.PARAM_COUNTRY, WebConnect.country);
			WebConnect.addChiamata(WebConnect.CONNESSIONE, tmpparam);

			List<NameValuePair> tmpparam1 = new LinkedList<NameValuePair>();
			WebConnect.addBasesToList(tmpparam1);
			WebConnect.addChiamata(WebConnect.CHECKVERSION, tmpparam1);

			List<NameValuePair> tmpparam2 = new LinkedList<NameValuePair>();
			WebConnect.addBasesToList(tmpparam2);
			WebConnect.addChiamata(WebConnect.ONECLICKTIME, tmpparam2);

		}
		catch(Exception e) {
		}    
	}

	/**
	 * Counts starts of this screen in the "launch_count" preference and shows the full-version and
	 * rating dialogs at set counts. Example: stored 7 becomes 8, the inform dialog appears for
	 * non-full users and 0 is stored; the next start stores 1.
	 */
	void setExtraDialog() {
		if (!Utils.haVotato(this)) {
			AppRater.app_launched(this);
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		long launch_count = settings.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		// If the app has been used enough times, display the dialog box        
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (!Opzioni.isfullVersion()) {
				showInformDialog();
			}
			// The local launch_count keeps its incremented value after this reset, so the rating
			// check below still sees the count of this start.
			editor.putLong("launch_count", 0);
		}
		editor.commit();

		if (!Utils.haVotato(this)) {
			// The rating dialog appears only on the start where the count is exactly 4 and the
			// user has not voted; the message differs between full and lite.
			if (launch_count == 4) {
				if (Opzioni.isfullVersion()) {
					showRateDialog(R.string.votaci);
				}
				else {
					showRateDialog(R.string.votaciLite);
				}
			}
		}
	}

	/**
	 * Refreshes the quota text and hooks the tap listener onto the list found in the fragment
	 * layout.
	 */
	void setLayout() {
		setInfoText();
		ListView listaMsg = (ListView) findViewById(R.id.listacontatti);
		listaMsg.setOnItemClickListener(this.listaOnClickListener);    
	}

	/**
	 * Shows the news dialog while the news option is "1"; if the version name cannot be read an
	 * empty version is passed and the dialog shows no number.
	 */
	void mostraDialogoNews() {
		if (MySQLiteHelper.getOpzione(MySQLiteHelper.OPZIONE_MOSTRANEWS).equals("1")) {
			String app_ver = "";
			try {
				app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Utils.scriviLogD("ERRORE", e.getMessage());
			}

			creaDialogoNews(ctx, app_ver);
		}
	}

	/**
	 * Recomputes remaining quotas from current table row counts and stores them as preferences.
	 * Example: 2 contacts, user voted, no extras gives 3 + 1 + 0 - 2 = 1 contact left; 20 SMS with
	 * a vote and 5 bought gives 25 + 10 + 5 - 20 = 20.
	 */
	void setValoriRimanenti() {
		int nc = MyApplication.getHelper().getRowCount("contatti");    
		int i = (Utils.haVotato(this) ? 1 : 0);
		int nsv = (Utils.haVotato(this) ? 10 : 0);  

		int numContattiAcquistatiExtra = Opzioni.getNumContattiExtra(this); 
		int numSmsAcquistatiExtra = Opzioni.getNumSmsExtra(this);        

		// A negative count is skipped, leaving the stored value unchanged.
		if (nc >= 0) {
			Utils.impostaPreferenza("contattirimanenti", 3 + i + numContattiAcquistatiExtra - nc);
		}
		int ns = MyApplication.getHelper().getRowCount("dbsms");  
		if (ns >= 0) {
			Utils.impostaPreferenza("smsrimanenti", 25 + nsv + numSmsAcquistatiExtra - ns);
		}
	}

	/**
	 * Binds the billing service, wires the views and buttons, shows start dialogs, queues the web
	 * calls and shows the coin panel only when the app is not full and the coin offers are enabled
	 * and started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Utils.scriviLogD("onStart", "onStart");
		// Binding needs an explicit intent on recent Android versions; when none can be built the
		// binding is skipped and mService stays null.
		Intent billingIntent = Utils.createExplicitFromImplicitIntent(this, new Intent("com.android.vending.billing.InAppBillingService.BIND"));
		if (billingIntent != null) bindService(billingIntent, mServiceConn, Context.BIND_AUTO_CREATE);   

		this.setLayout();  

		mostraDialogoNews();

		setExtraDialog();

		this.inizializzaConnessioneWeb();

		Utils.scriviLogD("CREATE", "CREATE");
		// Offer to change the default password
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// With no saved password the default "1234" is read, so the change-password offer also
		// appears on a fresh install.
		String tmpPwd = settings.getString("password1","1234");
		if (tmpPwd.endsWith("1234")) {
			Utils.DialogYesNo(this,R.string.vuoicambiarepwd, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ListaContatti.this);							      
					SharedPreferences.Editor editor = settings.edit();
					showPwdDialog(ListaContatti.this, editor, R.string.selectPwd, "", "");
				}
			}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}      

		// Coin counts, ad-free expiry and the coin handler are refreshed on every start so values
		// changed in the Coins screen appear on return.
		caricaDati();
		this.setInfoText();
		findViewById(R.id.btn_freeExtra).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListaContatti.this, Coins.class);
				startActivity(intent); 	      
			}
		});
		findViewById(R.id.btn_useExtra).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListaContatti.this, Coins.class);
				Bundle b = new Bundle();
				b.putBoolean("caricaUserCoin", true);
				intent.putExtras(b);
				startActivity(intent); 	      
			}
		});
		TapJoyHelper.tjhandler = gestisciTapJoy;
		caricaPunteggio();

		if (!Opzioni.isfullVersion() && Opzioni.isTapJoyEnabled() && TapJoyHelper.ISENABLED) {
			findViewById(R.id.lay_extra).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.lay_extra).setVisibility(View.GONE);
		}
		// TapJoyHelper.AttivaTapJoy is called only when offers are allowed but the helper is not
		// yet enabled; the panel becomes visible on a later start once ISENABLED is set.
		if (!Opzioni.isfullVersion() && Opzioni.isTapJoyEnabled() && !TapJoyHelper.ISENABLED) {
			TapJoyHelper.AttivaTapJoy(this);
		}      


	}

	/**
	 * Requests the current coin balance for non-full users; the answer arrives through the
	 * helper's notifier, and any failure leaves the old value shown.
	 */
	private void caricaPunteggio() {
		try {
			if (!Opzioni.isfullVersion()) {
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(TapJoyHelper.tjn);
			} 	
		}
		catch(Exception e) {
		}      
	}   

	/**
	 * Fills the extras panel with bought SMS and contact counts and the ad-free expiry formatted
	 * by getDate.
	 */
	private void caricaDati() {
		((TextView)findViewById(R.id.txt_smsextra)).setText(""+Opzioni.getNumSmsExtra(this));
		((TextView)findViewById(R.id.txt_cntextra)).setText(""+Opzioni.getNumContattiExtra(this));
		long ts = Opzioni.getTsAdsExtra(this);
		((TextView)findViewById(R.id.txt_noads)).setText(getDate(ts));      
	}

	/**
	 * Returns the unlimited label when ad removal is permanent, "N/A" when the timestamp is 0,
	 * otherwise the time in milliseconds formatted as e.g. "Mon, 3 Feb 2014 14:05" in the default
	 * locale.
	 */
	String getDate(long data) {
		String tmpRis = "";
		if (Opzioni.isUnlimitednoads()) {
			tmpRis = getString(R.string.unlimited);
		}
		else {
			if (data ==0L) {
				tmpRis = "N/A";  
			}
			else {
				SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
				Date d = new Date(data);
				tmpRis = format.format(d);
			}            
		}
		return tmpRis;
	}

	/**
	 * Gathers the identity sent with every web call: device id, or a fresh random UUID when the
	 * device reports none, so that case changes on each call; network country ISO; and the app
	 * version code, which stays 0 if lookup fails.
	 */
	private void initWebConnect() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null || imei.equals("")) {
			imei = UUID.randomUUID().toString();
		}
		String country = tm.getNetworkCountryIso();  

		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		WebConnect.init(imei,idGCM,country,versionCode,this);  
	}

	/**
	 * For lite users builds one sentence with remaining contacts and messages, adding the voting
	 * hint if the user has not voted; for full users the text view is hidden.
	 */
	void setInfoText() {
		TextView txt;
		txt = (TextView)findViewById(R.id.infoText);
		if (! Opzioni.isfullVersion()) {
			String s = "";
			if (!Utils.haVotato(this.getBaseContext())) {
				s = ". " + getString(R.string.votandoavrai);
			}
			txt.setText(getString(R.string.contattiRimanenti) + ":" + " "
					+ Utils.getNumContattiRimanenti(this) + ". " + getString(R.string.msgRimanenti) + ": "
					+ Utils.getNumSmsRimanenti(this) + ". " + getString(R.string.noProtectionAt0)+s);
		}
		else {
			txt.setVisibility(View.GONE );
		}
	}

	/**
	 * Records the vote and refreshes the text; setValoriRimanenti must also run for the vote bonus
	 * to reach the stored quotas, as the rate menu entry does.
	 */
	void impostaVoto() {
		Utils.impostaPreferenza("haVotato",true);
		this.setInfoText();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);        
	}

	/**
	 * Recomputes quotas and reloads the list on every return, so changes made in other screens,
	 * such as new messages, show here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		this.setValoriRimanenti();
		this.setInfoText();      

		if (Opzioni.isfullVersion()) {
			findViewById(R.id.lay_extra).setVisibility(View.GONE);
		}

		// run() is called directly, so the load executes on the calling UI thread and the list is
		// complete before the theme and ads are applied.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				caricaLista();					
			}
		});
		t.run();

		Opzioni.caricaConfigurazioni(MyApplication.getContext());
		applicaTema();
		Utils.initAds(this,R.id.layAds);

		MyApplication.contattiRefresh = mRefreshHandler;
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication.contattiRefresh = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			unbindService(mServiceConn);
		}
		if (mServiceN != null) {
		}   
	}
	
	/**
	 * Reloads contacts for the current folder, toggles the empty hint (shown only in the inbox),
	 * sorts with Utils.MsgComparator and wraps a new adapter in a swipe-to-dismiss adapter with
	 * timed undo.
	 */
	void caricaLista() {
		final List<MsgContatti> ls = estraiListaContatti();	      
		if (ls.size() > 0) {
			Utils.setViewVisibility(this,R.id.txtaddContatti,View.GONE);
			Utils.setViewVisibility(this,R.id.listacontatti,View.VISIBLE);
		}
		else {
			if (cartellaCorrente == MyApplication.CARTELLA_INBOX) Utils.setViewVisibility(this,R.id.txtaddContatti,View.VISIBLE);
			Utils.setViewVisibility(this,R.id.listacontatti,View.GONE);
		}

		Collections.sort(ls, new Utils.MsgComparator());

		msgContattiArrayAdapter = new ContattiArrayAdapter(this, ls);     
		final ListView listaMsg = (ListView) findViewById(R.id.listacontatti);
		final TimedUndoAdapter swipeUndoAdapter = new TimedUndoAdapter(msgContattiArrayAdapter,
													this,
													new OnDismissCallback() {
													@Override
													public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
													// Positions arrive highest first, so removing one
													// item does not shift the indices of those still to
													// process; the list is not reloaded here because the
													// adapter removes the row itself.
													for (int position : reverseSortedPositions) {
														if (cancellaContatto(msgContattiArrayAdapter.getItem(position),false,false)) {
														msgContattiArrayAdapter.remove(position);
														msgContattiArrayAdapter.notifyDataSetChanged();
														}
													}
													}
													});

		// The undo adapter has to know its list view before it is set as the list's adapter.
		swipeUndoAdapter.setAbsListView(listaMsg);
		listaMsg.setAdapter(swipeUndoAdapter);
		registerForContextMenu(listaMsg);
	}

	/**
	 * Builds a dialog for entering a redemption code; a non-empty code is queued as a "getCode"
	 * web call with the product id, and the reply reaches mCodeHandler.
	 */
	void showInsertCodeDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.inserisciCodice);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		//Label
		TextView t1 = new TextView(this);
		t1.setText(getString(R.string.testoCode));
		ll.addView(t1);

		final EditText ed1 = new EditText(this);
		ed1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ed1.setPadding(4, 0, 4, 10);
		ed1.setInputType(InputType.TYPE_CLASS_TEXT);
		ll.addView(ed1);

		//Button
		Button b1 = new Button(this);
		b1.setText("OK");      
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed1.getText().length() > 0) {
					final List<NameValuePair> tmpparam = new LinkedList<NameValuePair>();
					WebConnect.transhandler = mCodeHandler;
					WebConnect.addBasesToList(tmpparam);
					WebConnect.addParamToList(tmpparam,false,"iapname", iapItem0);
					WebConnect.addParamToList(tmpparam,false,"code", ed1.getText().toString());
					WebConnect.addChiamata("getCode",tmpparam);
					dialog.dismiss();
					Toast.makeText(getBaseContext(), getString(R.string.operazioneInCorso), Toast.LENGTH_SHORT).show();    
				}
			}
		});
		ll.addView(b1);

		//Button
		Button b11 = new Button(this);
		b11.setText(getString(R.string.Close));      
		b11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b11);

		dialog.setContentView(ll);
		// The window width is copied, widened to MATCH_PARENT and applied after show(), so the
		// dialog uses the full screen width.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Asks the bound billing service for a purchase intent for the product; code 0 launches the
	 * purchase screen with request 1001, code 7 checks owned items and unlocks when the product is
	 * among them. Any exception, including mService still null before binding, opens the buy
	 * dialog.
	 */
	void compraFullVersionGoogle() {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), iapItem0, "inapp", "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if(response == 0) {
				// Success
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0,0,0);
			} 
			else if (response == 7) {
				// Item already owned
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
				int response1 = ownedItems.getInt("RESPONSE_CODE");
				if (response1 == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					// The SKU and purchase data lists are read in parallel by index, so each SKU
					// is assumed to sit at the same index as its purchase record.
					for (int i=0;i<purchaseDataList.size();i++) {
						String sku = ownedSkus.get(i);
						if (sku.equals(iapItem0)) {
							registraPassaggioAFullVersion();
						}
					}
				} 
			}
		} catch(Exception e)
		{
			showBuyDialog();
		}
	}

	/**
	 * Same purchase flow as the Google variant but through mServiceN, querying owned items with an
	 * explicit product list; failures are ignored without a dialog.
	 */
	void compraFullVersionNokia() {    
		try {
			final String mtype = "inapp"; 
			Bundle buyIntentBundle = mServiceN.getBuyIntent(3, getPackageName(),iapItem0,mtype,"");   		
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if(response == 0) {
				// Success
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0,0,0);
			} 
			else if (response == 7) {
				// Item already owned
				ArrayList<String> products = new ArrayList<String>();
				products.add(iapItem0);
				Bundle queryBundle = new Bundle();
				queryBundle.putStringArrayList("ITEM_ID_LIST", products);
				Bundle ownedItems = mServiceN.getPurchases(3,getPackageName(),mtype,queryBundle,null);
				int response1 = ownedItems.getInt("RESPONSE_CODE");
				if (response1 == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i=0;i<purchaseDataList.size();i++) {
						String sku = ownedSkus.get(i);
						if (sku.equals(iapItem0)) {
							registraPassaggioAFullVersion();
						}
					}
				} 
			}
		} catch(Exception e)
		{
		}    
	}


	/**
	 * Opens the phone-book picker only when the user is full, has unlimited contacts or still has
	 * quota; otherwise shows the buy dialog. The result is handled in onActivityResult under
	 * PICK_CONTACT.
	 */
	void caricaDaRubrica() {
		try {
			final int maxcontatti = Utils.getNumContattiRimanenti(this);
			if (Opzioni.isfullVersion() || Opzioni.isUnlimitedcontact() || maxcontatti > 0) {
				
				Toast.makeText(getBaseContext(), getString(R.string.operazioneInCorso), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);
			}
			else {
				showBuyDialog();
			}	  		
		} catch (Exception e) {
			Utils.scriviLogD("Errore", e.getMessage());
		}
	}

	/**
	 * Applies the same quota rule as caricaDaRubrica before opening the manual entry dialog.
	 */
	void creaContatto() {
		final int maxcontatti = Utils.getNumContattiRimanenti(this);
		if (Opzioni.isfullVersion() || Opzioni.isUnlimitedcontact() || maxcontatti > 0) {
			showCreaContattoDialog(ctx);
		}
		else {
			showBuyDialog();
		} 	
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled or failed results are dropped for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_CONTACT:
				gestionePickContactDaRubrica(resultCode, data);    		  	
				break;
			case SELECT_PICTURE:
				gestioneSelectContactPicture(data);
				break;
			case AGGIORNAMENTO_SETTAGGI:
				Opzioni.caricaConfigurazioni(getBaseContext());    		  	
				break;
			case 1001: 
				// Billing result
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String tmpProduct = jo.getString("productId");
					if (tmpProduct.equals(iapItem0))
						registraPassaggioAFullVersion();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}    	  
		}
	}

	/**
	 * Handles the picked image: reads the contact id saved by selectPicture, clears it at once so
	 * a later result cannot reuse it, stores the bitmap in MediaStore and writes the returned URI
	 * into the contact's "foto" column.
	 */
	void gestioneSelectContactPicture(Intent data) {
		try {	   		
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// The id comes from preferences, not the static field, so it survives if the activity
			// is recreated while the picker is open; an empty value means no pending selection and
			// nothing happens.
			tmpIdContact = settings.getString("contattoid", "");
			String cnt = "";
			if (!tmpIdContact.equals("")) {                      
				final SharedPreferences.Editor editor = settings.edit();		      
				editor.putString("contattoid", "");
				editor.commit();
				Utils.scriviLogD("Gestione: IdContatto", tmpIdContact);
				Uri selectedImageUri = data.getData();
				Utils.scriviLogD("URI:", selectedImageUri.toString());
				Bitmap bitmap = Utils.getBitmap(this, selectedImageUri);	              	              
				if (bitmap != null) {
					String selectedImagePath = Utils.getPath(this,selectedImageUri);
					// A null file path is treated as failure even though the bitmap already
					// loaded, and the method returns before touching the database.
					if (selectedImagePath != null) {
						//Carico Immagine
						cnt = MediaStore.Images.Media.insertImage(this.getContentResolver(),
								bitmap,
								"img_cnt_" + tmpIdContact + ".jpg", "img_cnt_" + tmpIdContact + ".jpg");
					}
					else {
						Toast.makeText(getBaseContext(), getString(R.string.impossibileEseguire), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else {
					Toast.makeText(getBaseContext(), getString(R.string.impossibileEseguire), Toast.LENGTH_SHORT).show();
					return;
				}  
				final ContentValues values = new ContentValues();  		
				values.put("foto", cnt);
                                      
				long num = MyApplication.getDatabase().update("contatti",
						values, 
						"_id = ?",
						new String[] {tmpIdContact});      
				// The list is reloaded only when the update matched a row, i.e. the contact still
				// exists.
				if (num > 0) {
					caricaLista();
				}
			}  
		} catch(Exception e)
		{
		}    	
	}

	/**
	 * Persists the full-version flag, reloads it into Opzioni, hides the ads area, updates the
	 * info text and invalidates the menu so onPrepareOptionsMenu drops the purchase items; when
	 * already full it does nothing, so repeated unlocks are harmless.
	 */
	public void registraPassaggioAFullVersion() {
		if (!Opzioni.isfullVersion()) {
			SharedPreferences settings = PreferenceManager
			.getDefaultSharedPreferences(this);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("fullVersion", true);
			editor.commit();
			Opzioni.setfullVersion(settings.getBoolean("fullVersion", false));
			LinearLayout ll = (LinearLayout) findViewById(R.id.layAds);
			if (Opzioni.isfullVersion()) {
				ll.setVisibility(View.GONE);
			}
			this.setInfoText();
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Reads name, id and the has-phone flag of the picked contact, collects all its numbers and
	 * then saves directly with one number, asks the user to choose with several, or shows a toast
	 * with none.
	 */
	private void gestionePickContactDaRubrica(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			HTUtils.inviaFlurry("SALVA CONTATTO");
			Cursor c = null;
			try {
				Uri contactData = data.getData();
				final String[] proj1 = { Contacts.DISPLAY_NAME, Contacts._ID, Contacts.HAS_PHONE_NUMBER };
				c =  getContentResolver().query(contactData, proj1, null, null, null);
				if (c != null) {  	    		
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							try {
								String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
								long id = c.getLong(c.getColumnIndex(Contacts._ID));
								final List<String> numeri = new ArrayList<String>();  
								// HAS_PHONE_NUMBER is read as a string and parsed; a parse error
								// lands in the inner catch and the pick is silently dropped.
								int hasPhone = Integer.parseInt(c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER)));
								if (hasPhone > 0) {
									Cursor pCur = null;
									try {             		    		
										final String[] projection = { Phone.DATA };
										pCur = getContentResolver().query(Phone.CONTENT_URI,
												projection,
												Phone.CONTACT_ID + " = ?",
												new String[] { id + "" },
												null);
										while (pCur.moveToNext()) {
											String number = pCur.getString(pCur.getColumnIndex(Phone.DATA)); 
											numeri.add(number);
										}
									} finally {
										if (pCur != null) {
											pCur.close();
										}
									}
								}
								if (numeri.size() == 0) {
									Toast.makeText(getBaseContext(), getString(R.string.noNumber), Toast.LENGTH_SHORT).show();
								}
								else if (numeri.size() == 1) {
									salvaContatto(name, numeri.get(0), id);
								}
								else if (numeri.size() > 1) {
									// The numbers are copied into an array here, so clearing the
									// list afterwards does not affect the choice dialog.
									CharSequence[] items = numeri.toArray(new String[numeri.size()]);
									AlertDialog.Builder builder = new AlertDialog.Builder(this);

									builder.setTitle(getString(R.string.choosenumber));
									builder.setItems(items, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int item) {
											// Hyphens are removed from the chosen number before
											// saving; the single-number path passes the number as
											// stored in the phone book.
											final String selectedNumber = items[item].toString().replace("-", "");
											salvaContatto(name,selectedNumber,id);                                  	
										}
									});
									AlertDialog alert = builder.create();
									alert.show();                          
								}
								numeri.clear();
							} catch (Exception e) {

							}
						}
					}
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.impossibileEseguire), Toast.LENGTH_SHORT).show();
				}
			} finally {
				if (c != null) {
					c.close();
				} 
			}
		}
	}


	/**
	 * Copies the phone-book photo of contact id into MediaStore titled after the app's row id
	 * nostroid and returns its URI string, or "" when the contact has no photo.
	 */
	String getUriFromContactImage(long id, long nostroid) {
		String cnt = "";
		final Bitmap b = loadContactPhoto(getContentResolver(), id);
		if (b != null) {
			cnt = MediaStore.Images.Media.insertImage(this.getContentResolver(),
					b,
					"img_cnt_" + nostroid + ".jpg", "img_cnt_" + nostroid + ".jpg");
		}
		return cnt;
	}

	/**
	 * Returns null for a negative id, for a contact without a photo and when reading fails, the
	 * last case with a toast.
	 */
	Bitmap loadContactPhoto(final ContentResolver cr, final long id) {
		Bitmap bitmap = null;
		if (id > -1) {
			try {
				Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
				InputStream input = Contacts.openContactPhotoInputStream(cr, uri);
				if (input != null) {
					bitmap = BitmapFactory.decodeStream(input);
					input.close();
				}
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Can't load image", Toast.LENGTH_SHORT).show();
			}
		}
		return bitmap;
	}

	/**
	 * Inserts a new contact row with no photo, not deleted and no unread messages, then reduces
	 * the remaining contact quota by one. A phone-book id of 0 or more also copies the contact's
	 * photo; manual entries pass -1 and skip it.
	 */
	void salvaContatto(String nome, String tel, long id) {
		ContentValues values = new ContentValues();
		values.put("nome", nome);
		values.put("numero", Utils.pulisciNumero(tel));
		values.put("smsnonletti", false);
		values.put("foto", "");
		values.put("cancellato", 0);
		// The shared database may have been closed elsewhere, so a writable one is reopened
		// through the helper before inserting.
		if (!MyApplication.getDatabase().isOpen()) {
			MyApplication.setDatabase(MyApplication.getHelper().getWritableDatabase());
		}
            
		try {
			final long vid = MyApplication.getDatabase().insert("contatti", null, values);     
			// insert returns -1 on failure, e.g. a constraint violation, which shows the not-saved
			// toast and leaves the quota unchanged.
			if (vid != -1) {
				Toast.makeText(getBaseContext(), getString(R.string.contattoSalvato), Toast.LENGTH_SHORT).show();	
				Utils.impostaPreferenza("contattirimanenti",(Utils.getNumContattiRimanenti(this)-1));
				if (id >= 0) { 
					final String uriimg = getUriFromContactImage(id, vid);
					final ContentValues values2 = new ContentValues();
					values2.put("foto", uriimg);
                            
					MyApplication.getDatabase().update("contatti",
							values2,
							"_id = ?",
							new String[]{""+vid});      
				}          
				this.setInfoText();  	
				caricaLista();
			}
			else {
				Toast.makeText(getBaseContext(), getString(R.string.contattoNonSalvato), Toast.LENGTH_SHORT).show();         	
			} 
		}
		catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.contattoNonSalvato), Toast.LENGTH_SHORT).show();
		}
               
	}

	/**
	 * Adds entries from the string array with item id equal to array index, skipping index 4
	 * (restore) while in the inbox, where nothing is deleted.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listacontatti) {
			final String[] menuItems = getResources().getStringArray(R.array.ListaContattiContextMenu);
			for (int i = 0; i < menuItems.length; i++) {
				//continue x non far vedere restore se ancora in cartella corrente
				if (i == 4 && cartellaCorrente == MyApplication.CARTELLA_INBOX) continue;
				menu.add(CONTEXT_MENU_GROUP, i, i, menuItems[i]);
			}
		}
	}

	/**
	 * Maps the item id back to an action on the long-pressed row: 0 choose picture, 1 remove
	 * picture, 2 delete this contact, 3 delete all contacts in the folder, 4 restore; other ids
	 * delete the single contact.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		if (item.getGroupId() == CONTEXT_MENU_GROUP) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final int menuItemIndex = item.getItemId();
			switch (menuItemIndex) {
			case 0:
				selectPicture(this.msgContattiArrayAdapter.getItem(info.position));
				break;
			case 1:
				removePicture(this.msgContattiArrayAdapter.getItem(info.position));
				break;
			case 2:
				cancellaContatto(this.msgContattiArrayAdapter.getItem(info.position), false, true);
				break;
			case 3:
				cancellaContatto(this.msgContattiArrayAdapter.getItem(info.position), true, true);
				break;
			case 4:
				ripristinaContatto(this.msgContattiArrayAdapter.getItem(info.position));
				break;
			default:
				cancellaContatto(this.msgContattiArrayAdapter.getItem(info.position), false, true);
				break;
			}	
		}                
		return true;
	}


	/**
	 * Saves the contact id in both the static field and preferences, then opens an image picker:
	 * GET_CONTENT before API 19, OPEN_DOCUMENT from API 19.
	 */
	void selectPicture(MsgContatti contatto) {
		tmpIdContact = contatto.id;
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString("contattoid", tmpIdContact);
		editor.commit();
		Utils.scriviLogD("Select: IdContatto", tmpIdContact);

		Intent intent = new Intent();

		if (Build.VERSION.SDK_INT < 19) {    
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent,
					"Select Picture"), SELECT_PICTURE);		
	 	}
		else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
		}    
	}

	/**
	 * Clears the stored photo URI; the image added to MediaStore is left in place.
	 */
	void removePicture(final MsgContatti contatto) {
		final ContentValues values = new ContentValues();
		values.put("foto", "");
        
		final long num = MyApplication.getDatabase().update("contatti",
				values,
				"_id = ?",
				new String[] {contatto.id});     
		if (num > 0) {
			caricaLista();
		}
	}

	/**
	 * Clears the deleted flag on the contact and on all its messages, moving them back to the
	 * inbox.
	 */
	void ripristinaContatto(final MsgContatti contatto) {
		final ContentValues values = new ContentValues();
		values.put("cancellato", 0);
		MyApplication.getDatabase().update("dbsms", values, " contattoid = ?", new String[] { contatto.id });
		MyApplication.getDatabase().update("contatti",
				values, 
				" _id = ?",
				new String[] { contatto.id });
		caricaLista();
	}

	/**
	 * In the inbox, sets the deleted flag on the contact and its messages, or on every non-deleted
	 * row when cancellaTutti is true. In the trash, deletes rows for good and, for lite users,
	 * gives the quota back. Returns true when at least one contact row changed; any exception
	 * returns false.
	 */
	boolean cancellaContatto(final MsgContatti contatto, final boolean cancellaTutti, final boolean ricaricaLista) {
		boolean risp = false;
		int numContatti = -1;
		int numSms = -1;
		HTUtils.inviaFlurry("CANCELLA CONTATTO");
		try {
			int maxcontatti = Utils.getNumContattiRimanenti(this);
			int maxsms = Utils.getNumSmsRimanenti(this);
			if (cartellaCorrente == MyApplication.CARTELLA_INBOX) {
				// Inbox: move to the trash
				if (cancellaTutti) {
					// With cancellaTutti the contatto argument is not used; the whole folder is
					// affected.
					ContentValues values = new ContentValues();
					values.put("cancellato", 1);
					numSms = MyApplication.getDatabase().update("dbsms",
							values, " cancellato = ?", new String[] { "0" });  
					numContatti = MyApplication.getDatabase().update("contatti",
							values, " cancellato = ?", new String[] { "0" });                     
				}
				else {
					ContentValues values = new ContentValues();
					values.put("cancellato", 1);
					numSms = MyApplication.getDatabase().update("dbsms",
							values,
							" contattoid = ?",
							new String[] { contatto.id });
					numContatti = MyApplication.getDatabase().update("contatti",
							values, 
							" _id = ?",
							new String[] { contatto.id });                     
				}  
				// Keeps the trash count in step for the drawer label. Example: moving 1 contact
				// with 5 messages adds 1 here and the toast reports 1 contact and 5 SMS.
				numcancellati = numcancellati + numContatti;  
			}
			if (cartellaCorrente == MyApplication.CARTELLA_CESTINO) {
				// Trash: delete for good
				if (cancellaTutti) {
					numSms = MyApplication.getDatabase().delete("dbsms",
							" cancellato = ?", new String[] { "1" });  
					numContatti = MyApplication.getDatabase().delete("contatti",
							" cancellato = ?", new String[] { "1" });   	                         
				}
				else {
					numSms = MyApplication.getDatabase().delete("dbsms",
							" contattoid = ?",
							new String[] { contatto.id });
					numContatti = MyApplication.getDatabase().delete("contatti",
							" _id = ?",
							new String[] { contatto.id });    
				}
				numcancellati = numcancellati - numContatti;
		
				// Deleted rows free quota. Example: 10 SMS left and 5 messages erased stores 15; 0
				// contacts left and 1 erased stores 1.
				if (!Opzioni.isfullVersion()) {    
					maxsms = maxsms + numSms;
					Utils.impostaPreferenza("smsrimanenti",maxsms);
					maxcontatti = maxcontatti + numContatti;
					Utils.impostaPreferenza("contattirimanenti",maxcontatti);
				}
			}
			settaTestiNavDrawer();

			this.setInfoText();

			if (cartellaCorrente == MyApplication.CARTELLA_INBOX) {
				Toast.makeText(getBaseContext(),
						getString(R.string.messinelcestino) + " " + numContatti + " " + getString(R.string.contatti) + " "
						+ getString(R.string.e) + " " + numSms + " Sms",
						Toast.LENGTH_LONG).show();
			}
			if (cartellaCorrente == MyApplication.CARTELLA_CESTINO) {
				Toast.makeText(getBaseContext(),
						getString(R.string.cancellati) + " " + numContatti + " " + getString(R.string.contatti) + " "
						+ getString(R.string.e) + " " + numSms + " Sms",
						Toast.LENGTH_LONG).show();				
			}    	   	 

			if (ricaricaLista) {
				caricaLista();
			}
			// The swipe handler uses this result to decide whether to remove the row from the
			// adapter.
			risp = (numContatti > 0);
		}
		catch(Exception e) {
		}

		return risp;
	}

	/**
	 * Reads every contact row by column position (id, name, number, unread flag, photo URI,
	 * deleted flag) and keeps those matching the current folder. numcancellati counts deleted rows
	 * in every folder, and the drawer is rebuilt so the trash label shows the fresh count.
	 */
	List<MsgContatti> estraiListaContatti() {
		final List<MsgContatti> ls = new ArrayList<MsgContatti>();
		Cursor cursor = null;
		numcancellati = 0;
		try {        
			cursor = MyApplication.getDatabase().query("contatti", null, null, null, null, null, null);

			if (cursor.getCount() > 0)  {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String nome = cursor.getString(1);
					String telefono = cursor.getString(2);
					// One extra query per contact fetches its latest message body.
					String lastSms = getLastSms(id);
					boolean smsnonletti = (cursor.getInt(3) > 0)? true : false;
					String urifoto = cursor.getString(4);
					int cancellato = cursor.getInt(5);
					if (
							(cartellaCorrente==MyApplication.CARTELLA_INBOX && cancellato==0)
							||
							(cartellaCorrente==MyApplication.CARTELLA_CESTINO && (cancellato>0))                           
							) {
						ls.add(new MsgContatti(id, nome, telefono, lastSms, smsnonletti, urifoto, cancellato));
					}
					if (cancellato > 0) numcancellati++;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		settaTestiNavDrawer();
		return ls;
	}

	/**
	 * Creates a new drawer adapter rather than updating the old one, so labels and the checked
	 * folder are recomputed from cartellaCorrente and numcancellati.
	 */
	void settaTestiNavDrawer() {
		dataList = getNomiCartelle();
		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);

		mDrawerList.setAdapter(adapter);   
	}

	/**
	 * Reads the contact's message bodies ordered by "data" ascending and keeps overwriting, so the
	 * last row, with the highest "data" value, is returned; "" when there are no messages.
	 */
	String getLastSms(String id) {
		String sms = "";   
		Cursor cursor = null;
		final String[] columns = { "body" };
		final String selection = " contattoid = ?";
		final String[] selectArgs = { id + "" };
		final String orderBy = "data ASC";

		try  {
			cursor = MyApplication.getDatabase().query("dbsms", columns, selection, selectArgs, null, null, orderBy);
			if (cursor.getCount() > 0)  {
				while (cursor.moveToNext()) {
					sms = cursor.getString(0);
				}    
			}
		} finally  {
			if (cursor != null) {
				cursor.close();
			}                        
		}
		return sms;    	
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listacontatti_menu, menu);
		return true;
	}

	/**
	 * Runs after each supportInvalidateOptionsMenu: full users lose purchase and coin entries,
	 * coin entries go when offers are disabled, and the add button shows only in the inbox.
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		if (Opzioni.isfullVersion()) {
			menu.removeItem(R.id.fullversion);
			menu.removeItem(R.id.code);
			menu.removeItem(R.id.guadagnacoin);
			menu.removeItem(R.id.usacoin);
		}

		if (!Opzioni.isTapJoyEnabled()) {
			menu.removeItem(R.id.guadagnacoin);
			menu.removeItem(R.id.usacoin);
		}
         
		menu.findItem(R.id.add).setVisible(cartellaCorrente == MyApplication.CARTELLA_INBOX);
		return true;
	}


	/**
	 * Gives the drawer toggle first chance so the home icon opens the drawer, then dispatches the
	 * menu actions; unknown ids return false for default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.add: 
			// The popup is anchored to the action view of the add item; if building or showing it
			// throws, the plain dialog offers the same two choices.
			try {    
				final View menuItemView = findViewById(R.id.add); 
				final PopupMenu popup = new PopupMenu(this, menuItemView);
				final MenuInflater inflate = popup.getMenuInflater();
				inflate.inflate(R.menu.plus_popup, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.addContatto:
							caricaDaRubrica();
							break;
						case R.id.creaContatto:
							creaContatto();
							break;
						}
						return true;
					}
				});
				popup.show();
			}
			catch (Exception e) {
				showDialogAddCreateContact();
			}                		
			return true;
		case R.id.settaggi:
			final Intent sett = new Intent(this, Preferenze.class);
			startActivityForResult(sett,AGGIORNAMENTO_SETTAGGI);
			return true;
		case R.id.temi:
			scegliTema();	    
			return true;
		case R.id.svuotacestino:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.vuoiproseguire)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					svuotaCestino();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// User cancelled the dialog
					dialog.cancel();
				}
			});
			builder.show();     
			return true;
		case R.id.fullversion:
			compraFullVersionGoogle();
			return true;      	 
		case R.id.code:
			showInsertCodeDialog();
			return true;
		case R.id.cambiaPwd:
			// Chooses the dialog step: with the default password the user picks a new one
			// directly, otherwise the old one must be entered first and is passed as oldPwd for
			// comparison.
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);            
			final SharedPreferences.Editor editor = settings.edit();
			final String tmpolpwd = settings.getString("password1", "1234");
			if (tmpolpwd.equals("1234")) {
				showPwdDialog(this, editor, R.string.selectPwd, "", "");
			}
			else {
				showPwdDialog(this, editor, R.string.selectOldPwd, "", tmpolpwd);
			}
			return true;
		case R.id.rate:
			// Opening the store counts as a vote at once, and quotas are recomputed so the vote
			// bonus applies.
			Opzioni.apriMarket(this.getBaseContext());
			impostaVoto();
			setValoriRimanenti();
			setInfoText();
			return true;
		case R.id.moreApp:
			Utils.showMoreAppDialog(this);
			return true;
		case R.id.mailAuthor:
			Utils.apriProgrammaInvioMail(this);
			return true;
		case R.id.guadagnacoin:
			Intent intent = new Intent(this, Coins.class);
			startActivity(intent);
			return true;
		case R.id.usacoin:
			Intent intent2 = new Intent(this, Coins.class);
			Bundle b = new Bundle();
			b.putBoolean("caricaUserCoin", true);
			intent2.putExtras(b);
			startActivity(intent2);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Same two add options as the popup menu, as plain dialog buttons.
	 */
	private void showDialogAddCreateContact() {
		// Fallback when the popup menu cannot be shown
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.cosaAggiungi));
		builder.setNegativeButton(this.getString(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				// User cancelled the dialog
				dialog.cancel();
			}
		});
		builder.setNeutralButton(this.getString(R.string.creaContatto), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				creaContatto();
			}
		});
		builder.setPositiveButton(this.getString(R.string.addContatto), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				caricaDaRubrica();
			}
		});
		builder.show();
	}

	/**
	 * Erases every soft-deleted contact and message, gives lite users back the freed quota,
	 * reports the counts and reloads the list.
	 */
	void svuotaCestino() {
		int numSms = MyApplication.getDatabase().delete("dbsms",
				" cancellato = ?",
				new String[] { "1" });
		int numContatti = MyApplication.getDatabase().delete("contatti",
				" cancellato = ?",
				new String[] { "1" });

		if (!Opzioni.isfullVersion()) {
			int maxsms = Utils.getNumSmsRimanenti(this);
			maxsms = maxsms + numSms;
			Utils.impostaPreferenza("smsrimanenti",maxsms);
			int maxcontatti = Utils.getNumContattiRimanenti(this);
			maxcontatti = maxcontatti + numContatti;
			Utils.impostaPreferenza("contattirimanenti",maxcontatti);
		}
		this.setInfoText();

		Toast.makeText(getBaseContext(),
				getString(R.string.cancellati) + " " + numContatti + " " + getString(R.string.contatti) + " "
				+ getString(R.string.e) + " " + numSms + " Sms",
				Toast.LENGTH_LONG).show();

		caricaLista();        	 
	}

	/**
	 * Lists six colour names; the chosen index plus one is saved as the theme number, so the first
	 * entry is theme 1, and the list is redrawn with the new colours.
	 */
	void scegliTema() {
		final ArrayList<String> atemi = new ArrayList<String>();
		atemi.add(this.getString(R.string.Blu));
		atemi.add(this.getString(R.string.Giallo));
		atemi.add(this.getString(R.string.Rosso));
		atemi.add(this.getString(R.string.Verde));
		atemi.add(this.getString(R.string.VerdeScuro));
		atemi.add(this.getString(R.string.Celeste));

		final CharSequence[] temi = atemi.toArray(new String[atemi.size()]);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choosetheme));
		builder.setItems(temi, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				Opzioni.setNumeroTema(item+1);
				Opzioni.salvaConfigurazioni(getBaseContext());
				applicaTema();
				msgContattiArrayAdapter.notifyDataSetChanged();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	  
	/**
	 * Colours the list toolbar, extras panel, drawer and action bar background with the current
	 * theme.
	 */
	void applicaTema() {
		View v = findViewById(R.id.lay_menulista);
		Utils.setTema(this,v);

		v = findViewById(R.id.lay_extra);
		Utils.setTema(this,v);   
		
		Utils.setTema(this, mDrawerList);
			
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(this,false)));
		getSupportActionBar().setDisplayShowTitleEnabled(true);		     
		getSupportActionBar().setDisplayShowTitleEnabled(false);    		
	}

	/**
	 * One dialog step of a password flow that reopens itself, carrying state in pwd1 and oldPwd;
	 * the shared editor is committed only at the final step. Change example from 5678: ("",
	 * "5678") enter 5678, then ("5678", "5678") enter 4321, then ("4321", "") enter 4321, which
	 * saves it.
	 */
	private static void showPwdDialog(final Context mContext,final SharedPreferences.Editor editor,final int testo,final String pwd1,final String oldPwd) {

		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getString(testo));

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		final EditText ed1 = new EditText(mContext);
		ed1.setWidth(240);
		ed1.setPadding(4, 0, 4, 10);
		// Digits only, capped at 4 characters by the filter; the OK handler also requires exactly
		// 4.
		ed1.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter maxLengthFilter = new InputFilter.LengthFilter(4);
		ed1.setFilters(new InputFilter[]{maxLengthFilter});  
		ll.addView(ed1);

		//Button
		Button b1 = new Button(mContext);
		Utils.setTema(mContext,b1);
		b1.setText("OK");      
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed1.getText().length() == 4) {
					//Fasi
					if (pwd1.equals("") && oldPwd.equals("")) {
						//Prima fase, tutto vuoto
						showPwdDialog(mContext,editor,R.string.reselectPwd, ed1.getText().toString(),"");
						dialog.dismiss();
					}
					else if (pwd1.equals("") && ! oldPwd.equals("")) {
						//prima fase di cambiamento, controllo se oldpwd e quella inserita sono uguali
						if (oldPwd.equals(ed1.getText().toString())) {
							showPwdDialog(mContext, editor, R.string.selectPwd, ed1.getText().toString(), oldPwd);
							dialog.dismiss();
						}
						else {
							Toast.makeText(mContext, mContext.getString(R.string.nochangePwdWrong), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
					else if (! pwd1.equals("") && ! oldPwd.equals("")) {
						//caso di cambiamento pwd! pwd1 viene da old pwd inserita
						showPwdDialog(mContext,editor,R.string.reselectPwd, ed1.getText().toString(),"");
						dialog.dismiss();
					}
					else {
						//caso primo di inserzione!
						if (ed1.getText().toString().equals(pwd1)) {
							editor.putString("password1",ed1.getText().toString());
							dialog.dismiss();
							editor.commit();
							Toast.makeText(mContext, mContext.getString(R.string.pwdchanged) + " " + ed1.getText().toString(), Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(mContext, mContext.getString(R.string.nochangePwdnoCoinc), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} 
					}	     	  
				}
				else {
					Toast.makeText(mContext, mContext.getString(R.string.pwd4char), Toast.LENGTH_SHORT).show();
				}
			}
		});
		ll.addView(b1);

		dialog.setContentView(ll);
		dialog.show();
	}

	/**
	 * Shows the version and change notes; ticking the checkbox before OK stores "0" so
	 * mostraDialogoNews stops showing it.
	 */
	void creaDialogoNews(Context mContext, String versione) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_news);
		dialog.setTitle("News");
		dialog.show();

		TextView t1 = (TextView)dialog.findViewById(R.id.textView);
		if (!versione.equals("")) {
			t1.setText(" --> v."+versione);
		}
		else {
			t1.setText(" --> ");
		}
		t1 = (TextView)dialog.findViewById(R.id.textView2);
		t1.setText(" - "+getString(R.string._changeN)+"\n\n --> Previous \n - "+getString(R.string._changeO));

		final CheckBox cb = (CheckBox)dialog.findViewById(R.id.checkBox);
		cb.setText(getString(R.string.nonmostrare));  

		Button okBtn = (Button)dialog.findViewById(R.id.btn_ok);
		Utils.setTema(this,okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				if (cb.isChecked()) {
					MySQLiteHelper.setOpzione(MySQLiteHelper.OPZIONE_MOSTRANEWS, "0");
				}  
				dialog.dismiss();
			}
		});
	}

	/**
	 * Saves a typed name and number once both fields are non-empty, passing -1 so no phone-book
	 * photo is copied; empty input keeps the dialog open with a toast.
	 */
	void showCreaContattoDialog(Context mContext) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.creacontatto);
		dialog.setTitle(getString(R.string.creaContatto));
		dialog.show();

		final EditText ed1 = (EditText)dialog.findViewById(R.id.editText1);
		final EditText ed2  = (EditText)dialog.findViewById(R.id.editText2);
		Button okBtn = (Button)dialog.findViewById(R.id.btn_ok);
		Utils.setTema(this,okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				if (ed1.getText().length() > 0 && ed2.getText().length() > 0) {          	
					salvaContatto(ed1.getText().toString(),ed2.getText().toString(),-1L);
					dialog.dismiss();
				}
				else {
					Toast.makeText(getBaseContext(), getString(R.string.impossibileEseguire), Toast.LENGTH_SHORT).show();
				} 
			}
		});

		Button koBtn = (Button)dialog.findViewById(R.id.btn_ko);
		Utils.setTema(this,koBtn);
		koBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				dialog.dismiss();
			}
		});
	}

	/**
	 * Lists full-version features; the activate button starts the billing purchase and closes the
	 * dialog.
	 */
	void showInformDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.informfull_dialog);
		dialog.setTitle(getString(R.string.fullVersion));
		dialog.show();        

		final LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.lllay);
		ll.addView(HTUtils.addTextView(R.string.noAds));
		ll.addView(HTUtils.addTextView(R.string.infinitiSMS));      
		ll.addView(HTUtils.addTextView(R.string.infinitiContatti));     
		ll.addView(HTUtils.addTextView(R.string.autoStartFull));      
		ll.addView(HTUtils.addTextView(R.string.salvataggioconversazioni));    
		ll.addView(HTUtils.addTextView(R.string.andmore));
		Button okBtn = (Button)dialog.findViewById(R.id.btn_ok);
		Utils.setTema(this,okBtn);
		okBtn.setText(getString(R.string.attiva)); 
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				compraFullVersionGoogle();
				dialog.dismiss();
			}
		});
      
		Button koBtn = (Button)dialog.findViewById(R.id.btn_ko);
		Utils.setTema(this,koBtn);
		koBtn.setText(getString(R.string.nograzie));
		koBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				dialog.dismiss();
			}
		});
	}    

	/**
	 * Shows the given rating message; the button opens the store and records the vote.
	 */
	void showRateDialog(final int stringId) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog); 

		TextView txt = (TextView)dialog.findViewById(R.id.txt_info1);
		txt.setText(getString(stringId));

		Button btn = (Button)dialog.findViewById(R.id.btn_info1);
		Utils.setTema(this,btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				Opzioni.apriMarket(getBaseContext());
				impostaVoto();
				dialog.dismiss();            
			}
		});

		dialog.show();
	}

	/**
	 * Shown when quota runs out or the purchase fails: one button starts the in-app purchase, the
	 * other opens the store page of the package "com.RenraVia.SafeSms".
	 */
	void showBuyDialog() {
		//BUY FULL VERSION
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.noiap_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView txt = (TextView)dialog.findViewById(R.id.txt_info1);
		txt.setText(getString(R.string.noMoreContact)+". "+getString(R.string.compraInApp));

		final TextView txt1 = (TextView)dialog.findViewById(R.id.txt_info2);
		txt1.setText(getString(R.string.compraFull));

		Button btn = (Button)dialog.findViewById(R.id.btn_info1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				compraFullVersionGoogle();
				dialog.dismiss();
			} 
		});

		btn = (Button)dialog.findViewById(R.id.btn_info2);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				Opzioni.apriMarket(getBaseContext(),"com.RenraVia.SafeSms");
				dialog.dismiss();
			} 
		});

		dialog.show();     
	}

	/**
	 * Starts a purchase request for the fully qualified product id; its result is handled by the
	 * purchasing library's observer, not here.
	 */
	void compraFullVersionAmazon() {
		String tmpcodiceIAP = "com.RenraVia.SafeSmsLite.fullversion";
		PurchasingManager.initiatePurchaseRequest(tmpcodiceIAP);
	}
	
	/**
	 * Syncing after restore makes the home icon show the drawer's real open or closed state.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		    super.onPostCreate(savedInstanceState);
		    // Sync the toggle state after onRestoreInstanceState has occurred.
		    mDrawerToggle.syncState();
	}
	
	   /**
	    * Ads are rebuilt for the new configuration and the toggle gets the change so its icon
	    * matches.
	    */
	   @Override
	    public void onConfigurationChanged(Configuration configure) {
	        super.onConfigurationChanged(configure);

	        Utils.initAds(this,R.id.layAds);
	        // Pass any configuration change to the drawer toggls
	        mDrawerToggle.onConfigurationChanged(configure);
	   }	
       
	/**
	 * Called from the coin handler, which may run off the UI thread, so the text update is posted
	 * with runOnUiThread; e.g. 120 and "Coins" shows "120 Coins".
	 */
	private void aggiornaCoin(int valore, String nome) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView txt = (TextView)findViewById(R.id.txt_coins);
				txt.setText(valore+" "+nome);
			}
		});		
	}
}
