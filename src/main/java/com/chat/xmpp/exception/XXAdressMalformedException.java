/*
 * Checked exception holding only a caller-supplied message, with a fixed serialization version for
 * the class.
 */
package com.chat.xmpp.exception;

/**
 * XXAdressMalformedException
 * <p/>
 * 地址非法异常
 */
public class XXAdressMalformedException extends Exception {
    private static final long serialVersionUID = 1L;

    public XXAdressMalformedException(String message) {
        super(message);
    }
}
