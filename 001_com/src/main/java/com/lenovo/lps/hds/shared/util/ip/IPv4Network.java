package com.lenovo.lps.hds.shared.util.ip;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Represents an IP network for the purpose of subnet manipulation.
 * Objects of this class are immutable.
 *
 * The subnetwork address and mask are fixed when the object is created.
 */
public class IPv4Network
    extends IPv4AddressRange
    implements Serializable
{  
    private static final long serialVersionUID = 1L;

    /**
     * There are some commonly used IPv4Network objects.
     */
    public static final IPv4Network PRIVATE_CLASSA = 
                                    new IPv4Network ("10.0.0.0/8");
    public static final IPv4Network PRIVATE_CLASSB = 
                                    new IPv4Network ("172.16.0.0/12");
    public static final IPv4Network PRIVATE_CLASSC = 
                                    new IPv4Network ("192.168.0.0/16");     
    public static final IPv4Network AUTONET = 
                                    new IPv4Network ("169.254.0.0/16");
    public static final IPv4Network LOOPBACK = 
                                    new IPv4Network ("127.0.0.0/8");

    private IPv4Mask netMask = null;

    /**
     * Utility program to test the constructors, methods, and comparison
     * of this class.
     */
    public static void main (String[] args)
    {
        if (args.length == 0)
        {
            System.out.println ("Please specify network(s) as arguments");
            System.exit (0);
	}
        TreeSet treeSet = new TreeSet();
        treeSet.add (new IPv4Network ("1.2.3.0", "255.255.255.0"));
        for (int i = 0;  i < args.length;  i++)
        {
            IPv4Network net = new IPv4Network (args[i]);
            //  Test String conversion
            if (! net.equals (new IPv4Network (net.toString())))
                System.out.println ("String conversion failed");
            System.out.println ("Network is " + net.toString());
            //  Show some other attributes
            System.out.println ("Broadcast addr is " + net.getBroadcastAddress());
            treeSet.add (net);
	}
        //  Test sorting, mostly by putting the IP nets into a TreeSet
        //  and showing with an Iterator
        System.out.println ("\nSorted networks:");
        for (Iterator netlist = treeSet.iterator();  netlist.hasNext();  )
        {
            IPv4Network net = (IPv4Network)netlist.next();
            System.out.println (net.toString());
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
            new IPv4Network (stringValue);
	}
        catch (IPFormatException x)
        {  return false;  }
        return true;
    }

    /**
     * Constructs an IPv4Network from an IPv4Address and IPv4Mask.
     */
    public IPv4Network (IPv4Address netAddress, IPv4Mask netMask)
    {
        // netMask is set before computeEndAddress, which reads it and fills in endAddress.
        this.startAddress = netAddress;
        this.netMask      = netMask;
        computeEndAddress();
    }

    /**
     * Constructs an IPv4Network from an IPv4Address and mask length.
     */
    public IPv4Network (IPv4Address netAddress, int maskLength)
    {
        this.startAddress = netAddress;
        this.netMask      = new IPv4Mask (maskLength);
        computeEndAddress();
    }

    /**
     * Constructs an IPv4Network from an address String and mask String.
     */
    public IPv4Network (String netAddress, String netMask)
    {
        this.startAddress = new IPv4Address (netAddress);
        this.netMask      = new IPv4Mask (netMask);
        computeEndAddress();
    }

    /**
     * Constructs an IPv4Network from a String and a mask int (prefix).
     */
    public IPv4Network (String netAddress, int maskLength)
    {
        this.startAddress = new IPv4Address (netAddress);
        this.netMask 	  = new IPv4Mask (maskLength);
        computeEndAddress();
    }

    /**
     * Constructs an IPv4Network from a String, optionally with a mask length
     * depending on boolean useClassMask.
     * useClassMask==true constrains the mask to the class of address.
     */
    public IPv4Network (String stringValue, boolean useClassMask)
    {
        startAddress = new IPv4Address (stringValue);
        // Passing false leaves netMask null, so computeEndAddress derives the length from the
        // address.
        if (useClassMask)
            netMask = new IPv4Mask (startAddress.getClassMaskLength());
        else
            netMask = null;
        computeEndAddress();
    }

    /**
     * Constructs an IPv4Network from a single String containing both
     * an address and a mask (e.g., 11.22.33.0/24).
     */
    public IPv4Network (String stringValue)
    {
        //  Address and mask separated by slash
        int pos = stringValue.indexOf ("/");
        // The substring starting at the slash is passed on, so IPv4Mask parses it as the "/24"
        // form; a leading slash (pos 0) is not treated as a separator.
        if (pos > 0)
        {
            String addr = stringValue.substring (0, pos);
            startAddress = new IPv4Address (addr.trim(), true);
            netMask      = new IPv4Mask (stringValue.substring (pos));
            computeEndAddress();
            return;
	}

        //  Address and mask separated by space
        pos = stringValue.indexOf (" ");
        if (pos > 0)
        {
            startAddress = new IPv4Address (stringValue.substring (0, pos));
            netMask      = new IPv4Mask (stringValue.substring (pos+1));
            computeEndAddress();
            return;
	}

        //  If no mask, derive one from the address
        startAddress = new IPv4Address (stringValue);
        netMask      = null;
        computeEndAddress();
    }

    /**
     * Compute the ending address of the network, which is the base
     * address OR'ed with the appropriate number of bits.
     */
    private void computeEndAddress()
    {
        // When no mask is given, the smallest CIDR length that fits the address is used, raised to
        // at least 8.
        if (netMask == null)
        {
            //  Determine mask length that contains our address
            int maskLength = startAddress.getMinCidrMaskLength();
            if (maskLength < 8) maskLength = 8;
            netMask = new IPv4Mask (maskLength);
	}
        long mask = netMask.toLong();
        //  Last address in network is our address or'ed with all the bits in the mask
        endAddress = new IPv4Address (startAddress.toLong() | (~mask & 0xffffffffL));
        //  If our address has bits that aren't part of the mask, get rid of them
        long start = startAddress.toLong();
        if ((start & mask) != start)
            startAddress = new IPv4Address (start & mask);
    }

    /**
     * Returns the network address of this network (mask bits are zero).
     */
    public IPv4Address getNetworkAddress()
    {  return startAddress;  }

    /**
     * Returns the network mask as an IPv4Mask.
     */
    public IPv4Mask getMask()
    {  return netMask;  }

    /**
     * Returns the mask as an int length.
     */
    public int getMaskLength()
    {  return netMask.maskLength();  }

    /**
     * Returns the broadcast address of this network (mask bits are 1's).
     */
    public IPv4Address getBroadcastAddress()
    {  return endAddress;  }

    /**
     * Determines if the specified IPv4Address is the broadcast
     * address of this network.
     */
    public boolean isBroadcastAddress (IPv4Address address)
    {  return address.equals (getBroadcastAddress())  ;  }

    /**
     * Determines if the specified IPv4Address is in this
     * network and is neither the network address nor the
     * broadcast address.
     */
    public boolean isUseable (IPv4Address address)
    {
        if (! contains (address))
            return false;
        if (address.equals (startAddress))
            return false;     // It's the network address
        if (address.equals (endAddress))
            return false;     // It's the broadcast address
        return true;
    }

    /**
     * Returns the mask length that would contain the value of our
     * IPv4Address.
     * For example, 11.22.33.44 would return 30.
     */
    public int getMinCidrMaskLength()
    {  return startAddress.getMinCidrMaskLength();  }

    /**
     * Returns the mask length associated with the particular class of
     * subnet (A, B, C).
     * For example, 11.22.33.44 would return 8.
     */
    public int getClassMaskLength()
    {  return startAddress.getClassMaskLength();  }

    /**
     * Returns a string containing the range of addresses in this subnet,
     * without the mask specifier.
     */
    public String getRangeString()
    {
        return super.toString();
    }

    /**
     * Returns the decimal String representation of this network.
     */
    public String toString()
    {
        // The prefix form is what the String constructor reads back, so equals holds across a
        // round trip.
        return startAddress.toString() + '/' + netMask.toInt();
    }
}
