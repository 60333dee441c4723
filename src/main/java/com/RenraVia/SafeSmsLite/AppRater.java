/*
 * Counts app launches in a private preferences file named apprater and, on every eighth counted
 * launch, shows a dialog with three buttons: rate, remind later, and never ask again. app_launched
 * must run first, because it stores the activity context that showRateDialog builds the Dialog on,
 * and it hands its own preferences editor to the dialog. The rate button opens the store through
 * Opzioni.apriMarket and records a flag in the default preferences; the never button stores
 * dontshowagain, which stops all later counting.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class AppRater {

    private final static int LAUNCHES_UNTIL_PROMPT = 8;
    private static Context activityContext;

    /**
     * Alla partenza dell'app, presiede al countdown del numero di lanci per mostrare un messaggio
     * a favore del voto.
     * @param context Activity
     */
    public static void app_launched(Context context) {

        // Legge la preference dontshowagain
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        // Once dontshowagain is true the method returns before touching the counter, so the dialog
        // never appears again.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        activityContext = context;
        editor = prefs.edit();

        // Conta il numero delle aperture
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);



        // Se la soglia è stata raggiunta (8 sessioni) allora mostra il messaggio per il voto
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {

            showRateDialog(editor);
            editor.putLong("launch_count", 0);

        }

        // The dialog is shown without blocking, so this commit saves the counter reset right after
        // the dialog opens; the never button later commits again through the same editor.
        editor.commit();
    }


    /**
     * Setta la preferenza haVotato alla scelta del rating
     */
    private static void impostaVoto() {

        // Writes to the default preferences, not to the apprater file that app_launched reads.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("haVotato",true);
        editor.commit();
    }


    private static void showRateDialog(final SharedPreferences.Editor editor) {

        // The Dialog is built on the stored activity context, while its child views use the
        // application context.
        final Dialog dialog = new Dialog(activityContext);

        String APP_TITLE  = MyApplication.getContext().getString(R.string._app_name);

        dialog.setTitle(MyApplication.getContext().getString(R.string.rate) + " " + APP_TITLE);

        LinearLayout ll = new LinearLayout(MyApplication.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(MyApplication.getContext());
        String appDescr = MyApplication.getContext().getString(R.string.votaciLite) + ". " +
                        MyApplication.getContext().getString(R.string.votandoavrai);

        tv.setText(appDescr);
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(MyApplication.getContext());
        b1.setText(MyApplication.getContext().getString(R.string.rate) + " " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Opzioni.apriMarket(MyApplication.getContext());
                impostaVoto();
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(MyApplication.getContext());
        b2.setText(R.string.ricordadopo);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(MyApplication.getContext());
        b3.setText(R.string.nograzie);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
