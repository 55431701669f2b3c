package com.ti.common.project.ui.internal.properties;

import java.util.Map;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Helper object to provide a tooltip when the mouse hovers over a control.
 */
@SuppressWarnings("restriction")
public class CTIToolTipProvider {
	private static final String DATA__TOOLTIP_PROVIDER = "TOOLTIP_PROVIDER"; //$NON-NLS-1$

	private final Control control;
	
	private CTIToolTip tooltip;
	
	private String tooltipTitle;
	private String tooltipText;
	private Runnable tooltipClickHandler;
	private Map<String,Image> tooltipItems;
	private Point tooltipLocation;

	private MouseTrackListener mouseTrackListener;
	private MouseMoveListener mouseMoveListener;
	private DisposeListener disposeListener;
	
	private class MyMouseTrackListener extends MouseTrackAdapter {
		@Override
		public void mouseHover(MouseEvent e) {
			showToolTip();
		}
		
		@Override
		public void mouseExit(MouseEvent e) {
			// Exiting the control while the tooltip claims the event leaves the tooltip showing.
			if (tooltip != null && tooltip.shouldCaptureMouseEvent(e)) {
				return;
			}
			
			hideToolTip();
		}
	}

	private class MyTableMouseMoveListener implements MouseMoveListener {
		private TableItem previousItem;
		
		@Override
		public void mouseMove(MouseEvent e) {
			// While the tooltip claims the event, it stays as it is, so moving onto it does not
			// switch or hide it.
			if (tooltip != null && tooltip.shouldCaptureMouseEvent(e)) {
				return;
			}
			
			Table table = (Table) e.widget;
			
			// The probe uses a fixed x, so the row is found by its y alone, wherever the pointer
			// is across the row.
			TableItem item = table.getItem(new Point(30, e.y));
			
			// Only the first column's cell counts. Over any other column the item becomes null,
			// which clears and hides the tooltip.
			if (item != null && !item.getBounds(0).contains(e.x, e.y)) {
				item = null;
			}
			
			// Moving within the same item, or staying over no item, returns here. This keeps
			// content from being cleared and rebuilt on every mouse move.
			if (item == previousItem) {
				return;
			}
			
			previousItem = item;
			
			clearToolTipContent();

			if (item != null) {
				updateToolTipContent(item);
				// Places the tooltip 2 pixels below the item's bottom edge, at the pointer's x.
				// For example, an item at y=40 with height 18 gives y=60.
				tooltipLocation = new Point(e.x, item.getBounds().y + item.getBounds().height + 2);
			}
			updateToolTip();					
		}
	}
	
	private class MyTreeMouseMoveListener implements MouseMoveListener {
		private TreeItem previousItem;
		
		@Override
		public void mouseMove(MouseEvent e) {
			if (tooltip != null && tooltip.shouldCaptureMouseEvent(e)) {
				return;
			}
			
			Tree tree = (Tree) e.widget;
			
			TreeItem item = tree.getItem(new Point(e.x, e.y));
			if (item == previousItem) {
				return;
			}
			
			previousItem = item;
			
			clearToolTipContent();

			if (item != null) {
				updateToolTipContent(item);
				tooltipLocation = new Point(e.x, item.getBounds().y + item.getBounds().height + 2);
			}
			updateToolTip();					
		}
	}

	private class MyDisposeListener implements DisposeListener {
		@Override
		public void widgetDisposed(DisposeEvent e) {
			// Disposing the control also removes this provider's listeners and disposes the
			// tooltip.
			dispose();
		}
	}
	
	/**
	 * Constructs a new tooltip that shows when the mouse hovers over a control.
	 * 
	 * @param control The control that the tooltip is attached to.
	 * @param tooltipText The text shown in the tooltip itself.
	 */
	public CTIToolTipProvider(Control control, String tooltipText) {
		this(control);
	
		this.tooltipText = tooltipText;
	}
	
	public CTIToolTipProvider(Table table) {
		this((Control)table);
		
		table.addMouseMoveListener(mouseMoveListener = new MyTableMouseMoveListener());
	}
	
	public CTIToolTipProvider(Tree tree) {
		this((Control)tree);
		
		tree.addMouseMoveListener(mouseMoveListener = new MyTreeMouseMoveListener());
	}
	
	private CTIToolTipProvider(Control control) {
		this.control = control;
		
		// Clear the control's native tooltip
		this.control.setToolTipText(null);

		this.control.addMouseTrackListener(mouseTrackListener = new MyMouseTrackListener());
		this.control.addDisposeListener(disposeListener = new MyDisposeListener());

		
		// If there is an old tooltip registered on the control then
		// remove its listeners and get rid of them
		CTIToolTipProvider oldProvider = (CTIToolTipProvider) this.control.getData(DATA__TOOLTIP_PROVIDER);
		// The old provider removes only its own listeners, so the ones added above stay in place.
		if (oldProvider != null) {
			oldProvider.dispose();
		}
		
		// Store the new tooltip
		this.control.setData(DATA__TOOLTIP_PROVIDER, this);
	}
	
	/**
	 * Disposes of the tooltip
	 */
	public void dispose() {
		control.removeDisposeListener(disposeListener);
		control.removeMouseTrackListener(mouseTrackListener);
		if (mouseMoveListener != null) {
			control.removeMouseMoveListener(mouseMoveListener);
		}
		
		if (tooltip != null) {
			tooltip.dispose();
			tooltip = null;
		}
	}
	
	/**
	 * Hook for subclasses. This default adds nothing, so after clearToolTipContent a table or tree
	 * item shows no tooltip.
	 */
	protected void updateToolTipContent(Item item) {
	}
	
	protected void clearToolTipContent() {
		setToolTipTitle(null);
		setToolTipText(null);
		setToolTipClickHandler(null);
		setToolTipItems(null);
	}
	
	/**
	 * A title or click handler alone does not count as content, and whitespace-only text counts as
	 * empty.
	 */
	private boolean haveToolTipContentToShow() {
		return (tooltipText != null && !tooltipText.trim().isEmpty()) ||
				(tooltipItems != null && !tooltipItems.isEmpty());
	}
	
	/**
	 * Sets the title text which is  displayed at the top of the tool tip.
	 * 
	 * @param title The text to be displayed at the top of the tooltip. This should
	 *   be a phrase that summarizes the function of the item that the triggered
	 *   the tool tip to appear. If null or empty then the section will not be
	 *   displayed.
	 */
	public void setToolTipTitle(String title){
		tooltipTitle = title;
	}
	
	/**
	 * Sets the body text which is displayed under the title of the tool tip and
	 * may contain links.
	 * 
	 * @param text The text to be displayed under the tool tip title. This should be
	 *   brief and to the point.
	 */
	public void setToolTipText(String text) {
		tooltipText = text;
	}

	/**
	 * Allows a clickHandler to be associated with the tool tip so that if some
	 * portion of the tool tip is clicked on (such as the title or the body, but
	 * not the link) then the handler will be invoked.
	 * 
	 * @param clickHandler A Runnable whose "run" method will be invoked when the
	 *   tool tip (other than links) is clicked on.
	 */
	public void setToolTipClickHandler(Runnable clickHandler) {
		tooltipClickHandler = clickHandler;
	}
	
	/**
	 * Sets a list of images to be displayed in the tool tip
	 * 
	 * @param items A mapping of the text description that is displayed for
	 *   each image to the image itself.
	 */
	public void setToolTipItems(Map<String, Image> items) {
		tooltipItems = items;
	}

	private void showToolTip(){
		// The tooltip is created on the first hover. updateToolTip then pushes content set before
		// it existed.
		if (tooltip == null){
			tooltip = new CTIToolTip(control);
			updateToolTip();
		}
		
		if (haveToolTipContentToShow()) {
			tooltip.show();
		} else {
			tooltip.hide();
		}
	}
	
	private void hideToolTip(){
		if (tooltip != null){
			tooltip.hide();
		}
	}
	
	private void updateToolTip()
	{
		if (!haveToolTipContentToShow()) {
			hideToolTip();
			return;
		}
		
		// With no tooltip yet, content stays in the fields and is applied when showToolTip creates
		// one.
		if (tooltip == null) {
			return;
		}
		
		tooltip.setTitle(tooltipTitle);
		tooltip.setText(tooltipText);
		tooltip.setClickHandler(tooltipClickHandler);
		tooltip.setItems(tooltipItems);
		tooltip.setLocation(tooltipLocation);
	}
}
