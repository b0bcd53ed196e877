/*
 * Business-object wrapper around a WinMobileProfileTemplateDTO that exposes only its string value.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDTO;

import java.io.Serializable;

public class WinMobileProfileTemplate implements Serializable {
	private static final long serialVersionUID = 6003324996908501638L;

	WinMobileProfileTemplateDTO template;

	/**
	 * Starts from a new DTO made by the core DTO factory. The package-private constructor wraps a
	 * given DTO instead and throws on null, so both constructors leave template non-null.
	 */
	public WinMobileProfileTemplate() {
		this(BoUtil.getInstance().getCoreDtoFactory().createWinMobileProfileTemplateDTO());
	}

	WinMobileProfileTemplate(WinMobileProfileTemplateDTO template) {
		if (template == null) {
			throw new IllegalArgumentException("WinMobileProfileTemplateDto cannot be null");
		}
		this.template = template;
	}

	public void setValue(String value) {
		template.setValue(value);
	} // end setValue

	public String getValue() {
		return template.getValue();
	} // end getValue

	WinMobileProfileTemplateDTO getWinMobileProfileTemplateDTO() {
		return template;
	}

} // end WinMobileProfileTemplate
