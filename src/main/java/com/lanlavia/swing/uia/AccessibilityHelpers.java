package com.lanlavia.swing.uia;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleTable;

/**
 * Static helpers over javax.accessibility shared by PromptFinder and UIAProvider.
 */
public class AccessibilityHelpers {

	/**
	 * The table of ctx's parent, or null when the parent is missing or is not a table.
	 */
	static AccessibleTable getContainingTable(AccessibleContext ctx) {
		AccessibleContext parentCtx = PromptFinder.getParentContext(ctx);
		if (parentCtx == null)
			return null;
		return parentCtx.getAccessibleTable();
	}

	/**
	 * The parent's child just after ctx, or null when ctx is the last child or has no parent.
	 */
	static AccessibleContext getNextSibling(AccessibleContext ctx) {
		AccessibleContext parentCtx = PromptFinder.getParentContext(ctx);
		int index = ctx.getAccessibleIndexInParent() + 1;
		if (parentCtx == null || index <= 0 || index >= parentCtx.getAccessibleChildrenCount())
			return null;
		return UIAProvider.getChildContext(parentCtx, index);
	}

	/**
	 * Only the direct parent is tested, not any further ancestor.
	 */
	static boolean hasParentWithRole(AccessibleContext ctx, AccessibleRole role) {
		AccessibleContext parentCtx = PromptFinder.getParentContext(ctx);
		return (parentCtx != null) && (parentCtx.getAccessibleRole() == role);
	}

	/**
	 * The variant for a value carried by a PropertyChangeEvent. Numbers become doubles, as
	 * RangeValue values are VT_R8, and anything other than a number or a boolean gives its text.
	 */
	static WinVariant createWinVariant(Object value) {
		if (value == null)
			return null;
		if (value instanceof Number)
			return new WinVariant(((Number)value).doubleValue());
		if (value instanceof Boolean)
			return new WinVariant(((Boolean)value).booleanValue());
		return new WinVariant(value.toString());
	}
}
