package com.ibm.smf.tools.project.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

import com.ibm.smf.tools.project.ui.UI;

/** Drives a wizard's widgets as a person would; call on the UI thread. */
public class Widgets {

	/** Opens <code>wizard</code> as the workbench does, without blocking. */
	public static WizardDialog open(INewWizard wizard) {
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(UI.shell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.create();
		dialog.open();
		UI.dispatch();
		return dialog;
	}

	/** The controls of <code>type</code> under <code>root</code>, in creation order. */
	public static List all(Control root, Class type) {
		List found = new ArrayList();
		if (type.isInstance(root))
			found.add(root);
		if (root instanceof Composite) {
			Control[] children = ((Composite) root).getChildren();
			for (int i = 0; i < children.length; i++)
				found.addAll(all(children[i], type));
		}
		return found;
	}

	public static Control get(Control root, Class type, int index) {
		return (Control) all(root, type).get(index);
	}

	public static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.Modify, new Event());
		UI.dispatch();
	}

	/** Chooses the combo's item that starts with <code>prefix</code>. */
	public static void choose(Combo combo, String prefix) {
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].startsWith(prefix))
				combo.select(i);
		notify(combo, SWT.Selection, null);
	}

	public static void check(Button button, boolean checked) {
		button.setSelection(checked);
		notify(button, SWT.Selection, null);
	}

	/** Ticks or clears row <code>row</code> of a check box table. */
	public static void check(Table table, int row, boolean checked) {
		table.getItem(row).setChecked(checked);
		Event event = new Event();
		event.detail = SWT.CHECK;
		event.item = table.getItem(row);
		table.notifyListeners(SWT.Selection, event);
		UI.dispatch();
	}

	private static void notify(Widget widget, int type, Event event) {
		widget.notifyListeners(type, event == null ? new Event() : event);
		UI.dispatch();
	}

	/** The dialog's button labelled <code>label</code> (such as IDialogConstants.FINISH_LABEL). */
	public static Button button(WizardDialog dialog, String label) {
		List buttons = all(dialog.getShell(), Button.class);
		for (int i = 0; i < buttons.size(); i++)
			if (label.equals(((Button) buttons.get(i)).getText()))
				return (Button) buttons.get(i);
		throw new IllegalArgumentException(label);
	}

	/** Presses the button if a person could: it must be enabled. */
	public static void press(WizardDialog dialog, String label) {
		Button button = button(dialog, label);
		if (!button.isEnabled())
			throw new IllegalStateException(label + " is disabled");
		notify(button, SWT.Selection, null);
	}

	public static void next(WizardDialog dialog) {
		press(dialog, IDialogConstants.NEXT_LABEL);
	}

	public static boolean canFinish(WizardDialog dialog) {
		return button(dialog, IDialogConstants.FINISH_LABEL).isEnabled();
	}

	public static Control page(IWizard wizard, String name) {
		return wizard.getPage(name).getControl();
	}
}
