/*
 * Runs web-service calls one at a time from a shared static queue: addChiamata enqueues an
 * operation with its parameters, and callNextWS starts a MyThread that sends an HTTP GET and posts
 * the body back to a MyHandler, keyed by the operation name. MyHandler dispatches each reply by
 * key, for example showing an update dialog or forwarding a code to transhandler. It then clears
 * the busy flag and starts the next queued call. init has to run first, because the context,
 * identifiers and version it stores are used to build requests and handle replies.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

class WebConnect {
	private static String imei;
	private static String idgcm;
	private static final String IDAPP = "2";
	static String country;
	/**
	 * Default endpoint; MyThread uses it unless the safesms.backend system property is set.
	 */
	private static final String URL="https://www.smsbackend.example/ws1.aspx";
	private static final String PARAM_IMEI="imei";
	private static final String PARAM_IDGCM="idgcm";
	private static final String GETMESSAGGI="getMessages";
	private static final String PARAM_IDAPP="idapp";
	private static final String PARAM_OPERATION="Op";
	private static Context mContext;
	/**
	 * Pending calls in arrival order; the head is removed as soon as its thread starts, not when
	 * its reply arrives.
	 */
	private static final List<Chiamate> chiamate=new LinkedList<Chiamate>();
	/**
	 * Set while a call is in flight; while true, addChiamata only enqueues and leaves starting to
	 * MyHandler.
	 */
	private static Boolean inEsecuzione=false;
	static final String CONNESSIONE="Reg";
	static final String CHECKVERSION="CheckV";
	static final String GETCODE="getCode";
	static final String PARAM_CODE="code";
	static final String PARAM_COUNTRY="country";
	static final String PARAM_IAPNAME="iapname";
	static final String ONECLICKTIME="oneClickTime";
	private static int version;
	private static final String NOCONNECTION="noconn";
	public static Handler transhandler;
	private static Handler msghandler;
	private static final String ERROR_CODE="error";
	/**
	 * Returns false when no context was set, no ConnectivityManager is available, there is no
	 * active network, or any exception is raised.
	 */
	private static boolean isOnline() {
		boolean connected =false;
        try {
			if (mContext!=null) {
				ConnectivityManager cm =
				        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm!=null) {
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					if (netInfo!=null && netInfo.isConnectedOrConnecting())
						connected=true;
				}
			}
		} catch (Exception e) {
		}
		return connected;
	}
	private static void informaUtente(String info) {
		Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
	}
	/**
	 * Expects a JSON array of a status and then a name, e.g. [1,"abc"] sends "abc" to transhandler
	 * under GETCODE, while any other status shows the invalid-code toast. A body such as "error"
	 * fails to parse and is only logged.
	 */
	private static void gestisciCode(String code) {
		try {
			JSONArray jArray= new JSONArray(code);
			int val=jArray.getInt(0);
			String nome=jArray.getString(1);
			if (val==1) {
				Message tmsg=transhandler.obtainMessage();
				Bundle b=new Bundle();
				b.putString(GETCODE, nome);
				tmsg.setData(b);
				transhandler.sendMessage(tmsg);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.wc_noValidCode), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private static void gestisciMsg (String value) {
		Message tmsg=msghandler.obtainMessage();
		Bundle b=new Bundle();
		b.putString(GETMESSAGGI, value);
		tmsg.setData(b);
		msghandler.sendMessage(tmsg);
	}
	/**
	 * Shows the update dialog only when the server number is higher than the running version, e.g.
	 * "7" against 6; a non-numeric body such as "error" is ignored.
	 */
	private static void gestisciNewVersion (String value) {
		try {
			if (Integer.parseInt(value)>version)
				avvisaNewVersion();
		} catch (Exception e) {
		}
	}
	/**
	 * Stores and saves the server value through Opzioni; a non-numeric reply leaves the setting
	 * unchanged.
	 */
	private static void gestisciOneClickTime (String value) {
		try {
			Opzioni.setOneClickAdsTime(Integer.parseInt(value));
			Opzioni.salvaConfigurazioniOneClick(mContext);
		} catch (Exception e) {
		}
	}
	/**
	 * Builds a vertical layout in code with the message and two buttons; Download opens the market
	 * through Opzioni before closing the dialog.
	 */
	private static void avvisaNewVersion() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(Opzioni.APP_TITLE);
		LinearLayout ll=new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		p.width=LayoutParams.FILL_PARENT;
		p.height=LayoutParams.WRAP_CONTENT;
		p.gravity=Gravity.CENTER_HORIZONTAL;
		TextView tv=new TextView(mContext);
		tv.setText(mContext.getString(R.string.wc_newVersion));
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		tv.setHighlightColor(Color.BLACK);
		ll.addView(tv);
		Button b1=new Button(mContext);
		b1.setText("Download");
		b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Opzioni.apriMarket(mContext);
				dialog.dismiss();
			}
		});
		ll.addView(b1);
		Button b11=new Button(mContext);
		b11.setText("Close");
		b11.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b11);
		dialog.setContentView(ll, p);
		dialog.show();

	}
	/**
	 * Needs to run before calls are queued, since mContext is used for connectivity checks, toasts
	 * and dialogs.
	 */
	public static void init(String pimei,String pidgcm,String pcountry,int pversion,Context pmContext) {
		imei=pimei;
		idgcm=pidgcm;
		country=pcountry;
		mContext=pmContext;
		version=pversion;
	}
	/**
	 * Starts the call at once only when none is running; otherwise MyHandler picks it up after the
	 * current reply.
	 */
	public static void addChiamata(String op,List<NameValuePair> param) {
		chiamate.add(new Chiamate(op,param));
		if (!inEsecuzione)
			callNextWS();
	}
	/**
	 * Does nothing on an empty queue, leaving inEsecuzione false so the next addChiamata starts
	 * immediately.
	 */
	private static void callNextWS() {
		if (chiamate.size()>0) {
			inEsecuzione=true;
			try {
				callWS(chiamate.get(0));
			} catch (IOException e) {
				e.printStackTrace();
			}
			chiamate.remove(0);
		}
	}
	private static void callWS(Chiamate chiamata) throws IOException {
		// The handler is created on the calling thread, so replies are handled on that thread's
		// looper.
		Handler handler=new MyHandler();
		MyThread thr=new MyThread(handler, chiamata);
		thr.start();
	}
	static class Chiamate {
		Chiamate(String op,List<NameValuePair> par) {
			operazione=op;
			parametri=par;
		}
		final String operazione;
		/**
		 * Held by reference, so addLocationToUrl appends the Op pair to this same list when the
		 * request is built.
		 */
		final List<NameValuePair> parametri;
	}
	static class MyThread extends Thread {
		int i=0;
        private final Handler handler;
        private final Chiamate chiamata;
        public MyThread(Handler handler,Chiamate c)
        {
            this.handler = handler;
            chiamata=c;
        }
        public void run() {
    			if (isOnline()) {
	    			inEsecuzione=true;
	    	        HttpClient client = new DefaultHttpClient();
	    	        HttpGet getMethod = new HttpGet(addLocationToUrl(System.getProperty("safesms.backend", URL),chiamata.operazione,chiamata.parametri));
	    	        HttpResponse httpResponse=null;
	    	        boolean errore=false;
					try {
						httpResponse = client.execute(getMethod);
					} catch (ClientProtocolException e) {
						errore=true;
						e.printStackTrace();
					} catch (IOException e) {
						errore=true;
						e.printStackTrace();
					} //Aspetta la risposta
					if (!errore) {
				        HttpEntity entity = httpResponse.getEntity();
				        String responseBody="";
						try {
							responseBody = EntityUtils.toString(entity);
						} catch (IOException e) {
							// A failed body read is reported like a failed request, with the error
							// text as the reply.
							responseBody=ERROR_CODE;
							e.printStackTrace();
						}
						notifyMessage(chiamata.operazione,responseBody);
					} else {
						inEsecuzione=false;
						notifyMessage(chiamata.operazione,ERROR_CODE);
					}
					client.getConnectionManager().shutdown();
    			} else {
    				// Offline calls reply under the NOCONNECTION key with the operation name as
    				// value, so MyHandler shows the no-connection toast.
    				notifyMessage(NOCONNECTION,chiamata.operazione);
    			}
        }
		private void notifyMessage(String op,String str) {
			Message msg=handler.obtainMessage();
			Bundle b=new Bundle();
			b.putString(op, str);
			msg.setData(b);
			handler.sendMessage(msg);
		}

    }
	private static class MyHandler extends Handler
	{
            public void handleMessage(Message msg)
            {
                    Bundle bundle = msg.getData();
                    if (bundle.containsKey(CONNESSIONE)) {
                    }
                    if (bundle.containsKey(CHECKVERSION)) {
                    	String value=bundle.getString(CHECKVERSION);
                    	gestisciNewVersion(value);
                    }
                    if (bundle.containsKey(GETCODE)) {
                    	String value=bundle.getString(GETCODE);
                    	gestisciCode(value);
                    }
                    if (bundle.containsKey(GETMESSAGGI)) {
                    	String value=bundle.getString(GETMESSAGGI);
                    	gestisciMsg(value);
                    }
                    if (bundle.containsKey(ONECLICKTIME)) {
                    	String value=bundle.getString(ONECLICKTIME);
                    	gestisciOneClickTime(value);
                    }
                    if (bundle.containsKey(NOCONNECTION)) {
                    	informaUtente(mContext.getString(R.string.wc_noConn));
                    }
                    // Reached for every reply, so error and offline replies also advance the
                    // queue.
                    inEsecuzione=false;
                    callNextWS();
            }
	};
	/**
	 * Adds "?" if absent, appends Op to the given list and URL-encodes all pairs in UTF-8, e.g.
	 * imei=5, idapp=2 and CheckV give ...ws1.aspx?imei=5&idapp=2&Op=CheckV.
	 */
	private static String addLocationToUrl(String url,String operazione,List<NameValuePair> p){
		String s=url;
		if(!url.endsWith("?"))
	        s += "?";
		p.add(new BasicNameValuePair(PARAM_OPERATION,operazione));
		String paramString = URLEncodedUtils.format(p, "utf-8");
		s += paramString;
	    return s;
	}
	static void addParamToList(List<NameValuePair> param, Boolean clear, String name, String value) {
		if (clear)
			param.clear();
		param.add(new BasicNameValuePair(name,value));
	}
	/**
	 * Resets the list to the common identifiers; imei and idgcm are skipped while null, and idapp
	 * is always added.
	 */
	static void addBasesToList(List<NameValuePair> param) {
		param.clear();
		if (imei!=null)
			param.add(new BasicNameValuePair(PARAM_IMEI,imei));
		if (idgcm!=null)
			param.add(new BasicNameValuePair(PARAM_IDGCM,idgcm));
		param.add(new BasicNameValuePair(PARAM_IDAPP,IDAPP));
	}
}
