package com.RenraVia.SafeSmsLite;

import java.text.SimpleDateFormat;
import java.util.Date;

class MsgLog {
	private final Long data;
	private final String testo;
	
    public MsgLog(String testo, Long data) {
    	this.data = data;
    	this.testo = testo;
    }
    
	public String getDate() {
		String s="";
		
		try {
			final SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
			final java.util.Date d = new java.util.Date(data);
			s = format.format(d);
		}catch (Exception e) {}
		
		return s;
	}
}
