/*
 * It carries no value, so receivers can't tell whether an id was found.
 */
package com.lenovo.lsf.gamesdk.oaid;

/**
 * Told when the device id is known.
 */
public interface InitAvatarCallBack {

    void initAvatarSuccess();
}
