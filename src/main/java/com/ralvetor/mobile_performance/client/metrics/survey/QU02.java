/*
 * Uses the same field order as QU01 but carries a questionnaire id string in place of the URL,
 * written before the instance id, tag and time.
 */
package com.ralvetor.mobile_performance.client.metrics.survey;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - Questionnaire Triggered
  ----------------------------------------------------------------------------- */
public class QU02 extends Metric {
	public static final int ID = Metric.idFromString("QU02");

	// General Definitions
	public String szTriggerTag;

	public String szQuestionnaireID;
	public int dwQuestionnaireInstanceID;
	public long qwTriggeredAtTime;

    public QU02() {
        super(ID);
    }

	/**
	 * Writes the id string, 4-byte instance id, tag string, then 8-byte time; reordering these
	 * calls changes the byte layout for this ID.
	 */
	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
        szStringOut( buf, szQuestionnaireID );
        buf.putInt( dwQuestionnaireInstanceID );
        szStringOut( buf, szTriggerTag );
        buf.putLong( qwTriggeredAtTime );

        return buf.position();
	}
}
