/*
 * Adapts CDT's AbstractPage into a properties page bound to a single resource. createWidgets
 * treats the last child that CDT builds as the client area for subclass controls, hides CDT's
 * exclude-from-build checkbox by reflection, and adds a hidden batch-operations area. cfgChanged
 * switches to the batch area while a MultiItemsHolder configuration is selected. performOk and
 * performApply first make sure the project's metadata files are writable, and skip the superclass
 * save when they are not.
 */
package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.MultiItemsHolder;
import org.eclipse.cdt.ui.newui.AbstractPage;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public abstract class BasePropertiesPage extends AbstractPage
{
   /**
    * Specifies whether the metadata is always writable, or null if the metadata writability has not
    * been determined yet.
    */
   private static Boolean isMetadataWriteable = Boolean.TRUE;
   
   protected final IResource resource;
   
   
   /**
    * Subclass-implemented properties page SWT controls should be added to this {@link Composite}.
    */
   protected Composite clientArea;
   protected Composite batchOperationsArea;
   
   
   
   //--------------------------------------------------------------------------------------------
   
   
   
   protected BasePropertiesPage(IResource resource)
   {
      super();
      
      this.resource = resource;
      setElement(resource);
   }
   
   
   
   //--------------------------------------------------------------------------------------------
   
   
   
   protected boolean isSingle()
   {
      // Subclasses may override this. While it returns true, createWidgets gives the client area a
      // new GridLayout with zero margins.
      return true;
   }
   

   @Override
   public final void createWidgets(Composite parent)
   {
      super.createWidgets(parent);   
      
      // The last child of the parent is the area that holds this page's own controls; use it as the
      // client area for the subclass-created widgets.
      clientArea = (Composite)parent.getChildren()[parent.getChildren().length - 1];
      if(isSingle())
      {
         GridLayout gl = new GridLayout();
         gl.marginWidth = 0;
         gl.marginHeight = 0;
         clientArea.setLayout(gl);
      }
      GridData gd = (GridData)clientArea.getLayoutData();
      gd.heightHint = 100;
      gd.widthHint = 100;
      
      // Suppress the CDT "exclude from build" control.
      try
      {
         // Reads CDT's private excludeFromBuildCheck field by reflection. Setting exclude as well
         // as hiding the button stops it from taking space in the grid. Any reflection failure is
         // swallowed, and the checkbox then stays as CDT created it.
         Field f_excludeFromBuildCheck = AbstractPage.class.getDeclaredField("excludeFromBuildCheck");
         f_excludeFromBuildCheck.setAccessible(true);
         Button chkExcludeFromBuild = (Button)f_excludeFromBuildCheck.get(this);
         if(chkExcludeFromBuild != null)
         {
            chkExcludeFromBuild.setVisible(false);
            ((GridData)chkExcludeFromBuild.getLayoutData()).exclude = true;
         }
      }
      catch (Exception ex)
      {
      }
      
      doCreateWidgets(clientArea);
      
      batchOperationsArea = new Composite(parent, SWT.NONE);
      GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
      // The area starts hidden and excluded from layout. showBatchOperationsArea later swaps
      // visibility and exclude between it and the client area.
      gd1.exclude = true;
      batchOperationsArea.setLayoutData(gd1);
      batchOperationsArea.setLayout(new GridLayout());
      batchOperationsArea.setVisible(false);
      
      doCreateBatchOperationsWidgets(batchOperationsArea);
   }
   
   
   protected void doCreateWidgets(Composite parent)
   {
   }
   
   
   protected void doCreateBatchOperationsWidgets(Composite parent)
   {
      Label lbl = new Label(parent, SWT.NONE);
      lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
      lbl.setText(CommonProjectUIMessages.basePropertiesPage_msg_batchOperationsNotSupported);
   }
   
   
   @Override
   public void setVisible(boolean visible)
   {
      super.setVisible(visible);

      if(visible)
         isMetadataWriteable = null;
   }

   @Override
   public boolean performOk()
   {
      // When the metadata cannot be made writable, this returns true without calling
      // super.performOk, so OK still succeeds but the superclass save is skipped.
      if(!ensureMetadataWriteable())
         return true;
      
      return super.performOk();
   }

   @Override
   public void performApply()
   {
      if(!ensureMetadataWriteable())
         return;
      
      super.performApply();
   }

   @Override
   protected void handleResize(boolean visible)
   {
      if(!isControlCreated())
         return;
   
      super.handleResize(visible);
   }

   @Override
   protected void cfgChanged(ICConfigurationDescription _cfgd)
   {
      if(clientArea != null)
      {
         if(_cfgd instanceof MultiItemsHolder)
         {
            // This returns without calling super.cfgChanged, so single-configuration controls are
            // not updated for a multi-item selection.
            showBatchOperationsArea(true);
            return;
         }
         if(batchOperationsArea.isVisible())
            showBatchOperationsArea(false);
      }
      
      super.cfgChanged(_cfgd);
   }

   
   private boolean ensureMetadataWriteable()
   {
      if(isMetadataWriteable == null)
      {
         Set<IFile> metadataFiles = new LinkedHashSet<IFile>();
         // The LinkedHashSet keeps the three metadata files in this order for ensureFilesWritable.
         // Its result is cached in the static field and unboxed when returned.
         for(String fileName : new String[]{".project", ".cproject", ".ccsproject"})
            metadataFiles.add(getProject().getFile(fileName));
         isMetadataWriteable = CTIProjectCoreUtils.ensureFilesWritable(metadataFiles);
      }
      return isMetadataWriteable;
   }
   
   private void showBatchOperationsArea(boolean show)
   {
      batchOperationsArea.setVisible(show);
      ((GridData)batchOperationsArea.getLayoutData()).exclude = !show;
      clientArea.setVisible(!show);
      ((GridData)clientArea.getLayoutData()).exclude = show;
      clientArea.getParent().layout();
   }
}
