package com.tortevan.eaf.hbmtool.beetl;

import org.beetl.core.ReThrowConsoleErrorHandler;

/**
 * Prints a template error and throws it on, so a broken template stops generation with an error
 * message instead of writing a wrong file.
 */
public class DefaultErrorHandler extends ReThrowConsoleErrorHandler {
}
