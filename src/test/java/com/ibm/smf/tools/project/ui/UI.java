package com.ibm.smf.tools.project.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** Runs test code on the UI thread of the workbench that the tests run in. */
public class UI {

	public interface Block {
		void run() throws Exception;
	}

	/** Runs <code>block</code> on the UI thread and throws what it throws. */
	public static void run(final Block block) throws Exception {
		final Throwable[] thrown = new Throwable[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					block.run();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		if (thrown[0] instanceof Exception)
			throw (Exception) thrown[0];
		if (thrown[0] != null)
			throw (Error) thrown[0];
	}

	/** The shell of the workbench window; call on the UI thread. */
	public static Shell shell() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** Handles the events that are waiting; call on the UI thread. */
	public static void dispatch() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch())
			;
	}
}
