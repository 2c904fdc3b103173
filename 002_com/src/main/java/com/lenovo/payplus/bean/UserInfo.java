/*
 * Keeps one shared, in-memory record of the current user's login and account state, created
 * eagerly and handed out by getInstance. The login values (mIAppUserID, mSt, userName) and the
 * balances are public fields that callers may write directly or through setters. The remaining
 * flags and amounts are private behind getter and setter pairs. No method computes anything: each
 * accessor reads or stores one field, so a value stays as last written until it is overwritten.
 */
package com.lenovo.payplus.bean;

/**
 * 封装用户信息类
 *
 */
public class UserInfo{
	
	/**
	 * Built during class initialization, so getInstance never returns null; the class still has
	 * the default public constructor, so new UserInfo() gives a separate instance not shared with
	 * getInstance.
	 */
	private static UserInfo userInfoManager = new UserInfo();
	
	private String appId;
	/**
	 * 用登录返回的用户id
	 */
	public String mIAppUserID;
	/**
	 * 登录返回st
	 */
	public String mSt;
	/**
	 * 用户名
	 */
	public String userName;
	/**
	 * 麦币余额
	 */
	public int balance = 0;
	
	/**
	 * vb余额
	 */
	public int cashBalance = 0;
	
	/**
	 * 点券使用额度
	 */
	private int cashCost = 0;

	/**
	 * 最终应支付金额
	 */
	private int finalPrice = 0;
	
	/**
	 * vip 标记
	 */
	private int vip;
    /**
     * 真实姓名
     */
    private String realauthName;
    /**
     * 真实姓名对应的id
     */
    private String realauthId;
	/**
	 * 用户凌季号
	 */
	private String guiding;
	/**
	 * 用户是否超过余额上限
	 */
	private int overlimit;
	
	/**
	 * 是否显示快捷充值入口
	 */
	private int rechargeCode;
	/**
	 * 是否实名认证
	 */
	private String isVerified;
	
	private String realNameTip;
	
	/**
	 * 是否显示实名认证功能
	 */
	private int showRealAuth;
	
	/**
	 * 是否显示凌季号
	 */
	private int showNameId;
	
	/**
	 * 是否显示姓名
	 */
	private int showRealAuthValue;
	/**
	 * The goods price is stored apart from finalPrice; nothing in this class derives one from the
	 * other.
	 */
	private int goodsPrice;
	

	/**
	 * Returns the int field widened to long, so the value is unchanged; the setter takes an int,
	 * so stored values stay within int range.
	 */
	public long getCashBalance() {
		return cashBalance;
	}
	public void setCashBalance(int cashBalance) {
		this.cashBalance = cashBalance;
	}
	/**
	 * The lock covers only returning the already-built reference; reads and writes of fields on
	 * the returned instance take no lock, so callers on several threads must order them
	 * themselves.
	 */
	public static synchronized UserInfo getInstance(){
		return userInfoManager;
	}

    /**
     * mIAppUserID is also public, so this getter and direct field access see the same value; mSt
     * has a setter but no getter.
     */
    public String getmIAppUserID() {
        return mIAppUserID;
    }

	public void setmIAppUserID(String mIAppUserID) {
		this.mIAppUserID = mIAppUserID;
	}

	public void setSt(String mSt){
		this.mSt = mSt;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	public void setBalance(int balance){
		this.balance = balance;
	}

    /**
     * Stores the amount as given; nothing here checks it against balance, cashBalance or
     * finalPrice.
     */
    public void setCashCost(int cashCostFlow) {
        cashCost = cashCostFlow;
    }

    public void setFinalPrice(int priceFinal) {
        finalPrice = priceFinal;
    }

    public int getCashCost() {
        return cashCost;
    }

    public int getFinalPrice() {
        return finalPrice;
    }
    
    public void setVip(int vip){
    	this.vip = vip;
    }
    
    public int getVip(){
    	return vip;
    }

    public String getRealauthId() {
        return realauthId;
    }

    public void setRealauthId(String realauthId) {
        this.realauthId = realauthId;
    }

    public String getRealauthName() {
        return realauthName;
    }

    public void setRealauthName(String realauthName) {
        this.realauthName = realauthName;
    }
	public String getGuiding() {
		return guiding;
	}
	public void setGuiding(String guiding) {
		this.guiding = guiding;
	}
	public void setOverlimit(int overlimit) {
		this.overlimit = overlimit;
	}
	public int getOverlimit() {
		return overlimit;
	}
	public void setRechargeCode(int rechargeCode) {
		this.rechargeCode = rechargeCode;
	}
	public int getRechargeCode() {
		return rechargeCode;
	}
	public String getIsVerified() {
		return isVerified;
	}
	public void setIsVerified(String isVerified) {
		this.isVerified = isVerified;
	}
	public String getRealNameTip() {
		return realNameTip;
	}
	public void setRealNameTip(String realNameTip) {
		this.realNameTip = realNameTip;
	}
	
	public void setShowRealAuth(int showRealAuth){
		this.showRealAuth = showRealAuth;
	}
	
	public int getShowRealAuth(){
		return showRealAuth;
	}
	public int getShowNameId() {
		return showNameId;
	}
	public void setShowNameId(int showNameId) {
		this.showNameId = showNameId;
	}
	public int getShowRealAuthValue() {
		return showRealAuthValue;
	}
	public void setShowRealAuthValue(int showRealAuthValue) {
		this.showRealAuthValue = showRealAuthValue;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public int getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(int goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	
}
