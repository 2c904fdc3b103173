/*
 * Copies every user from the store database into the UKI tables. It reads the total count once,
 * fetches pages of 500 through StoreDao, and saves each mapped record through UkiDao one at a
 * time. The mapping turns the province, city and career labels into codes with DataMapper and
 * copies the other fields as they are.
 */
package com.lenovo.lps.ukitool.service;

import com.lenovo.lps.ukitool.dao.StoreDao;
import com.lenovo.lps.ukitool.dao.UkiDao;
import com.lenovo.lps.ukitool.vo.StoreData;
import com.lenovo.lps.ukitool.vo.UkiData;

/**
 * Pages through the store's users, maps each to UKI codes with DataMapper and saves it through
 * UkiDao.
 */
public class StoreToUKIServiceImpl implements StoreToUKIService {
	private static final int PAGE_SIZE = 500;

	private StoreDao storeDao;
	private UkiDao ukiDao;

	/**
	 * Creating both DAOs here means that any setup failure in them surfaces from the constructor,
	 * before any conversion starts.
	 */
	public StoreToUKIServiceImpl() throws Exception {
		storeDao = new StoreDao();
		ukiDao = new UkiDao();
	}

	public void startConvert() throws Exception {
		int count = storeDao.getStoreDataCount();
		// The page count rounds up: 1001 rows give pages 0, 1 and 2, since 0, 500 and 1000 are all
		// below 1001. Zero rows run no page. The count is read only once, before the loop.
		for (int page = 0; page * PAGE_SIZE < count; page++) {
			for (StoreData storeData : storeDao.getBatch(page, PAGE_SIZE, count)) {
				ukiDao.save(toUkiData(storeData));
			}
		}
	}

	private UkiData toUkiData(StoreData storeData) {
		UkiData ukiData = new UkiData();
		ukiData.setId(storeData.getId());
		ukiData.setPhoneNumber(storeData.getPhoneNumber());
		ukiData.setEmail(storeData.getEmail());
		ukiData.setResideProvince(DataMapper.getAdminunitId(storeData.getResideProvince()));
		ukiData.setResideCity(DataMapper.getAdminunitId(storeData.getResideCity()));
		// A label with no code is kept as the user's own career text.
		ukiData.setCareerCode(DataMapper.getCareerCode(storeData.getCareer()));
		if (ukiData.getCareerCode() == null) {
			ukiData.setUdfCareer(storeData.getCareer());
		}
		// The primitive longs box into UkiData's Long fields, so they are never null here and
		// always carry a value into the save.
		ukiData.setSex(storeData.getSex());
		ukiData.setBirthDay(storeData.getBirthDay());
		ukiData.setBirthMonth(storeData.getBirthMonth());
		ukiData.setBirthYear(storeData.getBirthYear());
		ukiData.setUpdateTime(storeData.getUpdateTime());
		return ukiData;
	}
}
