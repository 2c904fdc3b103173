/*
 * Pairs a cardLimit string with a cardType string that addKey builds up by joining keys with
 * dashes, plus an isSelected flag.
 */
package com.lenovo.payplus.bean;

import java.io.Serializable;

public class PayCardLimitBean implements Serializable {
	public boolean isSelected;
	public String cardType = "";
	public String cardLimit;
	
	public PayCardLimitBean(String cardLimit){
		this.cardLimit = cardLimit;
	}
	
	/**
	 * Each call appends a dash and then the key, so starting from "" adding "a" then "b" yields
	 * "-a-b" with a leading dash; repeated keys are kept.
	 */
	public void addKey(String key){
		cardType = cardType + "-" + key;
	}
	
	/**
	 * Hashes cardLimit alone, matching equals, so beans with the same limit count as equal
	 * whatever their cardType or isSelected; a null limit hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cardLimit == null) ? 0 : cardLimit.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PayCardLimitBean other = (PayCardLimitBean) obj;
		if (cardLimit == null) {
			if (other.cardLimit != null)
				return false;
		} else if (!cardLimit.equals(other.cardLimit))
			return false;
		return true;
	}
}
