package com.ti.common.project.ui.internal.preferences;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.CommonProjectUIPreferences;
import com.ti.common.ui.util.CommonUIUtil;

import java.nio.charset.Charset;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Build preference page.
 * <p>
 * This page allows you to customize the following settings:
 * <ul>
 * <li>Verbosity
 * <li>Console encoding
 * <li>Automatically show the 'Problems' view
 * </ul>
 */
public class BuildPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    /*
     * ========
     * CONTROLS
     * ========
     */

    private Group grpVerbosity;
    private Combo cboVerbosity;
    private Label txtVerbosityDescription;
    private Button radEncoding_default;
    private Button radEncoding_other;
    private Combo cboEncoding;
    private Button chkAutoShowProblemsView;
    private BuildPreferencePageViewer viewer = new BuildPreferencePageViewer(CommonProjectUIPlugin.getDefault().getDialogSettings());

    /*
     * ==================
     * INHERITED METHODS
     * ==================
     */

    @Override
    public void init(IWorkbench workbench)
    {
        // Do nothing here
    }

    @Override
    public void dispose()
    {
        viewer.dispose();
        super.dispose();
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // Base control
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two columns let the 'other' radio and the encoding combo share a row. Full-width
        // controls span both columns.
        GridLayout glContent = new GridLayout(2, false);
        glContent.marginWidth = 0;
        glContent.marginHeight = 0;
        content.setLayout(glContent);

        // Group for verbosity selector combo
        grpVerbosity = new Group(content, SWT.NONE);
        grpVerbosity.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        grpVerbosity.setLayout(new GridLayout());
        grpVerbosity.setText(CommonProjectUIMessages.buildPreferencePage_consoleVerbosity);

        // Verbosity selector combo
        cboVerbosity = new Combo(grpVerbosity, SWT.READ_ONLY);
        cboVerbosity.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        CommonUIUtil.createSpace(grpVerbosity);

        // Verbosity description
        txtVerbosityDescription = new Label(grpVerbosity, SWT.WRAP);
        GridData gdDescription = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The label wraps, so without a small width hint its preferred width would be its full
        // text on one line and the page would widen; FILL and grab still stretch it to the group's
        // width.
        gdDescription.widthHint = 100; // Squash horizontal space to avoid stretching out too wide
        txtVerbosityDescription.setLayoutData(gdDescription);

        // Wire up the verbosity description to track the selection in the verbosity level combo
        cboVerbosity.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                updateVerbosityDescription();
            }
        });

        CommonUIUtil.createSpace(content); // Spacer

        // Group for console encoding
        Group grp = new Group(content, SWT.NONE);
        grp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        grp.setLayout(new GridLayout(2, false));
        grp.setText(CommonProjectUIMessages.buildPreferencePage_consoleEncoding);

        // Default console encoding option
        radEncoding_default = new Button(grp, SWT.RADIO);
        radEncoding_default.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        radEncoding_default.setText(NLS.bind(CommonProjectUIMessages.buildPreferencePage_consoleEncoding_default, Charset.defaultCharset().displayName()));

        // Other console encoding options
        radEncoding_other = new Button(grp, SWT.RADIO);
        radEncoding_other.setText(CommonProjectUIMessages.buildPreferencePage_consoleEncoding_other);
        cboEncoding = new Combo(grp, SWT.NONE);
        cboEncoding.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // Wire up the console encoding combo controls to each other
        radEncoding_default.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (radEncoding_default.getSelection())
                {
                    cboEncoding.setText(Charset.defaultCharset().displayName());
                }
                // SWT sends a selection event to the radio being deselected as well, so this
                // single listener also runs when 'other' is chosen and enables the combo then.
                cboEncoding.setEnabled(radEncoding_other.getSelection());
            }
        });

        CommonUIUtil.createSpace(content); // Spacer

        // Option to automatically show the Problems view
        chkAutoShowProblemsView = new Button(content, SWT.CHECK);
        chkAutoShowProblemsView.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        chkAutoShowProblemsView.setText(CommonProjectUIMessages.buildPreferencePage_autoShowProblemsView);

        // Controls contributed by other plug-ins go below the page's own
        viewer.createContents(content).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // Apply settings to controls
        initializeControls();

        return content;
    }

    /*
     * ==============
     * HELPER METHODS
     * ==============
     */

    /**
     * Method that sets the initial control state to the current persisted settings.
     */
    private void initializeControls()
    {
        // Verbosity level combo
        cboVerbosity.removeAll();
        BuildVerbosityPolicy.Level verbosityPreference = CommonProjectCorePreferences.getBuildVerbosityLevel();
        for (BuildVerbosityPolicy.Level level : BuildVerbosityPolicy.Level.values())
        {
            String displayString = level.toString();
            cboVerbosity.add(displayString);
            // The display string is the only key back to the level, so every level's toString must
            // be unique. If no level equals the stored preference, no text is set and
            // getSelectedVerbosityLevel finds no level.
            cboVerbosity.setData(displayString, level);
            if (level == verbosityPreference)
            {
                cboVerbosity.setText(displayString);
            }
        }
        updateVerbosityDescription();

        // Console encoding selection
        cboEncoding.removeAll();
        // The default charset's name is mapped but not added as an item, so the text written by
        // the default radio still resolves without Charset.forName. If the default is one of the
        // six below, the loop maps the same name to the same charset.
        cboEncoding.setData(Charset.defaultCharset().displayName(), Charset.defaultCharset());
        for (String encoding : new String[]
        {
            "ISO-8859-1", "US-ASCII", "UTF-16", "UTF-16BE", "UTF-16LE", "UTF-8" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        })
        {
            // These six charsets must be supported on every Java platform, so forName does not
            // throw here.
            Charset charset = Charset.forName(encoding);
            cboEncoding.add(charset.displayName());
            cboEncoding.setData(charset.displayName(), charset);
        }
        Charset charsetPreference = CommonProjectCorePreferences.getBuildConsoleEncoding();
        boolean isDefault = charsetPreference.equals(Charset.defaultCharset());
        radEncoding_default.setSelection(isDefault);
        radEncoding_other.setSelection(!isDefault);
        // The text is set even for the default, so the disabled combo shows which charset is in
        // use.
        cboEncoding.setText(charsetPreference.displayName());
        cboEncoding.setEnabled(radEncoding_other.getSelection());

        // Open 'Problems' views when necessary checkbox
        chkAutoShowProblemsView.setSelection(CommonProjectUIPreferences.getAutoShowProblemsView());

        viewer.reset();
    }

    /**
     * Method that updates the help text the describes the currently-selected verbosity level.
     */
    private void updateVerbosityDescription()
    {
        BuildVerbosityPolicy policy = BuildVerbosityPolicy.getPolicyForLevel(getSelectedVerbosityLevel());

        // Write out multi-line list of verbosity behaviors
        StringBuilder sb = new StringBuilder();

        // Announce tool launch (and completion)
        int i = 1;
        if (policy.announceToolLaunchAndCompletion())
        {
            sb.append(NLS.bind(CommonProjectUIMessages.buildPreferencePage_announceLaunchAndCompletion, i++));
        }
        else
        {
            sb.append(NLS.bind(CommonProjectUIMessages.buildPreferencePage_announceLaunch, i++));
        }

        // Show command
        if (policy.echoToolCommand())
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(NLS.bind(CommonProjectUIMessages.buildPreferencePage_echoCommand, i++));
        }

        // Appended compiler flags
        if (policy.appendCompilerFlags(ICommonTypes.ToolChain.TI) != null)
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            StringBuilder sb_flags = new StringBuilder();
            for (String flag : policy.appendCompilerFlags(ICommonTypes.ToolChain.TI))
            {
                // Each flag is followed by a space, and trim drops the last one: "-a", "-b" gives
                // "-a -b".
                sb_flags.append(flag).append(' ');
            }
            sb.append(NLS.bind(CommonProjectUIMessages.buildPreferencePage_appendFlags, i++, sb_flags.toString().trim()));
        }

        // Apply to control
        txtVerbosityDescription.setText(sb.toString());
        // The description's line count changes with the level, so the page is re-laid out.
        CommonUIUtil.repack((Composite)getControl());
    }

    /**
     * @return the {@link BuildVerbosityPolicy.Level} that is currently selected in the combo box
     */
    private BuildVerbosityPolicy.Level getSelectedVerbosityLevel()
    {
        return (BuildVerbosityPolicy.Level)cboVerbosity.getData(cboVerbosity.getText());
    }

    /**
     * @return the {@link Charset} for the encoding option that is currently selected in the combo box,
     * guaranteed to be non-<code>null</code>
     */
    private Charset getSelectedConsoleEncoding()
    {
        // The lookup is an exact match on the combo text. Typed text such as "utf-8" is not a key,
        // but forName matches names case-insensitively and returns UTF-8.
        Charset charset = (Charset)cboEncoding.getData(cboEncoding.getText());

        // User-entered values return null
        if (charset == null)
        {
            try
            {
                charset = Charset.forName(cboEncoding.getText());
            }
            catch (Exception e)
            {
                // Bad/unsupported/weird encoding entered
                charset = Charset.defaultCharset();
            }
        }

        return charset;
    }

    /*
     * Called when the user clicks the 'Restore Defaults' button: shows the defaults in the
     * controls; OK stores them, Cancel keeps the preferences as they were.
     */
    @Override
    protected void performDefaults()
    {
        // Null resets each setting to its default for initializeControls, which reads the stored
        // values back; the stored values are then put back in place.
        String verbosityLevel = CommonProjectCorePreferences.get(CommonProjectCorePreferences.PREF__BUILD_VERBOSITY_LEVEL);
        String consoleEncoding = CommonProjectCorePreferences.get(CommonProjectCorePreferences.PREF__BUILD_CONSOLE_ENCODING);
        String autoShowProblemsView = CommonProjectUIPreferences.get(CommonProjectUIPreferences.PREF__AUTO_SHOW_PROBLEMS_VIEW);
        CommonProjectCorePreferences.setBuildVerbosityLevel(null);
        CommonProjectCorePreferences.setBuildConsoleEncoding(null);
        CommonProjectUIPreferences.setAutoShowProblemsView(null);
        initializeControls();
        CommonProjectCorePreferences.set(CommonProjectCorePreferences.PREF__BUILD_VERBOSITY_LEVEL, verbosityLevel);
        CommonProjectCorePreferences.set(CommonProjectCorePreferences.PREF__BUILD_CONSOLE_ENCODING, consoleEncoding);
        CommonProjectUIPreferences.set(CommonProjectUIPreferences.PREF__AUTO_SHOW_PROBLEMS_VIEW, autoShowProblemsView);
        viewer.resetToDefaults();

        super.performDefaults();
    }

    @Override
    public boolean performOk()
    {
        CommonProjectCorePreferences.setBuildVerbosityLevel(getSelectedVerbosityLevel());
        CommonProjectCorePreferences.setBuildConsoleEncoding(getSelectedConsoleEncoding());
        CommonProjectUIPreferences.setAutoShowProblemsView(chkAutoShowProblemsView.getSelection());
        viewer.persistUserData();
        // The page always accepts OK.
        return true;
    }
}
