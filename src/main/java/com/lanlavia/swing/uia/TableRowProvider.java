/*
 * Presents one row of an accessible table as a UI Automation group element, identified by the
 * context it was built with, the table and a zero-based row index. Navigation builds fresh row
 * providers for neighbouring rows, and reaches cells through the extended table. The row has no
 * name, help text or clickable point; it reports its one-based position among the table's rows.
 * Grid and Table patterns are refused for rows.
 */
package com.lanlavia.swing.uia;

import java.awt.Component;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleExtendedTable;
import javax.accessibility.AccessibleTable;

public class TableRowProvider extends UIAProvider {
	
	/**
	 * Zero-based. Sibling rows are new providers with this index plus or minus one, sharing the
	 * same context and table.
	 */
	int row = 0;
	
	public TableRowProvider(Component component, AccessibleContext ctx, AccessibleTable table, int row) {
		super(component, ctx);
		this.row = row;
		this.table = table;
		// Otherwise extendedTable stays null, and next-sibling, first-child and last-child
		// navigation all return null.
		if (table instanceof AccessibleExtendedTable) {
			this.extendedTable = (AccessibleExtendedTable)table;
		}
	}

	@Override
	protected int getControlType() {
		return UIA_GroupControlTypeId;
	}

	@Override
	protected WinVariant getPropertyValue(int propertyID){
		// Members for which we need to return null
		switch (propertyID) {
		case UIA_NamePropertyId: return null;
		case UIA_AcceleratorKeyPropertyId: return null;
		case UIA_AccessKeyPropertyId: return null;
		case UIA_HelpTextPropertyId: return null;
		case UIA_ClickablePointPropertyId: return null;
		// One-based row number and the table's row count
		case UIA_PositionInSetPropertyId: return new WinVariant(this.row + 1);
		case UIA_SizeOfSetPropertyId: return new WinVariant(table.getAccessibleRowCount());
		}
		return super.getPropertyValue(propertyID);
	}
	
	@Override
	protected UIAProvider navigate(int direction) {
		switch (direction){
		// Parent: the table itself
		case NavigateDirection_Parent: return create(this.ctx);
		case NavigateDirection_NextSibling: 
			// With 5 rows, row 4 has no next sibling because 4 + 1 < 5 fails.
			if (this.extendedTable != null && this.row + 1 < this.extendedTable.getAccessibleRowCount()) {
				return new TableRowProvider(null, this.ctx, this.table, this.row + 1);
			} else {
				return null;
			}
		case NavigateDirection_PreviousSibling:
			// Needs only the index, so it works even when extendedTable is null.
			if (this.row > 0) {
				return new TableRowProvider(null, this.ctx, this.table, this.row - 1);
			} else {
				return null;
			}
		// First child: the row's first cell
		case NavigateDirection_FirstChild:
			return this.extendedTable != null ? create(this.extendedTable.getAccessibleAt(this.row, 0)) : null;
		// Last child: the row's last cell
		case NavigateDirection_LastChild:
			// The last cell uses column count minus one: with 3 columns it is column 2.
			return this.extendedTable != null ? create(this.extendedTable.getAccessibleAt(this.row, table.getAccessibleColumnCount() - 1)) : null;
		}
		return null;
	}
		
	@Override
	UIAProvider[] getRowHeaderItems() {
		return null;
	}
	
	@Override
	UIAProvider[] getColumnHeaderItems() {
		return null;
	}
	
	private int getRow() {
		return this.row;
	}
	
	private int getColumn() {
		return 0;
	}
	
	/**
	 * Both spans are read from the row's cell at column 0.
	 */
	private int getRowSpan() {
		return this.table.getAccessibleRowExtentAt(this.row, 0);
	}
	
	private int getColumnSpan() {
		return this.table.getAccessibleColumnExtentAt(this.row, 0);
	}
	
	private UIAProvider getContainingGrid() {
		return create(this.ctx);
	}

	@Override
	protected boolean isPatternSupported(int patternID) {
		// Grid and Table patterns are not supported by a row
		switch (patternID) {
		case UIA_GridPatternId: return false;
		case UIA_TablePatternId: return false;			
		}
		return super.isPatternSupported(patternID);
	}
	
	AccessibleTable table = null;
	AccessibleExtendedTable extendedTable = null;
}
