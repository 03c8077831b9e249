/*
 * Reports how a questionnaire instance ended by writing the questionnaire id, the instance id and
 * a termination code.
 */
package com.ralvetor.mobile_performance.client.metrics.survey;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - Questionnaire Terminated
  ----------------------------------------------------------------------------- */
public class QU05 extends Metric {
	public static final int ID = Metric.idFromString("QU05");

	/**
	 * Candidate values for dwTermination; serialize writes the field as a 4-byte int without
	 * checking it against these codes.
	 */
	public static final int TERM_UNKNOWN = 0;
	public static final int TERM_FINISHED = 1;
	public static final int TERM_ABORTED = 2;
	public static final int TERM_DEFERRED = 3;
    public static final int TERM_RANDOM_TRIGGER_SKIP = 4;
    public static final int TERM_USER_SKIP = 5;
	
	// General Definitions
	public String szQuestionnaireID;
	public int dwQuestionnaireInstanceID;
	public int dwTermination;

    public QU05() {
        super(ID);
    }
	
	/**
	 * Layout is the id string, then two 4-byte ints, e.g. TERM_DEFERRED goes out as the int 3
	 * after the instance id.
	 */
	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
        szStringOut( buf, szQuestionnaireID );
        buf.putInt( dwQuestionnaireInstanceID );
        buf.putInt( dwTermination );

        return buf.position();
	}
}
