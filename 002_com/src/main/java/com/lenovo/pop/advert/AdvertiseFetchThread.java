/*
 * Runs on its own thread to refresh the cached rich-text ad list from the server. It reads the
 * cached list and fetches the server list. It copies each cached ad's shown flag onto the server
 * entry with the same id, saves the server list and logs each entry. The listener is always told
 * true, even when the fetch returned null and nothing was saved.
 */
package com.lenovo.pop.advert;

import android.content.Context;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.pop.session.UserSession;

public final class AdvertiseFetchThread extends Thread {
	final Context context;
	final OnAuthenListener listener;
	final AdvertiseManager owner;
	final String userId;
	final String extra;

	public AdvertiseFetchThread(AdvertiseManager advertiseManager,
			Context context, String userId, String extra,
			OnAuthenListener listener) {
		this.owner = advertiseManager;
		this.context = context;
		this.userId = userId;
		this.extra = extra;
		this.listener = listener;
	}

	@Override
	public final void run() {
		AdvertiseList localRichTextList = AdvertiseCache
				.getRichTextList(context);
		// Sends both the constructor's userId and the session's userId.
		AdvertiseList serverRichTextList = AdvertiseApi
				.getRichTextAdvertiseInfo(context, userId,
						UserSession.getInstance().userId, this.extra);
		if (serverRichTextList != null) {
			// carry the local show state over to the fresh server list
			if (localRichTextList != null) {
				// Ads that exist only in the cache are dropped; only the shown state of ids also
				// present in the server list survives the save.
				for (AdInfo adInfo : localRichTextList.adList) {
					if (adInfo != null && adInfo.id != null) {
						serverRichTextList.updateShowState(adInfo.id, adInfo);
					}
				}
				AdvertiseCache.saveRichTextList(context, serverRichTextList);
			} else {
				AdvertiseCache.saveRichTextList(context, serverRichTextList);
			}
		}
		if (serverRichTextList != null) {
			for (AdInfo adInfo : serverRichTextList.adList) {
				if (adInfo != null && adInfo.id != null) {
					LenovoLog.debugTagged("advsertise","LocalAdvertiseData id: " + adInfo.id+ " isshow: "+ adInfo.shown);

				}
			}
		}
		if (this.listener != null)
			this.listener.onFinished(true, "");
	}
}
