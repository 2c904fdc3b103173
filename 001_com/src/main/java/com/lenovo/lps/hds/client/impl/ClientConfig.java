/*
 * Holds the client's settings (users, Hadoop Configurations keyed by cluster name, and several
 * scalar options) and serializes them as a Hadoop Writable. write and readFields emit and consume
 * fields in one fixed order. Each also builds a text from the same values and takes its MD5 hex
 * digest: write appends that digest, and readFields compares it and rejects the data on any
 * mismatch. Reading rebuilds the user map keyed by user name, plus a list of the same users
 * ordered by descending maximum file size. Configuration contents are not covered by the digest;
 * only their count is.
 */
package com.lenovo.lps.hds.client.impl;

import com.lenovo.lps.hds.shared.client.UserInfo;
import org.apache.commons.codec.binary.Hex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableUtils;

public class ClientConfig implements Writable{

    /**
     * Keyed by user name and insertion-ordered, so a later user with the same name replaces the
     * earlier entry but keeps that entry's original position.
     */
    private Map<String, UserInfo> userInfo = new LinkedHashMap<String, UserInfo>();
    /**
     * Same users as userInfo, sorted largest maximum file size first; it is rebuilt from the map
     * only inside readUserInfo, so addUserInfo does not change it.
     */
    private List<UserInfo> sequenceUserInfo = new ArrayList<UserInfo>();
    private Map<String, Configuration> configs =
            new LinkedHashMap<String, Configuration>();

    private String appCategory;
    private String zkServer;
    private String clientlog;
    /**
     * Hex MD5 of the hashed fields; write sets it, and readFields reads it and checks it against a
     * recomputed value.
     */
    private String md5;
    private boolean isUpConf;

    /**
     * Per user, reads name, lcsID, lcsKey, auth, deadline, max file size, cluster count and the
     * comma-joined cluster list, appending each to source in that order so the text matches what
     * writeUserInfo built.
     */
    private void readUserInfo(DataInput in, StringBuilder source) throws IOException {
        int userSize = WritableUtils.readVInt(in);

        // Clearing both collections first makes a repeated readFields replace earlier users
        // instead of merging with them.
        userInfo.clear();
        sequenceUserInfo.clear();
        for (int i = 0; i < userSize; i++) {
            UserInfo user = new UserInfo();

            user.setUserName(WritableUtils.readString(in));
            source.append(user.getUserName());
            user.setLcsID(WritableUtils.readString(in));
            source.append(user.getLcsID());
            user.setLcsKey(WritableUtils.readString(in));
            source.append(user.getLcsKey());
            user.setAuth(WritableUtils.readVInt(in));
            source.append(user.getAuth());
            user.setDeadline(WritableUtils.readVLong(in));
            source.append(user.getDeadline());
            user.setMaxFileSize(WritableUtils.readVLong(in));
            source.append(user.getMaxFileSize());
            // The count is only hashed; the cluster array comes from splitting the string, e.g.
            // "a,b," is trimmed to "a,b" and split into ["a","b"].
            int size = WritableUtils.readVInt(in);
            source.append(size);
            String temp = WritableUtils.readString(in);
            if(temp.endsWith(",")){
                temp = temp.substring(0, temp.length()-1);
            }
            String[] clusters = temp.split(",");
            // The trimmed string is what gets hashed, which matches writeUserInfo, whose joined
            // string never ends with a comma.
            source.append(temp);
            user.setClustor(clusters);
            List<String> lcluster = new ArrayList<String>();
           for(String cluster : clusters){
               lcluster.add(cluster);
           }
           user.setCluster(lcluster);
           userInfo.put(user.getUserName(), user);
           // A fixed "ClientConfigUserInfo" marker closes each user in the hashed text, on both
           // the read and the write side.
           source.append(ClientConfig.class.getSimpleName()+
                UserInfo.class.getSimpleName());
        }
        sequenceUserInfo.addAll(userInfo.values());
        // Largest max file size first
        Collections.sort(sequenceUserInfo, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo o1, UserInfo o2) {
                long result = o2.getMaxFileSize() - o1.getMaxFileSize();

                return result > 0 ? 1 : (result == 0 ? 0 : -1);
            }
        });
    }


    @Override
    public void readFields(DataInput in) throws IOException {
        MessageDigest md = null;
        StringBuilder source = new StringBuilder();

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("No MD5 algorithm!!", e);
        }
        readUserInfo(in, source);

        int entrySize  = WritableUtils.readVInt(in);
        // Only the entry count goes into the hashed text; the keys and Configuration contents read
        // below are not covered by the digest.
        source.append(entrySize);

        this.configs.clear();
        for (int i = 0; i < entrySize; i++) {
            String key = WritableUtils.readString(in);
            Configuration config = new Configuration();

            config.readFields(in);
            configs.put(key, config);
        }
        this.appCategory = WritableUtils.readString(in);
        source.append(appCategory);
        this.zkServer = WritableUtils.readString(in);
        source.append(zkServer);
        this.clientlog = WritableUtils.readString(in);
        source.append(clientlog);
        int flag = WritableUtils.readVInt(in);
        // Any flag other than 1 reads as false; write only emits 1 or 0.
        this.isUpConf = flag == 1 ? true : false;
        source.append(flag);
        this.md5 = WritableUtils.readString(in);

        // The recomputed digest must equal the stored one exactly, so a changed hashed value or a
        // different field order makes the read fail with an IOException; fields already assigned
        // above stay as read.
        md.update(source.toString().getBytes());
        String sourcesign = String.valueOf(Hex.encodeHex(md.digest()));
        if(!sourcesign.equals(md5)){
            throw new IOException("Config file is invalid!!");
        }

    }
    /**
     * Mirror of readUserInfo: each user's values go both to the stream and to the hashed text, in
     * the same order readUserInfo reads them.
     */
    private void writeUserInfo(DataOutput out, StringBuilder source) throws IOException {

        WritableUtils.writeVInt(out, userInfo.size());
        UserInfo value = null;
        for (Map.Entry<String, UserInfo> entry : userInfo.entrySet()) {
            value = entry.getValue();
            WritableUtils.writeString(out, value.getUserName());
            source.append(value.getUserName());

            WritableUtils.writeString(out, value.getLcsID());
            source.append(value.getLcsID());
            WritableUtils.writeString(out, value.getLcsKey());
            source.append(value.getLcsKey());
            WritableUtils.writeVInt(out, value.getAuth());
            source.append(value.getAuth());
            WritableUtils.writeVLong(out, value.getDeadline());
            source.append(value.getDeadline());
            WritableUtils.writeVLong(out, value.getMaxFileSize());
            source.append(value.getMaxFileSize());
            int size = entry.getValue().getCluster().size();
            WritableUtils.writeVInt(out, size);
            source.append(size);
            StringBuilder sb = new StringBuilder("");
            // Joins every cluster but the last with a trailing comma and then appends the last,
            // e.g. ["a","b","c"] gives "a,b,c"; the cluster list must be non-empty.
            for (int j = 0; j < size - 1; j++) {
                sb.append(entry.getValue().getCluster().get(j)).append(",");
            }
            sb.append(entry.getValue().getCluster().get(size - 1));
            WritableUtils.writeString(out, sb.toString());
            source.append(sb.toString());
            source.append(ClientConfig.class.getSimpleName()+
                    UserInfo.class.getSimpleName());
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.apache.hadoop.io.Writable#write(java.io.DataOutput)
     */
    @Override
    public void write(DataOutput out) throws IOException {
        // Writes fields in the order readFields expects while building the same hashed text, so
        // the digest appended at the end verifies on read.
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("No MD5 algorithm!!", e);
        }
        StringBuilder source = new StringBuilder();
        writeUserInfo(out, source);
        WritableUtils.writeVInt(out, configs.size());
        source.append(configs.size());
        for (Map.Entry<String, Configuration> entry : configs.entrySet()) {
            WritableUtils.writeString(out, entry.getKey());
            entry.getValue().write(out);
        }
        WritableUtils.writeString(out, appCategory);
        source.append(appCategory);
        WritableUtils.writeString(out, zkServer);
        source.append(zkServer);
        WritableUtils.writeString(out, clientlog);
        source.append(clientlog);
        WritableUtils.writeVInt(out, isUpConf ? 1 : 0);
        source.append(isUpConf ? 1 : 0);
        md.update(source.toString().getBytes());
        // Hex.encodeHex gives 32 lowercase hex characters for the 16-byte digest; it is kept in
        // md5 so getMD5 reflects the last write.
        md5 = String.valueOf(Hex.encodeHex(md.digest()));
        WritableUtils.writeString(out, md5);
    }

    /**
     * @return the userInfo
     */
    public Map<String, UserInfo> getUserInfo() {
        // Returns the live map, so changes made by callers go straight into what write serializes.
        return userInfo;
    }

    /**
     * @return the sequenceUserInfo
     */
    public List<UserInfo> getSequenceUserInfo() {
        return sequenceUserInfo;
    }

    /**
     * Replaces any existing user with the same name.
     */
    public void addUserInfo(UserInfo info) {
        userInfo.put(info.getUserName(), info);
    }

    /**
     * @return the configs
     */
    public Map<String, Configuration> getConfigMap() {
        return configs;
    }

    public Configuration getConfigs(String clusterName) {
        // Returns null when no Configuration was added or read under that cluster name.
        return configs.get(clusterName);
    }

    /**
     * @param key
     * @param config
     */
    public void addConfiguration(String key, Configuration config) {
        configs.put(key, config);
    }

    /**
     * @return the appCategory
     */
    public String getAppCategory() {
        return appCategory;
    }

    /**
     * @return the zkServer
     */
    public String getZkServer() {
        return zkServer;
    }

    /**
     * @param appCategory the appCategory to set
     */
    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    /**
     * @param zkServer the zkServer to set
     */
    public void setZkServer(String zkServer) {
        this.zkServer = zkServer;
    }

    /**
     * @return the md5
     */
    public String getMD5() {
        return md5;
    }

    /**
     * @return the clientlog
     */
    public String getClientlog() {
        return clientlog;
    }

    /**
     * @param clientlog the clientlog to set
     */
    public void setClientlog(String clientlog) {
        this.clientlog = clientlog;
    }

    /**
     * @return the isUpConf
     */
    public boolean isUpConf() {
        return isUpConf;
    }

    /**
     * @param isUpConf the isUpConf to set
     */
    public void setUpConf(boolean isUpConf) {
        this.isUpConf = isUpConf;
    }
}
