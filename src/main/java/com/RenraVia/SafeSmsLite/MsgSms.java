package com.RenraVia.SafeSmsLite;

import java.text.SimpleDateFormat;
import java.util.Date;

class MsgSms {
	public final int id;
	public final int contatto_id;
	public final String body;
	public final Long data;
	public final boolean ricevuto;
	public final String urifoto;	
	private final int cancellato;
	
    public MsgSms(Boolean ricevuto, int id, int contatto_id, Long data, String body, String urifoto, int cancellato) {
    	this.id = id;
    	this.contatto_id = contatto_id;
    	this.body = body;
    	this.data = data;
    	this.ricevuto = ricevuto;
    	this.urifoto = urifoto;
    	this.cancellato = cancellato;
    }
    
	public String getDate() {
		final SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
		final java.util.Date d = new java.util.Date(data);
		return format.format(d);
	}
	
	public boolean isCancellato() {
		return cancellato > 0;
	}	
}
