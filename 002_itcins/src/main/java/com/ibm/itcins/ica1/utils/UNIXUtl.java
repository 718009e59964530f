package com.ibm.itcins.ica1.utils;

import java.io.IOException;

/**
 * The Unix variant of Utl (BldUtil picks it on Linux and AIX): removes directories and stops
 * processes with the system commands.
 */
public class UNIXUtl extends Utl {

    private String command = "";
    private String message = "";

    public UNIXUtl() {
    }

    /**
     * The last command run.
     */
    public String getCommand() {
        return command;
    }

    /**
     * The output of the last command run.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Runs a command, keeps it and its output; returns its exit code.
     */
    private int run(String[] argv, StringBuffer stdout, StringBuffer stderr) throws IOException {
        StringBuffer out = new StringBuffer();
        // One buffer receives both outputs, so message and the appended text hold all the output
        // together.
        int rc = new ProcUtl().execcmd(argv, true, null, out, out);
        command = ICAStringUtils.arrayToString(argv, " ");
        message = out.toString().trim();
        if (stdout != null) {
            stdout.append(out.toString());
        }
        // stderr gets the output only on failure. It is skipped when it is the stdout buffer,
        // which would double the text.
        if (stderr != null && stderr != stdout && rc != 0) {
            stderr.append(out.toString());
        }
        return rc;
    }

    /**
     * Stops the process with kill -9.
     *
     * @exception CmdException kill failed
     */
    public void killProc(int pid) throws IOException, CmdException {
        // Signal 9 cannot be caught, so the process gets no chance to clean up.
        String[] argv = new String[] { "kill", "-9", Integer.toString(pid) };
        int rc = run(argv, null, null);
        if (rc != 0) {
            throw new CmdException(rc, argv, message);
        }
    }

    /**
     * Removes the directory and everything in it with rm -rf.
     *
     * @exception IOException rm failed
     */
    public void rmdir(String dirName, StringBuffer stdout, StringBuffer stderr) throws IOException {
        // With -f a missing directory is not an error. rm is called by full path, unlike kill
        // above.
        String[] argv = new String[] { "/bin/rm", "-rf", dirName };
        int rc = run(argv, stdout, stderr);
        if (rc != 0) {
            throw new CmdException(rc, argv, message);
        }
    }
}
