/*
 * Builds a two-column SWT panel with one check box for managing the Java build path and one for
 * managing the Import-Package manifest key, then reports which boxes are ticked. Each box's
 * starting state is fixed at construction, either from the ProjectSettings defaults or from values
 * the caller passes in, and is applied when createControl builds the widgets. Callers must run
 * createControl before setLayoutData. They read the choices through manageJavaBuildPath and
 * manageImportPackage, which also answer before the widgets exist.
 */
package com.ibm.smf.tools.project.ui;

import com.ibm.smf.tools.project.core.ProjectSettings;
import com.ibm.smf.tools.project.ui.wizards.WizardMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ProjectSettingsBlock {

	private Button manageJavaBuildPathButton;

	private Button manageImportPackageButton;

	/**
	 * These hold starting states only and never change after construction; the live values are
	 * read back from the check boxes.
	 */
	private final boolean initialManageImportPackage;

	private final boolean initialManageJavaBuildPath;

	private Composite container;

	public ProjectSettingsBlock() {
		this.initialManageImportPackage = ProjectSettings.defaultManageImportPackage();	
		this.initialManageJavaBuildPath = ProjectSettings.defaultManageJavaBuildPath();
	}

	/**
	 * Lets a caller seed the boxes from a project's saved settings instead of the defaults.
	 */
	public ProjectSettingsBlock(boolean manageImportPackage, boolean manageJavaBuildPath) {
		this.initialManageImportPackage = manageImportPackage;
		this.initialManageJavaBuildPath = manageJavaBuildPath;
	}
	
	/**
	 * Each row is a label in the first column and its check box in the second, so the two-column
	 * GridLayout puts label and box side by side. Zero margins let the panel line up with its
	 * parent.
	 */
	public Control createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		
		Label manageJavaBuildPathLabel = new Label(container, SWT.NULL);
		GridData manageJavaBuildPathLabelGridData = new GridData();
		manageJavaBuildPathLabelGridData.horizontalAlignment = GridData.BEGINNING;
		manageJavaBuildPathLabel.setLayoutData(manageJavaBuildPathLabelGridData);
		manageJavaBuildPathLabel.setText(WizardMessages.getString("MiscPage.Use_Platform_Profile_to_manage_Java_build_path"));
		manageJavaBuildPathButton = new Button(container, SWT.CHECK);
		this.manageJavaBuildPathButton.setSelection(this.initialManageJavaBuildPath);
		this.manageJavaBuildPathButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				boolean selected = button.getSelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				throw new RuntimeException();
			}
		});

		Label manageImportPackageLabel = new Label(container, SWT.NULL);
		GridData manageImportPackageLabelGridData = new GridData();
		manageImportPackageLabelGridData.horizontalAlignment = GridData.BEGINNING;
		manageImportPackageLabel.setLayoutData(manageImportPackageLabelGridData);
		manageImportPackageLabel.setText(WizardMessages.getString("MiscPage.Automatically_manage_Import-Package_key_in_Bundle_Manifest"));
		manageImportPackageButton = new Button(container, SWT.CHECK);
		this.manageImportPackageButton.setSelection(this.initialManageImportPackage);
		this.manageImportPackageButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				boolean selected = button.getSelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				throw new RuntimeException();
			}
		});
		return container;
	}

	/**
	 * Before createControl runs, the button is null and this answers true. Afterwards it answers
	 * whatever the box shows, which can differ from the initial value the block was built with.
	 */
	public boolean manageJavaBuildPath() {
		return this.manageJavaBuildPathButton == null ? true : this.manageJavaBuildPathButton.getSelection();
	}
	
	/**
	 * Works like manageJavaBuildPath, except that it answers false while no widget exists yet.
	 */
	public boolean manageImportPackage() {
		return this.manageImportPackageButton == null ? false : this.manageImportPackageButton.getSelection();
	}

	/**
	 * Needs createControl to have run first, since container is only set there.
	 */
	public void setLayoutData(Object layoutData) {
		this.container.setLayoutData(layoutData);
	}

}
