/*
 * Holds one outgoing message as a category and value with an integer id. The two-argument
 * constructor draws a random id, strips newlines and URL-encodes both fields. The id constructor
 * keeps stored fields as given. Either one returns early, leaving every field at its default, when
 * a field is null or empty.
 */
package com.lenovo.lps.reaper.sdk.message;

import com.lenovo.lps.reaper.sdk.util.CommonUtils;

import java.util.Random;

public final class Message {

	private String category;

	private String value;
	
	private int id;
	
	private Random random = new Random();

	public Message(String category,String value) {
		
		if(isInvalid(category, value))
			return;
		
		// nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE-1, so adding one keeps ids in
		// 1..MAX_VALUE, never the default 0.
		id = random.nextInt(Integer.MAX_VALUE)+1;
		this.category = CommonUtils.urlEncode(category.replace("\n", "").replace("", ""));
		this.value = CommonUtils.urlEncode(value.replace("\n", "").replace("", ""));
	}

	public Message(int id,String category,String value){
		
		if(isInvalid(category, value))
			return;
		
		this.id = id;
		this.category = category;
		this.value = value;
	}
	
	public Message(){
		
	}
	
	public int getId(){
		return id;
	}
	
	@Override
	public String toString(){
		return String.format("", 
				this.id,this.category,this.value);
	}
	
	private static boolean isInvalid(String category, String value) {
		return category == null || value == null || category.length() <= 0 || value.length() <= 0;
	}

	public String getCategory() {
		return category;
	}

	public String getValue() {
		return value;
	}

}
