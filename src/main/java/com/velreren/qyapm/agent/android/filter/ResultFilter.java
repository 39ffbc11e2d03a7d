/*
 * Decides whether an HttpModel should be dropped: it returns true for a null model or one lacking
 * either a positive total time or a non-empty protov.
 */
package com.velreren.qyapm.agent.android.filter;

import android.text.TextUtils;

import com.velreren.qyapm.agent.android.model.HttpModel;

/**
 * Filters out incomplete qyapm HttpModel results
 */
public class ResultFilter {

    public boolean filter(HttpModel httpModel) {
        if (httpModel == null) {
            return true;
        }

        return  !(httpModel.getTotalTm() > 0 && !TextUtils.isEmpty(httpModel.getProtov()));
    }
}
