package com.ibm.smf.tools.project.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.PlatformProfile;

/** Finds and works the widgets of pages and dialogs as a person would; makes bundle projects. */
public class Widgets {

	/** The controls of <code>type</code> under <code>root</code>, in the order they were made. */
	public static List all(Control root, Class type) {
		List found = new ArrayList();
		if (type.isInstance(root))
			found.add(root);
		Control[] children = root instanceof Composite ? ((Composite) root).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++)
			found.addAll(all(children[i], type));
		return found;
	}

	/** The push button labelled <code>text</code> (as OK and Cancel are) under <code>root</code>. */
	public static Button button(Control root, String text) {
		for (Iterator i = all(root, Button.class).iterator(); i.hasNext();) {
			Button button = (Button) i.next();
			if (button.getText().replaceAll("&", "").equals(text.replaceAll("&", "")))
				return button;
		}
		throw new IllegalStateException("no button " + text);
	}

	/** The check boxes under <code>root</code>. */
	public static List checkBoxes(Control root) {
		List boxes = new ArrayList();
		for (Iterator i = all(root, Button.class).iterator(); i.hasNext();) {
			Button button = (Button) i.next();
			if ((button.getStyle() & SWT.CHECK) != 0)
				boxes.add(button);
		}
		return boxes;
	}

	/** Ticks or clears a check box, or (for a push button) presses it. */
	public static void click(Button button, boolean selected) {
		button.setSelection(selected);
		click(button);
	}

	public static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** Ticks the row of <code>table</code> whose text is <code>text</code>. */
	public static void check(Table table, String text) {
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getText().equals(text)) {
				Event event = new Event();
				event.item = table.getItem(i);
				event.detail = SWT.CHECK;
				table.getItem(i).setChecked(true);
				table.notifyListeners(SWT.Selection, event);
				return;
			}
		throw new IllegalStateException("no row " + text);
	}

	/** Chooses the entry of <code>combo</code> that starts with <code>text</code>. */
	public static void choose(Combo combo, String text) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItem(i).startsWith(text)) {
				combo.select(i);
				click(combo);
				return;
			}
		throw new IllegalStateException("no entry " + text);
	}

	/** A bundle project of the profile that uses only its required services. */
	public static IProject bundleProject(String name, String profileName) throws Exception {
		PlatformProfile profile = Projects.platformProfile(profileName);
		return Projects.bundleProject(name, new ApplicationProfile(profile, new ArrayList(profile
				.getRequiredApplicationServices())), false).getProject();
	}
}
