/*
 * A serializable list of AdInfo entries, looked up by id with case-insensitive matching. findById
 * returns the first match or null. replaceById removes the match and appends the replacement at
 * the end, or appends when nothing matches. removeById drops the first match. updateShowState
 * copies only the shown flag onto the first match.
 */
package com.lenovo.pop.advert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AdvertiseList implements Serializable {
	public List<AdInfo> adList = new ArrayList<AdInfo>();

	public final AdInfo findById(String id) {
		if (this.adList == null || this.adList.size() <= 0) {
			return null;
		}
		for (AdInfo info : this.adList) {
			// Null entries and entries with a null id are skipped.
			if (info != null && info.id != null
					&& info.id.compareToIgnoreCase(id) == 0)
				return info;
		}
		return null;
	}

	public final void replaceById(String id, AdInfo src) {
		if ((this.adList != null) && (this.adList.size() > 0)) {
			for (int i = 0; i < this.adList.size(); i++) {
				AdInfo info = this.adList.get(i);
				if ((info != null) && (info.id.compareToIgnoreCase(id) == 0)) {
					this.adList.remove(i);
					// The replaced entry moves to the end, so list order changes; for example,
					// replacing the first of three ads makes it the third.
					this.adList.add(src);
					return;
				}
			}
			// Appending happens only when the list was non-empty; an empty or null list stays
			// unchanged.
			this.adList.add(src);
		}
	}

	public final void removeById(String id) {
		if ((this.adList != null) && (this.adList.size() > 0)) {
			for (int i = 0; i < this.adList.size(); i++) {
				AdInfo info = this.adList.get(i);
				if ((info != null) && (info.id.compareToIgnoreCase(id) == 0)) {
					this.adList.remove(i);
					return;
				}
			}
		}
	}

	public final void updateShowState(String id, AdInfo src) {
		if ((this.adList != null) && (this.adList.size() > 0))
			for (AdInfo info : this.adList)
				if ((info != null)
						&& (info.id.compareToIgnoreCase(id) == 0)) {
					info.shown = src.shown;
					return;
				}
	}
}
