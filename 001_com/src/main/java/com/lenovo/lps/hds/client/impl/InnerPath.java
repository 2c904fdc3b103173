/*
 * Puts a user and a cluster into the first segment of a path as "/user@cluster" followed by the
 * rest, and parses such paths back into cluster, user and the full path string.
 */
package com.lenovo.lps.hds.client.impl;

public class InnerPath {

    private String cluster;
    private String path;
    private String userName;
    private static final String SEP = "@";
    
    public InnerPath(String cluster, String path, String userName){
        this.cluster = cluster;
        this.path = path;
        this.userName = userName;
    }
    
    /**
     * @param cluster
     * @param user
     * @param path
     * @return
     */
    public static String build(String cluster, String user, String path){
        // E.g. build("c1","u1","/a/b") returns "/u1@c1/a/b"; if path lacks a leading "/", its
        // first segment runs into the "u1@c1" segment.
        StringBuilder source = new StringBuilder(user).append(SEP).append(cluster);
        StringBuilder paths = new StringBuilder().append("/").append(source.toString()).append(path);
        return paths.toString();
    }
    
    /**
     * @param path
     * @return
     */
    public static InnerPath parse(String path){
        // The input needs a segment after the leading "/"; for "/u1@c1/a/b" that segment is
        // "u1@c1", giving user "u1" and cluster "c1", while path keeps the whole string including
        // that segment.
        String[] splited = path.split("/");
        String clusterInfo = splited[1];
        String[] clusters = clusterInfo.split(SEP);
        // A segment without exactly one "@" between two parts, such as "u1" or "u@c@x", yields
        // null.
        if(clusters != null && clusters.length == 2){
            return new InnerPath(clusters[1],path,clusters[0]);
        }else{
            return null;
        }
    }
    
    
    /**
     * @return the cluster
     */
    public String getCluster() {
        return cluster;
    }
    /**
     * @param cluster the cluster to set
     */
    public void setCluster(String cluster) {
        this.cluster = cluster;
    }
    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }
    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }
    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }
    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }


}
