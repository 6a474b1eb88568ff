/*
 * Carries seven public String fields that stay null until something outside the constructors
 * assigns them. Both constructors only write a debug line under the tag "HH".
 */
package evrivex.particle.videostatus.support.videosetting;

import evrivex.particle.videostatus.LogUtil;

public class MetaBeans {

    public String mOne;
    public String mTwo;
    public String mThree;
    public String mFour;
    public String mFive;
    public String mSix;
    public String mSeven;

    public MetaBeans() {
        LogUtil.logDebug("HH", "MetaBeans() called");
    }

    /**
     * Package-private and ignores its int argument. Apart from the log message it behaves the same
     * as the public constructor.
     */
    MetaBeans(int i) {
        LogUtil.logDebug("HH", "MetaBeans(int i) called");
    }

}
