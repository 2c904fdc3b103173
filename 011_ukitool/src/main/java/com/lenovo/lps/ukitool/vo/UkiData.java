/*
 * Mutable bean that holds one user's record as it is written to the UKI tables;
 * StoreToUKIServiceImpl fills it. The region fields hold ids instead of labels. The career appears
 * either as careerCode or, when the label has no code, as udfCareer text.
 */
package com.lenovo.lps.ukitool.vo;

/**
 * One user's data for the UKI tables; a null gender or birth field keeps the stored value on update.
 */
public class UkiData {
	private long id;
	private String phoneNumber;
	private String email;
	/**
	 * Holds the id DataMapper returns for the province label; the test expects values such as
	 * "cn-110000". resideCity works the same way.
	 */
	private String resideProvince;
	private String resideCity;
	/**
	 * A null here means the career label had no code; udfCareer then holds the original text, as
	 * with the test's second user.
	 */
	private String careerCode;
	private String udfCareer;
	/**
	 * These fields are boxed Longs so that null can stand for "keep the stored value".
	 * StoreToUKIServiceImpl always fills them from primitives, so it never passes null.
	 */
	private Long sex;
	private Long birthDay;
	private Long birthMonth;
	private Long birthYear;
	private long updateTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getResideProvince() {
		return resideProvince;
	}

	public void setResideProvince(String resideProvince) {
		this.resideProvince = resideProvince;
	}

	public String getResideCity() {
		return resideCity;
	}

	public void setResideCity(String resideCity) {
		this.resideCity = resideCity;
	}

	public String getCareerCode() {
		return careerCode;
	}

	public void setCareerCode(String careerCode) {
		this.careerCode = careerCode;
	}

	public String getUdfCareer() {
		return udfCareer;
	}

	public void setUdfCareer(String udfCareer) {
		this.udfCareer = udfCareer;
	}

	public Long getSex() {
		return sex;
	}

	public void setSex(Long sex) {
		this.sex = sex;
	}

	public Long getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(Long birthDay) {
		this.birthDay = birthDay;
	}

	public Long getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(Long birthMonth) {
		this.birthMonth = birthMonth;
	}

	public Long getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(Long birthYear) {
		this.birthYear = birthYear;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
