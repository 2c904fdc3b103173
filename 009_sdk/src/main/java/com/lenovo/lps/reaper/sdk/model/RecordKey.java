/*
 * Mutable holder for nine record attributes with plain getters and setters that do no validation.
 * The strings start as null, count and level as 0, and flag as false. toString joins every field
 * with underscores into one text key. No method here uses any field beyond storing and returning
 * it.
 */
package com.lenovo.lps.reaper.sdk.model;

public final class RecordKey {
    private String key;

    private String name;

    private String type;

    private int count;

    private int level;

    private String tag;

    private String source;

    private boolean flag;

    private String extra;

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getSource() {
        return source;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final boolean isFlag() {
        return flag;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * For example, with key "k", name "n" and no other field set, the result is
     * "k_n_null_0_0_null_null_false_null".
     */
    @Override
    public final String toString() {
        // Builds an underscore-joined string of all nine fields in declaration order. A null field,
        // the key included, is appended as the text "null".
        StringBuilder sb = new StringBuilder(String.valueOf(key));
        sb.append("_");
        sb.append(name);
        sb.append("_");
        sb.append(type);
        sb.append("_");
        sb.append(count);
        sb.append("_");
        sb.append(level);
        sb.append("_");
        sb.append(tag);
        sb.append("_");
        sb.append(source);
        sb.append("_");
        sb.append(flag);
        sb.append("_");
        sb.append(extra);

        return sb.toString();
    }
}
