/*
 * Shows a JFace tooltip bubble below a control, built from a title, a text and an optional list of
 * labelled items. Text can carry "<BODY>" and "<ITEM>" markers, which setText splits into title,
 * body and items. With RECREATE the content is rebuilt on each show from the current fields.
 * Clicking a link in the title or text hides the bubble and runs the click handler.
 * shouldCaptureMouseEvent reports whether a mouse event falls inside an interactive bubble.
 */
package com.ti.common.project.ui.internal.properties;

import com.ti.common.ui.util.CommonUIUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;

public class CTIToolTip extends ToolTip
{
   private static final int MAX_WIDTH = 800;


   private final Control control;

   private Point location;
   private String title;
   private String text;
   private Runnable clickHandler;
   private Map<String, Image> items; // key is label, value is image

   private Composite contentArea;
   /**
    * This is true after setText parsed a marker. While it is set, setTitle(null) and
    * setItems(null) are ignored so that the parsed values survive.
    */
   private boolean isContentEncoded;
   private boolean isScrollbarShown;


   public CTIToolTip(Control control, String text)
   {
      this(control, null, text);
   }

   public CTIToolTip(Control control, String title, String text)
   {
      this(control, title, text, null, null);
   }

   public CTIToolTip(Control control, String title, String text, Runnable clickHandler)
   {
      this(control, title, text, clickHandler, null);
   }

   public CTIToolTip(Control control, String title, String text, Runnable clickedHandler, Map<String, Image> items)
   {
      this(control);

      // setTitle runs before setText so that an encoded title wins. setItems runs after it so that
      // a null map does not erase parsed items.
      setTitle(title);
      setText(text);
      setClickHandler(clickedHandler);
      setItems(items);
   }

   public CTIToolTip(Control control)
   {
      // Manual activation means the bubble appears only through show calls, not on hover.
      super(control, ToolTip.RECREATE, true);

      // This must be assigned before setLocation(null), which reads the control to compute the
      // default position. In the constructor title, text and items are all null, so no show is
      // triggered.
      this.control = control;
      setLocation(null);
      // Zero shift places the bubble exactly at location. Keeping it open on mouse-down lets
      // clicks reach its links.
      setShift(new Point(0, 0));
      setHideOnMouseDown(false);
   }


   public void dispose()
   {
      hide();
   }


   public void setTitle(String title)
   {
      if(title == null && isContentEncoded)
         return;

      this.title = title;
   }


   public void setText(String text)
   {
      // Example: "Tip<BODY>Some text<ITEM>a<ITEM>b" gives title "Tip" and body "Some
      // text<ITEM>a<ITEM>b". The marker is at 9, so text becomes "Some text" and items become {a,
      // b}.
      this.text = text;
      isContentEncoded = false;

      if(this.text != null)
      {
         // text before <BODY> is the title
         int i_body = this.text.indexOf("<BODY>");
         if(i_body != -1)
         {
            title = this.text.substring(0, i_body).trim();
            // The offset of 6 is the length of "<BODY>".
            this.text = this.text.substring(i_body + 6).trim();
            isContentEncoded = true;
         }

         // update item list
         int i_item = this.text.indexOf("<ITEM>");
         if(i_item != -1)
         {
            Map<String, Image> items = new LinkedHashMap<String, Image>();

            String itemsText = this.text;
            // When the body starts with "<ITEM>", no plain text remains and text becomes null.
            if(i_item > 0)
            {
               itemsText = this.text.substring(i_item);
               this.text = this.text.substring(0, i_item);
            }
            else
               this.text = null;

            // Blank segments, such as the empty one before the first marker, are dropped.
            // Duplicate labels collapse into one map key, and every image is null.
            for(String item : itemsText.split("<ITEM>"))
            {
               if(item == null)
                  continue;
               item = item.trim();
               if(!item.isEmpty())
                  items.put(item, null);
            }

            this.items = items;
            isContentEncoded = true;
         }
      }
   }


   public void setClickHandler(Runnable clickHandler)
   {
      this.clickHandler = clickHandler;
   }


   public void setItems(Map<String, Image> items)
   {
      if(items == null && isContentEncoded)
         return;

      this.items = items;
   }


   public void setLocation(Point location)
   {
      if(location == null)
      {
         // Converts the control's parent-relative origin to display coordinates and back into
         // control coordinates, 5 pixels below its bottom edge. For example, a control 20 pixels
         // high gives roughly (0, 25).
         Point l = control.getParent().toDisplay(control.getLocation());
         location = control.toControl(new Point(l.x, l.y + control.getSize().y + 5));
      }

      if(!location.equals(this.location))
      {
         this.location = location;

         // Only a tooltip with content is re-shown at the new place.
         if(title != null || text != null || items != null)
         {
            hide();
            show();
         }
      }
   }


   @Override
   protected Composite createToolTipContentArea(Event event, Composite parent)
   {
      contentArea = new Composite(parent, SWT.NONE);

      GridLayout glContent = new GridLayout();
      glContent.marginBottom = 0;
      contentArea.setLayout(glContent);

      // INHERIT_FORCE makes every child draw on the background set below.
      contentArea.setBackgroundMode(SWT.INHERIT_FORCE);
      if(Platform.OS_LINUX.equals(Platform.getOS()))
         contentArea.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
      else
         contentArea.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

      isScrollbarShown = false;

      if(title != null)
      {
         Link lbl = new Link(contentArea, SWT.NONE);
         lbl.setText(title);
         lbl.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.getDialogFont().getFontData()[0].getName()));

         lbl.addSelectionListener(new SelectionAdapter()
         {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
               dispose();

               if(clickHandler != null)
                  clickHandler.run();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
               widgetSelected(e);
            }
         });
      }

      if(text != null)
      {
         Link txt = new Link(contentArea, SWT.WRAP | SWT.MULTI);
         txt.setText(text);
         txt.setLayoutData(new GridData());

         txt.addSelectionListener(new SelectionAdapter()
         {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
               dispose();

               if(clickHandler != null)
                  clickHandler.run();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
               widgetSelected(e);
            }
         });

         // Text longer than 100 characters gets a width hint of MAX_WIDTH, so the wrapping link
         // breaks lines at 800 pixels.
         if(text.length() > 100)
            ((GridData)txt.getLayoutData()).widthHint = MAX_WIDTH;
      }

      if(items != null)
      {
         Composite cmp = new Composite(contentArea, SWT.NONE);
         cmp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
         GridLayout glCmp = new GridLayout();
         glCmp.marginWidth = 0;
         glCmp.marginHeight = 0;
         glCmp.marginTop = 10;
         cmp.setLayout(glCmp);

         TableViewer tbl = new TableViewer(cmp, SWT.SINGLE);
         GridData gdTbl = CommonUIUtil.createGridData(tbl.getTable(), true, false);
         tbl.getTable().setLayoutData(gdTbl);
         tbl.setContentProvider(new ArrayContentProvider());
         tbl.setLabelProvider(new StyledCellLabelProvider()
         {
            @Override
            public void update(ViewerCell cell)
            {
               @SuppressWarnings("unchecked") Map.Entry<String, Image> e = (Map.Entry<String, Image>)cell.getElement();
               cell.setText(e.getKey());
               cell.setImage(e.getValue());
               super.update(cell);
            }
         });
         tbl.setInput(items.entrySet());

         GC gc = new GC(tbl.getTable());
         try
         {
            // The longest label is chosen by character count, then measured in pixels. The width
            // is that extent plus 15, and the height is item height times count minus 5: for
            // example, 3 items 20 pixels high give 55. Wider content is clamped to MAX_WIDTH and
            // made taller by the horizontal scrollbar's height.
            String longestEntry = "";
            for(String itemLabel : items.keySet())
            {
               if(itemLabel.length() > longestEntry.length())
                  longestEntry = itemLabel;
            }
            int contentWidth = gc.stringExtent(longestEntry).x;
            gdTbl.widthHint = contentWidth + 15;
            gdTbl.heightHint = (tbl.getTable().getItemHeight() * items.size()) - 5;
            if(contentWidth > MAX_WIDTH)
            {
               gdTbl.widthHint = MAX_WIDTH;
               gdTbl.heightHint += tbl.getTable().getHorizontalBar().getSize().y;
               isScrollbarShown = true;
            }
         }
         finally
         {
            gc.dispose();
         }
      }

      // Hide the tooltip shortly after the mouse leaves the content area.
      contentArea.addMouseTrackListener(new MouseTrackAdapter()
      {
         @Override
         public void mouseExit(MouseEvent e)
         {
            if(!contentArea.getBounds().contains(new Point(e.x, e.y)))
            {
               // Hides 500 milliseconds after the exit.
               Display.getCurrent().timerExec(500, new Runnable()
               {
                  @Override
                  public void run()
                  {
                     hide();
                  }
               });
            }
         }
      });

      // Disposal of the tooltip's parent also hides the bubble through dispose.
      parent.addDisposeListener(new DisposeListener()
      {
         public void widgetDisposed(DisposeEvent e)
         {
            dispose();
         }
      });

      return contentArea;
   }


   public void show()
   {
      show(location);
   }


   public boolean shouldCaptureMouseEvent(MouseEvent e)
   {
      if(contentArea == null || contentArea.isDisposed())
         return false;

      // Only a bubble with a scrolled table or a click handler captures events. The event point,
      // in control coordinates, is tested against contentArea's bounds moved 6 pixels left and up.
      if(isScrollbarShown || clickHandler != null)
      {
         Point location = control.toControl(contentArea.toDisplay(contentArea.getLocation()));
         Rectangle r     = contentArea.getBounds();
         r.x = location.x - 6; // offset of the tooltip bubble beyond the rectangular contentArea
         r.y = location.y - 6;

         return r.contains(e.x, e.y);
      }

      return false;
   }
}
