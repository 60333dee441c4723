/*
 * Immutable record pairing an offer's id and text with an image value.
 */
package com.RenraVia.SafeSmsLite;

class offerte {
	public final int id;
	public final String testo;
	public final int img;
	public offerte(int id, String testo, int img) {
		this.id=id;
		this.testo=testo;
		this.img=img;
	}

}
