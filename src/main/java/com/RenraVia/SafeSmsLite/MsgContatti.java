package com.RenraVia.SafeSmsLite;

class MsgContatti {
	public final String id;
	public final String nome;
	public final String telefono;
	public final String lastSms;
	public final boolean smsDaLeggere;	
	public final String urifoto;	
	private final int cancellato;
	
    public MsgContatti(String id, String nome, String telefono, String lastSms, boolean smsDaLeggere, String urifoto, int cancellato) {
    	this.id = id;
    	this.nome = nome;
    	this.telefono = telefono;
    	this.lastSms = lastSms;
    	this.smsDaLeggere = smsDaLeggere;
    	this.urifoto = urifoto;
    	this.cancellato = cancellato;
    }
    
	public boolean isCancellato() {
		return cancellato > 0;
	}
}
