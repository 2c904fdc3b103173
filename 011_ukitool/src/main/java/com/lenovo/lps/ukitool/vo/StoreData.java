/*
 * Mutable bean for one store user row. It holds text fields for contact data, the career label and
 * the residence labels, and long fields for sex, the birth date parts and the update time.
 * StoreToUKIServiceImpl maps it into UkiData, turning the province, city and career labels into
 * codes.
 */
package com.lenovo.lps.ukitool.vo;

/**
 * One sns_userinfo row of the store database.
 */
public class StoreData {
	private long id;
	private String phoneNumber;
	private String email;
	/**
	 * Free-text label. DataMapper maps it to a career code; when there is no code, the text itself
	 * is kept as UkiData's udfCareer.
	 */
	private String career;
	/**
	 * A place name such as the test's province labels, turned into an id by
	 * DataMapper.getAdminunitId; the same goes for resideCity.
	 */
	private String resideProvince;
	private String resideCity;
	/**
	 * These are primitive longs, so a field that is never set reads as 0, never as null.
	 */
	private long sex;
	private long birthDay;
	private long birthMonth;
	private long birthYear;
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

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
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

	public long getSex() {
		return sex;
	}

	public void setSex(long sex) {
		this.sex = sex;
	}

	public long getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(long birthDay) {
		this.birthDay = birthDay;
	}

	public long getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(long birthMonth) {
		this.birthMonth = birthMonth;
	}

	public long getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(long birthYear) {
		this.birthYear = birthYear;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
