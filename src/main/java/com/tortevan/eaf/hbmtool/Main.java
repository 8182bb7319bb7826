/*
 * Starts the tool by queuing, through ExecutorUtils.invokeLater, a task that shows the shared
 * MainFrame instance and prints any exception it throws.
 */
package com.tortevan.eaf.hbmtool;

import com.tortevan.eaf.hbmtool.ui.MainFrame;
import com.tortevan.eaf.hbmtool.utils.ExecutorUtils;

public class Main {
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		ExecutorUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					MainFrame.Instance.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
