package com.lenovo.lps.hds.shared.util.ip;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Represents an IP mask.
 * Objects of this class are immutable.
 * It can also be used as an IP address, or to specify an IP address.
 */
public class IPv4Mask
    implements Comparable, Serializable
{
    private static final long serialVersionUID = 1L;

    /**   There are some commonly used IPv4Mask objects.
     */
    public static final IPv4Mask CLASSA = new IPv4Mask (8);
    public static final IPv4Mask CLASSB = new IPv4Mask (16);
    public static final IPv4Mask CLASSC = new IPv4Mask (24);

    /**
     * Always held in 0..32, so the shift in toLong stays within the long's bit width.
     */
    private int intValue;       // Mask length in bits

    /**
     * Utility program to test the constructors, methods, and comparison
     * of this class.
     */
    public static void main (String[] args)
    {
        if (args.length == 0)
        {
            System.out.println ("Please specify a mask as an argument");
            System.exit (0);
	}

        System.out.println ("Input is '" + args[0] + '\'');

        IPv4Mask mask = new IPv4Mask (args[0]);

        //  Test conversions using ints, longs, and Strings, with
        //  determinations of equality.
        if (! mask.equals (new IPv4Mask (mask.toInt())))
            System.out.println ("Int conversion failed");
        if (! mask.equals (new IPv4Mask (mask.toLong())))
            System.out.println ("Long conversion failed");
        if (! mask.equals (new IPv4Mask (mask.toString())))
            System.out.println ("String conversion failed");

        //  Print out values to be sure there are no problems
        System.out.println ("Mask is " + mask.toString());
        System.out.println ("  Integer value is " + mask.toInt());
        System.out.println ("  Long value is " + mask.toLong());
    }

    /**
     * Tests the specified String for syntactical correctness.
     * @return true if the string is valid
     */
    public static boolean isValid (String stringValue)
    {
        try
        {
            new IPv4Mask (stringValue);
	}
        catch (IPFormatException x)
        {  return false;  }
        return true;
    }

    /**
     * Constructs an IPv4Mask from a String.
     * Can be one of the following forms:
     *      /24
     *      255.255.255.0
     */
    public IPv4Mask (String stringValue)
    {
        //  Handle the form /24
        if (stringValue.startsWith ("/"))
        {
            try
            {
                intValue = Integer.parseInt (stringValue.substring (1).trim());
                // Only the prefix length is range-checked here; "/24" and "/ 24" are both accepted
                // because of the trim.
                if (intValue < 0 || intValue > 32)
                    throw new IPFormatException();
            }
            catch (NumberFormatException x) 
            {  throw new IPFormatException();  }
            return;
	}

        //  Handle the form 255.255.255.0
        StringTokenizer tokens = new StringTokenizer (stringValue, ".");
        // Up to four dotted parts are allowed; missing trailing parts count as 0, so "255.255"
        // reads as 255.255.0.0.
        if (! tokens.hasMoreTokens() || tokens.countTokens() > 4)
            throw new IPFormatException();

        long longValue = 0;
        for (int i = 0;  i < 4;i++)
        {
            try
            {
                int octet = 0;
                if (tokens.hasMoreTokens())
                    octet = Integer.parseInt (tokens.nextToken());
                if (octet < 0 || octet > 255)
                    throw new IPFormatException();
                longValue = (longValue << 8) | octet;
	    }
            catch (NumberFormatException x)
            {  throw new IPFormatException();  }
        }
        initFromLong (longValue);
    }

    /**
     * Constructs an IPv4Mask from a long.
     */
    public IPv4Mask (long longValue)
    {  initFromLong (longValue);  }

    /**
     * Common code for constructors that accept a long.
     * Verifies that our mask value is valid and numeric.
     */
    private void initFromLong (long longValue)
    {
        //  Check range
        if (longValue < 0x00000000L || longValue > 0xffffffffL)
            throw new IPFormatException();
        //  Check and count mask bits
	int maskLength = 0;
        // Bits are scanned from lowest upward: the first set bit fixes the length, and any clear
        // bit after it means the ones are not contiguous.
        for (int i = 0;   i < 32;  i++)
        {
            long mask = 1L << i;        // lower 32 bits
            if ((longValue & mask) != 0)
            {
                // For example 0xffffff00 has its lowest set bit at i=8, which gives a length of
                // 24; zero gives a length of 0.
                if (maskLength==0)
                    maskLength = 32 - i;
	    }
            else
            {
                if (maskLength != 0)
                    throw new IPFormatException();
	    }
	}
        intValue = maskLength;
    }

    /**
     * Constructs an IPv4Mask from an int.
     */
    public IPv4Mask (int intValue)
    {
        if (intValue < 0 || intValue > 32)
            throw new IPFormatException();
        this.intValue = intValue;
    }

    /**
     * Constructs an IPv4Mask from a IPv4Address.
     */
    public IPv4Mask (IPv4Address ipValue)
    {  initFromLong (ipValue.toLong());  }

    /**
     * Constructs an IPv4Mask from an array of bytes representing the four
     * network byte-order bytes of an IPv4Mask value.
     */
    public IPv4Mask (byte[] byteValue)
    {
        if (byteValue.length != 4)
            throw new IPFormatException();
        long longValue = 0;
        for (int i = 0;  i < 4;i++)
        {
            int octet = (int)byteValue[i];
            // Java bytes are signed, so values above 127 arrive negative and are shifted back into
            // 0..255.
            if (octet < 0) octet += 256;
            longValue = (longValue << 8) | (long)octet;
        }
        initFromLong (longValue);
    }

    /**
     * Returns the decimal String representation of this mask.
     */
    public String toString()
    {
        long longValue = toLong();
        StringBuffer buf = new StringBuffer (16);
        buf.append ((longValue & 0xff000000L) >> 24);
        buf.append ('.');
        buf.append ((longValue & 0x00ff0000L) >> 16);
        buf.append ('.');
        buf.append ((longValue & 0x0000ff00L) >> 8);
        buf.append ('.');
        buf.append  (longValue & 0x000000ffL);
        return buf.toString();
    }

    /**
     * Returns a String of the form: /24.
     */
    public String toMaskLengthString()
    {  return "/" + intValue;  }

    /**
     * Returns the long value representation of this mask.
     */
    public long toLong()
    {
        // With length 0 the shift is 32, which gives 0x0000000000000000 after masking to 32 bits;
        // with length 32 it gives 0xffffffff.
        return 0xffffffffL & ( 0xffffffffL << (32 - intValue));
    }

    /**
     * Returns the int value representation of this mask.
     */
    public int toInt()
    {  return intValue;  }

    /**
     * Returns the IPv4Address representation of this mask.
     */
    public IPv4Address toAddress()
    {  return new IPv4Address (toLong());  }

    /**
     * Returns an array of bytes in network byte order representing
     * the IPv4Mask.
     * The most significant byte is the 0th element of the array
     * and the least significant byte is the 3rd element.
     */
    public byte[] toBytes()
    {
        long longValue = toLong();
        byte[] byteValue = new byte[4];
        byteValue[0] = (byte)((longValue & 0xff000000L) >> 24);
        byteValue[1] = (byte)((longValue & 0x00ff0000L) >> 16);
        byteValue[2] = (byte)((longValue & 0x0000ff00L) >>  8);
        byteValue[3] = (byte) (longValue & 0x000000ffL);
        return byteValue;
    }

    /**
     * Returns a int representation of the length of this IP mask.
     * For example, the string representation of this mask is 255.255.255.240,
     * this method would return 28.
     */
    public int maskLength()
    {  return intValue;  }

    /**
     * An IPv4Mask is equal to an IPv4Address if both values are
     * the same Long value.
     * An IPv4Mask is equal to an IPv4AddressRange if both starting
     * and ending host addresses of the range are the same as the mask.
     * An IPv4Mask is equal to another IPv4Mask if their int
     * values are equal.
     */
    public boolean equals (Object o)
    {
        if (o instanceof IPv4Address)
        {
            return toLong() == ((IPv4Address)o).toLong();
        }
        else if (o instanceof IPv4AddressRange)
        {
            long longValue = toLong();
            IPv4AddressRange other = (IPv4AddressRange)o;
            return (longValue == other.getFirstAddress().toLong() &&
                    longValue == other.getLastAddress().toLong());
	}
        else if (! (o instanceof IPv4Mask))
            return false;
        IPv4Mask other = (IPv4Mask)o;
        // Masks compare by prefix length alone, and that is consistent with toLong because the
        // length fully determines the bits.
        return intValue == other.intValue;
    }

    /**
     * Returns a hash code consistent with equals, the hash code of the mask's address.
     */
    public int hashCode()
    {  return toAddress().hashCode();  }

    /**
     * Compares this IPv4Mask with the specified Object.
     * If the Object is an IPv4Address, the long values are
     * compared numerically.
     * If the Object is an IPv4AddressRange, this IPv4Mask is compared
     * with the starting address, and is greater than the range if
     * they are the same.
     * If the Object is an IPv4Mask, the mask lengths are compared.
     */
    public int compareTo (Object o)
    {
        if (o instanceof IPv4Address)
        {
            long longValue = toLong();
            IPv4Address other = (IPv4Address)o;
            if (longValue < other.toLong())
                return -1;  // this < that
            else if (longValue == other.toLong())
                return 0;   // this == that
            else
                return 1;   // this > that
	}
        else if (o instanceof IPv4AddressRange)
        {
            int comp = compareTo (((IPv4AddressRange)o).getFirstAddress());
            if (comp != 0) return comp;
            // A mask equal to a range's first address sorts after that range, which matches
            // IPv4AddressRange.compareTo giving -1 the other way.
            return 1;
	}
        IPv4Mask other = (IPv4Mask)o;
        // Subtraction cannot overflow because both lengths are within 0..32.
        return intValue - other.intValue;
    }
}
