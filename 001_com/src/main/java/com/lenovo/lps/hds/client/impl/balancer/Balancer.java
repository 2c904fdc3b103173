package com.lenovo.lps.hds.client.impl.balancer;

/**
 * Picks the cluster a user's requests should go to.
 */
public interface Balancer {

	/*
	 * choose one cluster for user
	 */
	public String getCluster(String path, String userName);

}
