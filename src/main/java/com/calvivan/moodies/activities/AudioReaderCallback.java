/*
 * Receives sample buffers through Update, and Finished when reading ends.
 */
package com.calvivan.moodies.activities;

public interface AudioReaderCallback
{
	void Update(short[] buffer);
	void Finished();
}
