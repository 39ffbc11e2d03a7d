/*
 * ResultFilter.filter returns false only for a model with a nonzero first value and a non-empty
 * protocol; null, a zero value or an empty protocol give true.
 */
package com.velreren.qyapm.agent.android.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velreren.qyapm.agent.android.model.HttpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultFilterTest {

    @Test
    public void onlyTimedRequestsWithAProtocolPass() {
        ResultFilter filter = new ResultFilter();
        assertFalse(filter.filter(new HttpModel(120, "http/1.1")));
        assertTrue(filter.filter(null));
        assertTrue(filter.filter(new HttpModel(0, "h2")));
        assertTrue(filter.filter(new HttpModel(120, "")));
    }
}
