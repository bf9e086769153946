/*
 * Holds a product id and an API key, both public and null until set.
 */
package com.ValnoZa.comm.requests;

public class ApplicationInfo {
	public ApplicationInfo() {

	}

	public String productId;
	public String apiKey;
}
