/*
 * Robolectric tests for ListaContatti, the contact list. Each test starts from Phone.start, writes
 * rows straight into the contatti and dbsms tables, launches the activity and checks the list
 * rows, the drawer's trash count, stored preferences and the database contents. Store answers the
 * contacts and media queries the activity makes, so picking a phone contact or a picture works in
 * the test. The small helpers drive menus, the add popup, context menus, dialogs and touches,
 * idling the main looper after each step so that posted work has run before the asserts.
 */
package com.RenraVia.SafeSmsLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** ListaContatti as the lock screen opens it: its folders, contacts, menus, banner and theme. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

	/** The phone's contacts (com.android.contacts) and media store (media). */
	public static class Store extends ContentProvider {
		/**
		 * Numbers returned by the next contact pick, one row each in the data query. Tests set
		 * this field before each pick.
		 */
		static String[] nums = {};
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			String path = u.getPath();
			// Every photo path gets a null cursor.
			if (path.endsWith("photo")) return null;
			MatrixCursor c = new MatrixCursor(p);
			// A contacts query gets one row: name Zed, value 5 and the count of nums, filling a
			// three-column projection. A data query gets one row per number. Any other query, such
			// as the media store, gets one row whose value is orientation 0 or an image path,
			// depending on the first column asked for.
			if (path.startsWith("/contacts")) c.addRow(new Object[] { "Zed", 5, nums.length });
			else if (path.startsWith("/data")) for (String n : nums) c.addRow(new Object[] { n });
			else c.addRow(new Object[] { p[0].equals("orientation") ? 0 : "/sdcard/p.png" });
			return c;
		}
		/**
		 * Inserts succeed and return the uri with 9 appended; contextMenuActionsAndTrashCount
		 * expects that uri as the saved picture.
		 */
		public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "9"); }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 1; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public String getType(Uri u) { return null; }
	}

	/**
	 * Set before each test so that the static helpers can reach preferences, resources and the
	 * content resolver.
	 */
	static Application APP;

	@Before
	public void phone() {
		Phone.start();
		APP = RuntimeEnvironment.getApplication();
	}

	static ActivityController<ListaContatti> ctl() {
		ActivityController<ListaContatti> c = Robolectric.buildActivity(ListaContatti.class, new Intent(APP, ListaContatti.class)).setup();
		// 200 ms of main-looper time lets the work posted during setup run before a test reads
		// views.
		idle(200);
		return c;
	}
	static ListaContatti start() { return ctl().get(); }
	static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }
	static SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(APP); }
	/**
	 * A default of -9 means a missing key fails any comparison with a real count.
	 */
	static int pref(String k) { return prefs().getInt(k, -9); }
	/**
	 * Returns the first column of the first row as a string.
	 */
	static String q(String sql) { return DatabaseUtils.stringForQuery(MyApplication.getDatabase(), sql, null); }
	static String toast() { return ShadowToast.getTextOfLatestToast(); }
	static Dialog dialog() { return ShadowDialog.getLatestDialog(); }
	static AlertDialog alert() { return ShadowAlertDialog.getLatestAlertDialog(); }
	static void yes() {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
	}

	/**
	 * Inserts a contact with number 1, the given unread count and trash flag, and returns the new
	 * row id.
	 */
	static long add(String name, int unread, int trash) {
		ContentValues v = new ContentValues();
		v.put("nome", name); v.put("numero", "1"); v.put("smsnonletti", unread); v.put("cancellato", trash);
		return MyApplication.getDatabase().insert("contatti", null, v);
	}
	/**
	 * Stores a received (ricevuto 1), not deleted message for that contact.
	 */
	static void sms(long id, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("contattoid", id); v.put("body", body); v.put("ricevuto", 1); v.put("data", date); v.put("cancellato", 0);
		MyApplication.getDatabase().insert("dbsms", null, v);
	}
	static void menu(Activity a, int id) { shadowOf(a).clickMenuItem(id); idle(200); }
	/** Menu add, then the popup's row (0 addContatto, 1 creaContatto). */
	static void popup(Activity a, int row) {
		menu(a, R.id.add);
		// The add menu opens its popup in a separate window, so the popup is found as the newest
		// view in the window manager rather than in the activity's tree.
		List<View> w = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		ListView l = (ListView) all(w.get(w.size() - 1), ListView.class, new ArrayList<>()).get(0);
		l.performItemClick(l.getChildAt(row), row, 0);
		idle(200);
	}
	static List<View> all(View v, Class<?> c, List<View> out) {
		if (c.isInstance(v)) out.add(v);
		// Depth-first and parents before children; nth counts views in this order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), c, out);
		return out;
	}
	static View nth(Dialog d, Class<?> c, int n) { return all(d.getWindow().getDecorView(), c, new ArrayList<>()).get(n); }
	static ListView contacts(Activity a) { return (ListView) a.findViewById(R.id.listacontatti); }
	/** Long press on a row of the list, then the context menu's item. */
	static void context(Activity a, int row, int item) {
		idle(200);
		// A long press opens the context menu as an AlertDialog, whose item is then clicked by
		// index.
		contacts(a).getChildAt(row).performLongClick();
		shadowOf(alert()).clickOnItem(item);
		idle(200);
	}
	static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		// Hidden text counts as empty, so rows() reports only what the user sees.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}
	static String text(Dialog d, int id) { return text(d.getWindow().getDecorView(), id); }
	/** Each row as name + last SMS + unread marker. */
	static String rows(Activity a) {
		ListView l = contacts(a);
		String s = "";
		// Nothing is read while the list is not shown. Each row is built fresh with getView(i,
		// null, l), so rows off screen are included too.
		for (int i = 0; l.isShown() && i < l.getCount(); i++) {
			View r = l.getAdapter().getView(i, null, l);
			s += "|" + text(r, R.id.contattitext) + text(r, R.id.contattitext2) + text(r, R.id.contattisms);
		}
		return s;
	}
	static ListView drawer(Activity a) { return (ListView) a.findViewById(R.id.left_drawer); }
	/**
	 * Drawer position 2 is the trash, and its label carries the count in brackets.
	 */
	static String trash(Activity a) { return text(drawer(a).getAdapter().getView(2, null, drawer(a)), R.id.drawer_itemName); }
	/**
	 * The tests use position 2 to open the trash and position 1 to open the inbox.
	 */
	static void folder(Activity a, int pos) { drawer(a).performItemClick(null, pos, 0); }

	@Test
	public void listShowsContactsByNameInTheirFolder() {
		long bob = add("Bob", 1, 0);
		add("Al", 0, 0);
		add("Cy", 0, 1);
		sms(bob, "bye", 2);
		sms(bob, "ciao", 1);
		ListaContatti a = start();
		// Rows are sorted by name. Bob shows his newest message by data ("bye", date 2) and * for
		// his unread count. Cy is in the trash, so he is absent here.
		assertEquals("|Al|Bobbye*", rows(a));
		assertEquals("Trash (1)", trash(a));
		folder(a, 2);
		assertEquals("|Cy", rows(a));
	}

	@Test
	public void addFromPhoneBookSavesOneChosenOrNoNumberThenAsksToBuy() {
		Robolectric.setupContentProvider(Store.class, "com.android.contacts");
		ListaContatti a = start();
		assertTrue(a.findViewById(R.id.txtaddContatti).isShown());
		// Four picks: one number; two numbers, where the second is chosen; none, which toasts
		// noNumber and saves nothing; one number.
		String[][] cases = { { "+39 333-1234567" }, { "111", "22-2" }, {}, { "4" } };
		for (String[] n : cases) {
			Store.nums = n;
			popup(a, 0);
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
			// When a contact has several numbers the app asks which one to use, and item 1 picks
			// 22-2.
			if (n.length > 1) shadowOf(alert()).clickOnItem(1);
			if (n.length == 0) assertEquals(a.getString(R.string.noNumber), toast());
		}
		// Stored numbers lose spaces, dashes and the +39 prefix. Three saved contacts use up the
		// remaining allowance, which drops to 0.
		assertEquals("3331234567,222,4", q("select group_concat(numero) from contatti"));
		assertEquals(0, pref("contattirimanenti"));
		assertEquals("|Zed|Zed|Zed", rows(a));
		// With no contacts left the picker is not started; a dialog offering the full version
		// appears instead.
		popup(a, 0);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(a.getString(R.string.compraFull), text(dialog(), R.id.txt_info2));
	}

	@Test
	public void createContactByHandNeedsBothFields() {
		ListaContatti a = start();
		popup(a, 1);
		Dialog d = dialog();
		// With both fields empty nothing is saved and an error toast appears.
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.impossibileEseguire), toast());
		assertEquals("0", q("select count(*) from contatti"));
		((EditText) d.findViewById(R.id.editText1)).setText("Ann");
		((EditText) d.findViewById(R.id.editText2)).setText("06 123");
		d.findViewById(R.id.btn_ok).performClick();
		// The space in the number is removed when it is stored.
		assertEquals("Ann06123", q("select nome||numero from contatti"));
		assertEquals("|Ann", rows(a));
		// 3 allowed contacts minus the one saved leaves 2.
		assertEquals(2, pref("contattirimanenti"));
	}

	@Test
	public void contextMenuActionsAndTrashCount() throws Exception {
		// Picture handling goes through the media provider: the picked image (7) is read, and the
		// copy inserted at 9 is written and read back.
		Robolectric.setupContentProvider(Store.class, "media");
		Uri pic = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ShadowContentResolver cr = shadowOf(APP.getContentResolver());
		Uri saved = Uri.parse("content://media/external/images/media/9");
		for (Uri u : new Uri[] { pic, saved }) cr.registerInputStreamSupplier(u, () -> new ByteArrayInputStream(png.toByteArray()));
		cr.registerOutputStream(saved, new ByteArrayOutputStream());
		add("Al", 0, 0);
		sms(add("Bob", 0, 0), "hi", 1);
		add("Cy", 0, 1);
		ListaContatti a = start();
		context(a, 0, 0);
		// Context item 0 on Al starts a picker, and answering it with the image stores the
		// inserted uri in foto.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(pic));
		assertEquals(saved.toString(), q("select foto from contatti where nome='Al'"));
		// Context item 1 clears Al's picture.
		context(a, 0, 1);
		assertEquals("", q("select foto from contatti where nome='Al'"));
		// In the inbox, item 2 moves Bob and his SMS to the trash by setting both cancellato
		// values to 1. The trash label counts contacts, so with Cy it reads 2.
		context(a, 1, 2);
		assertEquals("1|1", q("select c.cancellato||'|'||s.cancellato from contatti c, dbsms s where c.nome='Bob'"));
		assertEquals("Trash (2)", trash(a));
		assertEquals("|Al", rows(a));
		folder(a, 2);
		// In the trash, item 4 restores Bob and his SMS.
		context(a, 0, 4);
		assertEquals("0|0", q("select c.cancellato||'|'||s.cancellato from contatti c, dbsms s where c.nome='Bob'"));
		assertEquals("Trash (1)", trash(a));
		folder(a, 1);
		// In the inbox, item 3 moves every contact there to the trash and toasts how many contacts
		// and SMS were moved: 2 contacts and 1 SMS.
		context(a, 0, 3);
		assertEquals(a.getString(R.string.messinelcestino) + " 2 " + a.getString(R.string.contatti) + " " + a.getString(R.string.e) + " 1 Sms", toast());
		assertEquals("Trash (3)", trash(a));
		folder(a, 2);
		// In the trash, item 2 deletes Al for good, which frees one contact slot, so 1 is left.
		context(a, 0, 2);
		assertEquals("|Bobhi|Cy", rows(a));
		assertEquals("Trash (2)", trash(a));
		assertEquals(1, pref("contattirimanenti"));
		// After confirmation, emptying the trash deletes every remaining contact, which brings the
		// counts back to 3 contacts and 25 SMS.
		menu(a, R.id.svuotacestino);
		yes();
		assertEquals("Trash (0)", trash(a));
		assertEquals("0", q("select count(*) from contatti"));
		assertEquals(3, pref("contattirimanenti"));
		assertEquals(25, pref("smsrimanenti"));
		// Delete all in the trash leaves the inbox alone
		sms(add("Dee", 0, 0), "yo", 1);
		add("Eve", 0, 1);
		folder(a, 2);
		// In the trash, item 3 deletes only the trashed contact Eve; Dee and her SMS stay.
		context(a, 0, 3);
		assertEquals("Dee|yo", q("select nome||'|'||body from contatti, dbsms"));
		assertEquals(4, pref("contattirimanenti"));
	}

	/**
	 * Drags across the first row from x 0 to 300 in steps of 50. The first event is action 0
	 * (down), the last is 1 (up) and those between are 2 (move). The final idle lets the swipe
	 * animation finish.
	 */
	static void swipe(Activity a) {
		View r = contacts(a).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		float y = r.getTop() + 5;
		for (int x = 0; x <= 300; x += 50)
			contacts(a).dispatchTouchEvent(MotionEvent.obtain(t, t + x, x == 0 ? 0 : x == 300 ? 1 : 2, x, y, 0));
		idle(1000);
	}

	@Test
	public void swipeMovesToTrashUnlessUndone() {
		add("Al", 0, 0);
		ListaContatti a = start();
		swipe(a);
		// Undo on the swiped row keeps the contact in the inbox. Without undo, waiting 5000 ms
		// lets the move to the trash go through.
		contacts(a).getChildAt(0).findViewById(R.id.undo_row_undobutton).performClick();
		idle(5000);
		assertEquals("0", q("select cancellato from contatti"));
		swipe(a);
		idle(5000);
		assertEquals("1", q("select cancellato from contatti"));
		assertEquals("Trash (1)", trash(a));
	}

	/**
	 * Types into the first EditText of the latest dialog and presses its first button.
	 */
	static void pin(String s) {
		((EditText) nth(dialog(), EditText.class, 0)).setText(s);
		nth(dialog(), Button.class, 0).performClick();
	}

	@Test
	public void changePinChecksOldNewAndRepeat() {
		ListaContatti a = start();
		// The first alert after start is accepted, and the PIN dialogs follow.
		yes();
		pin("12");
		// A PIN shorter than 4 characters is refused.
		assertEquals(a.getString(R.string.pwd4char), toast());
		pin("5678");
		// A new PIN and a repeat that differ are refused, so password1 stays unset or 1234.
		pin("5679");
		assertEquals(a.getString(R.string.nochangePwdnoCoinc), toast());
		assertEquals("1234", prefs().getString("password1", "1234"));
		// 5678 is entered twice to set it. The menu then reopens the dialog and a wrong old PIN,
		// 0000, is refused. The dialog is reopened again, and the old PIN 5678 followed by 4321
		// twice changes it.
		for (String p : new String[] { "5678", "5678", "-", "0000", "-", "5678", "4321", "4321" }) {
			if (p.equals("-")) menu(a, R.id.cambiaPwd);
			else pin(p);
			if (p.equals("0000")) assertEquals(a.getString(R.string.nochangePwdWrong), toast());
		}
		assertEquals(a.getString(R.string.pwdchanged) + " 4321", toast());
		// The new PIN 4321 now unlocks MainActivity, which opens ListaContatti.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		UnlockTest.type(m, "4321");
		assertEquals(ListaContatti.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** The last dialog shown with this title (String) or holding this view (Integer). */
	static Dialog shown(Object key) {
		// Keeps the last match, because the loop overwrites r on each hit.
		Dialog r = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (key.equals(String.valueOf(shadowOf(d).getTitle())) || key instanceof Integer && d.findViewById((Integer) key) != null) r = d;
		return r;
	}

	@Test
	public void rateMenuAndLaunchPrompts() {
		SharedPreferences rater = APP.getSharedPreferences("apprater", 0);
		// Both preference files start the test at a launch count of 7. The first start shows the
		// full-version dialog and a rate dialog.
		rater.edit().putLong("launch_count", 7).commit();
		prefs().edit().putLong("launch_count", 7).commit();
		String rate = APP.getString(R.string.rate) + " " + APP.getString(R.string._app_name);
		start();
		assertNotNull(shown(APP.getString(R.string.fullVersion)));
		Dialog rater8 = shown(rate);
		// The rate dialog's third button is pressed. After the counts are reset, the next start
		// shows no new rate dialog, so the same one is still the latest.
		nth(rater8, Button.class, 2).performClick();
		rater.edit().putLong("launch_count", 7).commit();
		prefs().edit().putLong("launch_count", 3).commit();
		ListaContatti a = start();
		assertSame(rater8, shown(rate));
		// The info dialog then asks for a vote with votaciLite.
		assertEquals(a.getString(R.string.votaciLite), text(shown(R.id.btn_info1), R.id.txt_info1));
		menu(a, R.id.rate);
		assertEquals("market://details?id=com.RenraVia.SafeSmsLite", shadowOf(APP).getNextStartedActivity().getDataString());
		// The allowance is now 4 contacts and 35 SMS, and the info line is built from these
		// values.
		assertEquals(4, pref("contattirimanenti"));
		assertEquals(35, pref("smsrimanenti"));
		assertEquals(a.getString(R.string.contattiRimanenti) + ": 4. " + a.getString(R.string.msgRimanenti) + ": 35. " + a.getString(R.string.noProtectionAt0),
				text(a.getWindow().getDecorView(), R.id.infoText));
	}

	@Test
	public void newsAndKitKatDialogsUntilOptedOut() {
		start();
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		// The first start shows the KitKat alert first and the news dialog second. Ticking the box
		// and pressing OK on both stores mostraNews 0 and mostraKitKatAlert 1 in table opzioni.
		assertEquals("KITKAT ALERT!", text(ds.get(0), R.id.textView));
		((CheckBox) ds.get(1).findViewById(R.id.checkBox)).setChecked(true);
		for (int i = 0; i < 2; i++) ds.get(i).findViewById(R.id.btn_ok).performClick();
		assertEquals("mostraNews0mostraKitKatAlert1", q("select group_concat(nome||valore,'') from opzioni"));
		start();
		// On the next start the KitKat alert shows again, and the dialog after it has no checkbox.
		assertEquals("KITKAT ALERT!", text(ShadowDialog.getShownDialogs().get(3), R.id.textView));
		assertNull(ShadowDialog.getShownDialogs().get(4).findViewById(R.id.checkBox));
	}

	@Test
	public void adBannerOnlyInTheLiteVersionWithAds() {
		ActivityController<ListaContatti> c = ctl();
		View ads = c.get().findViewById(R.id.layAds);
		// The banner slot holds an AdView.
		assertTrue(((ViewGroup) ads).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
		long now = new java.util.Date().getTime();
		// One case per k: 0 is the lite version with ads; 1 is the full version; 2 is unlimited
		// no-ads; 3 is a 30-minute one-click window from a click just now; 4 is an ads extra
		// ending 3600000 ms (one hour) from now. Only case 0 keeps the banner visible.
		for (int k = 0; k < 5; k++) {
			prefs().edit().putBoolean("fullVersion", k == 1).putBoolean("unlimitednoads", k == 2).putInt("oneClickAds", k == 3 ? 30 : 0)
					.putLong("lastClickAds", now).putLong("adsextra", k == 4 ? now + 3600000 : 0).commit();
			c.pause().resume();
			idle(200);
			assertEquals(k == 0 ? View.VISIBLE : View.GONE, ads.getVisibility());
		}
		// A click on the banner opens the one-click window at the next resume, until it has passed
		prefs().edit().putInt("oneClickAds", 30).putLong("lastClickAds", 0).putLong("adsextra", 0).commit();
		// At k 0 the banner shows and is clicked. At k 1 it is hidden inside the window, and
		// lastClickAds is then moved back 1800000 ms (30 minutes). At k 2 the window has passed
		// and the banner shows again.
		for (int k = 0; k < 3; k++) {
			c.pause().resume();
			idle(200);
			assertEquals(k == 1 ? View.GONE : View.VISIBLE, ads.getVisibility());
			if (k == 0) ((ViewGroup) ads).getChildAt(0).performClick();
			else prefs().edit().putLong("lastClickAds", prefs().getLong("lastClickAds", 0) - 1800000).commit();
		}
	}

	@Test
	public void themeMenuColoursTheList() {
		ListaContatti a = start();
		menu(a, R.id.temi);
		// Item 2 of the themes dialog stores NumeroTema 3 and turns the list header rosso.
		shadowOf(alert()).clickOnItem(2);
		assertEquals(3, pref("NumeroTema"));
		assertEquals(a.getResources().getColor(R.color.rosso), ((ColorDrawable) a.findViewById(R.id.lay_menulista).getBackground()).getColor());
	}

	@Test
	public void allowanceSumsVotesExtrasAndRowsUsed() {
		long id = add("Al", 0, 1);
		sms(id, "a", 1);
		sms(id, "b", 2);
		prefs().edit().putBoolean("haVotato", true).putInt("contattiextra", 2).putInt("smsextra", 5).commit();
		ActivityController<ListaContatti> c = ctl();
		// A trashed contact with two SMS still counts against the allowance. With preferences
		// cleared that gives 3 − 1 = 2 contacts and 25 − 2 = 23 SMS. With the vote and extras it
		// gives 5 contacts and 38 SMS, so the vote adds 1 contact (3 + 2 + 1 − 1) and 10 SMS (25 +
		// 5 + 10 − 2).
		assertEquals(5, pref("contattirimanenti"));
		assertEquals(38, pref("smsrimanenti"));
		prefs().edit().clear().commit();
		c.pause().resume();
		assertEquals(2, pref("contattirimanenti"));
		assertEquals(23, pref("smsrimanenti"));
	}
}
