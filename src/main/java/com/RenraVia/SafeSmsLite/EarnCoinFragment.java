/*
 * Shows the user's TapJoy coin balance, the extra SMS and contact counts and the date until which
 * ads are off, plus a list of three ways to earn coins. onCreateView inflates the layout, builds
 * the offer list and fills the counters; onStart registers gestisciTapJoy as the static
 * TapJoyHelper.tjhandler, asks TapJoy for the balance and refreshes the counters again, and onStop
 * removes the handler. Balance updates arrive either from the getTapPoints callback or as Messages
 * through the handler, and both go through aggiornaCoin, which also stores the balance in
 * TapJoyHelper.monetepossedute. Tapping an offer starts the matching TapJoy offer wall or
 * full-screen event.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.tapjoy.TJEvent;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activities that contain this fragment must implement the
 * {@link EarnCoinFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 *
 */
public class EarnCoinFragment extends Fragment implements AdapterView.OnItemClickListener{
    // Parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View rootView;
    private OfferteArrayAdapter offerteArrayAdapter;
    private OnFragmentInteractionListener mListener;

    /**
     * Stores the two strings in the arguments Bundle under the param1 and param2 keys, the way a
     * fragment receives parameters that survive being recreated by the system.
     */
    public static EarnCoinFragment newInstance(String param1, String param2) {
        EarnCoinFragment fragment = new EarnCoinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Służy temu, że przy starcie tego fragmentu puścieć aktualizację punktów
     */
    @Override
    public void onStart() {
        // Runs on every start, so returning to the screen registers the handler again and reloads
        // both the balance and the counters.
        super.onStart();
        TapJoyHelper.tjhandler = gestisciTapJoy;     // Messaggi di aggiornamento da TapJoyHelper
        caricaPunteggio();
        caricaDati();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered unless another screen has registered its own handler since.
        if (TapJoyHelper.tjhandler == gestisciTapJoy) TapJoyHelper.tjhandler = null;
    }

    /**
     * aggiornaCoin posts its view update to the UI thread, so these callbacks may run on any
     * thread; a failed request shows 0 with N/A as the currency name.
     */
    private void caricaPunteggio() {
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
            public void getUpdatePoints(String currencyName, int pointTotal) {
                aggiornaCoin(pointTotal,currencyName);
            }
            public void getUpdatePointsFailed(String error) {
                aggiornaCoin(0,"N/A");
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_earn_coin, container, false);
        caricaLista();
        // Badge delle monete
        caricaDati();
        return rootView;
    }

    /**
     * The list view is hidden only when the offer list is empty, which estraiListaOfferte never
     * returns since it always builds three entries. The SwingLeftInAnimationAdapter wraps the real
     * adapter and delays the first row animation by 700 ms.
     */
    void caricaLista(){
        List<offerte> ls = estraiListaOfferte();
        offerteArrayAdapter = new OfferteArrayAdapter(getActivity(),ls);
        ListView mListView = (ListView) rootView.findViewById(R.id.listaofferte);
        if (ls.size()>0)
            mListView.setVisibility(View.VISIBLE);
        else
            mListView.setVisibility(View.GONE);
        SwingLeftInAnimationAdapter animationAdapter = new SwingLeftInAnimationAdapter(offerteArrayAdapter);
        animationAdapter.setAbsListView(mListView);
        assert animationAdapter.getViewAnimator() != null;
        animationAdapter.getViewAnimator().setInitialDelayMillis(700);
        mListView.setAdapter(animationAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * The ids 0, 1 and 2 set here are the cases onItemClick switches on, so a new offer needs both
     * an entry here and a matching case there.
     */
    private List<offerte> estraiListaOfferte(){
        List<offerte> ls = new ArrayList<offerte>();
        offerte o =new offerte(0,getString(R.string.completetask),R.drawable.ads_offers);
        ls.add(o);
        o =new offerte(1,getString(R.string.seeAds),R.drawable.ads_inters);
        ls.add(o);
        o =new offerte(2,getString(R.string.seeVideo),R.drawable.ads_video);
        ls.add(o);

        return ls;

    }

    // -------------------------------------------------------------------------------------

    /**
     * Gestisce l'handler di TapJoyHelper
     */
    private final Handler gestisciTapJoy = new Handler() {
        // A message may carry UPDCOINS with the currency name and VALORE with the amount, which
        // update the badge, and TEXT, which is toasted only while the fragment is attached; one
        // message can carry both.
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            if (bundle.containsKey(TapJoyHelper.UPDCOINS)) {
                aggiornaCoin(bundle.getInt(TapJoyHelper.VALORE),bundle.getString(TapJoyHelper.UPDCOINS));
            }

            if (bundle.containsKey(TapJoyHelper.TEXT) && getActivity() != null) {
                Toast.makeText(getActivity(),bundle.getString(TapJoyHelper.TEXT), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //Print user-friendly messages for callback methods
    void updateTextInUI(final String testo) {
        // Every message is logged, including those that are then not shown.
        Log.d("TapJoy",testo);
        // The toast is posted to the UI thread because callers include SDK failure callbacks,
        // and is dropped once the fragment is detached.
        final Activity act = getActivity();
        if (act == null) return;
        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(act,testo, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // -------------------------------------------------------------------------------------


    private void caricaDati(){
        ((TextView)rootView.findViewById(R.id.txt_smsextra)).setText(""+Opzioni.getNumSmsExtra(getActivity()));
        ((TextView)rootView.findViewById(R.id.txt_cntextra)).setText(""+Opzioni.getNumContattiExtra(getActivity()));
        // A stored timestamp of 0 is shown as N/A by getDate; the two counters are shown as plain
        // numbers.
        long ts = Opzioni.getTsAdsExtra(getActivity());
        ((TextView)rootView.findViewById(R.id.txt_noads)).setText(getDate(ts));
    }


    /**
     * Formats epoch milliseconds with the default locale and time zone as weekday, day, short
     * month name, year and 24-hour time.
     */
    String getDate(long data) {
        String  dataora = "N/A";

        if (data != 0) {
            SimpleDateFormat spf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
            Date newDate = new Date(data);
            dataora = spf.format(newDate);
        }
        return dataora;
    }

    /**
     * Chiamato alla selezione di una voce della lista delle offerte
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {

        // Case 0 opens the TapJoy offer wall and reports only failures through updateTextInUI;
        // cases 1 and 2 create a TJEvent for the fadsevent or dvideoevent placement with preload
        // enabled, send it, then ask to show its content, with results going to
        // TapJoyHelper.eventCallback. An id without a case does nothing.
        offerte o = offerteArrayAdapter.getItem(position);

        switch(o.id) {
            case 0: {
                TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier() {
                    public void getOffersResponse() {
                    }

                    public void getOffersResponseFailed(String error) {
                        updateTextInUI("Error: " + error);
                    }
                });

                break;
            }
            case 1: {
                // Pubblicità a tutto schermo
                TJEvent ev = new TJEvent(getActivity(), "fadsevent", null, TapJoyHelper.eventCallback);
                ev.enablePreload(true);
                ev.send();
                ev.showContent();
                break;
            }
            case 2: {
                // Pubblicità a tutto schermo con video
                TJEvent ev = new TJEvent(getActivity(), "dvideoevent", null, TapJoyHelper.eventCallback);
                ev.enablePreload(true);
                ev.send();
                ev.showContent();
                break;
            }
        }

    }

    /**
     * The static balance is written before the attachment check, so code reading
     * TapJoyHelper.monetepossedute sees the latest value even when no view is updated.
     */
    private void aggiornaCoin(final int valore, final String nome) {

        TapJoyHelper.monetepossedute = valore;

        // A balance that arrives after the fragment is detached updates only the static value.
        final Activity act = getActivity();
        if (act == null) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView)rootView.findViewById(R.id.txt_coins)).setText(valore+" "+nome);
            }
        });
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(int id, Object testo);
    }




    /**
     * The cast makes a host activity that does not implement OnFragmentInteractionListener fail as
     * soon as the fragment attaches, with the activity named in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the reference stops the fragment from holding the activity after it detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


}
