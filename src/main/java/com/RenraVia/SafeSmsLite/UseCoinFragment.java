package com.RenraVia.SafeSmsLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link UseCoinFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class UseCoinFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView;
    private AcquistiArrayAdapter acquistiArrayAdapter;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UseCoinFragment.
     */
    public static UseCoinFragment newInstance(String param1, String param2) {
        UseCoinFragment fragment = new UseCoinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public UseCoinFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_use_coin, container, false);
        caricaLista();
        return rootView;
    }

    /**
     * The ListView is hidden entirely when there are no items.
     */
    void caricaLista()
    {
        List<acquisti> ls=estraiListaAcquisti();
        acquistiArrayAdapter = new AcquistiArrayAdapter(getActivity(), ls);
        ListView mListView = (ListView) rootView.findViewById(R.id.listainapp);
        if (ls.size()>0) mListView.setVisibility(ListView.VISIBLE);
        else mListView.setVisibility(ListView.GONE);
        // In order to use animations we first need to wrap our Adapter in an AnimationAdapter.
        // Several implementations are available in the library: ScaleInAnimationAdapter, SwingBottomInAnimationAdapter,
        // AlphaInAnimationAdapter, SwingRightInAnimationAdapter and SwingLeftInAnimationAdapter.

        // In this case we'll use the SwingLeftInAnimationAdapter.
        SwingLeftInAnimationAdapter animationAdapter = new SwingLeftInAnimationAdapter(acquistiArrayAdapter);

        // Before we can assign our Adapter to the ListView we need to set the AbsListView which will be used by the
        // AnimationAdapter.
        animationAdapter.setAbsListView(mListView);

        // We also need to set an initial DelayMillis. If the value is set, an item will only be animated
        // the first time that it is seen, so any list item is only animated once.
        // Note that the DelayMillis does not influence the actual duration of the animation.
        assert animationAdapter.getViewAnimator() != null;
        animationAdapter.getViewAnimator().setInitialDelayMillis(700);

        // Now we're good to go, so lets assign the wrapped Adapter to the ListView.
        mListView.setAdapter(animationAdapter);

        // Set the on item click listener
        mListView.setOnItemClickListener(this);
    }

    /**
     * Items are built from four parallel string arrays read by the same index. val, qta and tipo
     * need at least as many entries as name, and each entry must parse as an int. Otherwise
     * onCreateView throws an ArrayIndexOutOfBoundsException or a NumberFormatException. The index
     * i is passed as the item's first field.
     */
    private List<acquisti> estraiListaAcquisti() {
        List<acquisti> ls=new ArrayList<acquisti>();
        String[] name = getResources().getStringArray(R.array.acquistititle);
        String[] val = getResources().getStringArray(R.array.acquisticoin);
        String[] qta = getResources().getStringArray(R.array.acquistiqta);
        String[] tipo = getResources().getStringArray(R.array.acquistitipo);

        for (int i = 0; i < name.length; i++) {
            ls.add(new acquisti(i ,name[i],"",Integer.parseInt(val[i]),Integer.parseInt(qta[i]),Integer.parseInt(tipo[i])));
        }
        return ls;
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. The failed cast is
            // rethrown with a message that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(int position, Object data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // confermasblocco is a format string that receives the item's testo as its argument.
        String text=String.format( getString(R.string.confermasblocco), ((acquisti)acquistiArrayAdapter.getItem(position)).testo);
        builder.setMessage(text)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Acquista((acquisti)acquistiArrayAdapter.getItem(position));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
	}

    /**
     * Spend callbacks can arrive off the UI thread, so the toast is posted through runOnUiThread.
     */
    void updateTextInUI(final String testo)

    {
        Log.d("TapJoy", testo);
        getActivity().runOnUiThread(new Runnable() {
    @Override
    public void run() {
        Toast.makeText(getActivity(),testo,Toast.LENGTH_SHORT).show();
    }
});
    }

    private void Acquista(final acquisti item) {
        // The check uses only the cached balance from the last points response.
        if (TapJoyHelper.monetepossedute>=item.coin)
        {
            // The cached balance is zeroed before the spend request. A second tap before the
            // response therefore finds 0 coins and is refused, unless item.coin is 0. If the
            // request fails, the balance stays 0 until the next getTapPoints result.
            TapJoyHelper.monetepossedute=0;

            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(item.coin ,new TapjoySpendPointsNotifier(){

                @Override
                public void getSpendPointsResponseFailed(String arg0) {
                    updateTextInUI("spendTapPoints error: " + arg0);
                }

                @Override
                public void getSpendPointsResponse(String currencyName, int pointTotal) {
                    // The server's remaining total replaces the cached balance. The unlock then
                    // runs on the UI thread because it shows Toasts.
                    TapJoyHelper.monetepossedute=pointTotal;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sbloccaAcquisto(item);
                        }
                    });
                }});

        }
        else
        {
            Toast.makeText(getActivity(), R.string.nonhaiabbastanzamonete, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * tipo selects what is unlocked: 0 is SMS, 1 is contacts, 2 is ad-free time. Any other value
     * unlocks nothing and shows no toast. A qta of 0 or more adds that amount, so 0 adds nothing
     * but still shows the toast. A negative qta means unlimited: the option is stored with
     * setOpzione and also set through the matching setter.
     */
    private void sbloccaAcquisto(acquisti item) {
        switch(item.tipo)
        {
            case 0: //SMS
                if (item.qta>=0)
                {
                    int numSmsAcquistatiExtra=Opzioni.getNumSmsExtra(getActivity());
                    numSmsAcquistatiExtra+=item.qta;
                    Opzioni.setNumSmsExtra(getActivity(),numSmsAcquistatiExtra);
                }
                else
                {
                    Opzioni.setOpzione(getActivity(),"unlimitedsms",true);
                    Opzioni.setUnlimitedsms(true);
                }
                Toast.makeText(getActivity(), getString(R.string.itemunlocked), Toast.LENGTH_SHORT).show();
                break;
            case 1: //CONTACT
                if (item.qta>=0)
                {
                    int numContattiAcquistatiExtra=Opzioni.getNumContattiExtra(getActivity());
                    numContattiAcquistatiExtra+=item.qta;
                    Opzioni.setNumContattiExtra(getActivity(),numContattiAcquistatiExtra);
                }
                else
                {
                    Opzioni.setOpzione(getActivity(),"unlimitedcontact",true);
                    Opzioni.setUnlimitedcontact(true);
                }
                Toast.makeText(getActivity(), getString(R.string.itemunlocked), Toast.LENGTH_SHORT).show();
                break;
            case 2: //ADS
                if (item.qta>=0)
                {

                    long tsExtra=Opzioni.getTsAdsExtra(getActivity());
                    long d=new Date().getTime();
                    // The extension starts from the stored timestamp if it is positive, otherwise
                    // from now. For example, qta 2 adds 2 × 604,800,000 = 1,209,600,000 ms, which
                    // is 14 days.
                    tsExtra=(tsExtra>0)?tsExtra:d;
                    // 7L makes the whole product long. One week is 604,800,000 ms, which still
                    // fits in an int, but at qta 4 the result is 2,419,200,000, above
                    // Integer.MAX_VALUE (2,147,483,647).
                    tsExtra+=item.qta*7L*60*60*24*1000;//Aggiungiamo una settimana
                    Opzioni.setTsAdsExtra(getActivity(),tsExtra);
                }
                else
                {
                    Opzioni.setOpzione(getActivity(),"unlimitednoads",true);
                    Opzioni.setUnlimitednoads(true);
                }
                Toast.makeText(getActivity(), getString(R.string.itemunlocked), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
