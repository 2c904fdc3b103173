package com.lenovo.lps.hds.shared.util.collection;

import com.lenovo.lps.hds.shared.util.Portability;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * A case insensitive subclass of Properties
 */
public class CaseInsensitiveProperties extends Properties {

  private static final long serialVersionUID = 1L;

  /**
   * Maps each lower-cased key to the spelling it was last put with. keys() and propertyNames()
   * enumerate these spellings, while the table itself holds only lower-cased keys.
   */
  Properties originalKeys = new Properties();

  public CaseInsensitiveProperties() {
    super();
  }

  public CaseInsensitiveProperties(CaseInsensitiveProperties p) {
    // The copied properties become the defaults of this instance rather than its own entries.
    super(p);
  }

  @SuppressWarnings ("rawtypes")
  public void load(Properties props) {
    for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      // Going through put lower-cases each key, so names differing only in case collapse to one
      // entry; the last one enumerated wins.
      put(key, props.get(key));
    }
  }

  public void load(String propFilename) throws IOException {

    if (propFilename == null) {
      return;
    }

    PropertiesBean originalProperties = new PropertiesBean();
    originalProperties.load(propFilename);
    load(originalProperties);
  }

  /**
   * Load properties from argument array - mainly used to load command-line arguments
   *
   * @param propArray An array with properties in "name=value" format
   */
  public void load(String[] propArray) throws IOException {

    // Null or empty input leaves the properties unchanged.
    if (propArray == null || propArray.length == 0) {
      return;
    }

    PropertiesBean originalProperties = new PropertiesBean();
    originalProperties.load(propArray);
    load(originalProperties);
  }

  /**
   * Load the properties from the environment.
   */
  public void loadEnv() {
    PropertiesBean originalProperties = new PropertiesBean();
    originalProperties.loadEnv();
    load(originalProperties);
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
      // Only a non-null value is stored, so an unset variable leaves any existing entry in place.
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
  @SuppressWarnings ("rawtypes")
  public void loadSystemProperties() {
    for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements(); ) {
      String propName = (String)e.nextElement();
      String value = System.getProperty(propName);

      if (value != null) {
        put(propName, value);
      }
    }
  }

  /** {@inheritDoc} */
  @SuppressWarnings ("unchecked")
  @Override
  public Object put(Object key, Object value) {
    if (!(key instanceof String)) {
      return super.put(key, value);
    }
    // Non-string keys are stored unchanged. String keys are stored lower-cased: "Foo.Bar" is
    // stored as "foo.bar" and listed as "Foo.Bar".
    String lcKey = ((String)key).toLowerCase();
    // A later put of the same name in another case replaces the listed spelling.
    originalKeys.put(lcKey, key);
    return super.put(lcKey, value);
  }

  /** {@inheritDoc} */
  @Override
  public Object remove(Object key) {
    if (!(key instanceof String)) {
      return super.remove(key);
    }
    String lcKey = ((String)key).toLowerCase();
    // Both maps must drop the entry, or propertyNames() would still list a removed key.
    originalKeys.remove(lcKey);
    return super.remove(lcKey);
  }

  /** {@inheritDoc} */
  @Override
  public Object get(Object key) {
    if (!(key instanceof String)) {
      return super.get(key);
    }
    return super.get(((String)key).toLowerCase());
  }

  /** {@inheritDoc} */
  @Override
  public boolean contains(Object key) {
    if (!(key instanceof String)) {
      return super.contains(key);
    }
    return super.contains(key);
  }

  /** {@inheritDoc} */
  @Override
  public boolean containsKey(Object key) {
    if (!(key instanceof String)) {
      return super.containsKey(key);
    }
    return super.containsKey(((String)key).toLowerCase());
  }

  /** {@inheritDoc} */
  @Override
  public void clear() {
    originalKeys.clear();
    super.clear();
  }

  /** {@inheritDoc} */
  @SuppressWarnings ("unchecked")
  @Override
  public Enumeration keys() {
    // Enumerates the original spellings, not the lower-cased keys held in the table; get and
    // getProperty accept either.
    return originalKeys.elements();
  }

  /** {@inheritDoc} */
  @SuppressWarnings ("unchecked")
  @Override
  public Set keySet() {
    return new HashSet(originalKeys.values());
  }

  /** {@inheritDoc} */
  @Override
  public String getProperty(String propName) {
    // A null name throws NullPointerException here.
    String lcKey = propName.toLowerCase();
    return super.getProperty(lcKey);
  }

  /** {@inheritDoc} */
  @SuppressWarnings ("unchecked")
  @Override
  public Enumeration propertyNames() {
    return originalKeys.elements();
  }

  /** {@inheritDoc} */
  @Override
  public String getProperty(String propName, String defaultValue) {
    String value = getProperty(propName);
    if (value == null) {
      return defaultValue;
    } else {
      return value;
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
      // Only a missing property gets the default; a non-numeric value throws
      // NumberFormatException.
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
}
