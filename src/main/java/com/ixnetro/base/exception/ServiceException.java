package com.ixnetro.base.exception;

/**
 * A business error, e.g. a bet that cannot be counted; the code says which rule refused it.
 */
public class ServiceException extends Exception {

    public ServiceException(int code, String message) {
        super(message);
    }
}
