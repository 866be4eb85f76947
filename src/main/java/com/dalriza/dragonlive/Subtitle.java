package com.dalriza.dragonlive;

/**
 * One subtitle cue. Two cues are equal when they start at the same hour, minute and second.
 */
public class Subtitle {
    public int index;
    public int startHour;
    public int startMinute;
    public int startSecond;
    public int endHour;
    public int endMinute;
    public int endSecond;
    public String text;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Subtitle))
            return false;
        Subtitle other = (Subtitle) o;
        return startHour == other.startHour && startMinute == other.startMinute && startSecond == other.startSecond;
    }

    @Override
    public int hashCode() {
        // The start time in seconds, so cues that are equal also hash alike. For example, 1:02:03
        // gives (1*60+2)*60+3 = 3723.
        return (startHour * 60 + startMinute) * 60 + startSecond;
    }
}
