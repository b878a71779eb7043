/*
 * Drives Swing controls in one shared frame and waits for the matching lines the bridge prints. It
 * checks that focus, menu, selection, property, text and shutdown events arrive, and in what
 * order. Each test takes a mark before it acts, so await only sees lines caused by that action.
 * Event lines carry the event number, the element's control type and its quoted name. Property
 * lines carry the property number, the old and new values, then the element.
 */
package com.lanlavia.swing.uia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Events that Swing raises reach the bridge through EventHandler.
 */
class EventsTest {
	static JFrame frame;
	static JButton ok = new JButton("OK");
	static JList<String> list = new JList<>(new String[] { "a", "b", "c" });
	static JTextField field = new JTextField("hello", 10);
	static JCheckBox check = new JCheckBox("Check");
	static JTree tree = new JTree();
	static JSlider slider = new JSlider(0, 100, 50);
	static JMenuBar menuBar = new JMenuBar();
	static JMenu menu = new JMenu("File");
	static JMenuItem open = new JMenuItem("Open");

	@BeforeAll
	static void showWindow() {
		// Item b is selected before the frame shows, so focusing the list is reported as focus on
		// b.
		list.setSelectedIndex(1);
		menu.add(open);
		menu.add(new JMenuItem("Save"));
		menuBar.add(menu);
		// A fixed name lets the field's events be matched by name.
		field.getAccessibleContext().setAccessibleName("Field");
		frame = Bridge.show(menuBar, ok, list, field, check, tree, slider);
	}

	@AfterAll
	static void closeWindow() {
		Bridge.run(frame::dispose);
	}

	@Test
	void startForwardsFocusOfAButton() {
		int mark = Bridge.mark();
		Bridge.focus(ok);
		Bridge.await(mark, "^uia event 20005 50000 \"OK\"$");
	}

	@Test
	void focusOnAListGoesToItsSelectedItem() {
		Bridge.focus(ok);
		int mark = Bridge.mark();
		Bridge.focus(list);
		int item = Bridge.await(mark, "^uia event 20005 50007 \"b\"$");
		// The pause lets any later FOCUSED state change arrive; none of them may be reported as a
		// second focus event.
		Bridge.sleep(300);
		String[] lines = Bridge.lines();
		for (int i = item + 1; i < lines.length; ++i)
			assertTrue(!lines[i].startsWith("uia event 20005"), lines[i]);
		UIAProvider focus = UIAProvider.safeCreate(list).safeGetFocus();
		assertEquals("b", Bridge.property(focus, 30005));
	}

	@Test
	void menusOpenAndCloseAroundTheirFocusEvents() {
		Bridge.focus(field);
		int mark = Bridge.mark();
		// Selecting the path up to the popup opens the menu without a click. The menu-opened event
		// must come before the first focus inside the menu.
		Bridge.run(() -> MenuSelectionManager.defaultManager().setSelectedPath(
				new MenuElement[] { menuBar, menu, menu.getPopupMenu() }));
		int opened = Bridge.await(mark, "^uia event 20003 ");
		int firstMenuFocus = Bridge.await(mark, "^uia event 20005 500(09|10|11) ");
		assertTrue(opened < firstMenuFocus);
		Bridge.run(() -> MenuSelectionManager.defaultManager().setSelectedPath(
				new MenuElement[] { menuBar, menu, menu.getPopupMenu(), open }));
		// Searching from the opened line: the highlighted Open item is reported as focused.
		Bridge.await(opened, "^uia event 20005 50011 \"Open\"$");

		mark = Bridge.mark();
		// Clearing the path closes the menu, and its closing event must come before focus returns
		// to the field.
		Bridge.run(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		int closed = Bridge.await(mark, "^uia event 20007 ");
		int back = Bridge.await(mark, "^uia event 20005 50004 \"Field\"$");
		assertTrue(closed < back);
	}

	@Test
	void selectionMoveFocusesTheNewItem() {
		Bridge.focus(list);
		int mark = Bridge.mark();
		Bridge.run(() -> list.setSelectedIndex(2));
		Bridge.await(mark, "^uia event 20005 50007 \"c\"$");
	}

	@Test
	void propertyChangesAreRaised() {
		int mark = Bridge.mark();
		// Every await here keeps the same mark, so each line may appear anywhere after it. The
		// click moves the check box from 0 to 1.
		Bridge.run(check::doClick);
		Bridge.await(mark, "^uia property 30086 0 1 50002 \"Check\"$");
		// Row 1 is the colors node. Its expansion arrives as a nested state event whose source is
		// the node.
		Bridge.run(() -> tree.expandRow(1));
		Bridge.await(mark, "^uia property 30070 0 1 50024 \"colors\"$");
		Bridge.run(() -> slider.setValue(60));
		// The slider moves from 50 to 60. Below, the name changes from null, and the element is
		// already reported with its new name.
		Bridge.await(mark, "^uia property 30047 50 60 50015 ");
		Bridge.run(() -> slider.getAccessibleContext().setAccessibleName("Volume"));
		Bridge.await(mark, "^uia property 30005 null \"Volume\" 50015 \"Volume\"$");
	}

	@Test
	void textCaretAndEditsAreRaised() {
		Bridge.focus(field);
		int mark = Bridge.mark();
		Bridge.run(() -> field.setCaretPosition(2));
		Bridge.await(mark, "^uia event 20014 50004 \"Field\"$");
		Bridge.run(() -> field.replaceSelection("x"));
		Bridge.await(mark, "^uia event 20015 50004 \"Field\"$");
	}

	@Test
	void shutdownHookReachesTheBridge() {
		// The hook is removed so that it runs only once here. It is added back afterwards so the
		// JVM still calls it at exit.
		assertTrue(Runtime.getRuntime().removeShutdownHook(Bridge.support));
		int mark = Bridge.mark();
		Bridge.support.run();
		Bridge.await(mark, "^uia shutdown$");
		Runtime.getRuntime().addShutdownHook(Bridge.support);
	}
}
