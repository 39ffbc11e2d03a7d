package org.velreren.android.corejar.bizlog;

/**
 * A listener that BLog keeps for the app's feedback (BLog.addFeedbackListener); BLog only holds
 * the list, the app's feedback code reads it.
 */
public interface IFeedbackListener {
}
