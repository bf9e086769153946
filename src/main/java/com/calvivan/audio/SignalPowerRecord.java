/*
 * Holds a float array and a computed power value, with plain getters and setters. The array
 * reference is stored and returned as given, so callers share it.
 */
package com.calvivan.audio;

public class SignalPowerRecord {
	float[] biasAndRange;
	double calculatedPower;
	
	public SignalPowerRecord(float[] biasAndRange, double calculatedPower) {
		this.biasAndRange = biasAndRange;
		this.calculatedPower = calculatedPower;
	}
	
	public float[] getBiasAndRange() {
		return biasAndRange;
	}
	public void setBiasAndRange(float[] biasAndRange) {
		this.biasAndRange = biasAndRange;
	}
	public double getCalculatedPower() {
		return calculatedPower;
	}
	public void setCalculatedPower(double calculatedPower) {
		this.calculatedPower = calculatedPower;
	}
	
	
	
}
