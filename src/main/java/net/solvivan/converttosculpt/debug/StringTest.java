/*
 * Prints the results of two StringUtil calls on fixed inputs: pulling brace-delimited blocks after
 * the key bbb, and stripping characters from a comma and digit string.
 */
package net.solvivan.converttosculpt.debug;

import java.util.ArrayList;

import net.solvivan.converttosculpt.logic.StringUtil;

public class StringTest {
	public static void main(String[] args) {
		String src = "aaa { bbb { ccc {aaaaaaaaaaaaa} } bbb { ddd {oooooooo} } }";
		ArrayList<String> result = StringUtil.getElementString(src, "bbb", '{', '}');
		System.out.println(src);
		System.out.println(result);

		
		String s1 = " ,,3,2,43,";
		String r1 = StringUtil.stripChars(s1, "", ",");
		System.out.println("result:"+r1);
	}
}
