/*
 * Bridges Swing's Java Accessibility tree to Windows UI Automation. Each UIAProvider wraps one
 * AccessibleContext, plus its AWT Component when one is known, and answers property, pattern,
 * navigation and table queries by reading that context. Static factory methods build a new
 * provider for each request and can swap in the first selected child; static event methods turn
 * Swing focus, value and state changes into native UI Automation events. Focus is kept in static
 * fields as the last focused provider and its runtime id, and menu opened and closed events follow
 * from focus moving into or out of menu roles. The wrappers near the end hand each private query
 * to UIASupport.invokeOnEDT, print any exception and return a fallback value.
 */
package com.lanlavia.swing.uia;

import com.sun.java.accessibility.util.EventQueueMonitor;
import com.sun.java.accessibility.util.Translator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleExtendedComponent;
import javax.accessibility.AccessibleExtendedTable;
import javax.accessibility.AccessibleKeyBinding;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleValue;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * One instance stands for one accessible element. ctx and role are fixed at construction and
 * controlType is computed there once; the state set is read on first use and then kept, so an
 * instance that is held for a long time answers from an old snapshot.
 */
public class UIAProvider {
    // Property Identifiers
    
    protected static final int UIA_ControlTypePropertyId = 30003;
    protected static final int UIA_LocalizedControlTypePropertyId = 30004;
    protected static final int UIA_NamePropertyId = 30005;
    protected static final int UIA_AcceleratorKeyPropertyId = 30006;
    protected static final int UIA_AccessKeyPropertyId = 30007;
    protected static final int UIA_HasKeyboardFocusPropertyId = 30008;
    protected static final int UIA_IsKeyboardFocusablePropertyId = 30009;
    protected static final int UIA_IsEnabledPropertyId = 30010;
    protected static final int UIA_AutomationIdPropertyId = 30011;
    protected static final int UIA_ClassNamePropertyId = 30012;
    protected static final int UIA_HelpTextPropertyId = 30013;
    protected static final int UIA_ClickablePointPropertyId = 30014;
    protected static final int UIA_CulturePropertyId = 30015;
    protected static final int UIA_IsControlElementPropertyId = 30016;
    protected static final int UIA_IsContentElementPropertyId = 30017;
    protected static final int UIA_LabeledByPropertyId = 30018;
    protected static final int UIA_IsPasswordPropertyId = 30019;
    protected static final int UIA_ItemTypePropertyId = 30021;
    protected static final int UIA_IsOffscreenPropertyId = 30022;
    protected static final int UIA_OrientationPropertyId = 30023;
    protected static final int UIA_FrameworkIdPropertyId = 30024;
    protected static final int UIA_ValueValuePropertyId = 30045;
    protected static final int UIA_RangeValueValuePropertyId = 30047;
    protected static final int UIA_ExpandCollapseExpandCollapseStatePropertyId = 30070;
    protected static final int UIA_ToggleToggleStatePropertyId = 30086;
    protected static final int UIA_AriaRolePropertyId = 30101;
    protected static final int UIA_ProviderDescriptionPropertyId = 30107;
    protected static final int UIA_PositionInSetPropertyId = 30152;
    protected static final int UIA_SizeOfSetPropertyId = 30153;
    protected static final int UIA_LevelPropertyId = 30154;
    protected static final int UIA_FullDescriptionPropertyId = 30159;
    protected static final int UIA_IsDialogPropertyId = 30174;

    /**
     * Pattern ids tested by isPatternSupported; any id that its switch does not list, such as
     * scroll, transform or item container, is reported as unsupported.
     */
    protected static final int UIA_InvokePatternId = 10000;
    protected static final int UIA_SelectionPatternId = 10001;
    protected static final int UIA_ValuePatternId = 10002;
    protected static final int UIA_RangeValuePatternId = 10003;
    protected static final int UIA_ScrollPatternId = 10004;
    protected static final int UIA_ExpandCollapsePatternId = 10005;
    protected static final int UIA_GridPatternId = 10006;
    protected static final int UIA_GridItemPatternId = 10007;
    protected static final int UIA_SelectionItemPatternId = 10010;
    protected static final int UIA_TablePatternId = 10012;
    protected static final int UIA_TableItemPatternId = 10013;
    protected static final int UIA_TextPatternId = 10014;
    protected static final int UIA_TogglePatternId = 10015;
    protected static final int UIA_TransformPatternId = 10016;
    protected static final int UIA_ScrollItemPatternId = 10017;
    protected static final int UIA_ItemContainerPatternId = 10019;
    
    /**
     * Control type ids returned by determineControlType, which returns 0 for a role it does not
     * map.
     */
    protected static final int UIA_ButtonControlTypeId = 50000;
    protected static final int UIA_CheckBoxControlTypeId = 50002;
    protected static final int UIA_ComboBoxControlTypeId = 50003;
    protected static final int UIA_EditControlTypeId = 50004;
    protected static final int UIA_HyperlinkControlTypeId = 50005;
    protected static final int UIA_ImageControlTypeId = 50006;
    protected static final int UIA_ListItemControlTypeId = 50007;
    protected static final int UIA_ListControlTypeId = 50008;
    protected static final int UIA_MenuControlTypeId = 50009;
    protected static final int UIA_MenuBarControlTypeId = 50010;
    protected static final int UIA_MenuItemControlTypeId = 50011;
    protected static final int UIA_ProgressBarControlTypeId = 50012;
    protected static final int UIA_RadioButtonControlTypeId = 50013;
    protected static final int UIA_ScrollBarControlTypeId = 50014;
    protected static final int UIA_SliderControlTypeId = 50015;
    protected static final int UIA_SpinnerControlTypeId = 50016;
    protected static final int UIA_StatusBarControlTypeId = 50017;
    protected static final int UIA_TabControlTypeId = 50018;
    protected static final int UIA_TabItemControlTypeId = 50019;
    protected static final int UIA_TextControlTypeId = 50020;
    protected static final int UIA_ToolBarControlTypeId = 50021;
    protected static final int UIA_TreeControlTypeId = 50023;
    protected static final int UIA_TreeItemControlTypeId = 50024;
    protected static final int UIA_GroupControlTypeId = 50026;
    protected static final int UIA_ThumbControlTypeId = 50027;
    protected static final int UIA_DataGridControlTypeId = 50028;
    protected static final int UIA_DataItemControlTypeId = 50029;
    protected static final int UIA_SplitButtonControlTypeId = 50031;
    protected static final int UIA_WindowControlTypeId = 50032;
    protected static final int UIA_PaneControlTypeId = 50033;
    protected static final int UIA_TableControlTypeId = 50036;
    
    /**
     * Direction codes that navigate switches on; any other value gives null.
     */
    protected static final int	NavigateDirection_Parent = 0;
   	protected static final int	NavigateDirection_NextSibling = 1;
   	protected static final int	NavigateDirection_PreviousSibling = 2;
   	protected static final int	NavigateDirection_FirstChild = 3;
   	protected static final int	NavigateDirection_LastChild = 4;
   	
   	/**
   	 * Grid ordering codes; getRowOrColumnMajor answers row-major.
   	 */
   	protected static final int RowOrColumnMajor_RowMajor = 0;
   	protected static final int RowOrColumnMajor_ColumnMajor = 1;
   	protected static final int RowOrColumnMajor_Indeterminate = 2;

    // Control Events
    
    protected static final int UIA_MenuOpenedEventId = 20003;
    /**
     * Event ids passed to the native raiseAutomationEvent; the focus-changed id also drives the
     * focus bookkeeping in the static raiseAutomationEvent overloads.
     */
    protected static final int UIA_AutomationPropertyChangedEventId = 20004;
    protected static final int UIA_AutomationFocusChangedEventId = 20005;
    protected static final int UIA_MenuClosedEventId = 20007;
    protected static final int UIA_SelectionItem_ElementRemovedFromSelectionEventId = 20011;
    protected static final int UIA_SelectionItem_ElementSelectedEventId = 20012;
    protected static final int UIA_Text_TextSelectionChangedEventId = 20014;
    protected static final int UIA_Text_TextChangedEventId = 20015;
    protected static final int UIA_MenuModeStartEventId = 20018;
    protected static final int UIA_MenuModeEndEventId = 20019;
    
    /**
     * Text selection kinds; supportedTextSelection answers None.
     */
    protected static final int SupportedTextSelection_None = 0;
    protected static final int SupportedTextSelection_Single = 1;
    protected static final int SupportedTextSelection_Multiple = 2;

    /**
     * Expand and collapse states; LeafNode is also the answer for null states and for states that
     * are neither expanded nor collapsed.
     */
    protected static final int ExpandCollapseState_Collapsed = 0;
    protected static final int ExpandCollapseState_Expanded = 1;
    protected static final int ExpandCollapseState_PartiallyExpanded = 2;
    protected static final int ExpandCollapseState_LeafNode = 3;
    
    protected static final int ScrollAmount_LargeDecrement = 0;
    protected static final int ScrollAmount_SmallDecrement = 1;
    protected static final int ScrollAmount_NoAmount = 2;
    protected static final int ScrollAmount_LargeIncrement = 3;
    protected static final int ScrollAmount_SmallIncrement = 4;
    protected static final int UIA_ScrollPatternNoScroll	= -1;

    /**
     * Toggle states; only CHECKED maps to On, so no method here produces Indeterminate.
     */
    protected static final int ToggleState_Off = 0;
    protected static final int ToggleState_On = 1;
    protected static final int ToggleState_Indeterminate = 2;

    /**
     * Leading element of every non-null runtime id built by getRuntimeId and
     * getRuntimeIdForTreeNode, placed ahead of a hash code.
     */
    protected static final int UiaAppendRuntimeId = 3;

    /**
     * Selects which neighbours getCountOfAdjacentSiblingsWithSameControlType counts.
     */
    private enum SiblingCountType {
    	allSiblings,
    	siblingsBefore,
    	siblingsAfter
    }
    /**
     * Whether the last focus event landed on a menu-related role; raiseMenuEventIfNeeded compares
     * against it, so menu opened or closed is raised only on a change.
     */
    static boolean inMenus = false;
	//  Static so that it records which Swing Accessible element has focus across all providers.
	
	static int [] runtimeIdOfFocusedProvider = null;
	/**
	 * Provider from the last focus-changed event; getFocus returns it as it stands, not the
	 * current AWT focus owner.
	 */
	static UIAProvider focusedProvider = null;
	
	/**
	 * getNativeWindowHandle calls this only with a non-null showing heavyweight component it has
	 * found.
	 */
	native static long getNativeWindowHandleFromComponent(Component component);
	native void raiseAutomationEvent(int eventId);
	native void raiseAutomationPropertyChangedEvent(int propertyId, WinVariant oldValue, WinVariant newValue);
	native void raiseStructureChangedEvent(int eventId, int [] runTimeId);
	native void raiseTextEditTextChangedEvent(int eventId, String [] changes);
	native void raiseNotificationEvent(int eventKind, int processor, String message, String token);
	
	/**
	 * Builds a new provider for ctx only to carry the notification to the native method.
	 */
	static void raiseNotificationEvent(AccessibleContext ctx, String message, String token)	{
		UIAProvider provider = UIAProvider.create(ctx);
		provider.raiseNotificationEvent(0, 0, message, token);
	}
	
	/**
	 * Accepts any element form that create(Object) understands; for any other type create returns
	 * null and nothing is raised.
	 */
	static void raiseAutomationPropertyChangedEvent(Object source, int propertyId, WinVariant oldValue, WinVariant newValue) {
		UIAProvider provider = create(source);
		if (provider == null) {
			return;
		}
		provider.raiseAutomationPropertyChangedEvent(propertyId, oldValue, newValue);
	}

	/**
	 * Null when ctx has no accessible parent; ctx itself must not be null.
	 */
	static AccessibleContext getParentContext(AccessibleContext ctx) {
		Accessible parent = ctx.getAccessibleParent();
		if (parent == null)
			return null;
		return parent.getAccessibleContext();
	}

	/**
	 * Null when ctx has no child at childIndex.
	 */
	static AccessibleContext getChildContext(AccessibleContext ctx, int childIndex) {
		Accessible child = ctx.getAccessibleChild(childIndex);
		if (child == null)
			return null;
		return child.getAccessibleContext();
	}

	/**
	 * Walks accessible parents, starting above ctx, and returns the first one that is an AWT
	 * Component; gives null at the top of the tree or when a context on the way is null.
	 */
	static Component getComponentAncestor(AccessibleContext ctx) {
		while (true) {
			if (ctx == null)
				return null;
			Accessible parent = ctx.getAccessibleParent();
			if (parent == null)
				return null;
			if (parent instanceof Component) {
				return (Component)parent;
			}
			ctx = parent.getAccessibleContext();
		}
	}
	
	/**
	 * Picks the element a focus report should name: the first entry of ctx's AccessibleSelection.
	 * It falls back to ctx when there is no selection support, nothing is selected, the entry has
	 * no context, or, with ignoreOffscreenChild, isOffscreen says the entry is offscreen; so the
	 * result is non-null whenever ctx is.
	 */
	static AccessibleContext tryForFirstSelectedChild(AccessibleContext ctx, boolean ignoreOffscreenChild)
	{
		AccessibleSelection selectedChildren = ctx.getAccessibleSelection();
		if (selectedChildren == null)
			return ctx;
		
		if (selectedChildren.getAccessibleSelectionCount() < 1)
			return ctx;
		// Only entry 0 is looked at, even when several items are selected.
		AccessibleContext activeChildContext = getAccessibleContext(selectedChildren.getAccessibleSelection(0));
		if (activeChildContext == null)
			return ctx;
		if (ignoreOffscreenChild)
			if (isOffscreen(activeChildContext))
				return ctx;
		return activeChildContext;
	}
	
	/**
	 * All three onFocusGained overloads prefer the selected descendant, so focus on a list or tree
	 * reports its selected item when there is one.
	 */
	static void onFocusGained(Component component) {
		raiseAutomationEvent(component, UIA_AutomationFocusChangedEventId, true);
	}

	static void onFocusGained(Accessible accessible) {
		raiseAutomationEvent(accessible, UIA_AutomationFocusChangedEventId, true);
	}

	static void onFocusGained(AccessibleContext ctx) {
		raiseAutomationEvent(ctx, UIA_AutomationFocusChangedEventId, true);
	}
	
	/**
	 * The type of the new value picks the property: a Number is reported as RangeValue.Value and
	 * anything else as Value.Value. For example a slider going from 3 to 4 raises a RangeValue
	 * change, while a text change raises Value. A null new value raises nothing.
	 */
	static void onValueChanged(AccessibleContext ctx, Object oldValue, Object newValue)
	{
		if (ctx == null)
			return;
		if (newValue == null)
			return;
		UIAProvider provider = create(ctx);
		int uiaPropertyId = (newValue instanceof Number)? 
			UIA_RangeValueValuePropertyId :
			UIA_ValueValuePropertyId;
		provider.raiseAutomationPropertyChangedEvent(uiaPropertyId, 
				AccessibilityHelpers.createWinVariant(oldValue),
				AccessibilityHelpers.createWinVariant(newValue));
	}

	/**
	 * Both values are converted with AccessibilityHelpers.createWinVariant before the native call.
	 */
	static void onPropertyChanged(int uiaPropertyId, AccessibleContext ctx, Object oldValue, Object newValue) {
		if (ctx == null)
			return;
		UIAProvider provider = create(ctx);
		provider.raiseAutomationPropertyChangedEvent(uiaPropertyId, AccessibilityHelpers.createWinVariant(oldValue), 
				AccessibilityHelpers.createWinVariant(newValue));
	}

	/**
	 * Reported as a focus change, again preferring the selected child.
	 */
	static void onActiveDescendentChanged(AccessibleContext ctx)	{
		raiseAutomationEvent(ctx, UIA_AutomationFocusChangedEventId, true);
	}

	/**
	 * Only CHECKED maps to On; every other state, null included, maps to Off.
	 */
	static int toUIAToggleState(AccessibleState state) {
		if (state == AccessibleState.CHECKED)
			return ToggleState_On;
		return ToggleState_Off;
	}
	
	/**
	 * Null, and any state other than EXPANDED or COLLAPSED, maps to LeafNode.
	 */
	static int toUIAExpandCollapseState(AccessibleState state) {
		if (state == null)
			return ExpandCollapseState_LeafNode;
		if (state == AccessibleState.EXPANDED)
			return ExpandCollapseState_Expanded;
		if (state == AccessibleState.COLLAPSED)
			return ExpandCollapseState_Collapsed;
		return ExpandCollapseState_LeafNode;
	}
	
	static long priorFocusTime = 0;

	/**
	 * Only gaining selection is reported, as a focus change on the source; losing it raises
	 * nothing.
	 */
	static void onSelectionChanged(Object source, Boolean selected) {
		if (selected) { 
			raiseAutomationEvent(source, UIA_AutomationFocusChangedEventId, true);
		}
	}

	/**
	 * A null old state is sent as a null variant rather than as LeafNode, while a null new state
	 * becomes LeafNode.
	 */
	static void onExpandCollapse(Object source, AccessibleState oldState, AccessibleState newState) {
		WinVariant oldStateVariant = (oldState == null)? null : 
			new WinVariant(toUIAExpandCollapseState(oldState));
		WinVariant newStateVariant = new WinVariant(toUIAExpandCollapseState(newState));
		
		raiseAutomationPropertyChangedEvent(source, UIA_ExpandCollapseExpandCollapseStatePropertyId, oldStateVariant, newStateVariant);
	}

	/**
	 * The branch order matters: a change into or out of CHECKED counts as a toggle before anything
	 * else is tested; for example old CHECKED and new null sends On to Off. A new EXPANDED or
	 * COLLAPSED goes to onExpandCollapse, a new FOCUSED becomes a focus event without the
	 * selected-child preference, and any other pair raises nothing.
	 */
	static void onStateChanged(Object source, AccessibleState oldState, AccessibleState newState) {
		if ((newState == AccessibleState.CHECKED) || (oldState == AccessibleState.CHECKED)) {
			UIAProvider provider = create(source);
			if (provider == null)
				return;
			provider.raiseAutomationPropertyChangedEvent(UIA_ToggleToggleStatePropertyId, new WinVariant(toUIAToggleState(oldState)), 
					new WinVariant(toUIAToggleState(newState)));
			return;
		}
		if ((newState == AccessibleState.EXPANDED) || (newState == AccessibleState.COLLAPSED)) {
			onExpandCollapse(source, oldState, newState);
			return;
		}
		if (newState == AccessibleState.FOCUSED){
			raiseAutomationEvent(source, UIA_AutomationFocusChangedEventId);
			return;
		}
	}

	/**
	 * For a focus event the static focus record is updated first, and raiseMenuEventIfNeeded runs
	 * before the native call, so any menu opened or closed event comes ahead of the focus change.
	 * A component without an accessible context raises nothing.
	 */
	static void raiseAutomationEvent(Component component, int event, boolean preferSelectedDescendent)
	{
		UIAProvider provider = create(component, preferSelectedDescendent);
		if (provider == null)
			return;
		if (event == UIA_AutomationFocusChangedEventId) {
			runtimeIdOfFocusedProvider = provider.getRuntimeId();
			focusedProvider = provider;
			provider.raiseMenuEventIfNeeded();
		}
		provider.raiseAutomationEvent(event);
	}
	
	/**
	 * Same sequence for a context; create returns a provider for any non-null ctx, so it is used
	 * without a null check.
	 */
	static void raiseAutomationEvent(AccessibleContext ctx, int event, boolean preferSelectedDescendent)
	{
		if (ctx == null)
			return;
		UIAProvider provider = create(ctx, preferSelectedDescendent);
		if (event == UIA_AutomationFocusChangedEventId) {
			runtimeIdOfFocusedProvider = provider.getRuntimeId();
			focusedProvider = provider;
			provider.raiseMenuEventIfNeeded();
		}
		provider.raiseAutomationEvent(event);
	}
	
	/**
	 * An Accessible that is also a Component goes through the Component path inside create, so the
	 * provider keeps the component.
	 */
	static void raiseAutomationEvent(Accessible accessible, int event, boolean preferSelectedDescendent) {
		if (accessible == null)
			return;
		UIAProvider provider = create(accessible, preferSelectedDescendent);
		if (provider == null)
			return;
		if (event == UIA_AutomationFocusChangedEventId) {
			runtimeIdOfFocusedProvider = provider.getRuntimeId();
			focusedProvider = provider;
			provider.raiseMenuEventIfNeeded();
		}
		provider.raiseAutomationEvent(event);
	}
	
	/**
	 * No selected-child preference by default; onStateChanged uses this for FOCUSED.
	 */
	static void raiseAutomationEvent(Object object, int event)
	{
		raiseAutomationEvent(object, event, false);
	}
	
	/**
	 * Dispatch order matters: an object that is both a Component and Accessible takes the
	 * Component branch, a plain Accessible is reduced to its context, and any other type raises
	 * nothing.
	 */
	static void raiseAutomationEvent(Object object, int event, boolean preferSelectedChild) {
		if (object instanceof AccessibleContext) {
			raiseAutomationEvent((AccessibleContext)object, event, preferSelectedChild);
			return;
		}
		if (object instanceof Component) {
			raiseAutomationEvent((Component)object, event, preferSelectedChild);
			return;
		}
		if (object instanceof Accessible) {
			raiseAutomationEvent(((Accessible)object).getAccessibleContext(), event, preferSelectedChild);
			return;
		}

	}
	
	
	/**
	 * Resolves any object through Translator.getAccessible; null input, or no Accessible found,
	 * gives null.
	 */
	static AccessibleContext getAccessibleContext(Object component) {
		if (component == null)
			return null;
		Accessible accessible = Translator.getAccessible(component);
		if (accessible == null)
			return null;
		return accessible.getAccessibleContext();
	}
	
	static AccessibleContext getAccessibleContext(Accessible accessible)
	{
		if (accessible == null)
			return null;
		return accessible.getAccessibleContext();
	}
	
	/**
	 * Finds the concrete component by asking the parent for its child at ctx's index. Gives null
	 * when the index is negative, there is no parent, that child is not a Component, or the lookup
	 * throws.
	 */
	static Component getRealComponent(AccessibleContext ctx) {
		if (ctx == null)
			return null;

		int indexInParent = ctx.getAccessibleIndexInParent();
		if (indexInParent < 0)
			return null;
		AccessibleContext parentCtx = getParentContext(ctx);
		if (parentCtx == null)
			return null;
		try {
			Accessible self = parentCtx.getAccessibleChild(indexInParent);
			if (!(self instanceof Component))
				return null;
			return (Component)self;
		}
		catch (Exception err) {
			return null;
		}
	}
	
	/**
	 * Names the concrete component class when one is found and the context's own class otherwise.
	 */
	String getClassName() {
		Component component = getRealComponent(ctx);
		return (component != null)? component.getClass().getName() : ctx.getClass().getName();
	}
	
	/**
	 * Same dispatch order as raiseAutomationEvent(Object, int, boolean); any other type gives
	 * null.
	 */
	static UIAProvider create(Object object) {
		if (object instanceof AccessibleContext) {
			return create((AccessibleContext)object);
		}
		if (object instanceof Component) {
			return create((Component)object, false);
		}
		if (object instanceof Accessible) {
			return create((Accessible)object, false);
		}
		return null;
	}
	
	static UIAProvider create(AccessibleContext ctx)
	{
		return create(ctx, false);
	}
	
	/**
	 * Builds a provider without a component; with preferSelectedChild the wrapped context may be
	 * the selected child instead of ctx.
	 */
	static UIAProvider create(AccessibleContext ctx, boolean preferSelectedChild)
	{
		if (ctx == null)
			return null;
		if (preferSelectedChild)
			ctx = tryForFirstSelectedChild(ctx, true);
		return new UIAProvider(null, ctx);
	}
	
	static UIAProvider create(Component component)
	{
		return create(component, false);
	}
	
	/**
	 * When the selected child is swapped in, the provider still keeps the original component, so
	 * its window handle and fragment root come from that component. A component without an
	 * accessible context gives null.
	 */
	static UIAProvider create(Component component, boolean preferSelectedDescendent)
	{
		AccessibleContext ctx = getAccessibleContext(component);
		if (ctx == null)
			return null;
		if (preferSelectedDescendent) {
			ctx = tryForFirstSelectedChild(ctx, true);
		}
		return new UIAProvider(component, ctx);
	}
	
	static UIAProvider create(Accessible acc)
	{
		return create(acc, false);
	}
	
	/**
	 * Component instances are routed to the Component overload so the provider carries them; other
	 * Accessibles get a provider without a component.
	 */
	static UIAProvider create(Accessible acc, boolean preferSelectedDescendent)
	{
		if (acc == null)
			return null;
		AccessibleContext ctx = acc.getAccessibleContext();
		if (ctx == null)
			return null;
		if (acc instanceof Component)
			return create((Component)acc, preferSelectedDescendent);
		if (preferSelectedDescendent) {
			ctx = tryForFirstSelectedChild(ctx, true);
		}
		return new UIAProvider(null, ctx);
	}

	/**
	 * Climbs accessible parents to the first Component, then lets the Component overload climb AWT
	 * parents; null when a context is missing or no Component is reached.
	 */
	static Component getContainingNonLightWeightComponent(Accessible acc) {
		while (acc != null) {
			if (acc instanceof Component)
				break;
			AccessibleContext ctx = acc.getAccessibleContext();
			if (ctx == null)
				return null;
			acc = ctx.getAccessibleParent();
		}
		if (acc == null)
			return null;
		Component component = (Component)acc;
		return getContainingNonLightWeightComponent(component);
	}
	
    /**
     * Returns the nearest showing heavyweight component, starting with component itself; null when
     * there is none, including for a null argument.
     */
    static Component getContainingNonLightWeightComponent(Component component) {
    	while (component != null) {
    		if (component.isShowing() && !component.isLightweight())
    			break;
    		component = component.getParent();
    	}
    	return component;
    }

    /**
     * Joins the modifier text and the key text with a plus sign, giving something like Ctrl+S;
     * without modifiers only the key text is returned, and a null stroke gives an empty string.
     */
    static String getKeyStrokeName(KeyStroke ks) {
    	if (ks == null)
    		return "";
    	String name = KeyEvent.getKeyText(ks.getKeyCode());
		int modifiers = ks.getModifiers();
		if (modifiers == 0)
			return name;
    	
		return InputEvent.getModifiersExText(modifiers) + "+" + name;
    }
    
    /**
     * Reads only the first key binding, and only when it is a KeyStroke; anything else gives null.
     */
    static String getAccessKey(AccessibleContext ctx) {
    	if (ctx == null)
    		return null;
    	AccessibleComponent comp = ctx.getAccessibleComponent();
    	if (!(comp instanceof AccessibleExtendedComponent))
    		return null;
    	AccessibleExtendedComponent aec = (AccessibleExtendedComponent)comp;
    	if (aec == null)
    		return null;
    	AccessibleKeyBinding akb = aec.getAccessibleKeyBinding();
    	if (akb == null)
    		return null;
    	Object binding = akb.getAccessibleKeyBinding(0);
    	if (!(binding instanceof KeyStroke))
    		return null;
    	return getKeyStrokeName((KeyStroke)binding); 	
    }
    
    /**
     * Only a JMenuItem, found as the parent's child at ctx's index, can give an accelerator; every
     * other element gives null.
     */
    static String getAccelerator(AccessibleContext ctx)
    {
    	if (ctx == null)
    		return null;
    	Accessible parent = ctx.getAccessibleParent();
    	if (!(parent instanceof Accessible))
    		return null;
    	int indexInParent = ctx.getAccessibleIndexInParent();
    	Accessible child = parent.getAccessibleContext().getAccessibleChild(indexInParent);
    	if (!(child instanceof JMenuItem))
    		return null;
    	JMenuItem menuItem = (JMenuItem)child;
    	KeyStroke keyStroke = menuItem.getAccelerator();
    	if (keyStroke == null)
    		return null;
    	return getKeyStrokeName(keyStroke);
    }
 	
    /**
     * Role and controlType are fixed here; getControlType recomputes from the stored role when it
     * is called.
     */
    UIAProvider(Component component, AccessibleContext ctx) {
		this.ctx = ctx; 
		this.component = component;
		role = ctx.getAccessibleRole();
		controlType = determineControlType(this.ctx, role);
	}

	/**
	 * Null when the provider was built from a context alone; isRootElement, getNativeWindowHandle
	 * and getFragmentRoot then fall back to the accessible tree.
	 */
	Component component;
	final AccessibleContext ctx;
	final AccessibleRole role;
	int controlType; 
	/**
	 * Filled by the first hasState call and reused for the rest of the provider's life.
	 */
	AccessibleStateSet states = null;
	
	/**
	 * The first call takes a snapshot of the state set and later calls test that snapshot, so a
	 * new provider is needed to see newer states.
	 */
	boolean hasState(AccessibleState state) {
		if (states == null)
			states = ctx.getAccessibleStateSet();
		return (states != null) && states.contains(state);
	}
	
	/**
	 * True only when the keyboard focus owner is a JRootPane itself.
	 */
	boolean doesRootPaneHaveFocus() {
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component focusOwner = focusManager.getFocusOwner();
		if (focusOwner == null)
			return false;
		return focusOwner instanceof JRootPane;
	}
	
	/**
	 * Takes the last element of the menu selection path, but steps back one when that element is a
	 * popup menu; for example a path of menu bar, menu, popup gives the menu. A path shorter than
	 * two gives null.
	 */
	AccessibleContext getAccessibleContextForFocusedMenuItem() {
		MenuElement [] path = MenuSelectionManager.defaultManager().getSelectedPath();
		if ((path == null) || (path.length < 2))
			return null;
		MenuElement activeElement = path[path.length - 1];
		if (activeElement instanceof JPopupMenu)
			activeElement = path[path.length - 2];
		Component activeComponent = activeElement.getComponent();
		return activeComponent.getAccessibleContext();
	}
	
	/**
	 * Providers are built anew for each request, so focus is matched by runtime id rather than by
	 * object identity; before the first focus event nothing has focus.
	 */
	boolean hasFocus() {
	    if (runtimeIdOfFocusedProvider == null)
	    	return false;
	    return Arrays.equals(runtimeIdOfFocusedProvider, getRuntimeId());
	}
	
	/**
	 * Acts on the parent's selection at this element's index in its parent.
	 */
	private void changeSelection(boolean add, boolean clear)
	{
		AccessibleContext parentCtx = getParentContext(ctx);
		AccessibleSelection selection = (parentCtx == null)? null : parentCtx.getAccessibleSelection();
		if (selection == null)
			return;
		// Clearing before adding makes select leave only this element selected, while
		// addToSelection keeps the others.
		if (clear)
			selection.clearAccessibleSelection();
		if (add)
			selection.addAccessibleSelection(ctx.getAccessibleIndexInParent());
		else
			selection.removeAccessibleSelection(ctx.getAccessibleIndexInParent());
	}
	
	/**
	 * Covers menu bars, popup menus, menus and menu items; used both for the value pattern and for
	 * menu opened and closed events.
	 */
	private boolean hasMenuRelatedRole() {
		return (role == AccessibleRole.MENU_BAR) ||
		        (role == AccessibleRole.POPUP_MENU) ||
				(role == AccessibleRole.MENU) ||
				(role == AccessibleRole.MENU_ITEM);
	}

	/**
	 * True for progress bars, scroll bars, sliders and spinners, judged by control type.
	 */
	private boolean isRangeValuePatternSupported(AccessibleContext ctx)
	{

		switch (getControlType()) {
		case UIA_ProgressBarControlTypeId:
		case UIA_ScrollBarControlTypeId:
		case UIA_SliderControlTypeId:
		case UIA_SpinnerControlTypeId:
			return true;
		}
		
		return false;
	}
	/**
	 * Every element except menu roles and labels inside a table claims the value pattern; a label
	 * outside a table claims it too.
	 */
	private boolean isValuePatternSupported(AccessibleContext ctx)
	{
		if (hasMenuRelatedRole())
			return false;
		if (role == AccessibleRole.LABEL)
			if (hasAncestorWithRole(ctx, AccessibleRole.TABLE))
				return false;
			else
				return true;

		return true;
	}
	
	/**
	 * Any element with at least one accessible action can be invoked; invoke runs action 0.
	 */
	private boolean isInvokePatternSupported(AccessibleContext ctx) {
		AccessibleAction action = ctx.getAccessibleAction();
		return (action != null) && (action.getAccessibleActionCount() > 0);
	}
	
	/**
	 * Expand/collapse and selection item are claimed only by tree items, grid and table only by
	 * the TABLE role, and grid item and table item by elements whose parent test finds a TABLE;
	 * every pattern not listed reports false.
	 */
	protected boolean isPatternSupported(int patternId) {

		switch (patternId) {
		case UIA_InvokePatternId:
			return isInvokePatternSupported(ctx);
		case UIA_SelectionPatternId:
			return ctx.getAccessibleSelection() != null;
		case UIA_ValuePatternId:
			return isValuePatternSupported(ctx);
		case UIA_RangeValuePatternId:
			return isRangeValuePatternSupported(ctx);
		case UIA_ExpandCollapsePatternId:
			return getControlType() == UIA_TreeItemControlTypeId;
		case UIA_GridPatternId:
		case UIA_TablePatternId:
			return (role == AccessibleRole.TABLE);
		case UIA_GridItemPatternId:
		case UIA_TableItemPatternId:
			return hasParentWithRole(AccessibleRole.TABLE);
		case UIA_SelectionItemPatternId:
			return getControlType() == UIA_TreeItemControlTypeId;
	    case UIA_TextPatternId:
	    	return ctx.getAccessibleEditableText() != null;
	    case UIA_TogglePatternId:
	    	return (role == AccessibleRole.TOGGLE_BUTTON) ||
	    			(role == AccessibleRole.CHECK_BOX) ||
	    			(role == AccessibleRole.RADIO_BUTTON);
		}
		return false;
	}
	
	/**
	 * With a component, both the AWT parent and the accessible parent must be absent; without one,
	 * only the accessible parent counts. A root gets no runtime id.
	 */
	private boolean isRootElement() {
		if (component != null)
			return component.getParent() == null && ctx.getAccessibleParent() == null;
		return ctx.getAccessibleParent() == null;
	}

	/**
	 * Offscreen unless the element has an accessible component that is showing, has a screen
	 * location and has a non-zero width and height.
	 */
	static boolean isOffscreen(AccessibleContext ctx) {
		AccessibleComponent component = ctx.getAccessibleComponent();
		if (component == null)
			return true;
		if (component.isShowing()) {
			if (component.getLocationOnScreen() == null) {
				return true;
			}
			Dimension dim = component.getSize();
			return (dim == null) || (dim.width == 0) || (dim.height == 0);
		}
		return true;
	}
	
	static String classOf(Object o) {
		if (o == null)
			return "null object";
		return o.getClass().getName();
	}
	
	/**
	 * Tries the provider's own component first, then the nearest Component among accessible
	 * ancestors; 0 when neither leads to a showing heavyweight.
	 */
	long getNativeWindowHandle() {
		Component heavy = getContainingNonLightWeightComponent(component);
		if (heavy == null)
			heavy = getContainingNonLightWeightComponent(getComponentAncestor(ctx));
		if (heavy == null)
			return 0;
		
		return getNativeWindowHandleFromComponent(heavy);
	}
	
	/**
	 * A DIALOG role or a MODAL state marks a dialog.
	 */
	boolean isDialog()
	{
		return role == AccessibleRole.DIALOG || hasState(AccessibleState.MODAL);
	}
	
	/**
	 * Returns null for each id it does not answer, including AutomationId, LocalizedControlType
	 * and the pattern value ids listed at the end.
	 */
	protected WinVariant getPropertyValue(int propertyId) {		
		switch (propertyId) {
		case UIA_AutomationIdPropertyId:
			return null;
        case UIA_ControlTypePropertyId:
        	return new WinVariant(getControlType());
        case UIA_LocalizedControlTypePropertyId:
			// Left empty, so UI Automation gives the localized text of the ControlType.
			return null;
        // A null name from PromptFinder falls through to the final null.
        case UIA_NamePropertyId:
    		String name = PromptFinder.determineName(ctx);
    		if (name != null)
    			return new WinVariant(name);
    		break;
        case UIA_AccessKeyPropertyId:
        	return new WinVariant(getAccessKey(ctx));
        case UIA_AcceleratorKeyPropertyId:
        	return new WinVariant(getAccelerator(ctx));
        case UIA_HasKeyboardFocusPropertyId:
        	return new WinVariant(hasFocus());
        case UIA_IsKeyboardFocusablePropertyId:
        	return new WinVariant(hasState(AccessibleState.FOCUSABLE));
        case UIA_IsEnabledPropertyId:
        	return new WinVariant(hasState(AccessibleState.ENABLED));
        case UIA_ClassNamePropertyId:
        	return new WinVariant(getClassName());
        // For example bounds placed at screen point (100, 50) and sized 31 by 20 give the point
        // (115, 60).
        case UIA_ClickablePointPropertyId:
        	double [] result = getClickablePoint();
        	if (result == null)
        		return null;
        	return new WinVariant(result);
        case UIA_IsControlElementPropertyId:
        	return new WinVariant(true);
        case UIA_IsContentElementPropertyId:
        	return new WinVariant(true);
        case UIA_IsPasswordPropertyId:
        	return new WinVariant(role == AccessibleRole.PASSWORD_TEXT);
        // Judged only by whether an accessible component exists.
        case UIA_IsOffscreenPropertyId:
        	return new WinVariant(ctx.getAccessibleComponent() == null);
        case UIA_FrameworkIdPropertyId:
        	return new WinVariant("JavaSwingUIA");
        case UIA_IsDialogPropertyId:
        	return new WinVariant(isDialog());
        case UIA_FullDescriptionPropertyId:
        	return new WinVariant(ctx.getAccessibleDescription());
        // PositionInSet is one more than the run of same-typed siblings just before this element;
        // SizeOfSet is the whole run, this element included.
        case UIA_PositionInSetPropertyId:
        	if (!isPositionInSetRelevant())
        		return null;
        	return new WinVariant(getCountOfAdjacentSiblingsWithSameControlType(SiblingCountType.siblingsBefore) + 1);
        case UIA_SizeOfSetPropertyId:
        	if (!isPositionInSetRelevant())
        		return null;
        	return new WinVariant(getCountOfAdjacentSiblingsWithSameControlType(SiblingCountType.allSiblings));
    
        case UIA_HelpTextPropertyId:
		case UIA_CulturePropertyId:
			break;
	
	    case UIA_ItemTypePropertyId:
	    case UIA_LabeledByPropertyId:
    	case UIA_OrientationPropertyId:
	    case UIA_AriaRolePropertyId:
	    case UIA_LevelPropertyId:
	    case UIA_ExpandCollapseExpandCollapseStatePropertyId:
	    case UIA_RangeValueValuePropertyId:
	    case UIA_ToggleToggleStatePropertyId:
	    case UIA_ValueValuePropertyId:
	    
	    	return null;

		}
		return null;
	}
	
	/**
	 * Halving uses integer division before widening, so a width of 31 adds 15, not 15.5.
	 */
	private double [] getClickablePoint() {
		Rectangle r = getBoundingRectangleAsRect();
		return (r == null)? null : new double [] {r.x + r.width / 2, r.y + r.height / 2 };
	}

	/**
	 * getBounds gives an origin relative to the parent, so x and y are replaced with the screen
	 * location while width and height stay. Any exception, such as from an element that is not
	 * showing, gives null.
	 */
	private Rectangle getBoundingRectangleAsRect() {
		AccessibleComponent acmp = ctx.getAccessibleComponent();
		if (acmp == null)
			return null;
		Rectangle r = acmp.getBounds();
		if (r == null)
			return null;
		try {
			Point p = acmp.getLocationOnScreen();
			if (p == null)
				return null;
			r.x = p.x;
			r.y = p.y;
		}
		catch (Exception err) {
			return null;
		}
		return r;
	}
	
	/**
	 * Ordered x, y, width, height in screen coordinates.
	 */
	private double [] getBoundingRectangle() {
		Rectangle r = getBoundingRectangleAsRect();
		return (r == null)? null : new double []{ r.x, r.y, r.width, r.height };
	}

	/**
	 * Climbs AWT parents from the component, or from the nearest Component ancestor when there is
	 * none, and wraps the topmost container.
	 */
	private UIAProvider getFragmentRoot() {	
		Component rootComponent = (component == null)?
				getComponentAncestor(ctx) :
				component;
		if (rootComponent == null)
			return null;
		while (true) {
			Component parent = rootComponent.getParent();
			if (parent == null)
				return create(rootComponent, false);
			rootComponent = parent;
		}
	}

	/**
	 * Collects each node's index in its parent, outermost first, up to but not including the TREE
	 * ancestor, then puts the tree's hash code and UiaAppendRuntimeId in front. For example a node
	 * at index 2 under a node at index 0 that sits directly in a tree with hash H gives {3, H, 0,
	 * 2}.
	 */
	private static int[] getRuntimeIdForTreeNode(AccessibleContext nodeCtx) {
		AccessibleContext ctx;
		ArrayList<Integer> runTimeId = new ArrayList<>();
		runTimeId.ensureCapacity(100);
		
		for (ctx = nodeCtx; ctx != null; ctx = getParentContext(ctx)) {
			if (ctx.getAccessibleRole() == AccessibleRole.TREE)
				break;
			int indexInParent = ctx.getAccessibleIndexInParent();
			runTimeId.add(0, indexInParent);
		}
		// Null when the walk ran past the top without meeting a TREE.
		if (ctx == null)
			return null;
		runTimeId.add(0, ctx.hashCode());
		runTimeId.add(0, UiaAppendRuntimeId);
		int [] result = new int[runTimeId.size()];
		Arrays.setAll(result, runTimeId::get);
		return result;
	}
	
    /**
     * Root elements get null. Elements under a TREE get a path-based id, which stays the same for
     * newly built contexts while the tree context and the node's position do not change; the rest
     * use {UiaAppendRuntimeId, ctx.hashCode()}.
     */
    private int []  getRuntimeId() {
    	if (isRootElement())
    		return null;
    	if (hasAncestorWithRole(ctx, AccessibleRole.TREE)) {
    		return getRuntimeIdForTreeNode(ctx);
    	}
    	return new int[] { UiaAppendRuntimeId, ctx.hashCode() };
	}
    
    /**
     * Groups and panes are flattened out of the exposed tree unless PromptFinder finds a name or
     * description for them; every other control type, the unmapped 0 included, is kept, and null
     * is not.
     */
    private static boolean isContextWorthIncluding(AccessibleContext ctx) {
    	if (ctx == null)
    		return false;
		switch (determineControlType(ctx, ctx.getAccessibleRole())) {
		case UIA_GroupControlTypeId:
		case UIA_PaneControlTypeId:
			return PromptFinder.getFirstOfNameOrDescription(ctx) != null;
		default:
			return true;
		}
    }
    /**
     * Skips ancestors that are not worth including; null when none is left.
     */
    private static AccessibleContext getFirstInterestingAncestor(AccessibleContext ctx) {
		AccessibleContext ctxAncestor = ctx;
		while (true) {
			ctxAncestor = getParentContext(ctxAncestor);
			if (ctxAncestor == null)
				return null;
			if (!isContextWorthIncluding(ctxAncestor))
				continue;
			return ctxAncestor;
		}
    }
    
    /**
     * Depth-first in child order: a child worth including is returned as it is, any other child is
     * searched for its first such descendant, and an empty search moves on to the next child.
     */
    private static AccessibleContext getFirstInterestingDescendent(AccessibleContext ctx) {
    	int childrenCount = ctx.getAccessibleChildrenCount();
    	AccessibleContext ctxDescendent;
    	for (int i = 0; i < childrenCount; ++i) {
			ctxDescendent = getChildContext(ctx, i);
			if (ctxDescendent == null)
				continue;
			if (!isContextWorthIncluding(ctxDescendent)) {
				ctxDescendent = getFirstInterestingDescendent(ctxDescendent);
			}
			if (isContextWorthIncluding(ctxDescendent))
				return ctxDescendent;
    	}
    	return null;
    }
    /**
     * Mirror of getFirstInterestingDescendent, scanning children from last to first.
     */
    private static AccessibleContext getLastInterestingDescendent(AccessibleContext ctx) {
    	int childrenCount = ctx.getAccessibleChildrenCount();
    	AccessibleContext ctxDescendent;
    	for (int i = childrenCount - 1; i >= 0; --i) {
			ctxDescendent = getChildContext(ctx, i);
			if (ctxDescendent == null)
				continue;
			if (!isContextWorthIncluding(ctxDescendent)) {
				ctxDescendent = getLastInterestingDescendent(ctxDescendent);
			}
			if (isContextWorthIncluding(ctxDescendent))
				return ctxDescendent;
    	}
    	return null;
    }
    
    
    /**
     * Inside a table only the next cell in the same row counts. Otherwise later siblings are
     * scanned, looking inside flattened ones, and when they run out under a flattened parent the
     * search goes on after that parent, so the children of skipped containers read as one
     * sequence.
     */
    private static AccessibleContext getNextInterestingSibling(AccessibleContext ctx) {
    	int positionInParent = ctx.getAccessibleIndexInParent();
		if (positionInParent < 0)
			return null;
		AccessibleContext parentCtx = getParentContext(ctx);
		if (parentCtx == null)
			return null;
		AccessibleTable table = parentCtx.getAccessibleTable();
		if (table != null)
			return getNextCellInRow(ctx, parentCtx, positionInParent, table);
		
		//  Scan siblings
		AccessibleContext sibling;
    	for (int index = positionInParent + 1; index < parentCtx.getAccessibleChildrenCount(); ++index) {
    		sibling = getChildContext(parentCtx, index);
    		if (!isContextWorthIncluding(sibling))
    			sibling = getFirstInterestingDescendent(sibling);
    		if (isContextWorthIncluding(sibling))
    			return sibling;
    	}
    	
    	//  Parent is skipped, so continue with its siblings
    	if (!isContextWorthIncluding(parentCtx))
    		return getNextInterestingSibling(parentCtx);
    	return null;
    }

    
    /**
     * Mirror of getNextInterestingSibling, scanning backwards and taking the last interesting
     * descendant of flattened siblings.
     */
    private static AccessibleContext getPriorInterestingSibling(AccessibleContext ctx) {
    	int positionInParent = ctx.getAccessibleIndexInParent();
		if (positionInParent < 0)
			return null;
		AccessibleContext parentCtx = getParentContext(ctx);
		if (parentCtx == null)
			return null;
		AccessibleTable table = parentCtx.getAccessibleTable();
		if (table != null)
			return getPriorCellInRow(ctx, parentCtx, positionInParent, table);

		//  Scan siblings
		AccessibleContext sibling;
    	for (int index = positionInParent - 1; index >= 0; -- index) {
    		sibling = getChildContext(parentCtx, index);
    		if (!isContextWorthIncluding(sibling))
    			sibling = getLastInterestingDescendent(sibling);
    		if (isContextWorthIncluding(sibling))
    			return sibling;
    	}
    	
    	//  Parent is skipped, so continue with its siblings
    	if (!isContextWorthIncluding(parentCtx))
    		return getPriorInterestingSibling(parentCtx);
    	return null;
    }
    
    /**
     * AccessibleExtendedTable maps child indexes to rows; if indexes 1 and 2 map to row 0 and
     * index 3 to row 1, the cell at 1 gets the cell at 2, while the cell at 2 gets null. A plain
     * AccessibleTable gives null.
     */
    private static AccessibleContext getNextCellInRow(AccessibleContext ctx, AccessibleContext parentCtx, int indexInParent, AccessibleTable table) {
    	if (indexInParent + 1>= parentCtx.getAccessibleChildrenCount())
    		return null;
    	if (!(table instanceof AccessibleExtendedTable))
    		return null;
    	AccessibleExtendedTable extendedTable = (AccessibleExtendedTable)table;
    	if (extendedTable.getAccessibleRow(indexInParent) == extendedTable.getAccessibleRow(indexInParent + 1))
    		return getChildContext(parentCtx, indexInParent + 1);
    	return null;
    }
    /**
     * Mirror for the previous cell; index 0 has none.
     */
    private static AccessibleContext getPriorCellInRow(AccessibleContext ctx, AccessibleContext parentCtx, int indexInParent, AccessibleTable table) {
    	if (indexInParent <= 0)
    		return null;
    	if (!(table instanceof AccessibleExtendedTable))
    		return null;
    	AccessibleExtendedTable extendedTable = (AccessibleExtendedTable)table;
    	if (extendedTable.getAccessibleRow(indexInParent) == extendedTable.getAccessibleRow(indexInParent - 1))
    		return getChildContext(parentCtx, indexInParent - 1);
    	return null;
    }
    /**
     * A table cell's parent is a TableRowProvider for its row, built over the table context; other
     * elements get their first interesting ancestor, or null.
     */
    private UIAProvider createParent() {
    	AccessibleTable table = getContainingTable();
    	if (table == null)
    		return create(getFirstInterestingAncestor(ctx));
    	return new TableRowProvider(null, getParentContext(ctx), table, getRow());
    }
    /**
     * Parent and sibling moves skip flattened groups and panes; any other direction gives null.
     */
    protected UIAProvider navigate(int direction) {
    	switch (direction) {
     	case NavigateDirection_Parent:
     		return createParent();
     	case NavigateDirection_NextSibling:
     		return create(getNextInterestingSibling(ctx));
     	case NavigateDirection_PreviousSibling:
     		return create(getPriorInterestingSibling(ctx));
     	// A table's first child is a row provider for row 0, not its first cell.
     	case NavigateDirection_FirstChild: {
     		AccessibleTable table = ctx.getAccessibleTable();
     		if (table == null)
    			return create(getFirstInterestingDescendent(ctx));
    		return new TableRowProvider(null, ctx, table, 0);
     	}
     	// A table's last child is its last row provider.
     	case NavigateDirection_LastChild: {
     		AccessibleTable table = ctx.getAccessibleTable();
     		if (table == null)
    			return create(getLastInterestingDescendent(ctx));
    		return new TableRowProvider(null, ctx, table, table.getAccessibleRowCount() - 1);
     	}
     	default:
			return null;
     	}
    }
    /**
     * Asks for focus through the accessible component; an element without one is left as it is.
     */
    private void setFocus() {
    	AccessibleComponent accComponent = ctx.getAccessibleComponent();
    	if (accComponent != null)
    		accComponent.requestFocus();
    }

    /**
     * Hit-tests the point through EventQueueMonitor.getAccessibleAt; create gives null when
     * nothing is found.
     */
    private UIAProvider elementProviderFromPoint(int x, int y) 
   	{
   		
   		return create(EventQueueMonitor.getAccessibleAt(new Point(x, y)));
   	}
   	
    /**
     * Returns the provider recorded by the last focus event, not the current AWT focus owner.
     */
    private UIAProvider getFocus() {
		return focusedProvider;
    }
    
    private void adviseEventAdded(int eventId, long propertyIDs) {
   	}
    
    private void adviseEventRemoved(int eventId, long propertyIDs) {
    }
    
    /**
     * Runs action 0 only; elements without actions are left alone. toggle, expand and collapse all
     * rely on this.
     */
    private void invoke() {
    	AccessibleAction action = ctx.getAccessibleAction();
		if (action == null)
			return;
		if (action.getAccessibleActionCount() <= 0)
			return;
		action.doAccessibleAction(0);
    }
    
    private boolean getCanSelectMultiple() {
    	return false;
    }
    private boolean getIsSelectionRequired() {
    	return false;
    }

    /**
     * Without an AccessibleValue the call does nothing.
     */
    private void setValue(double val) {
		AccessibleValue accValue = ctx.getAccessibleValue();
		if (accValue != null)
			accValue.setCurrentAccessibleValue(val);
	}
    
    /**
     * Missing value support and a null current value both read as 0.
     */
    private double getValue() {
		AccessibleValue accValue = ctx.getAccessibleValue();
		if (accValue == null)
			return 0.0F;
		Number value = accValue.getCurrentAccessibleValue();
		return (value == null)? 0.0F : value.doubleValue();
	}
    
    /**
     * Read-only unless the state snapshot holds EDITABLE.
     */
    private boolean getIsReadOnly() {
    	return !hasState(AccessibleState.EDITABLE);
    }
    
    private double getMaximum() {
		AccessibleValue accValue = ctx.getAccessibleValue();
		if (accValue == null)
			return 0.0F;
		Number value = accValue.getMaximumAccessibleValue();
		return (value == null)? 0.0F : value.doubleValue();
	}
    
    private double getMinimum() {
		AccessibleValue accValue = ctx.getAccessibleValue();
		if (accValue == null)
			return 0.0F;
		Number value = accValue.getMinimumAccessibleValue();
		return (value == null)? 0.0F : value.doubleValue();
	}
    
    private double getLargeChange() {
		return 0.0;
	}
    
    private double getSmallChange() {
		return 0.0;
	}

    /**
     * Replaces the whole text through AccessibleEditableText; elements without editable text
     * ignore the call.
     */
    private void setValueString(String val) {
		AccessibleEditableText text = ctx.getAccessibleEditableText();
		if (text != null)
			text.setTextContents(val);
	}
    
    /**
     * Only combo boxes fall back to their selected item for a value.
     */
    private boolean shouldUseFirstSelectedChildAsValue() {
    	return role == AccessibleRole.COMBO_BOX;
    }
    
    /**
     * A combo box without a text value falls back to the name of its first selected item, whether
     * or not that item is offscreen. A TEXT element inside a table reports null unless it has
     * editable text, which matches the DataItem typing in determineControlType.
     */
    private String getValueString() {
		String text = PromptFinder.getAccessibleTextValue(ctx);
		if (text == null) {
			if (shouldUseFirstSelectedChildAsValue()) {
				AccessibleContext ctxChild = tryForFirstSelectedChild(ctx, false);
				if (ctxChild != null)
					return ctxChild.getAccessibleName();
			}
			return null;
		}
		else 
			if ((role == AccessibleRole.TEXT) && hasAncestorWithRole(ctx, AccessibleRole.TABLE)) {
				if (ctx.getAccessibleEditableText() == null)
					return null;
			}
		return text;
	}
    
    /**
     * Returns a one-element array with the range TextRangeProvider.Create makes for ctx, or null
     * when it makes none.
     */
    private TextRangeProvider [] getSelection()
    {
    	TextRangeProvider selectionRange = TextRangeProvider.Create(ctx);
    	if (selectionRange == null)
    		return null;
    	TextRangeProvider [] result = new TextRangeProvider [1];
    	result[0] = selectionRange;
    	return result;
    }
    
    private TextRangeProvider [] getVisibleRanges() {
    	return null;
    }

    private TextRangeProvider rangeFromChild(UIAProvider childElement) {
    	return null;
    }
    
    private TextRangeProvider rangeFromPoint(Point point) {
    	return null;
    }
    
    /**
     * Widens the new range to the whole document before returning it.
     */
    private TextRangeProvider documentRange() {
    	TextRangeProvider documentRange = TextRangeProvider.Create(ctx);
    	if (documentRange == null)
    		return null;
    	documentRange.expandToDocument();
    	return documentRange;
    }
    
    private int supportedTextSelection() {
    	return SupportedTextSelection_None;
    }

    /**
     * select clears and then adds, addToSelection only adds, removeFromSelection only removes;
     * each acts on the parent's AccessibleSelection.
     */
    private void select() {
    	changeSelection(true, true);
   	}
    
    private void addToSelection() {
    	changeSelection(true, false);
    }

   	private void removeFromSelection() {
   		changeSelection(false, false);
   	}

   	/**
   	 * Read from the cached state snapshot.
   	 */
   	private boolean getIsSelected() {
   		return hasState(AccessibleState.SELECTED);
   	}
   	private UIAProvider getSelectionContainer() {
   		return null;
   	}

    /**
     * Maps this element's index in its parent to {row, column} through AccessibleExtendedTable;
     * null for a null or plain table.
     */
    int [] getCoordinatesOfThisCell(AccessibleTable containingTable) {
    	if (containingTable == null)
    		return null;
    	if (!(containingTable instanceof AccessibleExtendedTable))
    		return null;
    	AccessibleExtendedTable extendedTable = (AccessibleExtendedTable)containingTable;
    	int indexInParent = ctx.getAccessibleIndexInParent();
    	int row = extendedTable.getAccessibleRow(indexInParent);
    	int column = extendedTable.getAccessibleColumn(indexInParent);
    	return new int [] { row, column };
    }
    /**
     * Reads this element's own table, so it applies when this provider is the table; a missing
     * cell gives null from create.
     */
    private UIAProvider getItem(int row, int column) {
    	AccessibleTable table = ctx.getAccessibleTable();
    	return (table == null)? null : create(table.getAccessibleAt(row, column)); 
    }
    private int getColumnCount() {
    	AccessibleTable table = ctx.getAccessibleTable();
    	return (table == null)? 0 : table.getAccessibleColumnCount();
    }
    private int getRowCount() {
    	AccessibleTable table = ctx.getAccessibleTable();
    	return (table == null)? 0 : table.getAccessibleRowCount();
    }
    /**
     * The parent's table, which is non-null for cells of a table.
     */
    private AccessibleTable getContainingTable() {
    	AccessibleContext parentCtx = getParentContext(ctx);
    	if (parentCtx == null)
    		return null;
    	return parentCtx.getAccessibleTable();
    }
    
    /**
     * Gives -1 outside an extended table.
     */
    private int getRow() {
    	int [] coords = getCoordinatesOfThisCell(getContainingTable());
    	return (coords == null)? -1 : coords[0];
    }

    private int getColumn() {
    	int [] coords = getCoordinatesOfThisCell(getContainingTable());
    	return (coords == null)? -1 : coords[1];
    }
    
    /**
     * Looks up the span in the containing table at this cell's coordinates; 0 outside a table.
     */
    private int getRowSpan() {
    	AccessibleTable table = getContainingTable();
    	if (table == null)
    		return 0;
    	int [] coords = getCoordinatesOfThisCell(table);
		return table.getAccessibleRowExtentAt(coords[0], coords[1]);
    }
    
    private int getColumnSpan() {
    	AccessibleTable table = getContainingTable();
    	if (table == null)
    		return 0;
    	int [] coords = getCoordinatesOfThisCell(table);
    	return table.getAccessibleColumnExtentAt(coords[0], coords[1]);
    }

    /**
     * Wraps the accessible parent, which for a table cell is the table.
     */
    private UIAProvider getContainingGrid() {
    	return create(ctx.getAccessibleParent());
    }
    
    UIAProvider [] getRowHeaders() {
    	return null;
    } 
    
    UIAProvider [] getColumnHeaders() {
    	return null;
    }

    private int getRowOrColumnMajor() {
    	return RowOrColumnMajor_RowMajor;
    }
    
    /**
     * Takes the row header entry in column 0 of this cell's row, as a one-element array, or null.
     */
    UIAProvider [] getRowHeaderItems() {
    	AccessibleTable table = getContainingTable();
    	if (table == null)
    		return null;
    	int [] coords = getCoordinatesOfThisCell(table);
    	if (coords == null)
    		return null;
    	AccessibleTable headers = table.getAccessibleRowHeader();
    	if (headers == null)
    		return null;
    	UIAProvider cell = create(headers.getAccessibleAt(coords[0], 0));
    	if (cell == null)
    		return null;
    	return new UIAProvider [] {cell };
    }
    
    /**
     * Takes the column header entry in row 0 of this cell's column.
     */
    UIAProvider [] getColumnHeaderItems() {
    	AccessibleTable table = getContainingTable();
    	if (table == null)
    		return null;
    	int [] coords = getCoordinatesOfThisCell(table);
    	if (coords == null)
    		return null;
    	AccessibleTable headers = table.getAccessibleColumnHeader();
    	if (headers == null)
    		return null;
    	UIAProvider cell = create(headers.getAccessibleAt(0, coords[1]));
    	if (cell == null)
    		return null;
       	return new UIAProvider [] {cell };
    }

    /**
     * Toggling means running action 0, the same as invoke.
     */
    private void toggle() {
    	invoke();
    }

    /**
     * On for CHECKED in the state snapshot, Off otherwise.
     */
    private int  getToggleState() {
   		if (hasState(AccessibleState.CHECKED))
   			return ToggleState_On;
   		return ToggleState_Off;
   	}

    /**
     * Action 0 of a tree node toggles its expansion, so it runs only from the opposite state. That
     * state is read afresh, as the kept state set may be older than the last expand or collapse.
     */
    private void collapse() {
    	AccessibleStateSet now = ctx.getAccessibleStateSet();
    	if (now != null && now.contains(AccessibleState.EXPANDABLE) && now.contains(AccessibleState.EXPANDED))
    		invoke();
   	}
    
    /**
     * Expands only when EXPANDABLE and COLLAPSED are set and EXPANDED is not, so a node in neither
     * state is left alone.
     */
    private void expand() {
    	AccessibleStateSet now = ctx.getAccessibleStateSet();
    	if (now != null && now.contains(AccessibleState.EXPANDABLE) && !now.contains(AccessibleState.EXPANDED)
    			&& now.contains(AccessibleState.COLLAPSED))
    		invoke();
   	}
   	
   	/**
   	 * From the cached snapshot: elements that are not expandable, and expandable ones in neither
   	 * state, report LeafNode.
   	 */
   	private int getExpandCollapseState() {
   		if (!hasState(AccessibleState.EXPANDABLE))
   			return ExpandCollapseState_LeafNode;
   		if (hasState(AccessibleState.EXPANDED))
  			return ExpandCollapseState_Expanded;
   		if (hasState(AccessibleState.COLLAPSED))
   			return ExpandCollapseState_Collapsed;
   		return ExpandCollapseState_LeafNode;
   	}
       
    private boolean getCanMove() {
   		return false;
   	}
   	
   	private boolean getCanResize() {
   		return false;
   	}
   	
   	private boolean getCanRotate() {
   		return false;
   	}
   	
   	private void move(double x, double y) {
   		
   	}
   	
   	private void resize(double width, double height) {
		
   	}
   	
   	private void rotate(double degrees) {
		
   	}

   	private void scroll(int horizontalAmount, int verticalAmount) {
		
   	}
   	
   	private void setScrollPercent(double horizontalPercent, double verticalPercent) {
		
   	}
   	
   	private boolean getHorizontallyScrollable() {
   		return false;
   	}
   	
   	private double getHorizontalScrollPercent() {
   		return 0.0;
   	}
   	
   	private double getHorizontalViewSize() {
   		return 0.0;
   	}
   	
   	private boolean getVerticallyScrollable() {
   		return false;
   	}

   	private double getVerticalScrollPercent() {
   		return 0.0;
   	}
   	
   	private double getVerticalViewSize() {
   		return 0.0;
   	}

   	
   	
   	private void scrollIntoView() {
   		
   	}
   	
    /**
     * For example focus moving from a text field to a menu item raises MenuOpened and sets
     * inMenus; moving between menu items raises nothing; moving on to a button raises MenuClosed.
     * The event is raised on this provider, the newly focused element.
     */
    void raiseMenuEventIfNeeded()
    {
		boolean isMenuControl = hasMenuRelatedRole();
		if (isMenuControl == inMenus)
			return;
		raiseAutomationEvent(isMenuControl?
				UIA_MenuOpenedEventId :
				UIA_MenuClosedEventId);
		inMenus = isMenuControl;
		
    }
    
    /**
     * Delegates to AccessibilityHelpers for this provider's context.
     */
    private boolean hasParentWithRole(AccessibleRole desiredRole) {
    	return AccessibilityHelpers.hasParentWithRole(ctx, desiredRole);
    }
    
    /**
     * Starts at the parent, never ctx itself, and returns false when no match turns up within 50
     * ancestors.
     */
    private static boolean hasAncestorWithRole(AccessibleContext ctx, AccessibleRole desiredRole) {
        AccessibleContext ctxParent = ctx;
        int ancestors = 0;
        while (true) {
        	ctxParent = getParentContext(ctxParent);
        	if (ctxParent == null)
        		break;
        	// Post-increment: ancestors 1 to 50 are tested, and reaching the 51st ends the walk.
        	if (ancestors++ >= 50)
        		break;
        	if (ctxParent.getAccessibleRole() == desiredRole)
        		return true;
        }
        return false;
    }

    /**
     * Recomputes from the stored role on each call, so choices that depend on ancestors, such as
     * list, tree or table items, follow the current tree.
     */
    protected int getControlType() {
    	return determineControlType(ctx, role);
    }
    /**
     * 0 for a null context.
     */
    private static int determineControlType(AccessibleContext ctx) {
    	if (ctx == null)
    		return 0;
    	return determineControlType(ctx, ctx.getAccessibleRole());
    }
    /**
     * A LABEL becomes a list item under a LIST parent, a tree item under a TREE ancestor, a data
     * item under a TABLE ancestor and text otherwise. TEXT is Edit when it has editable text or is
     * outside a table, and DataItem for read-only text inside one. Roles not listed give 0.
     */
    private static int determineControlType(AccessibleContext ctx, AccessibleRole role) {
		if (role == AccessibleRole.CANVAS)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.COMBO_BOX)
			return UIA_ComboBoxControlTypeId;
		if (role == AccessibleRole.DESKTOP_ICON)
			return UIA_ImageControlTypeId;
		if (role == AccessibleRole.HTML_CONTAINER)
			return UIA_GroupControlTypeId;
		if (role == AccessibleRole.INTERNAL_FRAME)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.DESKTOP_PANE)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.OPTION_PANE)
			return UIA_GroupControlTypeId;
		if (role == AccessibleRole.ALERT)
			return UIA_GroupControlTypeId;
		if (role == AccessibleRole.VIEWPORT)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.WINDOW)
			return UIA_WindowControlTypeId;
		if (role == AccessibleRole.DIALOG)
			return UIA_WindowControlTypeId;
		if (role == AccessibleRole.FRAME)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.HYPERLINK)
			return UIA_HyperlinkControlTypeId;
		if (role == AccessibleRole.LABEL) {
			if (AccessibilityHelpers.hasParentWithRole(ctx, AccessibleRole.LIST))
				return UIA_ListItemControlTypeId;
			if (hasAncestorWithRole(ctx, AccessibleRole.TREE)) {
				return UIA_TreeItemControlTypeId;
			}
			else if (hasAncestorWithRole(ctx, AccessibleRole.TABLE))
				return UIA_DataItemControlTypeId;
			else
				return UIA_TextControlTypeId;
		}
		if (role == AccessibleRole.ROOT_PANE)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.GLASS_PANE)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.LAYERED_PANE)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.LIST)
			return UIA_ListControlTypeId;
		if (role == AccessibleRole.LIST_ITEM)
			return UIA_ListItemControlTypeId;
		if (role == AccessibleRole.MENU_BAR)
			return UIA_MenuBarControlTypeId;
		if (role == AccessibleRole.POPUP_MENU)
			return UIA_MenuControlTypeId;
		if (role == AccessibleRole.MENU)
			return UIA_MenuControlTypeId;
		if (role == AccessibleRole.MENU_ITEM)
			return UIA_MenuItemControlTypeId;
		if (role == AccessibleRole.PAGE_TAB_LIST)
			return UIA_TabControlTypeId;
		if (role == AccessibleRole.PAGE_TAB)
			return UIA_TabItemControlTypeId;
		if (role == AccessibleRole.PANEL)
			return UIA_GroupControlTypeId;
		if (role == AccessibleRole.PROGRESS_BAR)
			return UIA_ProgressBarControlTypeId;
		if (role == AccessibleRole.PASSWORD_TEXT)
			return UIA_EditControlTypeId;
		if (role == AccessibleRole.PUSH_BUTTON)
			return UIA_ButtonControlTypeId;
		if (role == AccessibleRole.TOGGLE_BUTTON)
			return UIA_ButtonControlTypeId;
		if (role == AccessibleRole.CHECK_BOX)
			return UIA_CheckBoxControlTypeId;
		if (role == AccessibleRole.RADIO_BUTTON)
			return UIA_RadioButtonControlTypeId;
		if (role == AccessibleRole.SCROLL_PANE)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.SCROLL_BAR)
			return UIA_ScrollBarControlTypeId;
		if (role == AccessibleRole.SLIDER) 
			return UIA_SliderControlTypeId;
		if (role == AccessibleRole.SPLIT_PANE)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.TABLE)
			return UIA_TableControlTypeId;
		if (role == AccessibleRole.TEXT) {
			return (ctx.getAccessibleEditableText() != null) || (!hasAncestorWithRole(ctx, AccessibleRole.TABLE))?
                UIA_EditControlTypeId : UIA_DataItemControlTypeId;
		}
		if (role == AccessibleRole.TREE) 
			return UIA_TreeControlTypeId;
		if (role == AccessibleRole.TOOL_BAR)
			return UIA_ToolBarControlTypeId;
		if (role == AccessibleRole.TOOL_TIP)
			return UIA_WindowControlTypeId;
		if (role == AccessibleRole.AWT_COMPONENT)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.SWING_COMPONENT)
			return UIA_PaneControlTypeId;
		if (role == AccessibleRole.SPIN_BOX)
			return UIA_SpinnerControlTypeId;
		if (role == AccessibleRole.GROUP_BOX) 
			return UIA_GroupControlTypeId;
		if (role == AccessibleRole.PROGRESS_MONITOR)
			return UIA_ProgressBarControlTypeId;
		if (role == AccessibleRole.STATUS_BAR)
			return UIA_StatusBarControlTypeId;
		return 0;
	}
    
    /**
     * Counts the unbroken run of siblings that share this element's cached controlType; the first
     * mismatch ends a direction, but null children are skipped without ending it. For example,
     * with children button, radio, radio (this), radio, checkbox, siblingsBefore counts 1, so the
     * position is 2, and allSiblings gives 1 + 1 + 1 = 3. Without a parent the count is 0.
     */
    int getCountOfAdjacentSiblingsWithSameControlType(SiblingCountType request) {
    	
    	AccessibleContext ctxParent = getParentContext(ctx);
    	if (ctxParent == null)
    		return 0;
    	int indexInParent = ctx.getAccessibleIndexInParent();
    	int childCount = ctxParent.getAccessibleChildrenCount();
    	int siblingsWithThisControlType = 0;
    	// The element itself counts only for allSiblings, so a lone element gets position 1 and
    	// size 1.
    	if (request == SiblingCountType.allSiblings)
    		siblingsWithThisControlType = 1;
    	if ((request == SiblingCountType.allSiblings) || (request
    			== SiblingCountType.siblingsBefore)) {
	    	for (int i = indexInParent - 1; i >= 0; --i) {
				AccessibleContext ctxChild = getChildContext(ctxParent, i);
				if (ctxChild == null)
					continue;
				if (determineControlType(ctxChild) != controlType)
					break;
				++siblingsWithThisControlType;
	    	}
    	}
    	if ((request == SiblingCountType.allSiblings) || (request
    			== SiblingCountType.siblingsAfter)) {
	    	for (int i = indexInParent + 1; i < childCount; ++i) {
				AccessibleContext ctxChild = getChildContext(ctxParent, i);
				if (ctxChild == null)
					continue;
				if (determineControlType(ctxChild) != controlType)
					break;
				++siblingsWithThisControlType;
	    	}
        }
    	return siblingsWithThisControlType;
    }
    
    /**
     * Set position applies to list, menu, radio, tab and tree items, and to data items only when
     * they are not cells of a table.
     */
    private boolean isPositionInSetRelevant() {
    	switch (controlType) {
    	case UIA_ListItemControlTypeId:
    	case UIA_MenuItemControlTypeId:
    	case UIA_RadioButtonControlTypeId:
    	case UIA_TabItemControlTypeId:
    	case UIA_TreeItemControlTypeId:
    		return true;
    	case UIA_DataItemControlTypeId:
    		if (getContainingTable() == null)
    			return true;
    		// falls through
    	default:
    		return false;
    	}
    }
    
    // These routines ensure that all calls to methods in the provider are done on the EDT.  

    static UIAProvider safeCreate(final Component component) {
    	// A null component gives null without calling invokeOnEDT; any failure is printed and also
    	// gives null.
    	if (component == null)
    		return null;
    	UIAProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				@Override
				public UIAProvider call() {
					return UIAProvider.create(component);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * A failure is printed and the pattern is reported as unsupported.
	 */
	boolean safeIsPatternSupported(final int patternId) {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>()  {
				@Override
				public Boolean call() {
					return isPatternSupported(patternId);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
		
	/**
	 * A failure reports false, as for an element that is not a root.
	 */
	boolean safeIsRootElement() { 
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return isRootElement();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
		
	/**
	 * A failure gives 0, the same value as when no heavyweight window is found.
	 */
	long safeGetNativeWindowHandle() {
    	long result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Long>() {
				@Override
				public Long call() {
					return getNativeWindowHandle();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	
	/**
	 * A failure is only printed.
	 */
	void safeChangeSelection(final boolean add, final boolean clear) {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>()  {
				@Override
				public Void call() {
					changeSelection(add, clear);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null on failure, the same as an unanswered property.
	 */
	WinVariant safeGetPropertyValue(final int propertyId) {
    	WinVariant result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<WinVariant>() {
				@Override
				public WinVariant call() {
					return getPropertyValue(propertyId);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	/**
	 * Null on failure or when the element has no screen bounds.
	 */
	double [] safeGetBoundingRectangle() {
    	double [] result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<double []>() {
				@Override
				public double [] call()	{
					return getBoundingRectangle();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Null on failure or when no Component is reachable.
	 */
	UIAProvider safeGetFragmentRoot() {
    	UIAProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				@Override
				public UIAProvider call() {
					return getFragmentRoot();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Null on failure; a root element also yields null.
	 */
	int [] safeGetRuntimeId() {
    	int [] result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<int []>() {
				@Override
				public int []  call() {
					return getRuntimeId();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Null on failure, which reads the same as having no element in that direction.
	 */
	UIAProvider safeNavigate(final int direction) {
    	UIAProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				@Override
				public UIAProvider call() {
					return navigate(direction);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * A failure is only printed.
	 */
	void safeSetFocus() {
    	try {
    		UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					setFocus();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null on failure or when nothing is found at the point.
	 */
	UIAProvider safeElementProviderFromPoint(final int x, final int y) {
    	UIAProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				@Override
				public UIAProvider call() {
					return elementProviderFromPoint(x, y);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Null on failure or before any focus event.
	 */
	UIAProvider safeGetFocus() {
    	UIAProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				@Override
				public UIAProvider call() {
					return getFocus();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	void safeAdviseEventAdded(final int eventId, final long propertyIDs) {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					adviseEventAdded(eventId, propertyIDs);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	void safeAdviseEventRemoved(final int eventId, final long propertyIDs) {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					adviseEventRemoved(eventId, propertyIDs);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	/**
	 * Runs action 0 through invoke; a failure is only printed.
	 */
	void safeInvoke() {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					invoke();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	boolean safeGetCanSelectMultiple() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getCanSelectMultiple();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	boolean safeGetIsSelectionRequired() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getIsSelectionRequired();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	void safeSetValue(final double val) {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					setValue(val);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	/**
	 * 0.0 on failure, the same as a missing value.
	 */
	double safeGetValue() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getValue();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}
		
		return result;
	}
	/**
	 * A failure reports false, that is, writable.
	 */
	boolean safeGetIsReadOnly() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getIsReadOnly();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	double safeGetMaximum() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getMaximum();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}
		
		return result;
	}
	double safeGetMinimum() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getMinimum();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}
		
		return result;
	}
	double safeGetLargeChange() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getLargeChange();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}
		
		return result;
	}
	double safeGetSmallChange() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getSmallChange();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}
		
		return result;
	}
	void safeSetValueString(final String val) {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					setValueString(val);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	/**
	 * Null on failure or when there is no value text.
	 */
	String safeGetValueString() {
    	String result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<String>() {
				@Override
				public String call() {
					return getValueString();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Replaces the parent's selection with this element.
	 */
	void safeSelect() {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					select();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Adds this element to the parent's selection and keeps the other entries.
	 */
	void safeAddToSelection() {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					addToSelection();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Removes this element from the parent's selection.
	 */
	void safeRemoveFromSelection() {
    	try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					removeFromSelection();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	boolean safeGetIsSelected() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getIsSelected();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	
	UIAProvider safeGetSelectionContainer() {
    	UIAProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				@Override
				public UIAProvider call() {
					return getSelectionContainer();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Null on failure or for a missing cell.
	 */
	UIAProvider safeGetItem(final int row, final int column) {
    	UIAProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				@Override
				public UIAProvider call() {
					return getItem(row, column);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	int safeGetColumnCount() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getColumnCount();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	
	int safeGetRowCount() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getRowCount();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}

	/**
	 * getRow gives -1 outside a table, while a thrown exception gives 0 here.
	 */
	int safeGetRow() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getRow();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	
	int safeGetColumn() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getColumn();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	
	/**
	 * 0 on failure, the same as outside a table.
	 */
	int safeGetRowSpan() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getRowSpan();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	
	int safeGetColumnSpan() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getColumnSpan();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	
	UIAProvider safeGetContainingGrid() {
    	UIAProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				@Override
				public UIAProvider call() {
					return getContainingGrid();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	UIAProvider[] safeGetRowHeaders() {
		UIAProvider [] result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider[]>() {
				@Override
				public UIAProvider[] call() {
					return getRowHeaders();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	UIAProvider[] safeGetColumnHeaders() {
		UIAProvider [] result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider[]>() {
				@Override
				public UIAProvider[] call() {
					return getColumnHeaders();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	int safeGetRowOrColumnMajor() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getRowOrColumnMajor();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	
	/**
	 * Null on failure, or when there is no containing table, no row header or no header cell.
	 */
	UIAProvider[] safeGetRowHeaderItems() {
		UIAProvider [] result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider[]>() {
				@Override
				public UIAProvider[] call() {
					return getRowHeaderItems();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	
	/**
	 * Null on failure, or when there is no containing table, no column header or no header cell.
	 */
	UIAProvider[] safeGetColumnHeaderItems() {
		UIAProvider [] result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<UIAProvider[]>() {
				@Override
				public UIAProvider[] call() {
					return getColumnHeaderItems();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Runs action 0 through toggle; a failure is only printed.
	 */
	void safeToggle() {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					toggle();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * On only for CHECKED; 0, the Off value, on failure.
	 */
	int safeGetToggleState() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getToggleState();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
		
	/**
	 * Acts only on a node that is expandable and currently expanded.
	 */
	void safeCollapse() {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					collapse();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	/**
	 * Acts only on a node that is expandable and collapsed.
	 */
	void safeExpand() {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					expand();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	int safeGetExpandCollapseState() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call() {
					return getExpandCollapseState();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}

	boolean safeGetCanMove() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getCanMove();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	boolean safeGetCanResize() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getCanResize();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	boolean safeGetCanRotate() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getCanRotate();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	
	void safeMove(final double x, final double y) {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					move(x, y);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	void safeResize(final double width, final double height) {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					resize(width, height);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	void safeRotate(final double degrees) {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					rotate(degrees);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	void safeScroll(final int horizontalAmount, final int verticalAmount) {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					scroll(horizontalAmount, verticalAmount);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	void safeSetScrollPercent(final double horizontalPercent, final double verticalPercent) {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					setScrollPercent(horizontalPercent, verticalPercent);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	boolean safeGetHorizontallyScrollable() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getHorizontallyScrollable();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	double safeGetHorizontalScrollPercent() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getHorizontalScrollPercent();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	double safeGetHorizontalViewSize() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getHorizontalViewSize();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	boolean safeGetVerticallyScrollable() {
    	boolean result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return getVerticallyScrollable();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return result;
	}
	double safeGetVerticalScrollPercent() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getVerticalScrollPercent();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	double safeGetVerticalViewSize() {
    	double result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Double>() {
				@Override
				public Double call() {
					return getVerticalViewSize();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return result;
	}
	void safeScrollIntoView() {
		try {
			UIASupport.invokeOnEDT(new Callable<Void>() {
				@Override
				public Void call() {
					scrollIntoView();
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	
	/**
	 * Null on failure or when no text range can be made for ctx.
	 */
	private TextRangeProvider [] safeGetSelection() {
    	TextRangeProvider [] result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<TextRangeProvider []>() {
				@Override
				public TextRangeProvider [] call()	{
					return getSelection();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	private TextRangeProvider [] safeGetVisibleRanges() {
    	TextRangeProvider [] result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<TextRangeProvider []>() {
				@Override
				public TextRangeProvider [] call()	{
					return getVisibleRanges();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}

	private TextRangeProvider safeRangeFromChild(final UIAProvider childElement) {
    	TextRangeProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<TextRangeProvider >() {
				@Override
				public TextRangeProvider call()	{
					return rangeFromChild(childElement);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}

	private TextRangeProvider safeRangeFromPoint(final Point point) {
    	TextRangeProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<TextRangeProvider >() {
				@Override
				public TextRangeProvider call()	{
					return rangeFromPoint(point);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}

	/**
	 * Null on failure or when no range exists; otherwise the range covers the whole document.
	 */
	private TextRangeProvider safeDocumentRange() {
    	TextRangeProvider result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<TextRangeProvider >() {
				@Override
				public TextRangeProvider call()	{
					return documentRange();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}

	/**
	 * Falls back to None on failure, the same value supportedTextSelection gives.
	 */
	private int safeSupportedTextSelection() {
    	int result;
		try {
			result = UIASupport.invokeOnEDT(new Callable<Integer>() {
				@Override
				public Integer call()	{
					return supportedTextSelection();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return SupportedTextSelection_None;
		}
		
		return result;
	}

}
