/*
 * Tests DataInputPanel with one integer entry and one double entry. Validity and getValues follow
 * whether each enabled field's text parses, and pressing OK resets a field whose text does not
 * parse for its type. JUnit builds a new instance for each test, so each test starts from the
 * default texts.
 */
package net.solvivan.converttosculpt.datainputpanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

public class DataInputPanelTest {
    /**
     * These defaults are what a field falls back to after OK, as the second test expects for
     * count.
     */
    private DIPInfoInteger count = new DIPInfoInteger("Count", "33");
    private DIPInfoDouble bias = new DIPInfoDouble("Bias", "0.5");
    private DataInputPanel dip = new DataInputPanel(new DIPInfo[] { count, bias });

    @Test
    public void validOnlyWhileEveryEnabledEntryParses() {
        assertTrue(dip.isValidData());
        assertArrayEquals(new Object[] { 33, 0.5 }, dip.getValues());

        ((JTextField) bias.getComponent()).setText("half");
        assertFalse(dip.isValidData());
        // The slot of the entry that fails to parse becomes null, while the other entry still
        // yields its value.
        assertArrayEquals(new Object[] { 33, null }, dip.getValues());

        // After the broken entry is disabled, the panel is valid again even though its text is
        // still "half", so disabled entries take no part in the check.
        bias.setEnable(false);
        assertTrue(dip.isValidData());
    }

    @Test
    public void okWithANonNumberPutsThatFieldBackToItsDefault() {
        dip.addActionListener(new TestAction(dip));
        ((JTextField) count.getComponent()).setText("12.5");
        ((JTextField) bias.getComponent()).setText("2");
        // "12.5" is not an integer, so count goes back to "33". "2" parses as a double, so bias
        // keeps it.
        okButton(dip).doClick();
        assertEquals("33", ((JTextField) count.getComponent()).getText());
        assertEquals("2", ((JTextField) bias.getComponent()).getText());
    }

    /**
     * Searches the component tree depth-first and returns the first button whose text is "OK", or
     * null if there is none.
     */
    private static JButton okButton(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton && "OK".equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            JButton button = c instanceof Container ? okButton((Container) c) : null;
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
