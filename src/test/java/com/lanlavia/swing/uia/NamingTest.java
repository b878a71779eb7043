/*
 * Checks which source gives an element its name, and how an element's place changes its control
 * type, on components in one shared frame. Each field is set up so it lacks every source before
 * the one under test: an explicit name, then the description, then a labelled-by relation, then an
 * icon's description. The table mixes a check-box column with a header, a check-box column with an
 * empty header and only a labelled renderer, and text columns. A table outside any window shows
 * the result when no parent can be found.
 */
package com.lanlavia.swing.uia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRelation;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that names and control types rest on: PromptFinder's order of sources and
 * determineControlType's place-dependent roles.
 */
class NamingTest {
	static JFrame frame;
	static JTextField named = new JTextField();
	static JTextField described = new JTextField();
	static JTextField labelled = new JTextField();
	/**
	 * An icon made from no image data still carries the description Picture, which becomes the
	 * button's name.
	 */
	static JButton icon = new JButton(new ImageIcon(new byte[0], "Picture"));
	/**
	 * With empty text, the check box can only be named by the label beside it in its panel.
	 */
	static JCheckBox agree = new JCheckBox("");
	static JCheckBox unlabelledRenderer = new JCheckBox("");
	static JTable table = new JTable(new DefaultTableModel(new Object[][] { { true, false, "text", "label" } }, new Object[] { "Done", "", "Text", "Label" }) {
		@Override
		public Class<?> getColumnClass(int column) {
			return (column < 2)? Boolean.class : String.class;
		}
	});
	// A table in no container: its accessible parent, and so its JTable, cannot be found.
	static JTable loose = new JTable(new Object[][] { { "" } }, new Object[] { "A" });
	static JList<String> list = new JList<>(new String[] { "item" });
	static JTree tree = new JTree();

	@BeforeAll
	static void showWindow() {
		named.getAccessibleContext().setAccessibleName("Name");
		named.getAccessibleContext().setAccessibleDescription("Description");
		// The empty name makes the next source, the description, win; the label added below is
		// never reached.
		described.getAccessibleContext().setAccessibleName("");
		described.getAccessibleContext().setAccessibleDescription("Description");
		labelBy(described, "Label");
		labelled.getAccessibleContext().setAccessibleName("");
		labelBy(labelled, "Label");
		JPanel agreement = new JPanel();
		agreement.add(agree);
		agreement.add(new JLabel("I agree"));
		// The second column's renderer is named only by the label that labels it.
		labelBy(unlabelledRenderer, "Renderer");
		// Every cell of column 1 is drawn by this same check box instance.
		table.getColumnModel().getColumn(1).setCellRenderer((t, value, selected, focus, row, column) -> unlabelledRenderer);
		// Column 2 is drawn as a read-only text field, while column 3 keeps the default renderer.
		table.getColumnModel().getColumn(2).setCellRenderer((t, value, selected, focus, row, column) -> {
			JTextField text = new JTextField(String.valueOf(value));
			text.setEditable(false);
			return text;
		});
		frame = Bridge.show(null, named, described, labelled, icon, agreement, table, list, tree);
	}

	@AfterAll
	static void closeWindow() {
		Bridge.run(frame::dispose);
	}

	static void labelBy(Accessible target, String label) {
		target.getAccessibleContext().getAccessibleRelationSet().add(
				new AccessibleRelation(AccessibleRelation.LABELED_BY, new JLabel(label)));
	}

	/**
	 * Follows child indexes down from the component's context. Because the table here has one row,
	 * index n is the cell in column n.
	 */
	static AccessibleContext child(Accessible parent, int... indexes) {
		AccessibleContext ctx = parent.getAccessibleContext();
		for (int index : indexes)
			ctx = ctx.getAccessibleChild(index).getAccessibleContext();
		return ctx;
	}

	static String name(AccessibleContext ctx) {
		// Runs on the dispatch thread through Bridge.edt, where the accessible tree is read.
		return Bridge.edt(() -> PromptFinder.determineName(ctx));
	}

	static String name(Component component) {
		return (String)Bridge.property(UIAProvider.safeCreate(component), 30005);
	}

	static int controlType(AccessibleContext ctx) {
		return (Integer)Bridge.property(Bridge.edt(() -> UIAProvider.create(ctx)), 30003);
	}

	@Test
	void nameSourcesInOrder() {
		assertEquals("Name", name(named));
		assertEquals("Description", name(described));
		assertEquals("Label", name(labelled));
		assertEquals("Picture", name(icon));
	}

	@Test
	void checkBoxIsNamedByTheLabelThatFollowsIt() {
		assertEquals("I agree", name(agree));
	}

	@Test
	void checkBoxInATableIsNamedByItsColumnHeaderThenByItsRenderer() {
		// Column 0 has the header Done. Column 1's header is empty, so the label linked to its
		// renderer is used instead.
		assertEquals("Done", name(child(table, 0)));
		assertEquals("Renderer", name(child(table, 1)));
		// With no parent found, there is no header or renderer to ask, so no name is given.
		assertNull(name(child(loose, 0)));
	}

	@Test
	void labelsAndTextTakeTheirControlTypeFromTheirPlace() {
		// A list child and a tree node each take the type their parent gives them. Column 3, drawn
		// by the default renderer, gets the same type as column 2's text field.
		assertEquals(50007, controlType(child(list, 0)));
		assertEquals(50024, controlType(child(tree, 0, 0)));
		assertEquals(50029, controlType(child(table, 3)));
		assertEquals(50029, controlType(child(table, 2)));
	}
}
