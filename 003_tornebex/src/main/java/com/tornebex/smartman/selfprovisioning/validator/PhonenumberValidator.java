/*
 * A JSF validator that accepts only phone numbers made of a leading '+' followed by digits, seven
 * characters or more. It rejects anything else with a localized error message from the
 * application's message bundle.
 */
package com.tornebex.smartman.selfprovisioning.validator;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

public class PhonenumberValidator implements Validator {

	/* ================================================== PUBLIC METHODS ================================================== */
	public void validate(FacesContext context, UIComponent component, Object value) {

		boolean valid = false;

		// Non-String values pass without checks. A null value still reaches checkPhone and fails.
		if (value != null && !(value instanceof String)) {
			return;
		}

		valid = checkPhone((String)value);

		if (!valid) {
			Locale locale = context.getViewRoot().getLocale();
			ResourceBundle bundle = ResourceBundle.getBundle(context.getApplication().getMessageBundle(), locale);
			FacesMessage message = new FacesMessage();
			message.setSummary((String) bundle.getObject("phonenumber_not_correct"));
			message.setDetail((String) bundle.getObject("phonenumber_not_correct_detail"));
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ValidatorException(message);
		}
	}

	public static boolean checkPhone(String phonenumber) {
		if ((phonenumber == null) || (phonenumber.length() == 0))
			return false;
		// For example, "+4912345" passes: it starts with '+', the rest is all digits, and its
		// length is 8. "+12345" has length 6 and is rejected by the length test.
		if (phonenumber.charAt(0) != '+')
			return false;
		
		for (int i = 1; i < phonenumber.length(); i++) {
			if(!Character.isDigit(phonenumber.charAt(i)))
				return false;
		}
	
		if (phonenumber.length() <= 6)
			return false;
		
		return true;
	}
}
