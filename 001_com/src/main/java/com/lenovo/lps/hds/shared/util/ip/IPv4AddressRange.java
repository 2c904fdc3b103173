package com.lenovo.lps.hds.shared.util.ip;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Represents a range of IP addresses.
 * Objects of this class are immutable.
 * It can also be used for a single IP address.
 */
public class IPv4AddressRange
    implements Comparable, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Standard delimiter in a range of IP addresses in the form a-b
     */
    public static final char STDDELIM = '-';

    protected IPv4Address startAddress = null;
    protected IPv4Address endAddress = null;

    /**
     * Utility program to test the constructors, methods, and comparison
     * of the IPv4AddressRange class.
     */
    public static void main (String[] args)
    {
        if (args.length == 0)
        {
            System.out.println ("Please specify an address range as an argument");
            System.exit (0);
	}
        TreeSet treeSet = new TreeSet ();
        for (int i = 0;  i < args.length;  i++)
        {
            IPv4AddressRange range = new IPv4AddressRange (args[i]);
            //  Test String conversions
            if (! range.equals (new IPv4AddressRange (range.toString())))
                System.out.println ("String conversion failed");
            System.out.println ("Address range is " + range.toString());
            treeSet.add (range);
	}
        //  For display purposes we'll use a TreeSet, which will sort it
        System.out.println ("\nSorted addresses:");
        for (Iterator rangelist = treeSet.iterator();  rangelist.hasNext();  )
        {
            IPv4AddressRange range = (IPv4AddressRange)rangelist.next();
            System.out.println (range.toString());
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
            new IPv4AddressRange (stringValue);
	}
        catch (IPFormatException x)
        {  return false;  }
        return true;
    }

    /**
     * Constructs an empty IPv4AddressRange with no value.
     */
    protected IPv4AddressRange()
    {}

    /**
     * Constructs an IPv4AddressRange from a String representing either a
     * single IP address or a range using one of several delimiters.
     */
    public IPv4AddressRange (String stringValue)
    {
        //  Look for one of the allowable delimiters
        char delim = '\0';
        // Position of the first delimiter found; stays -1 only when no delimiter is present, in
        // which case the single-address branch is taken.
        int delimPos = -1;
        char[] delims = (new char[]
	{
            STDDELIM, ':', ',', ' ', ';'
	});
        // Delimiters are tried in this fixed order and the first one present wins, so "a-b c"
        // splits on the hyphen rather than the space.
        for (int i = 0;  i < delims.length;  i++)
        {
            if ((delimPos = stringValue.indexOf (delims[i])) != -1)
            {
                delim = delims[i];
                break;
	    }
	}
        //  If no delimiter found, assume a single address
        if (delim == '\0')
        {
            startAddress = new IPv4Address (stringValue);
            endAddress = startAddress;
            return;
	}
        //  First part as is
        int endPos = delimPos;
        // Trailing whitespace before the delimiter is stripped; an empty first part gives
        // IPFormatException.
        while (endPos > 0 && Character.isWhitespace (stringValue.charAt (endPos - 1)))
            endPos--;
        if (endPos == 0)
            throw new IPFormatException();
        // Like the two-argument constructors, this constructor checks below that the start is
        // not above the end.
        startAddress = new IPv4Address (stringValue.substring (0, endPos));
        //  Second part could be partial
        while (delimPos + 1 < stringValue.length() &&
               Character.isWhitespace (stringValue.charAt (delimPos + 1)))
            delimPos++;
        if (delimPos + 1 >= stringValue.length())
            throw new IPFormatException();
        if (stringValue.indexOf ('.', delimPos) == -1)
            //  Take upper 3 bytes of first address
            endAddress = new IPv4Address (startAddress.partialString (3) +
                '.' + stringValue.substring (delimPos + 1));
        else
            endAddress = new IPv4Address (stringValue.substring (delimPos + 1));
        if (startAddress.compareTo (endAddress) > 0)
            throw new IPFormatException();
    }

    /**
     * Constructs an IPv4AddressRange from a starting String representing
     * an IP address and an ending String representing another IP address.
     */
    public IPv4AddressRange (String startString, String endString)
    {
        // The start must not be above the end; an equal pair gives a single-address range.
        startAddress = new IPv4Address (startString);
        endAddress   = new IPv4Address (endString);
        int compareResults = startAddress.compareTo (endAddress);
        if (compareResults > 0)
            throw new IPFormatException();
    }

    /**
     * Constructs an IPv4AddressRange from a starting IP address and an
     * ending IP address.
     */
    public IPv4AddressRange (IPv4Address startAddress, IPv4Address endAddress)
    {
        // The given addresses are stored as is, and a null start throws NullPointerException on
        // the compareTo below.
        this.startAddress = startAddress;
        this.endAddress   = endAddress;
        int compareResults = startAddress.compareTo (endAddress);
        if (compareResults > 0)
            throw new IPFormatException();
    }

    /**
     * Returns the first (starting) IPv4Address in the range.
     */
    public IPv4Address getFirstAddress()
    {  return startAddress;  }

    /**
     * Returns the last (ending) IPv4Address in the range.
     */
    public IPv4Address getLastAddress()
    {  return endAddress;  }

    /**
     * Returns the decimal String representation of this IPv4 range.
     */
    public String toString()
    {
        long startLong = startAddress.toLong();
        long endLong   = endAddress.toLong();
        if (startLong == endLong)
            return startAddress.toString();
        else if ((startLong & 0xffffff00L)  ==  (endLong & 0xffffff00L))
            return startAddress.toString() + STDDELIM +
                   endAddress.partialString (-1);
        else
            return startAddress.toString() + STDDELIM +
                   endAddress.toString();
	}

    /**
     * Two Objects are equal if they are both IPv4AddressRanges (or
     * subclasses), and have the same starting and ending address.
     *
     * However, single-address versions of IPv4AddressRange,
     * IPv4Address and IPv4Mask are considered equal if both the
     * starting and ending addresses of the IPv4AddressRange are equal
     * to the IPv4Address or IPv4Mask value specified.
     */
    public boolean equals (Object o)
    {
        // Single-address comparison: a range equals an address or mask only when both ends equal
        // it, so a multi-address range never does.
        if (o instanceof IPv4Address || o instanceof IPv4Mask)
        {
            //  Single-address network, so compare to both
            //  starting and ending address
            return ((getFirstAddress().equals (o) &&
                     getLastAddress().equals (o)));
	}
        else if (o instanceof IPv4AddressRange)
        {
            IPv4AddressRange other = (IPv4AddressRange)o;
            return ((getFirstAddress().equals (other.getFirstAddress()) &&
                     getLastAddress().equals (other.getLastAddress())));
	}
        else
            return false;
    }

    /**
     * Returns a hash code consistent with equals; it depends on the
     * starting address only, so a single-address range hashes like its address.
     */
    public int hashCode()
    {
        return getFirstAddress().hashCode();
    }

    /**
     * Compares this IPv4AddressRange with the specified Object representing
     * either an IPv4Address, IPv4Mask or IPv4AddressRange.
     * @exception RuntimeException if o not instance of Object handled here
     */
    public int compareTo (Object o)
    {
        // A range whose first address equals the given address or mask sorts before it, so a range
        // and a lone address never compare as equal.
        if (o instanceof IPv4Address || o instanceof IPv4Mask)
        {
            int firstCompare = getFirstAddress().compareTo (o);
            if (firstCompare != 0)
                return (firstCompare);
            else
                return -1;
	}
        else
        {
            // We really should check to be sure that o IPv4AddressRange here.
            IPv4AddressRange other = (IPv4AddressRange)o;

            //  First compare starting address.
            //  Smaller IP is less than larger IP.
            int firstCompare = getFirstAddress().compareTo (other.getFirstAddress());
            if (firstCompare != 0)
                return (firstCompare);

            //  Starting addresses are the same, now compare ending addr.
            //  Larger size is less than smaller size.
            return (other.getLastAddress().compareTo (getLastAddress()));
	}
    }

    /**
     * Determines if this network contains the specified IPv4Address.
     * Returns true if the specified IPv4Address is between this Network's
     * start address and end address inclusive of the end-points.
     */
    public boolean contains (IPv4Address address)
    {
        return address.toLong() >= getFirstAddress().toLong() &&
               address.toLong() <= getLastAddress().toLong();
    }

    /**
     * Returns the size of this network.
     *
     * @return the number of addresses in this network.
     */
    public long size()
    {
        return (getLastAddress().toLong() -
                getFirstAddress().toLong() + 1);
    }

    /**
     * Returns the Nth IPv4Address from the beginning of this network.
     */
    public IPv4Address getNthAddress (int index)
    {
        // The index is not checked against size(), so it can give an address beyond the end of the
        // range.
        return (new IPv4Address (getFirstAddress().toLong() + index));
    }

    /**
     * Determines if this network contains the specified
     * IPv4AddressRange (network).
     * Returns true if the specified IPv4AddressRange starting
     * and ending addresses are between this Network's
     * starting and ending addresses inclusive of the end-points.
     */
    public boolean contains (IPv4AddressRange addressRange)
    {
        long firstInRange = addressRange.getFirstAddress().toLong();
        long lastInRange  = addressRange.getLastAddress().toLong();
        long myFirst      = getFirstAddress().toLong();
        long myLast       = getLastAddress().toLong();
        return firstInRange >= myFirst && lastInRange <= myLast;
    }

    /**
     * Determines if this network intersects the specified
     * IPv4AddressRange (network).
     * Returns true if the specified IPv4AddressRange starting
     * or ending addresses are between this Network's starting
     * and ending addresses inclusive of the end-points.
     */
    public boolean intersects (IPv4AddressRange addressRange)
    {
        long myFirst      = getFirstAddress().toLong();
        long myLast       = getLastAddress().toLong();
        long otherFirst   = addressRange.getFirstAddress().toLong();
        long otherLast    = addressRange.getLastAddress().toLong();
        // Two ranges overlap exactly when one range's start lies inside the other range.
        return ((myFirst <= otherFirst && otherFirst <= myLast) ||
                (otherFirst <= myFirst && myFirst <= otherLast));
    }

    /**
     * Compute the intersection of the specified address range with ourself.
     * Throws IPFormatException if there is no intersection.
     */
    public IPv4AddressRange intersection (IPv4AddressRange addressRange)
    {
        long s1 = getFirstAddress().toLong();
        long e1 = getLastAddress().toLong();
        long s2 = addressRange.getFirstAddress().toLong();
        long e2 = addressRange.getLastAddress().toLong();

        // The same overlap test as intersects(); the overlap runs from the larger start to the
        // smaller end.
        if ((s1 <= s2 && s2 <= e1) ||
            (s2 <= s1 && s1 <= e2))
        {
            long start = s1 > s2 ? s1 : s2;
            long end   = e1 < e2 ? e1 : e2;
            return (new IPv4AddressRange (
                        new IPv4Address (start),
                        new IPv4Address (end)));
        }
        else
            throw new IPFormatException();
    }

    /**
     * Compute the merge of the specified address range with ourself.
     * Throws IPFormatException if the ranges neither overlap nor adjoin.
     */
    public IPv4AddressRange merge (IPv4AddressRange addressRange)
    {
        long s1 = getFirstAddress().toLong();
        long e1 = getLastAddress().toLong();
        long s2 = addressRange.getFirstAddress().toLong();
        long e2 = addressRange.getLastAddress().toLong();

        if ((s1 <= s2 && s2 <= e1) || (s2 <= s1 && s1 <= e2) ||
            s1 == e2 + 1 || s2 == e1 + 1)
        {
            long start = s1 < s2 ? s1 : s2;
            long end   = e1 > e2 ? e1 : e2;
            return (new IPv4AddressRange (
                        new IPv4Address (start),
                        new IPv4Address (end)));
        }
        else
            throw new IPFormatException();
    }
}
