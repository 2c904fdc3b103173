/*
 * Describes one player: an id, a name, an int icon, string icon data and three status flags. It
 * crosses process boundaries as a Parcelable. The fields are public and mutable. The Parcel
 * constructor must read the same sequence that writeToParcel writes: three strings and ints in a
 * fixed interleaving.
 */
package com.lenovo.game;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Game user info
 */
public class GameUserInfo implements Parcelable {

	public String id;
	public String name;
	public int icon;
	public String iconData;
	public boolean online;
	public boolean kicked;
	public boolean pending;

	public GameUserInfo(String id, String name, int icon, String iconData,
			boolean onlineTag, boolean kicked, boolean pending) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.iconData = iconData;
		this.online = onlineTag;
		this.kicked = kicked;
		this.pending = pending;
	}
	
	/**
	 * The order must mirror writeToParcel: id, name, icon, iconData, then online, kicked and
	 * pending.
	 */
	GameUserInfo(Parcel source) {
		this.id = source.readString();
		this.name = source.readString();
		this.icon = source.readInt();
		this.iconData = source.readString();
		// Parcel has no boolean primitive here, so each flag travels as an int. Any positive value
		// reads back as true, and 0 or a negative value reads as false.
		this.online = source.readInt() > 0;
		this.kicked = source.readInt() > 0;
		this.pending = source.readInt() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.icon);
		dest.writeString(this.iconData);
		// A flag is written as 1 for true and 0 for false, and the constructor's "> 0" test
		// reverses that.
		dest.writeInt(this.online ? 1 : 0);
		dest.writeInt(this.kicked ? 1 : 0);
		dest.writeInt(this.pending ? 1 : 0);
	}
	
	public static final Parcelable.Creator<GameUserInfo> CREATOR = new Parcelable.Creator<GameUserInfo>() {

		@Override
		public GameUserInfo[] newArray(int size) {
			return new GameUserInfo[size];
		}

		@Override
		public GameUserInfo createFromParcel(Parcel source) {
			return new GameUserInfo(source);
		}
	};
}
