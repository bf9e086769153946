/*
 * Mutable holder of analysis settings whose public fields callers read and write directly.
 */
package com.ValnoZa.session.wrapper;

import com.ValnoZa.comm.data.request.DataFormat;
import com.ValnoZa.comm.data.request.PersonInfo;

public class AnalysisParameters {
    public DataFormat dataFormat;
    public PersonInfo metadata;
    public PersonInfo subjectInfo;
    public Session.eAnalysisType[] analysisTypes;
    public int analysisPollingInterval;
    
    public AnalysisParameters(){
        dataFormat = new DataFormat();
        metadata = new PersonInfo();
        subjectInfo = new PersonInfo();
        // Eight slots, all null until assigned; the polling interval stays 0 unless set.
        analysisTypes = new Session.eAnalysisType[8];
    }
    
}
