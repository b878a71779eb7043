/*
 * Reads the control patterns that providers claim for standard Swing controls, then operates those
 * controls through the pattern methods the bridge calls and checks the effect on the Swing models.
 * The tests share one frame and read JTree's default model, where the root starts expanded and its
 * children start collapsed. treeItem rebuilds a node's provider on the dispatch thread on each
 * call, so state is read afresh after every operation. Pattern support is checked by the raw
 * number the bridge passes.
 */
package com.lanlavia.swing.uia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.KeyboardFocusManager;
import java.util.concurrent.atomic.AtomicInteger;

import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reading the patterns that elements claim, and operating controls through them.
 */
class PatternTest {
	static JFrame frame;
	static JButton button = new JButton("Go");
	static JCheckBox check = new JCheckBox("Check");
	static JTextField field = new JTextField("text", 10);
	static JComboBox<String> combo = new JComboBox<>(new String[] { "one", "two", "three" });
	/**
	 * Minimum 10, maximum 90, value 30; these are read back below as range values.
	 */
	static JSlider slider = new JSlider(10, 90, 30);
	static JTable table = new JTable(new Object[][] { { "a1", "b1" }, { "a2", "b2" } }, new Object[] { "A", "B" });
	static JTree tree = new JTree();

	@BeforeAll
	static void showWindow() {
		// Item two is selected, so the combo's value string reads two.
		combo.setSelectedIndex(1);
		frame = Bridge.show(null, button, check, field, combo, slider, new JScrollPane(table), tree);
	}

	@AfterAll
	static void closeWindow() {
		Bridge.run(frame::dispose);
	}

	/** The provider of the tree node reached from the root through the given child indexes. */
	static UIAProvider treeItem(int... childIndexes) {
		// With no indexes, this gives the provider of the root node itself.
		return Bridge.edt(() -> {
			AccessibleContext ctx = tree.getAccessibleContext().getAccessibleChild(0).getAccessibleContext();
			for (int index : childIndexes)
				ctx = ctx.getAccessibleChild(index).getAccessibleContext();
			return UIAProvider.create(ctx);
		});
	}

	@Test
	void readingPatterns() {
		UIAProvider go = UIAProvider.safeCreate(button);
		assertTrue(go.safeIsPatternSupported(10000));
		assertFalse(go.safeIsPatternSupported(10015));
		AtomicInteger clicks = new AtomicInteger();
		button.addActionListener(e -> clicks.incrementAndGet());
		// The count is read right after, so this relies on safeInvoke finishing the click before
		// it returns.
		go.safeInvoke();
		assertEquals(1, clicks.get());

		UIAProvider box = UIAProvider.safeCreate(check);
		assertTrue(box.safeIsPatternSupported(10015));
		box.safeToggle();
		assertTrue(check.isSelected());
		// A fresh provider reads the new state: 1 after one toggle from unchecked.
		assertEquals(1, UIAProvider.safeCreate(check).safeGetToggleState());

		UIAProvider edit = UIAProvider.safeCreate(field);
		assertTrue(edit.safeIsPatternSupported(10014));
		assertEquals("text", edit.safeGetValueString());
		assertFalse(edit.safeGetIsReadOnly());
		assertEquals("two", UIAProvider.safeCreate(combo).safeGetValueString());

		UIAProvider range = UIAProvider.safeCreate(slider);
		assertTrue(range.safeIsPatternSupported(10003));
		assertArrayEquals(new double[] { 30, 10, 90 },
				new double[] { range.safeGetValue(), range.safeGetMinimum(), range.safeGetMaximum() });

		UIAProvider colors = treeItem(0);
		assertTrue(colors.safeIsPatternSupported(10005));
		// The root's first child starts collapsed, while the root itself is expanded.
		assertEquals(UIAProvider.ExpandCollapseState_Collapsed, colors.safeGetExpandCollapseState());
		assertEquals(UIAProvider.ExpandCollapseState_Expanded, treeItem().safeGetExpandCollapseState());
		// Row 0 is the root, so row 1 is its first child: treeItem(0) is selected and treeItem(1)
		// is not.
		Bridge.run(() -> tree.setSelectionRow(1));
		assertTrue(treeItem(0).safeGetIsSelected());
		assertFalse(treeItem(1).safeGetIsSelected());

		UIAProvider grid = UIAProvider.safeCreate(table);
		assertTrue(grid.safeIsPatternSupported(10006));
		assertEquals(2, grid.safeGetRowCount());
		assertEquals(2, grid.safeGetColumnCount());
		// safeGetItem takes the row, then the column, so (1, 0) is the cell a2.
		UIAProvider cell = grid.safeGetItem(1, 0);
		assertEquals("a2", Bridge.property(cell, 30005));
		assertTrue(cell.safeIsPatternSupported(10007));
		// Row 1, column 0, spanning one row and one column.
		assertArrayEquals(new int[] { 1, 0, 1, 1 },
				new int[] { cell.safeGetRow(), cell.safeGetColumn(), cell.safeGetRowSpan(), cell.safeGetColumnSpan() });
		assertEquals(table, cell.safeGetContainingGrid().component);
		// The column header item carries the header text A.
		assertEquals("A", Bridge.property(cell.safeGetColumnHeaderItems()[0], 30005));
	}

	@Test
	void operatingControls() {
		UIAProvider.safeCreate(field).safeSetFocus();
		// Focus moves asynchronously, so the owner is polled for up to 5 s (100 tries of 50 ms).
		for (int tries = 0; tries < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != field; ++tries)
			Bridge.sleep(50);
		assertEquals(field, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());

		UIAProvider.safeCreate(field).safeSetValueString("new text");
		assertEquals("new text", field.getText());
		UIAProvider.safeCreate(slider).safeSetValue(70);
		assertEquals(70, slider.getValue());

		// With every child collapsed, row 2 is the root's second child, which treeItem(1) also
		// reaches.
		TreePath sports = Bridge.edt(() -> tree.getPathForRow(2));
		UIAProvider sportsItem = treeItem(1);
		sportsItem.safeExpand();
		assertTrue(tree.isExpanded(sports));
		// Expanding a node that is already expanded leaves it expanded rather than toggling it.
		sportsItem.safeExpand();
		assertTrue(tree.isExpanded(sports));
		sportsItem.safeCollapse();
		assertFalse(tree.isExpanded(sports));

		// Select replaces the selection and AddToSelection adds to it. With sports collapsed
		// again, child 0 is row 1 and child 2 is row 3.
		treeItem(0).safeSelect();
		treeItem(2).safeAddToSelection();
		assertArrayEquals(new int[] { 1, 3 }, Bridge.edt(tree::getSelectionRows));
		// Removing child 0 leaves row 3. Select on child 1 then replaces everything with row 2.
		treeItem(0).safeRemoveFromSelection();
		assertArrayEquals(new int[] { 3 }, Bridge.edt(tree::getSelectionRows));
		treeItem(1).safeSelect();
		assertArrayEquals(new int[] { 2 }, Bridge.edt(tree::getSelectionRows));
	}
}
