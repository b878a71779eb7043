package com.lanlavia.swing.uia;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleExtendedTable;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleText;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Static helpers that build a spoken name for an accessible object. They try its own name or
 * description, then its LABELED_BY target, text and icon, then a following label sibling, a table
 * column header or a cell renderer.
 */
public class PromptFinder {

	
	/**
	 * Helper function: determine if a string is null or empty
	 * @return true if non-empty string, false otherwise
	 */
	static boolean ContainsText(String text) {
		return (text != null && text.length() > 0);
	}
	
	/**
	 * Returns the first icon description that has text. Returns null when there are no icons or
	 * none has text.
	 */
	static String getIconName(AccessibleContext ac) {
		AccessibleIcon[] ai = ac.getAccessibleIcon();
		if (null==ai) {
			return null;
		}
		for (int i = 0; i < ai.length; i++) {
			String iconDescription = ai[i].getAccessibleIconDescription();
			if (ContainsText(iconDescription)) {
				return iconDescription;
			}
		}
		return null;
		
	}
	
	static String getAccessibleTextValue(AccessibleContext ac) {
		AccessibleText at = ac.getAccessibleText();
		if (at == null)
			return null;
		
		// A character count of zero or less gives null, not an empty string.
		int len = at.getCharCount();
		if (len <= 0)
			return null;
		
		// Get the text value given by the accessibility object
		StringBuffer buf = new StringBuffer(len);
		// Text is read one character at a time so that individual zero-width spaces can be
		// dropped.
		for (int i = 0; i < len; i++) {
			String character = at.getAtIndex(AccessibleText.CHARACTER, i);
			// Ignore zero-width spaces
			if (character != null && character.charAt(0) != 8203) {
				buf.append(character);
			}
		}
		return buf.toString();
	}	
	
	static AccessibleContext getParentContext(AccessibleContext ctx) {
		Accessible parent = ctx.getAccessibleParent();
		if (parent == null)
			return null;
		else
			return parent.getAccessibleContext();
	}
	
	static Rectangle getAccessibleBoundsOnScreenFromContext(AccessibleContext ac) {
		if (ac == null) {
			return null;
		}
		
		// Get the bounds for the accessibility object if there is any
		// The bounds is a rectangle relative to this object's parent
		AccessibleComponent acmp = ac.getAccessibleComponent();
		if (acmp == null)
			return null;
		
		Rectangle r = acmp.getBounds();
		if (r == null)
			return null;
		
		// Use the position relative to the screen
		try {
			Point p = acmp.getLocationOnScreen();
			if (p == null)
				return null;
			
			// Only x and y are replaced, so width and height stay the same. For example, bounds
			// (5,5,80,20) at screen point (300,200) become (300,200,80,20).
			r.x = p.x;
			r.y = p.y;
			return r;
			
		} catch (Exception e) {
			// Any exception while reading the screen location is reported as null, the same as
			// missing bounds.
			return null;
		}
	}
	
	
	/**
	 * Returns -1 when there is no context or no screen bounds.
	 */
	static int getAccessibleXcoordFromContext(AccessibleContext ac) {
		if (ac == null) {
			return -1;
		}

		Rectangle r = getAccessibleBoundsOnScreenFromContext(ac);
		if (r == null)
			return -1;
		else
			return r.x;
	}	
	
	/**
	 * Returns the parent's child at this context's index in parent, but only when that child is a
	 * JTable. Otherwise returns null.
	 */
	static JTable getSelfAsTable(AccessibleContext ac) {
		
		if (ac == null) {
			return null;
		}
				
		AccessibleContext parentCtx = getParentContext(ac);
		if (parentCtx == null) {
			return null;
		}
		
		//  Optimization: Assume that it is at the same "index in parent".
		int indexInParent = ac.getAccessibleIndexInParent();
		Accessible child = parentCtx.getAccessibleChild(indexInParent);
		if (child instanceof JTable) {
			return (JTable) child;
		}
		
		return null;
	}
	
	static int getAccessibleTableColumn(AccessibleTable at, int index) {
		if (at == null) {
			return -1;
		} else {
			// Maps a flat cell index to its column. For example, index 7 in a 3-column table gives
			// column 1.
			return index % at.getAccessibleColumnCount();
		}
	}	
	
	static String getFirstOfNameOrDescription(Accessible accessible) {
		if (accessible == null) {
			return null;
		}
		AccessibleContext ctx = accessible.getAccessibleContext();
		return (ctx==null)? null : getFirstOfNameOrDescription(ctx);
	}

	/**
	 * Name wins over description. Empty strings count as absent, so the result is either null or
	 * non-empty.
	 */
	static String getFirstOfNameOrDescription(AccessibleContext ac) {
		String name = ac.getAccessibleName();
		if (ContainsText(name)) {
			return name;
		} else {
			name =  ac.getAccessibleDescription();
			if (ContainsText(name)) {
				return name;
			} else {
				return null;
			}
		}
	}
	

	/**
	 * Only the first LABELED_BY target is used, and a target that is not Accessible gives null.
	 */
	static String getNameFromLabeledBy(AccessibleContext ac) {
		if(ac == null) {
			return null;
		}
		
		AccessibleRelationSet ars = ac.getAccessibleRelationSet();
		if (ars != null && ars.size() > 0){
			if (ars.contains(AccessibleRelation.LABELED_BY)) {
				AccessibleRelation labeledByRelation = ars.get(AccessibleRelation.LABELED_BY);
				if (labeledByRelation == null) {
					return null;
				}
				Object[] targets = labeledByRelation.getTarget();
				Object o = targets[0];
				if (o instanceof Accessible) {
					return getFirstOfNameOrDescription(((Accessible) o).getAccessibleContext());
				}
			}
		}
		return null;	
	}

	/**
	 * Order of sources: the object's own sources first. Next, for a checkbox or radio button
	 * outside a table, an immediately following LABEL sibling. Inside a table, the column header
	 * is tried for checkboxes and radio buttons only, then the cell renderer.
	 */
	static String determineName(AccessibleContext ctx) {
		//--Name taken from the context itself
		String name = getNameFromSelf(ctx);
		if (name != null){
			return name;
		}

		//--Check for presence of and get parent table if there is one
		AccessibleTable accTable = AccessibilityHelpers.getContainingTable(ctx);
		
		// Check whether we have a checkbox/radio button, which outside a table may be named
		// by an adjacent label and inside a table uses the column header name
		AccessibleRole role = ctx.getAccessibleRole();
		boolean isCheckboxOrRadioButton = ((role == AccessibleRole.CHECK_BOX) || (role == AccessibleRole.RADIO_BUTTON));
		if (accTable == null && isCheckboxOrRadioButton) {
			AccessibleContext ctxSibling = AccessibilityHelpers.getNextSibling(ctx);
			if ((ctxSibling != null) && (ctxSibling.getAccessibleRole() == AccessibleRole.LABEL)) {
						return PromptFinder.getFirstOfNameOrDescription(ctxSibling);
			}
		}
		
		int[] coords;    
		if (accTable == null) {
			return null;
		}
		//Get row and column index of current cell, return null if unable to
		coords = getCoordinatesOfCell(ctx, accTable);
		if (coords == null) {
			return null;
		}
		
		//--Names of items in tables
		if (isCheckboxOrRadioButton){ 
			//Return Column Name
			name = getColumnName(accTable, coords[1]);		
		}
		// Reached for every table cell that is not a checkbox or radio button, and for those whose
		// column header has no text.
		if (name == null) { 
			//Return Cell renderer Name
			name = getNameFromCellRenderer(getSelfAsTable(getParentContext(ctx)), coords[0], coords[1]);
		}			
		return name;
	}
	
	static String getNameFromSelf(AccessibleContext ac) {
		if (ac == null){
			return null;
		}

		String name = getFirstOfNameOrDescription(ac);
		if (name != null) {
			return name;
		}

		name = getNameFromLabeledBy(ac);
		if (name != null) {
			return name;
		}

		AccessibleRole role = ac.getAccessibleRole();
		// Get accessible text value if it is a label or in any table cell
		if (role == AccessibleRole.LABEL || AccessibilityHelpers.hasParentWithRole(ac, AccessibleRole.TABLE)) {
			name = getAccessibleTextValue(ac);
			if (ContainsText(name)) {
				return name;
			}
		}
		
		// Get optional associated label icon description
		if (role == AccessibleRole.LABEL || role == AccessibleRole.TOGGLE_BUTTON || role == AccessibleRole.PUSH_BUTTON || AccessibilityHelpers.hasParentWithRole(ac, AccessibleRole.TABLE)) {
			name =getIconName(ac);
			if (name != null) {
				return name;
			}
		}
		
		return null;
	}	
		
	/**
	 * Returns {row, column}, or null unless the table is an AccessibleExtendedTable, since only
	 * that type maps a child index to a row and column.
	 */
	static int[] getCoordinatesOfCell(AccessibleContext ctxCell, AccessibleTable containingTable) {
		if (ctxCell == null || containingTable == null){
			return null;
		}

		if (!(containingTable instanceof AccessibleExtendedTable)){
			return null;
		}
		
		AccessibleExtendedTable extendedTable = (AccessibleExtendedTable) containingTable;
		
		int indexInParent = ctxCell.getAccessibleIndexInParent();
		int row    = extendedTable.getAccessibleRow(indexInParent); 
		int column = extendedTable.getAccessibleColumn(indexInParent);
		return new int[] {row, column};
	}	
		
	static String getColumnName(AccessibleTable table, int column) {
		if (table == null){
			return null;
		}
		AccessibleTable headers = table.getAccessibleColumnHeader();
		if (headers == null){
			return null;
		}
		// The header name is read from row 0 of the column header table.
		return getFirstOfNameOrDescription(headers.getAccessibleAt(0, column));
	}
	
	/**
	 * Builds the renderer component as for an unselected, unfocused cell holding the current
	 * value, then names it by the same rules as any other object.
	 */
	static String getNameFromCellRenderer(JTable table, int row, int column) {
		if (table == null){
			return null;
		}
		TableCellRenderer renderer = table.getCellRenderer(row, column);
		if (renderer == null){
			Class<?> columnClass = table.getColumnClass(column);
			renderer =table.getDefaultRenderer(columnClass);
		}
		if (renderer == null){
			return null;
		}
		
		Component component = renderer.getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column);
		return getNameFromSelf(UIAProvider.getAccessibleContext(component));
	}		
}
