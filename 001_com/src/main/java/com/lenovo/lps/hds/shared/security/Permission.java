/*
 * Rights as distinct bits that combine into one int by OR: READ | WRITE gives 6.
 */
package com.lenovo.lps.hds.shared.security;

/**
 * A user's rights. A user's auth holds the bits of its rights; the same auth is the permission
 * of the files it writes.
 */
public enum Permission {
    DELETE(1), WRITE(2), READ(4), MODIFY(8);

    private final int value;

    Permission(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
