/*
 * Sends background work to a shared cached thread pool, which starts threads as needed and reuses
 * idle ones. Swing work goes to the event dispatch thread, either waiting for it to finish or
 * queued to run later.
 */
package com.tortevan.eaf.hbmtool.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public abstract class ExecutorUtils {

    private static final Executor executor = Executors.newCachedThreadPool();

    public static void execute(Runnable command) {
        executor.execute(command);
    }

    public static void invokeAndWait(Runnable command) throws Exception {
        SwingUtilities.invokeAndWait(command);
    }

    public static void invokeLater(Runnable command) {
        SwingUtilities.invokeLater(command);
    }
}
