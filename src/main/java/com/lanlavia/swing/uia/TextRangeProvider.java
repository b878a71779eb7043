package com.lanlavia.swing.uia;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.BreakIterator;
import java.util.concurrent.Callable;

import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleExtendedText;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleTextSequence;
import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

/**
 * Exposes Swing accessible text as a UI Automation text range. The range is a pair of character
 * offsets, with rangeEnd exclusive, plus an anchor from which unit lookups and moves start. The
 * private methods do the work, and each safe* wrapper runs one of them on the event dispatch
 * thread.
 */
public class TextRangeProvider
{
	//
	// IMPORTANT: the constant values are copied here from UIAutomationClient.h (or Automation.h).
	// Make sure any changes in Automation.h are reflected here.
	//

	// TextPatternRangeEndpoint
	private static final int TextPatternRangeEndpoint_Start = 0;
	private static final int TextPatternRangeEndpoint_End = 1;

	// TextUnit
	private static final int TextUnit_Character = 0;
	private static final int TextUnit_Format = 1;
	private static final int TextUnit_Word = 2;
	private static final int TextUnit_Line = 3;
	private static final int TextUnit_Paragraph = 4;
	private static final int TextUnit_Page = 5;
	private static final int TextUnit_Document = 6;

	// TextAttributeId
	private static final int UIA_AnimationStyleAttributeId = 40000;
	private static final int UIA_BackgroundColorAttributeId = 40001;
	private static final int UIA_BulletStyleAttributeId = 40002;
	private static final int UIA_CapStyleAttributeId = 40003;
	private static final int UIA_CultureAttributeId = 40004;
	private static final int UIA_FontNameAttributeId = 40005;
	private static final int UIA_FontSizeAttributeId = 40006;
	private static final int UIA_FontWeightAttributeId = 40007;
	private static final int UIA_ForegroundColorAttributeId = 40008;
	private static final int UIA_HorizontalTextAlignmentAttributeId = 40009;
	private static final int UIA_IndentationFirstLineAttributeId = 40010;
	private static final int UIA_IndentationLeadingAttributeId = 40011;
	private static final int UIA_IndentationTrailingAttributeId = 40012;
	private static final int UIA_IsHiddenAttributeId = 40013;
	private static final int UIA_IsItalicAttributeId = 40014;
	private static final int UIA_IsReadOnlyAttributeId = 40015;
	private static final int UIA_IsSubscriptAttributeId = 40016;
	private static final int UIA_IsSuperscriptAttributeId = 40017;
	private static final int UIA_MarginBottomAttributeId = 40018;
	private static final int UIA_MarginLeadingAttributeId = 40019;
	private static final int UIA_MarginTopAttributeId = 40020;
	private static final int UIA_MarginTrailingAttributeId = 40021;
	private static final int UIA_OutlineStylesAttributeId = 40022;
	private static final int UIA_OverlineColorAttributeId = 40023;
	private static final int UIA_OverlineStyleAttributeId = 40024;
	private static final int UIA_StrikethroughColorAttributeId = 40025;
	private static final int UIA_StrikethroughStyleAttributeId = 40026;
	private static final int UIA_TabsAttributeId = 40027;
	private static final int UIA_TextFlowDirectionsAttributeId = 40028;
	private static final int UIA_UnderlineColorAttributeId = 40029;
	private static final int UIA_UnderlineStyleAttributeId = 40030;
	private static final int UIA_AnnotationTypesAttributeId = 40031;
	private static final int UIA_AnnotationObjectsAttributeId = 40032;
	private static final int UIA_StyleNameAttributeId = 40033;
	private static final int UIA_StyleIdAttributeId = 40034;
	private static final int UIA_LinkAttributeId = 40035;
	private static final int UIA_IsActiveAttributeId = 40036;
	private static final int UIA_SelectionActiveEndAttributeId = 40037;
	private static final int UIA_CaretPositionAttributeId = 40038;
	private static final int UIA_CaretBidiModeAttributeId = 40039;
	private static final int UIA_LineSpacingAttributeId = 40040;
	private static final int UIA_BeforeParagraphSpacingAttributeId = 40041;
	private static final int UIA_AfterParagraphSpacingAttributeId = 40042;
	private static final int UIA_SayAsInterpretAsAttributeId = 40043;

	// HorizontalTextAlignment
	private static final int HorizontalTextAlignment_Left = 0;
	private static final int HorizontalTextAlignment_Centered = 1;
	private static final int HorizontalTextAlignment_Right = 2;
	private static final int HorizontalTextAlignment_Justified = 3;

	private AccessibleComponent component;
	private AccessibleText accessibleText;
	private AccessibleExtendedText extendedText;
	private AccessibleEditableText editableText;

	private int rangeStart;
	private int rangeEnd;
	/**
	 * After any expand or move, the anchor equals rangeStart.
	 */
	private int anchor;
	boolean didExpand = false;
	boolean didMove = false;

	/**
	 * Returns null when the context has no text, or when that text does not implement
	 * AccessibleExtendedText. Line, attribute-run and text-sequence lookups need that interface.
	 */
	public static TextRangeProvider Create(AccessibleContext ctx)
	{
		AccessibleText at = ctx.getAccessibleText();
		if (at == null)
		{
			return null;
		}

		if (at instanceof AccessibleExtendedText)
		{
			return new TextRangeProvider(
				ctx.getAccessibleComponent(),
				(AccessibleExtendedText)at,
				ctx.getAccessibleEditableText()
			);
		}
		else
		{
			return null;
		}
	}

	public TextRangeProvider(AccessibleComponent _component, AccessibleExtendedText _extendedText, AccessibleEditableText _editableText)
	{
		this.component = _component;
		this.extendedText = _extendedText;
		this.accessibleText = (AccessibleText)this.extendedText;
		this.editableText = _editableText;

		// The initial range is the current selection, with the anchor at its start, so a bare
		// caret gives a collapsed range. Empty or missing editable text leaves all three offsets
		// at 0.
		if (this.editableText != null)
		{
			if (this.editableText.getCharCount() == 0)
			{
				return;
			}

			this.rangeStart = this.editableText.getSelectionStart();
			this.rangeEnd = this.editableText.getSelectionEnd();
			this.anchor = this.rangeStart;
		}
		else
		{
			UIASupport.sayIt("no editable text");
		}
	}

	/**
	 * Copies every field except didMove, which the copy starts as false.
	 */
	public TextRangeProvider(TextRangeProvider other)
	{
		this.component = other.component;
		this.accessibleText = other.accessibleText;
		this.extendedText = other.extendedText;
		this.editableText = other.editableText;
		this.rangeStart = other.rangeStart;
		this.rangeEnd = other.rangeEnd;
		this.anchor = other.anchor;
		this.didExpand = other.didExpand;
	}

	private TextRangeProvider cloneTextRange()
	{
		return new TextRangeProvider(this);
	}

	/**
	 * Ranges are equal only over the same text object, compared by identity, and with the same
	 * start, end and anchor.
	 */
	private Boolean compare(TextRangeProvider other)
	{
		return (
			this.extendedText == other.extendedText
			&& this.rangeStart == other.rangeStart
			&& this.rangeEnd == other.rangeEnd
			&& this.anchor == other.anchor
		);
	}

	/**
	 * Returns a signed offset difference that is negative when this endpoint comes first. For
	 * example, start 5 against a target end of 12 gives -7.
	 */
	private int compareEndpoints(int endpoint, TextRangeProvider targetRange, int targetEndpoint)
	{
		int first = (endpoint == TextPatternRangeEndpoint_Start) ? rangeStart : rangeEnd;
		int second = (targetEndpoint == TextPatternRangeEndpoint_Start) ? targetRange.rangeStart : targetRange.rangeEnd;

		return first - second;
	}

	/**
	 * Finds the word containing the anchor by running a word BreakIterator over the anchor's line.
	 * Break offsets are relative to the line, so each one is shifted by sequence.startIndex. For a
	 * line starting at 40 with breaks 0, 4 and 5, an anchor of 42 gives the range 40..44. Runs of
	 * spaces or punctuation are segments too. The anchor moves to the word's start, and didExpand
	 * is left as it was.
	 */
	private boolean expandToEnclosingWordUsingBreakIterator()
	{
		AccessibleTextSequence sequence = extendedText.getTextSequenceAt(AccessibleExtendedText.LINE, anchor);
		if (sequence == null)
		{
			return false;
		}

		BreakIterator iterator = BreakIterator.getWordInstance(JComponent.getDefaultLocale());
		iterator.setText(sequence.text);

		int wordStartOffset = iterator.first();
		int wordEndOffset = iterator.next();

		// An empty line yields no segment and no word.
		if ((wordStartOffset == BreakIterator.DONE) || (wordEndOffset == BreakIterator.DONE))
		{
			return false;
		}

		while (true)
		{
			if (wordStartOffset + sequence.startIndex <= anchor && anchor < wordEndOffset + sequence.startIndex)
			{
				// found it
				rangeStart = wordStartOffset + sequence.startIndex;
				rangeEnd = wordEndOffset + sequence.startIndex;
				anchor = rangeStart;
				return true;
			}
			else
			{
				// keep looking
				wordStartOffset = wordEndOffset;
				wordEndOffset = iterator.next();
				if (wordEndOffset == BreakIterator.DONE)
				{
					return false;
				}
			}
		}
	}

	/**
	 * Expands to the unit containing the anchor and then moves the anchor to the new start. A
	 * later move or collapse therefore starts from the unit's start.
	 */
	private boolean expandToEnclosingUnit(int unit)
	{
		// check to see if it is a special case where we should use the break iterator
		if (unit == TextUnit_Word && extendedText instanceof JTextComponent.AccessibleJTextComponent)
		{
			return expandToEnclosingWordUsingBreakIterator();
		}

		int javaUnit = toJavaUnit(unit);
		if (javaUnit == -1)
		{
			UIASupport.sayIt("failed to convert UIA unit %d", unit);
		}

		AccessibleTextSequence sequence = extendedText.getTextSequenceAt(javaUnit, anchor);

		// Some implementations return no sequence when the anchor is one past the last
		// character of the document. If this happens and the last char is not one of \r\n,
		// we can just pretend the anchor is one behind the end of the document.
		if (sequence == null && javaUnit == AccessibleExtendedText.LINE && isOnePastLastCharOfDocument(anchor) && ! lastCharOfDocumentIsCrOrLf(anchor))
		{
			sequence = extendedText.getTextSequenceAt(javaUnit, anchor - 1);
		}

		if (sequence == null)
		{
			return false;
		}

		rangeStart = sequence.startIndex;
		rangeEnd = sequence.endIndex;
		didExpand = true;

		// When the range is collapsed the anchor will be the start of the range,
		// so update the anchor each time.
		anchor = rangeStart;

		return true;
	}

	private TextRangeProvider findAttribute(int attributeId, WinVariant val, boolean backward)
	{
		return null;
	}

	private TextRangeProvider findText(String text, boolean backward, boolean ignoreCase)
	{
		return null;
	}

	/**
	 * Reads attributes at the anchor only, not across the range. It returns null for unlisted ids
	 * or when no attributes exist. Bold maps to weight 700 and anything else to 400. Strikethrough
	 * and underline report 1 or 0, and colors are passed as their toString text.
	 */
	private WinVariant getAttributeValue(int attributeId)
	{
		AttributeSet as = accessibleText.getCharacterAttribute(anchor);
		if (as == null)
		{
			return null;
		}

		switch (attributeId)
		{
			case UIA_FontNameAttributeId: return new WinVariant( StyleConstants.getFontFamily(as) );
			case UIA_FontSizeAttributeId: return new WinVariant( StyleConstants.getFontSize(as) );
			case UIA_ForegroundColorAttributeId: return new WinVariant( StyleConstants.getForeground(as).toString() );
			case UIA_BackgroundColorAttributeId: return new WinVariant( StyleConstants.getBackground(as).toString() );
			case UIA_HorizontalTextAlignmentAttributeId: return new WinVariant( getUiaAlignment(as) );
			case UIA_IndentationFirstLineAttributeId: return new WinVariant( StyleConstants.getFirstLineIndent(as) );
			case UIA_IndentationLeadingAttributeId: return new WinVariant( StyleConstants.getLeftIndent(as) );
			case UIA_IndentationTrailingAttributeId: return new WinVariant( StyleConstants.getRightIndent(as) );
			case UIA_IsItalicAttributeId: return new WinVariant( StyleConstants.isItalic(as) );
			case UIA_IsSubscriptAttributeId: return new WinVariant( StyleConstants.isSubscript(as) );
			case UIA_IsSuperscriptAttributeId: return new WinVariant( StyleConstants.isSuperscript(as) );
			case UIA_FontWeightAttributeId: return new WinVariant( StyleConstants.isBold(as) ? 700 : 400 );
			case UIA_StrikethroughStyleAttributeId: return new WinVariant( StyleConstants.isStrikeThrough(as) ? 1 : 0 );
			case UIA_UnderlineStyleAttributeId: return new WinVariant( StyleConstants.isUnderline(as) ? 1 : 0 );
			case UIA_LineSpacingAttributeId: return new WinVariant(StyleConstants.getLineSpacing(as));
		}

		return null;
	}
	
	/**
	 * Returns a single rectangle {x, y, width, height} for the first character of the range, in
	 * screen coordinates. A collapsed range returns null.
	 */
	private double[] getBoundingRectangles()
	{
		if (rangeStart == rangeEnd)
		{
			return null;
		}
	
		Rectangle bounds = accessibleText.getCharacterBounds(rangeStart);
		if (bounds == null)
		{
			return null;
		}
	
		makeScreenRelative(bounds);
	
		double[] result = new double[4];
		result[0] = bounds.x;
		result[1] = bounds.y;
		result[2] = bounds.width;
		result[3] = bounds.height;
	
		return result;
	}
	
	private UIAProvider getEnclosingElement()
	{
		return (this.component != null) ? UIAProvider.create(this.component) : null;
	}
	
	private String getText(int maxLength)
	{
		// A negative maxLength asks for all of the text.
		String text = extendedText.getTextRange(rangeStart, rangeEnd);
		if (text != null && maxLength >= 0 && text.length() > maxLength)
			return text.substring(0, maxLength);
		return text;
	}
	
	/**
	 * Moves the anchor count units, forward for a positive count and backward for a negative one,
	 * then collapses the range onto the last unit reached. It returns the signed number of units
	 * moved, which is smaller than requested when the text runs out. A count of 0, or a unit with
	 * no Java counterpart, moves nothing and returns 0.
	 */
	private int move(int unit, int count)
	{
		// NOTE: UIA units are different than java units!
	
		// converts the unit into an accessible text sequence java unit, or fails if it cannot be converted
		int javaUnit = toJavaUnit(unit);
		if (javaUnit == -1)
		{
			return 0;
		}
	
		boolean movingBackward = false;
		if (count < 0)
		{
			movingBackward = true;
			count = Math.abs(count);
		}
	
		AccessibleTextSequence lastSuccessfulMove = null;
		int unitsMoved = 0;
	
		// When moving backwards by character from one past the last character of the document,
		// step onto the last character directly and count that as the first unit moved.
		if (javaUnit == AccessibleText.CHARACTER && movingBackward && isOnePastLastCharOfDocument(anchor))
		{
			anchor--;
			rangeStart = anchor;
			rangeEnd = rangeStart + 1;
	
			unitsMoved++;
			count--;
	
			lastSuccessfulMove = extendedText.getTextSequenceAt(javaUnit, anchor);
		}
	
		while (count > 0)
		{
			AccessibleTextSequence newSequence;
			if (movingBackward)
			{
				newSequence = extendedText.getTextSequenceBefore(javaUnit, anchor);
			}
			else
			{
				newSequence = extendedText.getTextSequenceAfter(javaUnit, anchor);
			}
	
			// When moving forward by character from the last character of the document, no sequence
			// is returned. In that case move the anchor to one past the end and return a collapsed range.
			if (newSequence == null && javaUnit == AccessibleText.CHARACTER && !movingBackward && isLastCharOfDocument(anchor))
			{
				anchor++;
				rangeStart = anchor;
				rangeEnd = rangeStart;
	
				unitsMoved++;
	
				// Return here so the collapsed position past the end is not overwritten by
				// lastSuccessfulMove below.
				return unitsMoved;
			}
	
			if (newSequence == null)
			{
				break;
			}
	
			unitsMoved++;
			count--;
	
			lastSuccessfulMove = newSequence;
			// The next step starts from the start of the unit just reached, so
			// getTextSequenceAfter or getTextSequenceBefore returns the neighbouring unit.
			anchor = newSequence.startIndex;
		}
	
		if (lastSuccessfulMove == null)
		{
			return 0;
		}
	
		rangeStart = lastSuccessfulMove.startIndex;
		rangeEnd = lastSuccessfulMove.endIndex;
		anchor = rangeStart;
	
		// For example, a request of -3 that finds only two characters before the start returns -2.
		return movingBackward ? unitsMoved * -1 : unitsMoved;
	}
	
	/**
	 * Moves one endpoint by running move() and then restoring the other endpoint. The start steps
	 * from the anchor, which sits at the range start; the end steps from the last character
	 * before it. Moving the start takes the start of the last unit reached, and moving the end
	 * takes that unit's end. If end would come before start, or nothing moves, all offsets are
	 * restored and 0 is returned.
	 */
	private int moveEndpointByUnit(int endpoint, int unit, int count)
	{
		// move the range
	
		int savedStart = rangeStart;
		int savedEnd = rangeEnd;
		if (endpoint == TextPatternRangeEndpoint_End && rangeEnd > 0)
		{
			anchor = rangeEnd - 1;
		}
	
		int unitsMoved = move(unit, count);
		if (unitsMoved == 0)
		{
			anchor = savedStart;
			return unitsMoved;
		}
	
		// fix up the endpoint we did NOT move
	
		if (endpoint == TextPatternRangeEndpoint_Start)
		{
			rangeEnd = savedEnd;
		}
		else
		{
			rangeStart = savedStart;
			anchor = rangeStart;
		}
	
		// fail if the range ends up inverted
	
		if (rangeEnd < rangeStart)
		{
			rangeStart = savedStart;
			rangeEnd = savedEnd;
			anchor = savedStart;
			return 0;
		}
	
		return unitsMoved;
	}
	
	/**
	 * Copies the target's chosen endpoint into this one; the result is not reordered and the
	 * anchor moves to the range start. An unknown endpoint value returns false and changes nothing.
	 */
	private boolean moveEndpointByRange(int endpoint, TextRangeProvider targetRange, int targetEndpoint)
	{
		int newValue = -1;
	
		switch (targetEndpoint)
		{
			case TextPatternRangeEndpoint_Start: newValue = targetRange.rangeStart; break;
			case TextPatternRangeEndpoint_End: newValue = targetRange.rangeEnd; break;
			default: return false;
		}
	
		switch (endpoint)
		{
			case TextPatternRangeEndpoint_Start: rangeStart = newValue; break;
			case TextPatternRangeEndpoint_End: rangeEnd = newValue; break;
			default: return false;
		}
	
		anchor = rangeStart;
		didMove = true;
	
		return true;
	}
	
	/**
	 * Selects from rangeStart to rangeEnd in the component. It returns false only when there is no
	 * editable text.
	 */
	private boolean select()
	{
		if (this.editableText == null)
		{
			return false;
		}
		this.editableText.selectText(rangeStart, rangeEnd);
		return true;
	}
	
	private boolean addToSelection()
	{
		return false;
	}
	
	private boolean removeFromSelection()
	{
		return false;
	}
	
	private boolean scrollIntoView(boolean alignToTop)
	{
		return false;
	}
	
	private UIAProvider[] getChildren()
	{
		return null;
	}

	//
	// Public
	//

	public void expandToDocument()
	{
		rangeStart = 0;
		rangeEnd = accessibleText.getCharCount();
		anchor = 0;
	}

	//
	// Helpers
	//
	
	private int toJavaUnit(int unit)
	{
		switch (unit)
		{
			// how to select one character
			case TextUnit_Character:
				return AccessibleText.CHARACTER;

			// how to select a run of text with the same format
			case TextUnit_Format:
				return AccessibleExtendedText.ATTRIBUTE_RUN;

			// how to select a word of text
			case TextUnit_Word:
				return AccessibleText.WORD;

			// how to select a line of text
			case TextUnit_Line:
				return AccessibleExtendedText.LINE;

			// how to select a paragraph of text
			case TextUnit_Paragraph:
				return AccessibleText.SENTENCE;

			default:
				return -1;
		}
	}
	
	private String uiaUnitName(int unit)
	{
		switch (unit)
		{
			case TextUnit_Character: return "char";
			case TextUnit_Format: return "format";
			case TextUnit_Word: return "word";
			case TextUnit_Line: return "line";
			case TextUnit_Paragraph: return "paragraph";
			case TextUnit_Page: return "page";
			case TextUnit_Document: return "document";
			default: return "unknown";
		}
	}
	
	/**
	 * Tests the anchor field against the last index; for a 10-character text that index is 9.
	 */
	private boolean isLastCharOfDocument(int offset)
	{
		return this.anchor == (this.accessibleText.getCharCount() - 1);
	}

	/**
	 * True only when the offset equals the character count, just past the last character. It is
	 * false for empty text, where offset 0 is both start and end.
	 */
	private boolean isOnePastLastCharOfDocument(int anchor)
	{
		return anchor > 0 && anchor == accessibleText.getCharCount();
	}

	/**
	 * Checks the character just before the given offset. A null result counts as not a line break.
	 */
	private boolean lastCharOfDocumentIsCrOrLf(int anchor)
	{
		String text = accessibleText.getAtIndex(AccessibleText.CHARACTER, anchor - 1);
		if (text == null)
		{
			return false;
		}

		char ch = text.charAt(0);
		return ch == '\r' || ch == '\n';
	}

	/**
	 * Any alignment other than center, right or justified, including ALIGN_LEFT, maps to Left.
	 */
	private int getUiaAlignment(AttributeSet as)
	{
		switch (StyleConstants.getAlignment(as))
		{
			case StyleConstants.ALIGN_CENTER: return HorizontalTextAlignment_Centered;
			case StyleConstants.ALIGN_RIGHT: return HorizontalTextAlignment_Right;
			case StyleConstants.ALIGN_JUSTIFIED: return HorizontalTextAlignment_Justified;
			default: return HorizontalTextAlignment_Left;
		}
	}

	// offsets the rectangle by the component's location on screen, if it can be determined
	private void makeScreenRelative(Rectangle rect)
	{
		if (this.component == null)
		{
			return;
		}

		try
		{
			// After an exception or a null location, the rectangle keeps component-relative
			// coordinates.
			Point p = this.component.getLocationOnScreen();
			if (p != null)
			{
				rect.x += p.x;
				rect.y += p.y;
			}
		}
		catch (Exception e)
		{
		}
	}

	//
	// Synchronize helpers
	//

	private TextRangeProvider safeFindAttribute(int attributeId, WinVariant val, boolean backward)
	{
		// Each safe* method runs its private counterpart on the event dispatch thread. Any
		// failure, including a timed-out wait, becomes a neutral result of null, 0 or false.
		try
		{
			return UIASupport.invokeOnEDT(new Callable<TextRangeProvider>() {
				public TextRangeProvider call()
				{
					return findAttribute(attributeId, val, backward);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private TextRangeProvider safeFindText(String text, boolean backward, boolean ignoreCase)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<TextRangeProvider>() {
				public TextRangeProvider call()
				{
					return findText(text, backward, ignoreCase);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private WinVariant safeGetAttributeValue(int attributeId)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<WinVariant>() {
				public WinVariant call()
				{
					return getAttributeValue(attributeId);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private double[] safeGetBoundingRectangles()
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<double[]>() {
				public double[] call()
				{
					return getBoundingRectangles();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private UIAProvider safeGetEnclosingElement()
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<UIAProvider>() {
				public UIAProvider call()
				{
					return getEnclosingElement();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private String safeGetText(int maxLength)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<String>() {
				public String call()
				{
					return getText(maxLength);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private int safeMove(int unit, int count)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Integer>() {
				public Integer call()
				{
					return move(unit, count);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	private int safeMoveEndpointByUnit(int endpoint, int unit, int count)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Integer>() {
				public Integer call()
				{
					return moveEndpointByUnit(endpoint, unit, count);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	private boolean safeMoveEndpointByRange(int endpoint, TextRangeProvider targetRange, int targetEndpoint)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Boolean>() {
				public Boolean call()
				{
					return moveEndpointByRange(endpoint, targetRange, targetEndpoint);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean safeSelect()
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Boolean>() {
				public Boolean call()
				{
					return select();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean safeAddToSelection()
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Boolean>() {
				public Boolean call()
				{
					return addToSelection();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean safeRemoveFromSelection()
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Boolean>() {
				public Boolean call()
				{
					return removeFromSelection();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean safeScrollIntoView(boolean alignToTop)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Boolean>() {
				public Boolean call()
				{
					return scrollIntoView(alignToTop);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	private UIAProvider[] safeGetChildren()
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<UIAProvider[]>() {
				public UIAProvider[] call()
				{
					return getChildren();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private Boolean safeCompare(TextRangeProvider range)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Boolean>() {
				public Boolean call()
				{
					return compare(range);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private int safeCompareEndpoints(int endpoint, TextRangeProvider targetRange, int targetEndpoint)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Integer>() {
				public Integer call()
				{
					return compareEndpoints(endpoint, targetRange, targetEndpoint);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	private boolean safeExpandToEnclosingUnit(int unit)
	{
		try
		{
			return UIASupport.invokeOnEDT(new Callable<Boolean>() {
				public Boolean call()
				{
					return expandToEnclosingUnit(unit);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
