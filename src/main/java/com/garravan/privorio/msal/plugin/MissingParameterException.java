/*
 * Gives one message form for every missing parameter: the name "serial" gives "Missing parameter
 * serial". As an IllegalArgumentException it stays unchecked.
 */
package com.garravan.privorio.msal.plugin;

/** Thrown when a plugin call lacks a parameter it needs; names the parameter. */
public class MissingParameterException extends IllegalArgumentException {

    public MissingParameterException(String parameterName) {
        super("Missing parameter " + parameterName);
    }
}
