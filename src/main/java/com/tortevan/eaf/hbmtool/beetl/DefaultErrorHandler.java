package com.tortevan.eaf.hbmtool.beetl;

import java.io.Writer;

import org.beetl.core.ConsoleErrorHandler;
import org.beetl.core.exception.BeetlException;
import org.beetl.core.exception.ErrorInfo;

/**
 * Prints a template error and throws it on, with its type, text and line as the message, so a
 * broken template stops generation with an error message instead of writing a wrong file. The
 * console handler's excerpt of the failing lines is left out: it looks the resource up by its id,
 * which for a string template is the body itself, and finds none.
 */
public class DefaultErrorHandler extends ConsoleErrorHandler {

	@Override
	public void processExcption(BeetlException ex, Writer writer) {
		ErrorInfo error = new ErrorInfo(ex);
		String message = error.getType() + ": " + error.getErrorTokenText() + " (line "
				+ error.getErrorTokenLine() + ")";
		println(writer, ">>" + getDateTime() + ":" + message);
		// Rethrown so generation stops here; the original exception stays as the cause and its
		// detail code is kept, so callers can still tell error kinds apart.
		throw new BeetlException(ex.detailCode, message, ex);
	}
}
