package com.RenraVia.SafeSmsLite;

/**
 * App-wide constants. Classes that implement this interface get them without a prefix.
 */
public interface Costanti {

    String MY_BANNER_UNIT_ID     = "ca-app-pub-0000000000000000/0000000000";

    String MY_BANNER_UNIT_ID90   = "ca-app-pub-0000000000000000/0000000001";

    String MY_INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";

    // Definizione della variabile che indica se l'app è in fase di test o no
    boolean isDebug = false;

    // Utilizza solo lo spazio interno al telefono
    boolean usaSoloSpazioInterno = false;

    /**
     * Store identifiers. The values must stay distinct.
     */
    int GOOGLE           = 0;
    int AMAZON           = 1;
    int NOKIA            = 2;


}
