/*
 * Reply that holds a list of keywords, each with only a name, beside the inherited error field.
 */
package com.evrotix.entity;

import java.util.List;

/** The hot search keywords. */
public class KeyWordsEntity extends CommonEntity {
	private List<Keyword> keywords;

	public List<Keyword> getKeywords() {
		return keywords;
	}

	public static class Keyword {
		private String name;

		public String getName() {
			return name;
		}
	}
}
