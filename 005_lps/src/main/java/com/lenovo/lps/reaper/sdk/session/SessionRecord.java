/*
 * A mutable holder of nine session attributes with plain getters and setters and no validation.
 * count and size start at 0 and enabled at false until set. toString joins all nine fields in
 * declaration order with single underscores and no escaping. Field boundaries can therefore be
 * recovered only when no value contains an underscore.
 */
package com.lenovo.lps.reaper.sdk.session;

public final class SessionRecord {

    private String label;
    private String source;
    private String kind;
    private int count;
    private int size;
    private String path;
    private String host;
    private boolean enabled;
    private String extra;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {

        // Unset fields, the label included, are appended as "null".
        StringBuilder strBuilder = new StringBuilder(String.valueOf(getLabel()));
        // Example: label a, source b and everything else unset give
        // a_b_null_0_0_null_null_false_null.
        strBuilder.append("_").append(getSource()).append("_")
                .append(getKind()).append("_").append(getCount()).append("_")
                .append(getSize()).append("_").append(getPath()).append("_")
                .append(getHost()).append("_").append(isEnabled()).append("_")
                .append(getExtra());
        return strBuilder.toString();
    }

}
