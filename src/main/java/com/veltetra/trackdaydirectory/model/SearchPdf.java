/*
 * Holds search results: a per-product result lists its page records, each page record lists
 * matched strings with an index, and AllSearchPdf flattens one match and its product and page into
 * a single row. Counts and page numbers are kept as Strings.
 */
package com.veltetra.trackdaydirectory.model;

import java.util.ArrayList;

public class SearchPdf {
	

	public static class PageMatchRecords{
		
		public String pageNo;
		public ArrayList<MatchingStrings> matchingStrings;
		
		public static class MatchingStrings{
			public String matchingValue;
			public int index;
		}
	}
	
	
	
	public static class AllSearchPdf{
		
		public String productId;
		public String name;
		public String pageNo;
		public String matchingValue;
		public String nMatchesForThisProduct;
		public String issueDate;
		public String thumbImageFlag;
		public String thumbImageName;
		public int index;
	}
	
	public String productId;
	public String name;
	public String nMatchesForThisProduct;
	public ArrayList<PageMatchRecords> pageMatchRecords;
	public String issueDate;
	public String thumbImageFlag;
	public String thumbImageName;
	
	
}
