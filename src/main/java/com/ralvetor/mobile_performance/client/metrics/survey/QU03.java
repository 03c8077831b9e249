/*
 * Carries one answer to a questionnaire question, identified by questionnaire id, instance id and
 * question id, and writes those along with the answer text.
 */
package com.ralvetor.mobile_performance.client.metrics.survey;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - Questionnaire Answer
  ----------------------------------------------------------------------------- */
public class QU03 extends Metric {
	public static final int ID = Metric.idFromString("QU03");

	// General Definitions
	public String szQuestionnaireID;
	public int dwQuestionnaireInstanceID;
	public String szQuestionID;
	public String szAnswer;

    public QU03() {
        super(ID);
    }

	/**
	 * Order is questionnaire id string, 4-byte instance id, question id string, answer string;
	 * only the instance id has a fixed width.
	 */
	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
        szStringOut( buf, szQuestionnaireID );
        buf.putInt( dwQuestionnaireInstanceID );
        szStringOut( buf, szQuestionID );
        szStringOut( buf, szAnswer );

        return buf.position();
	}
}
