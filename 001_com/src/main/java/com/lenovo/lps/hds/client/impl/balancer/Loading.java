/*
 * Holds a user's current cluster choice and that cluster's last measured loading; LoadBalancer
 * changes both in place on each run. Equality and hash use only the cluster name, not loadCount.
 */
package com.lenovo.lps.hds.client.impl.balancer;

public class Loading {

	private String clusterName;
	private long loadCount;

	public Loading(String clusterName) {
		this.clusterName = clusterName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Loading))
			return false;
		Loading load = (Loading) o;
		return load.clusterName.equals(clusterName);
	}

	@Override
	public int hashCode() {
		return clusterName.hashCode();
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public long getLoadCount() {
		return loadCount;
	}

	public void setLoadCount(long loadCount) {
		this.loadCount = loadCount;
	}

}
