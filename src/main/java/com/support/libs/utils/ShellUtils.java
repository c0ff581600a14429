package com.support.libs.utils;

import java.io.InputStream;
import java.io.OutputStream;

/** Runs a command line through {@code sh} (or {@code su} as root); redirections such as {@code >} work. */
public class ShellUtils {

    public static class CommandResult {
        /** Exit code of the shell: 0 = ok, -1 = it could not be run. */
        public int result;

        CommandResult(int result) {
            this.result = result;
        }
    }

    public static CommandResult execShell(String command, boolean asRoot) {
        return execCommand(command, asRoot, false);
    }

    /**
     * The command is written to the shell's input. Its output is read and dropped so that the shell
     * never blocks (every caller passes {@code wantMsg} false).
     */
    public static CommandResult execCommand(String command, boolean asRoot, boolean wantMsg) {
        try {
            Process process = new ProcessBuilder(asRoot ? "su" : "sh").redirectErrorStream(true).start();
            OutputStream stdin = process.getOutputStream();
            stdin.write((command + "\nexit\n").getBytes());
            stdin.close();
            InputStream stdout = process.getInputStream();
            byte[] buf = new byte[4096];
            while (stdout.read(buf) != -1) {
            }
            return new CommandResult(process.waitFor());
        } catch (Exception e) {
            LogUtils.error("ShellUtils", command, e);
            return new CommandResult(-1);
        }
    }
}
