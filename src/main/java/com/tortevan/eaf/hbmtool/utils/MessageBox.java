package com.tortevan.eaf.hbmtool.utils;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Information and error dialogs; without a parent they are centred on the screen.
 */
public abstract class MessageBox {

    public static void showMessage(String title, String message) {
        showMessage(null, title, message);
    }

    public static void showMessage(Component parent, String title, String message) {
        // Modal: returns only after the dialog is closed.
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showError(String title, String message) {
        showError(null, title, message);
    }

    /**
     * The throwable must not be null; its message is read unchecked.
     */
    public static void showError(String title, Throwable throwable) {
        showError(null, title, throwable);
    }

    public static void showError(Component parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the throwable's message, or its class name when it has none.
     */
    public static void showError(Component parent, String title, Throwable throwable) {
        String message = throwable.getMessage();
        showError(parent, title, message == null ? throwable.toString() : message);
    }
}
