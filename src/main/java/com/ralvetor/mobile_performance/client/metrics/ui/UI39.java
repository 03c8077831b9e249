/*
 * Holds one run ID with twelve cumulative network counters, covering all, TCP and UDP traffic by
 * bytes, packets and direction. compareTo orders records counter by counter and then by run ID,
 * and equals rests on it. dupeTotals and deltaTotals fill only the counters from other records, so
 * a caller can keep a baseline copy and later turn two snapshots into the traffic between them.
 * serialize writes the ID and counters to a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI39 extends Metric {
    
    public static final int ID = Metric.idFromString("UI39");

    public int dwRunAppID;
    public long qwTotalTxBytes;
    public long qwTotalRxBytes;
    public long qwTotalTxPackages;
    public long qwTotalRxPackages;
    public long qwTotalTcpTxBytes;
    public long qwTotalTcpRxBytes;
    public long qwTotalTcpTxPackages;
    public long qwTotalTcpRxPackages;
    public long qwTotalUdpTxBytes;
    public long qwTotalUdpRxBytes;
    public long qwTotalUdpTxPackages;
    public long qwTotalUdpRxPackages;

    public UI39() 
    {
        super(ID);
    }

    /**
     * Returns only -1, 0 or 1 by comparing rather than subtracting, so values far apart, such as
     * Integer.MIN_VALUE and 1, cannot overflow into the wrong sign.
     */
    private int compare(int lhs, int rhs)
    {
        int result=0;
        if( lhs != rhs )
        { 
            if( lhs < rhs )
                result = -1;
            else
                result = 1;
        }

        return result;
    }

    /**
     * Long counterpart of the int compare, with the same -1, 0 or 1 results.
     */
    private int compare(long lhs, long rhs)
    {
        int result=0;
        if( lhs != rhs )
        { 
            if( lhs < rhs )
                result = -1;
            else
                result = 1;
        }

        return result;
    }
    
    /**
     * Compares the twelve counters in declaration order, Tx bytes first, and stops at the first
     * that differs; for example equal Tx bytes but Rx bytes 10 here and 20 there give -1 whatever
     * the later fields hold.
     */
    public int compareTo(UI39 that) {
    	int result;

        result = this.compare(this.qwTotalTxBytes, that.qwTotalTxBytes);

        if( 0 == result ) {
	        result = this.compare(this.qwTotalRxBytes, that.qwTotalRxBytes);
            if( 0 == result ) {
		        result = this.compare(this.qwTotalTxPackages, that.qwTotalTxPackages);
	            if( 0 == result ) {
	    	        result = this.compare(this.qwTotalRxPackages, that.qwTotalRxPackages);
					if( 0 == result ) {
				        result = this.compare(this.qwTotalTcpTxBytes, that.qwTotalTcpTxBytes);
				        if( 0 == result ) {
					        result = this.compare(this.qwTotalTcpRxBytes, that.qwTotalTcpRxBytes);
					        if( 0 == result ) {
						        result = this.compare(this.qwTotalTcpTxPackages, that.qwTotalTcpTxPackages);
						        if( 0 == result ) {
							        result = this.compare(this.qwTotalTcpRxPackages, that.qwTotalTcpRxPackages);
									if( 0 == result ) {
								        result = this.compare(this.qwTotalUdpTxBytes, that.qwTotalUdpTxBytes);
								        if( 0 == result ) {
									        result = this.compare(this.qwTotalUdpRxBytes, that.qwTotalUdpRxBytes);
									        if( 0 == result ) {
										        result = this.compare(this.qwTotalUdpTxPackages, that.qwTotalUdpTxPackages);
										        if( 0 == result ) {
											        result = this.compare(this.qwTotalUdpRxPackages, that.qwTotalUdpRxPackages);
													if( 0 == result ) {
    	                                                // The run ID is the last key, so it decides only
    	                                                // when all twelve counters match.
    	                                                result = this.compare(this.dwRunAppID, that.dwRunAppID);
													}
    										    }
    									    }
    								    }
					    		    }
					    	    }
					        }
				        }
		            }
	    	    }
		    }
	    }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof UI39) {
            UI39 that = (UI39)o;
            if(this.compareTo(that)==0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Always throws, so a UI39 cannot be hashed, for instance as a HashMap key or HashSet element.
     */
    @Override
    public int hashCode() {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies the twelve counters from other but leaves this record's run ID as it is.
     */
    public void dupeTotals(UI39 other)
    {
        this.qwTotalTxBytes=other.qwTotalTxBytes;
        this.qwTotalRxBytes=other.qwTotalRxBytes;
        this.qwTotalTxPackages=other.qwTotalTxPackages;
        this.qwTotalRxPackages=other.qwTotalRxPackages;
        this.qwTotalTcpTxBytes=other.qwTotalTcpTxBytes;
        this.qwTotalTcpRxBytes=other.qwTotalTcpRxBytes;
        this.qwTotalTcpTxPackages=other.qwTotalTcpTxPackages;
        this.qwTotalTcpRxPackages=other.qwTotalTcpRxPackages;
        this.qwTotalUdpTxBytes=other.qwTotalUdpTxBytes;
        this.qwTotalUdpRxBytes=other.qwTotalUdpRxBytes;
        this.qwTotalUdpTxPackages=other.qwTotalUdpTxPackages;
        this.qwTotalUdpRxPackages=other.qwTotalUdpRxPackages;
    }

    /**
     * Stores end minus begin for each counter and leaves the run ID alone; for example Tx bytes of
     * 1000 at begin and 1500 at end give 500. A counter that drops between the snapshots yields a
     * negative value, and long subtraction wraps on overflow.
     */
    public void deltaTotals(UI39 begin, UI39 end)
    {
        this.qwTotalTxBytes=end.qwTotalTxBytes-begin.qwTotalTxBytes;
        this.qwTotalRxBytes=end.qwTotalRxBytes-begin.qwTotalRxBytes;
        this.qwTotalTxPackages=end.qwTotalTxPackages-begin.qwTotalTxPackages;
        this.qwTotalRxPackages=end.qwTotalRxPackages-begin.qwTotalRxPackages;
        this.qwTotalTcpTxBytes=end.qwTotalTcpTxBytes-begin.qwTotalTcpTxBytes;
        this.qwTotalTcpRxBytes=end.qwTotalTcpRxBytes-begin.qwTotalTcpRxBytes;
        this.qwTotalTcpTxPackages=end.qwTotalTcpTxPackages-begin.qwTotalTcpTxPackages;
        this.qwTotalTcpRxPackages=end.qwTotalTcpRxPackages-begin.qwTotalTcpRxPackages;
        this.qwTotalUdpTxBytes=end.qwTotalUdpTxBytes-begin.qwTotalUdpTxBytes;
        this.qwTotalUdpRxBytes=end.qwTotalUdpRxBytes-begin.qwTotalUdpRxBytes;
        this.qwTotalUdpTxPackages=end.qwTotalUdpTxPackages-begin.qwTotalUdpTxPackages;
        this.qwTotalUdpRxPackages=end.qwTotalUdpRxPackages-begin.qwTotalUdpRxPackages;
    }

    /**
     * Writes 100 bytes: the 4-byte run ID, then the twelve counters as 8-byte longs in declaration
     * order, and returns the position after them.
     */
    @Override
    public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.putInt(dwRunAppID);
		out.putLong(qwTotalTxBytes);
	    out.putLong(qwTotalRxBytes);
		out.putLong(qwTotalTxPackages);
	    out.putLong(qwTotalRxPackages);
		out.putLong(qwTotalTcpTxBytes);
		out.putLong(qwTotalTcpRxBytes);
		out.putLong(qwTotalTcpTxPackages);
		out.putLong(qwTotalTcpRxPackages);
		out.putLong(qwTotalUdpTxBytes);
		out.putLong(qwTotalUdpRxBytes);
		out.putLong(qwTotalUdpTxPackages);
		out.putLong(qwTotalUdpRxPackages);
		return out.position();
    }
}
