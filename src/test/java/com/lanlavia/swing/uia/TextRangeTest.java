/*
 * Exercises the Text pattern of Swing text components by invoking provider methods by name through
 * Bridge.call. One window, built once before the tests and disposed after them, holds a plain text
 * area, a styled pane whose first four characters are bold, and a text area whose accessible
 * context returns no editable text. Most ranges come from selecting offsets in the area and
 * reading back the pattern's selection, so the assertions depend on the area's fixed 18-character
 * text.
 */
package com.lanlavia.swing.uia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Text pattern and its text ranges, called as the bridge calls them.
 */
class TextRangeTest {
	/**
	 * Start and End are endpoint codes; Character, Word and Line are text unit codes, numbered as
	 * in the UI Automation enumerations.
	 */
	static final int Start = 0, End = 1, Character = 0, Word = 2, Line = 3;
	static JFrame frame;
	static JTextArea area = new JTextArea("one two\nthree four");
	static JTextPane pane = new JTextPane();
	// Text whose accessible context offers no editable text.
	static JTextArea readOnly = new JTextArea("read only") {
		@Override
		public AccessibleContext getAccessibleContext() {
			if (accessibleContext == null)
				accessibleContext = new AccessibleJTextArea() {
					@Override
					public AccessibleEditableText getAccessibleEditableText() {
						return null;
					}
				};
			return accessibleContext;
		}
	};

	@BeforeAll
	static void showWindow() throws Exception {
		SimpleAttributeSet bold = new SimpleAttributeSet();
		StyleConstants.setBold(bold, true);
		// The bold attributes cover offsets 0 to 4, and the plain run follows at offset 4.
		pane.getDocument().insertString(0, "bold", bold);
		pane.getDocument().insertString(4, " plain", null);
		frame = Bridge.show(null, area, pane, readOnly);
	}

	@AfterAll
	static void closeWindow() {
		Bridge.run(frame::dispose);
	}

	/** The Text pattern's selection range after selecting from start to end. */
	static TextRangeProvider selection(int start, int end) {
		Bridge.run(() -> area.select(start, end));
		UIAProvider element = UIAProvider.safeCreate(area);
		// Each call builds a fresh provider for the area and keeps only the first range of the
		// returned array.
		return ((TextRangeProvider[])Bridge.call(element, "safeGetSelection"))[0];
	}

	static Object call(TextRangeProvider range, String method, Object... args) {
		return Bridge.call(range, method, args);
	}

	static String text(TextRangeProvider range) {
		// -1 is passed as the maximum length, and the assertions expect the range's whole text
		// back.
		return (String)call(range, "safeGetText", -1);
	}

	@Test
	void textPatternAndRanges() {
		TextRangeProvider two = selection(4, 7);
		assertEquals("two", text(two));
		TextRangeProvider document = (TextRangeProvider)Bridge.call(UIAProvider.safeCreate(area), "safeDocumentRange");
		assertEquals("one two\nthree four", text(document));

		TextRangeProvider range = (TextRangeProvider)call(two, "cloneTextRange");
		assertEquals(true, call(range, "safeCompare", two));
		assertEquals(true, call(range, "safeExpandToEnclosingUnit", Line));
		assertTrue(text(range).startsWith("one two"));
		assertEquals(false, call(range, "safeCompare", two));
		call(range, "safeExpandToEnclosingUnit", Word);
		assertEquals("one", text(range));
		// Moving "one" by two characters leaves a one-character range at offset 2, hence "e".
		assertEquals(2, call(range, "safeMove", Character, 2));
		assertEquals("e", text(range));
		assertEquals(2, call(range, "safeMove", Word, 2));
		assertEquals("two", text(range));
		// The document range already starts at offset 0, so moving back five characters moves
		// nothing and returns 0.
		assertEquals(0, call(document, "safeMove", Character, -5));

		// Endpoint compares return offset differences: 4 - 0 = 4 for the starts, and 7 - 18 = -11
		// for the ends.
		assertEquals(4, call(two, "safeCompareEndpoints", Start, document, Start));
		assertEquals(-11, call(two, "safeCompareEndpoints", End, document, End));
		TextRangeProvider wo = selection(4, 7);
		// The start moves from 4 to 5, giving "wo"; the end then moves from 7 to 8 to take in the
		// newline.
		assertEquals(1, call(wo, "safeMoveEndpointByUnit", Start, Character, 1));
		assertEquals("wo", text(wo));
		assertEquals(1, call(wo, "safeMoveEndpointByUnit", End, Character, 1));
		assertEquals("wo\n", text(wo));
		assertEquals(true, call(wo, "safeMoveEndpointByRange", End, document, End));
		assertEquals("wo\nthree four", text(wo));
		// With both endpoints at the document's, the range spans 0 to 18, and expanding to Word
		// keeps the first word.
		assertEquals(true, call(wo, "safeMoveEndpointByRange", Start, document, Start));
		call(wo, "safeExpandToEnclosingUnit", Word);
		assertEquals("one", text(wo));
		// A degenerate range inside "two" expands to that word's full span, 4 to 7.
		TextRangeProvider inTwo = selection(5, 5);
		call(inTwo, "safeExpandToEnclosingUnit", Word);
		assertEquals(true, call(inTwo, "safeCompare", selection(4, 7)));

		TextRangeProvider bold = ((TextRangeProvider[])Bridge.call(UIAProvider.safeCreate(pane), "safeGetSelection"))[0];
		// The attribute requested with id 40007 is expected to report 700 for the bold run.
		assertEquals(700, ((WinVariant)call(bold, "safeGetAttributeValue", 40007)).value);

		double[] box = (double[])call(two, "safeGetBoundingRectangles");
		Rectangle screen = Bridge.edt(() -> new Rectangle(area.getLocationOnScreen(), area.getSize()));
		// The first four values are read as the x, y, width and height of a rectangle in screen
		// coordinates.
		assertTrue(screen.contains(new Rectangle((int)box[0], (int)box[1], (int)box[2], (int)box[3])), screen + " " + box[0] + "," + box[1]);
		UIAProvider enclosing = (UIAProvider)call(two, "safeGetEnclosingElement");
		assertEquals(area.getAccessibleContext(), enclosing.ctx);
		call(two, "safeSelect");
		assertEquals("two", Bridge.edt(area::getSelectedText));
	}

	@Test
	void rangesAtTheEndsOfTheDocument() {
		TextRangeProvider end = selection(18, 18);
		// A degenerate range at offset 18 can still move back one character, and it then covers
		// the last character.
		assertEquals(-1, call(end, "safeMove", Character, -1));
		assertEquals("r", text(end));

		TextRangeProvider last = selection(17, 17);
		// From offset 17 only one character remains, so the move returns 1 and the range becomes
		// degenerate at offset 18.
		assertEquals(1, call(last, "safeMove", Character, 5));
		assertEquals(18, call(last, "safeCompareEndpoints", Start, selection(0, 0), Start));
		assertEquals(0, call(last, "safeCompareEndpoints", End, last, Start));

		TextRangeProvider two = selection(4, 7);
		// Moving the end four characters back would pass the start at 4; the test expects no
		// movement and unchanged text.
		assertEquals(0, call(two, "safeMoveEndpointByUnit", End, Character, -4));
		assertEquals("two", text(two));
	}

	@Test
	void rangesOverTextThatCannotBeEdited() {
		TextRangeProvider range = (TextRangeProvider)Bridge.call(UIAProvider.safeCreate(readOnly), "safeDocumentRange");
		assertEquals("read only", text(range));
		// The nine-character text limits a 20-character move to 9.
		assertEquals(9, call(range, "safeMove", Character, 20));
		assertEquals(true, call(range, "safeExpandToEnclosingUnit", Line));
		assertEquals("read only", text(range));
		call(range, "safeMove", Character, 20);
		assertEquals(-1, call(range, "safeMove", Character, -1));
		assertEquals("y", text(range));
	}
}
