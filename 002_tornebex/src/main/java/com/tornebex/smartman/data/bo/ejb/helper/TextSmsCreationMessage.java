/*
 * A transition creation message of type TYPE_TEXTSMS that carries the SMS text and a flag that
 * asks for it to be encrypted as a command.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

public class TextSmsCreationMessage extends TransitionCreationMessage {

  private static final long serialVersionUID = -5306571508120759267L;

	private String smsText;
	/**
	 * Defaults to false, so the text is sent without encryption unless setEncryptAsCommand(true)
	 * is called.
	 */
	private boolean encryptAsCommand = false;
	
	public TextSmsCreationMessage() {
		super(TYPE_TEXTSMS);
	}

	public String getSmsText() {
		return smsText;
	}
	
	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}

	public boolean isEncryptAsCommand() {
		return encryptAsCommand;
	}

	public void setEncryptAsCommand(boolean encryptAsCommand) {
		this.encryptAsCommand = encryptAsCommand;
	}

}
