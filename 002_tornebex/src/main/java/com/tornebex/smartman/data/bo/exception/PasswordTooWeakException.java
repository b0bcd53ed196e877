package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

import java.util.Map;

/**
 * Exception to signalize that the new device password is too weak.
 */
public class PasswordTooWeakException extends SmException {

    /**
     * serial
     */
    private static final long serialVersionUID = 7375362731773933676L;

    /**
     * flag for length check failure
     */
    public static final Integer MIN_LENGTH = Integer.valueOf(0);

    /**
     * flag for lowercase characters check failure
     */
    public static final Integer MIN_LOWERCASE = Integer.valueOf(1);

    /**
     * flag for uppercase characters check failure
     */
    public static final Integer MIN_UPPERCASE = Integer.valueOf(2);

    /**
     * flag for digits check failure
     */
    public static final Integer MIN_DIGITS = Integer.valueOf(3);

    /**
     * flag for symbol characters check failure
     */
    public static final Integer MIN_SYMBOLS = Integer.valueOf(4);
    
    /**
     * flag for history check failure
     */
    public static final Integer HISTORY = Integer.valueOf(5);

    /**
     * failure details
     */
    private Map<Integer, Integer> violatedRestrictions;

    /**
     * Exception to signalize that the new device password is too weak.
     */
    public PasswordTooWeakException() {
        super();
    }

    /**
     * 
     * Exception to signalize that the new device password is too weak.
     *
     * @param message
     * @param cause
     */
    public PasswordTooWeakException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 
     * Exception to signalize that the new device password is too weak.
     *
     * @param message
     */
    public PasswordTooWeakException(String message) {
        super(message);
    }

    /**
     * 
     * Exception to signalize that the new device password is too weak.
     *
     * @param cause
     */
    public PasswordTooWeakException(Throwable cause) {
        super(cause);
    }

    /**
     * Null unless setViolatedRestrictions was called; callers must check before reading keys.
     */
    public Map<Integer, Integer> getViolatedRestrictions() {
        return violatedRestrictions;
    }

    /**
     * The map is stored as given without copying, so later changes by the caller show through.
     */
    public void setViolatedRestrictions(Map<Integer, Integer> violatedRestrictions) {
        this.violatedRestrictions = violatedRestrictions;
    }

    @Override
    protected boolean shallBeSentViaMail() {
        // A weak password is a user input result, so it is kept out of the mail path.
        return false;
    }

}
