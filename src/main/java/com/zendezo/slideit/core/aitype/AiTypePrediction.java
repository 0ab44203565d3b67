/*
 * Runs next-word prediction against an external predictor engine and hands results back to
 * synchronous callers. initAPI builds the engine and the singleton. setAddonSupported and
 * setAllowAccess together decide useAiType, which gates every public call. setContextPrediction
 * clears the shared suggestion and starts a request, returning its id. The engine then calls back
 * into the listener methods, which fill sAiTypeSuggestion under lockPrediction and notify.
 * getPredictions waits briefly on the same monitor until the suggestion carries the requested id.
 * All state is static except the predictor and the newest request id, which live on the single
 * instance.
 */
package com.zendezo.slideit.core.aitype;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.prediction.ContentDataProvider;
import com.zendezo.slideit.prediction.DefaultLanguageOptions;
import com.zendezo.slideit.prediction.PredictionConfig;
import com.zendezo.slideit.prediction.PredictionEngineSetup;
import com.zendezo.slideit.prediction.PredictionResources;
import com.zendezo.slideit.prediction.PredictionSettings;
import com.predictor.client.prediction.PredictionRequest;
import com.predictor.core.PredictorProvider;
import com.predictor.core.engine.BlackList;
import com.predictor.core.engine.PredictionListener;
import com.predictor.core.engine.Predictor;
import com.predictor.core.init.SdkInitializer;
import com.predictor.core.model.PredictionResult;

public class AiTypePrediction implements PredictionListener {
	
	/**
	 * Quick requests ask for 5 solutions and normal requests ask for 100.
	 */
	private static final int NUM_QUICK_SOLUTIONS = 5;
	private static final int NUM_SOLUTIONS = 100;
	private static final String TAG = "AiTypePrediction";
	/**
	 * These are millisecond limits for one Object.wait in getPredictions. A normal request waits
	 * 200 ms and a quick request waits 400 ms.
	 */
	private static final long MAX_TIMEOUT_PREDICTION = 200;
	private static final long MAX_TIMEOUT_QUICK_PREDICTION = 400;
	
	/**
	 * Created only by a successful initAPI and nulled by clean. Every public call checks it
	 * together with useAiType.
	 */
	private static AiTypePrediction sInstance;
	/**
	 * Always recomputed as allowAccess && isAddonSupported by updateUseAiType.
	 */
	private static boolean useAiType;
	private static boolean isAddonSupported;
	private static boolean isAddonInstalled;
	/**
	 * Guards sAiTypeSuggestion and mPredictionId, and is also the wait/notify monitor that links
	 * the engine callbacks to getPredictions.
	 */
	private static final Object lockPrediction = new Object();
	private static boolean allowAccess = false;
	/**
	 * Written by each setContextPrediction call, even when prediction is off. It only selects the
	 * wait timeout for the next getPredictions.
	 */
	private static boolean isQuick = false;
	private static boolean isInit = false;
	/**
	 * Holds the words of one prediction id at a time. An id of -1 means nothing has arrived since
	 * the last reset.
	 */
	private static AiTypeSuggestion sAiTypeSuggestion;
	
	private boolean isGetResult = false;
	
	/**
	 * Holds the newest request id. predict sets it, and onPrediction raises it when a larger id
	 * arrives.
	 */
	private long mPredictionId;
	private Predictor mPredictor;
	
	private AiTypePrediction() {
	}
	
	public static boolean addToBlackList(String word) {
		boolean isSDK = false;
		if(useAiType && sInstance != null) {
			BlackList.add(word);
			isSDK = true;
		}
		return isSDK;
	}
	
	public static void clean() {
		try {
			useAiType = false;
			if(sInstance != null) sInstance.mPredictor = null;
			sInstance = null;
			sAiTypeSuggestion = null;
		} catch (Exception e) {
		}
	}
	
	public static boolean getAddonSupported() {
		return isAddonSupported;
	}
	
	public static AiTypeSuggestion getPredictions(long predictionId) {
		AiTypeSuggestion aiTypeSuggestion = null;
		
		// Negative ids are rejected, so a -1 from a failed setContextPrediction returns null
		// without waiting.
		if(useAiType && sInstance != null && predictionId >= 0) {
			synchronized(lockPrediction) {
		    	// If the result is already stored it is returned at once. Otherwise the caller
		    	// waits once, and wait releases the lock so the callback can store and notify.
		    	// Then the id is checked again. For example, asking for id 7 before its callback
		    	// arrives waits up to 200 ms; if id 7 is still not stored, the result is null.
		    	if(predictionId == sAiTypeSuggestion.mPredictionId) {
					aiTypeSuggestion = sAiTypeSuggestion;
				} else {
					try {
						if(isQuick)lockPrediction.wait(MAX_TIMEOUT_QUICK_PREDICTION);
						else lockPrediction.wait(MAX_TIMEOUT_PREDICTION);
					} catch(InterruptedException e) {
					} catch(Exception e) {
					}
					if(predictionId == sAiTypeSuggestion.mPredictionId) {
						aiTypeSuggestion = sAiTypeSuggestion;
					}
				}
			}
		}
		return aiTypeSuggestion;
	}
	
	/**
	 * Used for discarded or failed predictions. It stores an empty suggestion stamped with the id
	 * so a waiter matches it and gets no words instead of timing out. It wakes the waiter only
	 * when the id is the newest request.
	 */
	private void handlePredictionException(long predictionId) {
		try {
			synchronized(lockPrediction) {
				sAiTypeSuggestion.reset();
				sAiTypeSuggestion.mPredictionId = predictionId;
				if(predictionId == mPredictionId)lockPrediction.notify();
			}
		} catch(Exception e) {
			
		}
	}
	
	public static void initAPI(Context context, ContentResolver cr, String pkg) {
		try {
			PredictionConfig hConfig = new PredictionConfig(context);
			// The SDK, settings, resources and engine are set up in this order before the
			// singleton is made. isInit becomes true only if every step succeeds, and
			// setAddonSupported relies on that flag.
			SdkInitializer.initialize("com.zendezo.slideit", hConfig);
        	PredictionSettings.apply(context, hConfig);
        	PredictionResources.load(context);
        	ContentDataProvider dProvider = new ContentDataProvider(cr, context);
        	PredictionEngineSetup.setup(context, "en", new DefaultLanguageOptions(), dProvider, hConfig);
			sInstance = new AiTypePrediction();
			sInstance.mPredictor = PredictorProvider.getPredictor();
			sAiTypeSuggestion = new AiTypeSuggestion();
			isInit = true;
		} catch(Exception e) {
			isInit = false;
			Log.e(TAG, "Fail initAPI " + e.getMessage());
		}
	}
	
	public static boolean isAddonInstalled() {
		return isAddonInstalled;
	}

	public static boolean isUseAiType() {
		return useAiType;
	}
	
	public static void setAddonSupported(boolean supported, boolean isInstalled, boolean doNow) {
		isAddonInstalled = isInstalled;
		// Support counts only when initAPI has succeeded.
		isAddonSupported = supported && isInit;
		updateUseAiType(doNow);
	}
	
	public static void setAllowAccess(boolean access) {
		allowAccess = access;
		updateUseAiType(true);
	}
	
	public static long setContextPrediction(String textBefore, String textAfter, String composingText, boolean isQuick) {
		long predictionId = -1;
		
		// A period is put before every newline, so "hi\nyo" becomes "hi.\nyo". Null or empty text
		// becomes "".
		textBefore = (!TextUtils.isEmpty(textBefore)) ? textBefore.replaceAll("\n", ".\n") : "";
		AiTypePrediction.isQuick = isQuick;
		int numSolutions = isQuick ? NUM_QUICK_SOLUTIONS : NUM_SOLUTIONS;
		if(useAiType && sInstance != null) {
	    	// The reset drops the previous words and sets the id to -1, so getPredictions cannot
	    	// match until the new request's callback arrives.
	    	synchronized(lockPrediction) { sAiTypeSuggestion.reset(); }
			predictionId = sInstance.predict(textBefore, textAfter, composingText, numSolutions);
		}
		return predictionId;
	}
	
	public static boolean suppressFromBlackList(String word) {
		boolean isSDK = false;
		if(useAiType && sInstance != null) {
			// The pre-decrement allows at most 4 removals for a start value of 5. The result is
			// true whenever prediction is on, even if the word is still listed.
			int triesLeft = 5;
			while(--triesLeft > 0 && BlackList.contains(word)) {
				BlackList.remove(word);
			}
			isSDK = true;
		}
		return isSDK;
	}

	public static void updateUseAiType(boolean doNow) {
		// doNow picks doToogleNextWordPrediction; otherwise toogleNextWordPrediction is called.
		useAiType = allowAccess && isAddonSupported;
		if(doNow) {
			IEngineLib.doToogleNextWordPrediction(useAiType);
		} else {
			IEngineLib.toogleNextWordPrediction(useAiType);
		}
	}

	@Override
	public void onDiscardedPrediction(Predictor predictor, long predictionId,
			PredictionResult data) {
		handlePredictionException(predictionId);
	}

	@Override
	public void onDiscardedPredictionException(Predictor predictor,
			long predictionId, Exception exception) {
		handlePredictionException(predictionId);
	}

	@Override
	public void onPrediction(Predictor predictor,
			long predictionId, PredictionResult data) {
		synchronized(lockPrediction) {
			// mPredictionId only moves forward. A callback for an older id falls into the reset
			// branch below and stores an empty suggestion under that old id.
			if(predictionId > mPredictionId) mPredictionId = predictionId;
			// A null result, an empty word list or an id older than the newest all leave an empty
			// suggestion. The waiter is notified only for the newest id.
			if(data == null || predictionId != mPredictionId || data.getWords() == null || data.getWords().size() == 0) {
				sAiTypeSuggestion.reset();
				sAiTypeSuggestion.mPredictionId = predictionId;
				if(predictionId == mPredictionId)lockPrediction.notify();
			} else {
				// setWords appends when the id matches the stored one and replaces the list
				// otherwise. The notify happens only once the stored id is the newest request.
				sAiTypeSuggestion.setWords(data.getWords(), predictionId);
				if(mPredictionId == sAiTypeSuggestion.mPredictionId)lockPrediction.notify();
			}
		}
	}

	@Override
	public void onPredictionException(Predictor predictor,
			long predictionId, Exception exception) {
		handlePredictionException(predictionId);
	}
	
	public long predict(String textBefore, String textAfter, String textSelected, int numSolutions) {
		long id;
		
		try {
			// The request names this instance as listener, so results arrive through the callbacks
			// above.
			id = mPredictor.predict(new PredictionRequest(textBefore, textAfter, textSelected, this, false, numSolutions));
			synchronized(lockPrediction) { mPredictionId = id; }
		} catch(Exception e) {
			// On failure the id is -1 and mPredictionId is left unchanged.
			id = -1;
		}
		return id;
	}

}
