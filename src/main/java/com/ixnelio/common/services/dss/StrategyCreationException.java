/*
 * Checked failure of building the page plan, carrying the underlying cause.
 */
package com.ixnelio.common.services.dss;

public class StrategyCreationException extends Exception {

    public StrategyCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
