package com.talnetra.renrenxinli.domain;

import com.talnetra.renrenxinli.R;

/**
 * Lists three love-related clinic categories, each with a numeric id, an icon drawable and a title
 * string. The select flag can be changed on these shared constants, so a change is seen by every
 * user of the constant.
 */
public enum ClinicLoveCatItem {
	mistress(2, R.drawable.mistress_selector, R.string.mistress), 
	divorce(4, R.drawable.divorce_selector, R.string.divorce), 
	bigamy(5, R.drawable.bigamy_selector, R.string.bigamy);


	private int id;
	private int icon;
	private int title;
	private boolean select;

	private ClinicLoveCatItem(int id, int icon, int title) {
		this.id = id;
		this.icon = icon;
		this.title = title;
		// Every constant starts unselected.
		this.select = false;
	}

	public int getIcon() {
		return icon;
	}

	public int getTitle() {
		return title;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getName() {
		return name();
	}

	public int getId() {
		return id;
	}

	/**
	 * Scans the three ids 2, 4 and 5. Any other id, such as 3, falls back to mistress and does not
	 * return null.
	 */
	public static ClinicLoveCatItem getById(int id) {
		for (ClinicLoveCatItem item : ClinicLoveCatItem.values()) {
			if (id == item.getId()) {
				return item;
			}
		}
		return ClinicLoveCatItem.mistress;
	}
}
