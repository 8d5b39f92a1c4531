// Stand-in for AndEngine's IModifier: a change of an item over time, advanced by the engine's ticks.
package org.andengine.util.modifier;

public interface IModifier<T> {

    /** Advances by up to pSecondsElapsed and returns the seconds it used. */
    float onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();

    void reset();

    boolean isAutoUnregisterWhenFinished();

    void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);

    IModifier<T> deepCopy();

    interface IModifierListener<T> {

        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
