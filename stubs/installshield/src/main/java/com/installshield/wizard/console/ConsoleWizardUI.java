/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.console;

import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.WizardUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/** The console user interface: prints the question and reads the answer from a line. */
public class ConsoleWizardUI implements WizardUI {
    private final BufferedReader in;
    private final PrintStream out;

    public ConsoleWizardUI(InputStream in, PrintStream out) {
        this.in = new BufferedReader(new InputStreamReader(in));
        this.out = out;
    }

    /** Options are listed by number; an empty line takes the default option or text. */
    public UserInputResponse userInputRequested(UserInputRequest request) {
        out.println(request.getTitle());
        out.println(request.getPrompt());
        Object[] options = request.getOptions();
        for (int i = 0; options != null && i < options.length; i++) {
            out.println("  " + (i + 1) + ". " + options[i]);
        }
        String line = null;
        try {
            line = in.readLine();
        } catch (IOException e) {
        }
        line = line == null ? "" : line.trim();
        Object option = request.getDefaultOption();
        String text = line.length() == 0 ? request.getDefaultText() : line;
        if (options != null && line.length() > 0) {
            try {
                option = options[Integer.parseInt(line) - 1];
                text = request.getDefaultText();
            } catch (RuntimeException e) {
            }
        }
        return new UserInputResponse(option, text);
    }
}
