/*
 * Tests StringUtil's bracket-matching extractors and its trimming of characters from both ends of
 * a string.
 */
package net.solvivan.converttosculpt.logic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {
    @Test
    public void elementStringTakesEveryOccurrenceNestedOnesIncluded() {
        // Each name that is followed by a bracket yields the text between the matching brackets. A
        // nested match is listed after the one that encloses it. The trailing "bbb" has no bracket
        // and adds nothing.
        String src = "aaa { bbb { ccc {x} } bbb { ddd {y} } } bbb";
        assertEquals(Arrays.asList(" ccc {x} ", " ddd {y} "),
                StringUtil.getElementString(src, "bbb", '{', '}'));
        assertEquals(Arrays.asList(" A [ 1 ] ", " 1 "),
                StringUtil.getElementString("A [ A [ 1 ] ]", "A", '[', ']'));
    }

    @Test
    public void elementFullStringRunsFromTheNameThroughTheMatchingClose() {
        assertEquals(Arrays.asList("DEF a Separator { b { c } }"),
                StringUtil.getElementFullString("x DEF a Separator { b { c } } y", "DEF", '{', '}'));
    }

    @Test
    public void stripCharsTakesOffLeadingAndTrailingCharacters() {
        // The second argument holds leading characters and the third holds trailing ones. An empty
        // leading set leaves " ,," in place. A string made up only of stripped characters becomes
        // empty.
        assertEquals(" ,,3,2,43", StringUtil.stripChars(" ,,3,2,43,", "", ","));
        assertEquals("3 ,2", StringUtil.stripChars(", ,3 ,2, ", ", ", ", "));
        assertEquals("", StringUtil.stripChars(",,", ",", ","));
    }
}
