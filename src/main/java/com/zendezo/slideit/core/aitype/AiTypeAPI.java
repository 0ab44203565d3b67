/*
 * Wraps the static AiTypePrediction calls so that any exception is swallowed and turned into a
 * neutral result: false, null or -1.
 */
package com.zendezo.slideit.core.aitype;

public class AiTypeAPI {
	public static boolean addToBlackList(String word) {
		boolean isSDK = false;
		try {
			isSDK = AiTypePrediction.addToBlackList(word);
		} catch(Exception e) {
		}
		return isSDK;
	}

	public static AiTypeSuggestion getPredictions(long predictionId) {
		AiTypeSuggestion aiTypeSuggestion = null;
		try {
			aiTypeSuggestion = AiTypePrediction.getPredictions(predictionId);
		} catch(Exception e) {
		}
		return aiTypeSuggestion;
	}

	public static long setContextPrediction(String textBefore, String textAfter, String composingText, boolean isQuick) { 
		// -1 means no request was made, because prediction is off, the engine was never set up, or
		// the call threw. getPredictions treats any negative id as nothing to fetch.
		long predictionId = -1;
		try {
			predictionId = AiTypePrediction.setContextPrediction(textBefore, textAfter, composingText, isQuick);
		} catch(Exception e) {
		}
		return predictionId; 
	}
	
	public static boolean suppressFromBlackList(String word) {
		boolean isSDK = false;
		try {
			isSDK = AiTypePrediction.suppressFromBlackList(word);
		} catch(Exception e) {
		}
		return isSDK;
	}

}
