package com.veltefen.messagesdk;

/** Settings of the message SDK; the AuthInfo file's authUrl replaces SAASAUTH_URL. */
public class Constants {
	/** Register (auth) endpoint; the system property "veltefen.saasauth.url" sets it. */
	public static String SAASAUTH_URL = System.getProperty("veltefen.saasauth.url", "https://saas-auth.example/register");
}
