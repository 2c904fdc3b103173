package com.lenovo.lps.hds.shared.util.ip;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Represents a 48-bit MAC address.
 * The input string can have the following formats:
 *      00:11:22:33:44:55
 *      00-11-22-33-44-55
 *      0011-2233-4455
 *      001122334455
 * 
 * This class always generates a String value of the first form.
 *
 * Objects of this class are immutable.
 */
public class MACAddress
    implements Comparable, Serializable
{  
    private static final long serialVersionUID = 1L;

    /**
     * Standard delimiter in MAC addresses.
     * This will appear in toString().
     */
    public static final char STDDELIM = ':';

    private String stdValue;  // Stored internally with colons

    /**
     * Utility program to test the constructors, methods, and comparison
     * of this class.
     */
    public static void main (String[] args)
    {
        if (args.length == 0)
        {
            System.out.println ("Please specify MAC address(es) as argument(s)");
            System.exit (0);
	}
        TreeSet treeSet = new TreeSet();
        for (int i = 0;  i < args.length;  i++)
        {
            MACAddress mac = new MACAddress (args[i]);
            //  Test the byte and String conversions
            if (! mac.equals (new MACAddress (mac.toBytes())))
                System.out.println ("Byte[] conversion failed");
            if (! mac.equals (new MACAddress (mac.toString())))
                System.out.println ("String conversion failed");
            System.out.println ("MACAddress is " + mac.toString());
            treeSet.add (mac);
	}
        //  For display purposes we'll use a TreeSet, which will sort it
        System.out.println ("\nSorted addresses:");
        for (Iterator maclist = treeSet.iterator();  maclist.hasNext();  )
        {
            MACAddress mac = (MACAddress)maclist.next();
            System.out.println (mac.toString());
	}
    }

    /**
     * Tests the specified String for syntactical correctness.
     * @return true if the string is valid
     */
    public static boolean isValid (String stringValue)
    {
        try
        {
            new MACAddress (stringValue);
	}
        catch (IPFormatException x)
        {  return false;  }
        return true;
    }

    /**
     * Constructs a MACAddress from a String.
     */
    public MACAddress (String stringValue)
    {
        int[] octet = new int[6];

        //  Look for any of the allowable delimiters
        char delim = '\0';
        // The first delimiter found in this order wins, so any mixed-separator input splits only
        // on that character.
        char[] delims = (new char[] {STDDELIM,'-','.',' ',',',';'});
        for (int i = 0;  i < delims.length;  i++)
        {
            if (stringValue.indexOf (delims[i]) != -1)
            {
                delim = delims[i];
                break;
	    }
	}
        //  If no delimiter found, assume no separators
        if (delim == '\0')
        {
            if (stringValue.length() != 12)
                throw new IPFormatException();
            for (int i = 0;  i < 6;  i++)
            {
                try
                {
                    octet[i] = Integer.parseInt (stringValue.substring (i*2, i*2 + 2), 16);
                }
                catch (NumberFormatException e)
                {  throw new IPFormatException();  }
	    }
	}
        else
        {
            StringTokenizer tokens = new StringTokenizer (stringValue, (new Character (delim)).toString());
            // Three tokens means the dotted-quad-of-four form "0011.2233.4455", and each token
            // must hold exactly four hex digits.
            if (tokens.countTokens() == 3) {
            	int k = 0; // Index for octet conversions
                for (int i = 0; i < 3; i++) {
                    try {
                    	String cmtsMacTokens = tokens.nextToken();
                    	if (cmtsMacTokens.length() != 4)
                            throw new IPFormatException();     		
                    	// The result is discarded, so this call has no effect.
                    	cmtsMacTokens.substring(0,2);
                    	
                    	octet[k++] = Integer.parseInt(cmtsMacTokens.substring (0,2),16);
                    	octet[k++]  = Integer.parseInt(cmtsMacTokens.substring (2,4),16);
                    	
                	}
                    catch (NumberFormatException e)
                    {  throw new IPFormatException();  }
	    		}
			} 
            else if (tokens.countTokens() == 6) {
				// Parse failures raise NumberFormatException; values above 0xFF are rejected
				// later, when the string is rebuilt below.
				for (int i = 0; i < 6; i++) {
					try {
						octet[i] = Integer.parseInt(tokens.nextToken(), 16);
					} catch (NumberFormatException e) {
						throw new IPFormatException();
					}
				}
			} else {
				throw new IPFormatException();
			}
        }
        //  Rebuild with our standard separator
        StringBuffer buf = new StringBuffer (17);
        for (int i = 0;  i < 6;  i++)
        {
            if (i != 0)  buf.append (STDDELIM);
            // The range check catches tokens such as "1FF" that parse but do not fit in a byte.
            if (octet[i] < 0  ||  octet[i] > 255)
                throw new IPFormatException();
            // Pads to two digits so each octet sits at a fixed offset i*3, which toString(char)
            // and toBytes rely on.
            if (octet[i] < 16) buf.append ("0");
            buf.append (Integer.toHexString (octet[i]));
	}
        // Stored upper-case so equals and compareTo do not depend on the case of the input.
        stdValue = buf.toString().toUpperCase();
    }

    /**
     * Instantiates a MACAddress from an array of bytes representing the six
     * network byte-order bytes of a MAC address.
     */
    public MACAddress (byte[] byteValue)
    {
        if (byteValue.length != 6)
            throw new IPFormatException();
		
        StringBuffer buf = new StringBuffer (17);
        for (int i = 0;  i < 6;  i++)
        {
            if (i != 0)  buf.append (STDDELIM);
            int octet = byteValue[i];
            // Signed bytes are shifted into 0..255 before they are formatted as hex.
            if (octet < 0)  octet += 256;
            if (octet < 16) buf.append ("0");
            buf.append (Integer.toHexString (octet));
        }
        stdValue = buf.toString().toUpperCase();
    }

    /**
     * Returns the String representation of this MAC address in the
     * standard form determined by STDDELIM.
     */
    public String toString()
    {  return stdValue;  }

    /**
     * Returns the String representation of this MAC address with any
     * delimiter specified by the input delim character.
     * Set delim to '\0' for no delimiters.
     */
    public String toString (char delim)
    {
        StringBuffer buf = new StringBuffer (17);
        for (int i = 0;  i < 6;  i++)
        {
            if (delim != '\0')
                if (i != 0)  buf.append (delim);
            // Relies on the fixed layout "XX:XX:..." where octet i starts at i*3.
            buf.append (stdValue.substring(i*3, i*3+2));
        }
        return buf.toString();
    }

    /**
     * Returns the lower-case String representation of this MAC address
     * in the standard form determined by STDDELIM.
     */
    public String toLowerCase()
    {  return stdValue.toLowerCase();  }

    /**
     * Returns an array of bytes in network byte order representing
     * the MAC address.
     * The most significant byte is the 0th element of the array
     * and the least significant byte is the 5th element.
     */
    public byte[] toBytes()
    {
        byte[] byteValue = new byte[6];
        for (int i = 0;  i < 6;  i++)
        {
            int octet = Integer.parseInt (stdValue.substring (i*3, i*3+2), 16);
            // The cast wraps values above 127 to negative bytes, which the byte[] constructor
            // undoes.
            byteValue[i] = (byte)octet;
        }
        return byteValue;
    }

    /**
     * A MACAddress value is equal to another MACAddress if both values are
     * the same String value.
     */
    public boolean equals (Object o)
    {
	if (!(o instanceof MACAddress))
            return false;
        MACAddress other = (MACAddress)o;
        return stdValue.equals(other.stdValue);
    }

    /**
     * Returns a hash code consistent with equals.
     */
    public int hashCode()
    {
        return stdValue.hashCode();
    }

    /**
     * Compares this MACAddress with the specified MACAddress.
     *
     * The natural ordering of a List of MACAddress objects is
     * determined by the individual bytes in the address,
     * with the most significant byte appearing first and the
     * least significant byte appearing last.
     *
     * The standard comparison method of the String class is used to
     * compare both MACAddress values.
     *
     * @return a zero integer if the MAC addresses are equal,
     *         a positive integer if this MACAddress is
     *         lexicographically greater than the specified
     *         MACAddress,
     *         a negative integer if this MACAddress is
     *         lexicographically less than the specified MACAddress
     */
    public int compareTo (Object o)
    {
        MACAddress other = (MACAddress)o;
        // Fixed-width upper-case hex makes string order match numeric byte order.
        return stdValue.compareTo (other.stdValue);
    }
}
