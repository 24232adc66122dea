// Stands in for the exception of the IntuitLogging (IL) Android library (outside code).
package com.intuit.logging.exception;

public class ILException extends Exception {
    public ILException(String message) {
        super(message);
    }
}
