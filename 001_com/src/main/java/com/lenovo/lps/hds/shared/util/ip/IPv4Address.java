package com.lenovo.lps.hds.shared.util.ip;

import com.lenovo.lps.hds.shared.util.collection.ListUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/** This class represents a 32-bit IP V4 IP address in a long value.  The class
 *  provides methods to represent the address as a dotted string, an int,
 *  byte[], or short[].    
 *  This class provides methods to get and set subfields of the address.
 */
public class IPv4Address implements java.lang.Comparable, java.io.Serializable  {
    private static final long serialVersionUID = 1L;
    public static final IPv4Address LOOPBACK = new IPv4Address("127.0.0.1");

    // These values are returned by isValidHostIPAddress(IPv4Address or String)
    public static final int IPINVALID = 0;  // Not parseable as an IP address
    public static final int IPVALID = 1;    // A valid IP address which can be somebody's host
    public static final int IPZERO = 2;     // 0.0.0.0
    public static final int IPLOOPBACK = 3; // 127.nn.mm.pp
    public static final int IPMULTICAST = 4;// 224.X.X.X - 239.X.X.X
    public static final int IPBROADCAST = 5;// 240.X.X.X and above (class E)
    
    /**
     * Orders by numeric address when both toString values parse, otherwise by string; a mix of
     * parsable and unparsable values may not give a consistent total order.
     */
    public static final Comparator INCREASING_IP_ADDRS = new Comparator() {
        public int compare(Object a, Object b) {
            String strA = a.toString();
            String strB = b.toString();
            try {
                IPv4Address ipA = new IPv4Address(strA);
                IPv4Address ipB = new IPv4Address(strB);
                return Long.compare(ipA.toLong(), ipB.toLong());
			} catch (IPFormatException ipfe) {
				return strA.compareTo(strB);
			}
        }
    };

    private long longValue;

	/**
	 * @return IPv4Address - the IPv4 address local to this machine
	 */
	public static IPv4Address getLocalAddress() {
		return getLocalAddress(true);
	}

	/**
	 * @param filter
	 *            - if true filter out AUTONET and LOOPBACK addresses
	 * @return IPv4Address - the IPv4 address local to this machine; unsorted if
	 *         more than one
	 */
	public static IPv4Address getLocalAddress(boolean filter) {
		List<IPv4Address> returnList = getLocalAddresses(filter);

		// return the first item in the list if possible
		if (returnList != null && returnList.size() != 0) {
			return returnList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * @return List<IPv4Address> - a list of the IPv4 addresses local to this machine
	 */
	public static List<IPv4Address> getLocalAddresses() {
		return getLocalAddresses(true);
	}

    /**
     * Returns null, not an empty list, if interface enumeration throws; callers must check both.
     */
    public static List<IPv4Address> getLocalAddresses(boolean filter) {
    	try {
            List<IPv4Address> retval = new ArrayList<IPv4Address>();
            for (Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
                 interfaces.hasMoreElements(); ) {
            	NetworkInterface netface = (NetworkInterface) interfaces.nextElement();
                for (Enumeration addresses = netface.getInetAddresses();
                        addresses.hasMoreElements(); ) {
                    InetAddress ip = (InetAddress) addresses.nextElement();
                    if (ip instanceof Inet4Address) {
                        IPv4Address addr = new IPv4Address(ip.getAddress());
                        // Skip loopback and autonet addresses when filtering
                        if (!filter || !(IPv4Network.LOOPBACK.contains(addr) || IPv4Network.AUTONET.contains(addr))) {
                        	retval.add(addr);
                        }
                    }
                }
            }
            return retval;
        } catch (Exception e) {
            return null;
        }
    }

    public static void main(String[] args) {
        if (args.length==0) {
            System.out.println("Please specify an address as an argument");
            System.exit(0);
        }
        TreeSet ipset = new TreeSet();

        for (int i=0; i<args.length; i++) {
            IPv4Address ip = new IPv4Address(args[i]);
            if (!ip.equals(new IPv4Address(ip.toInt())))
                System.out.println("Int conversion failed");
            if (!ip.equals(new IPv4Address(ip.toLong())))
                System.out.println("Long conversion failed");
            if (!ip.equals(new IPv4Address(ip.toBytes())))
                System.out.println("Byte[] conversion failed");
            if (!ip.equals(new IPv4Address(ip.toString())))
                System.out.println("String conversion failed");

            System.out.println("Address is " + ip.toString());
            System.out.println("  Integer value is " + ip.toInt());
            System.out.println("  Long value is " + ip.toLong());
            System.out.print("  Byte value is ");
            byte[] bval = ip.toBytes();
            for (int b=0; b<4; b++)
                System.out.print(" " + bval[b] );
            System.out.println("");
            if (ip.isClassA())
                System.out.println("  Is Class A address");
            if (ip.isClassB())
                System.out.println("  Is Class B address");
            if (ip.isClassC())
                System.out.println("  Is Class C address");
            if (ip.isMulticast())
                System.out.println("  Is Multicast address");
            if (ip.isClassE())
                System.out.println("  Is Class E address");
            if (ip.isLoopback())
                System.out.println("  Is Loopback address");
            System.out.println("Class mask length is " + ip.getClassMaskLength());
            System.out.println("Cidr mask length is " + ip.getMinCidrMaskLength());
            System.out.println("Min Byte Boundary net is " + ip.getMinByteMaskLength());
            ipset.add(ip);
        }
        System.out.println("\nSorted addresses:");
        for (Iterator iplist = ipset.iterator(); iplist.hasNext(); ) {
            IPv4Address ip = (IPv4Address) iplist.next();
            System.out.println(ip.toString());
        }

        System.out.println("\nLocal addresses:");
        List<IPv4Address> locals = IPv4Address.getLocalAddresses();
        if (locals == null) {
        	System.out.println("No local addresses found!");
        } else {
        	for (IPv4Address local : locals)
        		System.out.println(local);
        }
    }

    /** Flip bit 31 of an unsigned 32-bit value held in a long and keep only
     *  the low 32 bits.  This maps increasing unsigned long values to
     *  increasing signed int values and back again.
     */
    static private long flipBit32( long flipLongVal )
    {
        // Example: 0x00000000 becomes 0x80000000, which cast to int is Integer.MIN_VALUE;
        // 0xFFFFFFFF becomes 0x7FFFFFFF.
        return (flipLongVal ^ 0x80000000L) & 0xFFFFFFFFL;
    }
    
    /** Return true if the string is a valid IP address, else false */
    static public boolean isValid(String stringValue) {
        try {
            new IPv4Address(stringValue);
            return true;
        } catch (IPFormatException x) {
            return false;
        }
    }
    
    /** Construct an IP address from a dotted-quad IP address string
    *
    * @param stringValue  A dotted-quad IP address
    */
    public IPv4Address(String stringValue) {
        this(stringValue,false);
    }
    
    /** Construct an IP address from a dotted-quad IP address or prefix string
    *
    * @param stringValue  A dotted-quad IP address
    * @param netAddress  If true then stringValue may be an IP prefix 
    * (i.e. 1 to 3 octet dotted quad for a class A, B, C address). The prefix
    * will be treated as an IP address with trailing 0 octets added.  If false
    * all four octets should be supplied.
    */
    public IPv4Address(String stringValue, boolean netAddress) {
        // The octets must be plain decimal; parseInt accepts a leading sign, so "+1" passes and
        // "-0" gives 0.
        String [] tokens = ListUtils.split(".", stringValue);
        int tokenCount = tokens.length;
        
        // In network form "10" and "10.1" are valid and padded with zero octets; empty input gives
        // tokens whose count decides the outcome.
        if (netAddress && tokenCount > 4)
            throw new IPFormatException();
        if (!netAddress && tokenCount != 4)
            throw new IPFormatException();

        longValue = 0;  // assume that trailing octets are 0 if not supplied
        for (int i=0; i<tokenCount; i++) {
            try {
                int octet = Integer.parseInt(tokens[i]);
                if (octet < 0 || octet > 255)
                    throw new IPFormatException();
                longValue = longValue<<8 | octet;
            } catch (NumberFormatException x) {
                throw new IPFormatException();
            }
        }
        // Example: "10.1" parsed as 0x0A01 is shifted twice to 0x0A010000, that is 10.1.0.0.
        if (tokenCount < 4) {
            for (int padIndex=tokenCount; padIndex<4; padIndex++) {
                longValue <<= 8;
            }
        }
    }

    /** Construct an IP address from a long value.  The long value is a 32-bit
    *   value stored in the first 32 bits of the long.  The most significant bit
    *   of the 32-bit value corresponds to bit number 31 (not 63) of the long 
    *   value.
    *
    * @param longValue  32-bit long value corresponding to the IP address
    */
    public IPv4Address(long longValue) {
        // Only the upper bound is checked; a negative long is accepted as is.
        if (longValue > 0xFFFFFFFFL)
            throw new IPFormatException();
        this.longValue = longValue;
    }
    
    /** Construct an IP address from an int value as produced by toInt().
    *   The int range is offset so that Integer.MIN_VALUE converts to 0.0.0.0
    *   and Integer.MAX_VALUE converts to 255.255.255.255.
    *
    * @param intValue  The 32-bit IP address represented as a Java int
    */
    public IPv4Address(int intValue) {
        longValue = flipBit32( (long) intValue );
    }

    /** Construct and IP address from an array of bytes representing
    *   the 4 octets of an IP address.
    *
    * @param byteValue  Array of 4 bytes of the IP address
    */
    public IPv4Address(byte[] byteValue) {
        if (byteValue.length != 4)
            throw new IPFormatException();
        longValue = 0;
        for (int i=0; i<4; i++) {
            // Java bytes are signed, so an octet like 200 arrives as -56 and is brought back to
            // 0..255.
            int octet = (int) byteValue[i];
            if (octet < 0) {
                octet += 256;
            }        
            longValue = longValue<<8 | octet;
        }
    }
    

    public String getReverseLookupName() {
        StringBuffer buf = new StringBuffer(16);
        buf.append(longValue&0xFF);
        buf.append('.');
        buf.append((longValue&0xFF00)>>8);
        buf.append('.');
        buf.append((longValue&0xFF0000)>>16);
        buf.append('.');
        // The L suffix keeps the mask positive; an int 0xFF000000 would sign-extend to a negative
        // long.
        buf.append((longValue&0xFF000000L)>>24);
        buf.append(".in-addr.arpa");
        return buf.toString();
    }

    /** Get a string representation of the IP address as four
     * octets connected by '.'s.  This is also known as a
     * dotted quad such as "111.222.333.444".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(16);
        buf.append((longValue&0xFF000000L)>>24);
        buf.append('.');
        buf.append((longValue&0xFF0000)>>16);
        buf.append('.');
        buf.append((longValue&0xFF00)>>8);
        buf.append('.');
        buf.append(longValue&0xFF);
        return buf.toString();
    }

    /**
     * Supply an IP address prefix containing a positive number of octets.
     * The prefix will be the first X octets of the IP address.  If octetcount is
     * 1, the prefix is the first octet.  If octetcount is 2, then prefix is the first 2
     * octets.
     *  If octetcount is 0, IPFormatException is thrown.
     * If octetcount less than 4 is supplied, the IP address is a byte-boundary netblock, class A, class B, class C.
     *
     * Supply an IP address suffix containing a negative number of octets.
     * The suffix will be the last octets of the IP address, e.g. if octetcount
     * is -1, the suffix is the last octet of the IP address.  If octetcount is
     * -2, the suffix is the last two octets of the IP address.
     * If octetcount is < -4, IPFormatException is thrown.
     * If octetcount is > 4, IPFormatException is thrown.
     * @param octetCount
     */
    public String partialString(int octetCount) {
		// 4 and -4 both return the full string; every other value selects whole octets.
		if (octetCount == 0 || octetCount > 4 || octetCount < -4)
			throw new IPFormatException();
		String stringValue = toString();
		if (octetCount == 4 || octetCount == -4)
			return stringValue;
		 
		if (octetCount > 0) { // prefix
			int pos = 0;
			for (int i = 0; i < octetCount; i++) {
				pos = stringValue.indexOf('.', pos + 1);
			}
			return stringValue.substring(0, pos);
		} else { // octetcount < 0, suffix
			int pos = stringValue.length();
			for (int i=0; i < -octetCount; i++) {
				pos=stringValue.lastIndexOf('.', pos-1);
			}
			return stringValue.substring(pos+1);
		}
	}

    /** Get a long integer representation of the IP address suitable for
    *   things like sorting and that ignores the signedness of only the
    *   MSB (Most Significant Bit).  The long value is a 32-bit value
    *   stored in the lowest 32 bits of the long.  Bit number 31 of the
    *   long value is the most significant bit of the 32-bit value. 
    */
    public long toLong() {
         return longValue;
    }

    /** Get an integer representation of the IP address.  Note that the sign
      * of the int value is the opposite of the pure 32-bit IP address
      * value that is stored in longValue and that the int value may not
      * be extractable to a byte array via the >>> operator.
      */
    public int toInt() {
         // Ordering of toInt values matches unsigned address order, so signed int compares sort
         // addresses correctly.
         return (int) flipBit32( longValue );
    }
    
    public int toPureInt() {
        return (int) longValue;
   }


    /** Get an array of four short values corresponding to the
     * four octets of the IP address, each as s single octet encoded
     * in each short value as an integral value from 0 to 255.
    */
    public short[] toShort()
    {
        short[] shortValue = new short[4];
        shortValue[0] = (short)((longValue&0xFF000000L)>>24);
        shortValue[1] = (short)((longValue&0xFF0000)>>16);
        shortValue[2] = (short)((longValue&0xFF00)>>8);
        shortValue[3] = (short)(longValue&0xFF);
        return shortValue;
    }

    /** Get an array of four byte values corresponding to the
    *   four octets of the IP address.
    */
    public byte toBytes()[]
    {
        byte[] byteValue = new byte[4];
        byteValue[0] = (byte)((longValue&0xFF000000L)>>24);
        byteValue[1] = (byte)((longValue&0xFF0000)>>16);
        byteValue[2] = (byte)((longValue&0xFF00)>>8);
        byteValue[3] = (byte)(longValue&0xFF);
        return byteValue;
    }

    /**
     * Class A addresses are in the 0.0.0.0 to 127.255.255.255 range.
     */
    public boolean isClassA() {
        return longValue < 0x80000000L;
    }

    /**
     * Class B addresses are in the 128.0.0.0 to 191.255.255.255 range.
     */
    public boolean isClassB() {
        return longValue >= 0x80000000L && longValue < 0xC0000000L;
    }

    /**
     * Class C addresses are in the 192.0.0.0 to 223.255.255.255 range
     */
    public boolean isClassC() {
        return longValue >= 0xC0000000L && longValue < 0xE0000000L;
    }


    /**
     * Use isMulticast instead
     */
    public boolean isClassD() {
        return longValue >= 0xE0000000L && longValue < 0xF0000000L;
    }

    /**
     * Class E addresses are in the 240.0.0.0 to 255.255.255.255 range
     */
    public boolean isClassE() {
        return longValue >= 0xF0000000L;
    }

    /**
     * Multicast addresses are in the Class D range 224.0.0.0 to 239.255.255.255
     */
    public boolean isMulticast() {
        return isClassD();
    }

    /**
     * Loopback addresses are in the 127.0.0.0 to 127.255.255.255 range
     */
    public boolean isLoopback() {
        return longValue >= 0x7F000000L && longValue < 0x80000000L;
    }

    /** Return true if the address is within IPv4Network.PRIVATE_CLASSA,
     *  IPv4Network.PRIVATE_CLASSB, or IPv4Network.PRIVATE_CLASSC.
     */
    public boolean isPrivate()
    {
        return IPv4Network.PRIVATE_CLASSA.contains(this) ||
            IPv4Network.PRIVATE_CLASSB.contains(this) ||
            IPv4Network.PRIVATE_CLASSC.contains(this);
    }

    /**
     * A mask compares by its value, and a range equals an address only when it covers exactly that
     * one address; the reverse comparisons are defined in those classes.
     */
    public boolean equals(Object o) {
        if (o instanceof IPv4Mask) {
            IPv4Mask other = (IPv4Mask) o;
            return longValue == other.toLong();
        }
        if (o instanceof IPv4AddressRange) {
            IPv4AddressRange other = (IPv4AddressRange) o;
            return longValue == other.getFirstAddress().toLong() &&
                longValue == other.getLastAddress().toLong();
        }
        if (!(o instanceof IPv4Address))
            return false;
        IPv4Address other = (IPv4Address) o;
        return longValue == other.longValue;
    }

    public int compareTo(Object o) {
        if (o instanceof IPv4Mask) {
            IPv4Mask other = (IPv4Mask) o;
            return Long.compare(longValue, other.toLong());
        }
        // A single-address range with the same first address sorts before this address, so this
        // returns 1 rather than 0.
        if (o instanceof IPv4AddressRange) {
            // AddressRanges sort before equivalent addresses
            int comp = compareTo(((IPv4AddressRange) o).getFirstAddress());
            if (comp != 0)
                return comp;
            return 1;
        }
        // Anything other than an address, mask or range throws ClassCastException.
        IPv4Address other = (IPv4Address) o;
        return Long.compare(longValue, other.longValue);
    }

    public int getMinCidrMaskLength() {
        for (int i=0; i<32; i++) {
            long mask = 1L<<i;
            if ((longValue & mask) != 0) {
                return 32 - i;
            }
        }
        return 0;
    }

   public int getMinByteMaskLength() {
        if ((longValue&0xFF) != 0)
            return 32;
        if ((longValue&0xFF00) != 0)
            return 24;
        if ((longValue&0xFF0000) != 0)
            return 16;
        if ((longValue&0xFF000000L) != 0)
            return 8;
        return 0;
    }

    /**
     * Class D and E addresses return 0.
     */
    public int getClassMaskLength() {
        if (isClassA())
            return 8;
        if (isClassB())
            return 16;
        if (isClassC())
            return 24;
        return 0;
    }
    public boolean isZero()
    {
    	if( this.longValue == 0L )
    		return true;
    	return false;
    }
    public static boolean isZero( String stringValue )
    {
    	boolean retval = false;
    	try
    	{
	    	IPv4Address addr = new IPv4Address( stringValue );
	    	retval = addr.isZero();
    	}
    	catch ( IPFormatException x )
    	{
    	}
    	return retval;
    }
    public static boolean isLoopback( String stringValue )
    {
    	boolean retval = false;
    	try
    	{
	    	IPv4Address addr = new IPv4Address( stringValue );
	    	retval = addr.isLoopback();
    	}
    	catch ( IPFormatException x )
    	{
    	}    	
    	return retval;
    }
    public int isValidHostIPAddress()
    {
    	int retval = IPVALID;
    	if( isZero() )
    		retval = IPZERO;
    	else if ( isLoopback() )
    		retval = IPLOOPBACK;
    	else if ( isMulticast() )
    		retval = IPMULTICAST;
    	else if ( isClassE() )
    		retval = IPBROADCAST;
    	return retval;
    }
    /**
     * Unparsable strings return IPINVALID instead of throwing.
     */
    public static int isValidHostIPAddress( String stringValue )
    {
    	int retval = IPINVALID;
    	try
    	{
	    	IPv4Address addr = new IPv4Address( stringValue );
	    	retval = addr.isValidHostIPAddress();
    	}
    	catch ( IPFormatException x )
    	{
    	}    	
    	return retval;
    }
   

    /**
     * get character string that is result of applying mask length to supplied ip address
     * @param originalIpString
     * @param maskLength
     * @throws IPFormatException if the netmask length is invalid (0 - 32)
     * @return the address AND'ed with the pure{32 bit} mask value of the mask length
     */
    public static String getMaskedAddress(String originalIpString, int maskLength){


    	if (maskLength < 0 || maskLength > 32)
    		throw new IPFormatException();
        int hostLength = 32 - maskLength;

        // create a 32 bit binary number which will represent the host part
        long hostMask = 0L;
        // 1 digit in each position from 0 to hostLength
        for (int i=0; i< hostLength; i++){
        	long oneBitShiftedHereToHost = ( 1L << i);
        	hostMask  |= oneBitShiftedHereToHost ; // 1 bit 'OR'ed with hostMask
        }

        // network mask is the hostMask complemented
        long networkMask = ~hostMask; 
        // mask the input ip address

        long originalIpLong = new IPv4Address( originalIpString ).toLong();
        // networkMask also has bits 32 to 63 set, but the address holds nothing there, so the
        // result stays in 32 bits.
        long maskedIpLong = originalIpLong  & networkMask; // 1 bit in output ip address only where there is a 1 bit in mask
        
        String maskedIpString = new IPv4Address( maskedIpLong).toString();
        return maskedIpString;
    }

    @Override
	public int hashCode()
	{
		// Equal addresses have equal longValue and thus equal toInt, matching equals for plain
		// addresses.
		int hashCodeOfIPv4 = this.toInt();
		return hashCodeOfIPv4;
	}
}
