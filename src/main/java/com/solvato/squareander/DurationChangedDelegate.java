/*
 * A callback pair: report a duration change, and ask whether changing is allowed.
 */
package com.solvato.squareander;

public interface DurationChangedDelegate
{
    void durationChanged();
    boolean isCanBeChanged();
}
