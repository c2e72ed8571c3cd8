package com.ibm.smf.tools.project.ui.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

import com.ibm.smf.tools.project.ui.UI;
import com.ibm.smf.tools.project.ui.Widgets;

/** Opens a wizard as the workbench does and works its pages and buttons; call on the UI thread. */
public class Wizards {

	public static WizardDialog open(INewWizard wizard) {
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(UI.shell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.create();
		dialog.open();
		UI.dispatch();
		return dialog;
	}

	/** The control of the named page. */
	public static Control page(IWizard wizard, String name) {
		return wizard.getPage(name).getControl();
	}

	/** The <code>index</code>th control of <code>type</code> under <code>root</code>. */
	public static Control get(Control root, Class type, int index) {
		return (Control) Widgets.all(root, type).get(index);
	}

	public static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.Modify, new Event());
	}

	/** Presses the button (such as IDialogConstants.FINISH_LABEL) if a person could: it is enabled. */
	public static void press(WizardDialog dialog, String label) {
		Button button = Widgets.button(dialog.getShell(), label);
		if (!button.isEnabled())
			throw new IllegalStateException(label + " is disabled");
		Widgets.click(button);
		UI.dispatch();
	}

	public static void next(WizardDialog dialog) {
		press(dialog, IDialogConstants.NEXT_LABEL);
	}

	public static boolean canFinish(WizardDialog dialog) {
		return Widgets.button(dialog.getShell(), IDialogConstants.FINISH_LABEL).isEnabled();
	}
}
