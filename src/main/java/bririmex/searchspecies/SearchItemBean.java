/*
 * Holds one search condition row: item and match codes, the search phrase and the logical spinner
 * index, with plain getters and setters.
 */
package bririmex.searchspecies;

public class SearchItemBean {
	private int item         = 0;
	private int match        = 0;
	/**
	 * Stays null until setSearchPhrase is called.
	 */
	private String searchPhrase  = null;
	/**
	 * SearchItemAdapter stores the selected spinner position here and selects it again when the
	 * row is redrawn.
	 */
	private int logical      = 0;

	// getter method
	public int getItem() {
		return item;
	}

	public int getMatch() {
		return match;
	}

	public String getSearchPhrase() {
		return searchPhrase;
	}

	public int getLogical() {
		return logical;
	}

	// setter method
	public void setItem(int item) {
		this.item = item;
	}

	public void setMatch(int match) {
		this.match = match;
	}

	public void setSearchPhrase(String searchPhrase) {
		this.searchPhrase = searchPhrase;
	}

	public void setLogical(int logical) {
		this.logical = logical;
	}
}
