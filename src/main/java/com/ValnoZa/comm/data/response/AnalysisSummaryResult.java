/*
 * Empty type with no fields or methods of its own.
 */
package com.ValnoZa.comm.data.response;

public class AnalysisSummaryResult 
{

}
