package com.velreren.baselib.privacy;

public class StrategyConstant {

    /** How a cached privacy value answers: with the value it holds, or with its default value. */
    public static class ValueStrategy {
        public static final int RETURN_VALUE = 0;
        public static final int RETURN_DEFAULT = 2;

        public static String getStrategyDesc(int strategy) {
            return strategy == RETURN_DEFAULT ? "return default value" : "return value";
        }
    }
}
