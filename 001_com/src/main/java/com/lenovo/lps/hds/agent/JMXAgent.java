/*
 * Registers a bean on the JVM's platform MBean server under a name built from a type and a name;
 * failures are logged and give null.
 */
package com.lenovo.lps.hds.agent;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registers management beans on the platform MBean server, named as Hadoop names its own
 * ("hadoop:service=<type>,name=<name>"), since Hadoop's registrations come here too.
 */
public class JMXAgent {

    private static final Log LOG = LogFactory.getLog(JMXAgent.class);

    /**
     * @return the name the bean got, or null when it could not be registered
     */
    public static ObjectName registerBean(Object bean, String type, String name) {
        try {
            // The parts are joined unescaped, so ',' '=' or ':' in them breaks the name; that and
            // a taken name both end in the catch.
            ObjectName objectName = new ObjectName("hadoop:service=" + type + ",name=" + name);
            ManagementFactory.getPlatformMBeanServer().registerMBean(bean, objectName);
            return objectName;
        } catch (Exception e) {
            LOG.warn("Register MBean " + type + "/" + name + " failed: " + e);
            return null;
        }
    }
}
