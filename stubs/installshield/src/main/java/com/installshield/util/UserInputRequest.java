/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util;

/** A question the wizard UI asks the user. */
public class UserInputRequest {
    private final String title;
    private final String prompt;
    private final int type;
    private final String defaultText;
    private final Object[] options;
    private final Object defaultOption;

    public UserInputRequest(String title, String prompt, int type, String defaultText,
            Object[] options, Object defaultOption) {
        this.title = title;
        this.prompt = prompt;
        this.type = type;
        this.defaultText = defaultText;
        this.options = options;
        this.defaultOption = defaultOption;
    }

    public String getTitle() { return title; }
    public String getPrompt() { return prompt; }
    public int getType() { return type; }
    public String getDefaultText() { return defaultText; }
    public Object[] getOptions() { return options; }
    public Object getDefaultOption() { return defaultOption; }
}
