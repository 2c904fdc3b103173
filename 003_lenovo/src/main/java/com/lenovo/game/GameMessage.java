/*
 * Holds a message's type, sender, recipient and body, and moves it between processes as a
 * Parcelable. The Parcel constructor reads the four strings in the same order that writeToParcel
 * writes them: type, from, to, message. JSON carries only type and message. from and to never
 * enter or leave JSON, so they are fixed when the object is built.
 */
package com.lenovo.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game message define
 */
public class GameMessage implements Parcelable {

	private String type;
	private final String from;
	private final String to;
	private String message;

	public GameMessage(String type, String from, String to) {
		this.type = type;
		this.from = from;
		this.to = to;
	}

	/**
	 * type and message stay null here until fromJSON or setMessage sets them.
	 */
	public GameMessage(String from, String to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * The read order must match writeToParcel exactly, because Parcel strings have no names and a
	 * swapped pair would silently swap the fields.
	 */
	GameMessage(Parcel source) {
		this.type = source.readString();
		this.from = source.readString();
		this.to = source.readString();
		this.message = source.readString();
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @return the from
	 */
	public String getFrom() {
		return this.from;
	}

	/**
	 * @return the to
	 */
	public String getTo() {
		return this.to;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Only type and message are written. With org.json, putting a null value removes the key, so a
	 * null field is left out of the result.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", this.type);
		json.put("message", this.message);
		return json;
	}

	/**
	 * getString throws JSONException if a key is missing. type is assigned first, so a missing
	 * message leaves the new type paired with the old message.
	 */
	public void fromJSON(JSONObject json) throws JSONException {
		this.type = json.getString("type");
		this.message = json.getString("message");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.from);
		dest.writeString(this.to);
		dest.writeString(this.message);
	}

	/**
	 * The Parcelable contract needs this static CREATOR, and it rebuilds instances through the
	 * package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<GameMessage> CREATOR = new Parcelable.Creator<GameMessage>() {

		@Override
		public GameMessage[] newArray(int size) {
			return new GameMessage[size];
		}

		@Override
		public GameMessage createFromParcel(Parcel source) {
			return new GameMessage(source);
		}
	};
}
