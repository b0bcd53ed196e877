/*
 * Converts a set of FingerprintInfo entries to and from JSON with Jackson. readFromBytes builds an
 * instance from raw bytes, and toJsonString writes one back, both through the fingerprints
 * property. Unknown JSON properties are skipped on reading.
 */
package com.tornebex.smartman.data.bo.smsecappreputation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FingerprintInfoData {

	public static FingerprintInfoData readFromBytes(byte[] bytes) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		FingerprintInfoData config;
		// Any parse or mapping failure is rethrown as a plain Exception, with the original kept as
		// its cause.
		try {
			config = mapper.readValue(bytes, FingerprintInfoData.class);
		} catch (Exception e) {
			throw new Exception("could not read fingerprintinfo data from json", e);
		}
		return config;
	}

	public String toJsonString() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		StringWriter sw = new StringWriter();
		try {
			mapper.writeValue(sw, this);
		} catch (Exception e) {
			throw new Exception("could not write json string", e);
		}	
		return sw.toString();
	}
	
	/**
	 * Starts empty, not null. HashSet gives no iteration order, so the order in the JSON and
	 * toString output can vary.
	 */
	Set<FingerprintInfo> fingerprints = new HashSet<FingerprintInfo>();

	public Set<FingerprintInfo> getFingerprints() {
		return fingerprints;
	}

	public void setFingerprints(Set<FingerprintInfo> fingerprints) {
		this.fingerprints = fingerprints;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FingerprintInfoData [");
		// A null set, possible through setFingerprints, leaves out the params part and gives
		// FingerprintInfoData []. An empty set gives FingerprintInfoData [params=[];].
		if (this.fingerprints != null) {
			builder.append("params=[");
			for (FingerprintInfo fpi : fingerprints) {
				builder.append(fpi);
				builder.append("; ");
			}
			builder.append("];");
		}
		builder.append("]");
		return builder.toString();
	}

}
