/*
 * Models a web clip payload and converts it to and from a property-list dictionary. Each property
 * is stored in its plist type: NSString, NSNumber or NSData. Private overloads take those values
 * straight from initFromDict, while public setters and getters convert to and from plain strings
 * and booleans, with null meaning unset. toDict writes the shared basic payload properties and
 * then each set property.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

public class Webclip extends Payload {
	/**
	 * Value the constructor sets as the payload type and that getSupportedPayloadType reports.
	 */
	public static final String PAYLOAD_TYPE = "com.apple.webClip.managed";

	protected static final String KEY_FULLSCREEN = "FullScreen";
	protected static final String KEY_ICON = "Icon";
	protected static final String KEY_ISREMOVABLE = "IsRemovable";
	protected static final String KEY_LABEL = "Label";
	protected static final String KEY_PRECOMPOSED = "Precomposed";
	protected static final String KEY_URL = "URL";
	
	private NSString label;
	private NSString url;
	private NSNumber fullScreen;
	private NSNumber isRemovable;
	private NSNumber precomposed;
	private NSData icon;

	/**
	 * Creates a new Webclip object with the actual payload type, version as
	 * well as description and organization
	 */
	public Webclip() {
		super();

		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("Adds a Web Clip.");
		setPayloadOrganization("");
		setPayloadDisplayName("Web Clip");

		// Same scheme as the filter payload: an upper-case random UUID, reused with dots for
		// hyphens as the identifier.
		String uuid = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(uuid);
		setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	@Override
	protected void initFromDict(NSDictionary dict) throws Exception {
		// Each missing key sets its field to null; a value of the wrong plist type throws
		// ClassCastException.
		setLabel((NSString) dict.objectForKey(KEY_LABEL));
		setUrl((NSString) dict.objectForKey(KEY_URL));
		setFullScreen((NSNumber) dict.objectForKey(KEY_FULLSCREEN));
		setIsRemovable((NSNumber) dict.objectForKey(KEY_ISREMOVABLE));
		setPrecomposed((NSNumber) dict.objectForKey(KEY_PRECOMPOSED));
		setIcon((NSData) dict.objectForKey(KEY_ICON));
	}

	@Override
	protected String getSupportedPayloadType() {
		return PAYLOAD_TYPE;
	}

	@Override
	protected NSDictionary toDict() {
		NSDictionary dict = new NSDictionary();
		appendBasicPropsToDict(dict);

		if(label!=null){
			dict.put(KEY_LABEL, label);
		}
		
		if(url!=null){
			dict.put(KEY_URL, url);
		}
		
		// FullScreen is written only when true, so false and unset both produce no key, while the
		// other flags are written whenever set, false included.
		if(fullScreen!=null && fullScreen.boolValue()){
			dict.put(KEY_FULLSCREEN, fullScreen);
		}
		
		if(isRemovable!=null){
			dict.put(KEY_ISREMOVABLE, isRemovable);
		}
		
		if(precomposed!=null){
			dict.put(KEY_PRECOMPOSED, precomposed);
		}
		
		if(icon!=null){
			dict.put(KEY_ICON, icon);
		}
		
		return dict;
	}
	
	/**
	 * Private NSString overloads like this one keep parsed values as they are for initFromDict.
	 */
	private void setLabel(NSString label){
		this.label = label;
	}
	
	/**
	 * A null argument clears the label, so toDict omits it.
	 */
	public void setLabel(String label){
		if(label==null){
			this.label = null;
		}
		else{
			this.label = new NSString(label);
		}
	}
	
	public String getLabel(){
		if(label!=null){
			return label.toString();
		}
		
		return null;
	}
	
	private void setUrl(NSString url){
		this.url = url;
	}
	
	public void setUrl(String url){
		if(url==null){
			this.url = null;
		}
		else{
			this.url = new NSString(url);
		}
	}
	
	public String getUrl(){
		if(url!=null){
			return url.toString();
		}
		
		return null;
	}
	
	private void setFullScreen(NSNumber fullScreen){
		this.fullScreen = fullScreen;
	}
	
	public void setFullScreen(boolean fullScreen){
		this.fullScreen = new NSNumber(fullScreen);
	}
	
	/**
	 * Null when unset, which callers can tell apart from false.
	 */
	public Boolean getFullScreen(){
		if(fullScreen!=null){
			return fullScreen.boolValue();
		}
		
		return null;
	}
	
	private void setIsRemovable(NSNumber isRemovable){
		this.isRemovable = isRemovable;
	}
	
	public void setIsRemovable(boolean isRemovable){
		this.isRemovable = new NSNumber(isRemovable);
	}
	
	public Boolean getIsRemovable(){
		if(isRemovable!=null){
			return isRemovable.boolValue();
		}
		
		return null;
	}
	
	private void setPrecomposed(NSNumber precomposed){
		this.precomposed = precomposed;
	}
	
	public void setPrecomposed(boolean precomposed){
		this.precomposed = new NSNumber(precomposed);
	}
	
	public Boolean getPrecomposed(){
		if(precomposed!=null){
			return precomposed.boolValue();
		}
		
		return null;
	}

	private void setIcon(NSData icon){
		this.icon = icon;
	}
	
	/**
	 * The text is handed to NSData's Base64 constructor, which decodes it into the stored icon
	 * bytes; that constructor is the source of the declared IOException.
	 */
	public void setIcon(String base64Icon) throws IOException {
		if(base64Icon==null){
			this.icon = null;
		}
		else{
			this.icon = new NSData(base64Icon);
		}
	}
	
	/**
	 * Re-encodes the stored bytes as Base64 text, or returns null when no icon is set.
	 */
	public String getIcon(){
		if(icon!=null){
			return icon.getBase64EncodedData();
		}
		
		return null;
	}

}
