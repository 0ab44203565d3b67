/*
 * Holds the suggestion list of one prediction id and answers index lookups for the keyboard
 * engine. It returns sentinels instead of throwing: -1 for confidence and count, null for word
 * bytes, 0 for type. AiTypePrediction fills and resets it under its lock.
 */
package com.zendezo.slideit.core.aitype;

import com.zendezo.slideit.core.EngineHelper;

import java.util.ArrayList;
import java.util.List;

public class AiTypeSuggestion {

	/**
	 * Holds the engine's own list object, not a copy made here. reset empties that list before
	 * dropping the reference.
	 */
	private List mWords = null;
	public long mPredictionId = -1;

	public AiTypeSuggestion() {
	}

	/**
	 * Returns -1 when there is no list, when the index is past the end, or when the lookup or cast
	 * throws, which includes a negative index.
	 */
	public int getConfidence(int i) {
		int confidence;

		try {
			if(mWords == null || i >= mWords.size()) {
				confidence = -1;
			} else {
				com.predictor.core.model.WordSuggestion suggestion = (com.predictor.core.model.WordSuggestion) mWords.get(i);
				confidence = suggestion.getConfidence();
			}
		} catch(Exception e) {
			confidence = -1;
		}
		return confidence;
	}

	/**
	 * -1 means there is no list, while 0 means an empty list.
	 */
	public int getCount() {
		return mWords != null ? mWords.size() : -1;
	}

	public byte[] getSuggestion(int i) {
		byte[] wordBytes;

		try {
			if(mWords == null || i >= mWords.size()) {
				wordBytes = null;
			} else {
				com.predictor.core.model.WordSuggestion suggestion = (com.predictor.core.model.WordSuggestion) mWords.get(i);
				wordBytes = EngineHelper.getAnsiBytes(suggestion.getWord());
			}
		} catch(Exception e) {
			wordBytes = null;
		}
		return wordBytes;
	}

	/**
	 * Combines the completion, correction and text flags with OR. Plain suggestions and indexes
	 * past the end give 0.
	 */
	public int getType(int i) {
		int type = 0;

		if(mWords != null && i < mWords.size()) {
			com.predictor.core.model.WordSuggestion suggestion = (com.predictor.core.model.WordSuggestion) mWords.get(i);
			if(suggestion instanceof com.predictor.client.prediction.TypedSuggestion) {
				final com.predictor.client.prediction.TypedSuggestion typedSuggestion = (com.predictor.client.prediction.TypedSuggestion) suggestion;
				type |= (typedSuggestion.isAutoCompletion() ? SuggestionType.AUTO_COMPLETION.flag : 0) | (typedSuggestion.isAutoCorrection() ? SuggestionType.AUTO_CORRECTION.flag : 0) | (typedSuggestion.isAutoText() ? SuggestionType.AUTO_TEXT.flag : 0);
			}
		}
		return type;
	}

	public void reset() {
		try {
			if(mWords != null)mWords.clear();
		} finally {
			mWords = null;
			mPredictionId = -1;
		}
	}

	/**
	 * For the same id, the incoming list is adopted if none is held, and otherwise its items are
	 * appended. For example, id 3 holding 2 words plus 3 more for id 3 gives 5 words. A different
	 * id replaces both the list and the id.
	 */
	synchronized public void setWords(List words, long predictionId) {
		if(mPredictionId == predictionId) {
			if(mWords == null) {
				mWords = words;
			} else {
				final int size;
				if(words != null && (size = words.size()) > 0) {
					if(mWords == null) mWords = new ArrayList(5);
					for(int i = 0; i < size; ++i)mWords.add(words.get(i));
				}
			}
		} else {
			mPredictionId = predictionId;
			mWords = words;
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("PredictionId: ").append(mPredictionId);
		if(mWords != null && mWords.size() > 0) {
			sb.append("\n");
			for(int i = 0, size = mWords.size(); i < size; ++i) {
				com.predictor.core.model.WordSuggestion suggestion = (com.predictor.core.model.WordSuggestion) mWords.get(i);
				sb.append("(").append(suggestion.getLabel()).append(",").append(suggestion.getConfidence()).append(") ");
			}
		} else {
			sb.append(" EMPTY");
		}
		return sb.toString();
	}
}
