/*
 * Integer reward-mode constants grouped by the source-retained RewardMode IntDef, so lint can
 * check int values annotated with it. The value -1 marks an unspecified mode.
 */
package com.garvatec.core.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Model class for reward modes.
 */
public class EMRewardMode
{
    /**
     * A new mode constant must be listed here too, or annotated code assigning it is flagged.
     */
    @IntDef({REWARD_MODE_UNSPECIFIED, REWARD_MODE_GC, REWARD_MODE_AT, REWARD_MODE_AT_MULTI, REWARD_MODE_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RewardMode {}

    public static final int REWARD_MODE_UNSPECIFIED = -1;
    public static final int REWARD_MODE_GC = 0;
    public static final int REWARD_MODE_AT = 1;
    public static final int REWARD_MODE_AT_MULTI = 2;
    public static final int REWARD_MODE_NONE = 3;
}
