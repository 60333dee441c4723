/*
 * Holds one purchasable item's fixed details and picks its icon from tipo: 1 gives the contacts
 * drawable, 2 the stop drawable, and any other value the sms drawable.
 */
package com.RenraVia.SafeSmsLite;

class acquisti {
	private final int id;
	public final String testo;
	private final String descrizione;
	public final int coin;
	public final int qta;
	public final int tipo;
	public acquisti(int id,String testo, String descrizione,int coin,int qta,int tipo) {
		this.id=id;
		this.testo=testo;
		this.descrizione=descrizione;
		this.coin=coin;
		this.qta=qta;
		this.tipo=tipo;
	}
	public int getImage() {
		int i=R.drawable.sms;
		switch (tipo) {
		case 1:
			i=R.drawable.contacts;
			break;
		case 2:
			i=R.drawable.stop;
			break;
		default:
			break;
		}
		return i;
	}
}
