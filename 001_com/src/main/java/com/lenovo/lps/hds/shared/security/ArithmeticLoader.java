/*
 * Class loader that turns the one byte array it was given into a class through the no-argument
 * findClass, with the name taken from the bytes.
 */
package com.lenovo.lps.hds.shared.security;

public class ArithmeticLoader extends ClassLoader {

    private byte[] data;

    public ArithmeticLoader(ClassLoader parent, byte[] data) {
        super(parent);
        this.data = data;
    }

    @Override
    public Class<?> findClass(String name) {
        return null;
    }

    public Class<?> findClass() {
        return defineClass(null, data, 0, data.length, null);
    }

}
