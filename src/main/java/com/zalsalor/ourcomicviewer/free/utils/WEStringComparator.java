package com.zalsalor.ourcomicviewer.free.utils;

import java.util.Comparator;

/**
 * Orders names as a file explorer does: letters without regard to case, and a run of digits by
 * its value, so "page2.jpg" comes before "page10.jpg".
 */
public class WEStringComparator implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		int i = 0;
		int j = 0;
		
		while(i < a.length() && j < b.length()) {
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			
			if(Character.isDigit(ca) && Character.isDigit(cb)) {
				int endA = digitRunEnd(a, i);
				int endB = digitRunEnd(b, j);
				// Leading zeros are dropped, so the longer run of what is left is the larger value.
				String numA = stripZeros(a.substring(i, endA));
				String numB = stripZeros(b.substring(j, endB));
				// "007" and "10" become "7" and "10": lengths 1 and 2, so 7 sorts first.
				if(numA.length() != numB.length())
					return numA.length() - numB.length();
				// Equal lengths make text order match value order, and no run is parsed, so a run
				// too long for an int never overflows.
				int diff = numA.compareTo(numB);
				if(diff != 0)
					return diff;
				i = endA;
				j = endB;
			} else {
				// A digit against a letter also lands here and sorts by character code, so "1"
				// comes before "a".
				int diff = Character.toLowerCase(ca) - Character.toLowerCase(cb);
				if(diff != 0)
					return diff;
				i++;
				j++;
			}
		}
		
		// One name is a prefix of the other: the shorter comes first; names equal but for case or
		// leading zeros fall back to plain order so the result stays consistent.
		int rest = (a.length() - i) - (b.length() - j);
		if(rest != 0)
			return rest;
		return a.compareTo(b);
	}
	
	private static int digitRunEnd(String s, int start) {
		int end = start;
		while(end < s.length() && Character.isDigit(s.charAt(end)))
			end++;
		return end;
	}
	
	private static String stripZeros(String digits) {
		int k = 0;
		// Stops before the last digit, so "000" becomes "0" and never an empty string.
		while(k < digits.length() - 1 && digits.charAt(k) == '0')
			k++;
		return digits.substring(k);
	}
}
