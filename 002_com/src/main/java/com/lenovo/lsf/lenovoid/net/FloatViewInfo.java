/*
 * Holds one game center entry: its category, its link, a flag for new content, and an optional
 * token that getUrl appends as the lpsust query parameter.
 */
package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

public class FloatViewInfo{
	private GameCenterType mType;
    private String mUrl = null;
    private boolean mbUpdate = false;
    private String mStData = null;
    private static final String ST_KEY = "lpsust";
	public FloatViewInfo() {
		super();
	}

    public void setUpate(boolean update){
        mbUpdate = update;
    }

    public boolean isUpdate(){
        return mbUpdate;
    }

	public void setDataType(GameCenterType type){
		mType = type;
	}

	public GameCenterType getDataType(){
		return mType;
	}

    public void setStData(String stData){
        mStData = stData;
    }

	public void setUrl(String url){
        mUrl = url;
	}

    /**
     * The token is appended only when the URL is non-empty and a token is set, using & if a query
     * already exists, so "page?a=1" with token "t" gives "page?a=1&lpsust=t"; the token is not
     * encoded.
     */
    public String getUrl(){
        if(!TextUtils.isEmpty(mUrl) && mStData!=null){
            if(mUrl.contains("?")){
                return mUrl + "&" + ST_KEY + "=" + mStData;
            }else{
                return mUrl + "?" + ST_KEY + "=" + mStData;
            }
        }
        return mUrl;
    }

	public enum GameCenterType {
        FORUM,STRATEGY, GIFTPACKAGE,VIP,MINE
    }
}
