package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Description of one network interface and its addresses.
 */
public class IP25 extends Metric
{
	public int dwMtu; // Maximum Transmission Unit (MTU) of this interface
	public byte intfcFlags; // Various interface flags
	public byte intfcFlagsValid; // Indicates which flags are valid in intfcFlags
	public short wNumSubInterfaces; // Number of sub-(V-LANs) interfaces, if any
	/**
	 * IpAddress does not override equals, so two entries with the same bytes are both kept.
	 */
	public Set<IpAddress> intfcAddrs; // IP addresses associated with this interface
	public String szIntfcName;
	public String szParentIntfcName; // Name of parent interface, if applicable
	public String szHardwareAddr;

	// For set and testing of intfcFlags and intfcFlagsValid
	private final static byte IS_UP = 0x2;
	private final static byte IS_VIRUTAL = 0x1;

	public static final int ID = idFromString("IP25");

	public IP25()
	{
		super(ID);
		dwMtu = 0;
		intfcFlags = 0x0;
		intfcFlagsValid = 0x0;
		wNumSubInterfaces = 0;

		intfcAddrs = new HashSet<IP25.IpAddress>();

		szIntfcName = "";
		szParentIntfcName = "";
		szHardwareAddr = "";
	}

	/**
	 * Marks the flag as reported and sets it when true. It never clears a bit, so setIsUp(false)
	 * after setIsUp(true) leaves the up bit set until clear().
	 */
	private void setFlag(byte aFlag, boolean aBooleanFlag)
	{
		intfcFlagsValid |= aFlag;
		if (aBooleanFlag)
			intfcFlags |= aFlag;
	}

	/**
	 * Set the state of IS_UP flag
	 *
	 * @param isUp
	 */
	public void setIsUp(boolean isUp)
	{
		setFlag(IS_UP, isUp);
	}

	/**
	 * Set the state of IS_VIRUTAL flag
	 *
	 * @param isVirtual
	 */
	public void setIsVirtual(boolean isVirtual)
	{
		setFlag(IS_VIRUTAL, isVirtual);
	}

	public void clear()
	{
		dwMtu = 0;
		intfcFlags = 0x0;
		intfcFlagsValid = 0x0;
		wNumSubInterfaces = 0;
		intfcAddrs.clear();
		szIntfcName = "";
		szParentIntfcName = "";
		szHardwareAddr = "";

	}

	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.putInt(dwMtu);
		aByteBuffer.put(intfcFlags);
		aByteBuffer.put(intfcFlagsValid);
		aByteBuffer.putShort(wNumSubInterfaces);
		// The address count is cast to a short, so more than 32767 addresses would wrap.
		aByteBuffer.putShort((short) intfcAddrs.size());

		// HashSet order is unspecified, so addresses may go out in any order between runs.
		for (IpAddress theInterface : intfcAddrs)
			theInterface.serialize(aByteBuffer);

		szStringOut(aByteBuffer, szIntfcName);
		szStringOut(aByteBuffer, szParentIntfcName);
		szStringOut(aByteBuffer, szHardwareAddr);

		return aByteBuffer.position();
	}

	/**
	 * One interface address with its flag bits. Constructing from an InetAddress marks all six
	 * bits as valid.
	 */
	public static class IpAddress
	{
		@SuppressWarnings("unused")
		private static final String LOG_TAG = "IQAgent";

		public short wIntfcAddrFlags; // defined below
		public short wIntfcAddrFlagsValid; // which flags are valid

		public byte[] strIpAddr = null; // Can be either v4 or v6

		// wIntfcAddrFlags and wIntfcAddrFlagsValid bits
		static final byte IS_IPV4 = 0x20; // IP Addr is IP4 (vs Ip6)
		static final byte IS_LOOPBACK = 0x10;
		static final byte IS_LOCAL = 0x08; // wildcard address
		static final byte IS_LINK_LOCAL = 0x04;
		static final byte IS_MULTICAST = 0x02;
		static final byte IS_V4_COMPAT_V6 = 0x01; // Is an IPv4-Compatible address (::x.x.x.x)

		private IpAddress()
		{
		}

		public IpAddress(InetAddress anInetAddress)
		{
			// Convert InetAddress to array of bytes
			strIpAddr = anInetAddress.getAddress();

			Log.d("IQAgent", "IP25 address:" + anInetAddress.toString() + " size:" + strIpAddr.length);

			setFlag(IS_IPV4, strIpAddr.length == 4);
			setFlag(IS_LOOPBACK, anInetAddress.isLoopbackAddress());
			setFlag(IS_LOCAL, anInetAddress.isAnyLocalAddress());
			setFlag(IS_LINK_LOCAL, anInetAddress.isLinkLocalAddress());
			setFlag(IS_MULTICAST, anInetAddress.isMulticastAddress());
			boolean isCompatibleV4 = false;
			// Only IPv6 addresses can be IPv4-compatible. IPv4 addresses record this flag as valid
			// and false.
			if (anInetAddress instanceof Inet6Address)
				isCompatibleV4 = ((Inet6Address) anInetAddress).isIPv4CompatibleAddress();
			setFlag(IS_V4_COMPAT_V6, isCompatibleV4);
		}

		private void setFlag(byte aFlag, boolean aBooleanFlag)
		{
			wIntfcAddrFlagsValid |= aFlag;
			if (aBooleanFlag)
				wIntfcAddrFlags |= aFlag;
		}

		/**
		 * Flags, valid mask, then the address bytes after the privacy policy. No length prefix is
		 * written.
		 */
		public void serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
		{
			aByteBuffer.putShort(wIntfcAddrFlags);
			aByteBuffer.putShort(wIntfcAddrFlagsValid);
			aByteBuffer.put(PrivacyTreatment.applyPolicy(ID, strIpAddr));
			return;
		}
	}

}
