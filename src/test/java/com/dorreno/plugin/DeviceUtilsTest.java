/*
 * Runs DeviceUtils against the local file system and treats this machine's paths as the device's.
 * Before each call to isDeviceRooted, a test records the log file's length, and afterwards it
 * reads only the bytes added since then, so reports from earlier runs never reach the assertions.
 * One test places an su file at a checked path and removes it afterwards. Another puts a directory
 * where the log belongs to make the write fail, then puts the earlier log back in a finally block.
 */
package com.dorreno.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs DeviceUtils on this machine, which stands in for the device: /sdcard is its storage.
 */
public class DeviceUtilsTest {

    /**
     * Resolved once, when the class loads, so every test reads and writes the same file.
     */
    private static final File LOG = new File(DeviceUtils.getLogPath());

    @BeforeClass
    public static void createStorage() {
        // The log's directory must exist before any test runs, so that the first report can be
        // written and then read back.
        LOG.getParentFile().mkdirs();
    }

    // The log's text written after the given length
    private static String logSince(long length) throws Exception {
        byte[] all = Files.readAllBytes(LOG.toPath());
        return new String(Arrays.copyOfRange(all, (int) length, all.length), StandardCharsets.UTF_8);
    }

    @Test
    public void noSuBinaryGivesFalseAndAppendsEachReport() throws Exception {
        long before = LOG.length();
        assertFalse(DeviceUtils.isDeviceRooted());
        assertFalse(DeviceUtils.isDeviceRooted());

        // Two calls add two reports, and each one starts with the header. Splitting therefore
        // gives an empty piece before the first header plus the two reports, so the length is 3.
        String[] reports = logSince(before).split("=== ROOT DETECTION LOG ===\n");
        assertEquals(3, reports.length);
        for (int i = 1; i < reports.length; i++) {
            assertTrue(reports[i].contains("[11/11] /vendor/bin/su\n  exists: false\n"));
            assertTrue(reports[i].endsWith("FINAL RESULT: NOT ROOTED\n======================\n\n"));
        }
    }

    @Test
    public void suBinaryAtListedPathGivesTrue() throws Exception {
        File su = new File("/su/bin/su");
        su.getParentFile().mkdirs();
        try {
            su.createNewFile();
            long before = LOG.length();
            assertTrue(DeviceUtils.isDeviceRooted());

            String report = logSince(before);
            assertTrue(report.contains("[9/11] /su/bin/su\n  exists: true\n  *** FOUND SU BINARY ***\n"));
            assertTrue(report.endsWith("FINAL RESULT: ROOTED\n======================\n\n"));
        } finally {
            su.delete();
            // delete removes only empty directories, so the file goes first, then /su/bin, then
            // /su.
            su.getParentFile().delete();
            su.getParentFile().getParentFile().delete();
        }
    }

    @Test
    public void unwritableLogStillReturnsResult() throws Exception {
        // A directory at the log path; an earlier log is set aside and put back after.
        File saved = new File(LOG.getPath() + ".saved");
        LOG.renameTo(saved);
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            // A directory at the log path makes the append fail, while detection still has to
            // return its result.
            assertTrue(LOG.mkdir());
            System.setErr(new PrintStream(captured, true));
            assertFalse(DeviceUtils.isDeviceRooted());
            assertTrue(captured.toString().contains("Failed to write log"));
        } finally {
            System.setErr(err);
            LOG.delete();
            saved.renameTo(LOG);
        }
    }
}
