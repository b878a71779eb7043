package com.lanlavia.swing.uia;

import com.sun.java.accessibility.util.AWTEventMonitor;
import com.sun.java.accessibility.util.AccessibilityEventMonitor;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;

/**
 * Hands AWT focus events and the accessibility events of every window shown after it starts to
 * the static handlers of UIAProvider.
 */
public class EventHandler implements FocusListener, PropertyChangeListener {

	void addJavaEventNotifications() {
		AWTEventMonitor.addFocusListener(this);
	}

	void addAccessibilityEventNotifications() {
		AccessibilityEventMonitor.addPropertyChangeListener(this);
	}

	/**
	 * While a menu is active Swing keeps focus on the JRootPane, so the highlighted menu element
	 * is reported in its place.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		Component component = e.getComponent();
		UIAProvider provider = UIAProvider.create(component);
		if (provider != null && provider.doesRootPaneHaveFocus()) {
			AccessibleContext menuCtx = provider.getAccessibleContextForFocusedMenuItem();
			if (menuCtx != null) {
				UIAProvider.onFocusGained(menuCtx);
				return;
			}
		}
		UIAProvider.onFocusGained(component);
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		AccessibleContext ctx = (AccessibleContext)e.getSource();
		Object oldValue = e.getOldValue();
		Object newValue = e.getNewValue();
		switch (e.getPropertyName()) {
		case AccessibleContext.ACCESSIBLE_STATE_PROPERTY:
			// A tree reports a node's expansion as a nested event whose source is the node.
			if (newValue instanceof PropertyChangeEvent) {
				propertyChange((PropertyChangeEvent)newValue);
				return;
			}
			onStateChanged(ctx, asState(oldValue), asState(newValue));
			return;
		case AccessibleContext.ACCESSIBLE_VALUE_PROPERTY:
			UIAProvider.onValueChanged(ctx, oldValue, newValue);
			return;
		case AccessibleContext.ACCESSIBLE_NAME_PROPERTY:
			UIAProvider.onPropertyChanged(UIAProvider.UIA_NamePropertyId, ctx, oldValue, newValue);
			return;
		case AccessibleContext.ACCESSIBLE_ACTIVE_DESCENDANT_PROPERTY:
			UIAProvider.onActiveDescendentChanged(UIAProvider.getAccessibleContext(newValue));
			return;
		case AccessibleContext.ACCESSIBLE_CARET_PROPERTY:
			UIAProvider.raiseAutomationEvent(ctx, UIAProvider.UIA_Text_TextSelectionChangedEventId);
			return;
		case AccessibleContext.ACCESSIBLE_TEXT_PROPERTY:
			UIAProvider.raiseAutomationEvent(ctx, UIAProvider.UIA_Text_TextChangedEventId);
			return;
		}
	}

	/**
	 * The FOCUSED state of the AWT focus owner arrives after its focus event, which has already
	 * been reported (for a list, as its selected item), so only elements that get FOCUSED without
	 * AWT focus, such as menu items, are passed on.
	 */
	private static void onStateChanged(AccessibleContext ctx, AccessibleState oldState, AccessibleState newState) {
		if (newState == AccessibleState.SELECTED || oldState == AccessibleState.SELECTED) {
			UIAProvider.onSelectionChanged(ctx, newState == AccessibleState.SELECTED);
			return;
		}
		if (newState == AccessibleState.FOCUSED) {
			Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (focusOwner != null && focusOwner.getAccessibleContext() == ctx)
				return;
		}
		UIAProvider.onStateChanged(ctx, oldState, newState);
	}

	private static AccessibleState asState(Object value) {
		return (value instanceof AccessibleState)? (AccessibleState)value : null;
	}
}
