/*
 * Hosts controls added by pluggable contributions below a build preference page's own controls.
 * createContents must be called first, because each reset adds controls to that composite. reset
 * and resetToDefaults dispose the current contributions, take the list fresh from the plug-in,
 * initialize each from stored or default settings, let it add controls, repack, then have it fill
 * its controls. persistUserData, handleDataChanged and dispose pass through to every active
 * contribution.
 */
package com.ti.common.project.ui.internal.preferences;

import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BuildPreferencePageViewer
{
    /**
     * Keeps contributions in the order the plug-in returns them; a contribution listed twice is
     * held once.
     */
    private Set<IBuildPreferencePageContribution> activeContributions = new LinkedHashSet<>();
    private Composite content;
    /**
     * Handed to every contribution on init so each can read and store its own settings.
     */
    private IDialogSettings dialogSettings;

    public BuildPreferencePageViewer(IDialogSettings dialogSettings)
    {
        this.dialogSettings = dialogSettings;
    }

    public void dispose()
    {
        for (IBuildPreferencePageContribution contribution : activeContributions)
        {
            contribution.dispose();
        }
    }

    /**
     * Must run before reset or resetToDefaults, since doReset adds contributed controls to this
     * composite and repacks its parent.
     */
    public Composite createContents(Composite parent)
    {
        content = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        content.setLayout(gl);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return content;
    }

    public void reset()
    {
        doReset(false);
    }

    public void resetToDefaults()
    {
        doReset(true);
    }

    /**
     * setToDefaults only picks initWithDefaults over init; contributeControls follows either way,
     * and controls are filled only after the repack.
     */
    private void doReset(boolean setToDefaults)
    {
        // Get all that is currently contributed
        List<IBuildPreferencePageContribution> availableContributions = CommonProjectUIPlugin.getDefault().getBuildPreferencesPageContributions();

        // Dispose current controls
        for (IBuildPreferencePageContribution contribution : activeContributions)
        {
            contribution.dispose();
        }
        // Cleared so contributions from an earlier reset are no longer initialized, persisted or
        // notified.
        activeContributions.clear();

        // Have the contributors contribute controls
        for (IBuildPreferencePageContribution contribution : availableContributions)
        {
            if (!setToDefaults)
            {
                contribution.init(this, dialogSettings);
            }
            else
            {
                contribution.initWithDefaults(this, dialogSettings);
            }
            contribution.contributeControls(content);
            activeContributions.add(contribution);
        }

        // Resize the controls
        CommonUIUtil.repack(content.getParent());

        // Initialize the controls
        initializeControls();
    }

    public void setVisible(boolean visible)
    {
        content.setVisible(visible);
        // Tests isVisible rather than the argument, so no repack happens while an ancestor is
        // hidden.
        if (content.isVisible())
        {
            CommonUIUtil.repack(content.getParent());
        }
    }

    private void initializeControls()
    {
        // Tell the contributors to initialize their controls
        for (IBuildPreferencePageContribution contribution : activeContributions)
        {
            contribution.initializeControls();
        }
    }

    public void persistUserData()
    {
        for (IBuildPreferencePageContribution contribution : activeContributions)
        {
            contribution.persistUserData();
        }
    }

    /**
     * Sends one change to every active contribution through onDataChanged; none are skipped.
     */
    public void handleDataChanged(Object data, Object newValue)
    {
        for (IBuildPreferencePageContribution contribution : activeContributions)
        {
            contribution.onDataChanged(data, newValue);
        }
    }
}
