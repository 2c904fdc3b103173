package org.apache.hadoop.metrics.util;

import com.lenovo.lps.hds.agent.JMXAgent;

import java.lang.management.ManagementFactory;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class MBeanUtil {

	/**
	 * Registers a given bean as an mbean. The name {@code serviceType} is used as the "Type"
	 * in the object name, and the name {@code serviceName} is used for the "Name" in the
	 * object name.
	 *
	 * @param serviceType the name to use as the "Type" in the object name.
	 * @param serviceName the name to use as the "Name" in the object name.
	 * @param theMbean the bean to register as an MBean.
	 * @return the object name the bean was registered under
	 */
	public static ObjectName registerMBean(String serviceType, String serviceName, Object theMbean) {
		// Registration goes through JMXAgent rather than the platform server; the returned name is
		// what unregisterMBean expects back.
		return JMXAgent.registerBean(theMbean, serviceType, serviceName);
	}
	
	/**
	 * Unregister the management bean
	 * @param mbeanName
	 */
	public static void unregisterMBean(ObjectName mbeanName) {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		// A null name means nothing was registered, so there is nothing to undo.
		if (mbeanName == null)
			return;
		
		// Unregistering an already removed bean is not an error; any other failure is only printed
		// and never propagated.
		try {
			mbs.unregisterMBean(mbeanName);
		} catch (InstanceNotFoundException e) {
			// ignore
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
