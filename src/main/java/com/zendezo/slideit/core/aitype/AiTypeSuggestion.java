package com.zendezo.slideit.core.aitype;

import com.zendezo.slideit.core.EngineHelper;

import java.util.ArrayList;
import java.util.List;

public class AiTypeSuggestion {

	private List mWords = null;
	public long mPredictionId = -1;

	public AiTypeSuggestion() {
	}

	public int getConfidence(int i) {
		int c;

		try {
			if(mWords == null || i >= mWords.size()) {
				c = -1;
			} else {
				com.predictor.core.model.WordSuggestion o = (com.predictor.core.model.WordSuggestion) mWords.get(i);
				c = o.getConfidence();
			}
		} catch(Exception e) {
			c = -1;
		}
		return c;
	}

	public int getCount() {
		return mWords != null ? mWords.size() : -1;
	}

	public byte[] getSuggestion(int i) {
		byte[] w;

		try {
			if(mWords == null || i >= mWords.size()) {
				w = null;
			} else {
				com.predictor.core.model.WordSuggestion o = (com.predictor.core.model.WordSuggestion) mWords.get(i);
				w = EngineHelper.getAnsiBytes(o.getWord());
			}
		} catch(Exception e) {
			w = null;
		}
		return w;
	}

	public int getType(int i) {
		int type = 0;

		if(mWords != null && i < mWords.size()) {
			com.predictor.core.model.WordSuggestion o = (com.predictor.core.model.WordSuggestion) mWords.get(i);
			if(o instanceof com.predictor.client.prediction.TypedSuggestion) {
				final com.predictor.client.prediction.TypedSuggestion a = (com.predictor.client.prediction.TypedSuggestion) o;
				type |= (a.isAutoCompletion() ? SuggestionType.AUTO_COMPLETION.flag : 0) | (a.isAutoCorrection() ? SuggestionType.AUTO_CORRECTION.flag : 0) | (a.isAutoText() ? SuggestionType.AUTO_TEXT.flag : 0);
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
				com.predictor.core.model.WordSuggestion o = (com.predictor.core.model.WordSuggestion) mWords.get(i);
				sb.append("(").append(o.getLabel()).append(",").append(o.getConfidence()).append(") ");
			}
		} else {
			sb.append(" EMPTY");
		}
		return sb.toString();
	}
}
