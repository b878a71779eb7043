/*
 * Checks element properties, tree navigation, hit testing and focus queries against one shared
 * frame, through the safe* methods of UIAProvider. The frame is shown once before all tests and
 * disposed after them. Each test builds providers from the static components, or from bare
 * accessible contexts on the dispatch thread through Bridge.edt. Properties and control types are
 * compared as the raw numbers the bridge receives, and focus is matched against the lines the
 * bridge prints.
 */
package com.lanlavia.swing.uia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;

import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Element properties, tree navigation, hit test and focus query, through the safe*
 * methods that the bridge calls.
 */
class ElementTest {
	static JFrame frame;
	static JLabel label = new JLabel("Name:");
	static JTextField field = new JTextField(10);
	static JPasswordField password = new JPasswordField(10);
	/**
	 * The three radio buttons share one panel, so the middle one is at position 2 of 3.
	 */
	static JRadioButton[] radios = { new JRadioButton("S"), new JRadioButton("M"), new JRadioButton("L") };
	static JButton before = new JButton("Before");
	static JButton inner = new JButton("Inner");
	static JButton after = new JButton("After");
	static JTable table = new JTable(new Object[][] { { "a1", "b1" }, { "a2", "b2" }, { "a3", "b3" } }, new Object[] { "A", "B" });
	static JTree tree = new JTree();

	@BeforeAll
	static void showWindow() {
		label.setLabelFor(field);
		JPanel radioPanel = new JPanel();
		for (JRadioButton radio : radios)
			radioPanel.add(radio);
		// A panel with no name set, placed between before and after, so navigation has a container
		// to step over.
		JPanel unnamed = new JPanel();
		unnamed.add(inner);
		// Bridge.show returns once the frame has focus, so focus events from later tests come from
		// this window.
		frame = Bridge.show(null, label, field, password, radioPanel, before, unnamed, after, new JScrollPane(table), tree);
	}

	@AfterAll
	static void closeWindow() {
		Bridge.run(frame::dispose);
	}

	static UIAProvider element(Component component) {
		return UIAProvider.safeCreate(component);
	}

	/**
	 * Tree nodes and table cells have contexts but no component of their own, so their providers
	 * are made from the context on the dispatch thread.
	 */
	static UIAProvider element(AccessibleContext ctx) {
		return Bridge.edt(() -> UIAProvider.create(ctx));
	}

	@Test
	void propertiesOfElements() {
		UIAProvider edit = element(field);
		// The field has no name set, so this reads the text of the label linked to it in
		// showWindow.
		assertEquals("Name:", Bridge.property(edit, 30005));
		assertEquals(50004, Bridge.property(edit, 30003));
		// This property has no value for a plain field, and the bridge reads that as null.
		assertNull(Bridge.property(edit, 30004));
		// The same property is false for the plain field and true for the password field.
		assertEquals(false, Bridge.property(edit, 30019));
		assertEquals(true, Bridge.property(element(password), 30019));
		assertEquals("javax.swing.JTextField", Bridge.property(edit, 30012));
		assertEquals("JavaSwingUIA", Bridge.property(edit, 30024));

		// Bounds are screen x, y, width and height. For example, a field at (100, 40) that is 120
		// by 20 gives {100, 40, 120, 20}, and its point below is the centre {160, 50}; the integer
		// halves of the size are used.
		double[] bounds = edit.safeGetBoundingRectangle();
		Point p = Bridge.edt(field::getLocationOnScreen);
		assertArrayEquals(new double[] { p.x, p.y, field.getWidth(), field.getHeight() }, bounds);
		assertArrayEquals(new double[] { p.x + field.getWidth() / 2, p.y + field.getHeight() / 2 },
				(double[])Bridge.property(edit, 30014));

		UIAProvider middle = element(radios[1]);
		// Positions count from 1, so the middle radio of three is 2 of 3.
		assertEquals(2, Bridge.property(middle, 30152));
		assertEquals(3, Bridge.property(middle, 30153));
	}

	@Test
	void navigationSkipsUnnamedPanelsAndWalksTablesByRows() {
		UIAProvider first = element(before).safeNavigate(UIAProvider.NavigateDirection_NextSibling);
		// The unnamed panel is stepped over: before's next sibling is inner, inner's next is
		// after, and inner's parent is the frame titled Test.
		assertEquals("Inner", Bridge.property(first, 30005));
		assertEquals("After", Bridge.property(first.safeNavigate(UIAProvider.NavigateDirection_NextSibling), 30005));
		assertEquals("Test", Bridge.property(first.safeNavigate(UIAProvider.NavigateDirection_Parent), 30005));

		UIAProvider grid = element(table);
		// A table's children are rows, each a TableRowProvider whose row counts from 0, and a
		// row's children are its cells.
		UIAProvider row0 = grid.safeNavigate(UIAProvider.NavigateDirection_FirstChild);
		assertEquals(50026, Bridge.property(row0, 30003));
		assertEquals("a1", Bridge.property(row0.safeNavigate(UIAProvider.NavigateDirection_FirstChild), 30005));
		// The second row holds row 1, so row + 1 is 2.
		assertEquals(2, ((TableRowProvider)row0.safeNavigate(UIAProvider.NavigateDirection_NextSibling)).row + 1);
		TableRowProvider last = (TableRowProvider)grid.safeNavigate(UIAProvider.NavigateDirection_LastChild);
		assertEquals(2, last.row);
		UIAProvider cell = last.safeNavigate(UIAProvider.NavigateDirection_LastChild);
		assertEquals("b3", Bridge.property(cell, 30005));
		assertEquals(2, ((TableRowProvider)cell.safeNavigate(UIAProvider.NavigateDirection_Parent)).row);

		// Child 0 of the tree's context is the root node, and its child 1 is wrapped twice below.
		AccessibleContext root = tree.getAccessibleContext().getAccessibleChild(0).getAccessibleContext();
		int[] id = element(root.getAccessibleChild(1).getAccessibleContext()).safeGetRuntimeId();
		// Two providers made separately for the same node give equal runtime IDs, so a client sees
		// them as one element.
		assertArrayEquals(id, element(root.getAccessibleChild(1).getAccessibleContext()).safeGetRuntimeId());

		UIAProvider fragmentRoot = element(field).safeGetFragmentRoot();
		// The field's fragment root is the frame, which has a native window, so its handle is not
		// 0.
		assertEquals(frame, fragmentRoot.component);
		assertNotEquals(0L, fragmentRoot.safeGetNativeWindowHandle());
	}

	@Test
	void tableRowsEndAtTheirEdges() {
		UIAProvider grid = element(table);
		UIAProvider row0 = grid.safeNavigate(UIAProvider.NavigateDirection_FirstChild);
		assertNull(row0.safeNavigate(UIAProvider.NavigateDirection_PreviousSibling));
		assertNull(grid.safeNavigate(UIAProvider.NavigateDirection_LastChild).safeNavigate(UIAProvider.NavigateDirection_NextSibling));
	}

	@Test
	void hitTestAndFocusQuery() throws Exception {
		Point p = Bridge.edt(before::getLocationOnScreen);
		p.translate(before.getWidth() / 2, before.getHeight() / 2);
		// The monitor answers hit tests once the mouse has been over a window, as a user's has.
		Robot robot = new Robot();
		robot.mouseMove(p.x, p.y);
		robot.waitForIdle();
		// The hit test at the button's centre returns the button itself rather than the frame
		// around it.
		UIAProvider hit = element(frame).safeElementProviderFromPoint(p.x, p.y);
		assertEquals("Before", Bridge.property(hit, 30005));

		int mark = Bridge.mark();
		Bridge.focus(after);
		// Waiting for the printed focus event for after ensures the focus query below sees the
		// move.
		Bridge.await(mark, "^uia event 20005 50000 \"After\"$");
		// The focus is found for the whole application, whichever element is asked: hit is the
		// button before, yet after is returned.
		assertEquals("After", Bridge.property(hit.safeGetFocus(), 30005));
	}
}
