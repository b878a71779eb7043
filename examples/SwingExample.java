/*
 * Starts the UI Automation bridge from the library path given as the first argument, then builds
 * and shows one frame on the event dispatch thread. The frame holds a menu, a labelled text field
 * and several standard controls for automation clients to read.
 */
import com.lanlavia.swing.uia.UIASupport;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * A Swing application that starts the bridge before it shows its only window. Run it as
 * java -cp target/classes examples/SwingExample.java <absolute path of the built library>
 */
public class SwingExample
{
	public static void main(String[] args)
	{
		// The bridge is created on the main thread before invokeLater, so it is running when the
		// window appears. Running without an argument throws here.
		new UIASupport(args[0]);
		SwingUtilities.invokeLater(() ->
		{
			JFrame frame = new JFrame("Swing UIA example");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			JMenuBar menuBar = new JMenuBar();
			JMenu menu = new JMenu("File");
			menu.setMnemonic('F');
			menu.add(new JMenuItem("Open"));
			menu.add(new JMenuItem("Save"));
			menuBar.add(menu);
			frame.setJMenuBar(menuBar);

			JLabel label = new JLabel("Name:");
			JTextField field = new JTextField(12);
			// Linking the label to the field gives the field "Name:" as its accessible name.
			label.setLabelFor(field);
			JTable table = new JTable(new Object[][] { { "1", "one" }, { "2", "two" } }, new Object[] { "Number", "Word" });
			// Sizes the scroll pane's viewport to the table's own preferred size, so both rows
			// show without scrolling.
			table.setPreferredScrollableViewportSize(table.getPreferredSize());

			frame.setLayout(new FlowLayout());
			frame.add(label);
			frame.add(field);
			frame.add(new JCheckBox("Check"));
			frame.add(new JButton("OK"));
			frame.add(new JList<>(new String[] { "a", "b", "c" }));
			frame.add(new JScrollPane(table));
			frame.add(new JTree());
			frame.pack();
			frame.setVisible(true);
		});
	}
}
