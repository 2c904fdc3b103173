/*
 * Assembles an embedded Tomcat by hand. It sets up a per-port working directory under the system
 * temp directory, one engine with a localhost host, the web app mounted at the root context, and
 * one NIO HTTP connector bound to 127.0.0.1. start returns the running server so that tests can
 * stop it. main parses the arguments, starts the server and keeps the main thread alive.
 */
package com.lenovo.lps.userservice;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.startup.Embedded;

/**
 * Runs the web app (src/main/webapp) in embedded Tomcat 6 on 127.0.0.1.
 * Args: port [docBase [web.xml to use instead of docBase's WEB-INF/web.xml]].
 */
public class Launcher {

	public static Embedded start(int port, String docBase, String webXml) throws Exception {
		// Naming the directory after the port keeps servers on different ports apart; mkdirs
		// leaves an existing directory as it is.
		File home = new File(System.getProperty("java.io.tmpdir"), "userservice-tomcat-" + port);
		home.mkdirs();
		Embedded tomcat = new Embedded();
		tomcat.setCatalinaHome(home.getAbsolutePath());
		Engine engine = tomcat.createEngine();
		engine.setName("userservice");
		engine.setDefaultHost("localhost");
		Host host = tomcat.createHost("localhost", home.getAbsolutePath());
		engine.addChild(host);
		// The empty path mounts the app at the root, so a request such as /sample reaches it
		// directly.
		Context context = tomcat.createContext("", new File(docBase).getAbsolutePath());
		if (webXml != null)
			context.setAltDDName(new File(webXml).getAbsolutePath());
		host.addChild(context);
		tomcat.addEngine(engine);
		tomcat.addConnector(tomcat.createConnector("127.0.0.1", port, "org.apache.coyote.http11.Http11NioProtocol"));
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		// Without a port argument, args[0] throws before anything starts, and a port that is not a
		// number throws NumberFormatException.
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "src/main/webapp", args.length > 2 ? args[2] : null);
		System.out.println("userservice on http://127.0.0.1:" + args[0] + "/");
		Thread.currentThread().join(); // Tomcat's own threads are daemons
	}
}
