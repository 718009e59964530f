/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util;

/** The user's answer: the chosen option and the typed text. */
public class UserInputResponse {
    private final Object response;
    private final String responseText;

    public UserInputResponse(Object response, String responseText) {
        this.response = response;
        this.responseText = responseText;
    }

    public Object getResponse() {
        return response;
    }

    public String getResponseText() {
        return responseText;
    }
}
