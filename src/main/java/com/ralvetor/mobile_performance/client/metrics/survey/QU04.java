/*
 * Gathers a questionnaire's answers and writes them after the questionnaire id, instance id,
 * trigger tag and time. Callers add question and answer pairs through addAnswer and can reset them
 * with clearAnswers. serialize then writes a 4-byte count followed by each pair in insertion
 * order.
 */
package com.ralvetor.mobile_performance.client.metrics.survey;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

/* -----------------------------------------------------------------------------
  Metric - Questionnaire Triggered
  ----------------------------------------------------------------------------- */
public class QU04 extends Metric {
	public static final int ID = Metric.idFromString("QU04");

	// General Definitions
	public String szTriggerTag;

	public String szQuestionnaireID;
	public int dwQuestionnaireInstanceID;
	public long qwTriggeredAtTime;
	/**
	 * Raw Vector of Answer objects; serialize casts each element back to Answer.
	 */
	Vector answers = new Vector();

    public QU04() {
        super(ID);
    }
	
    public void clearAnswers() {
        answers.removeAllElements();
    }
    
    /**
     * Appends without checking for duplicates, so a question id added twice is written twice.
     */
    public void addAnswer( String szQuestID, String szAns ) {
        Answer ans = new Answer();
        ans.szQuestionID = szQuestID;
        ans.szAnswer = szAns;
        answers.add( ans );
    }
    
	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
        szStringOut( buf, szQuestionnaireID );
        buf.putInt( dwQuestionnaireInstanceID );
        szStringOut( buf, szTriggerTag );
        buf.putLong( qwTriggeredAtTime );
        
        // The count is a full 4-byte int; with no answers it writes 0 and no pairs.
        int len = answers.size();
        buf.putInt( len );
        for ( int i=0; i < len; i++ ) {
            szStringOut( buf, ((Answer)answers.get( i )).szQuestionID );
            szStringOut( buf, ((Answer)answers.get( i )).szAnswer );
        }
        
        return buf.position();
	}

    /**
     * Plain holder for one pair; both fields are handed to szStringOut as they are.
     */
    static class Answer {
        public String szQuestionID;
        public String szAnswer;
    }
}
