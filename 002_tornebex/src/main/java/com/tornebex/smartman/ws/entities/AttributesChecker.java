/*
 * Validates an object against the AttributeCheck annotations on its fields by reflection and
 * throws on the first field that breaks a rule. Only fields declared by the object's own class are
 * inspected, not inherited ones. A null value is tested only for the required flag; strings are
 * tested against the length bounds and object arrays against the element bounds, while other types
 * pass once the required test is met.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MDMWebservice;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;

import java.lang.reflect.Field;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class that checks the web services object attributes for
 * invalid values.
 *
 */
public class AttributesChecker {

    private static final Log logger = LogFactory.getLog( MDMWebservice.class );

    public static void validateAttributes(Object obj) throws MandatoryValueMissingException, ValueOutOfRangeException {
        // Fields are visited in the order reflection returns them, which is unspecified, so when
        // several fields are invalid the one reported may vary.
        for ( Field field : obj.getClass().getDeclaredFields() ) {
            AttributeCheck attrCheck = field.getAnnotation(AttributeCheck.class );
            if ( attrCheck != null ) {
                Object value = null;
                try {
                    value = field.get( obj );
                } catch (IllegalAccessException e) {
                    // An unreadable field is logged and skipped rather than failing the whole
                    // check.
                    logger.warn( "could not access field value to check attributes for field \"" + field.getName() + "\" of class \"" + obj.getClass().getName() + "\"");
                    continue;
                }
                if ( attrCheck.required() && value == null ) {
                    throw new MandatoryValueMissingException("field \"" + field.getName() + "\" of class \"" + obj.getClass().getName() + "\" is mandatory");
                }
                // A null value on a field that is not required passes every remaining test.
                if ( value != null ) {
                    if ( value instanceof String ) {
                        String string = (String) value;
                        // For example, with maxLength 100 a 101-character string passes this test
                        // but fails the next one with the message "must not exceed 100
                        // character(s) (is 101)".
                        if ( string.length() < attrCheck.minLength() ) {
                            throw new ValueOutOfRangeException("field \"" + field.getName() + "\" of class \"" + obj.getClass().getName() +
                                    "\" must be at least " + attrCheck.minLength() + " character(s) (is " + string.length() + ")");
                        }
                        if ( string.length() > attrCheck.maxLength() ) {
                            throw new ValueOutOfRangeException("field \"" + field.getName() + "\" of class \"" + obj.getClass().getName() +
                                    "\" must not exceed " + attrCheck.maxLength() + " character(s) (is " + string.length() + ")");
                        }
                    } else if ( value instanceof Object[] ) {
                        // Arrays of primitives are not Object[], so they skip the element bounds.
                        Object[] array = (Object[]) value;
                        if ( array.length < attrCheck.minElements() ) {
                            throw new ValueOutOfRangeException("field \"" + field.getName() + "\" of class \"" + obj.getClass().getName() +
                                    "\" must have at least " + attrCheck.minElements() + " element(s) (is " + array.length + ")");
                        }
                        if ( array.length > attrCheck.maxElements() ) {
                            throw new ValueOutOfRangeException("field \"" + field.getName() + "\" of class \"" + obj.getClass().getName() +
                                    "\" must not exceed " + attrCheck.maxElements() + " element(s) (is " + array.length + ")");
                        }
                    }
                }
            }
        }

    }

}
