package com.lenovo.lps.hds.shared.util.collection;

import com.lenovo.lps.hds.shared.util.Portability;
import com.lenovo.lps.hds.shared.util.StringUtils;
import com.lenovo.lps.hds.shared.util.WrappedRuntimeException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * A subclass of Properties providing some JavaBean capabilities.
 */
public class PropertiesBean
  extends Properties {

  private static final long serialVersionUID = 6667540136977561208L;
  /**
   * Each support object is created on the first listener registration. While one is null,
   * setProperty fires no events of that kind.
   */
  private PropertyChangeSupport propertyChangeSupport = null;
  private VetoableChangeSupport vetoableChangeSupport = null;

  public PropertiesBean() {
    super();
  }

  public PropertiesBean(Properties p) {
    super(p);
  }

  /**
   * Convenience method for loading an external properties file from disk. A file name without a path separator is
   * resolved against the working directory.
   */
  public void load(String propFilename) throws IOException {
    if (propFilename == null) {
      return;
    }

    FileInputStream propStream = null;
    try {
      // Only names without the platform separator are resolved against user.dir, so "a.properties"
      // becomes "<user.dir>/a.properties". Names with a separator are used as given.
      if (propFilename != null && propFilename.indexOf(File.separator) == -1) {
        propFilename = System.getProperty("user.dir") + File.separator + propFilename;
      }

      File file = new File(propFilename);

      propStream = new FileInputStream(file);

      load(propStream);

    } finally {
      // The stream is closed even if load fails. Close failures are ignored, so the load exception
      // is the one thrown.
      if (propStream != null) {
        try {
          propStream.close();
        } catch (IOException e) {
        }
      }
    }
  }

  public void load(String[] propArray) throws IOException {
    if (propArray == null || propArray.length == 0) {
      return;
    }

    StringBuffer propStr = new StringBuffer("");
    for (int x = 0; x < propArray.length; x++) {
      // Each entry becomes one line parsed with the usual Properties syntax, so {"a=1", "b=2"}
      // loads a and b.
      propStr.append(propArray[x] + System.getProperty("line.separator"));
    }

    ByteArrayInputStream propStream = null;
    try {
      propStream = new ByteArrayInputStream(propStr.toString().getBytes());

      load(propStream);
    } finally {
      if (propStream != null) {
        try {
          propStream.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Public method for preloading this object with the data contained in another Properties object. Neither the class nor
   * integrity of the objects matter here. All data is converted to native String format in order to perform the object
   * copy.
   */
  public void load(Properties source) {
    // Values are read through source.getProperty, so a PropertiesBean source hands over resolved
    // "$" references. Defaults of the source are included as well.
    Enumeration e = source.propertyNames();
    while (e.hasMoreElements()) {
      // The cast requires string keys; a source with a non-string key throws ClassCastException.
      String key = (String)e.nextElement();
      String val = source.getProperty(key);
      // super.setProperty bypasses this class's setProperty, so no veto or change events fire
      // while loading.
      super.setProperty(key, val);
    }
  }

  /**
   * Load the environment variables.
   */
  public void loadEnv() {
    load(Portability.getenv());
  }

  /**
   * Load a specific environment property.
   *
   * @param propName The name of the property to load
   * @return The value of the property loaded
   */
  public String loadEnv(String propName) {
    String value = Portability.getenv(propName);

    if (value != null) {
      // put bypasses setProperty, so no listeners are notified.
      put(propName, value);
    }

    return value;
  }

  /**
   * Load a specified system property.
   *
   * @param propName The name of the property to load
   * @return The value of the property loaded
   */
  public String loadSystemProperty(String propName) {
    String value = System.getProperty(propName);

    if (value != null) {
      put(propName, value);
    }

    return value;
  }

  /**
   * Load the System properties.
   */
  public void loadSystemProperties() {
    for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements(); ) {
      String propName = (String)e.nextElement();
      String value = System.getProperty(propName);

      if (value != null) {
        put(propName, value);
      }
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    if (propertyChangeSupport == null) {
      propertyChangeSupport = new PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(String propName, PropertyChangeListener listener) {
    if (propertyChangeSupport == null) {
      propertyChangeSupport = new PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(propName, listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    if (propertyChangeSupport == null) {
      return;
    }
    propertyChangeSupport.removePropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(String propName, PropertyChangeListener listener) {
    if (propertyChangeSupport == null) {
      return;
    }
    propertyChangeSupport.removePropertyChangeListener(propName, listener);
  }

  public boolean hasListeners(String propName) {
    // True when either kind of listener is registered for the name.
    return ((propertyChangeSupport != null && propertyChangeSupport.hasListeners(propName)) || (vetoableChangeSupport != null && vetoableChangeSupport.hasListeners(propName)));
  }

  public void addVetoableChangeListener(VetoableChangeListener listener) {
    if (vetoableChangeSupport == null) {
      vetoableChangeSupport = new VetoableChangeSupport(this);
    }
    vetoableChangeSupport.addVetoableChangeListener(listener);
  }

  public void addVetoableChangeListener(String propName, VetoableChangeListener listener) {
    if (vetoableChangeSupport == null) {
      vetoableChangeSupport = new VetoableChangeSupport(this);
    }
    vetoableChangeSupport.addVetoableChangeListener(propName, listener);
  }

  public void removeVetoableChangeListener(VetoableChangeListener listener) {
    if (vetoableChangeSupport == null) {
      return;
    }
    vetoableChangeSupport.removeVetoableChangeListener(listener);
  }

  public void removeVetoableChangeListener(String propName, VetoableChangeListener listener) {
    if (vetoableChangeSupport == null) {
      return;
    }
    vetoableChangeSupport.removeVetoableChangeListener(propName, listener);
  }

  /**
   * Throws a RuntimeException if a PropertyVetoException is thrown.
   */
  @Override
  public Object setProperty(String propName, String value) throws PropertyVetoRuntimeException {
    // The old value is read through getProperty, so listeners see the resolved value of a "$"
    // reference, not the raw text.
    String original = getProperty(propName);
    try {
      if (vetoableChangeSupport != null) {
        // The veto is fired before storing, so a vetoed change leaves the property unchanged and
        // is rethrown as an unchecked exception.
        vetoableChangeSupport.fireVetoableChange(propName, original, value);
      }
    } catch (PropertyVetoException x) {
      throw new PropertyVetoRuntimeException(x);
    }

    super.setProperty(propName, value);

    if (propertyChangeSupport != null) {
      // Change listeners run only after the new value is stored.
      propertyChangeSupport.firePropertyChange(propName, original, value);
    }

    // Unlike Properties.setProperty, this returns the new value, not the previous one.
    return value;
  }

  /**
   * Property values that are formatted as being a direct reference to another property will be resolved to the value of
   * the referenced property. For example, one property could contain the value "$oid.foo" ("oid.foo=$oid.bar") while
   * "oid.bar" resolves to the value "123". In this example, the value of "oid.foo" would return with "123".
   */
  @Override
  public String getProperty(String propName) {
    return getProperty(propName, (String)null);
  }

  /**
   * Property values that are formatted as being a direct reference to another property will be resolved to the value of
   * the referenced property. For example, one property could contain the value "$oid.foo" ("oid.foo=$oid.bar") while
   * "oid.bar" resolves to the value "123". In this example, the value of "oid.foo" would return with "123".
   */
  @Override
  public String getProperty(String propName, String defaultValue) {

    String propVal;
    Set<String> visited = new HashSet<String>();

    // Follows "$" references until a plain value is found; a reference to a missing property,
    // or a cycle of references, yields defaultValue. With a=$b, b=$c and c=7, a gives 7.
    for ( ; ; ) {
      propVal = super.getProperty(propName);
      if (propVal == null) {
        return defaultValue;
      } else if (!propVal.startsWith("$")) {
        return propVal;
      } else if (!visited.add(propName)) {
        return defaultValue;
      } else {
        // Everything after "$" is taken as the next property name.
        propName = propVal.substring(1);
      }
    }
  }

  /**
   * Convenience method for obtaining the property requested given the supplied parameter name. Returns the default value
   * when the property is not set.
   */
  public long getLongProperty(String propName, long defaultValue) throws NumberFormatException {
    String strValue = getProperty(propName);
    if (strValue == null) {
      return defaultValue;
    } else {
      return Long.parseLong(strValue);
    }
  }

  /**
   * Convenience method for obtaining the property requested given the supplied parameter name. Returns the default value
   * when the property is not set.
   */
  public int getIntProperty(String propName, int defaultValue) {
    String strValue = getProperty(propName);
    if (strValue == null) {
      return defaultValue;
    } else {
      return Integer.parseInt(strValue);
    }
  }

  /**
   * Support for obtaining hex values in 0x format.
   */
  public int getInt(String propName, int defaultVal) {
    try {
      String val = getProperty(propName, null);
      if (val == null) {
        return defaultVal;
      } else if (val.startsWith("0x")) {
        return Integer.parseInt(val.substring(2), 16);
      } else {
        return Integer.parseInt(val);
      }
    } catch (Exception x) {
      return defaultVal;
    }
  }

  /**
   * Support for obtaining hex values in 0x format.
   */
  public long getLong(String propName, long defaultVal) {
    try {
      String val = getProperty(propName, null);
      if (val == null) {
        return defaultVal;
      } else if (val.startsWith("0x")) {
        return Long.parseLong(val.substring(2), 16);
      } else {
        return Long.parseLong(val);
      }
    } catch (Exception x) {
      return defaultVal;
    }
  }

  /**
   * Parse a float value without throwing exceptions regardless of input.
   */
  public float getFloat(String propName, float defaultVal) {
    try {
      String val = getProperty(propName, null);
      if (val == null) {
        return defaultVal;
      } else {
        return Float.parseFloat(val);
      }
    } catch (Exception x) {
      return defaultVal;
    }
  }

  /**
   * Get a string instance, returning a default value if the property was not found.
   */
  public String getString(String propName, String defaultVal) {
    return getProperty(propName, defaultVal);
  }

  /**
   * Get a boolean instance, returning a default value if the property was not found.
   *
   * @see StringUtils for more information on the semantics used here.
   */
  public boolean getBoolean(String propName, boolean defaultVal) {
    String sval = getString(propName, null);
    // A missing value, or one that StringUtils counts as neither true nor false, yields defaultVal.
    if (StringUtils.isTrue(sval)) {
      return true;
    } else if (StringUtils.isFalse(sval)) {
      return false;
    } else {
      return defaultVal;
    }
  }

  /**
   * Reads a byte array from a string for the specified property, or returns the default value.
   *
   * @param propName the name of the property
   * @param defaultVal the default value if no property value was found, or read.
   * @return byte[] an array of bytes read from the given property.
   */
  public byte[] getBytes(String propName, byte[] defaultVal) {
    byte[] ret = defaultVal;
    try {
      String sval = getString(propName, null);
      if (sval == null) {
        return defaultVal;
      } else {
        // Parse the hex string that is returned.
        if (sval.startsWith("0x")) {
          ret = StringUtils.fromHex(sval.substring(2));
        } else {
          ret = StringUtils.toBytes(sval);
        }
      }
    } catch (Exception x) {
    }
    return ret;
  }

  /**
   * Inner implementation of a RuntimeException for throwing application veto exceptions.
   */
  public class PropertyVetoRuntimeException
    extends WrappedRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The only constructor.
     *
     * @param x The exception being rethrown
     */
    PropertyVetoRuntimeException(Exception x) {
      super(x);
    }
  }
}
