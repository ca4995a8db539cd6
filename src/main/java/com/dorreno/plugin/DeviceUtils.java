package com.dorreno.plugin;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Root detection by su binary lookup:
 * - Writes detailed logs to /sdcard/root_detection_log.txt
 * - Checks multiple well-known su locations (no command execution)
 * - Logs found paths and verbose messages
 *
 * Writes logs on every call.
 */
public class DeviceUtils {

    // Log path on device external storage
    private static final String LOG_FILE = "/sdcard/root_detection_log.txt";

    /**
     * Every call appends a full report to LOG_FILE, so repeated checks make the file grow.
     */
    public static boolean isDeviceRooted() {
        // Only checks known su binary locations
        return checkForSuBinary();
    }

    // Try a set of common paths for "su"
    // No shell commands are executed — this is file-existence only.
    private static boolean checkForSuBinary() {
        final String[] paths = {
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su",
                "/system/sbin/su",
                "/vendor/bin/su"
        };

        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("=== ROOT DETECTION LOG ===\n");
        logBuilder.append("Time: ").append(getCurrentTime()).append("\n\n");

        boolean anyFound = false;
        int checked = 0;

        for (String path : paths) {
            // Counted before the try, so each path keeps its own index even when an earlier check
            // throws.
            checked++;
            try {
                File f = new File(path);
                boolean exists = f.exists();
                // Read and execute permissions are taken for every path but logged only for paths
                // that exist.
                boolean canRead = f.canRead();
                boolean canExec = f.canExecute();
                long size = exists ? f.length() : 0L;

                logBuilder.append("[").append(checked).append("/").append(paths.length).append("] ")
                        .append(path).append("\n")
                        .append("  exists: ").append(exists).append("\n");
                if (exists) {
                    // Existence alone marks the device rooted; read and execute permissions do not
                    // affect the result.
                    anyFound = true;
                    logBuilder.append("  *** FOUND SU BINARY ***\n")
                            .append("  canRead: ").append(canRead).append("\n")
                            .append("  canExecute: ").append(canExec).append("\n")
                            .append("  size: ").append(size).append(" bytes\n");
                }
                logBuilder.append("\n");

            } catch (Exception e) {
                // A failing path is logged and skipped, counts as not found, and the loop goes on.
                logBuilder.append("  ERROR: ").append(e.getMessage()).append("\n\n");
            }
        }

        logBuilder.append("======================\n");
        logBuilder.append("FINAL RESULT: ").append(anyFound ? "ROOTED" : "NOT ROOTED").append("\n");
        logBuilder.append("======================\n");

        // Write log (append)
        writeLog(logBuilder.toString());

        return anyFound;
    }

    // Append text to LOG_FILE on SD card
    private static void writeLog(String text) {
        PrintWriter out = null;
        try {
            // The true flag appends, so earlier reports are never truncated.
            out = new PrintWriter(new FileWriter(LOG_FILE, true));
            out.println(text);
            out.flush();
        } catch (Exception e) {
            // If logging fails, print to stderr
            System.err.println("Failed to write log: " + e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private static String getCurrentTime() {
        // Locale.US keeps the digits ASCII on any device locale; the time is in the device's time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(new Date());
    }

    // Helper to tell the host where the log is
    public static String getLogPath() {
        return LOG_FILE;
    }
}
