/*
 * Records that a questionnaire was triggered: its URL, instance id, a trigger tag and a trigger
 * time, written by serialize in a fixed order.
 */
package com.ralvetor.mobile_performance.client.metrics.survey;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - Questionnaire Triggered
  ----------------------------------------------------------------------------- */
public class QU01 extends Metric {
	/**
	 * TRIGGER_TAG and RESUME_TAG are string values for szTriggerTag; serialize writes whatever
	 * string the field holds and does not check it against them.
	 */
	public static final String TRIGGER_TAG = "Profile_Triggered";
	public static final String RESUME_TAG = "Resumed_from_Deferred";
	public static final int ID = Metric.idFromString("QU01");

	// General Definitions
	public String szTriggerTag;

	public String szQuestionnaireURL;
	public int dwQuestionnaireInstanceID;
	public long qwTriggeredAtTime;

    public QU01() {
        super(ID);
    }

	/**
	 * Layout is string, 4-byte int, string, 8-byte long; the tag goes out after the instance id
	 * even though it is declared first.
	 */
	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
        szStringOut( buf, szQuestionnaireURL );
        buf.putInt( dwQuestionnaireInstanceID );
        szStringOut( buf, szTriggerTag );
        buf.putLong( qwTriggeredAtTime );

        return buf.position();
	}
}
