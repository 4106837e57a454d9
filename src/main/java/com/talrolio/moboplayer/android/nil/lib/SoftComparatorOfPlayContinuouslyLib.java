/*
 * Orders local videos for continuous playback by placing files whose names look like parts of one
 * series next to each other. The constructor copies the given list and, for a valid index, records
 * the current item. getList then either groups the whole list around each name-sorted item in turn
 * (negative index) or pulls the current item's relatives to the front and appends the rest
 * (non-negative index). isSimilar tests each candidate against the currentData field, so
 * findSimilarOf and the base-data path set that field before testing. resultList and extraList are
 * filled by the getters and are not cleared between calls.
 */
package com.talrolio.moboplayer.android.nil.lib;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoftComparatorOfPlayContinuouslyLib {

	private ArrayList<LocalVideoData> dataList = new ArrayList<LocalVideoData>();
	private LocalVideoData currentData = null;
	/**
	 * Holds the index given to the first constructor; the string-test constructor leaves it at -1.
	 */
	private int index = -1;
	private int newIndex = -1;

	/**
	 * dataList is a fresh list, so the sorting and removals below leave the caller's list order
	 * untouched. An index outside the list leaves currentData null.
	 */
	public SoftComparatorOfPlayContinuouslyLib(int index, ArrayList<LocalVideoData> list) {
		dataList.addAll(list);
		this.index = index;
		if (index >= 0 && index < dataList.size()) {
			currentData = dataList.get(index);
		}
	}

	/**
	 * An index at or beyond the size reaches the base mode with currentData null. There nothing is
	 * grouped and the whole list comes back sorted by name.
	 */
	public ArrayList<LocalVideoData> getList() {
		if (index < 0) {
			return getListNoBaseData();
		} else {
			return getListHasBaseData();
		}
	}

	public ArrayList<LocalVideoData> getListNoBaseData() {
		SortLib.getInstace().sortVideoListByName(dataList);
		
		// Each pass removes at least the first item, which equals itself, so the loop ends once
		// every item sits in a group. Groups appear in the name order of their first members.
		while (dataList.size() > 0) {
			LocalVideoData data = dataList.get(0);
			findSimilarOf(data);
		}
		return resultList;
	}
	
	private void findSimilarOf(LocalVideoData data) {
		currentData = data;
		
		// Walking backwards and inserting every match at the same index start leaves each group in
		// ascending dataList order. Removing from the back keeps the indexes still to visit valid.
		// Example: matches at indexes 5 and 2 are inserted as [5], then [2, 5].
		int start = resultList.size();
		for (int i = dataList.size() - 1; i >= 0; i--) {
			LocalVideoData tempData = dataList.get(i);
			if (tempData.equals(data)) {
				resultList.add(start, tempData);
				dataList.remove(i);
				continue;
			}
			if (isSimilar(tempData)) {
				resultList.add(start, tempData);
				dataList.remove(i);
				continue;
			} 
		}
	}

	/**
	 * The current item, matched by position, and items similar by name go to resultList; all
	 * others go to extraList. With at least one relative, the group is sorted by the number-aware
	 * comparison and the name-sorted extras follow it. Otherwise the whole list is name-sorted and
	 * dataList itself is returned. newIndex then records where currentData landed.
	 */
	public ArrayList<LocalVideoData> getListHasBaseData() {
		
		if (currentData != null) {
			for (int i = 0; i < dataList.size(); i++) {
				LocalVideoData tempData = dataList.get(i);
				// The current item joins the group even if isSimilar would reject it, for example
				// when its path does not end with its own format.
				if (i == index) {
					resultList.add(tempData);
				} else {
					if (isSimilar(tempData)) {
						resultList.add(tempData);
					} else {
						extraList.add(tempData);
					}
				}
			}
		}
		
		if (resultList.size() > 1) {
			Collections.sort(resultList, new SoftComparatorOfPlayContinuously(0));
			SortLib.getInstace().sortVideoListByName(extraList);
			resultList.addAll(extraList);
		} else {
			SortLib.getInstace().sortVideoListByName(dataList);
			resultList = dataList;
		}
		
		for (int i = 0; i < resultList.size(); i++) {
			LocalVideoData tempData = resultList.get(i);
			if (tempData.equals(currentData)) {
				newIndex = i;
				break;
			}
		}
		
		return resultList;
	}

	/**
	 * Stays -1 until getListHasBaseData finds currentData in its result; the grouping mode never
	 * sets it.
	 */
	public int getNewIndex() {
		return newIndex;
	}
	
	/************* test*****************/
	
	ArrayList<String> testList = new ArrayList<String>();
	
	ArrayList<LocalVideoData> resultList = new ArrayList<LocalVideoData>();
	ArrayList<LocalVideoData> extraList = new ArrayList<LocalVideoData>();

	/**
	 * Holds plain strings that getTestList sorts through the String branch of the comparator.
	 */
	public SoftComparatorOfPlayContinuouslyLib(ArrayList<String> list) {
		testList.addAll(list);
	}

	public ArrayList<String> getTestList() {
		Collections.sort(testList, new SoftComparatorOfPlayContinuously(0));
		return testList;
	}
	
	/**************************************/
	

	private boolean isSimilar(LocalVideoData data) {
		// A candidate counts only if its path ends with the current item's format and the two
		// names differ in length by at most 3. It then passes in any of three cases. Both names
		// start with digits and their text before the last non-digit matches. Both end with digits
		// and their text before the first digit matches. Or removing every match of one
		// marcherFlag pattern leaves equal names. Example: "show01" and "show02" both end with
		// digits and share the prefix "show".
		String sourceName = currentData.name;
		String format = currentData.fileFormat;
		String tmpPath = data.absPath;
		String fileName = data.name;
		if (format != null && sourceName != null && tmpPath.endsWith(format)) {
			if (fileName.length() > sourceName.length() + 3 || sourceName.length() > fileName.length() + 3) {
				return false;
			}
			if (numCheck(sourceName, numStart) && numCheck(fileName, numStart)) {
				if (compareFileName(sourceName, fileName, true)) {
					return true;
				}
			}
			if (numCheck(sourceName, numEnd) && numCheck(fileName, numEnd)) {
				if (compareFileName(sourceName, fileName, false)) {
					return true;
				}
			}
			for (int i = 0; i < marcherFlag.length; i++) {
				if (replaceFlag(sourceName, marcherFlag[i]).equals(replaceFlag(fileName, marcherFlag[i]))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The flag selects the rule for LocalVideoData names: 0 uses the number-aware
	 * continuousCompare, 1 uses plain String.compareTo. Strings always use continuousCompare, and
	 * rhs is cast to the type of lhs.
	 */
	public class SoftComparatorOfPlayContinuously implements Comparator<Object> {
		int flag = 0;

		public SoftComparatorOfPlayContinuously(int i) {
			flag = i;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			if (lhs instanceof LocalVideoData) {
				LocalVideoData data0 = (LocalVideoData) lhs;
				LocalVideoData data1 = (LocalVideoData) rhs;

				switch (flag) {
				case 0:
					return continuousCompare(data0.name, data1.name);
				case 1:
					return data0.name.compareTo(data1.name);
				}
			} else if (lhs instanceof String) {
				return continuousCompare(lhs.toString(), rhs.toString());
			}
			// Other types and other flag values compare as equal.
			return 0;
		}

	}

	/**
	 * Puts null last, then compares lowercased names token by token. split makes each non-digit
	 * character one token and each digit run another. At a shared position a digit token sorts
	 * before a non-digit, non-digits compare by char code, and digit runs compare by numeric
	 * value. If all shared tokens match, the name with fewer tokens comes first. Example: "ep2"
	 * against "ep10" gives [e,p,2] against [e,p,10], and 2 < 10 puts "ep2" first, although plain
	 * string order would put it second.
	 */
	private int continuousCompare(String object1, String object2) {
		// if object1 or object2 is null
		if (object1 == null) {
			return 1;
		} else if (object2 == null) {
			return -1;
		}

		// to lowercase
		object1 = object1.toLowerCase();
		object2 = object2.toLowerCase();
		if (object1.equals(object2)) {
			return 0;
		}

		// check every string part of the two objects
		List<String> strList1 = split(object1);
		List<String> strList2 = split(object2);
		int len = (strList1.size() < strList2.size()) ? strList1.size() : strList2.size();
		for (int i = 0; i < len; i++) {
			String s1 = strList1.get(i);
			String s2 = strList2.get(i);
			boolean isDigit1 = Character.isDigit(s1.charAt(0));
			boolean isDigit2 = Character.isDigit(s2.charAt(0));

			if (isDigit1 && !isDigit2) {
				return -1;
			} else if (!isDigit1 && isDigit2) {
				return 1;
			}

			int result = 0;

			if (!isDigit1 && !isDigit2) {
				result = s1.compareTo(s2);
				if (result != 0) {
					return result;
				}
			}

			if (isDigit1 && isDigit2) {
				result = compareNumber(s1, s2);
				if (result != 0) {
					return result;
				}
			}
		}

		int result = 0;

		// compare number of string component
		if (result == 0) {
			if (strList1.size() > strList2.size()) {
				result = 1;
			} else if (strList1.size() < strList2.size()) {
				result = -1;
			}
			if (result != 0) {
				return result;
			}
		}

		// equal numbers: the longer written form comes first
		if (result == 0) {
			// Reached only when both token lists have the same length and match position by
			// position, so both names hold the same digit runs in the same places. Example: "ep01"
			// and "ep1" split into ["", "01"] and ["", "1"], and the longer "01" puts "ep01"
			// first.
			result = compareNumberPart(object1, object2);
		}

		return result;
	}

	/**
	 * Splitting on non-digit runs yields a leading empty string when a name starts with a
	 * non-digit. The matching token layouts give both arrays the same length, which the index into
	 * numsb relies on.
	 */
	private int compareNumberPart(String a, String b) {
		int result = 0;

		// get all of the numbers
		String[] numsa = a.split("\\D+");
		String[] numsb = b.split("\\D+");

		for (int i = 0; i < numsa.length; i++) {
			result = compareValueEqualNumber(numsa[i], numsb[i]);
			if (result != 0) {
				break;
			}
		}

		return result;
	}

	private int compareValueEqualNumber(String s1, String s2) {

		int result = 0;
		if (s1.length() > s2.length()) {
			result = -1;
		} else if (s1.length() < s2.length()) {
			result = 1;
		}
		return result;
	}

	private int compareNumber(String s1, String s2) {

		int result = 0;

		// digits that always fit into an int
		int m = String.valueOf(Integer.MAX_VALUE).length() - 1;

		if (s1.length() <= m && s2.length() <= m) {
			result = Integer.valueOf(s1).compareTo(Integer.valueOf(s2));
		} else {
			result = new BigInteger(s1).compareTo(new BigInteger(s2));
		}

		return result;
	}

	/**
	 * put every non-digit character and every run of digits as one string component
	 * 
	 * @param src
	 * @return
	 */
	private List<String> split(String src) {
		// src must be non-empty, because the final check reads its last character. That check also
		// flushes a trailing digit run, so "ep12" gives [e, p, 12].
		String s = src;
		List<String> list = new ArrayList<String>();
		char[] cs = s.toCharArray();
		int tmp = -1;
		for (int i = 0; i < cs.length; i++) {
			char c = cs[i];
			if (Character.isDigit(c)) {
				if (tmp < 0) {
					tmp = i;
				}
			} else {
				if (tmp >= 0) {
					list.add(s.substring(tmp, i));
					tmp = -1;
				}
				list.add(String.valueOf(c));
			}
		}

		if (Character.isDigit(cs[cs.length - 1])) {
			if (tmp < 0) {
				tmp = cs.length - 1;
			}
			list.add(s.substring(tmp, cs.length));
		}
		return list;
	}

	/**
	 * These patterns are applied with find, so numStart needs a leading digit and numEnd a
	 * trailing one. marcherFlag strips every digit run, the span from the first 第 to the last 集,
	 * and anything from the first "cd" or "CD" onward.
	 */
	final String numMat = "[0-9]+";
	final String numStart = "^([0-9]+).*";
	final String numEnd = ".*([0-9]+)$";

	final String matcherStr1 = "第.*集";
	final String matcherStr2 = "cd.*";
	final String matcherStr3 = "CD.*";

	final String[] marcherFlag = new String[] { numMat, matcherStr1, matcherStr2, matcherStr3 };

	/**
	 * numCheck and replaceFlag overwrite these shared fields on every call.
	 */
	Pattern pattern = null;
	Matcher matcher = null;

	private boolean numCheck(String path, String match) {
		pattern = Pattern.compile(match);
		matcher = pattern.matcher(path);
		boolean b = matcher.find();
		return b;
	}

	/**
	 * Returns path with every match of flag removed, or unchanged when nothing matches. Example:
	 * "ep03" with "[0-9]+" becomes "ep".
	 */
	private String replaceFlag(String path, String flag) {
		if (numCheck(path, flag)) {
			pattern = Pattern.compile(flag);
			matcher = pattern.matcher(path);
			matcher.replaceAll("");
			path = matcher.replaceAll("");
		}
		return path;
	}

	/**
	 * The forward branch compares the text before the last non-digit character of each name, so
	 * "12ab" gives "12a". The other branch compares the text before the first digit. Offsets more
	 * than 3 apart fail at once, and any exception yields false.
	 */
	private boolean compareFileName(String name1, String name2, boolean isForward) {
		try {
			if (isForward) {
				int number1 = 0;
				int number2 = 0;
				for (int i = name1.length() - 1; i >= 0; i--) {
					char c = name1.charAt(i);
					if (!Character.isDigit(c)) {
						number1 = i;
						break;
					}
				}
				for (int i = name2.length() - 1; i >= 0; i--) {
					char c = name2.charAt(i);
					if (!Character.isDigit(c)) {
						number2 = i;
						break;
					}
				}

				if (number1 > number2 + 3 || number1 < number2 - 3) {
					return false;
				} else {
					String tmpName1 = name1.substring(0, number1);
					String tmpName2 = name2.substring(0, number2);
					if (!tmpName1.equals(tmpName2)) {
						return false;
					}
					return true;
				}
			} else {
				int number1 = 0;
				int number2 = 0;
				for (int i = 0; i <= name1.length() - 1; i++) {
					char c = name1.charAt(i);
					if (Character.isDigit(c)) {
						number1 = i;
						break;
					}
				}
				for (int i = 0; i <= name2.length() - 1; i++) {
					char c = name2.charAt(i);
					if (Character.isDigit(c)) {
						number2 = i;
						break;
					}
				}

				if (number1 > number2 + 3 || number1 < number2 - 3) {
					return false;
				} else {
					String tmpName1 = name1.substring(0, number1);
					String tmpName2 = name2.substring(0, number2);
					if (!tmpName1.equals(tmpName2)) {
						return false;
					}
					return true;
				}

			}
		} catch (Exception e) {
		}
		return false;
	}
}
